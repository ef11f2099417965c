/*
 * Shows one news card on the feedback tab, plus buttons that open web pages or the phone dialer.
 * On resume, getNews fetches news on a worker thread through mainActivity and posts the raw JSON
 * to a main-thread Handler. The Handler parses the JSON, shows the last item and keeps it as the
 * only row in the local LitePal GlobalNew table. When the fetch fails, the card falls back to that
 * saved row. The links and the hotline come from the shared MainActivity.h5CacheModel, read again
 * on each resume and click.
 */
package com.valvivel.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.base.BaseFragment;
import com.valvivel.base.WebActivity;
import com.valvivel.model.GlobalNew;
import com.valvivel.util.DesUtil;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.MainActivity;

import java.util.List;

import org.litepal.crud.DataSupport;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {

    View cardView;
    TextView cardTitle, cardTime;
    ImageView cardImv, progressImg;
    View showBg, moreBg, adviseBg;
    TextView reportBg;

    private MainActivity mainActivity;
    /**
     * Set true only by a response whose list has at least one item, so errors and empty lists make
     * the next onResume fetch again.
     */
    private boolean isLoadNew = false;
    private Handler handler;
    /**
     * Tag for the worker's Message, matched by the Handler's switch.
     */
    public static final int REQ_GLOBAL_NEWS = 1301;

    /**
     * Item shown on the card; stays null until a fetch or the saved row fills it, which is why the
     * card click checks for null.
     */
    GlobalNew globalNew;

    AnimationDrawable progressDrawable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initEvent creates the handler that getNews posts to, and onResume only
        // runs after this view exists.
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        initView(view);
        initEvent();
        initData();
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mainActivity = (MainActivity) getActivity();
        cardView = view.findViewById(R.id.id_card);
        cardTitle = (TextView) view.findViewById(R.id.id_card_title);
        cardTime = (TextView) view.findViewById(R.id.id_card_time);
        cardImv = (ImageView) view.findViewById(R.id.id_card_img);

        showBg = view.findViewById(R.id.id_card_show_bg);
        moreBg = view.findViewById(R.id.id_card_more);

        adviseBg = view.findViewById(R.id.id_fb_advise);

        reportBg = (TextView) view.findViewById(R.id.id_fb_report);

        progressImg = (ImageView) view.findViewById(R.id.id_progress);
        // The cast requires the progress image's drawable to be an AnimationDrawable; getNews
        // starts it and the Handler stops it.
        progressDrawable = (AnimationDrawable) progressImg.getDrawable();

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoadNew) {
            getNews();
        }
        // Runs on every resume, so the hotline button follows any change to h5CacheModel made
        // while the tab was hidden.
        refreshBtnState();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        showBg.setOnClickListener(this);
        moreBg.setOnClickListener(this);
        adviseBg.setOnClickListener(this);
        reportBg.setOnClickListener(this);
        // A Handler built without a Looper binds to the creating thread, here the main thread, so
        // handleMessage may touch views even though the worker sends the message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.getData().getString("result");
                // The spinner is hidden and the card shown before any check, so the card also
                // appears when the result is empty, invalid or an error.
                progressDrawable.stop();
                progressImg.setVisibility(View.GONE);
                cardView.setVisibility(View.VISIBLE);
                if (getActivity() == null) {
                    return;
                }
                if (StringUtil.isEmpty(result)) {
                    mainActivity.showShortToast(R.string.network_error);
                    showHistoryNew();
                    return;
                }
                JSONObject resultJson = JSON.parseObject(result);
                if (resultJson == null) {
                    showHistoryNew();
                    return;
                }
                String code = resultJson.getString("code");
                String message = resultJson.getString("msg");
                // A non-"0" code goes to mainActivity.chargeStatus with the server message, then
                // the saved item is shown.
                if (!code.equals("0")) {
                    mainActivity.chargeStatus(code, message);
                    showHistoryNew();
                    return;
                }
                switch (msg.what) {
                    case REQ_GLOBAL_NEWS:
                        JSONArray news = resultJson.getJSONArray("lists");
                        // An empty list returns without the saved-item fallback and leaves
                        // isLoadNew false, so the card keeps its previous content.
                        if (news.size() == 0) {
                            return;
                        }
                        isLoadNew = true;
                        // Keep only the latest news item as the cached copy
                        JSONObject obj = news.getJSONObject(news.size() - 1);
                        // Gson rebuilds the GlobalNew from the fastjson object's JSON text; with
                        // three items in lists, index 2 is used.
                        Gson gson = new Gson();
                        globalNew = gson.fromJson(obj.toString(), GlobalNew.class);
                        refreshNew();
                        // Clearing the table before save keeps exactly one saved row, the one
                        // showHistoryNew reads on later failures.
                        DataSupport.deleteAll(GlobalNew.class);
                        globalNew.save();
                        break;
                }
            }
        };
    }

    public void showHistoryNew() {
        // Takes the last row; normally the table holds only the one row written by the Handler.
        List<GlobalNew> list = DataSupport.findAll(GlobalNew.class);
        if (list.size() == 0) {
            return;
        }
        globalNew = list.get(list.size() - 1);
        refreshNew();
    }

    public void refreshNew() {
        cardTitle.setText(globalNew.getTitle());
        cardTime.setText(globalNew.getPubdate());
        Glide.with(mainActivity).load(globalNew.getImgurl()).into(cardImv);
    }

    public void getNews() {
        // Swaps the card for the spinner until the Handler answers.
        progressDrawable.start();
        progressImg.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.GONE);
        mainActivity.runThread("\uff2dGetGlobalNewsPub", new Runnable() {
            @Override
            public void run() {
                // Blocking web call made on the worker thread; an empty result is treated by the
                // Handler as a network error.
                String result = mainActivity.iWebService.MGetGlobalNewsPub();
                Message msg = new Message();
                msg.what = REQ_GLOBAL_NEWS;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    public void refreshBtnState() {
        // The button is shown only when a hotline number exists; a missing label text becomes an
        // empty string.
        if (MainActivity.h5CacheModel != null && !StringUtil.isEmpty(MainActivity.h5CacheModel.getHotlinetel())) {
            reportBg.setVisibility(View.VISIBLE);
            String s = StringUtil.isEmpty(MainActivity.h5CacheModel.getHotlineteltext()) ? "" : MainActivity.h5CacheModel.getHotlineteltext();
            reportBg.setText(s);
        } else {
            reportBg.setVisibility(View.GONE);
            reportBg.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_card_show_bg:
                if (globalNew != null && !StringUtil.isEmpty(globalNew.getUrl())) {
                    startWebActivity(globalNew.getUrl());
                }
                break;
            case R.id.id_card_more:
                if (MainActivity.h5CacheModel != null) {
                    // The news list page is opened with "?Type=3" appended to the configured URL.
                    startWebActivity(MainActivity.h5CacheModel.getGlobalnewsurl() + "?Type=3");
                } else {
                    mainActivity.showShortToast(R.string.no_url);
                }
                break;
            case R.id.id_fb_advise:
                if (MainActivity.h5CacheModel != null) {
                    String userId = UserCache.getUserCache().getUserName(mainActivity);
                    // The stored user name is encrypted with DesUtil before it is sent as the
                    // userId query value.
                    startWebActivity(MainActivity.h5CacheModel.getSuggestionurl() + "?userId=" + DesUtil.encryptUserId(userId));
                } else {
                    mainActivity.showShortToast(R.string.no_url);
                }
                break;
            case R.id.id_fb_report:
                // Shown when refreshBtnState found a hotline number; a city switch clears the links meanwhile.
                String tel = MainActivity.h5CacheModel == null ? null : MainActivity.h5CacheModel.getHotlinetel();
                if (!StringUtil.isEmpty(tel)) {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call,
                    // so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
        }
    }

    public void startWebActivity(String url) {
        Intent it = new Intent(getActivity(), WebActivity.class);
        // The target page is passed to WebActivity under the "url" extra.
        it.putExtra("url", url);
        startActivity(it);
    }
}
