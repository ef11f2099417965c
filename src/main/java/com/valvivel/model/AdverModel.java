/*
 * Stores one launch ad as a LitePal row, with each private field as a column: the ad's image id
 * and link, and once it is cached, its file path, format and a cache flag.
 */
package com.valvivel.model;

import org.litepal.crud.DataSupport;

/**
 * A launch ad ("lists" of MGetAdvertsPub) and, once cached, the path and format of its image file.
 */
public class AdverModel extends DataSupport {
    private String imgid;
    private String url;
    private String format;
    private String path;
    private boolean cache;

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * cache has only a setter, so it is written to the row but never read back through this class.
     */
    public void setCache(boolean cache) {
        this.cache = cache;
    }
}
