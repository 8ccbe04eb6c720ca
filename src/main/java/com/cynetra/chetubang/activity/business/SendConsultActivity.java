/*
 * Sends a consultation for the business whose id arrives in the intent, with text, an optional
 * photo and an optional address. The photo and address are picked in other activities and come
 * back through onActivityResult. The photo's file path is kept as the image view's tag, and a long
 * press can hide the photo again. sendConsult checks the text, gathers the user, the cached
 * location and the base64 photo into a JSON body and posts it. A progress dialog shows until a
 * callback closes it, and success returns RESULT_OK and finishes.
 */
package com.cynetra.chetubang.activity.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.SelectAddressActivity;
import com.cynetra.chetubang.common.SelectImageActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.FileUtil;
import com.cynetra.chetubang.util.JsonUtils;

import java.io.File;
import java.util.HashMap;

import me.mivolix.selectphoto.PhotoSize;

public class SendConsultActivity extends BaseActivity implements View.OnLongClickListener
{
	private static final int REQUEST_IMAGE = 0;//相册
	private static final int REQUEST_ADDRESS = 1;//选择详细地址
	
	@ViewID(id = R.id.address) private TextView addressView;
	@ViewID(id = R.id.content) private EditText contentText;
	@ViewID(id = R.id.imageView) private ImageView imageView;
	
	/**
	 * Read from the intent extra, 0 when absent, and sent as business_id.
	 */
	private int businessId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_consult);
		
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews()
	{	
		super.initViews();
		initActionBarDefault("我要咨询", "确认");
	}
	
	@Override
	protected void initEvents()
	{	
		super.initEvents();
		findViewById(R.id.addImage).setOnClickListener(this);
		imageView.setOnLongClickListener(this);
		findViewById(R.id.addAddress).setOnClickListener(this);
	}	
	
	@Override
	protected void init()
	{	
		super.init();
		Intent intent = getIntent();
		businessId = intent.getIntExtra("businessId", 0);
	}

	@Override
	public void onClick(View v)
	{	
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.rightBtn:
			sendConsult();
			break;
			
		case R.id.addImage:
			// SelectImageActivity gets this PhotoSize and hands back a file path under "path",
			// read in onActivityResult.
			PhotoSize photoSize = new PhotoSize(4, 3, 400, 300);
			startActivityForResult(new Intent(mContext, SelectImageActivity.class).putExtra("photoSize", photoSize), REQUEST_IMAGE);
			break;
			
		case R.id.addAddress:
			startActivityForResult(new Intent(mContext, SelectAddressActivity.class), REQUEST_ADDRESS);
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are handled; a cancelled picker leaves the form as it was.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_IMAGE:
				String path = data.getStringExtra("path");
				// A null path or missing file is ignored, keeping any earlier image. The tag set
				// below is the path sendConsult reads later.
				if (path != null && new File(path).exists())
				{
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					imageView.setImageBitmap(bitmap);
					imageView.setTag(path);
					imageView.setVisibility(View.VISIBLE);
				}
				break;
				
			case REQUEST_ADDRESS:
				addressView.setText(data.getStringExtra("address"));
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("删除该图片？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// This only hides the image and leaves the old path in the tag. sendConsult skips
				// the photo because the view is no longer shown.
				imageView.setVisibility(View.GONE);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
		
		return true;
	}
	
	private void sendConsult()
	{
		String content = contentText.getText().toString();
		String pic_base64 = "";
		// isShown is false when no image was picked or a long press hid it, so pic_base64 stays
		// empty.
		if (imageView.isShown())
		{
			File file = new File(imageView.getTag().toString());
			if (file.exists())
			{
				// The whole file is read into memory. Base64.DEFAULT inserts line breaks into the
				// encoded text.
				pic_base64 = Base64.encodeToString(FileUtil.getBytesFromFile(file), Base64.DEFAULT);
			}
		}
		String address = addressView.getText().toString();
		//判断是否为空
		if ("".equals(content.trim()))
		{
			// Whitespace-only text also counts as empty, and no request is sent.
			showToast("不能发布空话题");
		}
		else
		{
			String url = "http://203.0.113.1:7001/services/mobile/publishConsult";
			HashMap<String, Object> data = new HashMap<String, Object>();
			User user = GlobalData.getInstance().getUser();		
			// Without a logged-in user the post still goes out, with user_id -1.
			data.put("user_id", user == null ? -1 : user.getUserId());
			data.put("business_id", businessId);
			data.put("content", content);
			data.put("pic_base64", pic_base64);
			// Province, city, district and coordinates always come from the cached location, not
			// from the picked address.
			Location location = GlobalData.getInstance().getLocationCache();
			data.put("province", location.getProvince());
			data.put("city", location.getCity());
			data.put("area", location.getDistrict());
			// An empty picked address falls back to the cached location's address string.
			if (TextUtils.isEmpty(address))
			{
				address = location.getAddrstr();
			}
			data.put("detailaddress", address);
			data.put("latitude", location.getLatitude());
			data.put("longitude", location.getLongitude());
			String requestBody = JsonUtils.getParams(data);
			//创建请求对象
			CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					stopProgressDialog();
					// The response body is not inspected: any successful reply closes the screen
					// with RESULT_OK for the caller.
					setResult(RESULT_OK);
					finish();
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					stopProgressDialog();
					// On failure the screen stays open with the form still filled, so the user can
					// send again.
					showToast(VolleyErrorHelper.getMessage(error));
				}
			});
			//执行请求
			executeRequest(request);
			// The dialog starts right after the request is queued, and both callbacks stop it.
			startProgressDialog("发送咨询中...");
		}
	}
}
