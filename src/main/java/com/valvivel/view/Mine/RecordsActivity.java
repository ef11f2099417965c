/*
 * Lists the places the user has scanned, combining the local scan history with details from the
 * server. refreshData loads every ScanHisModel row from the LitePal database into list in reversed
 * order. queryEprList takes one page-sized window of that list, sends its eprid values to
 * MGetEprListByIdList on a worker thread together with the cached location, and mHandler turns the
 * returned eprs array into pageList, which is what the adapter shows. Deleting a row through its
 * swipe menu removes matching history rows from the database, rebuilds list and adds to removed so
 * later windows shift back. Tapping a row opens the detail screen for that record.
 */
package com.valvivel.view.Mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.banner.DensityUtils;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.adapter.EprListAdapter;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.EprModel;
import com.valvivel.model.ScanHisModel;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.EprDetailActivity;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;
import com.valvivel.view.ext.refreshlist.SwipeMenu;
import com.valvivel.view.ext.refreshlist.SwipeMenuCreator;
import com.valvivel.view.ext.refreshlist.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class RecordsActivity extends BaseActivity {

    /**
     * Tag put in msg.what by queryEprList and matched in the handler's switch.
     */
    public static final int REQ_List_ARR_DATA = 0x4B0;

    RefreshSwipeMenuListView listView;
    EprListAdapter adapter;
    View nullView;

    /**
     * list holds every local history entry converted to EprModel and is used only to choose which
     * ids to request; pageList holds the server's records for the pages loaded so far and is the
     * adapter's data.
     */
    List<EprModel> list = new ArrayList<>(), pageList = new ArrayList<>();
    int page = 0, pagesize = 10;
    // records deleted since page 0; each moved the later ones one place forward in list
    int removed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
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

    @Override
    public void initView() {
        super.initView();
        listView = (RefreshSwipeMenuListView) findViewById(R.id.id_records_list);
        listView.setListViewMode(0);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The delete button is 80dp wide, converted to pixels for the current screen
                // density.
                int width = DensityUtils.dp2px(getActivity(), 80.0F);
                SwipeMenuItem delItem = new SwipeMenuItem(getActivity());
                delItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
                delItem.setWidth(width);
                delItem.setTitle("删除");
                delItem.setTitleSize(16);
                delItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(delItem);
            }
        };
        listView.setMenuCreator(creator);
        nullView = findViewById(R.id.id_records_null);

        // The adapter is bound to pageList, not list, so only records returned by the server are
        // displayed.
        adapter = new EprListAdapter(getActivity(), pageList, R.layout.item_map_list);
        listView.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        listView.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both refresh and load-more wait 1500 ms before querying; page is changed inside
                // the delayed runnable, so it only moves when the query actually starts.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 0;
                        queryEprList();
                    }
                }, 1500);
            }

            @Override
            public void onLoadMore() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        queryEprList();
                    }
                }, 1500);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id reported by the list view is used as the index into pageList; the
                // bounds check ignores ids past the loaded records.
                if (id < pageList.size()) {
                    EprModel eprModel = pageList.get((int) id);
                    Intent eprIntent = new Intent(getActivity(), EprDetailActivity.class);
                    eprIntent.putExtra("eprid", eprModel.getEprid());
                    eprIntent.putExtra("eprName", eprModel.getName());
                    // onActivityResult looks only at the result code, so the request code 103 is
                    // not checked when the detail screen returns.
                    startActivityForResult(eprIntent, 103);
                }
            }
        });
        listView.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is checked against pageList because the adapter shows pageList.
                if (position < pageList.size()) {
                    EprModel model = pageList.get(position);
                    // Finds local history rows whose eprid column equals this record's id and
                    // deletes each of them by its own row id.
                    List<ScanHisModel> delList = DataSupport.where("eprid = ?", String.valueOf(model.getId())).find(ScanHisModel.class);
                    for (ScanHisModel hisModel : delList) {
                        DataSupport.delete(ScanHisModel.class, hisModel.getId());
                    }
                    pageList.remove(position);
                    // removed grows by the number of database rows deleted, which can be more than
                    // one when several history rows share the eprid, so the next queryEprList
                    // window starts that many entries earlier.
                    removed += delList.size();
                    // list is rebuilt from the database so the next window is cut from the
                    // shortened history.
                    refreshData();
                    Handler handler = new Handler();
                    // The adapter is told about the removal 300 ms later rather than at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 300);
                }
            }
        });
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.getData().getString("result");
                listView.complete();
                // Replies that arrive once getActivity returns null are dropped, after the
                // indicator has already been stopped.
                if (getActivity() == null) {
                    return;
                }
                if (StringUtil.isEmpty(result)) {
                    showShortToast(R.string.network_error);
                    // Rolls back the load-more increment so the same page is retried; page 0 is
                    // never taken below zero.
                    if (page > 0) page--;
                } else {
                    JSONObject resultJson = JSON.parseObject(result);
                    if (resultJson != null) {
                        String code = resultJson.getString("code");
                        String message = resultJson.getString("msg");
                        if (!code.equals("0")) {
                            chargeStatus(code, message);
                            if (page > 0) page--;
                        } else {
                            switch (msg.what) {
                                case REQ_List_ARR_DATA:
                                    // Page 0 replaces pageList; later pages append, so the view
                                    // grows as the user scrolls.
                                    if (page == 0) {
                                        pageList.clear();
                                    }
                                    JSONArray listData = resultJson.getJSONArray("eprs");
                                    for (int i = 0; i < listData.size(); i++) {
                                        JSONObject eprObj = listData.getJSONObject(i);
                                        Gson gson = new Gson();
                                        EprModel eprModel = gson.fromJson(eprObj.toString(), EprModel.class);
                                        // eprid is set from the JSON id field after Gson mapping,
                                        // overriding whatever Gson put there.
                                        eprModel.setEprid(eprObj.getLong("id"));
                                        pageList.add(eprModel);
                                    }
                                    // On an empty result the list view is hidden and the empty
                                    // view shown, without an adapter notification.
                                    if (pageList.size() > 0) {
                                        listView.setVisibility(View.VISIBLE);
                                        nullView.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        listView.setVisibility(View.GONE);
                                        nullView.setVisibility(View.VISIBLE);
                                    }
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
        // list must be filled before queryEprList, because the id window is taken from it.
        refreshData();
        page = 0;
        queryEprList();
    }

    public void refreshData() {
        // Cleared first so repeated calls, such as after a deletion, do not duplicate entries.
        list.clear();
        List<ScanHisModel> scanHisModels = DataSupport.findAll(ScanHisModel.class);
        // Reverses the order findAll returned, so index 0 of list is the last row of that result.
        Collections.reverse(scanHisModels);
        for (int i = 0; i < scanHisModels.size(); i++) {
            EprModel model = new EprModel();
            ScanHisModel scanHisModel = scanHisModels.get(i);
            // id is the local database row id; eprid is the server record id that queryEprList
            // sends.
            model.setId(scanHisModel.getId());
            model.setLat(scanHisModel.getLat());
            model.setLon(scanHisModel.getLon());
            model.setName(scanHisModel.getName());
            model.setMemo(scanHisModel.getMemo());
            model.setGrade(scanHisModel.getGrade());
            model.setEprid(scanHisModel.getEprid());
            model.setImgid(scanHisModel.getImgid());
            model.setTopen(scanHisModel.getTopen());
            model.setTclose(scanHisModel.getTclose());
            model.setWquality(scanHisModel.getWquality());
            list.add(model);
        }
    }

    public void queryEprList() {
        List<Long> idList = new ArrayList<>();
        // A request for page 0 starts a fresh paging pass, so earlier deletions no longer offset
        // the window.
        if (page == 0) removed = 0;
        // The window covers pagesize entries shifted back by removed. For example, page 1,
        // pagesize 10 and removed 2 give indexes 8 to 17.
        for (int i = page * pagesize - removed; i < (page + 1) * pagesize - removed; i++) {
            // Indexes past the end of list are skipped, so the last page can send fewer than
            // pagesize ids, and a page beyond the history sends none.
            if (i < list.size()) {
                EprModel eprModel = list.get(i);
                idList.add(eprModel.getEprid());
            }
        }
        // Copied into a final array so the worker thread can capture the ids chosen on the calling
        // thread.
        final Long[] idArr = idList.toArray(new Long[idList.size()]);
        runThread("MGetEprListPub", new Runnable() {
            @Override
            public void run() {
                // The location defaults to 0,0 unless both cached lat and lon values are
                // non-empty.
                double lon = 0d, lat = 0d;
                if (!StringUtil.isEmpty(UserCache.getUserCache().getShareByKey(context, "lat")) && !StringUtil.isEmpty(UserCache.getUserCache().getShareByKey(context, "lon"))) {
                    lon = Double.parseDouble(UserCache.getUserCache().getShareByKey(context, "lon"));
                    lat = Double.parseDouble(UserCache.getUserCache().getShareByKey(context, "lat"));
                }
                String result = iWebService.MGetEprListByIdList(lon, lat, idArr);
                Message msg = new Message();
                msg.what = REQ_List_ARR_DATA;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 104 from the detail screen closes this screen as well.
        if (resultCode == 104) {
            finish();
        }
    }

}
