/*
 * Shows the current user's own ratings in a paged pull-to-refresh list. getData fetches one page
 * on a background thread and tags the message with the page it asked for. mHandler replaces the
 * list for page 0 and appends for later pages, then switches between the list and an empty-state
 * view. Failed loads roll page back so the same page can be requested again. Tapping a row opens
 * the rated item's detail screen, and tapping an image opens a banner screen with the item's image
 * list.
 */
package com.valvivel.view.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.adapter.MyCommentsAdapter;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.MyCommentModel;
import com.valvivel.util.StringUtil;
import com.valvivel.view.EprBannerActivity;
import com.valvivel.view.EprDetailActivity;
import com.valvivel.view.ext.LoadingDialog;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentActivity extends BaseActivity implements MyCommentsAdapter.Callback {
    /**
     * msg.what value for the rating-list response.
     */
    public static final int REQ_COMMENT_LIST = 5000;
    RefreshSwipeMenuListView listView;
    View nullView;
    List<MyCommentModel> list = new ArrayList<>();
    MyCommentsAdapter adapter;
    /**
     * page starts at 0. Refresh resets it to 0 and load-more adds one before each fetch. Each
     * request asks for pagesize = 10 entries.
     */
    int page = 0, pagesize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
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
    }

    @Override
    public void initView() {
        super.initView();
        listView = (RefreshSwipeMenuListView) findViewById(R.id.id_my_comments_list);
        nullView = findViewById(R.id.id_my_comments_null);
        // The adapter is built over the same list instance, so the handler edits list in place and
        // then calls notifyDataSetChanged.
        adapter = new MyCommentsAdapter(context, list, R.layout.item_my_comment);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 104 from a screen opened here also closes this screen.
        if (resultCode == 104) {
            finish();
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row id, not the position, is used as the index into list. Any id beyond the
                // list's size is ignored.
                if (id < list.size()) {
                    MyCommentModel commentModel = list.get((int) id);
                    Intent eprIntent = new Intent(getActivity(), EprDetailActivity.class);
                    eprIntent.putExtra("eprid", commentModel.getEprid());
                    eprIntent.putExtra("eprName", commentModel.getEprname());
                    // Opened with request code 103, so its result comes back through
                    // onActivityResult.
                    startActivityForResult(eprIntent, 103);
                }
            }
        });
        listView.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.getData().getString("result");
                // complete runs for every response, success or failure, so the refresh and
                // load-more indicators always stop.
                listView.complete();
                if (context == null) {
                    return;
                }
                if (StringUtil.isEmpty(result)) {
                    showShortToast(R.string.network_error);
                    LoadingDialog.closeDialog(loadingDialog);
                    // Rolling back lets the next load-more request the same page again. For
                    // example, if page 2 fails, page returns to 1 and the next onLoadMore asks for
                    // 2 again. Page 0 is never lowered.
                    if (page > 0) page--;
                } else {
                    JSONObject resultJson = JSON.parseObject(result);
                    if (resultJson == null) {
                        LoadingDialog.closeDialog(loadingDialog);
                        return;
                    }
                    String code = resultJson.getString("code");
                    String message = resultJson.getString("msg");
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        switch (msg.what) {
                            case REQ_COMMENT_LIST:
                                // arg1 carries the page that was requested. Page 0 replaces the
                                // old contents, and any later page is appended to them.
                                if (msg.arg1 == 0) {
                                    list.clear();
                                }
                                JSONArray cmArr = resultJson.getJSONArray("lists");
                                // Each entry in "lists" is turned back into a JSON string and
                                // mapped to MyCommentModel with Gson.
                                for (int i = 0; i < cmArr.size(); i++) {
                                    JSONObject obj = cmArr.getJSONObject(i);
                                    MyCommentModel model = gson.fromJson(obj.toString(), MyCommentModel.class);
                                    list.add(model);
                                }
                                // An empty result after a refresh hides the list and shows
                                // nullView instead.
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
                    } else {
                        LoadingDialog.closeDialog(loadingDialog);
                        chargeStatus(code, message);
                        if (page > 0) page--;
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

    public void getData() {
        // The page number is captured before the thread starts, so the response is tagged with the
        // page actually requested even if page changes meanwhile.
        final int reqPage = page;
        runThread("MGetMyRatingListPub", new Runnable() {
            @Override
            public void run() {
                String result = iWebService.MGetMyRatingListPub(reqPage, pagesize);
                Message msg = new Message();
                msg.what = REQ_COMMENT_LIST;
                msg.arg1 = reqPage;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void itemImgDidTap(int position, int item) {
        if (position < list.size()) {
            MyCommentModel model = list.get(position);
            List<Long> imgs = model.getImglist();
            Map map = new HashMap();
            map.put("position", item);
            map.put("eprid", model.getEprid());
            map.put("images", imgs);
            String dataStr = JSON.toJSONString(map);
            Intent intent = new Intent(context, EprBannerActivity.class);
            intent.putExtra("data", dataStr);
            startActivity(intent);
        }
    }
}
