/*
 * Hosts the app's five tab fragments in one shared container and coordinates the background web
 * requests behind them. Each request runs on a worker thread through runThread and posts its raw
 * reply as a Message to the single mHandler, keyed by one of the REQ_ codes. On the main thread
 * the handler updates the public fields and flags that the fragments and the badge logic read.
 * Startup in onCreate runs in a fixed order: restore the cached service URL and city, log in,
 * build the handler, check permissions, then start location, the 20-second polling timer and the
 * one-off queries. A location fix is reverse-geocoded into currentCity, and updateCity compares it
 * with the downloaded city list. Choosing a different city switches the service URL, logs in again
 * and restarts polling through updateData.
 */
package com.valvivel.view;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.base.BaseActivity;
import com.valvivel.fragment.CollectionFragment;
import com.valvivel.fragment.FeedBackFragment;
import com.valvivel.fragment.MainFragment;
import com.valvivel.fragment.MapFragment;
import com.valvivel.fragment.MyFragment;
import com.valvivel.model.AdverModel;
import com.valvivel.model.CacheModel;
import com.valvivel.model.CityEntity;
import com.valvivel.model.EprModel;
import com.valvivel.model.H5Model;
import com.valvivel.model.SplashModel;
import com.valvivel.util.DesUtil;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.ext.MainRadioButton;
import com.valvivel.view.ext.SplashView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.litepal.crud.DataSupport;

/**
 * Listens both for tab changes in the bottom RadioGroup and for clicks on the toolbar's city,
 * region and search views.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    //更新到版本:MGetVersionPub    1002
    //更新标记：MGetNewMsgsCount  1001
    //开机图片id:       1006
    //广告图片id:      1003
    //城市列表：         10007
    //百度定位不见图片： 10009
    //缓存广告图片：MGetImage  1004
    public static final int REQ_DEFAULT_VERIFYCODE = 1000;
    public static final int REQ_UR_MSGS = REQ_DEFAULT_VERIFYCODE + 1;
    //通过网络获取最新的版本号
    public static final int REQ_VERSION = REQ_UR_MSGS + 1;
    //广告imgid
    public static final int REQ_AD_IMGID = REQ_VERSION + 1;
    //缓存广告图片
    public static final int REQ_CACHE_IMG = REQ_AD_IMGID + 1;
    //获取死链接列表
    public static final int REQ_H5_URLS = REQ_CACHE_IMG + 1;
    //获取开机图片id
    public static final int REQ_FLASHIMG = REQ_H5_URLS + 1;
    //获取城市信息
    public static final int REQ_GET_CITIES = 10007;
    //获取地图上的默认图片
    public static final int REQ_GET_LOC_IMG = 10009;
    //获取系统配置
    public static final int REQ_MAIN_CONFIG = 10008;
    /**
     * Static, so it is reachable through the class without an activity instance. It is loaded from
     * the database in initCache, replaced when a REQ_H5_URLS reply succeeds, and set to null by
     * updateData when the city changes.
     */
    public static H5Model h5CacheModel;
    public View nav_left;
    public View nav_search, nav_region, nav_search_edt;
    public TextView nav_txt, nav_region_text;
    //地图部分
    public LocationClient mLocationClient = null;
    /**
     * Created at field initialisation, before onCreate registers it with mLocationClient.
     */
    public MyLocationListener myListener = new MyLocationListener();
    public GeoCoder mSearch = null;
    /**
     * Stays null until the first accepted location fix, then holds the fix that is handed to the
     * fragments and the reverse geocoder.
     */
    public LatLng mLatlng = null;
    public MapFragment mapFragment;
    /**
     * Holds the default until initCache restores a cached city. handleCity and onActivityResult
     * overwrite it. It is compared with other city names by substring in both directions, not by
     * equality.
     */
    public String selectCity = "北京市";
    /**
     * Filled only by a successful reverse geocode. It is passed to PickCityActivity and compared
     * in updateCity.
     */
    public String currentCity = "";
    /**
     * Cleared by updateConfig before every config request and set when a REQ_MAIN_CONFIG reply
     * carries code "0", so a null value means no config is current.
     */
    public JSONObject configJson;
    public int versionCode;
    /**
     * Set together with getCities; updateCity does nothing until both are true.
     */
    boolean getNowCity = false;
    /**
     * Recreated by every startTimer call and cancelled from inside its own task once links and
     * config have both arrived.
     */
    Timer timer;
    public String selectIp = "";
    public String versionName = "";
    /**
     * checkNum and checkVersion are set as soon as their reply arrives, even an empty or failed
     * one. handleBadge waits for both, and onResume stops re-asking for the version once
     * checkVersion is true.
     */
    public boolean checkNum = false;
    public boolean checkVersion = false;
    public boolean hasNewVerison = false;
    /**
     * hasCacheUrls and hasGetConfig are the timer's stop conditions. Successful replies set them
     * and updateData resets them.
     */
    public boolean hasCacheUrls = false;
    public boolean hasGetConfig = false;
    /**
     * Count for message type 0 from the last unread-count reply; it feeds the badge total.
     */
    public int unReadNum = 0;
    /**
     * The next three fields are copied from a successful version reply. apkver must parse as an
     * int for the comparison in the handler.
     */
    public String apkver = "";
    public String apkVerName = "";
    public String apkUrl = "";
    /**
     * Last marker image id delivered by a REQ_GET_LOC_IMG message; it is 0 until one arrives.
     */
    public long locImgId = 0;
    /**
     * Shared by three steps in order. handleAds fills it with the parsed ads, the cacheAds worker
     * replaces it with the ads it actually cached, and the REQ_CACHE_IMG handler then saves it or
     * discards it.
     */
    List<AdverModel> loadModels = new ArrayList<>();
    /**
     * Rebuilt from each city reply. Each entry's position equals its index, and updateCity and
     * handleCity index into this list.
     */
    List<CityEntity> cities = new ArrayList<>();
    boolean getCities = false;
    MReceiver receiver;
    /**
     * Time of the last back press that showed the exit toast, in milliseconds.
     */
    private long mExitTime;
    private FragmentManager fManager;
    private RadioGroup tab_bar;
    private MainRadioButton tab_bar_main;
    private MainFragment mainFragment;
    private CollectionFragment collectionFragment;
    private FeedBackFragment feedBackFragment;
    private MyFragment myFragment;
    /**
     * The next three fields are the credentials used for anonymous login. Callers pass the
     * password through DesUtil.encryptPassword, and that result is also sent as the verify code.
     */
    private String mUserName = "guest";
    private String mPassword = "GUEST_PASSWORD";
    private String mCode = "code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised with the application context before the layout is inflated,
        // which the map views need.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        setContentView(R.layout.activity_main);
        fManager = getFragmentManager();
        //topBar组件
        nav_txt = (TextView) findViewById(R.id.txt_topbar);
        nav_search = findViewById(R.id.search_topbar);
        nav_search_edt = findViewById(R.id.id_search_edt);
        nav_region = findViewById(R.id.search_region);
        nav_region_text = (TextView) findViewById(R.id.search_region_text);
        nav_left = findViewById(R.id.left_topbar);
        //tabBar
        tab_bar = (RadioGroup) findViewById(R.id.tab_bar);
        // The listener is attached before the main tab is checked, so the setChecked call below
        // fires onCheckedChanged and adds MainFragment.
        tab_bar.setOnCheckedChangeListener(this);
        tab_bar.setEnabled(true);
        tab_bar_main = (MainRadioButton) findViewById(R.id.tab_menu_main);
        tab_bar_main.setChecked(true);
        // The client must exist before initLocationClientOption, which sets its options and also
        // creates the geocoder mSearch.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        initLocationClientOption();
        // Runs after the tab check had already set the toolbar to the default city; the
        // updateNav(0) that follows shows the city restored from the cache instead.
        initCache();
        updateNav(0);
        // Makes sure credentials are on iWebService before any of the requests below are sent.
        initLogin();
        initView();
        initData();
        initEvent();
        // After initEvent, so the replies it starts find mHandler.
        checkPermission();//检测权限后会将获取广告图片id和地理位置 放在权限回调中
        // The receiver stays registered until onDestroy unregisters it.
        initBroadCast();
        // The first tick runs at once, so the links and config requests start right away.
        startTimer();
        openAd();
        // The flash-image and city queries need no permission and start at once. The city list is
        // only requested here.
        queryFlashImg();
        queryCityData();
    }

    //每20秒检查一次 当两个方法都返回后 终止
    public void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!hasCacheUrls) {
                    queryH5Urls();
                }
                if (!hasGetConfig) {
                    updateConfig();
                }

                // Checked after the requests are issued in the same tick, so a tick that has just
                // sent a request cannot cancel; the replies arrive later on the main thread.
                if (hasGetConfig && hasCacheUrls) {                 //获取地址列表完成 取消timer
                    timer.cancel();
                }
            }
        };
        timer.schedule(timerTask, 0, 20000);
    }

    /**
     * Opens the page named by the launching intent's "ad_url" extra. A missing or empty extra does
     * nothing.
     */
    public void openAd() {
        String url = getIntent().getStringExtra("ad_url");
        if (StringUtil.isEmpty(url)) {
            return;
        }
        startWebActivity(url);
    }

    //初始化ip
    public void initCache() {
        List<CacheModel> cacheModels = DataSupport.findAll(CacheModel.class);
        if (cacheModels.size() == 0) {
            CacheModel cacheModel = new CacheModel();
            cacheModel.setFirst(true);
            cacheModel.setCity("北京");
            cacheModel.setUrl(iWebService.getSERVICE_URL());
            cacheModel.save();
        } else {
            CacheModel cacheModel = cacheModels.get(cacheModels.size() - 1);
            cacheModel.setFirst(false);
            cacheModel.save();
            iWebService.setSERVICE_URL(cacheModel.getUrl());
            // A record with no city shows a placeholder label instead of a city name.
            if (StringUtil.isEmpty(cacheModel.getCity())) {
                selectCity = "定位中";
            } else {
                selectCity = cacheModel.getCity();
            }
        }
        List<H5Model> h5Models = DataSupport.findAll(H5Model.class);
        // Only the first stored links record is used; a successful links reply deletes all records
        // before saving one.
        if (h5Models.size() > 0) {
            h5CacheModel = h5Models.get(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLogin();
        if (!checkVersion) {//检测版本号
            checkVersion();
        }
        queryUnReadMsgCount();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction fTransaction = fManager.beginTransaction();
        hideAllFragment(fTransaction);
        switch (checkedId) {
            case R.id.tab_menu_main:
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    fTransaction.add(R.id.main_content, mainFragment);
                } else {
                    fTransaction.show(mainFragment);
                }
                updateNav(0);
                break;
            case R.id.tab_menu_map:
                if (mapFragment == null) {
                    mapFragment = new MapFragment();
                    fTransaction.add(R.id.main_content, mapFragment);
                } else {
                    fTransaction.show(mapFragment);
                }
                updateNav(1);
                break;
            case R.id.tab_menu_collect:
                if (collectionFragment == null) {
                    collectionFragment = new CollectionFragment();
                    fTransaction.add(R.id.main_content, collectionFragment);
                } else {
                    fTransaction.show(collectionFragment);
                }
                updateNav(2);
                break;
            case R.id.tab_menu_feedback:
                if (feedBackFragment == null) {
                    feedBackFragment = new FeedBackFragment();
                    fTransaction.add(R.id.main_content, feedBackFragment);
                } else {
                    fTransaction.show(feedBackFragment);
                }
                updateNav(3);
                break;
            case R.id.tab_menu_mine:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    fTransaction.add(R.id.main_content, myFragment);
                } else {
                    fTransaction.show(myFragment);
                }
                updateNav(4);
                break;
        }
        fTransaction.commitAllowingStateLoss();
    }

    /**
     * item must be 0 to 4, the index into the title array; onCheckedChanged uses the tab order.
     * The toolbar is set as the action bar again on each call. Tab 1 hides the title and shows the
     * search bar. Tab 0 shows the city button with selectCity. The others show their title and
     * hide the city button.
     */
    private void updateNav(int item) {
        String[] arr = {"首页", "地图", "收藏", "热线", "我的"};
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (item == 1) {
            nav_left.setVisibility(View.GONE);
            nav_txt.setVisibility(View.GONE);
            nav_search.setVisibility(View.VISIBLE);
        } else {
            if (item == 0) {
                ((TextView) nav_left).setText(selectCity);
                nav_left.setVisibility(View.VISIBLE);
            } else {
                nav_left.setVisibility(View.GONE);
            }
            nav_txt.setVisibility(View.VISIBLE);
            nav_txt.setText(arr[item]);
            nav_search.setVisibility(View.GONE);
        }
    }

    //hide fragment
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (mainFragment != null) {
            fragmentTransaction.hide(mainFragment);
        }
        if (mapFragment != null) {
            fragmentTransaction.hide(mapFragment);
        }
        if (collectionFragment != null) {
            fragmentTransaction.hide(collectionFragment);
        }
        if (myFragment != null) {
            fragmentTransaction.hide(myFragment);
        }
        if (feedBackFragment != null) {
            fragmentTransaction.hide(feedBackFragment);
        }
    }

    /**
     * Checking the map tab runs onCheckedChanged synchronously, so mapFragment is assigned before
     * this returns. The fragment's views come later, when the transaction is executed.
     */
    public void checkMapView() {
        ((MainRadioButton) findViewById(R.id.tab_menu_map)).setChecked(true);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packInfo.versionCode;
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        nav_search_edt.setOnClickListener(this);
        nav_region.setOnClickListener(this);
        nav_left.setOnClickListener(this);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // Cache and marker messages carry no "result" string, so they are handled before
                // the generic JSON path.
                if (msg.what == REQ_CACHE_IMG) {
                    // On success the ads built by cacheAds are saved. On failure every stored ad
                    // is deleted, so a partial set is never kept.
                    boolean sucess = bundle.getBoolean("result"); //成功才处理下面的操作
                    if (sucess) {
                        Log.e("error", "缓存成功");
                        DataSupport.saveAll(loadModels);
                        loadModels.clear();
                    } else {
                        Log.e("error", "缓存失败");
                        loadModels.clear();
                        DataSupport.deleteAll(AdverModel.class);
                    }
                } else if (msg.what == REQ_GET_LOC_IMG) {
                    locImgId = bundle.getLong("imgid");
                    if (mapFragment != null) {
                        mapFragment.updateLocImg(locImgId);
                    }
                } else {
                    String result = bundle.getString("result");
                    // These flags are set before the result is checked, so an empty or failed
                    // reply still counts as answered for handleBadge and onResume.
                    if (msg.what == REQ_UR_MSGS) {    //获取新消息数量请求 成功 才返回
                        checkNum = true;
                    }
                    if (msg.what == REQ_VERSION) {    //检测版本 成功 才返回
                        checkVersion = true;
                    }
                    // A reply that arrives when context is null is dropped after the flags are
                    // set.
                    if (context == null) {
                        return;
                    }
                    if (StringUtil.isEmpty(result)) {
                        showShortToast(R.string.network_error);
                        return;
                    }
                    JSONObject resultJson = JSON.parseObject(result);
                    // A result that parses to no object is ignored silently, unlike an empty one,
                    // which shows a network-error toast.
                    if (resultJson == null) {
                        return;
                    }
                    String code = resultJson.getString("code");
                    String message = resultJson.getString("msg");
                    // Any code other than "0" goes to chargeStatus with the server message, and
                    // the reply is not used.
                    if (!code.equals("0")) {                        //非0错误代码，直接抛提示错误
                        chargeStatus(code, message);
                        return;
                    }
                    switch (msg.what) {
                        case REQ_UR_MSGS:
                            // Only entries with msgtype 0 count. If several appear, the last one
                            // wins.
                            JSONArray msgscount = resultJson.getJSONArray("msgscount");
                            for (int i = 0; i < msgscount.size(); i++) {
                                JSONObject msgCountObj = msgscount.getJSONObject(i);
                                int msgtype = msgCountObj.getIntValue("msgtype");
                                if (msgtype == 0) {
                                    unReadNum = msgCountObj.getIntValue("count");
                                }
                            }
                            handleBadge();
                            break;
                        case REQ_VERSION:
                            apkver = resultJson.getString("apkver");
                            apkVerName = resultJson.getString("apkvername");
                            apkUrl = resultJson.getString("apkurl");
                            // Example: installed versionCode 12 and apkver "13" set hasNewVerison.
                            // The flag is never cleared here.
                            if (versionCode < Integer.parseInt(apkver)) {
                                hasNewVerison = true;
                            }
                            handleBadge();
                            break;
                        case REQ_AD_IMGID:
                            handleAds(resultJson);
                            break;
                        case REQ_H5_URLS:
                            // Marks the links as fetched so the timer stops asking. The stored
                            // record is replaced, and the main buttons, the hotline button and the
                            // map's top menu are refreshed from it.
                            hasCacheUrls = true;
                            DataSupport.deleteAll(H5Model.class);
                            H5Model h5Model = new H5Model();
                            h5Model.setJsonObj(resultJson);
                            h5Model.save();
                            h5CacheModel = h5Model;
                            updateMainBtns();
                            refreshCallBtn();
                            if (mapFragment != null) {
                                mapFragment.initTopMenu();
                            }
                            break;
                        case REQ_FLASHIMG:

                            // When the first stored splash record already has this id,
                            // handleMessage returns and nothing is downloaded; otherwise
                            // SplashView is given the new id.
                            String imgId = resultJson.getString("flashimgid");
                            List<SplashModel> splashModels = DataSupport.findAll(SplashModel.class);
                            if (splashModels.size() > 0 && splashModels.get(0).getImgid().equals(imgId)) {
                                return;
                            }
                            SplashView.updateSplashData(getActivity(), Long.parseLong(imgId), "", iWebService);
                            break;
                        case REQ_GET_CITIES:
                            // Each city is mapped with Gson. Setting getCities lets updateCity run
                            // if a located city is already known.
                            cities.clear();
                            //获取城市列表
                            JSONArray citiesArr = resultJson.getJSONArray("cities");
                            Gson gson = new Gson();
                            for (int i = 0; i < citiesArr.size(); i++) {
                                JSONObject cityObj = citiesArr.getJSONObject(i);
                                CityEntity cityEntity = gson.fromJson(cityObj.toString(), CityEntity.class);
                                cityEntity.setPosition(i);
                                cities.add(cityEntity);
                            }
                            getCities = true;
                            updateCity();
                            break;
                        case REQ_MAIN_CONFIG:
                            // Marks config as fetched for the timer. The marker image named by
                            // "gismarkerimgid" is loaded, and the existing main and map fragments
                            // reload their data.
                            hasGetConfig = true;
                            configJson = resultJson;
                            long imgid = configJson.getLong("gismarkerimgid");
                            getGismarkerimg(imgid);
                            if (mainFragment != null) {
                                mainFragment.reloadData();
                            }
                            if (mapFragment != null) {
                                mapFragment.reloadData();
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * Runs on a worker thread. Id 0 is reported at once without a request. Otherwise the image is
     * cached as <id>.png under an imgs directory in the external cache. mkdir creates one level at
     * a time, so the parent is made first. A cached file is reported without a request. On a miss
     * the image is downloaded and written, then reported. An empty reply or one without an image
     * sends no message, so locImgId keeps its earlier value.
     */
    public void getGismarkerimg(long imgid) {
        runThread("getGisMarkerImg", new Runnable() {
            @Override
            public void run() {
                if (imgid == 0) {
                     //如果id为0  不请求

                    sendLocMsg(imgid, true);
                } else {
                    String localPath = context.getExternalCacheDir() + "/slxj";
                    String filePath = localPath + "/imgs";
                    String fileName = imgid + ".png";
                    String imgPath = filePath + "/" + fileName;

                    File fileLoc = new File(localPath);
                    if (!fileLoc.exists()) {
                        fileLoc.mkdir();
                    }
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    if (isFileExist(imgPath)) {
                        sendLocMsg(imgid, true);

                    } else {
                        String result = iWebService.MGetImagePub(imgid, 0, 0, "");
                        if (!StringUtil.isEmpty(result)) {
                            JSONObject resultJson = JSON.parseObject(result);
                            if (resultJson.getString("img64") != null && !resultJson.getString("img64").isEmpty()) {
                                String base64 = resultJson.getString("img64");
                                // Decodes the text after the first comma. When there is no comma,
                                // indexOf gives -1 and -1 + 1 = 0, so the whole string is decoded.
                                byte[] data = Base64.decode(base64.substring(base64.indexOf(",") + 1, base64
                                        .length()), Base64.DEFAULT);
                                for (int j = 0; j < data.length; ++j) {
                                    if (data[j] < 0) {
                                        // 调整异常数据
                                        data[j] += 256;
                                    }
                                }
                                try {
                                    File imgFile = new File(imgPath);
                                    // try-with-resources closes the stream before the success
                                    // message is sent.
                                    try (OutputStream os = new FileOutputStream(imgFile.toString())) {
                                        os.write(data);
                                        os.flush();
                                    }

                                    sendLocMsg(imgid, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // a partial file would count as the cached image from then on
                                    new File(imgPath).delete();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts the id to the main thread, where the handler stores it in locImgId and passes it to
     * the map fragment if that exists.
     */
    public void sendLocMsg(long imgid, boolean isSuccess) {
        Message msg = new Message();
        msg.what = REQ_GET_LOC_IMG;
        Bundle bundle = new Bundle();
        bundle.putLong("imgid", imgid);
        bundle.putBoolean("suc", isSuccess);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }


    /**
     * Does nothing when offline. hasGetConfig then stays false, so the timer tries again on its
     * next tick.
     */
    public void getConfig() {
        if (!isNetworkAvailable(context)) {
            return;
        }
        runThread("MGetSysConfigPubII", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetSysConfigPubII();
                Message msg = new Message();
                msg.what = REQ_MAIN_CONFIG;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Skipped when offline. Nothing here retries it, and updateCity needs its reply before it
     * acts.
     */
    public void queryCityData() {
        if (!isNetworkAvailable(context)) return;
        runThread("REQ_GET_CITIES", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetCities();

                Message msg = new Message();
                msg.what = REQ_GET_CITIES;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Parses the "lists" array into loadModels and marks each ad as cached. When the new list is
     * empty or its size differs from the stored ads, everything is recached. Otherwise each new ad
     * is compared by imgid with the stored ad at the same position. Example: stored [5, 7] and new
     * [5, 8] differ at position 1, so cacheAds runs. If nothing differs, the stored ads stay and
     * loadModels keeps the parsed list.
     */
    public void handleAds(JSONObject resultJson) {
        //处理广告
        loadModels.clear();
        List<AdverModel> adverModels = DataSupport.findAll(AdverModel.class);
        JSONArray array = resultJson.getJSONArray("lists");
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            Gson gson = new Gson();
            AdverModel model = gson.fromJson(json.toString(), AdverModel.class);
            model.setCache(true);
            loadModels.add(model);
        }
        // For an empty list, cacheAds deletes the stored ads, the worker processes nothing, and an
        // empty success result is saved.
        if (loadModels.size() == 0 || adverModels.size() != loadModels.size()) {
            cacheAds(loadModels);
            return;
        }
        boolean needLoad = false;
        for (int i = 0; i < loadModels.size(); i++) {
            AdverModel lModel = loadModels.get(i);
            for (int j = 0; j < adverModels.size(); j++) {
                AdverModel cModel = adverModels.get(i);
                if (!lModel.getImgid().equals(cModel.getImgid())) {
                    needLoad = true;
                    break;
                }
            }
        }
        if (needLoad) {
            cacheAds(loadModels);
        }
    }

    // Set when checkPermission found storage granted and asked for the ads itself, so that the
    // permission dialog's result does not ask for them again.
    private boolean adsQueried;

    /**
     * A granted location permission starts locating, and a granted storage permission requests the
     * ads. If either is missing, both are requested together with code 100, but only on Android M
     * and above, where runtime requests exist.
     */
    public void checkPermission() {
        int locationPms = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission
                .ACCESS_COARSE_LOCATION);
        if (locationPms == PackageManager.PERMISSION_GRANTED) {
            startLoc();
        }
        int storagePms = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        if (storagePms == PackageManager.PERMISSION_GRANTED) {
            adsQueried = true;
            queryAdImgId();
        }

        if (locationPms != PackageManager.PERMISSION_GRANTED || storagePms != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest
                        .permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // Results for code 100 follow the request order: index 0 is location and index 1 is
        // storage. An empty array means the request was interrupted, and it is ignored. Code 101
        // from startLoc is not handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length == 0) return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLoc();
            } else {
                showShortToast("请在设置中打开定位权限");
            }
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // adsQueried stops the ads from being requested twice when storage was already
                // granted at startup.
                if (!adsQueried) queryAdImgId();
            } else {
                showShortToast("请在设置中打开存储权限");
            }
        }
    }

    /**
     * Deletes the stored ads on the main thread, then downloads on a worker. For each ad the image
     * is fetched and written into the app's internal files directory as <imgid>.gif when the
     * format is "GIF", otherwise as <imgid>.jpg. A missing image or a failed write stops the loop
     * and marks the run failed. The ads cached so far replace loadModels, and the result flag is
     * posted for the handler to save or discard them.
     */
    public void cacheAds(List<AdverModel> models) {
        //走到这一步说明请求的广告和之前的不一样  或者没有广告
        DataSupport.deleteAll(AdverModel.class);                //进到这里删除原有广告id信息
        runThread("MGetImage", new Runnable() {
            @Override
            public void run() {
                boolean cacheSucess = true; //成功才处理下面的操作
                List<AdverModel> adverModels = new ArrayList<>();
                for (int i = 0; i < models.size(); i++) {
                    AdverModel model = models.get(i);
                    //查询imgid
                    Long imgid = Long.parseLong(model.getImgid());
                    String result = iWebService.MGetImagePub(imgid, 0, 0, "");
                    JSONObject resultJson = JSON.parseObject(result);
                    if (resultJson == null || resultJson.getString("img64") == null || resultJson.getString("img64").isEmpty()) {
                        cacheSucess = false; //成功才处理下面的操作
                        break;
                    }
                    if (i >= models.size()) {
                        break;
                    }
                    String imgStr = resultJson.getString("img64");
                    String format = resultJson.getString("format");
                    if (context == null) break;
                    String imgPath = context.getFilesDir().getAbsolutePath();
                    String fileName;
                    if (!StringUtil.isEmpty(format) && format.equals("GIF")) {
                        //gif图片
                        fileName = model.getImgid() + ".gif";
                    } else {
                        fileName = model.getImgid() + ".jpg";
                    }
                    File file = new File(imgPath + "/" + fileName);
                    // An already existing file is reused as it is. The image was still downloaded
                    // above, and that download must succeed before this point is reached.
                    if (isFileExist(imgPath + "/" + fileName)) {//文件路径已存在
                        AdverModel adverModel = new AdverModel();
                        adverModel.setFormat(format);
                        adverModel.setImgid(models.get(i).getImgid());
                        adverModel.setUrl(models.get(i).getUrl());

                        adverModel.setPath(imgPath + "/" + fileName);
                        adverModels.add(adverModel);
                    } else {
                        //缓存图片
                        byte[] data = Base64.decode(imgStr.substring(imgStr.indexOf(",") + 1, imgStr
                                .length()), Base64.DEFAULT);

                        for (int j = 0; j < data.length; ++j) {
                            if (data[j] < 0) {
                                // 调整异常数据
                                data[j] += 256;
                            }
                        }
                        try {
                            try (OutputStream os = new FileOutputStream(file.toString())) {
                                os.write(data);
                                os.flush();
                            }

                            AdverModel adverModel = new AdverModel();
                            adverModel.setFormat(format);
                            adverModel.setImgid(models.get(i).getImgid());
                            adverModel.setUrl(models.get(i).getUrl());
                            adverModel.setPath(imgPath + "/" + fileName);
                            adverModels.add(adverModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // a partial file would count as the cached ad from then on
                            file.delete();
                            cacheSucess = false; //成功才处理下面的操作
                            break;
                        }

                    }
                }
                // loadModels is replaced before the message is posted, so the handler sees exactly
                // the ads built in this run.
                loadModels.clear();
                for (int j = 0; j < adverModels.size(); j++) {
                    loadModels.add(adverModels.get(j));
                }
                Message msg = new Message();
                msg.what = REQ_CACHE_IMG;
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", cacheSucess);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    // 判断文件是否存在
    public boolean isFileExist(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until both the unread-count and the version replies have arrived. Example: 3 unread
     * messages plus a newer version give 4 on the launcher badge. The dot on the "mine" tab shows
     * whenever the total is above 0, and MyFragment refreshes its count if it exists.
     */
    public void handleBadge() {
        if (checkNum && checkVersion) {
            int totalCount = 0;
            if (hasNewVerison) {
                totalCount = unReadNum + 1;
            } else {
                totalCount = unReadNum;
            }
            ShortcutBadger.applyCount(getApplicationContext(), totalCount);
            if (totalCount == 0) {
                ((MainRadioButton) findViewById(R.id.tab_menu_mine)).setShowSmallDot(false);
            } else {
                ((MainRadioButton) findViewById(R.id.tab_menu_mine)).setShowSmallDot(true);
            }
            if (myFragment != null) {
                myFragment.updateCount();
            }
        }

    }

    /**
     * Puts the credentials on iWebService for the requests that follow and stores them through
     * UserCache under the keys verifyCode, username and des_password.
     */
    public void handLogin(String username, String password, String verifyCode) {
        iWebService.setVerifyCode(verifyCode);
        iWebService.setUsername(username);
        iWebService.setPassword(password);
        Map<String, String> params = new HashMap<>();
        params.put("verifyCode", verifyCode);
        params.put("username", username);
        params.put("des_password", password);
        UserCache.getUserCache().addShare(context, params);
    }

    //判断是否登陆  否则登陆 (app启动时判定)
    public void initLogin() {
        // Only status -1 logs in, anonymously. Statuses 0 and 1 leave the stored session as it is.
        int status = UserCache.getUserCache().getLoginStatus(context);
        switch (status) {
            case 0://匿名登陆
                break;
            case 1://用户登陆
                break;
            case -1://初始状态 获取匿名登陆
                handLogin(mUserName, DesUtil.encryptPassword(mUserName, mPassword), DesUtil.encryptPassword(mUserName,
                        mPassword));
                break;
        }
    }

    //请求新消息数量
    public void queryUnReadMsgCount() {
        // Each query method from here to queryH5Urls calls one service on a worker and posts the
        // raw reply string under "result" with its REQ_ code; all parsing happens in the handler.
        runThread("MGetNewMsgsCount", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetNewMsgsCount();
                Message msg = new Message();
                msg.what = REQ_UR_MSGS;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    public void queryFlashImg() {
        runThread("MGetFlashImgId ", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetFlashImgId();
                Message msg = new Message();
                msg.what = REQ_FLASHIMG;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    //请求广告id
    public void queryAdImgId() {
        runThread("MGetAdvertsPub", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetAdvertsPub();
                Message msg = new Message();
                msg.what = REQ_AD_IMGID;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        });
    }

    //请求是否有版本更新
    public void checkVersion() {
        runThread("MGetVersionPub", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetVersionPub();
                Message msg = new Message();
                msg.what = REQ_VERSION;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    //请求死链接
    public void queryH5Urls() {
        runThread("MGetSysLinksPub", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetSysLinksPub();
                Message msg = new Message();
                msg.what = REQ_H5_URLS;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_topbar:
                Intent intent = new Intent(context, PickCityActivity.class);
                intent.putExtra("current_city", currentCity);
                startActivityForResult(intent, REQ_DEFAULT_VERIFYCODE);
                break;
            case R.id.search_region:
                mapFragment.showRegions();
                break;
            case R.id.id_search_edt:
                mapFragment.jumpToSearchActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data and changes nothing.
        if (data != null) {
            switch (requestCode) {
                case REQ_DEFAULT_VERIFYCODE:
                    Bundle bundle = data.getExtras();
                    String city = bundle.getString("current_city");
                    String url = bundle.getString("current_url");
                    // Names that contain one another count as the same city. Example: a current
                    // "北京市" and a picked "北京" give an early return, with no URL change.
                    if (selectCity.contains(city) || city.contains(selectCity)) {
                        return;
                    }
                    selectCity = city;
                    iWebService.setSERVICE_URL(url);
                    ((TextView) nav_left).setText(selectCity);
                    CacheModel cacheModel = new CacheModel();
                    cacheModel.setFirst(false);
                    cacheModel.setCity(city);
                    cacheModel.setUrl(url);
                    // Stored records are replaced by this single one with first=false, so later
                    // startups restore the picked city and updateCity asks before switching.
                    DataSupport.deleteAll(CacheModel.class);
                    cacheModel.save();
                    //切换城市先判断是否登陆
                    int status = UserCache.getUserCache().getLoginStatus(context);
                    // Status -1 or 1 logs in anonymously. Any other status logs in again with the
                    // stored username and encrypted password. Both paths then refetch through
                    // updateData.
                    if (status != -1 && status != 1) {
                        //先用记录下来的信息登陆
                        String username = UserCache.getUserCache().getUserName(context);
                        String password = UserCache.getUserCache().getDesPass(context);
                        handLogin(username, password, password);
                        updateData();
                    } else {
                        handLogin(mUserName, DesUtil.encryptPassword(mUserName, mPassword), DesUtil
                                .encryptPassword(mUserName, mPassword));
                        updateData();
                    }

                    break;
            }
        }
    }

    /**
     * Clearing configJson first means that until the reply arrives, no config is current.
     */
    public void updateConfig() {
        configJson = null;
        getConfig();
    }

    /**
     * Drops the links and config that belong to the old service URL, clears the data the fragments
     * show, and restarts the timer so that both are fetched again from the new URL.
     */
    public void updateData() {
        //清空所有的地址缓存
        hasCacheUrls = false;
        hasGetConfig = false;
        h5CacheModel = null;
        DataSupport.deleteAll(H5Model.class);
        if (mainFragment != null) {
            mainFragment.queryBanners();
            mainFragment.clearData();
            mainFragment.initBtns();
        }
        if (mapFragment != null) {
            mapFragment.clearData();
        }
        //开始请求网络 每隔20秒就判断一次是否
        startTimer();//是否获取数据
    }

    /**
     * Requests a fix every 1000 ms with address details in bd09ll coordinates, GPS allowed. The
     * listener stops the client after its first valid fix, so the interval matters only until
     * then. The geocoder created here is used for reverse geocoding in MyLocationListener.
     */
    private void initLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");   // 可选，默认gcj02，设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);               // 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才
        // 是有效的
        option.setIsNeedAddress(true);          // 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);                // 可选，默认false,设置是否使用gps
        option.setLocationNotify(true);         // 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option
                .setIsNeedLocationDescribe(true);   // 可选，默认false，设置是否需要位置语义化结果，可以在
        // BDLocation
        // .getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option
                .setIsNeedLocationPoiList(true);    // 可选，默认false，设置是否需要POI结果，可以在BDLocation
        // .getPoiList里得到
        option.setIgnoreKillProcess(false);      // 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程
        // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess
        // (true)
        option.SetIgnoreCacheException(false);  // 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);     // 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new MyGetGeoCoderResultListener());
    }

    /**
     * The permission is checked again because this can be called outside checkPermission. Without
     * it, the code asks for location alone with code 101 on Android M and above; with it, the
     * client starts.
     */
    public void startLoc() {
        int checkPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission
                .ACCESS_COARSE_LOCATION);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            }
        } else {
            mLocationClient.start();
        }
    }

    /**
     * Only reverse geocoding is used. A successful result sets currentCity, runs updateCity and
     * stops the location client; errors are ignored.
     */
    private class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                currentCity = result.getAddressDetail().city;
                getNowCity = true;
                updateCity();
                if (mLocationClient != null) mLocationClient.stop();
            }
        }
    }

    //百度定位监听
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Double.MIN_VALUE latitude is treated as no fix, and the client keeps trying.
            if (location == null || location.getLatitude() == Double.MIN_VALUE) {
                return;
            }
            // The first valid fix goes to both fragments. Then the client stops, the coordinates
            // are stored as strings through UserCache, and a reverse geocode is started to get the
            // city name.
            mLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            if (mapFragment != null) {
                mapFragment.getCurrentLl(mLatlng);
            }
            if (mainFragment != null) {
                mainFragment.reloadData();
            }
            mLocationClient.stop();
            Map<String, String> map = new HashMap<>();
            map.put("lat", "" + mLatlng.latitude);
            map.put("lon", "" + mLatlng.longitude);
            UserCache.getUserCache().addShare(context, map);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatlng));
        }
    }

    /**
     * Handles only the "ACTION_EPR_LOCATION" action, whose "eprmodel" extra must be an EprModel.
     */
    public class MReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_EPR_LOCATION")) {
                EprModel model = (EprModel) intent.getSerializableExtra("eprmodel");
                MainActivity.this.locationPoint(model);
            }
        }
    }

    public void updateMainBtns() {
        if (mainFragment != null) {
            mainFragment.updateBtns();
        }
    }

    public void refreshCallBtn() {
        if (feedBackFragment != null) {
            feedBackFragment.refreshBtnState();
        }
    }

    public void initBroadCast() {
        receiver = new MReceiver();
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("ACTION_EPR_LOCATION");
        registerReceiver(receiver, itFilter);
    }

    /**
     * Either branch switches to the map tab. An existing fragment receives the point directly.
     * Otherwise checkMapView has just created the fragment, and the model goes to setSelectModel
     * instead.
     */
    public void locationPoint(EprModel eprModel) {
        if (mapFragment != null) {
            checkMapView();
            mapFragment.locationPoint(eprModel);
        } else {
            checkMapView();
            mapFragment.setSelectModel(eprModel);
        }
    }

    /**
     * Acts only after both the located city and the city list have arrived, whichever comes last.
     * A located city that matches the selected one by substring changes nothing. Otherwise the
     * list is searched the same way, and the last match wins. Example: a located "上海市" matches an
     * entry named "上海". A match switches silently when the first stored record still has
     * first=true, and asks through a dialog otherwise.
     */
    public void updateCity() {
        if (!getNowCity || !getCities) {
            return; //没有获取到城市信息  不做任何处理
        }
        if (currentCity.contains(selectCity) || selectCity.contains(currentCity)) {
            Log.e("updateCity", "与当前城市一致 不做更新");
            return;
        }
        int index = -1;
        for (int i = 0; i < cities.size(); i++) {
            CityEntity cityEntity = cities.get(i);
            if (!StringUtil.isEmpty(currentCity) && !StringUtil.isEmpty(cityEntity.getName())) {
                if (currentCity.contains(cityEntity.getName()) || cityEntity.getName().contains(currentCity)) {
                    index = i;
                }
            }
        }
        List<CacheModel> cacheModels = DataSupport.findAll(CacheModel.class);
        if (index == -1) {
            // With no matching city, a switch happens only when no cache record exists;
            // handleCity(-1) then takes the first city.
            if (cacheModels.size() == 0) {
                handleCity(index);
            }
        } else {
            if (cacheModels.size() > 0 && cacheModels.get(0).isFirst()) {
                handleCity(index);
            } else {//弹窗 用户选择城市
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                int finalIndex = index;
                AlertDialog alertDialog = builder.setTitle("定位您在" + cities.get(index).getName() + "," +
                        "是否切换？").setNegativeButton("取消", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleCity(finalIndex);
                    }
                }).create();
                alertDialog.show();
            }
        }
    }

    /**
     * Index -1 selects the first city, so cities must not be empty. Like onActivityResult, it
     * updates selectCity, the service URL and the toolbar, stores one record with first=false,
     * logs in again and refetches.
     */
    public void handleCity(int index) {
        String city;
        if (index == -1) {//取第一条
            city = cities.get(0).getName();
        } else {
            city = cities.get(index).getName();
        }

        String url;
        if (index == -1) {//取第一条
            url = cities.get(0).getUrl();
        } else {
            url = cities.get(index).getUrl();
        }
        selectCity = city;
        iWebService.setSERVICE_URL(url);
        ((TextView) nav_left).setText(selectCity);
        CacheModel cacheModel = new CacheModel();
        cacheModel.setCity(city);
        cacheModel.setUrl(url);
        cacheModel.setFirst(false);
        DataSupport.deleteAll(CacheModel.class);
        cacheModel.save();
        //切换城市先判断是否登陆
        int status = UserCache.getUserCache().getLoginStatus(context);
        if (status != -1 && status != 1) {
            //先用记录下来的信息登陆
            String username = UserCache.getUserCache().getUserName(context);
            String password = UserCache.getUserCache().getDesPass(context);
            handLogin(username, password, password);
            updateData();
        } else {
            handLogin(mUserName, DesUtil.encryptPassword(mUserName, mPassword), DesUtil.encryptPassword
                    (mUserName, mPassword));
            updateData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
        mLocationClient = null;
        mSearch = null;
        unregisterReceiver(receiver);
        timer.cancel();
    }

    /**
     * The "splash" preferences hold the id of the splash image. The default "0" means none, which
     * gives a 3-second launch screen without an image; any other id shows it for 5 seconds.
     * Tapping an image with a link opens that link in a viewer through ACTION_VIEW.
     */
    public void initLaunch() {
        SharedPreferences pref = getSharedPreferences("splash", MODE_PRIVATE);

        String imgid = pref.getString("imgid", "0");
        int time = 3;
        boolean show = false;
        if (!imgid.equals("0")) {
            time = 5;
            show = true;
        }
        SplashView.showSplashView(this, time, R.mipmap.bg_launcher, show, new SplashView.OnSplashViewActionListener() {
            @Override
            public void onSplashImageClick(String actionUrl) {
                if (!StringUtil.isEmpty(actionUrl)) {//有链接 应该做跳转
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(actionUrl));//Url 就是你要打开的网址
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent); //启动浏览器
                }
            }

            @Override
            public void onSplashViewDismiss(boolean initiativeDismiss) {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores a held key. The first press shows a toast and records the
        // time, and a second press within 2000 ms exits the process. Example: presses at t and
        // t+1500 exit; a press at t+2500 shows the toast again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showShortToast("再按一次退出" + context.getResources().getString(R.string.app_name));
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
