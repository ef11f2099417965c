/*
 * Carries one of the user's ratings as read-only data: the rated enterprise's name, id and image
 * id, the text, a float grade, the chosen tags and the attached image ids.
 */
package com.valvivel.model;

import java.util.List;

/**
 * One of the user's own ratings ("lists" of MGetMyRatingListPub); tags and imglist may be null.
 */
public class MyCommentModel {
    private String dt;
    private String eprname;
    private String content;
    private List<String> tags;
    /**
     * Image ids arrive as numbers here, one per attached picture.
     */
    private List<Long> imglist;
    private float grade;
    private long eprimgid;
    private long eprid;

    public String getDt() {
        return dt;
    }

    public String getEprname() {
        return eprname;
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

    public float getGrade() {
        return grade;
    }

    public long getEprimgid() {
        return eprimgid;
    }

    public long getEprid() {
        return eprid;
    }
}
