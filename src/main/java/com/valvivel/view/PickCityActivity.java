/*
 * Shows an indexed, letter-sorted list of cities fetched from the server and returns the city the
 * user taps to the calling activity. onCreate builds the views, then the reply handler, then reads
 * the caller's "current_city" extra and starts the request, so the handler exists before any reply
 * is posted to it. The handler turns the JSON reply into CityEntity objects, feeds them to the
 * adapter, and adds two header sections: hot cities and the caller's current city. A tap goes
 * through userDidSelectCity, which either warns about a city with no URL or finishes with the name
 * and URL as the result.
 */
package com.valvivel.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.adapter.CityAdapter;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.CityEntity;
import com.valvivel.util.StringUtil;
import com.valvivel.view.ext.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.EntityWrapper;
import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.SimpleHeaderAdapter;

/**
 * 功能：选择城市
 */
public class PickCityActivity extends BaseActivity {

    /**
     * Value of Message.what for the city-list reply; queryCityData sets it, and the handler's
     * switch acts only on this code.
     */
    public static final int REQ_CITIES = 4000;

    private IndexableLayout indexableLayout;
    private CityAdapter adapter;
    /**
     * Every city from the last reply, in server order; hotDatas holds the same objects for those
     * whose hotflag is 1, so the two lists share entries.
     */
    private List<CityEntity> cityDatas = new ArrayList<>();
    private List<CityEntity> hotDatas = new ArrayList<>();
    private SimpleHeaderAdapter mHotCityAdapter;
    private SimpleHeaderAdapter gpsHeaderAdapter;

    /**
     * Name passed in as "current_city"; while the reply is parsed, selectUrl takes the URL of a
     * city whose name matches it, and stays empty when none does.
     */
    private String selectCity = "";
    private String selectUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_city);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //左上角图标是否显示，如果设成false，就不显示返回箭头
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back arrow finishes without calling setResult, so the caller gets the default
        // canceled result instead of code 1000.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Order matters: initEvent's handler uses the layout and adapter built in initView, and
        // initData starts a request whose reply is posted to that handler.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        super.initView();

        indexableLayout = (IndexableLayout) findViewById(R.id.id_pick_city_indexablelayout);
        // A span count of one makes the grid a single-column list.
        indexableLayout.setLayoutManager(new GridLayoutManager(this, 1));
        // TinyPinyin is set up with its Chinese city dictionary, so the pinyin used to sort and
        // index city names draws on city-name readings.
        Pinyin.init(Pinyin.newConfig()
                .with(CnCityDict.getInstance(this)));
        indexableLayout.setCompareMode(0);

        indexableLayout.showAllLetter(false);
        adapter = new CityAdapter(this);
        indexableLayout.setAdapter(adapter);
        indexableLayout.setOverlayStyle_Center();
    }

    @Override
    public void initEvent() {
        super.initEvent();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");

                // The loading dialog is closed first on every path below, whether the reply is
                // empty, an error or a success.
                if (context != null) {

                    LoadingDialog.closeDialog(loadingDialog);
                    // An empty reply is treated as a network failure and only shows a toast.
                    if (StringUtil.isEmpty(result)) {
                        showShortToast(R.string.network_error);

                    } else {

                        JSONObject resultJson = JSON.parseObject(result);

                        if (resultJson != null) {
                            String code = resultJson.getString("code");
                            String message = resultJson.getString("msg");

                            // Any code other than "0" goes to chargeStatus with the server's
                            // message and leaves the list as it was.
                            if (!code.equals("0")) {
                                chargeStatus(code, message);

                            } else {
                                switch (msg.what) {
                                    case REQ_CITIES:

                                        JSONArray cities = resultJson.getJSONArray("cities");

                                        // Both lists are cleared, so a repeated reply replaces the
                                        // cities rather than appending to them.
                                        cityDatas.clear();
                                        hotDatas.clear();
                                        int j = 0;
                                        Gson gson = new Gson();
                                        for (int i = 0; i < cities.size(); i++) {
                                            JSONObject cityObj = cities.getJSONObject(i);
                                            CityEntity cityEntity = gson.fromJson(cityObj.toString(), CityEntity.class);
                                            // Each city gets its index in the full list; a hot
                                            // city then has that overwritten with its index among
                                            // hot cities, since it is one object in both lists.
                                            // Example: if cities 0 and 1 are plain and city 2 is
                                            // the first hot one, city 2's position goes from 2 to
                                            // 0.
                                            cityEntity.setPosition(i);
                                            cityDatas.add(cityEntity);
                                            if (cityEntity.getHotflag() == 1) {
                                                cityEntity.setPosition(j);
                                                j++;
                                                hotDatas.add(cityEntity);
                                            }

                                            // Matches the caller's city by containment in either
                                            // direction, so "Hangzhou" and "Hangzhou City" match
                                            // each other; when several names match, the last one
                                            // in the array wins.
                                            if (!StringUtil.isEmpty(cityEntity.getName()) && !StringUtil.isEmpty(selectCity) && (selectCity.contains(cityEntity.getName()) || cityEntity.getName().contains(selectCity))) {
                                                selectUrl = cityEntity.getUrl();
                                            }

                                        }

                                        // The finish callback is empty, so nothing waits for the
                                        // adapter to finish sorting.
                                        adapter.setDatas(cityDatas, new IndexableAdapter.IndexCallback<CityEntity>() {
                                            @Override
                                            public void onFinished(List<EntityWrapper<CityEntity>> datas) {
                                            }
                                        });
                                        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CityEntity>() {
                                            @Override
                                            public void onItemClick(View v, int originalPosition, int currentPosition, CityEntity entity) {
                                                userDidSelectCity(entity);
                                            }
                                        });
                                        // The header adapters reuse adapter for their rows; each
                                        // successful reply adds a new hot-city header and a new
                                        // current-city header to the layout.
                                        mHotCityAdapter = new SimpleHeaderAdapter<>(adapter, "热", "热门城市", hotDatas);
                                        indexableLayout.addHeaderAdapter(mHotCityAdapter);
                                        // The current-city list must be built after the loop,
                                        // because selectUrl is only final once every city has been
                                        // compared.
                                        List<CityEntity> gpsCity = iniyGPSCityDatas();
                                        gpsHeaderAdapter = new SimpleHeaderAdapter<>(adapter, "定", "当前定位", gpsCity);
                                        indexableLayout.addHeaderAdapter(gpsHeaderAdapter);
                                        break;
                                }
                            }
                        }
                    }
                }
            }

        };
    }

    /**
     * An entity with an empty URL, as the current-city entry has when no server city matched, only
     * shows an error dialog and keeps the activity open; otherwise the choice is returned and the
     * activity finishes.
     */
    public void userDidSelectCity(CityEntity cityEntity) {
        if (cityEntity != null) {
            if (StringUtil.isEmpty(cityEntity.getUrl())) {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("错误").setMessage("本地数据待采集").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("current_city", cityEntity.getName());
                bundle.putString("current_url", cityEntity.getUrl());

                intent.putExtras(bundle);
                // The caller reads back result code 1000 with the extras "current_city" and
                // "current_url".
                setResult(1000, intent);
                finish();
            }

        }
    }

    @Override
    public void initData() {
        super.initData();
        // getStringExtra returns null when the caller passed no such extra.
        selectCity = getIntent().getStringExtra("current_city");
        queryCityData();
    }

    /**
     * Wraps the caller's city and its matched URL, possibly empty, in a one-item list at position
     * 0 for the "定" header.
     */
    private List<CityEntity> iniyGPSCityDatas() {
        List<CityEntity> list = new ArrayList<>();
        CityEntity cityEntity = new CityEntity();
        cityEntity.setUrl(selectUrl);
        cityEntity.setName(selectCity);
        cityEntity.setPosition(0);
        list.add(cityEntity);

        return list;
    }

    //----------------- 网络请求 ---------------
    public void queryCityData() {
        // Without a network only a toast is shown; no request starts and the loading dialog is not
        // shown.
        if (!isNetworkAvailable(context)) {
            showShortToast(R.string.network_error);

        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The runnable makes the service call and hands the raw string to mHandler in a Bundle
            // under "result", tagged REQ_CITIES; the handler does all parsing and UI work.
            runThread("REQ_CITIES", new Runnable() {
                @Override
                public void run() {

                    String result = iWebService.MGetCities();
                    Message msg = new Message();
                    msg.what = REQ_CITIES;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg); //发送
                }
            });
        }
    }
}
