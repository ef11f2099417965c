/*
 * Shows a full-screen popup listing H5BtnModel entries through MenuAdapter. The host context must
 * be a BaseActivity that also implements Callback. Choosing an entry reports its model to the host
 * and then closes the popup, while tapping the background only closes it. Callers open it with
 * showAtLocation.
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
import com.valvivel.adapter.MenuAdapter;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.H5BtnModel;

import java.util.ArrayList;
import java.util.List;

public class MenuView {

    MenuAdapter adapter = null;
    public PopupWindow popupWindow;
    BaseActivity context;
    ListView listView;
    List<H5BtnModel> list = new ArrayList<>();

    int positon;
    Callback mCallback;

    public MenuView(Context _context, List<H5BtnModel> _list) {
        this.context = (BaseActivity) _context;
        // This cast requires the context to implement MenuView.Callback, or construction throws
        // ClassCastException.
        mCallback = (Callback) _context;
        list = _list;
        initViews();
        initEvents();
    }

    public void initViews() {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_menu, null));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {}
        });

        //点击事件
        LinearLayout bgView = (LinearLayout)popupWindow.getContentView().findViewById(R.id.dialog_menu_bg);
        // A background tap closes the popup without calling back to the host.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuView.this.hide();
            }
        });


        listView = (ListView)popupWindow.getContentView().findViewById(R.id.dialog_menu_view_bg);
        // The adapter gets the same list that onItemClick reads, so a clicked position maps
        // straight to its model.
        adapter = new MenuAdapter(context, list, R.layout.item_menu);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host is told first and the popup is closed after, so the callback runs while
                // the popup is still showing.
                mCallback.menuDidSelected(list.get(position));
                MenuView.this.hide();
            }
        });
    }

    public void initEvents() {

    }

    public void showAtLocation(View v, int alignGravity, int x, int y){
        popupWindow.showAtLocation(v, alignGravity, x, y);
    }

    public void hide() {
        popupWindow.dismiss();
    }

    public interface Callback {
        void menuDidSelected(H5BtnModel model);
    }
}
