package com.valvivel.model;

import java.util.List;

/**
 * A rating of an enterprise ("lists" of MGetEprRatingListPub). userimgid 0 means no avatar; tags
 * and imglist may be null.
 */
public class CommentModel {
    private long userimgid;
    private String username;
    private String dt;
    private float grade;
    private String content;
    private List<String> tags;
    private List<Long> imglist;
    private long eprid;

    public long getUserimgid() {
        return userimgid;
    }

    public String getUsername() {
        return username;
    }

    public String getDt() {
        return dt;
    }

    public float getGrade() {
        return grade;
    }

    public String getContent() {
        return content;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<Long> getImglist() {
        return imglist;
    }

    public long getEprid() {
        return eprid;
    }
}
