/*
 * Signs a user in with a phone number and a six-character password. A text watcher copies both
 * fields into phoneNumer and passWord. login validates them, and mLogin checks the network before
 * calling MLoginPub on a background thread with the MD5 of the password. mHandler receives the raw
 * response on the main thread. On status "0" it lets handleData store the profile in UserCache and
 * set the web service credentials, then closes the screen. Other statuses go to chargeStatus. Two
 * text links open the register and find-password screens.
 */
package com.valvivel.view.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Sent as msg.what so the handler knows which request the response belongs to.
     */
    public static final int REQ_LOGIN =1200;
    private Button loginBtn;
    private TextView registBtn,findPwdBtn;
    private EditText phoneEdit,pwdEdit;
    /**
     * Both fields are filled only by the text watcher, so they reflect the last edit to either
     * field.
     */
    String phoneNumer,passWord;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar= (Toolbar)findViewById(R.id.id_toolbar);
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
    }

    @Override
    public void initView() {
        super.initView();
        loginBtn=(Button)findViewById(R.id.id_login_btn);
        registBtn=(TextView)findViewById(R.id.id_login_register);
        findPwdBtn=(TextView)findViewById(R.id.id_login_findpwd);
        phoneEdit=(EditText)findViewById(R.id.id_login_username);
        pwdEdit=(EditText)findViewById(R.id.id_login_password);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        loginBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);
        findPwdBtn.setOnClickListener(this);
        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Both fields are re-read on every change, whichever EditText fired the event.
                phoneNumer=phoneEdit.getText().toString();
                passWord=pwdEdit.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        phoneEdit.addTextChangedListener(watcher);
        pwdEdit.addTextChangedListener(watcher);
        // Created on the main thread in onCreate, so handleMessage runs there and may update views
        // and show toasts.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result=msg.getData().getString("result");
                // The dialog is dismissed before any check, so empty, unparsable and failed
                // responses all close it.
                LoadingDialog.closeDialog(loadingDialog);
                if(context==null){return;}
                if(StringUtil.isEmpty(result)) {
                    showShortToast(R.string.network_error);
                }else{
                    JSONObject resultJson = JSON.parseObject(result);
                    if(resultJson==null){return;}
                    String code=resultJson.getString("code");
                    String message=resultJson.getString("msg");
                    // Status "0" is success. Any other status, along with the server's msg text,
                    // goes to chargeStatus in BaseActivity.
                    if(code.equals("0")) {
                        switch (msg.what) {
                            case REQ_LOGIN:
                                handleData(resultJson);
                                showShortToast("登录成功");
                                finish();
                                break;
                        }
                    }else {
                        chargeStatus(code, message);
                    }
                }
            }
        };
    }
    /**
     * Copies the login response into UserCache through a single addShare call. The values are
     * userid, mp and roleflag, the MD5 of the typed password, and the optional name, imgid and
     * regdt. It then points iWebService at the same user id and hash so later requests use these
     * credentials.
     */
    public void handleData(JSONObject resultJson){
        String userid=resultJson.getString("userid");
        String mp=resultJson.getString("mp");
        int roleflag=resultJson.getInteger("roleflag");
        // Re-hashes passWord as it stands when the response arrives, which matches what was sent
        // unless the field was edited in between.
        String desPass=MD5Util.MD5(passWord);
        String name;
        // Optional fields that are empty in the response are stored as "", so the cache never
        // receives a missing value for these keys.
        if(StringUtil.isEmpty(resultJson.getString("name"))){
            name="";
        }else {
            name=resultJson.getString("name");
        }
        String imgid;
        if(StringUtil.isEmpty(resultJson.getString("imgid"))){
            imgid="";
        }else {
            imgid=resultJson.getString("imgid");
        }
        String regTime;
        if(StringUtil.isEmpty(resultJson.getString("regdt"))){
            regTime="";
        }else {
            regTime=resultJson.getString("regdt");
        }
        Map<String,String>params=new HashMap<>();
        params.put("username",userid);
        params.put("tel",mp);
        params.put("des_password",desPass);
        // roleflag is stored as text, so for example 2 becomes "2".
        params.put("role",""+roleflag);
        params.put("name",name);
        params.put("imgid",imgid);
        params.put("registTime",regTime);
        UserCache.getUserCache().addShare(context,params );
        iWebService.setUsername(userid);
        iWebService.setPassword(desPass);
        iWebService.setVerifyCode(desPass);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // One Intent serves both navigation cases. The login case ignores it.
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.id_login_btn:
                login();
                break;
            case R.id.id_login_register:
                intent.setClass(context,RegistActivity.class);
                startActivity(intent);
                break;
            case R.id.id_login_findpwd:
                intent.setClass(context,FindPwdActivity.class);
                startActivity(intent);
        }
    }
    /**
     * Only emptiness is checked for the phone number. The password must be exactly 6 characters;
     * for example, "12345" stops at pwd_error.
     */
    public void login(){
        if(StringUtil.isEmpty(phoneNumer)){
            showShortToast(R.string.phone_null);
        }else if(StringUtil.isEmpty(passWord)){
            showShortToast(R.string.pwd_null);
        }else if(passWord.length()!=6){
            showShortToast(R.string.pwd_error);
        }else {
            mLogin();
        }
    }

    public void mLogin(){
        // When no network is available, the request is skipped and no loading dialog is shown.
        if(!isNetworkAvailable(context)){
            showShortToast(R.string.network_error);
        }else {
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            runThread("MLoginPub", new Runnable() {
                @Override
                public void run() {
                    // Hashing happens on the worker thread. Only the MD5 value goes to MLoginPub.
                    String desPass= MD5Util.MD5(passWord);
                    String result=iWebService.MLoginPub(phoneNumer,desPass);
                    Message msg=new Message();
                    msg.what=REQ_LOGIN;
                    Bundle bundle=new Bundle();
                    bundle.putString("result",result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }
}
