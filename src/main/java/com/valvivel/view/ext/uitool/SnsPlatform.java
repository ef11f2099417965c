package com.valvivel.view.ext.uitool;

/**
 * One share target: label (a string resource name or literal text), platform keyword, icon and
 * gray icon (drawable resource names, may be empty) and a sort index.
 */
public class SnsPlatform {

    String mShowWord;
    String mKeyword;
    String mIcon;
    String mGrayIcon;
    int mIndex;

    public SnsPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        mShowWord = showWord;
        mKeyword = keyword;
        mIcon = icon;
        mGrayIcon = grayIcon;
        mIndex = index;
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

    public String getGrayIcon() {
        return mGrayIcon;
    }

    public int getIndex() {
        return mIndex;
    }
}
