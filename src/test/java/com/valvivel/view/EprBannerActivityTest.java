package com.valvivel.view;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.donkingliang.banner.CustomBanner;
import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.util.DBManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EprBannerActivityTest extends AppTestBase {

    private EprBannerActivity gallery;

    /** Opens the gallery with the JSON a comment's image tap passes (ids as numbers). */
    private CustomBanner open(int position) {
        gallery = start(EprBannerActivity.class,
                new Intent().putExtra("data", "{\"position\":" + position + ",\"eprid\":11010101,\"images\":[2,3,4]}"));
        return gallery.findViewById(R.id.id_epr_banner);
    }

    private boolean allShown(ViewGroup pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (((ImageView) pages.getChildAt(i)).getDrawable() == null) {
                return false;
            }
        }
        return pages.getChildCount() > 0;
    }

    private int cached(String imageid) {
        return DBManager.getInstance(app).queryRecord("images", null, "type=1 AND imageid=? AND eprid=?",
                new String[]{imageid, "11010101"}, null, null, null).getCount();
    }

    /** The gallery opens numbered at the tapped image, shows the fetched images, and a tap on a page closes it. */
    @Test
    public void galleryOpensAtTappedImage() {
        CustomBanner banner = open(1);
        assertTrue(shows(banner, "2/3"));
        assertTrue(runUntil(() -> allShown(banner.mBannerViewPager)));
        assertEquals(1, cached("3"));
        banner.mBannerViewPager.getChildAt(0).performClick();
        assertTrue(gallery.isFinishing());
    }

    /** Rules: a cached image is shown from its file without asking the server; a background tap closes the gallery. */
    @Test
    public void cachedImagesAndBackgroundTap() {
        open(0);
        assertTrue(runUntil(() -> cached("2") == 1 && cached("3") == 1 && cached("4") == 1));
        server.stop();
        CustomBanner again = open(2);
        assertTrue(shows(again, "3/3"));
        assertTrue(runUntil(() -> allShown(again.mBannerViewPager)));
        gallery.findViewById(R.id.id_epr_banner_bg).performClick();
        assertTrue(gallery.isFinishing());
    }
}
