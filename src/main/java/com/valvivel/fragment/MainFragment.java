/*
 * Shows a home screen: a list whose header holds an auto-turning image banner and five shortcut
 * buttons, followed by paged rows that are either ads or "epr" entries. Network calls run on
 * worker threads through mainActivity.runThread. Each call sends its raw response string to one
 * Handler, tagged REQ_HOME_BANNERS or REQ_MAIN_LIST, and the handler parses the JSON on the thread
 * that created it and updates the banner or the list. The callbacks share the fields list, page
 * and isLoadBanner. initView must run before initEvent and initData, because both use the views it
 * looks up.
 */
package com.valvivel.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.banner.CustomBanner;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.adapter.MainListAdapter;
import com.valvivel.base.BaseFragment;
import com.valvivel.base.WebActivity;
import com.valvivel.model.AdModel;
import com.valvivel.model.EprModel;
import com.valvivel.model.ImageModel;
import com.valvivel.model.InfoModel;
import com.valvivel.model.MainBtnModel;
import com.valvivel.model.MainModel;
import com.valvivel.util.DBManager;
import com.valvivel.util.DensityUtil;
import com.valvivel.util.DesUtil;
import com.valvivel.util.ImageLoader;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.EprDetailActivity;
import com.valvivel.view.MainActivity;
import com.valvivel.view.ext.LoadingDialog;
import com.valvivel.view.ext.MainHeaderView;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    RefreshSwipeMenuListView listView;
    MainListAdapter adapter;
    /**
     * Backing data for adapter; it is the same instance the adapter was built with, so it is
     * mutated in place and never reassigned, followed by notifyDataSetChanged.
     */
    List<MainModel> list = new ArrayList<>();
    /**
     * Zero-based page number passed to the list request; refresh resets it to 0 and load-more
     * increments it before the request is sent.
     */
    int page = 0;

    private CustomBanner banner;
    private MainActivity mainActivity;
    private Handler handler;

    private LinearLayout nearbyPoolBtn, policyBtn, scienceBtn, regulationBtn, complaintBtn;
    private ImageView nearbyPoolImg, policyImg, scienceImg, regulationImg, complaintImg;
    private TextView nearbyPoolText, policyText, scienceText, regulationText, complaintText;


    View nullView;
    View btnsBg;
    /**
     * Set only after a banner response with code "0", so onResume keeps requesting banners on
     * every resume until one succeeds.
     */
    private boolean isLoadBanner = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three init calls below depend on each other in this order: initEvent registers
        // listeners on views found by initView, and initData may send a request whose reply needs
        // the handler that initEvent creates.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        initView(view);
        initEvent();
        initData();
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The cast assumes this fragment is hosted only by MainActivity; its fields
        // (loadingDialog, configJson, iWebService, h5CacheModel) are used throughout.
        mainActivity = (MainActivity) getActivity();
        listView = (RefreshSwipeMenuListView) view.findViewById(R.id.id_main_list);

        MainHeaderView headerView = new MainHeaderView(mainActivity);
        // The header is added before setAdapter, and its banner and buttons are looked up inside
        // it rather than in the fragment layout.
        listView.addHeaderView(headerView);
        banner = (CustomBanner) headerView.findViewById(R.id.main_banner);
        banner.setIndicatorInterval(DensityUtil.dip2px(mainActivity, 11f));

        btnsBg = headerView.findViewById(R.id.main_btns_bg);

        // The adapter keeps a reference to list, so later clear/add calls on list show up after
        // notifyDataSetChanged.
        adapter = new MainListAdapter(mainActivity, list, R.layout.item_main);
        listView.setAdapter(adapter);
        nullView = view.findViewById(R.id.id_main_null);

        nearbyPoolBtn = (LinearLayout) headerView.findViewById(R.id.id_main_b0);
        policyBtn = (LinearLayout) headerView.findViewById(R.id.id_main_b1);
        scienceBtn = (LinearLayout) headerView.findViewById(R.id.id_main_b2);
        regulationBtn = (LinearLayout) headerView.findViewById(R.id.id_main_b3);
        complaintBtn = (LinearLayout) headerView.findViewById(R.id.id_main_b4);

        nearbyPoolImg = (ImageView) headerView.findViewById(R.id.id_main_b0_img);
        policyImg = (ImageView) headerView.findViewById(R.id.id_main_b1_img);
        scienceImg = (ImageView) headerView.findViewById(R.id.id_main_b2_img);
        regulationImg = (ImageView) headerView.findViewById(R.id.id_main_b3_img);
        complaintImg = (ImageView) headerView.findViewById(R.id.id_main_b4_img);

        nearbyPoolText = (TextView) headerView.findViewById(R.id.id_main_b0_text);
        policyText = (TextView) headerView.findViewById(R.id.id_main_b1_text);
        scienceText = (TextView) headerView.findViewById(R.id.id_main_b2_text);
        regulationText = (TextView) headerView.findViewById(R.id.id_main_b3_text);
        complaintText = (TextView) headerView.findViewById(R.id.id_main_b4_text);
    }

    @Override
    public void initData() {
        super.initData();
        // Loads page 0 of the list only if mainActivity.configJson is already set; otherwise
        // nothing is fetched here.
        reloadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoadBanner) {
            queryBanners();
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();

        nearbyPoolBtn.setOnClickListener(this);
        policyBtn.setOnClickListener(this);
        scienceBtn.setOnClickListener(this);
        regulationBtn.setOnClickListener(this);
        complaintBtn.setOnClickListener(this);

        listView.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 0, which makes the handler clear list
                // before adding the new rows.
                page = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more advances the page first; if that request fails, the handler steps page
                // back so the same page is asked for again.
                page++;
                getData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Skip the list's header rows
                int toClickPosition = position - 2;
                if (toClickPosition < list.size() && toClickPosition >= 0) {
                    MainModel mainModel = list.get(toClickPosition);
                    // A row built from the "items" array has an ad model and opens its URL in
                    // WebActivity; a row from "eprs" has no ad model and opens the detail screen
                    // instead.
                    if (mainModel.getAdModel() == null) {
                        Intent eprIntent = new Intent(getActivity(), EprDetailActivity.class);
                        eprIntent.putExtra("eprid", mainModel.getEprModel().getId());
                        eprIntent.putExtra("eprName", mainModel.getEprModel().getName());
                        // Request code 103 is used only for this detail screen in the code shown
                        // here.
                        startActivityForResult(eprIntent, 103);
                    } else {
                        Intent it = new Intent(getActivity(), WebActivity.class);
                        it.putExtra("url", mainModel.getAdModel().getUrl());
                        startActivity(it);
                    }
                }
            }
        });

        // Created on the thread that runs initEvent, so handleMessage runs on that thread. Each
        // message carries the raw response under "result", and msg.what tells which request it
        // answers.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loading dialog and the refresh/load-more indicator are closed for every
                // reply, successful or not, including banner replies.
                LoadingDialog.closeDialog(mainActivity.loadingDialog);
                listView.complete();
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");
                // Replies that arrive after the fragment is detached are dropped, apart from the
                // dialog and list-indicator cleanup above.
                if (getActivity() != null) {
                    if (StringUtil.isEmpty(result)) {
                        mainActivity.showShortToast(R.string.network_error);
                        // An empty result counts as a network error; for a list reply past page 0
                        // the page counter is stepped back so the next load-more repeats it, e.g.
                        // page 3 fails and goes back to 2, and the next load-more asks for 3
                        // again.
                        if (msg.what == REQ_MAIN_LIST && page > 0) page--;
                    } else {
                        JSONObject resultJson = JSON.parseObject(result);
                        if (resultJson != null) {
                            String code = resultJson.getString("code");
                            String message = resultJson.getString("msg");
                            // Any code other than "0" goes to chargeStatus with the server
                            // message. The banner and list state stay as they were, and a
                            // failed load-more page is asked for again next time.
                            if (!code.equals("0")) {
                                mainActivity.chargeStatus(code, message);
                                if (msg.what == REQ_MAIN_LIST && page > 0) page--;
                            } else {
                                switch (msg.what) {
                                    case MainFragment.REQ_HOME_BANNERS:
                                        isLoadBanner = true;
                                        JSONArray banners = resultJson.getJSONArray("banners");
                                        List<ImageModel> bannerList = new ArrayList<>();
                                        // One loader and one Gson instance are shared by all
                                        // banner pages built from this reply.
                                        final ImageLoader imageLoader = new ImageLoader(mainActivity.getApplicationContext());
                                        Gson hbgson = new Gson();
                                        for (int i = 0; i < banners.size(); i++) {
                                            JSONObject imgObj = banners.getJSONObject(i);
                                            // Each banner entry is re-serialized with fastjson and
                                            // parsed again by Gson into an ImageModel.
                                            ImageModel imageModel = hbgson.fromJson(imgObj.toString(), ImageModel.class);
                                            bannerList.add(imageModel);
                                        }
                                        banner.setPages(new CustomBanner.ViewCreator<ImageModel>() {
                                            @Override
                                            public View createView(Context context, int position) {
                                                ImageView imageView = new ImageView(context);
                                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                return imageView;
                                            }

                                            @Override
                                            public void updateUI(Context context, View view, int position, ImageModel imageModel) {
                                                // The image id becomes a string key for both the
                                                // local cache lookup and the remote fetch.
                                                String imgid = "" + imageModel.getImgid();
                                                if (!StringUtil.isEmpty(imgid)) {
                                                    // Looks for a cached copy in the "images" table: a
                                                    // type 1 row with this image id and an eprid of "0".
                                                    // Its "content" column holds a local file path.
                                                    String selection = "type=1 AND imageid=? AND eprid=?";
                                                    String[] selectionArgs = {imgid, "0"};

                                                    Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);

                                                    if (cursor.moveToFirst()) {
                                                        String imgPath = cursor.getString(cursor.getColumnIndex("content"));
                                                        final File file = new File(imgPath);
                                                        // The cached path is used only if the file still
                                                        // exists; a missing file or no matching row both
                                                        // fall back to loading the image by id through
                                                        // ImageLoader.
                                                        if (file != null && file.exists()) {
                                                            ((ImageView) view).setImageURI(Uri.parse("file:///" + imgPath));
                                                        } else {
                                                            imageLoader.displayImage(imgid, (ImageView) view, "0", 1);
                                                        }
                                                    } else {
                                                        imageLoader.displayImage(imgid, (ImageView) view, "0", 1);
                                                    }
                                                    // The cursor is closed on both branches, after the
                                                    // image source has been chosen.
                                                    cursor.close();

                                                }

                                            }
                                        }, bannerList).startTurning(3000);
                                        banner.setOnPageClickListener(new CustomBanner.OnPageClickListener() {
                                            @Override
                                            public void onPageClick(int position, Object o) {
                                                // The page object is the ImageModel from bannerList;
                                                // pages without a URL ignore clicks.
                                                ImageModel imageModel = (ImageModel) o;
                                                if (!StringUtil.isEmpty(imageModel.getUrl())) {
                                                    startWebActivity(imageModel.getUrl());
                                                }
                                            }
                                        });
                                        break;
                                    case MainFragment.REQ_MAIN_LIST:
                                        // A page-0 reply replaces the list, while later pages
                                        // append to it.
                                        if (page == 0) {
                                            list.clear();
                                        }
                                        // Within one page, every ad row from "items" is appended
                                        // before every epr row from "eprs", so ads come first in
                                        // each page block.
                                        JSONArray items = resultJson.getJSONArray("items");
                                        JSONArray eprs = resultJson.getJSONArray("eprs");
                                        JSONObject jsonObject;
                                        MainModel model;


                                        Gson adGson = new Gson();
                                        for (int i = 0; i < items.size(); i++) {
                                            jsonObject = items.getJSONObject(i);
                                            model = new MainModel();
                                            model.setType(1);
                                            AdModel adModel = adGson.fromJson(jsonObject.toString(), AdModel.class);
                                            model.setAdModel(adModel);
                                            list.add(model);
                                        }

                                        Gson mainGson = new Gson();
                                        for (int i = 0; i < eprs.size(); i++) {
                                            jsonObject = eprs.getJSONObject(i);
                                            model = new MainModel();
                                            // The border colour comes from the activity's config
                                            // and is left unset when that config is missing.
                                            if (mainActivity.configJson != null) {
                                                model.setBordcolor(mainActivity.configJson.getString("bordcolor"));
                                            }
                                            model.setType(1);
                                            EprModel eprModel = mainGson.fromJson(jsonObject.toString(), EprModel.class);
                                            JSONArray infos = jsonObject.getJSONArray("infos");
                                            List<InfoModel> infosModels = new ArrayList<>();
                                            infosModels.clear();

                                            for (int k = 0; k < infos.size(); k++) {
                                                // Each element of "infos" must be a JSON-encoded
                                                // string; it is cast to String and parsed again, so
                                                // an element that is already an object would throw
                                                // ClassCastException. Its "t" and "fc" values build
                                                // one InfoModel.
                                                String infoJsonStr = (String) infos.get(k);
                                                JSONObject infoJson = JSON.parseObject(infoJsonStr);
                                                infosModels.add(new InfoModel(
                                                        infoJson.getString("t"), infoJson.getString("fc")));
                                            }
                                            eprModel.setMinfos(infosModels);
                                            model.setEprModel(eprModel);

                                            list.add(model);
                                        }
                                        // The empty view replaces the list only when no rows are
                                        // held at all after this reply, e.g. a page-0 reply with
                                        // empty "items" and "eprs".
                                        if (list.size() > 0) {
                                            listView.setVisibility(View.VISIBLE);
                                            nullView.setVisibility(View.GONE);
                                        } else {
                                            listView.setVisibility(View.GONE);
                                            nullView.setVisibility(View.VISIBLE);
                                        }

                                        adapter.notifyDataSetChanged();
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
     * Empties the rows without resetting page, and sends no request.
     */
    public void clearData() {
        list.clear();
        adapter.notifyDataSetChanged();
    }

    public void reloadData() {
        // Without configJson nothing is cleared or fetched, so the list keeps its current rows.
        if (mainActivity.configJson != null) {
            list.clear();
            adapter.notifyDataSetChanged();
            page = 0;
            getData();
        }
    }

    public void getData() {
        // The dialog is shown only if not already visible, so overlapping calls do not open it
        // twice; the handler closes it when the reply arrives.
        if (!mainActivity.loadingDialog.isShowing()) {
            mainActivity.loadingDialog.show();
        }

        // Latitude and longitude fall back to 0 when the activity has no location yet.
        final double lat = mainActivity.mLatlng == null ? 0 : mainActivity.mLatlng.latitude;
        final double lon = mainActivity.mLatlng == null ? 0 : mainActivity.mLatlng.longitude;
        mainActivity.runThread("MGetMain", new Runnable() {

            @Override
            public void run() {
                // page is read here, on the worker thread, when the runnable runs, not when
                // getData was called.
                String result = mainActivity.iWebService.MGetHomepageEprListPub(lon, lat, page);
                Message msg = new Message();
                msg.what = REQ_MAIN_LIST;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                // The handler decides what to do with result, including null or empty results,
                // which it reports as a network error.
                handler.sendMessage(msg);
            }
        });
    }


    public void queryBanners() {
        mainActivity.runThread("MGetHomepageBanners", new Runnable() {

            @Override
            public void run() {
                // The banner request sends no paging or location data; only the reply code
                // controls isLoadBanner.
                String result = mainActivity.iWebService.MGetHomepageBanners();
                Message msg = new Message();
                msg.what = REQ_HOME_BANNERS;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fills the five header buttons with fixed icons and labels. The four lists are kept in the
     * same button order, and itemCount matches their length of 5.
     */
    public void initBtns() {
        List<ImageView> imgviews = Arrays.asList(nearbyPoolImg, policyImg, scienceImg, regulationImg, complaintImg);
        List<TextView> textViews = Arrays.asList(nearbyPoolText, policyText, scienceText, regulationText, complaintText);
        List<String> texts = Arrays.asList("附近泳池", "政策法规", "科普知识", "监管动态", "投诉举报");
        List<Integer> resources = Arrays.asList(R.mipmap.ic_main_p0, R.mipmap.ic_main_p1,
                R.mipmap.ic_main_p2, R.mipmap.ic_main_p3, R.mipmap.ic_main_p4);

        int itemCount = 5;

        for (int i = 0; i < itemCount; i++) {
            ImageView imageView = imgviews.get(i);
            TextView textView = textViews.get(i);
            String text = texts.get(i);
            Integer drawable = resources.get(i);
            imageView.setImageResource(drawable);
            textView.setText(text);
        }
    }

    public void updateBtns() {
        // A flag of 0 hides the button background, and any other value shows it; h5CacheModel must
        // be non-null here, since it is dereferenced without a check.
        int btnFlag = mainActivity.h5CacheModel.getHomebuttonflag();
        if (btnFlag == 0) {
            btnsBg.setVisibility(View.GONE);
        } else {
            btnsBg.setVisibility(View.VISIBLE);
        }
        // Server buttons are matched by index to the five header buttons, so the list may hold at
        // most five entries; a sixth would fall outside the view lists and throw.
        List<MainBtnModel> homebtns = mainActivity.h5CacheModel.getHomebuttons();
        List<ImageView> imgviews = Arrays.asList(nearbyPoolImg, policyImg, scienceImg, regulationImg, complaintImg);
        List<TextView> textViews = Arrays.asList(nearbyPoolText, policyText, scienceText, regulationText, complaintText);

        ImageLoader imageLoader = new ImageLoader(mainActivity);

        for (int i = 0; i < homebtns.size(); i++) {
            MainBtnModel btnModel = homebtns.get(i);
            // An image id of 0 or an empty name leaves that button's current icon or label
            // unchanged, e.g. a button with only a new name keeps its icon from initBtns.
            if (btnModel.getImgid() != 0l) {
                imageLoader.displayImage("" + btnModel.getImgid(), imgviews.get(i), "0", 1);
            }
            if (!StringUtil.isEmpty(btnModel.getName())) {
                textViews.get(i).setText(btnModel.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_main_b0:
                // The first button needs no h5CacheModel; the other four show a no-URL toast when
                // it is missing.
                mainActivity.checkMapView();
                break;
            case R.id.id_main_b1:
                if (mainActivity.h5CacheModel != null) {
                    startWebActivity(mainActivity.h5CacheModel.getNews_url_policy());
                } else {
                    mainActivity.showShortToast(R.string.no_url);
                }
                break;
            case R.id.id_main_b2:
                if (mainActivity.h5CacheModel != null) {
                    startWebActivity(mainActivity.h5CacheModel.getNews_url_knowledge());
                } else {
                    mainActivity.showShortToast(R.string.no_url);
                }
                break;
            case R.id.id_main_b3:
                if (mainActivity.h5CacheModel != null) {
                    startWebActivity(mainActivity.h5CacheModel.getNews_url_dynamic());
                } else {
                    mainActivity.showShortToast(R.string.no_url);
                }
                break;
            case R.id.id_main_b4:
                if (mainActivity.h5CacheModel != null) {

                    String userId = UserCache.getUserCache().getUserName(mainActivity);
                    // A login status of 0 is the only case that opens the complaint page; the
                    // cached user name is encrypted with DesUtil and appended as a userId query
                    // parameter.
                    int status = UserCache.getUserCache().getLoginStatus(mainActivity);

                    if (status == 0) {
                        startWebActivity(mainActivity.h5CacheModel.getComplainturl() + "?userId=" + DesUtil.encryptUserId(userId));
                    } else {
                        mainActivity.showShortToast("请先登录后再投诉");
                    }
                } else {
                    mainActivity.showShortToast(R.string.no_url);
                }
                break;
        }
    }

    /**
     * Opens WebActivity with the given URL as the "url" extra; callers check for empty URLs where
     * they need to, and the policy, knowledge and dynamic buttons pass theirs without such a
     * check.
     */
    public void startWebActivity(String url) {
        Intent it = new Intent(getActivity(), WebActivity.class);
        it.putExtra("url", url);
        startActivity(it);
    }

    /**
     * The two message codes, 1001 and 1002, only need to differ so handleMessage can tell a banner
     * reply from a list reply.
     */
    public static final int REQ_HOME_BANNERS = 1000 + 1;
    public static final int REQ_MAIN_LIST = 1000 + 2;
}
