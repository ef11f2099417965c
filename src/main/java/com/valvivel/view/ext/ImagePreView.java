/*
 * Inflates item_pre_image into itself and exposes its two image views: contentImg for the picture
 * and delImg for a delete control, for the caller to fill and wire.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvivel.R;

public class ImagePreView extends LinearLayout {

    public ImageView delImg;
    public ImageView contentImg;
    /**
     * Stored before init runs, because init needs it to inflate the layout.
     */
    Context context;

    public ImagePreView(Context _context) {
        super(_context);
        context = _context;
        init();
    }

    public ImagePreView(Context _context, @Nullable AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
        init();
    }

    public ImagePreView(Context _context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);
        context = _context;
        init();
    }

    public void init(){
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_pre_image,this);
        delImg = (ImageView) findViewById(R.id.id_img_del);
        contentImg = (ImageView) findViewById(R.id.id_img_content);
        delImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

}
