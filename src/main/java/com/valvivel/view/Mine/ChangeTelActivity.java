/*
 * Walks the user through a three-step phone number change, where showView keeps exactly one of
 * three panels visible. Step 1 shows the masked current number. In step 2 the user types the new
 * number, and the next button calls sendCode, which validates it and asks
 * iWebService.MGetSmsVerifyCode for an SMS code on a worker thread. A successful reply stores
 * msg_id, moves to step 3 and starts a 60 second resend countdown; step 3 sends the new number,
 * msg_id and the typed code through MChangeMPPub. Both replies reach mHandler on the UI thread,
 * told apart by their what-codes, and a successful change writes the new number to UserCache and
 * closes the screen.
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
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.ext.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeTelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message what-code for the SMS code reply.
     */
    public static final int REQ_MSG_CODE = 1700;

    /**
     * Message what-code for the number-change reply; the handler's switch uses both constants to
     * pick its branch.
     */
    public static final int REQ_CHANGE_TEL = 1701;

    //旧手机号码
    TextView s1_tel_txv;

    //修改手机号码
    TextView s1_change_txv;

    //新手机号码
    EditText s2_tel_edt;

    TextView s2_next_txv;

    EditText s3_code_edt;

    /**
     * Server id of the last SMS sent, replaced on each successful send reply and passed back with
     * the code in changeTel. The step 3 panel, whose button calls changeTel, is shown only after a
     * send succeeds, so the starting "0" is not sent from that path.
     */
    String msgid = "0";

    //发送验证码
    TextView s3_code_txv;

    //提示文本
    TextView s3_tip_txv;

    TextView s3_next_txv;

    View s1_view;

    View s2_view;

    View s3_view;

    String oldTel;

    String newTel;

    String code;

    /**
     * Seconds shown on the resend button, lowered on each tick and set back to 60 when the
     * countdown ends.
     */
    int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_tel);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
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
        // Starts on step 1; it must follow initView because showView uses the panel views.
        showView(1);
    }

    @Override
    public void initView() {
        super.initView();

        s1_view = findViewById(R.id.id_change_tel_s1_bg);
        s1_tel_txv = findViewById(R.id.id_change_tel_s1_tel);
        s1_change_txv = findViewById(R.id.id_change_tel_s1_change);

        s2_view = findViewById(R.id.id_change_tel_s2_bg);
        s2_tel_edt = findViewById(R.id.id_change_tel_s2_edt);
        s2_next_txv = findViewById(R.id.id_change_tel_s2_next);

        s3_view = findViewById(R.id.id_change_tel_s3_bg);
        s3_tip_txv = findViewById(R.id.id_change_tel_s3_tip);
        s3_code_edt = findViewById(R.id.id_change_tel_s3_edt);
        s3_code_txv = findViewById(R.id.id_change_tel_s3_time);
        s3_next_txv = findViewById(R.id.id_change_tel_s3_next);
    }

    /**
     * step is 1-based: 1, 2 and 3 map to list indexes 0, 1 and 2, and any other value throws
     * IndexOutOfBoundsException from list.get. All panels are hidden first so only the chosen one
     * stays visible.
     */
    public void showView(int step) {
        List<View> list = new ArrayList<>();
        list.add(s1_view);
        list.add(s2_view);
        list.add(s3_view);
        s1_view.setVisibility(View.GONE);
        s2_view.setVisibility(View.GONE);
        s3_view.setVisibility(View.GONE);
        list.get(step - 1).setVisibility(View.VISIBLE);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        s1_change_txv.setOnClickListener(this);
        s2_next_txv.setOnClickListener(this);
        s3_code_txv.setOnClickListener(this);
        s3_next_txv.setOnClickListener(this);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The shared watcher rereads both boxes on any edit, so newTel and code always
                // match their boxes.
                newTel = s2_tel_edt.getText().toString();
                code = s3_code_edt.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        s2_tel_edt.addTextChangedListener(watcher);
        s3_code_edt.addTextChangedListener(watcher);

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");
                // Closed up front so every outcome, success or error, removes the dialog.
                LoadingDialog.closeDialog(loadingDialog);
                if (context != null) {
                    if (StringUtil.isEmpty(result)) {
                        showShortToast(R.string.network_error);
                    } else {
                        JSONObject resultJson = JSON.parseObject(result);
                        if (resultJson != null) {
                            // This local code shadows the field code, the typed SMS code, only
                            // inside this block.
                            String code = resultJson.getString("code");
                            String message = resultJson.getString("msg");
                            if (!code.equals("0")) {
                                chargeStatus(code, message);
                            } else {
                                switch (msg.what) {
                                    case REQ_MSG_CODE:
                                        // A "0" reply with no msg_id still counts as a failed
                                        // send, and the current panel stays.
                                        msgid = resultJson.getString("msg_id");
                                        if (!StringUtil.isEmpty(msgid)) {
                                            showShortToast("发送成功");
                                            // Moving to step 3 here, not in sendCode, means the
                                            // code entry panel appears only after the server has
                                            // accepted the send.
                                            showView(3);
                                            startTimer();
                                        } else {
                                            showShortToast("发送失败");
                                        }
                                        break;
                                    case REQ_CHANGE_TEL:
                                        showShortToast("修改成功");
                                        Map<String, String> params = new HashMap<>();
                                        // By now the step 2 panel with the number box is hidden,
                                        // so newTel still holds the number that was sent.
                                        params.put("tel", newTel);
                                        UserCache.getUserCache().addShare(context, params);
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
        oldTel = UserCache.getUserCache().getTel(context);
        if (!StringUtil.isEmpty(oldTel) && StringUtil.isMobileNum(oldTel)) {
            // Masks the middle four characters, so "12345678901" becomes "123****8901"; it needs
            // at least 11 characters, otherwise substring throws.
            String mp = oldTel.substring(0, 3) + "****" + oldTel.substring(7, 11);
            s1_tel_txv.setText(mp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_change_tel_s1_change:
                showView(2);
                break;
            case R.id.id_change_tel_s2_next:
                sendCode();
                break;
            // Resending from step 3 reuses sendCode, so the same checks and the same newTel apply;
            // this button is disabled while the countdown runs.
            case R.id.id_change_tel_s3_time:
                sendCode();
                break;
            case R.id.id_change_tel_s3_next:
                changeTel();
                break;
        }
    }

    public void sendCode() {
        if (StringUtil.isEmpty(newTel)) {
            showShortToast(R.string.phone_null);
        } else if (!StringUtil.isMobileNum(newTel)) {
            showShortToast(R.string.phone_error);
        } else if (newTel.equals(oldTel)) {
            showShortToast("新手机号与旧手机号相同");
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            runThread("MGetSmsVerifyCode", new Runnable() {
                @Override
                public void run() {
                    String result = iWebService.MGetSmsVerifyCode(newTel);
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
        // Cancels a running countdown so that its ticks stop updating views of the destroyed
        // activity.
        if (timer != null) timer.cancel();
    }

    public void startTimer() {
        // 60000 ms in total with 1000 ms ticks. time starts at 60 and drops once per tick, so the
        // first tick shows 59, and the button stays disabled until onFinish.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time--;
                s3_code_txv.setEnabled(false);
                s3_code_txv.setText("重发验证码\n(" + time + ")");
                s3_code_txv.setBackground(getResources().getDrawable(R.drawable.bg_style_06));
                s3_code_txv.setEnabled(false);
                // Alpha 1 shows the tip during the countdown and onFinish sets it back to 0; the
                // view keeps its space either way.
                s3_tip_txv.setAlpha(1.0f);
            }

            @Override
            public void onFinish() {
                // Reset so that the next countdown again starts from 60.
                time = 60;
                s3_tip_txv.setAlpha(0.0f);
                s3_code_txv.setEnabled(true);
                s3_code_txv.setText("发送验证码");
                s3_code_txv.setBackground(getResources().getDrawable(R.drawable.bg_style_03));
                s3_code_txv.setEnabled(true);
            }
        };
        timer.start();
    }

    public void changeTel() {
        // Only emptiness and a length of six are checked locally; the server decides whether the
        // code is right.
        if (StringUtil.isEmpty(code)) {
            showShortToast(R.string.code_null);
        } else if (code.length() != 6) {
            showShortToast(R.string.code_error);
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            runThread("MChangeMPPub", new Runnable() {
                @Override
                public void run() {
                    // Sends the new number, the msg_id from the send reply and the typed code
                    // together.
                    String result = iWebService.MChangeMPPub(newTel, msgid, code);
                    Message msg = new Message();
                    msg.what = REQ_CHANGE_TEL;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

}
