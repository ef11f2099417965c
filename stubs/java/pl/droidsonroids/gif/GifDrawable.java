// Stand-in for android-gif-drawable (its native decoder cannot load here): holds the GIF's first
// frame as a still bitmap; start() marks it running but no further frames are shown.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    private boolean running;

    GifDrawable(Resources res, Bitmap firstFrame) {
        super(res, firstFrame);
    }

    public void start() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }
}
