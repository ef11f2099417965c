/*
 * Shows a paged, pull-to-refresh list of comments for the id passed in the "eprid" extra, and
 * opens a full-screen image viewer when an image in a comment is tapped. onCreate sets up the
 * toolbar and then calls three methods in order. initView binds the adapter to the shared list,
 * initEvent installs the refresh listener and mHandler, and initData reads the id and starts the
 * first fetch, so initEvent must run before initData. getData calls the web service inside
 * runThread and posts the raw result string to mHandler, which parses it, adjusts page, list and
 * the empty view, and notifies the adapter.
 */
package com.valvivel.view;

import android.content.Intent;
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
import com.valvivel.adapter.CommentListAdapter;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.CommentModel;
import com.valvivel.util.StringUtil;
import com.valvivel.view.ext.LoadingDialog;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends BaseActivity implements CommentListAdapter.Callback {

    public static final int REQ_COMMENT_LIST = 3200;

    View viewNull;
    RefreshSwipeMenuListView listView;
    CommentListAdapter adapter;
    /**
     * The adapter holds this same list object, so rows change by mutating it in place and calling
     * notifyDataSetChanged, never by replacing it.
     */
    java.util.List<CommentModel> list = new ArrayList<CommentModel>();
    long eprid = 0;
    /**
     * Zero-based page index sent with each request: refresh sets it to 0, load-more raises it, and
     * a failed request lowers it again.
     */
    int page = 0;
    int pagesize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        listView = (RefreshSwipeMenuListView) findViewById(R.id.id_comment_list);
        viewNull = findViewById(R.id.id_comment_null);
        adapter = new CommentListAdapter(context, list, R.layout.item_comment);
        listView.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        listView.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asking for page 0 makes the handler clear the list before adding the new rows.
                page = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });

        // Created without a Looper argument, so it is bound to the thread that runs initEvent,
        // which is the UI thread from onCreate, and handleMessage may touch views.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadingDialog.closeDialog(loadingDialog);
                JSONObject json;
                String result = msg.getData().getString("result");
                // Ends the refresh or load-more animation whatever the outcome.
                listView.complete();
                if (context != null) {
                    if (StringUtil.isEmpty(result)) {
                        CommentListActivity.this.showShortToast(R.string.network_error);
                        // Undoes the load-more increment so the same page is requested again; e.g.
                        // a failed load of page 2 leaves page at 1, and the next load-more asks
                        // for 2 again.
                        if (page > 0) page--;
                    } else {
                        json = JSON.parseObject(result);
                        if (json != null) {
                            String code = json.getString("code");
                            String message = json.getString("msg");
                            // Any code other than "0" goes to chargeStatus and counts as a failed
                            // page.
                            if (!code.equals("0")) {
                                CommentListActivity.this.chargeStatus(code, message);
                                if (page > 0) page--;
                            } else {
                                switch (msg.what) {
                                    case REQ_COMMENT_LIST:
                                        JSONArray jsonArray;
                                        // Only a first-page response replaces the list; later
                                        // pages append to it.
                                        if (page == 0) {
                                            list.clear();
                                        }
                                        jsonArray = json.getJSONArray("lists");
                                        for (int i=0; i<jsonArray.size(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // Each array element is serialized back to text and
                                            // mapped onto CommentModel by Gson.
                                            Gson gson = new Gson();
                                            CommentModel commentModel = gson.fromJson(jsonObject.toString(), CommentModel.class);
                                            list.add(commentModel);
                                        }
                                        // Runs after every successful response, so an empty first
                                        // page swaps the list for the placeholder view.
                                        if (list.size() > 0) {
                                            listView.setVisibility(View.VISIBLE);
                                            viewNull.setVisibility(View.GONE);
                                        } else {
                                            listView.setVisibility(View.GONE);
                                            viewNull.setVisibility(View.VISIBLE);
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

    @Override
    public void initData() {
        super.initData();
        // Falls back to 0 when the extra is missing.
        eprid = getIntent().getLongExtra("eprid", 0);
        getData();
    }

    public void getData() {
        // Shown here and closed by mHandler when the result arrives.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        runThread("MGetEprRatingListPub", new Runnable() {
            @Override
            public void run() {
                // An empty result is treated by the handler as a network error.
                String result = iWebService.MGetEprRatingListPub(eprid, page, pagesize);
                Message msg = new Message();
                msg.what = REQ_COMMENT_LIST;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                // The result travels as a Bundle string under "result", the key handleMessage
                // reads back.
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void itemImgDidTap(int position, int index) {
        // position indexes the comment row and index the tapped image within it; rows beyond the
        // list are ignored.
        if (position < list.size()) {
            CommentModel model = list.get(position);
            List<Long> imgs = model.getImglist();
            // The keys "position", "eprid" and "images" are the ones EprBannerActivity.initData
            // reads from the "data" extra.
            Map map = new HashMap();
            map.put("position", index);
            map.put("eprid", model.getEprid());
            map.put("images", imgs);
            String dataStr = JSON.toJSONString(map);
            Intent intent = new Intent(context, EprBannerActivity.class);
            intent.putExtra("data", dataStr);
            startActivity(intent);
        }
    }
}
