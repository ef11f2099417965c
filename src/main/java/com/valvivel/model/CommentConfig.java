package com.valvivel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rating form setup (the whole MGetRatingConfigPub reply). A flag of 1 shows its section;
 * itemNames label the four rating rows.
 */
public class CommentConfig {
    private int tagFlag;
    private int inputFlag;
    private int uploadImgFlag;
    private List<TagModel> tags = new ArrayList<>();
    private List<String> itemNames = new ArrayList<>();

    public int getTagFlag() {
        return tagFlag;
    }

    public int getInputFlag() {
        return inputFlag;
    }

    public int getUploadImgFlag() {
        return uploadImgFlag;
    }

    public List<TagModel> getTags() {
        return tags;
    }

    public List<String> getItemNames() {
        return itemNames;
    }
}
