/*
 * Lets the user choose a new display name and submit it to the server. A TextWatcher keeps the
 * name field matched to the edit box, and the commit view runs changeName. changeName checks the
 * name locally, then calls iWebService.MChangeNamePub on a worker thread through runThread, and
 * the worker posts the raw reply to mHandler tagged REQ_CHANGE_NAME. On the UI thread the handler
 * closes the loading dialog and parses the JSON; on code "0" it writes the new name into UserCache
 * and closes the screen.
 */
package com.valvivel.view.Mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvivel.R;
import com.valvivel.base.BaseActivity;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.ext.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ChangeNameActivity extends BaseActivity {

    /**
     * Message what-code that tags the rename reply so the handler's switch can route it.
     */
    public static final int REQ_CHANGE_NAME = 1810;

    /**
     * Latest text of nameEdit, kept by the watcher and null until the first edit. It is both sent
     * to the server and later written to the cache, so it must still hold the submitted value when
     * the reply arrives.
     */
    String name;

    //昵称
    EditText nameEdit;

    //完成
    View commitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);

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

        // Order matters: initEvent attaches listeners to nameEdit and commitView, which initView
        // looks up.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        super.initView();

        nameEdit = findViewById(R.id.id_change_name_edt);
        commitView = findViewById(R.id.id_change_name_commit);

    }

    @Override
    public void initEvent() {
        super.initEvent();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // By this callback the editable already holds the new text, so reading nameEdit
                // gives the full current value, not just the changed part.
                name = nameEdit.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        nameEdit.addTextChangedListener(watcher);

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeName();
            }
        });


        // Created on the main thread, so the no-argument Handler binds to the main looper and
        // handleMessage can touch views and show toasts.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");
                // Closed before any branch so the dialog goes away on every outcome, including a
                // network error or a server error code.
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
                            // text; only "0" counts as success.
                            if (!code.equals("0")) {
                                chargeStatus(code, message);
                            } else {
                                switch (msg.what) {
                                    case REQ_CHANGE_NAME:
                                        showShortToast("修改成功");
                                        Map<String, String> params = new HashMap<>();
                                        params.put("name", name);
                                        // Puts the new name into the shared user cache, then
                                        // finish returns to the previous screen.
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

    public void changeName(){
        // The cached current name, compared so that a rename to the same name is refused before
        // any network call.
        String username = UserCache.getUserCache().getName(context);
        if (!StringUtil.checkName(name)) {
            showShortToast(R.string.name_error);
        }else if(name.equals(username)){
            showShortToast("不能使用当前用户名");
        }else {
            // The isShowing guard avoids showing the dialog twice when commit is tapped again
            // while a request is pending.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            runThread("MChangeNamePub", new Runnable() {
                @Override
                public void run() {
                    // A blocking call, which is why it runs on the worker; an empty result is
                    // reported by the handler as a network error.
                    String result = iWebService.MChangeNamePub(name);
                    Message msg = new Message();
                    msg.what = REQ_CHANGE_NAME;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });

        }
    }

    @Override
    public void initData() {
        super.initData();

    }

}
