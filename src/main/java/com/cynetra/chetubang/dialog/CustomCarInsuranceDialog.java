/*
 * Bottom-anchored dialog, half the screen tall, that lists insurance entries fetched page by page
 * into a pull-to-refresh list. Refresh resets page_index to 0, and load-more increments it before
 * each request. The response handler turns each Insurance into an id/insurance map, replacing the
 * shared list on page 0 and appending to it otherwise. Tapping a row reads both texts back from
 * the row, hands them to the optional DialogInterface and dismisses.
 */
package com.cynetra.chetubang.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Insurance;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

public class CustomCarInsuranceDialog extends BaseFragment implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	static CustomCarInsuranceDialog dialog = null;

	private DialogInterface dialogInterface;
	private RefreshListView mRefreshListView;
	/**
	 * This is the adapter's backing list. It is only cleared or appended in place, so the adapter
	 * built in onCreateView keeps showing it.
	 */
	private final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter = null;

	int page_index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置 Dialog 显示样式
		setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_carinsurance, null);

		mRefreshListView = (RefreshListView) view.findViewById(R.id.refreshListView);
		adapter = new SimpleAdapter(mApplication, list, R.layout.list_item_car_insurance, new String[] { "id", "insurance" }, new int[] { R.id.id, R.id.insurance });
		mRefreshListView.setAdapter(adapter);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnItemClickListener(this);
		mRefreshListView.onManualRefresh();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		// The window is the full screen width and half the screen height, so a 1080x1920 display
		// gives 1080x960.
		window.setLayout(dm.widthPixels, dm.heightPixels / 2); // 设置dialog宽度
		window.setWindowAnimations(R.style.Animation_Dialog_Bottom); // 添加动画
		getDialog().setCanceledOnTouchOutside(false);
	}

	public void setDialogInterface(DialogInterface dialogInterface) {
		this.dialogInterface = dialogInterface;
	}

	public interface DialogInterface {
		void itemOnClick(HashMap<String, String> map);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Values are taken from the row's text views, not from list by position. If either view is
		// missing, the tap is ignored and the dialog stays open.
		TextView idTxt = (TextView) view.findViewById(R.id.id);
		if (idTxt != null) {
			TextView insuranceTxt = (TextView) view.findViewById(R.id.insurance);
			if (insuranceTxt != null) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", idTxt.getText() + "");
				map.put("insurance", insuranceTxt.getText() + "");
				if (dialogInterface != null) {
					dialogInterface.itemOnClick(map);
				}
				dismiss();
			}
		}
	}

	@Override
	public void onRefresh() {
		System.out.println("刷新");
		page_index = 0;
		getInsuranceDic();
	}

	@Override
	public void onLoadMore() {
		System.out.println("加载更多");
		// page_index is raised before the request is sent, and the error handler lowers it again,
		// so the same page is asked for on the next try.
		page_index++;
		getInsuranceDic();
	}

	private void getInsuranceDic() {
		String url = "http://203.0.113.10:7001/services/rescue/gainInsuranceDic";
		HashMap<String, Object> map = new HashMap<>();
		// page_index is sent as a number, while page_size is sent as the string "10".
		map.put("page_index", page_index);
		map.put("page_size", "10");

		String requestBody = JsonUtils.getParams(map);

		CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The refresh indicator is stopped before parsing, so it ends even when the body
				// doesn't parse into a list.
				mRefreshListView.onRefreshComplete();
				List<Insurance> insurances = JsonUtils.fromJson(response, new TypeToken<List<Insurance>>() {
				}.getType());
				// A null parse result leaves the list and adapter untouched.
				if (insurances == null) {
					return;
				}
				List<HashMap<String, String>> newlist = new ArrayList<HashMap<String, String>>();
				for (Insurance insurance : insurances) {
					HashMap<String, String> map = new HashMap<>();
					map.put("id", insurance.getInsurance_id());
					map.put("insurance", insurance.getInsurance());
					newlist.add(map);
				}
				// page_index is read when the response arrives. A page-0 result replaces the whole
				// list, and later pages are added to the end.
				if (page_index == 0) {
					list.clear();
				}
				list.addAll(newlist);
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The value is lowered only above zero, so a failed refresh stays on page 0. For
				// example, a failed load-more from 2 to 3 goes back to 2.
				if (page_index > 0) {
					page_index--;
				}
				mRefreshListView.onRefreshComplete();
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});

		executeRequest(request);
	}
}
