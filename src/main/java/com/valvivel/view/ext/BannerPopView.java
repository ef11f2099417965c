/*
 * Shows a full-screen popup holding a swipeable banner of images, one page per image id in the
 * given list, opened at a chosen index. The constructor builds everything through initViews; the
 * caller then opens it with showAtLocation and closes it with hide or by tapping the background.
 * Each page first looks up the local images table by image id and the eprId given to the
 * constructor. It shows a cached file from disk when one exists and otherwise hands the id to
 * ImageLoader.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.donkingliang.banner.CustomBanner;
import com.valvivel.R;
import com.valvivel.base.BaseActivity;
import com.valvivel.util.DBManager;
import com.valvivel.util.ImageLoader;
import com.valvivel.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BannerPopView {

    public PopupWindow popupWindow;
    /**
     * The constructor casts the given Context to BaseActivity, so a context of any other type
     * throws ClassCastException there.
     */
    BaseActivity context;
    List<String> list = new ArrayList<>();

    CustomBanner banner;
    long eprId;
    /**
     * Index of the page shown first; it is applied with setCurrentItem only after the pages are
     * set.
     */
    int position;

    public BannerPopView(Context context,List<String> _list,long _eprId,int _position) {
        this.context = (BaseActivity) context;
        list = _list;
        eprId = _eprId;
        position = _position;
        initViews();
        initEvents();
    }

    public void initViews() {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_banner, null));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        //点击事件
        LinearLayout bgView = (LinearLayout)popupWindow.getContentView().findViewById(R.id.dialog_banner_bg);
        // Taps on the layout's background container dismiss the popup, in addition to touches
        // outside it.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerPopView.this.hide();
            }
        });

        banner = (CustomBanner)popupWindow.getContentView().findViewById(R.id.dialog_banner);
        banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NUMBER);
        banner.setIndicatorGravity(CustomBanner.IndicatorGravity.RIGHT);

        // 设置数据
        banner.setPages(new CustomBanner.ViewCreator<String>() {
            @Override
            public View createView(Context context, int position) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return imageView;
            }
            @Override
            public void updateUI(Context context, View view, final int position, final String imgid) {
                // An empty or missing id skips the lookup and leaves the page's ImageView without
                // an image.
                if (!StringUtil.isEmpty(imgid)) {
                    String selection = "type=1 AND imageid=? AND eprid=?";
                    // eprId is turned into text to match the eprid column, while type is fixed at
                    // 1 inside the selection itself.
                    String[] selectionArgs = {imgid,eprId+""};
                    Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);
                    // A matching row whose content path names an existing file is shown from disk.
                    // A missing row and a missing file both fall back to ImageLoader with the same
                    // id.
                    if (cursor.moveToFirst()) {
                        String imgPath = cursor.getString(cursor.getColumnIndex("content"));
                        File file = new File(imgPath);
                        if (file != null && file.exists()) {
                            ((ImageView) view).setImageURI(Uri.parse("file:///"+imgPath));
                        }else{
                            ImageLoader imageLoader = new ImageLoader(context);
                            imageLoader.displayImage(imgid, (ImageView) view,eprId+"",1);
                        }
                    }else{
                        ImageLoader imageLoader = new ImageLoader(context);
                        imageLoader.displayImage(imgid, (ImageView) view,eprId+"",1);
                    }
                    // The cursor is closed on every branch once a non-empty id has been handled.
                    cursor.close();
                }
            }
        }, list);
        // Runs after setPages so the index refers to pages already built from the list; for
        // example, 2 opens on the third image.
        banner.setCurrentItem(position);
    }

    public void initEvents() {

    }

    public void showAtLocation(View v, int alignGravity, int x, int y){
        popupWindow.showAtLocation(v, alignGravity, x, y);
    }

    public void hide() {
        popupWindow.dismiss();
    }
}
