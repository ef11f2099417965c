package com.valvivel.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.valvivel.R;
import com.valvivel.model.UserImgModel;
import com.valvivel.util.IWebService.IWebService;
import com.valvivel.util.IWebService.ServiceMgr;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.ext.LoadingDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Base of the app's screens: shared web service, loading dialog, toasts and the reply-status
 * handling. Subclasses call initView/initData/initEvent themselves after setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    public Activity context;
    public IWebService iWebService;
    public Handler mHandler;
    public Dialog loadingDialog;
    /**
     * Server message of the failure being reported; chargeStatus(code) shows it when present.
     */
    private String statusMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        iWebService = ServiceMgr.getService();
        restoreLogin();
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.closeDialog(loadingDialog);
        // Late replies test context for null and are then dropped.
        context = null;
    }

    /**
     * A new process starts with empty credentials: put back the stored user's name and
     * des_password (also the verify code), as the screens do after a login.
     */
    private void restoreLogin() {
        if (!StringUtil.isEmpty(iWebService.getUsername())) {
            return;
        }
        String username = UserCache.getUserCache().getUserName(this);
        if (StringUtil.isEmpty(username)) {
            return;
        }
        String desPass = UserCache.getUserCache().getDesPass(this);
        iWebService.setUsername(username);
        iWebService.setPassword(desPass);
        iWebService.setVerifyCode(desPass);
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initEvent() {
    }

    public Activity getActivity() {
        return this;
    }

    public void runThread(String name, Runnable task) {
        new Thread(task, name).start();
    }

    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows a failed reply to the user: the server message, or a text chosen from the code.
     */
    public void chargeStatus(String code, String message) {
        statusMsg = message;
        chargeStatus(code);
    }

    public void chargeStatus(String code) {
        String text = statusMsg;
        statusMsg = null;
        if (StringUtil.isEmpty(text)) {
            // -100 is the client's own reply for a failed connection
            text = "-100".equals(code) ? getString(R.string.network_error) : "请求失败(" + code + ")";
        }
        showShortToast(text);
    }

    public void startWebActivity(String url) {
        Intent it = new Intent(this, WebActivity.class);
        it.putExtra("url", url);
        startActivity(it);
    }

    /**
     * Logs off: the stored user and avatar are removed (login status -1), and the service keeps
     * no credentials until MainActivity.initLogin sets up the guest again.
     */
    public void clearUserCache() {
        UserCache.getUserCache().removeShare(this, new HashSet<>(Arrays.asList("username", "tel", "password",
                "des_password", "verifyCode", "role", "name", "imgid", "registTime")));
        DataSupport.deleteAll(UserImgModel.class);
        iWebService.setUsername("");
        iWebService.setPassword("");
        iWebService.setVerifyCode("");
    }

    /**
     * The cached avatar as Base64, or "" when none is stored.
     */
    public String getUserImg() {
        List<UserImgModel> list = DataSupport.findAll(UserImgModel.class);
        if (list.size() == 0 || list.get(0).getImg64Str() == null) {
            return "";
        }
        return list.get(0).getImg64Str();
    }
}
