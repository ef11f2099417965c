package com.valvivel.base;

import android.app.Fragment;
import android.view.View;

/**
 * Base of the tab fragments. Subclasses call initView/initEvent/initData themselves from
 * onCreateView.
 */
public class BaseFragment extends Fragment {

    public void initView(View view) {
    }

    public void initEvent() {
    }

    public void initData() {
    }
}
