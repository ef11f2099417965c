// Stand-in for the JiGuang share service (not reachable here).
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

/** Keeps the texts and link; the share type and image are not kept, as nothing is sent. */
public class ShareParams {
    private String title;
    private String text;
    private String url;

    public void setShareType(int shareType) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setImageData(Bitmap imageData) {
    }
}
