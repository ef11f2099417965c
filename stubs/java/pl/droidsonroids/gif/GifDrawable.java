// Stand-in for android-gif-drawable (its native decoder cannot load here): holds the GIF's first
// frame as a still bitmap; start() shows no further frames.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    GifDrawable(Resources res, Bitmap firstFrame) {
        super(res, firstFrame);
    }

    public void start() {
    }
}
