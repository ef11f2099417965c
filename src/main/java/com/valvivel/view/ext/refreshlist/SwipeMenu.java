package com.valvivel.view.ext.refreshlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The items revealed by swiping one row to the left; built by RefreshSwipeMenuListView.
 */
public class SwipeMenu {

    List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
