/*
 * A horizontal-or-vertical LinearLayout that inflates the item_inst_view layout into itself and
 * exposes its title text, value text and line views as public fields for callers to fill in. Every
 * constructor stores the context before calling init, which needs it for inflation.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivel.R;

public class PtInstView extends LinearLayout {
    public View line;
    public TextView titletxv, valueTxv;

    /**
     * Must be assigned before init runs, since init inflates with it.
     */
    Context context;

    public PtInstView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PtInstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PtInstView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init() {
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_inst_view, this);
        titletxv = (TextView) findViewById(R.id.id_inst_title);
        valueTxv = (TextView) findViewById(R.id.id_inst_value);
        line = findViewById(R.id.id_inst_line);
    }
}
