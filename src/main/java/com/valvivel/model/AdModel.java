package com.valvivel.model;

/**
 * An ad row of the home list ("items" of MGetHomepageEprListPub); type 8 shows the "ad" tag.
 */
public class AdModel {
    private String url;
    private int type;
    private String imgurl;
    private String title;

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getTitle() {
        return title;
    }
}
