package com.valvivel.model;

import org.litepal.crud.DataSupport;

/**
 * The cached splash image: imgid "0" means none; path is the image file, url the action URL.
 */
public class SplashModel extends DataSupport {
    private String imgid;
    private String path;
    private String url;

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
