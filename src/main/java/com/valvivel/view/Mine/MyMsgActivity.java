/*
 * Shows the user's message history as a paged list with pull-to-refresh and load-more. Each fetch
 * goes through getData, which calls MGetHisMsgs on a worker thread via runThread and posts the raw
 * JSON string back to mHandler as a REQ_MSG_LIST message. The handler parses it on the main thread
 * and fills the shared list that MsgAdapter displays. The page field is shared by the refresh
 * listener, getData and the handler: refresh resets it to 0, load-more increments it, and every
 * failure path steps it back. initEvent must run before initData, because the first getData sends
 * its reply through mHandler.
 */
package com.valvivel.view.Mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.adapter.MsgAdapter;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.MsgModel;
import com.valvivel.util.StringUtil;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MyMsgActivity extends BaseActivity {

    /**
     * Tag put in msg.what by getData so the handler's switch knows which reply it is parsing.
     */
    public static final int REQ_MSG_LIST = 4300;

    RefreshSwipeMenuListView listView;
    MsgAdapter adapter;
    View nullView;

    List<MsgModel> list = new ArrayList<>();

    /**
     * page is the zero-based page index sent to the server, and pagesize is the number of messages
     * asked for per request.
     */
    int page = 0, pagesize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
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
        // Runs last in onCreate because it needs the list view, adapter and mHandler set up by the
        // two calls above.
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        listView = (RefreshSwipeMenuListView) findViewById(R.id.id_msg_list);
        nullView = findViewById(R.id.id_msg_null);

        adapter = new MsgAdapter(context, list, R.layout.item_msg);
        listView.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        listView.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page; the handler then clears the list
                // before adding the new rows.
                page = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request, so a failed load-more must undo it; the
                // handler and getData do that with page--.
                page++;
                getData();
            }
        });
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.getData().getString("result");
                // Stops the refresh or load-more indicator on every reply, whether it succeeded or
                // not.
                listView.complete();
                if (context == null) {
                    return;
                }
                if (StringUtil.isEmpty(result)) {
                    showShortToast(R.string.network_error);
                    // Undoes the load-more increment so the next attempt asks for the same page
                    // again, e.g. a failed load of page 2 leaves page at 1.
                    if (page > 0) page--;
                } else {
                    JSONObject resultJson = JSON.parseObject(result);
                    if (resultJson != null) {
                        String code = resultJson.getString("code");
                        String message = resultJson.getString("msg");
                        if (!code.equals("0")) {
                            chargeStatus(code, message);
                            // A non-zero code is passed to chargeStatus and the page index is
                            // rolled back, as with a network failure.
                            if (page > 0) page--;
                        } else {
                            switch (msg.what) {
                                case REQ_MSG_LIST:
                                    // Page 0 replaces the list; later pages append to it, so the
                                    // adapter shows all pages loaded so far.
                                    if (page == 0) {
                                        list.clear();
                                    }
                                    JSONArray jsonArray = resultJson.getJSONArray("msgs");
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Each element of msgs is re-serialised by fastjson and
                                        // mapped onto MsgModel by Gson field names.
                                        Gson gson = new Gson();
                                        MsgModel msgModel = gson.fromJson(jsonObject.toString(), MsgModel.class);
                                        list.add(msgModel);
                                    }
                                    // An empty result on page 0 hides the list and shows the
                                    // empty-state view; rows from earlier pages keep the list
                                    // visible.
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
        };
    }

    @Override
    public void initData() {
        super.initData();
        getData();
    }

    /**
     * With no network it reports the error, stops the indicator and rolls back page right away, so
     * no worker thread is started.
     */
    public void getData() {
        if (!isNetworkAvailable(context)) {
            showShortToast(R.string.network_error);
            listView.complete();
            if (page > 0) page--;
        } else {
            runThread("MGetHisMsgs", new Runnable() {
                @Override
                public void run() {
                    // The worker reads page and pagesize when it runs, so it requests whatever
                    // page the listener last set.
                    String result = iWebService.MGetHisMsgs(0, page, pagesize);
                    Message msg = new Message();
                    msg.what = REQ_MSG_LIST;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

}
