/*
 * Shows a topic and its paged comments, and posts text or voice comments, optionally as replies to
 * a tapped comment. mDatas holds the Topic at index 0 followed by Comment objects. onRefresh
 * resets page_index to 0 and rebuilds the list, while onLoadMore appends the next page. Typed text
 * and recorded voice both go through commentOrReply, which reads the mContent, voiceBase64 and
 * voiceLength fields. Those fields are set just before the call and cleared right after it. A
 * successful post triggers a full refresh. The toggle switches between the keyboard and voice
 * panels.
 */
package com.cynetra.chetubang.activity.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.CommentAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Circle;
import com.cynetra.chetubang.entity.Comment;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.Topic;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.FileUtil;
import com.cynetra.chetubang.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;
import me.mivolix.voicebutton.view.VoiceButton;

/**
 * 话题详情及评论页面
 */
public class CommentActivity extends BaseActivity implements
		RefreshListView.OnRefreshListener, CompoundButton.OnCheckedChangeListener,
		VoiceButton.OnRecordVoiceListener, AdapterView.OnItemClickListener {

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;

	@ViewID(id = R.id.linearLayout_keyboard)
	private LinearLayout linearLayoutKeyboard;

	@ViewID(id = R.id.voiceButton)
	private VoiceButton voiceButton;

	@ViewID(id = R.id.linearLayout_voice)
	private LinearLayout linearLayoutVoice;

	@ViewID(id = R.id.content)
	private EditText contentText;

	@ViewID(id = R.id.volume)
	private ImageView volumeView;

	@ViewID(id = R.id.linearLayout_reply)
	private LinearLayout linearLayoutReply;

	@ViewID(id = R.id.reply)
	private TextView replyView;

	/**
	 * Mixed list: the Topic first, then Comment instances, so items must be cast by position.
	 */
	private final List<Object> mDatas = new ArrayList<Object>();

	private CommentAdapter mAdapter;

	private Circle mCircle;

	private Topic mTopic;

	/**
	 * Zero-based page number sent to the server. onLoadMore increments it, and a failed request
	 * rolls it back.
	 */
	private int page_index;

	/**
	 * Text handed to commentOrReply through this field. It is cleared after each send.
	 */
	private String mContent;

	/**
	 * 语音信息
	 */
	private String voiceBase64;

	/**
	 * 语音秒数，整数
	 */
	private int voiceLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("话题详情", null);
		voiceButton.setVolumeView(volumeView);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		findViewById(R.id.cancel).setOnClickListener(this);
		((ToggleButton) findViewById(R.id.toggleButton))
				.setOnCheckedChangeListener(this);
		voiceButton.setOnRecordVoiceListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		// Both extras are read before the first refresh because getCommentList uses mTopic, and
		// commentOrReply uses mTopic and mCircle.
		mCircle = (Circle) getIntent().getSerializableExtra("circle");
		mTopic = (Topic) getIntent().getSerializableExtra("topic");
		mAdapter = new CommentAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.onManualRefresh();
	}

	@Override
	public void onRefresh() {
		page_index = 0;
		getCommentList();
	}

	@Override
	public void onLoadMore() {
		page_index++;
		getCommentList();
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("topic_id", mTopic.getTopicId());
		data.put("page_index", page_index);
		// Pages hold 12 comments, so page_index 2 asks for the third block of 12.
		data.put("page_size", 12);
		String body = JsonUtils.getParams(data);
		String url = "http://203.0.113.10:7001/services/chat/gaintopicinfo";
		CustomRequest request = new CustomRequest(url, body,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mRefreshListView.onRefreshComplete();
						stopProgressDialog();
						List<Comment> comments = JsonUtils.fromJson(response,
								new TypeToken<List<Comment>>() {
								}.getType());
						// A null parse result leaves the list as it was.
						if (comments != null) {
							// Page 0 clears the list and puts the topic back at the head; later
							// pages only append.
							if (page_index == 0) {
								mDatas.clear();
								mDatas.add(mTopic);
							}
							mDatas.addAll(comments);
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Undoing the increment lets the next load-more retry the same page. Page
						// 0 is never decremented below zero.
						if (page_index > 0) {
							page_index--;
						}
						mRefreshListView.onRefreshComplete();
						stopProgressDialog();
						showToast(VolleyErrorHelper.getMessage(error));
					}
				});
		executeRequest(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 1 is the topic itself (mDatas[0]), so tapping it cancels reply mode. Other rows
		// map to mDatas[position - 1]; for example, position 3 is mDatas[2], the second comment.
		if (position == 1) {
			linearLayoutReply.setVisibility(View.GONE);
		}else{
			Comment comment = (Comment) mAdapter.getItem(position - 1);
			replyView.setText("回复" + comment.getNickname());
			linearLayoutReply.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			linearLayoutKeyboard.setVisibility(View.GONE);
			linearLayoutVoice.setVisibility(View.VISIBLE);
		} else {
			linearLayoutVoice.setVisibility(View.GONE);
			linearLayoutKeyboard.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRecordVoice(File voiceFile, long voiceTime) {
		voiceBase64 = Base64.encodeToString(
				FileUtil.getBytesFromFile(voiceFile), Base64.DEFAULT);
		// voiceTime is in milliseconds and is truncated to whole seconds, so 2500 ms becomes 2.
		voiceLength = (int) (voiceTime / 1000);
		// A voice post carries no text, and any pending reply prefix is still added inside
		// commentOrReply.
		mContent = "";
		commentOrReply();
		// Clearing is safe because commentOrReply copies these values into its request map before
		// returning.
		voiceBase64 = null;
		voiceLength = 0;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.cancel:
			linearLayoutReply.setVisibility(View.GONE);
			break;
		case R.id.send:
			String content = contentText.getText().toString();
			// Whitespace-only input is ignored, so no request is sent and the field keeps its
			// text.
			if(!"".equals(content.trim())){
				mContent = content;
				commentOrReply();
				contentText.setText("");
				mContent = "";
			}
			break;
		}
	}

	/**
	 * 添加评论或者回复
	 */
	private void commentOrReply() {
		// isShown is true only when the reply bar and all its ancestors are visible. In that case
		// the body becomes the header text ("回复" plus nickname), a full-width colon, then the
		// content.
		if (linearLayoutReply.isShown()) {
			String head = replyView.getText().toString();
			mContent = head + "：" + mContent;
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		// reply_type is sent as 1 and pic_base64 as empty for every post from this screen.
		data.put("reply_type", 1);
		data.put("chat_group_id", mCircle.getGroupId());
		data.put("topic_id", mTopic.getTopicId());
		User user = GlobalData.getInstance().getUser();
		data.put("user_id", user == null ? -1 : user.getUserId());
		// Null or empty text and voice are both sent as "" so the keys are always present.
		data.put("content", TextUtils.isEmpty(mContent) ? "" : mContent);
		data.put("pic_base64", "");
		data.put("voice_base64", TextUtils.isEmpty(voiceBase64) ? "" : voiceBase64);
		data.put("voice_length", voiceLength);
		Location location = GlobalData.getInstance().getLocationCache();
		data.put("address", location.getAddrstr());
		// Province, city and district are joined with no separator.
		data.put("topic_address", location.getProvince() + location.getCity()
				+ location.getDistrict());
		String body = JsonUtils.getParams(data);
		String url = "http://203.0.113.10:7001/services/chat/speakMessage";
		CustomRequest request = new CustomRequest(url, body,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response body is ignored. Success reloads from page 0, and the
						// listeners of that reload stop the progress dialog.
						onRefresh();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						showToast(VolleyErrorHelper.getMessage(error));
					}
				});
		executeRequest(request);
		// The dialog is started after queuing the request. It is stopped either by the error
		// listener here or by the refresh that follows success.
		startProgressDialog("发送中...");
	}
}
