package com.valvivel.view.ext.uitool;

/**
 * One share target: label (a string resource name), platform keyword and icon (a drawable
 * resource name).
 */
public class SnsPlatform {

    String mShowWord;
    String mKeyword;
    String mIcon;

    public SnsPlatform(String showWord, String keyword, String icon) {
        mShowWord = showWord;
        mKeyword = keyword;
        mIcon = icon;
    }

    public String getShowWord() {
        return mShowWord;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getIcon() {
        return mIcon;
    }
}
