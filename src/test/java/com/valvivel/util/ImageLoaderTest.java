/*
 * Tests image loading against the test server and the images table of DBManager. Each fetch is
 * confirmed by waiting for its cache row, keyed by type 1, image id and pool id, and the last
 * request the server saw for a method shows which call and size the loader chose. The tests cover
 * showing and caching a file, how the type picks the method and size, id 0 with a reused view, and
 * eviction of the oldest row.
 */
package com.valvivel.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.valvivel.AppTestBase;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ImageLoaderTest extends AppTestBase {

    /**
     * Cached rows of type 1 for one image id and pool id; callers test presence with getCount or
     * moveToFirst.
     */
    private Cursor rows(String imageid, String eprid) {
        return DBManager.getInstance(app).queryRecord("images", null, "type=1 AND imageid=? AND eprid=?",
                new String[]{imageid, eprid}, null, null, null);
    }

    /**
     * Loads into a throwaway view with the five-argument displayImage, waits for the row under
     * eprid "1", then returns the last request for the given method; the last argument "t" shows
     * up as the tag for type 2 but the tag is empty for type 3.
     */
    private JSONObject fetch(ImageLoader loader, String id, int type, String method) {
        loader.displayImage(id, new ImageView(app), "1", type, "t");
        assertTrue(runUntil(() -> rows(id, "1").getCount() == 1));
        return server.lastRequest(method);
    }

    /**
     * Formats the requested size as "WxH", for example dp72 + "x" + dp72 for type 0.
     */
    private static String size(JSONObject request) {
        return request.getString("width") + "x" + request.getString("height");
    }

    /** An image fetched by id is shown and cached as a file with its row in the images table. */
    @Test
    public void fetchedImageIsShownAndCached() {
        ImageView view = new ImageView(app);
        new ImageLoader(app).displayImage("3", view, "11010101", 1);
        assertTrue(runUntil(() -> view.getDrawable() != null));
        assertEquals(3, server.lastRequest("MGetImage").getLongValue("imgid"));
        Cursor row = rows("3", "11010101");
        assertTrue(row.moveToFirst());
        File file = new File(row.getString(row.getColumnIndex("content")));
        assertTrue(file.isFile() && file.length() > 0);
        assertEquals("3.jpg", file.getName());
    }

    /** Rules: the type chooses the method and size; id 0 fetches nothing; a view that asks for another id keeps no stale image. */
    @Test
    public void typesZeroIdAndReusedView() {
        ImageLoader loader = new ImageLoader(app);
        // Expected sizes are converted with DensityUtil.dip2px, so they match at whatever density
        // the test device has.
        int dp72 = DensityUtil.dip2px(app, 72), dp80 = DensityUtil.dip2px(app, 80);
        assertEquals(dp72 + "x" + dp72, size(fetch(loader, "4", 0, "MGetImageII")));
        JSONObject pub = fetch(loader, "5", 2, "MGetImagePub");
        assertEquals(DensityUtil.dip2px(app, 89) + "x" + DensityUtil.dip2px(app, 104) + " t", size(pub) + " " + pub.getString("tag"));
        pub = fetch(loader, "6", 3, "MGetImagePub");
        // Type 3 requests 0x0 and sends an empty tag, so the joined string ends in a space.
        assertEquals("0x0 ", size(pub) + " " + pub.getString("tag"));
        assertEquals(dp80 + "x" + dp80, size(fetch(loader, "7", 4, "MGetImagePub")));

        ImageView reused = new ImageView(app);
        // The view asks for 0, then 2, then 0 again; after image 2 arrives the view must still
        // have no drawable, id 0 gets no row and the last MGetImage request is for 2.
        loader.displayImage("0", reused, "1", 1);
        loader.displayImage("2", reused, "1", 1);
        loader.displayImage("0", reused, "1", 1);
        assertTrue(runUntil(() -> rows("2", "1").getCount() == 1));
        // Extra wait after the row for 2 is stored, so a late delivery of image 2 to the view
        // would show up.
        run(200);
        assertNull(reused.getDrawable());
        assertFalse(rows("0", "1").moveToFirst());
        assertEquals(2, server.lastRequest("MGetImage").getLongValue("imgid"));
    }

    /** Rule: above 300 cached rows the oldest row is dropped when an image is stored. */
    @Test
    public void oldestRowEvictedAbove300() {
        DBManager db = DBManager.getInstance(app);
        // Preloads 301 rows pointing at files that do not exist; imageid "9" + i makes "90" the
        // first row inserted and "91" the second.
        for (int i = 0; i < 301; i++) {
            ContentValues values = new ContentValues();
            values.put("content", "/none/" + i + ".jpg");
            values.put("type", "1");
            values.put("imageid", "9" + i);
            values.put("eprid", "1");
            db.insertRecord("images", "content", values);
        }
        ImageView view = new ImageView(app);
        new ImageLoader(app).displayImage("8", view, "1", 1);
        assertTrue(runUntil(() -> rows("8", "1").getCount() == 1));
        // Storing image 8 drops row "90" but keeps "91", and the total stays 301: one row in, one
        // row out.
        assertEquals(0, rows("90", "1").getCount());
        assertEquals(1, rows("91", "1").getCount());
        assertEquals(301, db.queryRecord("images", null, "type=1", new String[]{}, null, null, null).getCount());
    }
}
