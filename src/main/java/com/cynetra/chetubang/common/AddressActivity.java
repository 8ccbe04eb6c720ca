/*
 * Two-level picker on one list view. init reads the province list passed as the extra list. A tap
 * on a province swaps the adapter to that province's cities, and a tap on a city returns its codes
 * and query fields as result extras. Whether cities is null decides which level is showing, so
 * showProvinces clears it and back steps from cities to provinces before leaving.
 */
package com.cynetra.chetubang.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.entity.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章查询地区：先选省份，再选城市，把城市的查询条件返回给 ViolationQueryActivity
 */
public class AddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewID(id = R.id.listView)
    private ListView mListView;

    private List<Address> provinces;
    // 选中省份后为该省的城市，未选时为null
    private List<Address> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("选择省份", null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mListView.setOnItemClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void init() {
        super.init();
        // The caller must pass a List of Address under the extra list; without it provinces is
        // null and showProvinces fails on the loop.
        provinces = (List<Address>) getIntent().getSerializableExtra("list");
        showProvinces();
    }

    private void showProvinces() {
        // Clearing cities is what makes the next tap pick a province again.
        cities = null;
        List<String> names = new ArrayList<String>();
        for (Address province : provinces) {
            names.add(province.getProvince());
        }
        mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
        // BaseActivity's setTitle also updates the custom action bar title.
        setTitle("选择省份");
    }

    private void showCities(Address province) {
        // The province's child list becomes the table that list positions index into, in the same
        // order as the names shown.
        cities = province.getChildCity();
        List<String> names = new ArrayList<String>();
        for (Address city : cities) {
            names.add(city.getCity_name());
        }
        mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
        setTitle(province.getProvince());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes whichever list is shown, so the same number means a province or a
        // city depending on this check.
        if (cities == null) {
            showCities(provinces.get(position));
        } else {
            Address city = cities.get(position);
            Intent intent = new Intent();
            // All values come from the chosen city entry; the flag and number fields are passed
            // through unchanged for the caller.
            intent.putExtra("province_code", city.getProvince_code());
            intent.putExtra("city_code", city.getCity_code());
            intent.putExtra("province", city.getProvince());
            intent.putExtra("city_name", city.getCity_name());
            intent.putExtra("classa", city.getClassa());
            intent.putExtra("classno", city.getClassno());
            intent.putExtra("engine", city.getEngine());
            intent.putExtra("engineno", city.getEngineno());
            intent.putExtra("regist", city.getRegist());
            intent.putExtra("registno", city.getRegistno());
            // The caller's onActivityResult gets RESULT_OK with these extras; leaving with back
            // instead keeps the default cancelled result.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 城市列表返回省份列表
        if (cities != null) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }
}
