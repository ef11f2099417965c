// Stand-in for android-gif-drawable (its native decoder cannot load here): a file URI is shown as a
// GifDrawable of its first frame, decoded with BitmapFactory.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Other schemes, and files that do not decode, go to ImageView as usual. */
    @Override
    public void setImageURI(Uri uri) {
        Bitmap frame = null;
        if (uri != null && "file".equals(uri.getScheme())) {
            try (InputStream in = new FileInputStream(uri.getPath())) {
                frame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                frame = null;
            }
        }
        if (frame == null) {
            super.setImageURI(uri);
        } else {
            setImageDrawable(new GifDrawable(getResources(), frame));
        }
    }
}
