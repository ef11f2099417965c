/*
 * Displays the images of one comment as a swipeable banner with a numbered indicator, opens it at
 * a given image, and closes on a tap. initData decodes the JSON "data" extra built by
 * CommentListActivity.itemImgDidTap, fills list with the image ids as strings and hands that list
 * to the banner. For each page, updateUI resolves the id to a cached local file through DBManager,
 * or falls back to ImageLoader.
 */
package com.valvivel.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.banner.CustomBanner;
import com.valvivel.R;
import com.valvivel.util.DBManager;
import com.valvivel.util.ImageLoader;
import com.valvivel.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EprBannerActivity extends AppCompatActivity {

    CustomBanner banner;
    /**
     * Holds image ids as strings, which updateUI also uses as query arguments.
     */
    List list = new ArrayList<>();
    long eprId = 0;
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epr_banner);
        initView();
        initData();
    }

    public void initView() {
        View bg = findViewById(R.id.id_epr_banner_bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        banner = (CustomBanner) findViewById(R.id.id_epr_banner);
    }

    public void initData() {
        String data = getIntent().getStringExtra("data");
        JSONObject dataObj = JSON.parseObject(data);
        // The JSON is read without checks, so the extra must carry eprid, position and images.
        eprId = dataObj.getLong("eprid");
        position = dataObj.getInteger("position");
        JSONArray images = dataObj.getJSONArray("images");
        for (int i=0; i<images.size(); i++) {
            // The ids arrive as JSON numbers; getString turns each into the text form that
            // selectionArgs needs.
            String str = images.getString(i);
            list.add(str);
        }
        banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NUMBER);
        banner.setIndicatorGravity(CustomBanner.IndicatorGravity.RIGHT);
        banner.setPages(new CustomBanner.ViewCreator<String>() {
            @Override
            public View createView(Context context, int position) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return imageView;
            }

            @Override
            public void updateUI(Context context, View view, int position, String s) {
                if (!StringUtil.isEmpty(s)) {
                    // Looks for a cached row of type 1 that matches this image id and eprId; its
                    // content column holds a local file path.
                    String selection = "type=1 AND imageid=? AND eprid=?";
                    String[] selectionArgs = new String[]{s, eprId + ""};
                    Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null,null, null);
                    if (cursor.moveToFirst()) {
                        String imgPath = cursor.getString(cursor.getColumnIndex("content"));
                        File file = new File(imgPath);
                        // A row whose file no longer exists falls through to ImageLoader, the same
                        // as an id with no row.
                        if (file != null && file.exists()) {
                            ((ImageView) view).setImageURI(Uri.parse("file:///" + imgPath));
                        } else {
                            ImageLoader imageLoader = new ImageLoader(context);
                            imageLoader.displayImage(s, (ImageView) view, eprId + "", 1);
                        }
                    } else {
                        ImageLoader imageLoader = new ImageLoader(context);
                        imageLoader.displayImage(s, (ImageView) view, eprId + "", 1);
                    }
                    // Closed on both branches once the path has been read.
                    cursor.close();
                }
            }
        }, list);
        banner.setOnPageClickListener(new CustomBanner.OnPageClickListener() {
            @Override
            public void onPageClick(int position, Object o) {
                finish();
            }
        });
        // position is the index of the tapped image within the comment, so the viewer opens on
        // that image.
        banner.setCurrentItem(position);

    }
}
