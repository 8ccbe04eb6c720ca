/*
 * Collects a car that is not in the user's list (brand, plate number and optional insurance) and
 * opens the rescue business screen with it. The brand comes back from BrandActivity through
 * onActivityResult, and the insurance comes from a dialog callback. Each keeps its display text in
 * the view and its id in the view's tag. The action bar's right button leads to
 * openRescueBusiness, which checks the text and copies the ids from the tags into a new Car.
 */
package com.cynetra.chetubang.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.BrandActivity;
import com.cynetra.chetubang.dialog.CustomCarInsuranceDialog;
import com.cynetra.chetubang.entity.Car;

import java.util.HashMap;

public class RescueOtherCarActivity extends BaseActivity
{	
	@ViewID(id = R.id.brand) private TextView brand;
	@ViewID(id = R.id.carNum) private EditText carNumberText;
	@ViewID(id = R.id.insurance) private TextView insurance;		
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rescue_other_car);
		
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the one onClick uses for BrandActivity. The brand id goes into the
		// tag because openRescueBusiness reads it from there.
		if (requestCode == 100 && resultCode == RESULT_OK)
		{
			String brandId = data.getStringExtra("brandId");
			String brandValue = data.getStringExtra("brand");
			brand.setText(brandValue);
			brand.setTag(brandId);
		}
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		initActionBarDefault("救援其他车辆", "确定");
		ActionBar bar = getSupportActionBar();
		// The custom action bar's right button is wired here, not in initEvents; onClick
		// dispatches it by id like the other views.
		bar.getCustomView().findViewById(R.id.rightBtn).setOnClickListener(this);
	}
	
	@Override
	protected void init()
	{	
		super.init();
	}

	@Override
	protected void initEvents()
	{	
		super.initEvents();
		findViewById(R.id.brand).setOnClickListener(this);
		findViewById(R.id.insurance).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{	
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.rightBtn:
			openRescueBusiness();
			break;

		case R.id.brand:
			Intent brandIntent = new Intent(this,BrandActivity.class);
			startActivityForResult(brandIntent, 100);
			break;
			
		case R.id.insurance:
			CustomCarInsuranceDialog carInsuranceDialog = new CustomCarInsuranceDialog();
			carInsuranceDialog.setDialogInterface(new CustomCarInsuranceDialog.DialogInterface()
			{	
				@Override
				public void itemOnClick(HashMap<String, String> map)
				{
					String title = map.get("insurance");
					// A blank insurance name leaves the previous text and tag unchanged.
					if (title != null && !"".equals(title.trim()))
					{
						// Long names are shortened for display only. For example, a 13-character
						// name shows its first 10 characters plus "...", while the tag still gets
						// the full id.
						if (title.length() > 10)
						{
							insurance.setText(title.substring(0, 10) + "...");
						}
						else
						{
							insurance.setText(title);
						}
						insurance.setTag(map.get("id"));
					}
				}
			});
			carInsuranceDialog.show(getSupportFragmentManager(), "carInsuranceDialog");
			break;

		default:
			break;
		}
	}

	private void openRescueBusiness()
	{
		String brandName = brand.getText() + "";
		if (brandName == null || "".equals(brandName.trim()))
		{
			showToast("请选中车辆品牌");
			return;
		}
		// Without a brand picked this is whatever tag the view already has.
		String brandId = (String) brand.getTag();
		String carNum = carNumberText.getText()+"";
		// The trimmed plate must be 7 to 10 characters long, but the untrimmed text is what goes
		// into the Car.
		if (carNum == null || carNum.trim().length() < 7 || carNum.trim().length() > 10)
		{
			showToast("请输入7到10位的完整车牌号!");
			return;
		}
		Car car = new Car();
		car.setLicense_plate(carNum);
		car.setBrand_id(brandId);
		// Without an insurance chosen in the dialog, this passes whatever tag the view already
		// has.
		car.setInsuranceId((String) insurance.getTag());
		startActivity(new Intent(mContext, RescueBusinessActivity.class).putExtra("car", car));
	}
}
