/*
 * Single-level brand picker. Two resource string arrays give parallel ids and names, the list
 * shows the names, and a tap returns the matching id and name with RESULT_OK.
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

/**
 * 选择汽车品牌，返回 "brandId" 和 "brand"
 */
public class BrandActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewID(id = R.id.listView)
    private ListView mListView;

    private String[] brandIds;
    private String[] brandNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("选择品牌", null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        // brand_ids and brand_names must have the same length and order, because one position
        // indexes both; a shorter id array throws ArrayIndexOutOfBoundsException on tap.
        brandIds = getResources().getStringArray(R.array.brand_ids);
        brandNames = getResources().getStringArray(R.array.brand_names);
        mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, brandNames));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The adapter is built directly on brandNames, so the row position equals the array index:
        // tapping the third row returns brandIds[2] and brandNames[2].
        intent.putExtra("brandId", brandIds[position]);
        intent.putExtra("brand", brandNames[position]);
        setResult(RESULT_OK, intent);
        finish();
    }
}
