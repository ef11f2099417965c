/*
 * Keeps the Mine tab in step with the stored login and the host's state. refreshUser reads the
 * login status, avatar and name, and updateCount copies the host's unread count and update flag;
 * both run when the views are built, on resume and whenever the tab is shown again. The header and
 * each menu row go to one onClick, which routes the account screens through startLoginActivity,
 * opens records directly and passes the host's update data to settings.
 */
package com.valvivel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.base.BaseFragment;
import com.valvivel.util.BitmapProcess;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.MainActivity;
import com.valvivel.view.Mine.ChangeNameActivity;
import com.valvivel.view.Mine.ChangePwdActivity;
import com.valvivel.view.Mine.ChangeTelActivity;
import com.valvivel.view.Mine.LoginActivity;
import com.valvivel.view.Mine.MyCommentActivity;
import com.valvivel.view.Mine.MyMsgActivity;
import com.valvivel.view.Mine.RecordsActivity;
import com.valvivel.view.Mine.SettingActivity;
import com.valvivel.view.Mine.UserInfoActivity;

/**
 * Mine tab: the login state and the entries to the account screens. Screens that need a login
 * open LoginActivity instead while no user is logged in (status 0 is a logged-in user).
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The host activity, read for the avatar and for its unread count, update flag, version name
     * and download URL.
     */
    private MainActivity mainActivity;
    private View headView;
    private ImageView imgView;
    private TextView nameTxv, msgCountTxv, newVerTxv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initView(view);
        initEvent();
        initData();
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The cast requires MainActivity as the host; it is set first because every later step
        // reads it.
        mainActivity = (MainActivity) getActivity();
        headView = view.findViewById(R.id.id_my_head);
        imgView = (ImageView) view.findViewById(R.id.id_my_img);
        nameTxv = (TextView) view.findViewById(R.id.id_my_name);
        msgCountTxv = (TextView) view.findViewById(R.id.id_my_msg_count);
        newVerTxv = (TextView) view.findViewById(R.id.id_my_setting_new);
        // Every row in this list shares the fragment's onClick; the header joins it in initEvent.
        int[] ids = {R.id.id_my_info, R.id.id_my_change_name, R.id.id_my_change_pwd, R.id.id_my_change_tel,
                R.id.id_my_msg, R.id.id_my_comment, R.id.id_my_records, R.id.id_my_setting};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        headView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Fills the views at creation, before onResume runs.
        refreshUser();
        updateCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on return from the account screens (login, log-off, name change).
        if (!isHidden()) {
            refreshUser();
            updateCount();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tabs are shown and hidden, which calls this method and not onResume, so the state is
        // read again here.
        if (!hidden) {
            refreshUser();
            updateCount();
        }
    }

    /**
     * A stored status of 0 counts as logged in, and any other value as not logged in.
     */
    private boolean isLogin() {
        return UserCache.getUserCache().getLoginStatus(mainActivity) == 0;
    }

    private void refreshUser() {
        // A logged-out user always gets the placeholder, even if an avatar is still cached.
        String img64 = isLogin() ? mainActivity.getUserImg() : "";
        if (StringUtil.isEmpty(img64)) {
            imgView.setImageResource(R.mipmap.ic_photo);
        } else {
            // The stored value is Base64 and is decoded on each refresh.
            imgView.setImageBitmap(BitmapProcess.String2Bitmap(img64));
        }
        if (isLogin()) {
            String name = UserCache.getUserCache().getName(mainActivity);
            // Falls back to the stored phone number when no name is set.
            nameTxv.setText(StringUtil.isEmpty(name) ? UserCache.getUserCache().getTel(mainActivity) : name);
        } else {
            nameTxv.setText("登录/注册");
        }
    }

    /**
     * Shows the host's unread count and new-version mark. The host may call it before the views
     * exist; initData shows the state then.
     */
    public void updateCount() {
        // Null until initView has run.
        if (msgCountTxv == null) {
            return;
        }
        if (mainActivity.unReadNum > 0) {
            // Concatenated with "" so that setText gets a String, because an int would be taken as
            // a resource id; for 3 unread it shows 3.
            msgCountTxv.setText("" + mainActivity.unReadNum);
            msgCountTxv.setVisibility(View.VISIBLE);
        } else {
            msgCountTxv.setVisibility(View.GONE);
        }
        if (mainActivity.hasNewVerison) {
            // The version name follows the label, e.g. an apkVerName of 2.1 shows 新版本2.1.
            newVerTxv.setText("新版本" + mainActivity.apkVerName);
            newVerTxv.setVisibility(View.VISIBLE);
        } else {
            newVerTxv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header and the info row open the same screen.
            case R.id.id_my_head:
            case R.id.id_my_info:
                startLoginActivity(UserInfoActivity.class);
                break;
            case R.id.id_my_change_name:
                startLoginActivity(ChangeNameActivity.class);
                break;
            case R.id.id_my_change_pwd:
                startLoginActivity(ChangePwdActivity.class);
                break;
            case R.id.id_my_change_tel:
                startLoginActivity(ChangeTelActivity.class);
                break;
            case R.id.id_my_msg:
                startLoginActivity(MyMsgActivity.class);
                break;
            case R.id.id_my_comment:
                startLoginActivity(MyCommentActivity.class);
                break;
            case R.id.id_my_records:
                // Records opens without a login check.
                startActivity(new Intent(mainActivity, RecordsActivity.class));
                break;
            case R.id.id_my_setting:
                // Settings gets the host's update data as extras named like the host's fields.
                Intent it = new Intent(mainActivity, SettingActivity.class);
                it.putExtra("hasNewVerison", mainActivity.hasNewVerison);
                it.putExtra("apkVerName", mainActivity.apkVerName);
                it.putExtra("apkUrl", mainActivity.apkUrl);
                startActivity(it);
                break;
        }
    }

    /**
     * Opens cls for a logged-in user, or LoginActivity otherwise.
     */
    private void startLoginActivity(Class<?> cls) {
        // The login is checked at click time, so a status change made on another screen applies at
        // once.
        startActivity(new Intent(mainActivity, isLogin() ? cls : LoginActivity.class));
    }
}
