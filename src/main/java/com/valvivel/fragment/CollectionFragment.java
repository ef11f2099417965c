package com.valvivel.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.valvivel.R;
import com.valvivel.adapter.EprListAdapter;
import com.valvivel.base.BaseFragment;
import com.valvivel.model.CacheModel;
import com.valvivel.model.EprModel;
import com.valvivel.util.StringUtil;
import com.valvivel.view.EprDetailActivity;
import com.valvivel.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Favourites tab: the pools saved by the detail screen's collect button for the current city.
 * Tabs are only hidden and shown, so the list is read again each time it comes into view.
 */
public class CollectionFragment extends BaseFragment {

    private MainActivity mainActivity;
    private ListView listView;
    private View nullView;
    private EprListAdapter adapter;
    private List<EprModel> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        initView(view);
        initEvent();
        initData();
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mainActivity = (MainActivity) getActivity();
        listView = (ListView) view.findViewById(R.id.id_collection_list);
        nullView = view.findViewById(R.id.id_collection_null);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EprModel eprModel = list.get(position);
                Intent eprIntent = new Intent(getActivity(), EprDetailActivity.class);
                eprIntent.putExtra("eprid", eprModel.getEprid());
                eprIntent.putExtra("eprName", eprModel.getName());
                startActivity(eprIntent);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        adapter = new EprListAdapter(mainActivity, list, R.layout.item_map_list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when the host resumes, e.g. back from the detail screen where the favourite
        // may have been removed.
        if (!isHidden()) {
            loadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadData();
        }
    }

    /**
     * Ids belong to the server of the city the favourite was saved in, so only the current
     * city's rows are listed.
     */
    private void loadData() {
        List<CacheModel> cacheModels = DataSupport.findAll(CacheModel.class);
        String city = cacheModels.size() > 0 ? cacheModels.get(0).getCity() : null;
        list.clear();
        if (StringUtil.isEmpty(city)) {
            list.addAll(DataSupport.findAll(EprModel.class));
        } else {
            list.addAll(DataSupport.where("city = ?", city).find(EprModel.class));
        }
        // The distance, in metres from the located position, is not stored with the favourite.
        LatLng latLng = mainActivity.mLatlng;
        if (latLng != null) {
            float[] results = new float[1];
            for (EprModel eprModel : list) {
                Location.distanceBetween(latLng.latitude, latLng.longitude, eprModel.getLat(), eprModel.getLon(), results);
                eprModel.setDistance(results[0]);
            }
        }
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            nullView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            nullView.setVisibility(View.VISIBLE);
        }
    }
}
