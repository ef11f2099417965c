package com.valvivel.view.ext;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valvivel.R;

/**
 * Header of the home list: the banner (main_banner) and the strip of five buttons (main_btns_bg,
 * id_main_b0..b4 with their _img and _text children). MainFragment looks the ids up on it.
 */
public class MainHeaderView extends LinearLayout {

    public MainHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_main_header, this, true);
    }
}
