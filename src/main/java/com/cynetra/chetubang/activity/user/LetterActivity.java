/*
 * Runs a private chat screen: a message list, a text box and a hold-to-record voice button, with a
 * toggle that swaps the text and voice panels. Messages are fetched relative to the chat ids
 * already held. A pull-to-refresh asks for history older than minChatId and prepends it, and a
 * load-more asks for records after maxChatId and appends them. sendLetter posts a text or voice
 * message with the session fields from the intent, and on success calls onLoadMore so the new
 * message is fetched and shown.
 */
package com.cynetra.chetubang.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.LetterAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Letter;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信
 * 
 */
public class LetterActivity extends BaseActivity implements RefreshListView.OnRefreshListener, CompoundButton.OnCheckedChangeListener,
		VoiceButton.OnRecordVoiceListener {

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;
	@ViewID(id = R.id.content)
	private EditText contentText;
	@ViewID(id = R.id.linearLayout_keyboard)
	private LinearLayout linearLayoutKeyboard;
	@ViewID(id = R.id.linearLayout_voice)
	private LinearLayout linearLayoutVoice;
	@ViewID(id = R.id.voiceButton)
	private VoiceButton voiceButton;
	@ViewID(id = R.id.volume)
	private ImageView volumeView;

	private final List<Letter> mDatas = new ArrayList<Letter>();
	private LetterAdapter mAdapter;

	private int page_index;

	/**
	 * voiceBase64, voiceLength and mContent hold the payload for the next send; sendLetter reads
	 * mContent and voiceBase64 and then nulls them, so one send cannot repeat the other's content.
	 */
	private String voiceBase64;
	private int voiceLength;
	private String mContent;

	private int sessionId;
	private int serviceType;
	private int chatType;
	private int toUserId;
	private int fromUserId;
	/**
	 * True for a refresh (older records) and false for a load-more (newer ones); sendLetter also
	 * sends its current value.
	 */
	private boolean isHistory;
	/**
	 * minChatId and maxChatId are the chat ids of the first and last rows of mDatas; both stay 0
	 * until a reply brings rows.
	 */
	private int minChatId;
	private int maxChatId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_letter);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("私信", null);
		voiceButton.setVolumeView(volumeView);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		toggleButton.setOnCheckedChangeListener(this);

		voiceButton.setOnRecordVoiceListener(this);
		findViewById(R.id.send).setOnClickListener(this);

		mRefreshListView.setOnRefreshListener(this);
	}

	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		sessionId = intent.getIntExtra("sessionId", 0);
		serviceType = intent.getIntExtra("serviceType", 0);
		chatType = intent.getIntExtra("chatType", 0);
		toUserId = intent.getIntExtra("toUserId", 0);
		String title = intent.getStringExtra("title");
		setTitle(title == null ? "私信" : title);

		User user = GlobalData.getInstance().getUser();
		// With no logged-in user the sender id is 0.
		fromUserId = user == null ? 0 : user.getUserId();

		mAdapter = new LetterAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);

		mRefreshListView.onManualRefresh();
	}

	@Override
	public void onRefresh() {
		isHistory = true;
		page_index = 0;
		getLetterList();
	}

	@Override
	public void onLoadMore() {
		isHistory = false;
		page_index++;
		getLetterList();
	}

	private void getLetterList() {
		String url = "http://203.0.113.10:7001/services/immediatchat/gainRecords";
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("session_id", sessionId);
		data.put("service_type", serviceType);
		// The anchor id depends on direction: with rows running from id 40 to 51, a refresh sends
		// 40 and a load-more sends 51.
		data.put("chat_id", isHistory ? minChatId : maxChatId);
		data.put("chat_type", chatType);
		data.put("to_user_id", toUserId);
		data.put("from_user_id", fromUserId);
		data.put("is_history", isHistory);
		data.put("page_index", page_index);
		data.put("page_size", 12);
		String requestBody = JsonUtils.getParams(data);
		CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mRefreshListView.onRefreshComplete();
				stopProgressDialog();
				// chatJson stays null if the reply is not valid JSON, and becomes an empty string
				// when chat_list is absent; the check below decides whether the screen changes.
				String chatJson = null;
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("chat_list")) {
						chatJson = json.getString("chat_list");
					} else {
						chatJson = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<Letter> letters = JsonUtils.fromJson(chatJson, new TypeToken<List<Letter>>() {
				}.getType());
				// A null or empty list changes nothing, and the two anchor ids keep their values.
				if (!(letters == null || letters.isEmpty())) {
					if (isHistory) {
						// Older records go in front and newer ones at the end, so the first and
						// last rows bound the ids already loaded.
						mDatas.addAll(0, letters);
					} else {
						mDatas.addAll(letters);
					}
					// Recomputed from the list ends after every merge: if prepending rows 30 to 39
					// in front of rows 40 to 51 leaves 30 first and 51 last, min becomes 30 and
					// max 51.
					minChatId = mDatas.get(0).getChat_id();
					maxChatId = mDatas.get(mDatas.size() - 1).getChat_id();
					mAdapter.notifyDataSetChanged();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRefreshListView.onRefreshComplete();
				stopProgressDialog();
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the voice panel and hides the keyboard panel; unchecked does the reverse.
		if (isChecked) {
			linearLayoutKeyboard.setVisibility(View.GONE);
			linearLayoutVoice.setVisibility(View.VISIBLE);
		} else {
			linearLayoutVoice.setVisibility(View.GONE);
			linearLayoutKeyboard.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRecordVoice(File file, long time) {
		voiceBase64 = Base64.encodeToString(FileUtil.getBytesFromFile(file), Base64.DEFAULT);
		// Milliseconds are truncated to whole seconds, so a 2900 ms recording is sent as 2.
		voiceLength = (int) (time / 1000);
		// Voice messages go out with message type 3 and text messages with type 1.
		sendLetter(3);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.send:
			String content = contentText.getText().toString();
			// Blank input is ignored. The text is sent untrimmed, and the field is cleared once
			// the request is queued.
			if (!("".equals(content.trim()))) {
				mContent = content;
				sendLetter(1);
				contentText.setText("");
			}
			break;
		default:
			break;
		}
	}

	private void sendLetter(int messageType) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("session_id", sessionId);
		data.put("service_type", serviceType);
		data.put("chat_id", maxChatId);
		data.put("chat_type", chatType);
		// Here the recipient is wrapped in a one-element array, while getLetterList sends it as a
		// plain int.
		data.put("to_user_id", new int[] { toUserId });
		data.put("from_user_id", fromUserId);
		data.put("is_history", isHistory);
		data.put("page_index", page_index);
		data.put("page_size", 12);
		// Location entries are added before the message fields, so any location key that matches
		// one of the keys below is overwritten.
		data.putAll(GlobalData.getInstance().getLocationMap(true));

		data.put("message_type", messageType);
		data.put("content", TextUtils.isEmpty(mContent) ? "" : mContent);
		data.put("voice_base64", TextUtils.isEmpty(voiceBase64) ? "" : voiceBase64);
		data.put("voice_length", voiceLength);
		// Cleared as soon as the body is built, so the next send starts with no pending text or
		// voice.
		mContent = null;
		voiceBase64 = null;

		String requestBody = JsonUtils.getParams(data);
		String url = "http://203.0.113.10:7001/services/immediatchat/sendRecord";
		CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				stopProgressDialog();
				// Reuses onLoadMore: it sets isHistory to false, advances page_index and fetches
				// records after maxChatId, which appends the new message.
				onLoadMore();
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
	}

}
