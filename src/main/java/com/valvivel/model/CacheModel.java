package com.valvivel.model;

import org.litepal.crud.DataSupport;

/**
 * The selected city and its service URL; a single row is kept. first is true only on the row
 * written at first launch.
 */
public class CacheModel extends DataSupport {
    private boolean first;
    private String city;
    private String url;

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
