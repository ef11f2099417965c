/*
 * Binds each MsgModel to a row that shows the message text and its date, formatted through
 * TimeUtil.
 */
package com.valvivel.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.base.CommonAdapter;
import com.valvivel.base.ViewHolder;
import com.valvivel.model.MsgModel;
import com.valvivel.util.TimeUtil;

import java.util.List;

public class MsgAdapter extends CommonAdapter<MsgModel> {
    public MsgAdapter(Context context, List<MsgModel> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, MsgModel msgModel, int position) {
        TextView timeTxv = (TextView) holder.getView(R.id.id_msg_time);
        TextView contentTxv = (TextView) holder.getView(R.id.id_msg_content);

        // The pattern gives a four-digit year, then a two-digit month and day, separated by dots.
        String time = TimeUtil.getDateFormat(msgModel.getDt(), "yyyy.MM.dd");

        timeTxv.setText(time);
        contentTxv.setText(msgModel.getMsg());
    }
}
