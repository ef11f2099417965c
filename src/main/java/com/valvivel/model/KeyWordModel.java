package com.valvivel.model;

import org.litepal.crud.DataSupport;

/**
 * A search keyword of the local search history.
 */
public class KeyWordModel extends DataSupport {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
