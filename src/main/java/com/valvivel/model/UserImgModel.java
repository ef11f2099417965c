package com.valvivel.model;

import org.litepal.crud.DataSupport;

/**
 * The user's avatar as Base64 JPEG, kept locally after an upload.
 */
public class UserImgModel extends DataSupport {
    private String img64Str;

    public String getImg64Str() {
        return img64Str;
    }

    public void setImg64Str(String img64Str) {
        this.img64Str = img64Str;
    }
}
