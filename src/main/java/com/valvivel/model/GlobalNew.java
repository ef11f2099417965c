package com.valvivel.model;

import org.litepal.crud.DataSupport;

/**
 * A news item (MGetGlobalNewsPub / MGetEprNewsPub); imgurl is loaded by Glide, url opens the page.
 */
public class GlobalNew extends DataSupport {
    private String title;
    private String pubdate;
    private String imgurl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getUrl() {
        return url;
    }
}
