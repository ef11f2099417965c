/*
 * Binds EprModel search results as rows that show only the record's name, with a top divider line
 * drawn above the first row alone.
 */
package com.valvivel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.base.CommonAdapter;
import com.valvivel.base.ViewHolder;
import com.valvivel.model.EprModel;

import java.util.List;

public class SearchAdapter extends CommonAdapter<EprModel> {
    public SearchAdapter(Context context, List<EprModel> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, EprModel eprModel, int position) {
        TextView mName = (TextView)holder.getView(R.id.item_search_name);
        View topLine = holder.getView(R.id.item_search_topline);

        mName.setText(eprModel.getName());

        // Both branches set the line's visibility, so each bind leaves it in a known state. Only
        // position 0 shows it.
        if (position == 0) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
    }
}
