/*
 * Binds each DisModel to a row by showing its getDisName value in the row's one text view, using
 * the layout id given to the constructor.
 */
package com.valvivel.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.base.CommonAdapter;
import com.valvivel.base.ViewHolder;
import com.valvivel.model.DisModel;

import java.util.List;

public class RegionListAdapter extends CommonAdapter<DisModel> {
    public RegionListAdapter(Context context, List<DisModel> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, DisModel disModel, int position) {
        TextView nameTxv = (TextView) holder.getView(R.id.id_region_cell_name);
        nameTxv.setText(disModel.getDisName());
    }
}
