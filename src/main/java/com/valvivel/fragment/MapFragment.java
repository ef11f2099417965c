/*
 * Shows points from a remote service on a map and, on the flip side of a card animation, as a
 * paged and sortable list. initData builds a fresh list adapter and resets the sort buttons, and
 * it calls reloadData, which reads the region bounds and subdistricts from the activity's
 * configJson into regions and then runs getData. getData groups every point by subdisid into
 * mapPoints on a worker thread and posts REQ_MAP_DATA, whose handler branch calls
 * showPointBySubDisId for the "全部" entry. That entry fills cacheModels on a second worker, and
 * loadMapDataAuto then adds markers only for cached points inside the visible bounds. List pages
 * come from queryListData with the chosen sort rule id, option and currentSubDisId, and all
 * results are applied on the main thread by the Handler built in initEvent.
 */
package com.valvivel.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.adapter.EprListAdapter;
import com.valvivel.base.BaseFragment;
import com.valvivel.model.DisModel;
import com.valvivel.model.EprModel;
import com.valvivel.model.SortRuleModel;
import com.valvivel.model.SortRuleOptionModel;
import com.valvivel.util.DensityUtil;
import com.valvivel.util.StringUtil;
import com.valvivel.util.TimeUtil;
import com.valvivel.view.EprDetailActivity;
import com.valvivel.view.MainActivity;
import com.valvivel.view.SearchActivity;
import com.valvivel.view.ext.LoadingDialog;
import com.valvivel.view.ext.PopList;
import com.valvivel.view.ext.PopSortList;
import com.valvivel.view.ext.RatingBar;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the PopList callback (itemDidSelected) for region picks and as the PopSortList
 * callback (sortDidSelected, sortDidDismiss) for sort options; both pops are handed
 * baseActivity.mapFragment as the callback.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,PopList.Callback,
        PopSortList.SortCallback {
    /**
     * Values of Message.what: REQ_MAP_DATA is posted by the getData worker, REQ_List_DATA by the
     * queryListData worker and REQ_MARKERS_DATA_FINISH by the LoadMarkers worker in
     * showPointBySubDisId; the handler branches on them.
     */
    public static final int REQ_MAP_DATA = 1100;
    public static final int REQ_List_DATA = 1101;
    public static final int REQ_CONFIG = 1102;
    public static final int REQ_MARKERS_DATA_FINISH = 1104;

    /**
     * 从左向右出去的动画
     */
    private AnimatorSet mRightOutSet;
    /**
     * 从右像左进来的动画
     */
    private AnimatorSet mLeftInSet;
    /**
     * 是否是反面
     */
    private boolean mIsShowBack = false;
    /**
     * 正面的view
     */
    private View mFrontView;
    /**
     * 反面的view
     */
    private View mBackView;

    /**
     * 百度地图
     */
    private MapView mMapView;
    /**
     * 地图控制器
     */
    private BaiduMap mBaiduMap;
    /**
     * Created in initEvent on the main thread; each worker checks it for null before posting, so
     * results that arrive before initEvent are dropped.
     */
    private Handler handler;
    private List<EprModel> mapArr = new ArrayList<>();
    /**
     * Backing list of the adapter; page 0 results replace its contents and later pages are
     * appended.
     */
    private List<EprModel> listArr = new ArrayList<>();
    private RefreshSwipeMenuListView listView;
    private EprListAdapter adapter;
    private View listNull;
    /**
     * One-based index of the selected top menu button; sort - 1 indexes the activity's sort rules
     * and the button id array.
     */
    private int sort = 1;
    /**
     * Id of the chosen option of the current sort rule, or -1 when no option is chosen.
     */
    private int sortOption = -1;
    private LinearLayout sort_btn_g;
    private RadioButton sort_btn_f;
    /**
     * Zero-based page sent to the list query; a failed load rolls it back by one so the next
     * load-more asks for the same page again.
     */
    private int page = 0;
    private int pagesize = 10;
    private MainActivity baseActivity;
    /**
     * "0" stands for the synthetic all-region entry at regions.get(0); it is also the subdistrict
     * id sent with each list query.
     */
    private String currentSubDisId = "0";
    /**
     * subdisid to points, in the order the service returned them; each point's flagId is its
     * position in its own list, which is the index marker extras use to find it again.
     */
    private Map<String, List<EprModel>> mapPoints = new HashMap<>();
    private DisModel currentDis;
    /**
     * Entry 0 is always the "全部" region built by reloadData from the top-level config; the
     * remaining entries are the configured subdistricts in order.
     */
    private List<DisModel> regions = new ArrayList<DisModel>();
    /**
     * Set when a region is picked; flipCard consumes it to reload the face being flipped to, which
     * the pick itself did not refresh.
     */
    private boolean regionChanged = false;
    List<OverlayOptions> options = new ArrayList<>();
    List<EprModel> models = new ArrayList<>();
    /**
     * Points not yet drawn in the all-region view; loadMapDataAuto removes each point as it draws
     * it, so panning back over an area does not add its markers twice.
     */
    List<EprModel> cacheModels = new ArrayList<>();
    /**
     * spLevel 15 picks the detailed icon over the small dot in getPoint; at or below showLevel 8
     * no markers are shown; lastLevel and nowLevel hold the zoom of the last two finished camera
     * moves, and nowLevel starts at 16 to match the initial zoomTo(16).
     */
    private float spLevel=15;
    private float lastLevel = 0;
    private float nowLevel=16;
    private float showLevel = 8;
    private EprModel selectModel;
    /**
     * Bounds of the configured region, read by reloadData and used by the overlap test in
     * loadMapDataAuto; initData zeroes them first, so they stay zero when the config is missing.
     */
    double minlat=0,minlon=0,maxlat=0,maxlon=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View topView = inflater.inflate(R.layout.fragment_map, container, false);
        // initView must run first: initEvent attaches listeners to the views and map it finds, and
        // initData needs listView, sort_btn_g and baseActivity.
        initView(topView);
        initEvent();
        initRegion();
        initData();
        return topView;
    }

    View bgView;
    View fab;
    View mZoomIn, mZoomOut, mMyLoc;
    /**
     * Both pops are created on first use and then reused; initRegion drops popList so the next one
     * is built over the refreshed regions.
     */
    PopList popList;
    PopSortList popSortList;

    @Override
    public void initView(View view) {
        // The fragment only works inside MainActivity; its location, config, loading dialog and
        // web service are all read through this field.
        baseActivity = (MainActivity) getActivity();
        bgView = view.findViewById(R.id.id_main_view);
        fab = (ImageView) view.findViewById(R.id.fab);
        mZoomIn = view.findViewById(R.id.id_map_zoom_in);
        mZoomOut = view.findViewById(R.id.id_map_zoom_out);
        mMyLoc = (ImageView) view.findViewById(R.id.id_map_loc_now);
        //颠倒效果
        mFrontView = view.findViewById(R.id.id_main_front_view);
        mBackView = view.findViewById(R.id.id_main_back_view);
        sort_btn_g = (LinearLayout) view.findViewById(R.id.top_menu_bar);
        sort_btn_g.setEnabled(true);
        listView = (RefreshSwipeMenuListView) view.findViewById(R.id.id_map_list);
        listNull = view.findViewById(R.id.id_map_null);
        setAnimators();
        setCameraDistance();
        //百度地图
        mMapView = (MapView) view.findViewById(R.id.id_baidumap_view);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(true);
        mMapView.setMapCustomEnable(true);
        mMapView.removeViewAt(1);
        mBaiduMap = mMapView.getMap();
        // Starts at zoom 16, the same value nowLevel starts with, so the first finished camera
        // move compares against the real level.
        MapStatusUpdate mapstatusUpdate = MapStatusUpdateFactory.zoomTo(16);
        mBaiduMap.setMapStatus(mapstatusUpdate);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setCompassPosition(new Point(DensityUtil.dip2px(baseActivity, 30), DensityUtil.dip2px(baseActivity, 500)));
        mMapZoom = mBaiduMap.getMapStatus().zoom;
        // Limits zoom to levels 5 through 20, which keeps every threshold used here (8 and 15)
        // reachable.
        mBaiduMap.setMaxAndMinZoomLevel(20, 5);
        LatLng latLng = ((MainActivity) getActivity()).mLatlng;
        // Centers on the device only when MainActivity already has a location fix.
        if (latLng!=null) {
            getCurrentLl(latLng);
        }
        // The sort buttons get labels only when the activity already holds a non-empty list of
        // sort rules.
        if (baseActivity.h5CacheModel!=null && baseActivity.h5CacheModel.getSortrules()!=null && baseActivity.h5CacheModel.getSortrules().size()!=0) {
            initTopMenu();
        }

    }

    @Override
    public void initEvent() {
        fab.setOnClickListener(this);
        mMyLoc.setOnClickListener(this);
        mZoomIn.setOnClickListener(this);
        mZoomOut.setOnClickListener(this);
        // Each marker carries the subdistrict id and its index in that subdistrict's list, set by
        // addMark or loadMapDataAuto; the lookup holds the mapPoints lock because getData rebuilds
        // the map on a worker thread.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                int index = bundle.getInt("index");
                String subdisid = bundle.getString("subdisid");
                EprModel model;
                synchronized (mapPoints) {
                    model = mapPoints.get(subdisid).get(index);
                }
                showPointWindow(model);
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes any open point window.
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Shifts the zoom history so each finished move is judged by where it started and
                // where it ended.
                lastLevel = nowLevel;
                nowLevel = mapStatus.zoom;
                // Worked cases with showLevel 8 and spLevel 15: 9 to 7 clears every marker; 7 to
                // 10 redraws the current region; 14 to 16 crosses spLevel and redraws, because the
                // icon style depends on nowLevel; 16 to 17 stays on one side and only adds newly
                // visible points.
                if (lastLevel>showLevel && nowLevel<=showLevel){
                    mBaiduMap.clear();
                }else if(lastLevel<=showLevel && nowLevel>showLevel){
                    showPointBySubDisId(currentDis,false);
                }else if(lastLevel>showLevel && nowLevel>showLevel){

                    // Both levels on the same side of spLevel means existing icons are still
                    // valid, so only missing points inside the new view are added; otherwise all
                    // markers are redrawn in the other style.
                    if ((lastLevel<spLevel && nowLevel<spLevel)||(lastLevel>=spLevel && nowLevel>=spLevel)) {
                        // Only the all-region view draws incrementally; a single subdistrict
                        // already drew all its points in showPointBySubDisId.
                        if (currentSubDisId.equals("0")){
                            double maxlat = mapStatus.bound.northeast.latitude;
                            double minlat = mapStatus.bound.southwest.latitude;
                            double maxlon = mapStatus.bound.northeast.longitude;
                            double minlon = mapStatus.bound.southwest.longitude;
                            loadMapDataAuto(minlat, maxlat, minlon, maxlon);
                        }

                    }else {
                        showPointBySubDisId(currentDis,false);
                    }
                }

                Log.e("lastLevel==",lastLevel+"\n"+"nowLevel=="+nowLevel);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Ids at or past the end of listArr have no backing item, so clicks on them do
                // nothing.
                if (id < listArr.size()) {
                    EprModel eprModel = listArr.get((int) id);
                    startEprDetailActivity(eprModel);
                }

            }
        });
        listView.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to page 0 makes the handler replace listArr rather than append to it.
                page = 0;
                LatLng latLng = ((MainActivity) getActivity()).mLatlng;
                queryListData(latLng, getSortIdBySort(), sortOption, page, pagesize);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; the handler and queryListData step it
                // back when the load fails.
                page++;
                LatLng latLng = ((MainActivity) getActivity()).mLatlng;
                queryListData(latLng, getSortIdBySort(), sortOption, page, pagesize);
                adapter.notifyDataSetChanged();
            }
        });
        // Runs on the main thread; every message, success or failure, first closes the shared
        // loading dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadingDialog.closeDialog(baseActivity.loadingDialog);
                if (msg.what==REQ_List_DATA) {
                    // Ends the list's refresh or load-more state for every list response.
                    listView.complete();
                }

                // The LoadMarkers message carries no result; it draws the cached points that fall
                // inside the current visible bounds.
                if (msg.what==REQ_MARKERS_DATA_FINISH){

                    double maxlat = mBaiduMap.getMapStatus().bound.northeast.latitude;
                    double minlat = mBaiduMap.getMapStatus().bound.southwest.latitude;
                    double maxlon = mBaiduMap.getMapStatus().bound.northeast.longitude;
                    double minlon = mBaiduMap.getMapStatus().bound.southwest.longitude;
                    loadMapDataAuto(minlat,maxlat,minlon,maxlon);
                }else {
                    String result = msg.getData().getString("result");

                    // Stops once the fragment is no longer attached, since the remaining steps
                    // touch views and the activity.
                    if (getActivity() == null) return;
                    // An empty result is shown as a network error, and for a list request the page
                    // is rolled back so it can be retried.
                    if (StringUtil.isEmpty(result)) {
                        baseActivity.showShortToast(R.string.network_error);
                        if (msg.what == REQ_List_DATA && page > 0) page--;
                    } else {
                        com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(result);
                        if (resultJson != null) {
                            String code = resultJson.getString("code");
                            String message = resultJson.getString("msg");
                            // Code "0" means success; any other code and message are passed to the
                            // activity's chargeStatus, and a failed list page is rolled back.
                            if (!code.equals("0")) {
                                baseActivity.chargeStatus(code, message);
                                if (msg.what == REQ_List_DATA && page > 0) page--;
                            } else {
                                switch (msg.what) {
                                    case REQ_MAP_DATA: {
                                        // Map data arrived: draw the all-region view with
                                        // centering, then, if setSelectModel stored a point
                                        // earlier, move to it now that its data is loaded.
                                        showPointBySubDisId(regions.get(0),true);
                                        if (selectModel!=null){
                                            locationPoint(selectModel);
                                        }
                                    }
                                    break;
                                    case REQ_List_DATA: {

                                        // Page 0 replaces the list and later pages append to it.
                                        if (page == 0) listArr.clear();
                                        com.alibaba.fastjson.JSONArray listData = resultJson.getJSONArray("eprs");
                                        for (int i = 0; i < listData.size(); i++) {
                                            com.alibaba.fastjson.JSONObject eprObj = listData.getJSONObject(i);
                                            Gson gson = new Gson();
                                            EprModel eprModel = gson.fromJson(eprObj.toString(), EprModel.class);
                                            // The numeric "id" field is copied into eprid after
                                            // Gson maps the remaining fields.
                                            eprModel.setEprid(eprObj.getLong("id"));
                                            listArr.add(eprModel);
                                        }
                                        adapter.notifyDataSetChanged();
                                        // An empty result on page 0 shows the empty placeholder.
                                        if (listArr.size() > 0) {
                                            listView.setVisibility(View.VISIBLE);
                                            listNull.setVisibility(View.GONE);
                                        } else {
                                            listNull.setVisibility(View.VISIBLE);
                                        }

                                    }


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
     * Returns the selection to the all-region entry and empties regions until reloadData fills it
     * again; popList is dropped so the next region pop shows the new list.
     */
    public void initRegion() {

        currentSubDisId = "0";
        baseActivity.nav_region_text.setText("全部");
        popList = null;
        regions.clear();
    }


    /**
     * The region pop drops down below the activity's region button, and picks come back through
     * itemDidSelected.
     */
    public void showRegionList() {

        if (popList == null) {
            popList = new PopList(baseActivity, baseActivity.mapFragment, regions);
        }
        popList.showAsDropDown(baseActivity.nav_region);
    }

    /**
     * Does nothing without an activity or config. Otherwise it rebuilds regions with the "全部"
     * entry first, from the config's clon, clat and radius, selects it and starts the map
     * download.
     */
    public void reloadData(){
        if (baseActivity==null || baseActivity.configJson==null) return;
        regions.clear();
        JSONArray regionData = baseActivity.configJson.getJSONArray("subdistricts");
        JSONObject globalRegion = baseActivity.configJson.getJSONObject("region");
        // These bounds decide whether loadMapDataAuto draws anything for a given view.
        minlat = globalRegion.getDouble("lat_min");
        maxlat = globalRegion.getDouble("lat_max");
        minlon = globalRegion.getDouble("lon_min");
        maxlon = globalRegion.getDouble("lon_max");
        DisModel model = new DisModel("0", "全部",baseActivity.configJson.getDouble("clon"),
                baseActivity.configJson.getDouble("clat"),baseActivity.configJson.getDouble("radius"));
        regions.add(model);
        for (int i=0;i<regionData.size();i++){
            JSONObject regionObj = regionData.getJSONObject(i);
            Gson gson = new Gson();
            DisModel disModel = gson.fromJson(regionObj.toString(), DisModel.class);
            regions.add(disModel);
        }
        // Region 0 becomes the current one so the map handler and zoom handler redraw the
        // all-region view.
        currentDis = regions.get(0);
        getData();
    }

    /**
     * Returns to the map face if the list is showing, then resets the region and reloads list and
     * map data from scratch.
     */
    public void clearData(){
        if (mIsShowBack) {
            flipCard(fab);
        }
        initRegion();
        initData();

    }

    /**
     * Clears every overlay, then redraws for the region. At or below showLevel (zoom 8) nothing is
     * drawn.
     */
    public void showPointBySubDisId(DisModel region,boolean autoCenter){


        mBaiduMap.clear();
        if (mBaiduMap.getMapStatus().zoom<=showLevel) return;
        // With centering on, the all-region view centers on the device when the selected city
        // matches the current one and a location is known, and on the configured center when the
        // cities differ.
        if (autoCenter) {
            LatLng latLng = ((MainActivity) getActivity()).mLatlng;
            if (region.getDisID().equals("0")) {

                if (isSameCity()) {
                    if (latLng != null){
                        if (latLng!=null) {
                            aspectMap(region.getDisID(), latLng.latitude, latLng.longitude, region.getRadius());
                        }else {
                            aspectMap(region.getDisID(), region.getClat(), region.getClon(), region.getRadius());
                        }

                    }

                }else {
                    aspectMap(region.getDisID(), region.getClat(), region.getClon(), region.getRadius());
                }

            } else {

                // A subdistrict with a zero latitude or longitude has no center of its own; it
                // uses the device location when the cities match and a fix exists, and otherwise
                // fits the whole configured region.
                if (region.getClat() == 0 || region.getClon() == 0) {
                    if (isSameCity()) {


                        if (latLng != null){
                            aspectMap(region.getDisID(), latLng.latitude, latLng.longitude, region.getRadius());
                        }else {
                            aspectMap(regions.get(0).getDisID(), regions.get(0).getClat(),
                                    regions.get(0).getClon(), regions.get(0).getRadius());
                        }
                    }else {
                        aspectMap(regions.get(0).getDisID(), regions.get(0).getClat(),
                                regions.get(0).getClon(), regions.get(0).getRadius());
                    }
                }else {
                    aspectMap(region.getDisID(), region.getClat(), region.getClon(), region.getRadius());
                }
            }
        }
        // The all-region view draws in steps through the marker cache; a single subdistrict draws
        // all its points at once with addMark, using each point's list position as its tag, which
        // equals its flagId.
        if (region.getDisID().equals("0")) {
            options.clear();
            // models and cacheModels are shared with the worker below and guarded by cacheModels.
            synchronized (cacheModels) {
                models.clear();
                cacheModels.clear();
            }
            // Copies every point from all subdistricts into the cache off the main thread, then
            // asks the handler to draw the part that is visible.
            baseActivity.runThread("LoadMarkers", new Runnable() {
                @Override
                public void run() {
                    // Emptied here too, so that two runs close together fill the cache only once.
                    synchronized (cacheModels) {
                    models.clear();
                    cacheModels.clear();
                    synchronized (mapPoints) {
                    for (String key : mapPoints.keySet()) {
                        List<EprModel> points = mapPoints.get(key);
                        for (int i = 0; i < points.size(); i++) {
                            EprModel eprModel = points.get(i);
                            models.add(eprModel);
                        }

                    }
                    }

                    // The cache receives the same points as models, in the same order.
                    for (int i=0;i<models.size();i++){
                        EprModel model = models.get(i);
                        cacheModels.add(model);
                    }
                    }

                    Message msg = new Message();
                    msg.what = REQ_MARKERS_DATA_FINISH;
                    // The draw itself happens in the handler on the main thread, through
                    // loadMapDataAuto.
                    if (handler != null)  handler.sendMessage(msg);
                }
            });

        } else {
            if (mapPoints.containsKey(region.getDisID())) {

                List<EprModel> points = mapPoints.get(region.getDisID());
                for (int i = 0; i < points.size(); i++) {
                    EprModel eprModel = points.get(i);
                    addMark(eprModel, i);
                }
            }else {
                // A subdistrict with no points shows a toast and leaves the map empty.
                baseActivity.showShortToast("当前区域没有数据");
            }
        }
    }

    /**
     * Adds one marker on top of the map layers with an icon chosen by getPoint for the current
     * zoom; the extras let the marker click listener find this point in mapPoints, so tag must be
     * the point's index in its subdistrict list.
     */
    public void addMark(EprModel eprModel,int tag){
        BitmapDescriptor bd = BitmapDescriptorFactory.fromView(getPoint(eprModel.getGrade(),eprModel.getOpenflag()));
        OverlayOptions option = new MarkerOptions().position(new LatLng(eprModel.getLat(), eprModel.getLon())).icon(bd).zIndex(3);
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        Bundle mBundle = new Bundle();
        mBundle.putInt("index", tag);
        mBundle.putString("subdisid", eprModel.getSubdisid());
        marker.setExtraInfo(mBundle);
    }

    private float mMapZoom;

    /**
     * Opens the detail screen with the point's id and name as extras.
     */
    public void startEprDetailActivity(EprModel eprModel) {
        Intent eprIntent = new Intent(getActivity(), EprDetailActivity.class);
        eprIntent.putExtra("eprid", eprModel.getEprid());
        eprIntent.putExtra("eprName", eprModel.getName());
        startActivity(eprIntent);
    }


    @Override
    public void initData() {
        // A new adapter is built over the same listArr each time, so existing references to the
        // list stay valid.
        listArr.clear();
        adapter = new EprListAdapter(getActivity(), listArr, R.layout.item_map_list);
        listView.setAdapter(adapter);
        // Bounds are zeroed before reloadData, so when the config is missing they stay zero and
        // loadMapDataAuto shows only views that include 0 latitude and 0 longitude.
        minlat = 0;minlon = 0;maxlat = 0;maxlon = 0;
        // Also starts the map download through getData when the config is present.
        reloadData();

        // Restores every sort button label and clears the option before the first query.
        if (baseActivity.h5CacheModel!=null && baseActivity.h5CacheModel.getSortrules()!=null && baseActivity.h5CacheModel.getSortrules().size()!=0) {
            clearAllSort();
        }

        //筛选方式初始化
        sort_btn_f = (RadioButton) sort_btn_g.findViewById(R.id.top_menu_1);
        // The first button is checked and sort reset to 1, so getSortIdBySort sends the first
        // rule's id, or -1 with no rules.
        sort_btn_f.setChecked(true);
        sort = 1;
        //加载列表数据
        LatLng mlatLng = ((MainActivity) getActivity()).mLatlng;
        page = 0;

        // The first list page is always loaded from page 0 with the current location, which may be
        // null.
        queryListData(mlatLng, getSortIdBySort(), sortOption, page, pagesize);

    }

    public void jumpToSearchActivity() {
        startActivity(new Intent(getActivity(), SearchActivity.class));
    }


    public void showRegions() {
        showRegionList();
    }


    /**
     * Picking the region already selected does nothing. Otherwise the visible face is reloaded,
     * and regionChanged makes flipCard refresh the other face later.
     */
    @Override
    public void itemDidSelected(DisModel model) {
        if (!currentSubDisId.equals(model.getDisID())) {
            regionChanged = true;
            currentSubDisId = model.getDisID();
            currentDis = model;
            baseActivity.nav_region_text.setText(model.getDisName());
            if (!mIsShowBack) {
                showPointBySubDisId(model,true);
            } else {
                //加载列表数据
                LatLng latLng = ((MainActivity) getActivity()).mLatlng;
                page = 0;
                queryListData(latLng, getSortIdBySort(), sortOption, page, pagesize);
            }
        }
    }

    /**
     * Clears the pending point so the map handler does not move to it again. It then shows the map
     * face and switches to the all-region view, so the point's marker is drawn, before moving to
     * it.
     */
    public void locationPoint(EprModel eprModel){
        selectModel = null;
        if (mIsShowBack) {
            flipCard(fab);
        }
        if (eprModel==null){
            baseActivity.showShortToast("定位失败");
        }else {
            // Only a switch of region redraws; without centering, so the move below is not
            // overridden.
            if (!currentSubDisId.equals("0")){
                currentSubDisId="0";
                currentDis=regions.get(0);
                baseActivity.nav_region_text.setText("全部");
                showPointBySubDisId(regions.get(0),false);
            }

            // Animates to the point at zoom 16, which is above spLevel, so detailed icons are
            // shown.
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(new LatLng(eprModel.getLat(), eprModel.getLon()))
                    .zoom(16)
                    .build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
            showPointWindow(eprModel);
        }

    }

    /**
     * Stores a point to move to after the next successful map download (see the REQ_MAP_DATA
     * branch of the handler).
     */
    public void setSelectModel(EprModel model){
        selectModel = model;
    }

    /**************************  定位 start**********************************************************/
    public void getCurrentLl(LatLng latLng) {
        if (latLng != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(100)
                    .latitude(latLng.latitude)
                    .longitude(latLng.longitude).build();
            mBaiduMap.setMyLocationData(locData);
            if (baseActivity==null){
                updateLocImg(0);
            }else {
                updateLocImg(baseActivity.locImgId);
            }

            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }

    }

    public void updateLocImg(long imgid) {
        if (baseActivity!=null) {
            // Id 0 uses the default location icon; any other id uses a PNG named after the id
            // under the external cache directory's slxj/imgs folder, for example id 12 reads
            // ".../slxj/imgs/12.png".
            if (imgid==0) {
                MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                        false, null,
                        0, 0);
                mBaiduMap.setMyLocationConfiguration(locationConfiguration);
            }else {
                View inflater = View.inflate(getActivity(), R.layout.layout_mloc, null);
                ImageView imageView = (ImageView) inflater.findViewById(R.id.mloc_img);
                String imgPath = baseActivity.getExternalCacheDir() + "/slxj/imgs/" + imgid + ".png";
                // When the file is missing, the previous location icon configuration is kept.
                if (isFileExist(imgPath)){
                    imageView.setImageURI(Uri.parse("file:///" + imgPath));
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromView(inflater);
                    MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                            false, bd,
                            0, 0);
                    mBaiduMap.setMyLocationConfiguration(locationConfiguration);
                }
            }

        }

    }



    /**
     * 判断文件是否存在
     *
     * @return true文件存在 false文件不存在
     */
    public boolean isFileExist(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // A path that names a directory also returns false.
        return (file.exists() && file.isFile());
    }

    /**
     * Uses layout_mloc as it is inflated, with no image set; the two hex values are ARGB colours
     * passed as the constructor's last two arguments.
     */
    public void setMyLocIcon() {
        View inflater = LayoutInflater.from(getActivity()).inflate(R.layout.layout_mloc, null);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromView(inflater);
        MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                false, bd,
                0xaaFFFF88, 0xAA00FF00);
        mBaiduMap.setMyLocationConfiguration(locationConfiguration);
    }


    @Override
    public void onClick(View view) {
        // Zoom buttons animate one level in or out, which then runs the status-change handler; the
        // location button asks the activity for a new fix; the fab flips between map and list.
        switch (view.getId()) {
            case R.id.id_map_zoom_in:
                MapStatusUpdate mapStatusUpdate1 = MapStatusUpdateFactory.zoomIn();
                mBaiduMap.animateMapStatus(mapStatusUpdate1);
                break;
            case R.id.id_map_zoom_out:
                MapStatusUpdate mapStatusUpdate2 = MapStatusUpdateFactory.zoomOut();
                mBaiduMap.animateMapStatus(mapStatusUpdate2);
                break;
            case R.id.id_map_loc_now:
                baseActivity.startLoc();
                break;
            case R.id.fab:
                flipCard(view);
                break;
        }
    }

    /**
     * Offline, this shows a toast and posts nothing. Otherwise a worker downloads every point,
     * rebuilds mapPoints and always posts REQ_MAP_DATA with the raw result, so the handler reports
     * empty or failed responses.
     */
    public void getData() {

        if (!baseActivity.isNetworkAvailable(baseActivity)) {
            baseActivity.showShortToast(R.string.network_error);
        } else {

            baseActivity.runThread("MGetEprsPub", new Runnable() {
                @Override
                public void run() {
                    String result = baseActivity.iWebService.MGetEprsPub();
                    if (!StringUtil.isEmpty(result)) {
                        com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(result);
                        Log.e("start time",TimeUtil.getNowTimeStamp()+"");
                        if (resultJson!=null && resultJson.getString("code").equals("0")) {
                            // guarded by mapPoints: marker taps and the LoadMarkers worker read it
                            synchronized (mapPoints) {
                            mapPoints.clear();
                            mBaiduMap.clear();
                            com.alibaba.fastjson.JSONArray mapData = resultJson.getJSONArray("eprs");
                            Gson gson = new Gson();
                            for (int i = 0; i < mapData.size(); i++) {
                                com.alibaba.fastjson.JSONObject eprObj = mapData.getJSONObject(i);
                                EprModel eprModel = gson.fromJson(eprObj.toString(), EprModel.class);
                                eprModel.setEprid(eprObj.getLong("id"));
                                String subdisid = eprModel.getSubdisid();
                                List<EprModel> list;
                                // Groups points by subdisid; points returned with subdisids "a",
                                // "b", "a" get flagIds 0, 0 and 1.
                                if (!mapPoints.containsKey(subdisid)) {
                                    list = new ArrayList<>();
                                } else {
                                    list = mapPoints.get(subdisid);
                                }
                                eprModel.setFlagId(list.size());
                                list.add(eprModel);
                                mapPoints.put(subdisid, list);

                            }
                            }
                        }
                    }
                    Log.e("end time",TimeUtil.getNowTimeStamp()+"");
                    Message msg = new Message();
                    msg.what = REQ_MAP_DATA;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    if (handler!=null )  handler.sendMessage(msg);

                }
            });
        }

    }


    /**
     * Loads one list page. Offline, it shows a toast, ends the list's refresh state and rolls back
     * this.page (not the parameter) when it was past 0. Otherwise it shows the loading dialog and
     * queries on a worker, and the handler closes the dialog.
     */
    public void queryListData(final LatLng latLng, final int orderflag, final int orderoption, final int page, final int pagesize) {
        if (!baseActivity.isNetworkAvailable(baseActivity)) {
            baseActivity.showShortToast(R.string.network_error);
            listView.complete();
            if (page > 0) this.page--;
        } else {
            if (!baseActivity.loadingDialog.isShowing())
                baseActivity.loadingDialog.show();

            baseActivity.runThread("MGetEprListPubEx", new Runnable() {
                @Override
                public void run() {
                    // Without a location fix, 0 is sent for both longitude and latitude.
                    double log = 0.0, lat = 0.0;
                    if (latLng != null) {
                        log = latLng.longitude;
                        lat = latLng.latitude;
                    }
                    // currentSubDisId is read when the worker runs, not when the query was
                    // requested.
                    String result = baseActivity.iWebService.MGetEprListPubEx(log, lat, orderflag, orderoption, page, pagesize, currentSubDisId);
                    Message msg = new Message();
                    msg.what = REQ_List_DATA;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    if (handler!=null )  handler.sendMessage(msg);

                }
            });
        }
    }





    /************************** 动画效果 start ********************************************************/
    private void setAnimators() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_out);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_in);
    }

    private void setCameraDistance() {
        //颠倒效果
        int distance = 16000;
        // Scales the camera distance by screen density; at a density of 2 both faces get 32000.
        float scale = getResources().getDisplayMetrics().density * distance;
        mFrontView.setCameraDistance(scale);
        mBackView.setCameraDistance(scale);
    }

    /**
     * Flips between the map (front) and list (back). The out animation runs on the current face;
     * when it ends that face is hidden, the other is shown and the in animation starts.
     * mIsShowBack changes at once, before the animation ends.
     */
    public void flipCard(final View view) {
        if (!mIsShowBack) {
            //东西改变重新加载数据
            if (regionChanged) {
                regionChanged = false;
                //加载列表数据
                LatLng latLng = ((MainActivity) getActivity()).mLatlng;
                page = 0;
                queryListData(latLng, getSortIdBySort(), sortOption, page, pagesize);
            }

            // The list face is only reachable once sort rules are loaded; until then a toast is
            // shown and no flip happens.
            if (baseActivity.h5CacheModel!=null && baseActivity.h5CacheModel.getSortrules()!=null && baseActivity.h5CacheModel.getSortrules().size()!=0) {
                mRightOutSet.setTarget(mFrontView);
                mLeftInSet.setTarget(mBackView);
                // one listener at a time: the last flip's listener would otherwise fire too
                mRightOutSet.removeAllListeners();
                mRightOutSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mFrontView.setVisibility(View.GONE);
                        mBackView.setVisibility(View.VISIBLE);
                        mLeftInSet.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                mRightOutSet.start();
                mIsShowBack = true;
                // The fab shows the icon of the face it will switch to next.
                view.setBackgroundResource(R.mipmap.ic_map);
            }else {
                Toast.makeText(baseActivity,"正在获取配置信息 请稍后",Toast.LENGTH_SHORT).show();
            }


        } else {
            //东西改变重新加载数据
            if (regionChanged) {
                // A region picked while the list was showing is drawn, with centering, on the way
                // back to the map.
                regionChanged = false;
                //加载地图数据
                showPointBySubDisId(currentDis,true);
            }
            mRightOutSet.setTarget(mBackView);
            mLeftInSet.setTarget(mFrontView);
            mRightOutSet.removeAllListeners();
            mRightOutSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mBackView.setVisibility(View.GONE);
                    mFrontView.setVisibility(View.VISIBLE);
                    mLeftInSet.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            mRightOutSet.start();
            mIsShowBack = false;
            view.setBackgroundResource(R.mipmap.ic_list);
        }
    }

    /************************** 动画效果 end ********************************************************/

    public View getPoint(float grade,int openflag) {
        View view;
        if (nowLevel>=spLevel) {
            view = View.inflate(getActivity(), R.layout.map_mark, null);
            int[] imgIds = {R.mipmap.ic_map_p1, R.mipmap.ic_map_p2, R.mipmap.ic_map_p3, R.mipmap.ic_map_p4, R.mipmap.ic_map_p5};
            ImageView imageView = (ImageView) view.findViewById(R.id.mark_img);
            if (openflag==1) {
                float showRating = (int) (grade * 2 + 0.5) / 2f;
                int i = (int) showRating - 1;
                if (i >= 0) {
                    imageView.setImageResource(imgIds[i]);
                }
            }else {
                imageView.setImageResource(R.mipmap.ic_map_p0);
            }
        }else {
            view = View.inflate(getActivity(), R.layout.map_point_mark, null);
        }

        return view;
    }

    /**
     * Builds the popup for a point and shows it 35 dp above the point; tapping it opens the detail
     * screen. The rating is rounded to the nearest half: 4.3 gives (int)(9.1) = 9, so 4.5 stars.
     */
    public void showPointWindow(final EprModel eprModel) {
        View inflater = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_map, null);
        RatingBar ratingBar = (RatingBar) inflater.findViewById(R.id.id_marker_info_star);
        ratingBar.setStar((int) (eprModel.getGrade() * 2 + 0.5) / 2f);
        TextView titleTxv = (TextView) inflater.findViewById(R.id.id_marker_info_category);
        titleTxv.setText(eprModel.getName());
        TextView numTxv = (TextView) inflater.findViewById(R.id.id_marker_info_num);
        int totalNum =eprModel.getTotalcap();
        float passcap = eprModel.getPasscap();
        // Current count is total capacity times passcap, truncated: 40 and 0.33 give 13.2, so 13,
        // shown as "13/40" with "13" bold and in the main colour.
        int nowNum = (int) (totalNum*passcap);
        SpannableStringBuilder builder = new SpannableStringBuilder(nowNum+"/"+totalNum);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.mainColor));
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, (nowNum+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, 0, (nowNum+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numTxv.setText(builder);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromView(inflater);
        InfoWindow infoWindow = new InfoWindow(bd, new LatLng(eprModel.getLat(), eprModel.getLon()), DensityUtil.dip2px(getActivity(), -35), new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                startEprDetailActivity(eprModel);
            }
        });
        mBaiduMap.showInfoWindow(infoWindow);
    }

    /************************** 排序 start ********************************************************/
    public void initTopMenu() {

        int[] ids = new int[]{R.id.top_menu_1, R.id.top_menu_2, R.id.top_menu_3, R.id.top_menu_4};
        for (int i = 0; i < baseActivity.h5CacheModel.getSortrules().size(); i++) {
            RadioButton button = (RadioButton) sort_btn_g.findViewById(ids[i]);
            SortRuleModel sortRuleModel = baseActivity.h5CacheModel.getSortrules().get(i);
            String name = "";
            if (!StringUtil.isEmpty(sortRuleModel.getName())) {
                name = sortRuleModel.getName();
            }
            button.setText(name);
            if (sortRuleModel.getOptions().size() != 0) {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.top_menu_list);
                rightDrawable.setBounds(0, 0, DensityUtil.dip2px(baseActivity, 8),
                        DensityUtil.dip2px(baseActivity, 6));
                button.setCompoundDrawables(null, null, rightDrawable, null);
            } else {
                button.setGravity(Gravity.CENTER);
                button.setCompoundDrawables(null, null, null, null);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final RadioButton radioButton = (RadioButton) view;
                    switch (view.getId()) {
                        case R.id.top_menu_1:
                            sort = 1;
                            break;
                        case R.id.top_menu_2:
                            sort = 2;
                            break;
                        case R.id.top_menu_3:
                            sort = 3;
                            break;
                        case R.id.top_menu_4:
                            sort = 4;
                            break;
                    }
                    // clearSort unchecks all buttons and sets sortOption to -1 before the clicked
                    // button is checked again.
                    clearSort();
                    radioButton.setChecked(true);
                    // Button i belongs to rule i, so sort - 1 is the rule's index.
                    SortRuleModel sortRuleModel = baseActivity.h5CacheModel.getSortrules().get(sort - 1);
                    if (sortRuleModel.getOptions().size() == 0) {
                        if (popSortList!=null) popSortList.hide();
                        LatLng latLng = ((MainActivity) getActivity()).mLatlng;
                        page = 0;
                        // sortOption is -1 here after clearSort, so the query has no option.
                        queryListData(latLng, sortRuleModel.getId(), sortOption, page, pagesize);
                    } else {
                        List<SortRuleOptionModel> sorts = new ArrayList<>();
                        for (int k = 0; k < sortRuleModel.getOptions().size(); k++) {
                            sorts.add(sortRuleModel.getOptions().get(k));
                        }

                        // One option pop is kept and given the new rule's options on later clicks.
                        if (popSortList == null) {
                            popSortList = new PopSortList(baseActivity, baseActivity.mapFragment, sorts);
                        } else {
                            popSortList.setSortData(sorts);
                        }
                        popSortList.showAsDropDown(listView);
                    }
                }
            });

        }
    }

    /**
     * Unchecks every button, restores the rule names on all buttons except the current one, which
     * keeps its label (possibly a chosen option name), and resets the option to -1.
     */
    void clearSort(){
        int[] ids = new int[]{R.id.top_menu_1, R.id.top_menu_2, R.id.top_menu_3, R.id.top_menu_4};
        for (int i=0;i<ids.length;i++){
            RadioButton button = (RadioButton) sort_btn_g.findViewById(ids[i]);
            button.setChecked(false);
            if (sort - 1 != i && i < baseActivity.h5CacheModel.getSortrules().size()) {
                SortRuleModel sortRuleModel = baseActivity.h5CacheModel.getSortrules().get(i);
                button.setText(sortRuleModel.getName());
            }
        }
        sortOption = -1;
    }

    /**
     * Buttons past the last sort rule keep their text, as initTopMenu leaves them.
     */
    void clearAllSort(){
        // Unlike clearSort, this restores the current button's label as well.
        int[] ids = new int[]{R.id.top_menu_1, R.id.top_menu_2, R.id.top_menu_3, R.id.top_menu_4};
        for (int i=0;i<ids.length;i++){
            RadioButton button = (RadioButton) sort_btn_g.findViewById(ids[i]);
            button.setChecked(false);
            if (i < baseActivity.h5CacheModel.getSortrules().size()) {
                SortRuleModel sortRuleModel = baseActivity.h5CacheModel.getSortrules().get(i);
                button.setText(sortRuleModel.getName());
            }
        }
        sortOption = -1;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
    }

    /************************** 排序 end ********************************************************/

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view must get the fragment's destroy, resume and pause calls to manage its own
        // resources.
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 设置地图可视区域
     */
    public void aspectMap(String disId,double clat, double clon,double radius) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Widens the view to two points on the center's latitude, mlon east and west of it. With
        // radius 5: strr = 5 × 1000 × 0.00001 = 0.05 and mlon = 0.05 / 1.1 / 2 ≈ 0.0227, so the
        // view spans clon ± 0.0227. The move is set directly, not animated.
        double strr = radius*1000*0.00001;
        double mlon = strr/1.1/2.0;
        builder.include(new LatLng(clat, clon +mlon));
        builder.include(new LatLng(clat, clon -mlon));
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngBounds(builder.build());
        mBaiduMap.setMapStatus(u);
    }


    /**
     * Adds markers for cached points inside the given bounds, but only when those bounds overlap
     * the configured region. Drawn points leave the cache, so a later call for an overlapping view
     * adds only the new ones.
     */
    public void loadMapDataAuto(double minlat, double maxlat, double minlon, double maxlon){
        options.clear();
        // only continue when the visible area overlaps the configured region
        if (!((this.minlat<=minlat && minlat<=this.maxlat) || (this.minlat<=maxlat && maxlat<=this.maxlat) || (minlat<=this.minlat && this.minlat<=maxlat) || (minlat<=this.maxlat && this.maxlat<=maxlat))) return;
        // Worked example for the latitude test above: configured 30 to 31 and visible 30.5 to 31.5
        // overlap because 30.5 lies in 30 to 31; visible 32 to 33 fails all four clauses and
        // returns.
        if (!((this.minlon<=minlon && minlon<=this.maxlon) || (this.minlon<=maxlon && maxlon<=this.maxlon) || (minlon<=this.minlon && this.minlon<=maxlon) || (minlon<=this.maxlon && this.maxlon<=maxlon)))  return;

        options = new ArrayList<>();

        List<EprModel> addModels = new ArrayList<>();

        synchronized (cacheModels) {
        // Removing at i and stepping i back keeps the element that moved into slot i from being
        // skipped.
        for (int i=0;i<cacheModels.size();i++) {
            EprModel model = cacheModels.get(i);
            if (minlat<=model.getLat() && model.getLat()<=maxlat){
                if (minlon<=model.getLon() && model.getLon()<=maxlon){
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromView(getPoint(model.getGrade(),model.getOpenflag()));
                    OverlayOptions option = new MarkerOptions().position(new LatLng(model.getLat(), model.getLon())).icon(bd).zIndex(3);
                    options.add(option);
                    addModels.add(model);
                    cacheModels.remove(i);
                    i--;
                }
            }
        }
        }
        // Markers are paired with addModels by position, and each gets its flagId and subdisid so
        // the marker click listener can find the point in mapPoints.
        if (options.size()>0) {
            List<Overlay> markers = mBaiduMap.addOverlays(options);
            for (int i = 0; i < markers.size(); i++) {
                EprModel eprModel = addModels.get(i);
                Marker marker = (Marker) markers.get(i);
                Bundle mBundle = new Bundle();
                mBundle.putInt("index", eprModel.getFlagId());
                mBundle.putString("subdisid", eprModel.getSubdisid());
                marker.setExtraInfo(mBundle);
            }

        }
    }

    /**
     * Treats the cities as the same when either name contains the other, so a name with or without
     * a suffix still matches.
     */
    public boolean isSameCity(){
        return baseActivity.currentCity.contains(baseActivity.selectCity) || baseActivity.selectCity.contains(baseActivity.currentCity);
    }


    /**
     * Maps the one-based sort to its rule's id, or -1 with no rules or when sort is past the last
     * rule; for example sort 3 with two rules gives -1.
     */
    int getSortIdBySort(){
        List<SortRuleModel> sortRuleModels = baseActivity.h5CacheModel == null ? null : baseActivity.h5CacheModel.getSortrules();
        int sortId = -1;
        if (sortRuleModels==null || sortRuleModels.size() == 0 || sort - 1 >= sortRuleModels.size()){

        }else {
            sortId =  sortRuleModels.get(sort-1).getId();
        }
        return sortId;
    }

    /**
     * Checks the button of the rule that opened the pop, shows the option's name on it and reloads
     * page 0 with that option.
     */
    @Override
    public void sortDidSelected(SortRuleOptionModel model) {
        RadioButton button = (RadioButton) sort_btn_g.findViewById(new int[]{R.id.top_menu_1, R.id.top_menu_2,
                R.id.top_menu_3, R.id.top_menu_4}[sort - 1]);
        button.setChecked(true);
        button.setText(model.getName());
        sortOption = model.getId();
        page=0;
        LatLng latLng = ((MainActivity) getActivity()).mLatlng;
        queryListData(latLng, this.getSortIdBySort(), sortOption, page, pagesize);
    }

    @Override
    public void sortDidDismiss(boolean didSel) {
        RadioButton button = (RadioButton) sort_btn_g.findViewById(new int[]{R.id.top_menu_1, R.id.top_menu_2,
                R.id.top_menu_3, R.id.top_menu_4}[sort - 1]);
        if (!didSel){
            sortOption = -1;
            sort=1;
            button.setChecked(false);
        }
    }


}
