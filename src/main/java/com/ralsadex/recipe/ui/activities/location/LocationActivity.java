package com.ralsadex.recipe.ui.activities.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.LocationEntity;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.adapters.LocationAdapter;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 定位页面
 * 
 */
public class LocationActivity extends NetworkBaseActivity implements TencentLocationListener {

    private ListView listView;
    private TencentLocationManager mLocationManager;
    private LocationAdapter mAdapter;
    private List<LocationEntity> poiList;
    private ImageView checkedImg;
    private LocationEntity entity;

    /**
     * Set only when a row is picked, so finish() does not replace that row's result Intent with a
     * bare RESULT_OK.
     */
    private  boolean isResultData=false;

    // 获取内容布局
    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_location;
    }

    protected void onContentCreate(Bundle savedInstanceState, View rootView) {
        super.onContentCreate(savedInstanceState, rootView);
        listView = (ListView) this.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent i = new Intent();
                // The position indexes poiList directly because the adapter is given that same
                // list. When a location was passed in, it is row 0.
                i.putExtra("location", poiList.get(position));
                LocationActivity.this.setResult(Activity.RESULT_OK, i);

                isResultData=true;

                finish();
            }
        });
        checkedImg = (ImageView) this.findViewById(R.id.checked_img);
        mAdapter = new LocationAdapter(this);
        listView.setAdapter(mAdapter);

        init();
        loadRefresh();
    }

    private void init() {
        // A null extra means nothing was chosen before, so the checked image is shown. Otherwise
        // the passed entity is marked checked and later heads the list.
        entity = (LocationEntity) this.getIntent().getSerializableExtra("location");

        if (entity == null) {
            checkedImg.setVisibility(View.VISIBLE);
        } else {
            checkedImg.setVisibility(View.GONE);
            entity.setChecked(true);
        }
        mLocationManager = TencentLocationManager.getInstance(this);
        // Drops any registration of this listener before startLocation registers it again.
        mLocationManager.removeUpdates(this);
        mLocationManager.setCoordinateType(1);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitleText(R.string.get_location);
        this.setTitleIcon(R.drawable.btn_back_selector);
        this.enableBack(true);
    }

    protected void doReload() {
        super.doReload();
        startLocation();
    }

    /**
     * 启动定位请求
     */
    public void startLocation() {
        // 设置定位参数
        TencentLocationRequest request = TencentLocationRequest.create().setInterval(5000)
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_POI);// 设置定位周期(位置监听器回调周期)为5s

        // Updates arrive every 5 s at POI level until onDestroy removes the listener. Each update
        // rebuilds the list.
        mLocationManager.requestLocationUpdates(request, this);
    }

    @Override
    protected void onDestroy() {
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            // A fresh list on every update keeps the passed entity at index 0 and stops results
            // from piling up across updates.
            poiList = new ArrayList<LocationEntity>();

            if (entity != null) {
                poiList.add(entity);
            }

            for (int i = 0; i < location.getPoiList().size(); i++) {
                LocationEntity locationEntity = new LocationEntity();
                TencentPoi poi = location.getPoiList().get(i);
                // POIs named like the passed entity are skipped so that it shows once, at the top.
                // For example, entity "A" with POIs A and B gives [A (passed), B].
                if (entity != null && poi.getName().equals(entity.getName())) {

                } else {
                    locationEntity.setName(poi.getName());
                    locationEntity.setAddress(poi.getAddress());
                    locationEntity.setLatitude(poi.getLatitude());
                    locationEntity.setLongitude(poi.getLongitude());
                    // The city comes from the fix, not the POI, so every entry shares it.
                    locationEntity.setCity(location.getCity());
                    poiList.add(locationEntity);
                }
            }
            // The list is empty only when nothing was passed in and no POI came back.
            if (poiList != null && !poiList.isEmpty()) {
                showContent();
                mAdapter.setData(poiList);
                mAdapter.notifyDataSetChanged();
            } else {
                showFail();
            }
        } else {
            showFail();
        }
    }

    public void onStatusUpdate(String name, int status, String desc) {
    }

    public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // The result code is always RESULT_OK. Callers tell a pick from a back press only by the
        // presence of the "location" extra.
        if(!isResultData)
            this.setResult(Activity.RESULT_OK);


        super.finish();

    }
}
