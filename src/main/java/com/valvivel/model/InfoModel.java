package com.valvivel.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A text line of an enterprise ("infos"): t is the text, fc its colour (#AARRGGBB, may be empty).
 */
public class InfoModel extends DataSupport implements Serializable {
    private String t;
    private String fc;

    public InfoModel() {
    }

    public InfoModel(String t, String fc) {
        this.t = t;
        this.fc = fc;
    }

    public String getT() {
        return t;
    }

    public String getFc() {
        return fc;
    }
}
