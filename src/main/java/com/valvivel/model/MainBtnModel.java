package com.valvivel.model;

/**
 * A home button of the links reply; imgid 0 and an empty name keep the defaults.
 */
public class MainBtnModel {
    private long imgid;
    private String name;

    public long getImgid() {
        return imgid;
    }

    public String getName() {
        return name;
    }
}
