package com.valvivel.model;

import java.io.Serializable;

/**
 * An image by id: a home banner (url is its link) or an enterprise picture (tag goes to
 * MGetImagePub).
 */
public class ImageModel implements Serializable {
    private long imgid;
    private String url;
    private String tag;

    public long getImgid() {
        return imgid;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }
}
