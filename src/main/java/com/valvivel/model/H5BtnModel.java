package com.valvivel.model;

/**
 * An entry of the detail screen's menu ("ifs" of MGetEprIfsList), opened in a web view.
 */
public class H5BtnModel {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
