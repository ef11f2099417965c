/*
 * Shows a full-screen popup listing DisModel entries through RegionListAdapter, opened under an
 * anchor view with showAsDropDown. Choosing an entry closes the popup and then passes that model
 * to the MapFragment given to the constructor. Tapping the background only closes it. The list
 * object is shared with the adapter and exposed publicly, so changes to it appear once the adapter
 * is notified.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvivel.R;
import com.valvivel.adapter.RegionListAdapter;
import com.valvivel.fragment.MapFragment;
import com.valvivel.model.DisModel;

import java.util.List;

public class PopList {

    public PopupWindow popupWindow;
    Context context;
    public RegionListAdapter adapter;
    public List<DisModel> list;

    Callback mCallback;

    public PopList(Context _context, MapFragment _fragment, List<DisModel> _list) {
        this.context = _context;
        // Assigning the fragment to a Callback field means MapFragment implements
        // PopList.Callback.
        mCallback = _fragment;
        list = _list;
        initViews();
    }

    public void initViews() {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_list, null));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        //点击事件
        LinearLayout bgView = (LinearLayout)popupWindow.getContentView().findViewById(R.id.dialog_list_bg);
        // A background tap closes the popup without notifying the fragment.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopList.this.hide();
            }
        });

        ListView listView = (ListView)popupWindow.getContentView().findViewById(R.id.dialog_list_view_bg);
        // The adapter gets the same list that onItemClick reads, so positions line up with models.
        adapter = new RegionListAdapter(context, list, R.layout.item_region_cell);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the fragment is notified of the chosen model.
                PopList.this.hide();

                final DisModel disModel = list.get(position);
                mCallback.itemDidSelected(disModel);
            }
        });
    }

    //asDrop
    public void showAsDropDown(View anchor){
        // Dismissing first lets an already open popup be shown again under the given anchor.
        if (popupWindow.isShowing())
            popupWindow.dismiss();
        popupWindow.showAsDropDown(anchor);
    }

    public void hide() {
        popupWindow.dismiss();
    }

    public interface Callback {
        void itemDidSelected(DisModel model);
    }

}
