/*
 * Collects a vehicle's plate, type, frame, engine and registration numbers plus a province and
 * city, and hands them as a Car and two code extras to ViolationDetailsActivity. On creation it
 * requests an options list from the server, which fills vehicle_type and addressItem. The type
 * dialog and AddressActivity can only open once those lists hold data. The chosen region comes
 * back through onActivityResult, which stores its codes and sets hints for the three number
 * fields.
 */
package com.cynetra.chetubang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.AddressActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.dialog.CustomCarTypeDialog;
import com.cynetra.chetubang.entity.Address;
import com.cynetra.chetubang.entity.Car;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;
import com.cynetra.chetubang.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViolationQueryActivity extends BaseActivity {
	@ViewID(id = R.id.address_layout)
	private RelativeLayout address_layout;
	@ViewID(id = R.id.vehicle_type_layout)
	private RelativeLayout vehicle_type_layout;
	@ViewID(id = R.id.address_txt)
	private TextView address_txt;
	@ViewID(id = R.id.vehicle_type_txt)
	private TextView vehicle_type_txt;
	@ViewID(id = R.id.license_plate)
	private EditText license_plate;
	@ViewID(id = R.id.vehicle_frame_number)
	private EditText vehicle_frame_number;
	@ViewID(id = R.id.engine_number)
	private EditText engine_number;
	@ViewID(id = R.id.vehicle_register_number)
	private EditText vehicle_register_number;
	/**
	 * province_code and city_code stay empty until AddressActivity returns a result;
	 * queryViolation forwards them beside the Car.
	 */
	private String province_code="";
	private String city_code="";
	/**
	 * Vehicle types from the options response, each a map with "id" and "car"; while it is still
	 * empty the type picker shows a toast instead of opening.
	 */
	private final List<HashMap<String, String>> vehicle_type = new ArrayList<HashMap<String, String>>();
	/**
	 * Provinces built by getParamNetWork, each holding its cities as children; the whole list goes
	 * to AddressActivity.
	 */
	private final List<Address> addressItem = new ArrayList<Address>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violationquery);
		initViews();
		initEvents();
		// init runs before the options request, so a type label prefilled from the intent car is
		// already on screen when the response looks for a matching id.
		init();
		getParamNetWork();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("违章查询", "查询");
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		findViewById(R.id.rightBtn).setOnClickListener(new myOnClickListener());
		address_layout.setOnClickListener(new myOnClickListener());
		vehicle_type_layout.setOnClickListener(new myOnClickListener());
	}

	@Override
	protected void init() {
		super.init();
		// An optional "car" extra prefills the form; without it the fields keep their layout
		// defaults and address is never prefilled.
		Serializable object = getIntent().getSerializableExtra("car");
		if (object!=null) {
			Car car =(Car)object;
			vehicle_type_txt.setText(car.getVehicle_type());
			license_plate.setText(car.getLicense_plate());
			vehicle_frame_number.setText(car.getVehicle_frame_number());
			engine_number.setText(car.getEngine_number());
			vehicle_register_number.setText(car.getVehicle_register_number());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code used when opening AddressActivity; resultCode is not checked, so
		// any result that carries data updates the region.
		if (requestCode==100&&data!=null) {
			province_code=data.getStringExtra("province_code");
			city_code=data.getStringExtra("city_code");
			// A missing extra becomes the text "null" in this concatenation.
			address_txt.setText(data.getStringExtra("province")+data.getStringExtra("city_name"));
			address_txt.setError(null);
			
			
			// The three hint blocks share one scheme: flag "1" asks for the field, count "0" asks
			// for the full value, and any other count N asks for the last N characters, e.g.
			// classno "6" gives a last-6 hint; any flag other than "1" clears the hint.
			if ("1".equals(data.getStringExtra("classa"))) {
				
				if ("0".equals(data.getStringExtra("classno"))) {
					vehicle_frame_number.setHint("请输入完整的车架号!");
				}else {
					vehicle_frame_number.setHint("请输入车架号后"+data.getStringExtra("classno")+"位!");
				}
				
			}else {
				vehicle_frame_number.setHint("");
			}
			if ("1".equals(data.getStringExtra("engine"))) {
				if ("0".equals(data.getStringExtra("engineno"))) {
					engine_number.setHint("请输入完整的发动机号!");
				}else {
					engine_number.setHint("请输入发动机号后"+data.getStringExtra("engineno")+"位!");
				}
				
			}else {
				engine_number.setHint("");
			}
			if ("1".equals(data.getStringExtra("regist"))) {
				if ("0".equals(data.getStringExtra("registno"))) {
					vehicle_register_number.setHint("请输入完整的登记证书号!");
				}else {
					vehicle_register_number.setHint("请输入登记证书号后"+data.getStringExtra("registno")+"位!");
				}
				
			}else {
				vehicle_register_number.setHint("");
			}
		}
	}

	/**
	 * 查询违章
	 */
	private void queryViolation() {
		
		// Only region, type and plate go through StringUtil.inputCheck; the other three fields are
		// copied as they are, empty or not.
		if (!StringUtil.inputCheck(address_txt)) {
			return;
		}
		if (!StringUtil.inputCheck(vehicle_type_txt)) {
			return;
		}
		if (!StringUtil.inputCheck(license_plate)) {
			return;
		}
		Car car=new Car();
		// Appending "" turns the Editable into a String.
		car.setLicense_plate(license_plate.getText()+"");
		// The tag, not the visible text, carries the type id set by the dialog. A car passed in
		// through the intent sets only the text, and the options response gives it the id of the
		// type with that label; with no such type the tag stays null and is sent as "null".
		car.setVehicle_type(vehicle_type_txt.getTag()+"");
		car.setEngine_number(engine_number.getText()+"");
		car.setVehicle_frame_number(vehicle_frame_number.getText()+"");
		car.setVehicle_register_number(vehicle_register_number.getText()+"");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("car", car);
		intent.putExtras(bundle);
		intent.putExtra("province_code", province_code);
		intent.putExtra("city_code", city_code);
		intent.setClass(this, ViolationDetailsActivity.class);
		startActivity(intent);
	}

	/**
	 * initEvents makes a separate instance per view; it holds no state, so all behave alike.
	 */
	private class myOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Bundle bundle;
			Intent intent;
			switch (view.getId()) {
			case R.id.rightBtn:
				System.out.println("查询"); 
				queryViolation();
				break;
			case R.id.vehicle_type_layout:
				CustomCarTypeDialog dialog = new CustomCarTypeDialog();
				bundle = new Bundle();
				// vehicle_type is final and never null, so the size test decides; an empty list
				// means the options response has not been parsed.
				if (vehicle_type!=null&&vehicle_type.size()!=0) {
					// The cast holds because the list is created as an ArrayList, which is
					// Serializable.
					bundle.putSerializable("list", (Serializable)vehicle_type);
					dialog.setArguments(bundle);
					dialog.setDialogInterface(new CustomCarTypeDialog.DialogInterface() {
						@Override
						public void itemOnClick(HashMap<String, String> map) {
							vehicle_type_txt.setText(map.get("car"));
							// The tag holds the id that queryViolation sends; the text is only the
							// label.
							vehicle_type_txt.setTag(map.get("id"));
							vehicle_type_txt.setError(null);
						}
					});
					dialog.show(getSupportFragmentManager(), "dialog");
					
				}else {
					showToast("网络不给力,请检查网络!");
				}
				break;
			case R.id.address_layout:
				intent = new Intent();
				intent.setClass(ViolationQueryActivity.this,
						AddressActivity.class);
				bundle = new Bundle();
				// As with the type list, addressItem stays empty until the options response is
				// parsed.
				if (addressItem!=null&&addressItem.size()!=0) {
					bundle.putSerializable("list", (Serializable)addressItem);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				}else {
					showToast("网络不给力,请检查网络!");
				}
				break;
			}
		}
	}
	
	/**
	 * 获取查询参数
	 */
	private void getParamNetWork() {
		String url = "http://203.0.113.10:7001/services/car/options";
		HashMap<String, Object> map=new HashMap<String, Object>();
		User user=GlobalData.getInstance().getUser();
		// -1 is sent as user_id when no user is stored.
		map.put("user_id",user==null?-1:user.getUserId());
		map.put("query_type", "0");
		map.put("province_code", "");
		String body=JsonUtils.getParams(map);
		CustomRequest request = new CustomRequest(url,body,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				stopProgressDialog();
				try {
					// The response is parsed once per top-level key; a missing key or field throws
					// into the catch below, keeping whatever was already added.
					JSONArray car_type_array=new JSONObject(response).getJSONArray("car_type_array");
			        for (int i = 0; i < car_type_array.length(); i++)
					 {
			        	JSONObject object=(JSONObject)car_type_array.get(i);
			        	HashMap<String, String>  hashMap=new HashMap<String, String>();
			        	hashMap.put("id", object.getString("id"));
			        	hashMap.put("car", object.getString("car"));
			        	vehicle_type.add(hashMap);
			        	// Matching the label against the current text gives an id to a type
			        	// prefilled from the intent car.
			        	if (object.getString("car").equals(vehicle_type_txt.getText()+"")) {
			        		vehicle_type_txt.setTag(object.getString("id"));
			        	}
					 }
					
					JSONObject province_city_list = new JSONObject(response).getJSONObject("province_city_list");
					// province_city_list is an object keyed by province code; each value has a
					// "province" name and a "citys" array.
					Iterator<String> item = province_city_list.keys();
					
					while (item.hasNext()) {
						String key = item.next();
						JSONObject provinceItem=province_city_list.getJSONObject(key);
						Address province_Entity = new Address();
						// The province entry keeps its key in city_code; each city is read by
						// JsonUtils.fromJson and then given the province name and the same key as
						// province_code.
						province_Entity.setCity_code(key);
						province_Entity.setProvince(provinceItem.getString("province"));
						JSONArray cityItem = provinceItem.getJSONArray("citys");
						List<Address> childCities = new ArrayList<Address>();
						for (int i = 0; i < cityItem.length(); i++) {
							Address city_Entity = JsonUtils.fromJson(
									cityItem.get(i).toString(), Address.class);
							city_Entity.setProvince(provinceItem.getString("province"));
							city_Entity.setProvince_code(key);
							childCities.add(city_Entity);
						}
						province_Entity.setChildCity(childCities);
						addressItem.add(province_Entity);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
		// The progress dialog is shown after the request is queued; both listeners stop it.
		startProgressDialog("加载违章查询支持地区....");
	}
}
