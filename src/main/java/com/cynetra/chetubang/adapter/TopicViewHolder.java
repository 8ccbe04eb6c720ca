/*
 * Fills a topic row from a Topic: the author's profile, an optional voice clip, text and picture,
 * the time, the address, and the share and comment counts, and it wires taps on the avatar,
 * picture and share count. It is created once per row view, and setValues is called on every bind,
 * so it cancels earlier image requests and resets the visibility of optional parts before showing
 * new ones. Each bind makes one OnClickListenerImpl holding that Topic, shared by the clickable
 * views, which opens the author's profile, a photo viewer or the share action.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.find.FriendInfoActivity;
import com.cynetra.chetubang.common.ShowPhotosActivity;
import com.cynetra.chetubang.entity.Topic;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.view.VoiceStateView;

public class TopicViewHolder {
	private Context mContext = null;

	private final ImageView headPhotoView;
	private final TextView nicknameView;
	private final ImageView sexView;
	private final TextView carTypeView;
	private final TextView driveYearsView;
	private final VoiceStateView voiceStateView;
	private final TextView contentView;
	private final ImageView photoView;
	private final TextView dateView;
	private final TextView addressView;
	private final TextView forwardView;
	private final TextView commentView;

	private ImageLoader.ImageContainer headRequset;
	private ImageLoader.ImageContainer photoRequset;

	public TopicViewHolder(View root) {
		// The context is taken from the row view and later used to load the badge drawables.
		if (mContext == null) {
			mContext = root.getContext();
		}

		headPhotoView = (ImageView) root.findViewById(R.id.headPhoto);
		nicknameView = (TextView) root.findViewById(R.id.nickname);
		sexView = (ImageView) root.findViewById(R.id.sex);
		carTypeView = (TextView) root.findViewById(R.id.carType);
		driveYearsView = (TextView) root.findViewById(R.id.driveYears);
		voiceStateView = (VoiceStateView) root.findViewById(R.id.voiceStateView);
		contentView = (TextView) root.findViewById(R.id.content);
		photoView = (ImageView) root.findViewById(R.id.photoView);
		dateView = (TextView) root.findViewById(R.id.date);
		addressView = (TextView) root.findViewById(R.id.address);
		forwardView = (TextView) root.findViewById(R.id.forward);
		commentView = (TextView) root.findViewById(R.id.comment);
	}

	public void setValues(Topic data) {
		// One listener is made per bind, so clicks always act on the topic currently shown, not on
		// one from an earlier use of this row.
		OnClickListenerImpl onClickListenerImpl = new OnClickListenerImpl(data);

		if (headRequset != null) {
			headRequset.cancelRequest();
		}
		headRequset = ApiClient.getInstance().getImage(data.getPhotoUrl(), headPhotoView);
		headPhotoView.setOnClickListener(onClickListenerImpl);

		// Badge rules match the nearby list: only the two exact level strings show an icon, and
		// any other value clears it.
		if ("VIP金卡会员".equals(data.getUser_level())) {
			Drawable right = mContext.getResources().getDrawable(R.drawable.vip_icon_2);
			right.setBounds(0, 0, 32, 32); // 必须设置图片大小，否则不显示
			nicknameView.setCompoundDrawables(null, null, right, null);
		} else if ("VIP联盟卡会员".equals(data.getUser_level())) {
			Drawable right = mContext.getResources().getDrawable(R.drawable.vip_icon_3);
			right.setBounds(0, 0, 32, 32); // 必须设置图片大小，否则不显示
			nicknameView.setCompoundDrawables(null, null, right, null);
		} else {
			nicknameView.setCompoundDrawables(null, null, null, null);
		}

		String nickname = data.getNickname();
		nicknameView.setText(TextUtils.isEmpty(nickname) ? "车途邦" : nickname);

		String sex = data.getSex();
		sexView.setImageResource("男".equals(sex) ? R.drawable.ico_sex_male : R.drawable.ico_sex_female);

		String carType = data.getCarType();
		carTypeView.setText(TextUtils.isEmpty(carType) ? "未绑车" : carType);

		String driveYears = data.getDriveYears();
		// Unlike the nearby list, a non-empty drive-years value is shown as is, with no unit
		// suffix.
		driveYearsView.setText(TextUtils.isEmpty(driveYears) ? "未知驾龄" : driveYears);

		String voiceUrl = data.getVoiceUrl();
		// Without a voice URL the clip view is hidden; otherwise it receives the URL and length
		// before being shown.
		if (TextUtils.isEmpty(voiceUrl)) {
			voiceStateView.setVisibility(View.GONE);
		} else {
			voiceStateView.setVoice(voiceUrl, data.getVoiceLength());
			voiceStateView.setVisibility(View.VISIBLE);
		}

		String content = data.getContent();
		if (TextUtils.isEmpty(content)) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setText(content);
			contentView.setVisibility(View.VISIBLE);
		}

		// The old request is cancelled even when the new topic has no picture, so a late download
		// for the previous topic cannot come back in the hidden view.
		if (photoRequset != null) {
			photoRequset.cancelRequest();
		}
		String picUrl = data.getPicUrl();
		if (TextUtils.isEmpty(picUrl)) {
			photoView.setVisibility(View.GONE);
		} else {
			photoRequset = ApiClient.getInstance().getImage(picUrl, photoView);
			photoView.setVisibility(View.VISIBLE);
			// The picture listener is attached only when a picture exists; a view set to GONE
			// takes no taps.
			photoView.setOnClickListener(onClickListenerImpl);
		}

		String time = data.getTime();
		// An empty time falls back to a zero-seconds-ago label.
		dateView.setText(TextUtils.isEmpty(time) ? "0秒前" : time);

		addressView.setText(data.getAddress());
		forwardView.setText(data.getShareNumber());
		forwardView.setOnClickListener(onClickListenerImpl);
		commentView.setText(data.getCommentNumber());
	}

	private class OnClickListenerImpl implements View.OnClickListener {
		private final Topic data;

		public OnClickListenerImpl(Topic data) {
			super();
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			Intent intent = null;
			switch (v.getId()) {
			case R.id.headPhoto:
				intent = new Intent(context, FriendInfoActivity.class).putExtra("friendId", data.getUserId());
				context.startActivity(intent);
				break;
			case R.id.photoView:
				// The viewer receives a one-element path array with index 0, because a topic holds
				// a single picture URL.
				intent = new Intent(context, ShowPhotosActivity.class).putExtra("paths", new String[] { data.getPicUrl() }).putExtra(
						"current_index", 0);
				context.startActivity(intent);
				break;
			case R.id.forward:
				// Sharing goes through ApiClient with the clicked view's context; the topic itself
				// is not passed on.
				ApiClient.getInstance().share(context);
				break;
			}
		}

	}

}
