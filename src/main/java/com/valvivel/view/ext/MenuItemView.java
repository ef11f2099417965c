/*
 * Shows one menu entry whose single text view displays the name of the H5BtnModel passed to the
 * constructor.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.model.H5BtnModel;

public class MenuItemView extends LinearLayout {

    public TextView titletxv;
    Context context;
    public H5BtnModel model;

    public MenuItemView(Context _context,H5BtnModel _model){
        super(_context);
        context = _context;
        // The model is stored before init, which reads its name; a null model throws
        // NullPointerException there.
        model = _model;
        init();
    }
    public MenuItemView(Context _context, AttributeSet attrs,H5BtnModel _model) {
        super(_context, attrs);
        context = _context;
        model = _model;
        init();
    }

    public MenuItemView(Context _context, AttributeSet attrs, int defStyleAttr,H5BtnModel _model) {
        super(_context, attrs, defStyleAttr);
        context = _context;
        model = _model;
        init();
    }

    public void init(){
        LayoutInflater.from(context).inflate(R.layout.item_menu,this);
        titletxv = (TextView) findViewById(R.id.item_menu_text);
        // The title is set once at construction; a later change to model is not reflected in the
        // text.
        titletxv.setText(model.getName());
    }

}
