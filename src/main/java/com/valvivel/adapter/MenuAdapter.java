/*
 * Binds each H5BtnModel to a row by writing its name into the row's one text view, with the row
 * layout taken from the constructor's layout id.
 */
package com.valvivel.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.base.CommonAdapter;
import com.valvivel.base.ViewHolder;
import com.valvivel.model.H5BtnModel;

import java.util.List;

public class MenuAdapter extends CommonAdapter<H5BtnModel> {

    public MenuAdapter(Context context, List<H5BtnModel> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, H5BtnModel model, int position) {
        TextView titleTxv = (TextView) holder.getView(R.id.item_menu_text);
        titleTxv.setText(model.getName());
    }
}
