package com.valvivel.view.ext.refreshlist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items revealed by swiping one row to the left; built by RefreshSwipeMenuListView.
 */
public class SwipeMenu {

    Context context;
    List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
