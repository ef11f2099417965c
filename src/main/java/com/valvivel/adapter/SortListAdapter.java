/*
 * Binds each SortRuleOptionModel to a row by writing its name into the row's single text view,
 * using the layout id given to the constructor.
 */
package com.valvivel.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.base.CommonAdapter;
import com.valvivel.base.ViewHolder;
import com.valvivel.model.SortRuleOptionModel;

import java.util.List;

public class SortListAdapter extends CommonAdapter<SortRuleOptionModel> {
    public SortListAdapter(Context context, List<SortRuleOptionModel> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, SortRuleOptionModel model, int position) {
        TextView nameTxv = (TextView) holder.getView(R.id.id_sort_cell_name);
        nameTxv.setText(model.getName());
    }
}
