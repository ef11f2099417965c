/*
 * Inflates item_new into itself and exposes a title text view and an image view for the caller to
 * fill.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivel.R;

public class NewView extends LinearLayout {

    public TextView titleTxv;
    public ImageView imgView;
    Context context;

    /**
     * Each constructor stores the context before init, which uses it to inflate the layout.
     */
    public NewView(Context _context) {
        super(_context);
        context = _context;
        init();
    }

    public NewView(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
        init();
    }

    public NewView(Context _context, AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);
        context = _context;
        init();
    }

    public void init(){
        LayoutInflater.from(context).inflate(R.layout.item_new,this);
        titleTxv = (TextView) findViewById(R.id.item_new_title);
        // Both fields point at views inside the inflated layout, so callers set the title and
        // image on them directly.
        imgView = (ImageView)findViewById(R.id.item_new_img);
    }
}
