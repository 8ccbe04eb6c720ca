/*
 * Lets the user compose a topic for the circle passed in the "circle" extra, made of text, an
 * optional cropped image and an optional recorded voice clip, and posts it to the chat service.
 * The image and the voice come from child activities started for result. onActivityResult keeps
 * the image path in the ImageView's tag and gives the voice path and seconds to the
 * VoiceStateView, then makes each view visible. View visibility is the shared state: a long press
 * hides an attachment after confirmation, and sendTopic encodes only attachments whose view is
 * shown. On success the activity returns RESULT_OK and finishes.
 */
package com.cynetra.chetubang.activity.find;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.RecordAudioActivity;
import com.cynetra.chetubang.common.SelectImageActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Circle;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.FileUtil;
import com.cynetra.chetubang.util.JsonUtils;
import com.cynetra.chetubang.view.VoiceStateView;

import java.io.File;
import java.util.HashMap;

import me.mivolix.selectphoto.PhotoSize;

public class SendTopicActivity extends BaseActivity implements View.OnLongClickListener{
	
	@ViewID(id = R.id.imageView)
	private ImageView imageView;
	@ViewID(id = R.id.content)
	private EditText contentText;
	@ViewID(id = R.id.voiceStateView)
	private VoiceStateView voiceStateView;
	
	/**
	 * Request codes that tell the two child activities apart in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 0;
	private static final int REQUEST_VOICE = 1;
	
	/**
	 * Read from the "circle" extra in init; sendTopic sends its group id as chat_group_id.
	 */
	private Circle mCircle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_topic);
		
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		initActionBarDefault("发布话题", "发送");
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		
		// The activity handles both clicks (onClick) and long presses (onLongClick) itself,
		// telling the views apart by id.
		findViewById(R.id.addImage).setOnClickListener(this);
		imageView.setOnLongClickListener(this);
		
		findViewById(R.id.addVoice).setOnClickListener(this);
		voiceStateView.setOnLongClickListener(this);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mCircle = (Circle) getIntent().getSerializableExtra("circle");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()) {
			// The action bar's right button starts the post.
			case R.id.rightBtn:
				sendTopic();
				break;
			
			case R.id.addImage:
				Intent imageIntent = new Intent(this, SelectImageActivity.class);
				// 设置300*300裁剪输出
				imageIntent.putExtra("photoSize", new PhotoSize(1, 1, 300, 300));
				startActivityForResult(imageIntent, REQUEST_IMAGE);
				break;
				
			case R.id.addVoice:
				startActivityForResult(new Intent(mContext, RecordAudioActivity.class), REQUEST_VOICE);
				break;
		}
	}

	/**
	 * Both cases only hide the view after confirmation and leave the stored path as it is. Because
	 * sendTopic checks isShown, a hidden attachment is not sent. Returning true consumes the long
	 * press, so no click follows it.
	 */
	public boolean onLongClick(View v) {
		AlertDialog.Builder builder;
		switch(v.getId()) {
			case R.id.imageView:
				builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("删除该图片？");
				builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						imageView.setVisibility(View.GONE);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				break;
				
			case R.id.voiceStateView:
				builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("删除该语音？");
				builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						voiceStateView.setVisibility(View.GONE);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				break;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker or recorder leaves the current
		// attachment unchanged.
		switch (resultCode) {
			case RESULT_OK:
				switch(requestCode) {
					case REQUEST_IMAGE:
						String path = data.getStringExtra("path");
						Bitmap bmp = BitmapFactory.decodeFile(path);
						imageView.setImageBitmap(bmp);
						// The path goes into the tag so that sendTopic can reread the file when
						// posting.
						imageView.setTag(path);
						imageView.setVisibility(View.VISIBLE);
						break;
						
					case REQUEST_VOICE:
						File file = (File) data.getSerializableExtra("audioFile");
							
						long time = data.getLongExtra("time", 0);
						// The time extra is divided by 1000 and truncated, for example 4500
						// becomes 4.
						voiceStateView.setVoice(file.getPath(), (int)(time / 1000));
						voiceStateView.setVisibility(View.VISIBLE);
						break;
				}
				break;
		}
	}
	
	/**
	 * Builds one request body from the text and the base64-encoded attachment bytes. It sends only
	 * when there is something to post, then waits behind a progress dialog for the response.
	 */
	public void sendTopic() {
		String content = contentText.getText().toString();
		String picBase64 = "";
		// isShown is false once the view is set to GONE, so a removed image leaves picBase64
		// empty.
		if(imageView.isShown()) {
			File imageFile = new File(imageView.getTag().toString());
			if(imageFile.exists()) {
				picBase64 = Base64.encodeToString(FileUtil.getBytesFromFile(imageFile), Base64.DEFAULT);
			}
		}
		
		String voiceBase64 = "";
		int voiceLength = 0;
		if(voiceStateView.isShown()) {
			String voicePath = voiceStateView.getVoiceUrl();
			voiceBase64 = Base64.encodeToString(FileUtil.getBytesFromFile(new File(voicePath)), Base64.DEFAULT);
			voiceLength = voiceStateView.getVoiceLength();
		}
		
		// Sends if any of trimmed text, image or voice is non-empty. Text made only of whitespace,
		// with no attachment, ends in the toast instead.
		if(!"".equals(content.trim()) || !TextUtils.isEmpty(picBase64) || !TextUtils.isEmpty(voiceBase64)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			// reply_type 0 and topic_id -1 are sent unchanged for every new topic.
			data.put("reply_type", 0);
			data.put("chat_group_id", mCircle.getGroupId());
			data.put("topic_id", -1);
			
			User user = GlobalData.getInstance().getUser();
			// Without a logged-in user, -1 is sent as user_id.
			data.put("user_id", user == null ? -1 : user.getUserId());
			
			data.put("content", content);
			data.put("pic_base64", picBase64);
			data.put("voice_base64", voiceBase64);
			data.put("voice_length", voiceLength);
			
			Location location = GlobalData.getInstance().getLocationCache();
			data.put("address", location.getAddrstr());
			// Province, city and district are joined with no separator.
			data.put("topic_address", location.getProvince() + location.getCity() + location.getDistrict());
			
			String params = JsonUtils.getParams(data);
			String url = "http://203.0.113.10:7001/services/chat/speakMessage";
			CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Both callbacks close the progress dialog opened after the request is queued.
					stopProgressDialog();
					
					// TopicActivity reacts to RESULT_OK by refreshing its list.
					setResult(RESULT_OK);
					finish();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					stopProgressDialog();
					showToast(VolleyErrorHelper.getMessage(error));
				}
			});
			executeRequest(request);
			startProgressDialog("发送中...");
		} else {
			showToast("不能发布空话题");
		}
	}
	
}
