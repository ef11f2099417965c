/*
 * Shows a drop-down list of sort options below an anchor and reports to the MapFragment both which
 * option was picked and how the popup closed. The isSel flag ties the two together. showAsDropDown
 * clears it, an item click sets it before hiding, and the dismiss listener passes it to
 * sortDidDismiss. A close after a pick therefore reports true, and any other close reports false.
 * setSortData replaces the options in the list the adapter was built on and refreshes the list
 * view.
 */
package com.valvivel.view.ext;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvivel.R;
import com.valvivel.adapter.SortListAdapter;
import com.valvivel.fragment.MapFragment;
import com.valvivel.model.SortRuleOptionModel;

import java.util.List;

public class PopSortList {

    public PopupWindow popupWindow;
    Context context;
    public SortListAdapter adapter;
    public List<SortRuleOptionModel> list;

    SortCallback mCallback;
    /**
     * Cleared on every open, set only by an item click, and read by the dismiss listener.
     */
    boolean isSel = false;
    public PopSortList(Context _context, MapFragment _fragment, List<SortRuleOptionModel> _list) {
        this.context = _context;
        mCallback = _fragment;
        list = _list;
        initViews();
    }

    /**
     * Rewrites the shared list in place, because the adapter keeps the reference it got at
     * construction; this also changes the list the constructor's caller passed in.
     */
    public void setSortData(List<SortRuleOptionModel> OptionList){
        list.clear();
        for (int i = 0; i < OptionList.size(); i++) {
            list.add(OptionList.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    public void initViews() {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_sort_list_bg, null));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Not focusable, so while it is open the popup does not take key focus from the window
        // below.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Fires on every dismissal: background taps, outside touches, item picks and the
                // re-open in showAsDropDown.
                mCallback.sortDidDismiss(isSel);
            }
        });

        //点击事件
        LinearLayout bgView = (LinearLayout)popupWindow.getContentView().findViewById(R.id.dialog_sort_list_bg);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopSortList.this.hide();
            }
        });

        ListView listView = (ListView)popupWindow.getContentView().findViewById(R.id.dialog_sort_list_view_bg);
        adapter = new SortListAdapter(context, list, R.layout.item_sort_cell);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortRuleOptionModel model = list.get(position);
                // Set before sortDidSelected and hide, so the dismiss listener triggered by hide
                // reports true.
                isSel = true;
                mCallback.sortDidSelected(model);
                PopSortList.this.hide();
            }
        });
    }

    //asDrop
    public void showAsDropDown(View anchor){
        // Reset before the possible dismiss below, so closing an already open popup here reports
        // false.
        isSel = false;
        if (popupWindow.isShowing())
            popupWindow.dismiss();

        // Below Android N the popup drops down at its WRAP_CONTENT height; on N and later it is
        // sized and placed by hand.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
            popupWindow.showAsDropDown(anchor);
        else{
            int[] locations = new int[2];
            anchor.getLocationOnScreen(locations);
            // On this path the context must be an Activity, or this cast throws
            // ClassCastException.
            WindowManager wm = ((Activity) context).getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int height = outMetrics.heightPixels;//屏幕高度

            // Measured from the anchor's bottom: a 1920 px screen with a 100 px anchor at y=300
            // gives 1520.
            int popHeight = height - locations[1] - anchor.getHeight();
            // This height replaces WRAP_CONTENT for the rest of this instance's life, including
            // later opens.
            popupWindow.setHeight(popHeight);
            // NO_GRAVITY places the popup by screen coordinates, its top at the anchor's bottom
            // edge.
            popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,0,locations[1]+anchor.getHeight());
        }
    }

    public void hide() {
        popupWindow.dismiss();
    }

    public interface SortCallback {
        void sortDidSelected(SortRuleOptionModel rule);
        void sortDidDismiss(boolean isClick);
    }

}
