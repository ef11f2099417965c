package com.valvivel.view.ext.uitool;

public interface ShareBoardlistener {
    /**
     * platform is the tapped platform's keyword.
     */
    void onclick(SnsPlatform snsPlatform, String platform);
}
