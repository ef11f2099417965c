/*
 * Changes the login password. Three edit boxes feed oPwd, fPwd and sPwd, and the right bar button
 * runs changePwd, which validates them in a fixed order. Once every check passes, it sends MD5
 * hashes of the old and new password through iWebService.MChangePassPub on a worker thread, and
 * the worker posts the raw reply to mHandler with REQ_CHANGE_PWD. The handler runs on the UI
 * thread, closes the loading dialog, and on code "0" saves the new hash to UserCache and hands it
 * to iWebService before closing. A forget-password link opens FindPwdActivity with the cached
 * phone number, and initData shows that number.
 */
package com.valvivel.view.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvivel.R;
import com.valvivel.base.BaseActivity;
import com.valvivel.util.MD5Util;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.ext.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends BaseActivity {

    /**
     * Message what-code that tags the password-change reply for the handler's switch.
     */
    public static final int REQ_CHANGE_PWD = 1800;

    //关闭
    TextView bar_left;

    //修改
    TextView bar_right;

    //手机号码
    TextView telTxv;

    //忘记密码
    TextView forgetPwdTxv;

    //旧密码
    EditText oldPwdEdt;

    //新密码
    EditText fPwdEdt;

    //再次输入新密码
    EditText sPwdEdt;

    /**
     * Current text of the three edit boxes, refreshed together by one shared watcher; each stays
     * null until any of the boxes is first edited.
     */
    String oPwd;
    String fPwd;
    String sPwd;

    String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        // initView finds the views that initEvent and initData use, so these calls must stay in
        // this order.
        initView();
        initEvent();
        initData();
    }

    public void changePwd() {
        // Checks stop at the first failure, so only one toast shows. Example: old "123456", new
        // "654321", repeat "654320" passes the empty and length checks and stops at the mismatch.
        // Only the length is checked here, so any six characters pass.
        if (StringUtil.isEmpty(oPwd)) {
            showShortToast("请输入旧密码");
        } else if (oPwd.length() != 6) {
            showShortToast("密码为6位数字");
        }else if (StringUtil.isEmpty(fPwd)) {
            showShortToast("请输入新密码");
        }else if (fPwd.length() != 6) {
            showShortToast("密码为6位数字");
        } else if (StringUtil.isEmpty(sPwd)) {
            showShortToast("请再次确认新密码");
        }else if (sPwd.length() != 6) {
            showShortToast("密码为6位数字");
        }else if (!fPwd.equals(sPwd)) {
            showShortToast("新密码两次输入不一致");
        } else if (fPwd.equals(oPwd)) {
            showShortToast("新密码与旧密码相同");
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            runThread("MChangeMPPub", new Runnable() {
                @Override
                public void run() {
                    // Hashes of the old and new password, not the plain text, are passed to the
                    // web service.
                    String result = iWebService.MChangePassPub(MD5Util.MD5(oPwd), MD5Util.MD5(fPwd));
                    Message msg = new Message();
                    msg.what = REQ_CHANGE_PWD;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();

        bar_left = (TextView) findViewById(R.id.id_change_left);
        bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bar_right = (TextView) findViewById(R.id.id_change_right);
        bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });

        telTxv = findViewById(R.id.id_change_pwd_tel);
        forgetPwdTxv = findViewById(R.id.id_change_pwd_forget);
        oldPwdEdt = findViewById(R.id.id_change_pwd_old_edt);
        fPwdEdt = findViewById(R.id.id_change_pwd_first_edt);
        sPwdEdt = findViewById(R.id.id_change_pwd_second_edt);

    }

    @Override
    public void initEvent() {
        super.initEvent();

        forgetPwdTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read fresh from the cache on each tap rather than from the tel field, and
                // refused with a toast when empty.
                String tel = UserCache.getUserCache().getTel(context);
                if(StringUtil.isEmpty(tel)){
                    showShortToast(R.string.no_phone);
                }else {
                    Intent intent = new Intent(context, FindPwdActivity.class);
                    intent.putExtra("tel", tel);
                    startActivity(intent);
                }
            }
        });


        // One watcher serves all three boxes and rereads all three on any change, so each field
        // always matches its box, whichever box was edited.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oPwd = oldPwdEdt.getText().toString();
                fPwd = fPwdEdt.getText().toString();
                sPwd = sPwdEdt.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        oldPwdEdt.addTextChangedListener(watcher);
        fPwdEdt.addTextChangedListener(watcher);
        sPwdEdt.addTextChangedListener(watcher);


        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");
                // Closed before any branch so the dialog goes away on errors too.
                LoadingDialog.closeDialog(loadingDialog);
                if (context != null) {
                    if (StringUtil.isEmpty(result)) {
                        showShortToast(R.string.network_error);
                    } else {
                        JSONObject resultJson = JSON.parseObject(result);
                        if (resultJson != null) {
                            String code = resultJson.getString("code");
                            String message = resultJson.getString("msg");
                            // Any code other than "0" goes to chargeStatus with the server's msg
                            // text.
                            if (!code.equals("0")) {
                                chargeStatus(code, message);
                            } else {
                                switch (msg.what) {
                                    case REQ_CHANGE_PWD:
                                        showShortToast("修改成功");
                                        // The hash is recomputed from fPwd, the value that was
                                        // sent, and stored under des_password. It is also passed
                                        // to iWebService as both the password and the verify code.
                                        String desPass = MD5Util.MD5(fPwd);
                                        Map<String, String> params = new HashMap<>();
                                        params.put("des_password", desPass);
                                        UserCache.getUserCache().addShare(context, params);
                                        iWebService.setPassword(desPass);
                                        iWebService.setVerifyCode(desPass);
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        };

    }

    @Override
    public void initData() {
        super.initData();

        // Phone number from the cache, shown as is; it may be empty.
        tel = UserCache.getUserCache().getTel(context);
        telTxv.setText(tel);
    }

}
