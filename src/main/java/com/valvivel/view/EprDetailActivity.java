/*
 * Shows the detail screen for the record whose id arrives in the "eprid" intent extra, and fills
 * it from several web-service calls whose raw JSON replies all come back to mHandler, tagged with
 * one of the REQ_ codes. initData starts three requests: the menu buttons, the main detail and the
 * banner images. The detail reply fills eprInfoModel, and only then are the two history charts,
 * the instrument readings and the news requested, because those calls read the pt id from that
 * model. Comments are fetched again in each onResume. LitePal tables hold the collected copy, one
 * browsing-history row per id, the cached city and the configured H5 URLs. Click handlers use this
 * state for calling, navigating, complaining, collecting and sharing to WeChat through JShare.
 */
package com.valvivel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.donkingliang.banner.CustomBanner;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.base.BaseActivity;
import com.valvivel.base.WebActivity;
import com.valvivel.model.CacheModel;
import com.valvivel.model.CommentModel;
import com.valvivel.model.EprInfoModel;
import com.valvivel.model.EprModel;
import com.valvivel.model.GlobalNew;
import com.valvivel.model.H5BtnModel;
import com.valvivel.model.H5Model;
import com.valvivel.model.InfoModel;
import com.valvivel.model.InstModel;
import com.valvivel.model.PtModel;
import com.valvivel.model.ScanHisModel;
import com.valvivel.util.ChartFormatter.DayAxisValueFormatter;
import com.valvivel.util.ChartFormatter.TimeAxisValueFormatter;
import com.valvivel.util.DBManager;
import com.valvivel.util.DensityUtil;
import com.valvivel.util.DesUtil;
import com.valvivel.util.ImageLoader;
import com.valvivel.util.OpenMapUtil;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.ext.CommentView;
import com.valvivel.view.ext.LoadingDialog;
import com.valvivel.view.ext.MenuView;
import com.valvivel.view.ext.NewView;
import com.valvivel.view.ext.PtInstView;
import com.valvivel.view.ext.RatingBar;
import com.valvivel.view.ext.uitool.ShareBoard;
import com.valvivel.view.ext.uitool.ShareBoardlistener;
import com.valvivel.view.ext.uitool.SnsPlatform;
import com.thinkcool.circletextimageview.CircleTextImageView;

import java.io.File;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Registers itself as the click listener for the detail buttons, as the MenuView callback that
 * receives a chosen H5 button, and as the CommentView callback that receives taps on comment
 * images.
 */
public class EprDetailActivity extends BaseActivity implements View.OnClickListener, MenuView.Callback, CommentView.Callback{
    /**
     * Read from the intent in initData, defaulting to 0 when the extra is absent. It is used as
     * the key in every web call, LitePal query and image-cache lookup here.
     */
    private long eprId;
    /**
     * Comes only from the intent. It is shown as the title at once and reused as the share title,
     * so it does not follow the name later returned by the server.
     */
    private String eprName;
    private CustomBanner banner, news_banner;
    private CircleTextImageView headImg;
    private TextView titleTxv, nameTxv, ratingTxv, timeTxv, memoTxv, infoTxv, codeTxv,infosTag,numTxv,qualityTxv,commentDetailTxv,commentBtn;
    private Button collectBtn,telBtn,locationBtn,navBtn,complaintBtn;
    private RatingBar ratingBar;
    private LinearLayout otherBg,cdsBg,nChartBg,qChartBg,commentsBg;
    /**
     * Starts as an empty placeholder. The REQ_EPR_DETAIL branch replaces it with a parsed instance
     * and attaches an EprModel and a PtModel, so any getter chain through getEprModel() or
     * getPtModel() assumes that reply has already arrived.
     */
    private EprInfoModel eprInfoModel  = new EprInfoModel();
    /**
     * Shared between the REQ_INST_DATA branch, which refills it, and refreshInstView, which
     * renders it.
     */
    private List<InstModel> instList = new ArrayList<>();
    /**
     * Refilled by each comment reply and then read by index in itemImgDidTap, so the rows on
     * screen and this list stay in the same order.
     */
    private List<CommentModel> commentModels = new ArrayList<>();
    private LineChart q_chart,n_chart;
    private View bgView,commentView;
    /**
     * Passed as the second argument of MGetPtHisData to select which history series the quality
     * chart requests. num_cdid plays the same role for the count chart.
     */
    int quality_cdid = 11;
    int num_cdid = 3000;
    /**
     * Window bounds in Unix seconds for both history queries, set once in initData.
     */
    long st=0,et=0;
    /**
     * Shared by both charts for axis label text, and used as the value-label colour of the line
     * data set.
     */
    int color_text = Color.parseColor("#a5a9af");
    int color_line = Color.parseColor("#cccccc");
    /**
     * Stays null until the REQ_OTHER_BTNS reply holds at least one button, and
     * onOptionsItemSelected checks it for null before showing it.
     */
    MenuView menuView;

    /**
     * Message.what codes. Each query method stamps one of them on its message, and handleMessage
     * switches on it to choose how to parse the reply.
     */
    public static final int REQ_EPR_DETAIL = 3000;
    public static final int REQ_QUALITY_CHART = 3001;
    public static final int REQ_NUM_CHART = 3002;
    public static final int REQ_COMMENT_LIST = 3003;
    public static final int REQ_OTHER_BTNS = 3004;
    public static final int REQ_INST_DATA = 3005;
    public static final int REQ_EPR_BANNER = 3006;
    public static final int REQ_EPR_NEWS = 3007;

    /**
     * Y-axis animation length in milliseconds, applied once when a chart is configured and again
     * after its data is set.
     */
    private static final int ANIM_M = 1000;

    /**
     * Sets the toolbar as the action bar without its built-in title, since titleTxv shows the name
     * instead. Then it runs initView, initEvent and initData in that order: initData fills
     * titleTxv and starts requests that post to mHandler, so both views and handler must exist
     * first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epr_detail);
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

    /**
     * Binds every widget field to its layout id. It only looks views up, and later steps depend on
     * all of them being non-null.
     */
    @Override
    public void initView() {
        super.initView();
        headImg = (CircleTextImageView) findViewById(R.id.id_detail_img);
        infosTag = (TextView) findViewById(R.id.id_infos_tag);
        titleTxv = (TextView) findViewById(R.id.id_detail_title);
        nameTxv = (TextView) findViewById(R.id.id_detail_name);
        ratingTxv = (TextView) findViewById(R.id.id_detail_rating);
        timeTxv = (TextView) findViewById(R.id.id_detail_st_et);
        memoTxv = (TextView) findViewById(R.id.id_detail_memo);
        infoTxv = (TextView) findViewById(R.id.id_detail_info);
        codeTxv = (TextView) findViewById(R.id.id_detail_code);
        qualityTxv = (TextView) findViewById(R.id.id_detail_quality);
        commentDetailTxv = (TextView) findViewById(R.id.id_detail_comment_txv);
        numTxv = (TextView) findViewById(R.id.id_detail_num);
        cdsBg = (LinearLayout) findViewById(R.id.id_detail_cds_bg);
        qChartBg = (LinearLayout) findViewById(R.id.id_detail_quality_bg);
        nChartBg = (LinearLayout) findViewById(R.id.id_detail_num_bg);
        commentsBg = (LinearLayout) findViewById(R.id.id_detail_comment_list);
        otherBg = (LinearLayout) findViewById(R.id.id_detail_other);
        banner = (CustomBanner) findViewById(R.id.id_detail_banner);
        news_banner = (CustomBanner) findViewById(R.id.id_detail_banner_news);
        commentBtn = (TextView) findViewById(R.id.id_detail_comment);
        collectBtn = (Button) findViewById(R.id.id_detail_collect);
        telBtn = (Button) findViewById(R.id.id_detail_tel);
        locationBtn = (Button) findViewById(R.id.id_detail_location);
        navBtn = (Button) findViewById(R.id.id_detail_navigation);
        complaintBtn = (Button) findViewById(R.id.id_detail_complaint);
        ratingBar = (RatingBar) findViewById(R.id.id_detail_ratingbar);
        q_chart = (LineChart) findViewById(R.id.id_detail_quality_chart);
        n_chart = (LineChart) findViewById(R.id.id_detail_num_chart);
        bgView = findViewById(R.id.id_detail_bg);
        commentView = findViewById(R.id.id_detail_comment_view);
    }

    /**
     * Wires the buttons to onClick and builds mHandler, which parses every web reply. The quality
     * text and the instrument container share one click case in onClick.
     */
    @Override
    public void initEvent() {
        super.initEvent();
        commentBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        telBtn.setOnClickListener(this);
        locationBtn.setOnClickListener(this);
        navBtn.setOnClickListener(this);
        complaintBtn.setOnClickListener(this);
        commentDetailTxv.setOnClickListener(this);

        View cdText = findViewById(R.id.id_detail_quality);
        cdText.setOnClickListener(this);
        View cdsBg = findViewById(R.id.id_detail_cds_bg);
        cdsBg.setOnClickListener(this);

        mHandler = new Handler(){
            // Each reply string travels in the message Bundle under "result". Empty text means the
            // network call failed, and a reply whose "code" is not "0" is passed to chargeStatus.
            // Only a successful reply reaches the switch on msg.what.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");
                // Skips all UI work when the base class's context reference is null.
                if(context != null){
                    // Every failure path closes the loading dialog, because queryEprDetail may
                    // have opened it and no other branch would dismiss it.
                    if(StringUtil.isEmpty(result)){
                        showShortToast(R.string.network_error);
                        LoadingDialog.closeDialog(loadingDialog);
                    }else {
                        // A body that parses to null JSON is dropped without a toast. Only the
                        // dialog is closed.
                        JSONObject resultJson = JSON.parseObject(result);
                        if(resultJson == null){
                            LoadingDialog.closeDialog(loadingDialog);
                        }else {
                            String code = resultJson.getString("code");
                            String message = resultJson.getString("msg");
                            // The code is compared as a string, so a reply without "code" would
                            // reach equals on null here.
                            if(!code.equals("0")){
                                LoadingDialog.closeDialog(loadingDialog);
                                chargeStatus(code, message);
                            }else {
                                // One Gson instance per message converts each JSON object's text
                                // into the matching model class.
                                Gson gson = new Gson();
                                switch (msg.what){
                                    case REQ_EPR_DETAIL:
                                        // Only the first epr object and its first pt object are
                                        // used. An empty "eprs" or "pts" array would make
                                        // getJSONObject(0) fail.
                                        JSONArray eprArr = resultJson.getJSONArray("eprs");
                                        JSONObject eprObj = eprArr.getJSONObject(0);
                                        JSONArray ptArr = eprObj.getJSONArray("pts");
                                        JSONObject ptObj = ptArr.getJSONObject(0);
                                        EprModel eprModel = gson.fromJson(eprObj.toString(), EprModel.class);
                                        eprModel.setEprid(eprId);
                                        // Each "infos" element is itself a JSON string, so it is
                                        // cast to String and parsed a second time before "t" and
                                        // "fc" are read into an InfoModel.
                                        JSONArray infos = eprObj.getJSONArray("infos");
                                        List<InfoModel> infosModels = new ArrayList<>();
                                        infosModels.clear();
                                        for (int i=0;i<infos.size();i++){
                                            String infoJsonStr = (String) infos.get(i);
                                            JSONObject infoJson = JSON.parseObject(infoJsonStr);
                                            InfoModel infoModel = new InfoModel(infoJson.getString("t"),infoJson.getString("fc"));
                                            infosModels.add(infoModel);
                                        }
                                        eprModel.setMinfos(infosModels);
                                        PtModel ptModel = gson.fromJson(ptObj.toString(), PtModel.class);
                                        // The same epr object is parsed twice: once as EprModel
                                        // for the shared fields and once as EprInfoModel for the
                                        // extra ones. The EprModel and PtModel are then attached
                                        // to the new eprInfoModel.
                                        eprInfoModel = gson.fromJson(eprObj.toString(),eprInfoModel.getClass());
                                        eprInfoModel.setEprModel(eprModel);
                                        eprInfoModel.setPtModel(ptModel);
                                        // Rendering and closing the dialog wait 1200 ms on the
                                        // main looper. The follow-up queries below are started
                                        // immediately, so their replies may arrive before
                                        // refreshDetailView runs.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingDialog.closeDialog(loadingDialog);
                                                refreshDetailView();
                                            }
                                        },1200);
                                        // These four calls must follow the assignment of
                                        // eprInfoModel, since the chart and instrument queries
                                        // read getPtModel().getId() from it. addHistory reads the
                                        // new model's fields.
                                        queryQualityChart();
                                        queryNumChart();
                                        queryInstData();
                                        queryNews();
                                        addHistory();
                                        break;
                                    case REQ_QUALITY_CHART:
                                        // Quality values use format type 0, with decimals chosen
                                        // by magnitude. The count chart below uses type 1, whole
                                        // numbers only.
                                        handleChartData(qChartBg,q_chart , resultJson, 0);
                                        Log.e("REQ_QUALITY_CHART",resultJson.toString());
                                        break;
                                    case REQ_NUM_CHART:
                                        Log.e("REQ_NUM_CHART",resultJson.toString());
                                        handleChartData(nChartBg,n_chart , resultJson, 1);
                                        break;
                                    case REQ_COMMENT_LIST:
                                        // Cleared first, so a repeated onResume fetch replaces the
                                        // shown comments instead of appending to them.
                                        commentModels.clear();
                                        JSONArray cmArr = resultJson.getJSONArray("lists");
                                        for (int i=0;i<cmArr.size();i++){
                                            CommentModel model = gson.fromJson(cmArr.getJSONObject(i).toString(), CommentModel.class);
                                            commentModels.add(model);
                                        }
                                        refreshComentView(commentModels);
                                        break;
                                    case REQ_OTHER_BTNS:
                                        otherBg.removeAllViews();
                                        // Each element of "ifs" becomes an H5BtnModel, and
                                        // refreshOtherBtns turns a non-empty list into the options
                                        // menu.
                                        JSONArray h5Arr = resultJson.getJSONArray("ifs");
                                        List<H5BtnModel> h5BtnModelList = new ArrayList<>();
                                        for (int i=0;i<h5Arr.size();i++){
                                            H5BtnModel h5BtnModel = gson.fromJson(h5Arr.getJSONObject(i).toString(),H5BtnModel.class);
                                            h5BtnModelList.add(h5BtnModel);
                                        }
                                        refreshOtherBtns(h5BtnModelList);
                                        break;
                                    case REQ_INST_DATA:
                                        // instList is cleared and refilled before refreshInstView
                                        // reads it. The separate "state" string becomes the
                                        // quality text.
                                        JSONArray datas = resultJson.getJSONArray("datas");
                                        instList.clear();
                                        for (int i=0;i<datas.size();i++){
                                            InstModel model = gson.fromJson(datas.getJSONObject(i).toString(), InstModel.class);
                                            instList.add(model);
                                        }
                                        String state = resultJson.getString("state");
                                        refreshInstView(state);
                                        break;
                                    case REQ_EPR_BANNER:
                                        // Image ids may arrive as numbers. Concatenating with ""
                                        // turns each into the string key that the banner and the
                                        // image cache both use.
                                        JSONArray bannerArr = resultJson.getJSONArray("imgids");
                                        final List<String> images = new ArrayList<>();
                                        for (int i=0;i<bannerArr.size();i++){
                                            images.add(bannerArr.get(i)+"");
                                        }
                                        // An empty id list hides the banner. Otherwise each page
                                        // is an ImageView filled in updateUI.
                                        if(images.size() > 0){
                                            banner.setVisibility(View.VISIBLE);
                                            banner.setPages(new CustomBanner.ViewCreator<String>() {
                                                @Override
                                                public View createView(Context context, int position) {
                                                    ImageView imageView = new ImageView(context);
                                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    return imageView;
                                                }

                                                @Override
                                                public void updateUI(Context context, View view, int position, String s) {
                                                    if(!StringUtil.isEmpty(s)){
                                                        // Looks for a row already stored in the local
                                                        // "images" table with type 1, this image id and this
                                                        // eprid. The "content" column holds a file path.
                                                        String selection = "type=1 AND imageid=? AND eprid=?";
                                                        String[] selectionArgs = {s,eprId+""};
                                                        Cursor cursor = DBManager.getInstance(context).queryRecord(
                                                                "images",
                                                                null, selection, selectionArgs, null,
                                                                null, null);
                                                        // There are three outcomes. A row whose file still
                                                        // exists is shown straight from disk. A row whose
                                                        // file is gone, or no row at all, falls back to
                                                        // ImageLoader with type 1, the same type used for
                                                        // the header image.
                                                        if (cursor.moveToFirst()){
                                                            String imgPath = cursor.getString(cursor.getColumnIndex("content"));
                                                            File file = new File(imgPath);
                                                            if(file != null && file.exists()){
                                                                ((ImageView)view).setImageURI(Uri.parse("file:///" + imgPath));
                                                            }else {
                                                                ImageLoader imageLoader = new ImageLoader(context);
                                                                imageLoader.displayImage(s,((ImageView)view),eprId+"", 1);
                                                            }
                                                        }else {
                                                            ImageLoader imageLoader = new ImageLoader(context);
                                                            imageLoader.displayImage(s,((ImageView)view),eprId+"", 1);
                                                        }
                                                        cursor.close();
                                                    }
                                                }
                                            },images).startTurning(5000);
                                            // Passes the whole id list and the tapped index, so
                                            // the full-screen viewer can open on the same picture.
                                            banner.setOnPageClickListener(new CustomBanner.OnPageClickListener() {
                                                @Override
                                                public void onPageClick(int position, Object o) {
                                                    popBannerWindow(images,position);
                                                }
                                            });
                                        }else {
                                            // Same banner as above, reached through the outer
                                            // instance because the handler is an anonymous class.
                                            EprDetailActivity.this.banner.setVisibility(View.GONE);
                                        }
                                        break;
                                    case REQ_EPR_NEWS:
                                        JSONArray news = resultJson.getJSONArray("lists");
                                        List<GlobalNew> newList = new ArrayList<>();
                                        for (int i=0;i<news.size();i++){
                                            GlobalNew globalNew = gson.fromJson(news.getJSONObject(i).toString(), GlobalNew.class);
                                            newList.add(globalNew);
                                        }
                                        refreshNewsBanner(newList);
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
     * Serializes the position, the eprid and the image id list into one JSON string under the
     * "data" extra. itemImgDidTap sends EprBannerActivity the same three keys.
     */
    public void popBannerWindow(List<String> list,int position){
        Map map = new HashMap();
        map.put("position",position);
        map.put("eprid",eprId);
        map.put("images",list);
        String dataStr = JSON.toJSONString(map);
        Intent intent = new Intent(context, EprBannerActivity.class);
        intent.putExtra("data",dataStr);
        startActivity(intent);
    }

    /**
     * Copies the display fields of the loaded EprModel into a ScanHisModel. The eprid copied here
     * was set to eprId in the detail branch, so it matches the delete filter below.
     */
    public void addHistory(){
        ScanHisModel model = new ScanHisModel();
        model.setLat(eprInfoModel.getEprModel().getLat());
        model.setLon(eprInfoModel.getEprModel().getLon());
        model.setName(eprInfoModel.getEprModel().getName());
        model.setMemo(eprInfoModel.getEprModel().getMemo());
        model.setGrade(eprInfoModel.getEprModel().getGrade());
        model.setEprid(eprInfoModel.getEprModel().getEprid());
        model.setImgid(eprInfoModel.getEprModel().getImgid());
        model.setTopen(eprInfoModel.getEprModel().getTopen());
        model.setTclose(eprInfoModel.getEprModel().getTclose());
        model.setWquality(eprInfoModel.getEprModel().getWquality());

        // Deleting every existing row with this eprid before saving keeps at most one history
        // entry per record, with the newest visit replacing the old one.
        List<ScanHisModel> saveList = DataSupport.where("eprid = ?", String.valueOf(eprId)).find(ScanHisModel.class);
        if(saveList.size() != 0){
            for (ScanHisModel scanHisModel : saveList) {
                DataSupport.delete(ScanHisModel.class, scanHisModel.getId());
            }
        }
        model.save();
    }

    /**
     * Reads the id and name from the intent, shows the name at once, fixes the chart time window,
     * and starts the three requests that do not depend on the detail reply.
     */
    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        eprId = intent.getLongExtra("eprid",0);
        eprName = intent.getStringExtra("eprName");
        titleTxv.setText(eprName);

        // Both bounds are in seconds. st lies 259200 seconds (72 hours) before et, so each chart
        // covers the last three days.
        et = System.currentTimeMillis()/1000;
        st = System.currentTimeMillis()/1000 - 259200;

        // The menu buttons, the detail and the banner are requested side by side. Their replies
        // may arrive in any order, and each branch of mHandler handles its own part of the screen.
        queryH5List();
        queryEprDetail();
        queryBannerList();
    }

    /**
     * Also runs right after onCreate, so the first comment request happens here. Returning from
     * CommentActivity then reloads the list with any new comment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryLastComment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_epr, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The share item opens the share board. Any other item opens the H5 menu under bgView, or
     * shows a "no data" toast while menuView is still null.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.action_share){
            showShareBoard();
        }else {
            if(menuView != null){
                menuView.showAtLocation(bgView, Gravity.TOP, 0, 0);
            }else {
                showShortToast("暂无数据");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the detail request checks connectivity and shows the loading dialog. That dialog stays
     * open until the detail reply arrives or fails.
     */
    public void queryEprDetail(){
        if(!isNetworkAvailable(context)) {
            showShortToast(R.string.network_error);
        }else {
            if(!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            runThread("MGetEprInfo", new Runnable() {
                // These Runnable fields are set when the Runnable is built, on the calling thread.
                // A missing cached position becomes 0 for both coordinates, and the server
                // receives longitude before latitude.
                String latitude = UserCache.getUserCache().getShareByKey(context, "lat");
                String lontitude = UserCache.getUserCache().getShareByKey(context, "lon");
                double lat = StringUtil.isEmpty(latitude)?0:Double.parseDouble(latitude);
                double lon = StringUtil.isEmpty(lontitude)?0:Double.parseDouble(lontitude);
                @Override
                public void run() {
                    // The reply string is posted unchanged. handleMessage treats an empty result
                    // as a network failure.
                    String result = iWebService.MGetEprInfoPubII(eprId,lon,lat);
                    Message msg = new Message();
                    msg.what = REQ_EPR_DETAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Depends on eprInfoModel already holding the detail reply's PtModel. It is called only from
     * the REQ_EPR_DETAIL branch, and it queries series quality_cdid over the st..et window.
     */
    public void queryQualityChart(){
        runThread("MGetPtHisData_Quality", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetPtHisData(eprInfoModel.getPtModel().getId(),quality_cdid,2,st,et);
                Message msg = new Message();
                msg.what = REQ_QUALITY_CHART;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same request as queryQualityChart except for the series id, num_cdid. Its reply feeds the
     * count chart.
     */
    public void queryNumChart(){
        runThread("MGetPtHisData_Num", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetPtHisData(eprInfoModel.getPtModel().getId(),num_cdid,2,st,et);
                Message msg = new Message();
                msg.what = REQ_NUM_CHART;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Requests the latest ratings for this id with the fixed arguments 0 and 2. The reply replaces
     * commentModels.
     */
    public void queryLastComment(){
        runThread("MGetEprRatingListPub", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetEprRatingListPub(eprId,0,2);
                Message msg = new Message();
                msg.what = REQ_COMMENT_LIST;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches the news list. Its reply builds the news banner, and an empty list leaves that
     * banner as the layout set it.
     */
    public void queryNews(){
        runThread("MGetEprNewsPub", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetEprNewsPub(eprId);
                Message msg = new Message();
                msg.what = REQ_EPR_NEWS;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches the banner image ids with a fixed second argument of 0.
     */
    public void queryBannerList(){
        runThread("MGetImageIdList", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetImageIdList(eprId,0);
                Message msg = new Message();
                msg.what = REQ_EPR_BANNER;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Also reads the pt id from the detail reply, so it is only started from the REQ_EPR_DETAIL
     * branch.
     */
    public void queryInstData(){
        runThread("MGetPtInstDataPub", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetPtInstDataPub(eprInfoModel.getPtModel().getId());
                Message msg = new Message();
                msg.what = REQ_INST_DATA;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Its reply decides whether menuView exists, which controls what the options menu can show.
     */
    public void queryH5List(){
        runThread("MGetEprIfsList", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetEprIfsList(eprId,0);
                Message msg = new Message();
                msg.what = REQ_OTHER_BTNS;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The local variable commentView in the loop shadows the field. The field is the outer
     * section, hidden when the list is empty, while each row is a new CommentView.
     */
    public void refreshComentView(List<CommentModel> list){
        commentsBg.removeAllViews();
        if(list.size() == 0){
            commentView.setVisibility(View.GONE);
        }else {
            commentView.setVisibility(View.VISIBLE);
            for (int i=0;i<list.size();i++){
                CommentModel commentModel = list.get(i);
                CommentView commentView = new CommentView(context);
                // Each row is tagged with its index, which is the same index into commentModels
                // that itemImgDidTap looks up.
                commentView.setTag(i);
                commentView.setModel(commentModel);
                commentsBg.addView(commentView);
            }
        }
    }

    /**
     * Opens the viewer for one comment's pictures. position picks the comment and index picks the
     * starting image. A position past the end of commentModels, for example after a reload, is
     * ignored.
     */
    @Override
    public void itemImgDidTap(int position, int index) {
        if(position < commentModels.size()){
            CommentModel model = commentModels.get(position);
            List<Long> imgs = model.getImglist();
            Map map = new HashMap();
            map.put("position",index);
            map.put("eprid",model.getEprid());
            map.put("images",imgs);
            String dataStr = JSON.toJSONString(map);
            Intent intent = new Intent(context, EprBannerActivity.class);
            intent.putExtra("data",dataStr);
            startActivity(intent);
        }
    }

    /**
     * With an empty list nothing changes, so the news banner keeps whatever visibility it already
     * had. Unlike the image banner, no automatic page turning is started here.
     */
    public void refreshNewsBanner(final List<GlobalNew> list){
        if(list.size() != 0){
            news_banner.setVisibility(View.VISIBLE);
            news_banner.setPages(new CustomBanner.ViewCreator<GlobalNew>() {
                @Override
                public View createView(Context context, int position) {
                    return new NewView(context);
                }

                @Override
                public void updateUI(Context context, View view, int position, GlobalNew newModel) {
                    NewView newView = (NewView) view;
                    // Glide loads each page's picture from its URL. The title line is hidden when
                    // empty so the picture is not covered by a blank bar.
                    Glide.with(context).load(newModel.getImgurl()).into(newView.imgView);
                    if(!StringUtil.isEmpty(newModel.getTitle())){
                        newView.titleTxv.setVisibility(View.VISIBLE);
                        newView.titleTxv.setText(newModel.getTitle());
                    }else {
                        newView.titleTxv.setVisibility(View.GONE);
                    }
                }
            },list);
            // The page object handed back is the GlobalNew for that page, so its URL opens
            // directly in the web view.
            news_banner.setOnPageClickListener(new CustomBanner.OnPageClickListener() {
                @Override
                public void onPageClick(int position, Object o) {
                    GlobalNew model = (GlobalNew) o;
                    startWebActivity(model.getUrl());
                }
            });
        }
    }

    /**
     * The inline button area is cleared and hidden on every reply, so the buttons appear only
     * through menuView. An empty list keeps any menuView already built.
     */
    public void refreshOtherBtns(List<H5BtnModel> list){
        otherBg.removeAllViews();
        otherBg.setVisibility(View.GONE);
        if(list.size() > 0){
            menuView = new MenuView(context,list);
        }
    }

    /**
     * Renders eprInfoModel into the header once the 1200 ms delay from the detail branch has
     * passed. It also refreshes the locally saved copy when this record has been collected.
     */
    public void refreshDetailView(){
        bgView.setVisibility(View.VISIBLE);
        ImageLoader imageLoader = new ImageLoader(context);
        imageLoader.displayImage(eprInfoModel.getEprModel().getImgid(), headImg, eprId+"", 1);
        // A grade image id of 0 means there is none, and the grade view stays as the layout left
        // it. A non-zero id is loaded with image type 3.
        if(eprInfoModel.getEprModel().getGradeimgid() != 0){
            ImageView gradeImg = (ImageView) findViewById(R.id.id_detail_grade_img);
            gradeImg.setVisibility(View.VISIBLE);
            imageLoader.displayImage(eprInfoModel.getEprModel().getGradeimgid()+"", gradeImg, eprId+"", 3);
        }
        // A stored EprModel with this eprid marks the record as collected. The stored row is
        // deleted and the freshly loaded model saved in its place, taking the first cached city,
        // so the collection holds the latest server data.
        List<EprModel> saveList = DataSupport.where("eprid = ?", String.valueOf(eprId)).find(EprModel.class);
        if(saveList.size() != 0){
            collectBtn.setBackground(getResources().getDrawable(R.mipmap.ic_detail_save));
            EprModel model = saveList.get(0);
            DataSupport.delete(EprModel.class, model.getId());
            List<CacheModel> cacheModels = DataSupport.findAll(CacheModel.class);
            if (cacheModels.size() > 0) {
                eprInfoModel.getEprModel().setCity(cacheModels.get(0).getCity());
            }
            eprInfoModel.getEprModel().save();
        }else {
            collectBtn.setBackground(getResources().getDrawable(R.mipmap.ic_menu_collect));
        }
        nameTxv.setText(eprInfoModel.getEprModel().getName());
        ratingTxv.setText(eprInfoModel.getEprModel().getGrade()+"分");
        // Rounds the grade to the nearest half star: 4.3 gives 8.6 + 0.5 = 9.1, cast to 9, divided
        // by 2 gives 4.5. 4.2 gives 8.9, then 8, then 4.0.
        float showRating = (int) (eprInfoModel.getEprModel().getGrade()*2+0.5)/(float)2;
        ratingBar.setStar(showRating);
        timeTxv.setText(eprInfoModel.getEprModel().getTopen()+"-"+eprInfoModel.getEprModel().getTclose());
        double distance = eprInfoModel.getEprModel().getDistance();
        String gap;
        // Distances under 1000 are shown in whole metres, for example 850.4 becomes "850m". Larger
        // ones are shown in kilometres with two decimals, for example 1234 becomes "1.23km".
        if(distance < 1000){
            gap = String.format("%.0f",distance)+"m";
        }else {
            gap = String.format("%.2f",distance/1000)+"km";
        }
        memoTxv.setText(gap+" | "+eprInfoModel.getAddr());

        if(!StringUtil.isEmpty(eprInfoModel.getInfo())){
            infoTxv.setVisibility(View.VISIBLE);
            infoTxv.setText(eprInfoModel.getInfo());
        }else {
            infoTxv.setVisibility(View.GONE);
        }
        int totalNum = eprInfoModel.getEprModel().getTotalcap();
        float passcap = eprInfoModel.getEprModel().getPasscap();
        // Current count is total capacity times the pass ratio, truncated toward zero: 200 × 0.357
        // = 71.4 shows "71/200". The bold main-colour spans then cover only the digits before the
        // slash, here the 2 characters of "71".
        int nowNum = (int)(totalNum*passcap);
        SpannableStringBuilder builder = new SpannableStringBuilder(nowNum+"/"+totalNum);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.mainColor));
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        builder.setSpan(new StyleSpan(Typeface.BOLD),0,(nowNum+"").length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, 0, (nowNum+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numTxv.setText(builder);

        // Builds one line from the two optional codes, joining them with " | " only when both are
        // present. The line is hidden when both are empty.
        String codeStr = "";
        if(!StringUtil.isEmpty(eprInfoModel.getCode1())){
            codeStr = "卫生许可证号:"+eprInfoModel.getCode1();
        }
        if(!StringUtil.isEmpty(eprInfoModel.getCode2())){
            if(StringUtil.isEmpty(codeStr)){
                codeStr = "卫生信誉度等级:"+eprInfoModel.getCode2();
            }else {
                codeStr = codeStr + " | 卫生信誉度等级:"+eprInfoModel.getCode2();
            }
        }
        if(StringUtil.isEmpty(codeStr)){
            codeTxv.setVisibility(View.GONE);
        }else {
            codeTxv.setVisibility(View.VISIBLE);
            codeTxv.setText(codeStr);
        }

        // Only entries 1 and 2 of the info list are used here. At least two entries are needed for
        // the tag, and entry 1 gives its text and colour. With fewer entries the tag is hidden.
        final List<InfoModel> infoModels = eprInfoModel.getEprModel().getMinfos();
        if(infoModels.size() >=2){
            infosTag.setVisibility(View.VISIBLE);
            String tag = infoModels.get(1).getT();
            String tagColor;
            // An empty colour falls back to green, and stringToColor turns the hex text into the
            // ARGB value used for both the text and the outline.
            if(StringUtil.isEmpty(infoModels.get(1).getFc())){
                tagColor = "#57cc35";
            }else {
                tagColor = infoModels.get(1).getFc();
            }
            if(!StringUtil.isEmpty(infoModels.get(1).getT())){
                infosTag.setText(tag);
                infosTag.setTextColor(stringToColor(tagColor));
                infosTag.setVisibility(View.VISIBLE);
                int strokeWidth = DensityUtil.dip2px(context, 1);
                int roundRadius = DensityUtil.dip2px(context, 3);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor("#ffffff"));
                drawable.setCornerRadius(roundRadius);
                drawable.setStroke(strokeWidth,stringToColor(tagColor));
                infosTag.setBackground(drawable);
                // A third entry with text makes the tag clickable. The click shows that text in a
                // dialog whose only button just closes it.
                if(infoModels.size() >= 3 && !StringUtil.isEmpty(infoModels.get(2).getT())){
                    infosTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            AlertDialog alertDialog = builder
                                    .setMessage(infoModels.get(2).getT())
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).create();
                            alertDialog.show();
                        }
                    });
                }
            }
        }else {
            infosTag.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the first character when the text contains '#', so a leading '#' is expected. The rest
     * is read as hex. Eight digits are taken as ARGB as they are, so "#57cc35" becomes 0xFF57CC35
     * while "80ff0000" keeps its 0x80 alpha. Other lengths get no alpha added, and non-hex text
     * throws NumberFormatException.
     */
    public int stringToColor(String iColor){
        if(iColor.contains("#")){
            iColor = iColor.substring(1);
        }
        // BigInteger accepts up to eight hex digits without overflow, and intValue keeps the low
        // 32 bits, so a value such as ffffffff becomes the negative int Android uses for opaque
        // white.
        BigInteger bi = new BigInteger(iColor,16);
        int color = bi.intValue();
        // six digits carry no alpha: such a colour is opaque
        return iColor.length() == 6 ? color | 0xFF000000 : color;
    }

    /**
     * Confirms before dialling. The positive button opens the dialer with the number filled in
     * rather than placing the call, and the negative button only closes the dialog.
     */
    public void showTelDialog(String title,final String content){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The number is appended unencoded after "tel:". FLAG_ACTIVITY_NEW_TASK
                        // starts the dialer as a separate task.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + content));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Offers two map apps by list index and hands each the coordinates and name as text. An app
     * that is not installed produces a toast instead of an intent.
     */
    public void showNavDialog(){
        final String[] ways = {"百度地图","高德地图"};
        final String lat = eprInfoModel.getEprModel().getLat()+"";
        final String lon = eprInfoModel.getEprModel().getLon()+"";
        final String name = eprInfoModel.getEprModel().getName();
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("选择导航方式")
                .setItems(ways, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Index 0 is the first entry in ways, index 1 the second. Each branch
                        // builds its app-specific URI through OpenMapUtil and starts an intent
                        // carrying only that URI.
                        if(i==0){
                            if(OpenMapUtil.isBaiduMapInstalled()){
                                Intent bdIntent = new Intent();
                                final String uri = OpenMapUtil.getBaiduMapUri(lat,lon,name);
                                bdIntent.setData(Uri.parse(uri));
                                startActivity(bdIntent);
                            }else {
                                showShortToast("未发现百度地图,无法导航,请更换导航方式");
                            }

                        }else if(i==1){
                            if(OpenMapUtil.isGdMapInstalled()){
                                Intent gdIntent = new Intent();
                                final String uri = OpenMapUtil.getGaodeMapUri(lat,lon,name);
                                gdIntent.setData(Uri.parse(uri));
                                startActivity(gdIntent);
                            }else {
                                showShortToast("未发现高德地图,无法导航,请更换导航方式");
                            }
                        }
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Rebuilds the instrument rows from instList. An empty state string leaves the previous
     * quality text unchanged.
     */
    public void refreshInstView(String state){
        cdsBg.removeAllViews();
        // Only a non-empty state overwrites the quality text, so the layout's default stays until
        // a state arrives.
        if(!StringUtil.isEmpty(state)){
            qualityTxv.setText(state);
        }
        for (int i=0;i<instList.size();i++){
            InstModel model = instList.get(i);
            PtInstView instView = new PtInstView(context);
            instView.titletxv.setText(model.getName());
            instView.valueTxv.setText(model.getV());
            // The q flag picks the value colour for 0, -1, -2 and -3. Any other q keeps
            // PtInstView's default text colour.
            if(model.getQ() == 0){
                instView.valueTxv.setTextColor(Color.parseColor("#93f826"));
            }
            if(model.getQ() == -1){
                instView.valueTxv.setTextColor(Color.parseColor("#99CCFF"));
            }
            if(model.getQ() == -2){
                instView.valueTxv.setTextColor(Color.parseColor("#999999"));
            }
            if(model.getQ() == -3){
                instView.valueTxv.setTextColor(Color.parseColor("#FF0000"));
            }
            // The last row hides its separator line, so no divider hangs below the list.
            if(i == instList.size() - 1){
                instView.line.setVisibility(View.GONE);
            }
            cdsBg.addView(instView);
        }
    }

    /**
     * Dispatches every click registered in initEvent by view id. Ids not listed fall through to
     * the empty default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_detail_comment:
                // A login status of 0 is the only one that opens the comment form. Any other value
                // shows a "please log in first" toast.
                int status = UserCache.getUserCache().getLoginStatus(context);
                if(status == 0){
                    Intent comentIt = new Intent(context, CommentActivity.class);
                    comentIt.putExtra("eprid",eprId);
                    startActivity(comentIt);
                }else {
                    showShortToast("请先登录后再评价");
                }
                break;
            case R.id.id_detail_collect:
                // Builds the copy to save before knowing whether this click collects or
                // uncollects. In the uncollect path the copy is simply discarded.
                EprModel emodel = new EprModel();
                emodel.setLat(eprInfoModel.getEprModel().getLat());
                emodel.setLon(eprInfoModel.getEprModel().getLon());
                emodel.setName(eprInfoModel.getEprModel().getName());
                emodel.setMemo(eprInfoModel.getEprModel().getMemo());
                emodel.setGrade(eprInfoModel.getEprModel().getGrade());
                emodel.setEprid(eprInfoModel.getEprModel().getEprid());
                emodel.setImgid(eprInfoModel.getEprModel().getImgid());
                emodel.setTopen(eprInfoModel.getEprModel().getTopen());
                emodel.setTclose(eprInfoModel.getEprModel().getTclose());
                emodel.setWquality(eprInfoModel.getEprModel().getWquality());
                // The first cached row supplies the city. Without a cache row the saved copy has
                // no city.
                List<CacheModel> cacheModels = DataSupport.findAll(CacheModel.class);
                if(cacheModels.size() > 0){
                    emodel.setCity(cacheModels.get(0).getCity());
                }
                // Toggles collection: an existing row for this eprid is deleted and the icon
                // reverts, otherwise the copy is saved and the icon and toast report the save
                // result.
                List<EprModel> eprModels = DataSupport.where("eprid = ?", String.valueOf(eprId)).find(EprModel.class);
                if(eprModels.size() != 0){
                    EprModel saveModel = eprModels.get(0);
                    DataSupport.delete(EprModel.class, saveModel.getId());
                    collectBtn.setBackground(getResources().getDrawable(R.mipmap.ic_menu_collect));
                    showShortToast("取消收藏");
                }else {
                    boolean isSuccess = emodel.save();
                    if(isSuccess){
                        collectBtn.setBackground(getResources().getDrawable(R.mipmap.ic_detail_save));
                        showShortToast("收藏成功");
                    }else {
                        showShortToast("收藏失败");
                    }
                }
                break;
            case R.id.id_detail_tel:
                String tel = eprInfoModel.getMp();
                if(StringUtil.isEmpty(tel)){
                    showShortToast("未获得联系方式");
                }else {
                    showTelDialog(eprInfoModel.getLm(),tel);
                }
                break;
            case R.id.id_detail_location:
                // Broadcasts the loaded EprModel under "eprmodel" with action
                // "ACTION_EPR_LOCATION", sets result code 104 for the caller and closes this
                // screen.
                Intent intent = new Intent("ACTION_EPR_LOCATION");
                intent.putExtra("eprmodel",eprInfoModel.getEprModel());
                context.sendBroadcast(intent);
                setResult(104);
                finish();
                break;
            case R.id.id_detail_navigation:
                showNavDialog();
                break;
            case R.id.id_detail_complaint:
                complain();
                break;
            case R.id.id_detail_quality:
            case R.id.id_detail_cds_bg:
                // The quality text and the instrument block both open the water-quality page URL
                // from the first H5Model row. Without such a row or URL nothing happens.
                List<H5Model> h5Models = DataSupport.findAll(H5Model.class);
                if (h5Models.size() > 0) {
                    String url = h5Models.get(0).getEprwqdetailurl();
                    if(!StringUtil.isEmpty(url)){
                        startWebActivity(url);
                    }
                }
                break;
            case R.id.id_detail_comment_txv:
                Intent comentListIt = new Intent();
                comentListIt.setClass(context, CommentListActivity.class);
                comentListIt.putExtra("eprid",eprId);
                startActivity(comentListIt);
                break;
            default:break;
        }
    }

    /**
     * Needs a stored H5Model row and a login status of 0. With no H5 row the tap does nothing, and
     * when logged out it shows a toast.
     */
    private void complain(){
        List<H5Model> h5Models = DataSupport.findAll(H5Model.class);
        if (h5Models.size() > 0) {
            final String userId = UserCache.getUserCache().getUserName(context);
            int status = UserCache.getUserCache().getLoginStatus(context);
            if(status == 0){
                // The user name is encrypted by DesUtil before being placed in the userId
                // parameter. The enterprise id comes from the loaded model, not the intent.
                String url = h5Models.get(0).getComplainturl()+"?userId="+ DesUtil.encryptUserId(userId)+"&enterpriseID="+eprInfoModel.getEprModel().getEprid();
                startWebActivity(url);
            }else {
                showShortToast("请先登录后再投诉");
            }
        }
    }

    /**
     * Applies the shared look to a chart before data is set. handleChartData calls it on every
     * reply, so a repeated load restyles the same chart.
     */
    private void initChart(LineChart lineChart){
        lineChart.setDrawBorders(false);
        //设置描述文本
        Description d = new Description();
        d.setText("");
        lineChart.setDescription(d);
        //设置无数据的时候显示的文本
        lineChart.setNoDataText("");

        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(0x70FFFFFF);

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);

        lineChart.getAxisRight().setEnabled(false);

        //设置显示动画
        lineChart.animateY(ANIM_M);

        lineChart.getLegend().setEnabled(false);

        //Y轴设置
        YAxis leftAxis = lineChart.getAxisLeft();
        // Asks for about 8 labels without forcing exact spacing. The axis starts at 0 and leaves
        // 20 percent headroom above the highest value so value labels have room.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setSpaceTop(20f);
        leftAxis.setTextColor(color_text);
        leftAxis.setGridColor(color_line);
        leftAxis.setAxisLineColor(color_line);

        //X轴设置
        IAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(lineChart);
        // The day formatter set here is replaced in setLineData by a TimeAxisValueFormatter built
        // from the hour labels. A granularity of 1 keeps labels on whole entry indices.
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.setTextColor(color_text);
        xAxis.setGridColor(color_line);
        xAxis.setAxisLineColor(color_line);
    }

    /** 处理图表数据
     *
     * @param bgView 图表背景视图，无数据时隐藏
     * @param lineChart
     * @param jsonObject
     * @param type 数值显示格式，0按数值大小保留小数，其他不保留小数
     */
    private void handleChartData(View bgView, LineChart lineChart, JSONObject jsonObject, int type) {
        // Turns the "hisdatas" array of {dt, v} pairs into y values and hour labels, then either
        // draws them or hides bgView when the array is empty.
        initChart(lineChart);
        JSONArray jsonArray = jsonObject.getJSONArray("hisdatas");
        List<Float> yList = new ArrayList<>();
        List<String> xList = new ArrayList<>();

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            // Both fields arrive as text and are parsed. Non-numeric text throws out of the
            // handler.
            long dateTime = Long.parseLong(obj.getString("dt"));
            float val = Float.parseFloat(obj.getString("v"));
            Date date = new Date();
            // dt is in seconds and Date expects milliseconds, hence the factor of 1000.
            date.setTime(dateTime * 1000);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
            String dateStr = df.format(date);
            // Splitting "yyyy-MM-dd HH:mm" on '-' leaves "dd HH:mm" as the third piece. Taking the
            // part after the space and before ':' keeps the hour, so 14:37 becomes the label
            // "14:00" and points in the same hour share a label.
            String[] strArr = dateStr.split("-");
            yList.add(val);
            xList.add(strArr[2].split(" ")[1].split(":")[0]+":00");
        }
        // An empty series hides the chart's container, so no blank axes are shown.
        if (yList.size() > 0) {
            bgView.setVisibility(View.VISIBLE);
            setLineData(lineChart, yList, xList, type);
        }else {
            bgView.setVisibility(View.GONE);
        }
    }

    /**
     * Entries use the list index as x, so the hourList labels line up with them through the
     * formatter set at the end.
     */
    private void setLineData(LineChart lineChart, List<Float> yList, List<String> hourList, int type){
        ArrayList<Entry> values = new ArrayList<>();
        // x values run from 0 to n−1 in the order the reply listed the points.
        for (int i=0;i<yList.size();i++){
            float val = yList.get(i);
            values.add(new Entry(i, val));
        }
        LineDataSet set1;
        // A chart that already holds data keeps its styled data set and only swaps the values. The
        // formatter chosen by type at first creation stays in place on later loads.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet)lineChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values, "线图");
            // New data set: no point markers, a smoothed line, and a filled area under it.
            set1.setDrawCircles(false);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setColor(ColorTemplate.HEAT_LINE);
            set1.setLineWidth(2f);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);
            set1.setHighLightColor(ColorTemplate.HEAT_LINE);
            set1.setValueTextColor(color_text);
            // Uses a gradient fill drawable on API level 18 and above. Older versions get a solid
            // fill colour.
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_gradient_blue);
                set1.setFillDrawable(drawable);
            }

            else {
                set1.setFillColor(Color.parseColor("#0192f7"));
            }
            // Type 0 picks decimals by magnitude: 3.456 shows "3.46", 45.67 shows "45.7" and 123.4
            // shows "123".
            if(type == 0){
                set1.setValueFormatter(new IValueFormatter() {// 设置数据文字
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        String showVal;
                        if(value < 10){
                            showVal = String.format("%.2f", value);
                        }else if(value < 100){
                            showVal = String.format("%.1f", value);
                        }else {
                            showVal = String.format("%.0f", value);
                        }
                        return showVal;
                    }
                });
            }else {
                // Any other type shows whole numbers, for example 12.6 becomes "13".
                set1.setValueFormatter(new IValueFormatter() {// 设置数据文字
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return String.format("%.0f", value);
                    }
                });
            }
            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            lineChart.setData(data);
        }
        // The hour formatter is rebuilt from this reply's labels on every load, replacing the one
        // from the previous call.
        IAxisValueFormatter xAxisFormatter = new TimeAxisValueFormatter(hourList);
        lineChart.getXAxis().setValueFormatter(xAxisFormatter);
        lineChart.animateY(ANIM_M);
        lineChart.invalidate();
    }

    /**
     * Builds the share content when a platform is chosen on the board: title from eprName, text
     * from info, and URL from the first H5Model's share URL with eprId appended. No stored URL
     * gives a toast and no share.
     */
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, String platform) {
            ShareParams shareParams = new ShareParams();
            // The share type is set to 3 twice, and the second call has no further effect.
            shareParams.setShareType(3);
            shareParams.setTitle(eprName);
            shareParams.setText(eprInfoModel.getInfo());
            shareParams.setShareType(3);
            List<H5Model> h5Models = DataSupport.findAll(H5Model.class);
            if(h5Models.size() > 0){
                shareParams.setUrl(h5Models.get(0).getShareurl()+eprId);

                // Snapshots the header image through its drawing cache. The copy is taken before
                // the cache is disabled, because disabling it releases the cached bitmap. The app
                // logo is used when no snapshot is available.
                headImg.setDrawingCacheEnabled(true);
                Bitmap cache = headImg.getDrawingCache();
                Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
                headImg.setDrawingCacheEnabled(false);
                if(bitmap == null){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                }
                shareParams.setImageData(bitmap);
                JShareInterface.share(platform, shareParams, mShareListener);
            }else {
                showShortToast(R.string.no_url);
            }
        }
    };
    /**
     * JShare reports results through these callbacks. Each one posts its toast text to handler,
     * which shows it.
     */
    private PlatActionListener mShareListener = new PlatActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            // The null check covers callbacks that might arrive before handler is assigned, since
            // handler is declared after this field.
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = "分享成功";
                handler.sendMessage(message);
            }
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = "分享失败:" + error.getMessage() + "---" + errorCode;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = "分享取消";
                handler.sendMessage(message);
            }

        }
    };

    // 在主线程中显示分享结果提示
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message on this handler carries its toast text in obj, so the cast relies on
            // only the share callbacks posting here.
            String toastMsg = (String)msg.obj;
            showShortToast(toastMsg);
        }
    };
    /**
     * Shows a share board with the WeChat chat and WeChat Moments entries. The choice reaches
     * mShareBoardlistener, which fills and sends the share.
     */
    public void showShareBoard() {
        final ShareBoard shareBoard = new ShareBoard(context);

        // The order added here is the order the platforms appear on the board.
        List<String> platforms = new ArrayList<String>();
        platforms.add(Wechat.Name);
        platforms.add(WechatMoments.Name);

        JShareInterface.isClientValid("Wechat.Name");

        if(platforms!=null){
            for (String temp : platforms) {
                SnsPlatform snsPlatform = createSnsPlatform(temp);
                shareBoard.addPlatform(snsPlatform);
            }
        }
        shareBoard.setShareboardclickCallback(mShareBoardlistener);

        shareBoard.show();
    }

    /**
     * Maps a platform name to the resource names for its icon and label. An unrecognised name
     * keeps itself as the label and gets empty icon names.
     */
    public static SnsPlatform createSnsPlatform(String platformName){

        String mShowWord = platformName;
        String mIcon="";
        String mGrayIcon="";
        String mKeyword=platformName;

        // Both WeChat targets use the same resource for the normal and grey icon. Only the label
        // key and icon differ between them.
        if(Wechat.Name.equals(platformName)){
            mIcon="jiguang_socialize_wechat";
            mGrayIcon="jiguang_socialize_wechat";
            mShowWord="jiguang_socialize_text_weixin_key";
        }
        else if(WechatMoments.Name.equals(platformName)){
            mIcon="jiguang_socialize_wxcircle";
            mGrayIcon="jiguang_socialize_wxcircle";
            mShowWord="jiguang_socialize_text_weixin_circle_key";
        }

        // The keyword stays the platform name, which mShareBoardlistener receives back as the
        // platform to share to.
        return ShareBoard.createSnsPlatform(mShowWord,mKeyword,mIcon,mGrayIcon,0
        );
    }

    /**
     * A chosen MenuView button opens its URL in WebActivity under the "url" extra.
     */
    @Override
    public void menuDidSelected(H5BtnModel model) {
        Intent it = new Intent(getActivity(),WebActivity.class);
        it.putExtra("url",model.getUrl());
        startActivity(it);
    }
}
