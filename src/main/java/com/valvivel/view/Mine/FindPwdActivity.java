/*
 * Lets a user reset their password by phone number and SMS code. A text watcher copies the three
 * input fields into phone, code and pwd. sendCode and findpwd validate those fields, then call the
 * web service on a background thread through runThread. Each task posts its raw response to
 * mHandler, which parses the JSON and branches on msg.what. A successful SMS request stores msgid
 * and starts a 60-second resend countdown. A successful reset may refresh the cached credentials,
 * then closes the screen. The SMS request has to succeed first so that findpwd sends the server's
 * msgid instead of the initial "0".
 */
package com.valvivel.view.Mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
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

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that travel as msg.what, so the shared handler can tell the SMS-code response
     * from the reset response.
     */
    public static final int REQ_MSG_CODE = 1600;
    public static final int REQ_FIND_PWD = 1601;
    /**
     * phone, code and pwd are written by the text watcher and, for phone, by initData. finalPhone
     * holds only the number passed in the intent.
     */
    String phone, finalPhone, code, pwd;
    EditText phoneEdit, codeEdit, pwdEdit;
    TextView codeTxv, commitTxv;
    /**
     * Passed back to the server with the reset request. It stays "0" until an SMS request
     * succeeds, and each later successful request overwrites it.
     */
    String msgid = "0";
    /**
     * Seconds shown on the resend control. Each tick lowers it by one, and onFinish puts it back
     * to 60.
     */
    int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initView must run first because initEvent attaches listeners to the views it finds.
        // initData runs last so that setting the prefilled phone text passes through the watcher.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        phoneEdit = (EditText) findViewById(R.id.id_findpwd_phonenum);
        codeEdit = (EditText) findViewById(R.id.id_findpwd_verifycode);
        pwdEdit = (EditText) findViewById(R.id.id_findpwd_password);
        codeTxv = (TextView) findViewById(R.id.id_findpwd_time);
        commitTxv = (TextView) findViewById(R.id.id_findpwd_commitbtn);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        codeTxv.setOnClickListener(this);
        commitTxv.setOnClickListener(this);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // All three fields are re-read on any change, so each field stays current
                // whichever EditText was edited.
                phone = phoneEdit.getText().toString();
                code = codeEdit.getText().toString();
                pwd = pwdEdit.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
        pwdEdit.addTextChangedListener(watcher);
        // A Handler built with no Looper argument uses the creating thread's looper, here the main
        // thread in onCreate. That lets the background results touch views safely.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.getData().getString("result");
                // The dialog is closed before any other check, so every response, including
                // failures and empty replies, dismisses it.
                LoadingDialog.closeDialog(loadingDialog);
                if (context == null) {
                    return;
                }
                // An empty response string is treated as a network failure.
                if (StringUtil.isEmpty(result)) {
                    showShortToast(R.string.network_error);
                } else {
                    JSONObject resultJson = JSON.parseObject(result);
                    if (resultJson == null) {
                        return;
                    }
                    // This local code is the server's status and shadows the field holding the
                    // typed verification code.
                    String code = resultJson.getString("code");
                    String message = resultJson.getString("msg");
                    if (code.equals("0")) {
                        switch (msg.what) {
                            case REQ_MSG_CODE:
                                // The returned id becomes the msgid used by findpwd. An empty id
                                // still overwrites the field, but only a non-empty one starts the
                                // countdown.
                                msgid = resultJson.getString("msg_id");
                                if (!StringUtil.isEmpty(msgid)) {
                                    showShortToast("发送成功");
                                    startTimer();
                                } else {
                                    showShortToast("发送失败");
                                }
                                break;
                            case REQ_FIND_PWD:
                                showShortToast("密码找回成功");
                                int status = UserCache.getUserCache().getLoginStatus(context);
                                String cachePhone = UserCache.getUserCache().getTel(context);
                                // The cache is touched only when the cached login status is 0 and
                                // the cached phone matches the number just reset. A reset for any
                                // other number leaves the cache alone.
                                if (status == 0 && !StringUtil.isEmpty(cachePhone) && cachePhone.equals(phone)) {
                                    //user find pwd is login user ,need modify pwd
                                    updataUserCache();
                                }
                                finish();
                                break;
                        }
                    } else {
                        chargeStatus(code, message);
                    }

                }
            }
        };
    }

    /**
     * Stores the MD5 of the new pwd as "des_password" in UserCache. It then gives the web service
     * the cached user name and that hash, so later calls use the new password. It reads the pwd
     * field, so it depends on the watcher's latest value.
     */
    public void updataUserCache() {
        String desPass = MD5Util.MD5(pwd);
        String userName = UserCache.getUserCache().getUserName(context);
        Map<String, String> params = new HashMap<>();
        params.put("des_password", desPass);
        UserCache.getUserCache().addShare(context, params);
        iWebService.setUsername(userName);
        iWebService.setPassword(desPass);
        iWebService.setVerifyCode(desPass);
    }

    @Override
    public void initData() {
        super.initData();
        // A non-empty "tel" extra locks the phone field to that number. setText fires the watcher,
        // which also fills phone.
        finalPhone = getIntent().getStringExtra("tel");
        if (!StringUtil.isEmpty(finalPhone)) {
            phone = finalPhone;
            phoneEdit.setEnabled(false);
            phoneEdit.setFocusable(false);
            phoneEdit.setText(phone);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_findpwd_time:
                sendCode();
                break;
            case R.id.id_findpwd_commitbtn:
                findpwd();
                break;
        }
    }

    /**
     * Checks run in order: empty phone first, then phone format. Only when both pass is the
     * loading dialog shown and the request started.
     */
    public void sendCode() {
        if (StringUtil.isEmpty(phone)) {
            showShortToast(R.string.phone_null);
        } else if (!StringUtil.isMobileNum(phone)) {
            showShortToast(R.string.phone_error);
        } else {
            // The isShowing check avoids calling show again when the user taps while a request is
            // still pending.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            runThread("MGetSmsVerifyCode", new Runnable() {
                @Override
                public void run() {
                    // The network call runs off the main thread. Its result, possibly empty, is
                    // handed to mHandler under the "result" key that handleMessage reads.
                    String result = iWebService.MGetSmsVerifyCode(phone);
                    Message msg = new Message();
                    msg.what = REQ_MSG_CODE;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    CountDownTimer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from updating codeTxv after the activity is gone.
        if (timer != null) timer.cancel();
    }

    public void startTimer() {
        // The timer runs 60,000 ms in 1,000 ms steps. Starting from time = 60, the first tick
        // shows 59 and locks the control with the bg_style_06 background.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time--;
                codeTxv.setEnabled(false);
                codeTxv.setText("重发验证码\n(" + time + ")");
                codeTxv.setBackground(getResources().getDrawable(R.drawable.bg_style_06));
                codeTxv.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Resets the counter and re-enables the control with the bg_style_03 background,
                // so a new code can be requested.
                time = 60;
                codeTxv.setEnabled(true);
                codeTxv.setText("发送验证码");
                codeTxv.setBackground(getResources().getDrawable(R.drawable.bg_style_03));
                codeTxv.setEnabled(true);
            }
        };
        timer.start();
    }

    /**
     * Only the first failing check shows a toast. The phone must be non-empty and valid. The code
     * and the password must each be exactly 6 characters; for example, a 5-digit code stops at
     * code_error.
     */
    public void findpwd() {
        if (StringUtil.isEmpty(phone)) {
            showShortToast(R.string.phone_null);
        } else if (!StringUtil.isMobileNum(phone)) {
            showShortToast(R.string.phone_error);
        } else if (StringUtil.isEmpty(code)) {
            showShortToast(R.string.code_null);
        } else if (code.length() != 6) {
            showShortToast(R.string.code_error);
        } else if (StringUtil.isEmpty(pwd)) {
            showShortToast(R.string.pwd_null);
        } else if (pwd.length() != 6) {
            showShortToast(R.string.pwd_error);
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            runThread("MRegNewPubUser", new Runnable() {
                @Override
                public void run() {
                    // The hash is taken from pwd when the worker runs. Only the MD5 value, not the
                    // plain password, is sent.
                    String desPwd = MD5Util.MD5(pwd);
                    // msgid comes from the most recent successful SMS request, or "0" if none
                    // succeeded on this screen.
                    String result = iWebService.MChangePassByVCodePub(phone, desPwd, msgid, code);
                    Message msg = new Message();
                    msg.what = REQ_FIND_PWD;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }
}
