/*
 * Builds the discovery tab screen and turns taps on its four entries into launches of the scan,
 * nearby, circle and activity screens. onCreateView inflates the layout and wires the click
 * listener before returning the view, and onClick picks the target screen by the tapped view's id.
 */
package com.cynetra.chetubang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.find.ActivityActivity;
import com.cynetra.chetubang.activity.find.CircleActivity;
import com.cynetra.chetubang.activity.find.NearbyActivity;
import com.cynetra.chetubang.activity.find.ScanActivity;

/**
 * 发现
 */
public class MainTab3Fragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the layout's root are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.fragment_main_tab3, null);
		initEvents(view);
		return view;
	}

	@Override
	protected void initEvents(View view) {
		// Runs the base class's setup first; each of the four ids must exist in
		// fragment_main_tab3, or findViewById returns null here.
		super.initEvents(view);
		view.findViewById(R.id.scan).setOnClickListener(this);
		view.findViewById(R.id.nearby).setOnClickListener(this);
		view.findViewById(R.id.circle).setOnClickListener(this);
		view.findViewById(R.id.activity).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other id falls through with no action.
		switch (v.getId()) {
		case R.id.scan:
			startActivity(new Intent(mContext, ScanActivity.class));
			break;
		case R.id.nearby:
			startActivity(new Intent(mContext, NearbyActivity.class));
			break;
		case R.id.circle:
			startActivity(new Intent(mContext, CircleActivity.class));
			break;
		case R.id.activity:
			startActivity(new Intent(mContext, ActivityActivity.class));
			break;
		}
	}

}
