/*
 * Registers a new account in two steps: request an SMS verification code for the phone number,
 * then submit phone, code, name and password. Four input fields feed the phone, code, name and pwd
 * fields through one shared TextWatcher. sendCode and regist validate those values, show the
 * loading dialog and call the web service on a worker thread, and mHandler handles the JSON reply
 * tagged REQ_MSG_CODE or REQ_REGIST. A successful code request stores the server's msg_id, which
 * regist later sends with the code, and starts a 60-second countdown that disables the send
 * button.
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
import com.valvivel.model.H5Model;
import com.valvivel.util.MD5Util;
import com.valvivel.util.StringUtil;
import com.valvivel.view.ext.LoadingDialog;

import java.util.List;

import org.litepal.crud.DataSupport;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags put in msg.what by sendCode and regist so the handler can tell the two replies apart.
     */
    public static final int REQ_MSG_CODE = 0x5DC, REQ_REGIST = 0x5DD;

    EditText phoneEdit, codeEdit, nameEdit, pwdEdit;
    TextView codeTxv, commitTxv;
    View ptlView;

    /**
     * The input values stay null until the first text change in any field; msgid is "0" until a
     * code request succeeds and is then replaced by the server's msg_id.
     */
    String phone, code, name, pwd, msgid = "0";
    /**
     * Seconds shown on the resend button, counted down by the timer's ticks and reset to 60 when
     * it finishes.
     */
    int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        phoneEdit = (EditText) findViewById(R.id.id_regist_phonenum);
        codeEdit = (EditText) findViewById(R.id.id_regist_verifycode);
        nameEdit = (EditText) findViewById(R.id.id_regist_username);
        pwdEdit = (EditText) findViewById(R.id.id_regist_password);
        codeTxv = (TextView) findViewById(R.id.id_regist_time);
        commitTxv = (TextView) findViewById(R.id.id_regist_commitbtn);
        ptlView = findViewById(R.id.id_regist_protocol);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        codeTxv.setOnClickListener(this);
        commitTxv.setOnClickListener(this);
        ptlView.setOnClickListener(this);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All four fields are read on every change in any one of them, so the cached
                // values always match the screen after the latest edit.
                phone = phoneEdit.getText().toString();
                code = codeEdit.getText().toString();
                name = nameEdit.getText().toString();
                pwd = pwdEdit.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
        nameEdit.addTextChangedListener(watcher);
        pwdEdit.addTextChangedListener(watcher);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.getData().getString("result");
                // The dialog is closed before the context check, so it does not stay open even
                // when the reply is dropped.
                LoadingDialog.closeDialog(loadingDialog);
                if (context == null) {
                    return;
                }
                if (StringUtil.isEmpty(result)) {
                    showShortToast(R.string.network_error);
                } else {
                    JSONObject resultJson = JSON.parseObject(result);
                    if (resultJson != null) {
                        String code = resultJson.getString("code");
                        String message = resultJson.getString("msg");
                        if (!code.equals("0")) {
                            chargeStatus(code, message);
                        } else {
                            switch (msg.what) {
                                case REQ_MSG_CODE:
                                    // The msg_id is kept for regist, which sends it with the
                                    // entered code.
                                    msgid = resultJson.getString("msg_id");
                                    if (!StringUtil.isEmpty(msgid)) {
                                        showShortToast("发送成功");
                                        // The countdown starts only after a non-empty msg_id, so a
                                        // failed send leaves the button usable.
                                        startTimer();
                                    } else {
                                        showShortToast("发送失败");
                                    }
                                    break;
                                case REQ_REGIST:
                                    showShortToast("注册成功");
                                    // After a successful registration the screen closes; nothing
                                    // is stored locally.
                                    finish();
                                    break;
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

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_regist_time:
                sendCode();
                break;
            case R.id.id_regist_commitbtn:
                regist();
                break;
            case R.id.id_regist_protocol:
                // The protocol link opens the URL from the first stored H5Model row; with no rows
                // a toast is shown.
                List<H5Model> h5Models = DataSupport.findAll(H5Model.class);
                if (h5Models.size() > 0) {
                    startWebActivity(h5Models.get(0).getSrvandppurl());
                } else {
                    showShortToast(R.string.no_url);
                }
                break;
            default:
                break;
        }
    }

    public void sendCode() {
        // The phone is checked for emptiness, then format, then the network, before the dialog is
        // shown and the worker started.
        if (StringUtil.isEmpty(phone)) {
            showShortToast(R.string.phone_null);
        } else if (!StringUtil.isMobileNum(phone)) {
            showShortToast(R.string.phone_error);
        } else {
            if (!isNetworkAvailable(context)) {
                showShortToast(R.string.network_error);
            } else {
                // show is skipped when the dialog is already showing, e.g. a second tap while a
                // request is in flight.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                runThread("MGetSmsVerifyCode", new Runnable() {
                    @Override
                    public void run() {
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
    }

    CountDownTimer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    public void startTimer() {
        // 60000 ms total with a tick every 1000 ms; the button is disabled on each tick so it
        // cannot start a second timer while this one runs.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // time is counted independently of millisUntilFinished; the first tick fires right
                // after start, so the label first reads 59.
                time--;
                codeTxv.setEnabled(false);
                codeTxv.setText("重发验证码\n(" + time + ")");
                codeTxv.setBackground(getResources().getDrawable(R.drawable.bg_style_06));
                codeTxv.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Restores time and re-enables the button so the user can request another code.
                time = 60;
                codeTxv.setEnabled(true);
                codeTxv.setText("发送验证码");
                codeTxv.setBackground(getResources().getDrawable(R.drawable.bg_style_03));
                codeTxv.setEnabled(true);
            }
        };
        timer.start();
    }

    public void regist() {
        if (StringUtil.isEmpty(phone)) {
            showShortToast(R.string.phone_null);
        } else if (!StringUtil.isMobileNum(phone)) {
            showShortToast(R.string.phone_error);
        } else if (StringUtil.isEmpty(code)) {
            showShortToast(R.string.code_null);
        } else if (code.length() != 6) {
            showShortToast(R.string.code_error);
        } else if (StringUtil.isEmpty(name)) {
            showShortToast(R.string.name_null);
        } else if (!StringUtil.checkName(name)) {
            showShortToast(R.string.name_error);
        } else if (StringUtil.isEmpty(pwd)) {
            showShortToast(R.string.pwd_null);
        } else if (pwd.length() != 6) {
            showShortToast(R.string.pwd_error);
        } else if (!isNetworkAvailable(context)) {
            showShortToast(R.string.network_error);
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            runThread("MRegNewPubUser", new Runnable() {
                @Override
                public void run() {
                    // The password is sent only as its MD5 hash, computed on the worker thread.
                    String desPwd = MD5Util.MD5(pwd);
                    String result = iWebService.MRegNewPubUser(name, phone, desPwd, msgid, code);
                    Message msg = new Message();
                    msg.what = REQ_REGIST;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

}
