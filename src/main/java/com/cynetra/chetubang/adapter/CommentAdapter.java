/*
 * Shows a topic followed by its comments in one list, using two row layouts. Topic items use
 * list_item_topic with a TopicViewHolder, and all others use list_item_comment with a
 * CommentViewHolder. getItemViewType and getViewTypeCount tell the ListView about these two kinds,
 * so it only hands back a recycled row of the same kind, and getView relies on this when casting
 * the tag. CommentViewHolder fills profile fields with fallback text when they are empty, and
 * hides the text or voice part a comment lacks.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Comment;
import com.cynetra.chetubang.entity.Topic;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.view.VoiceStateView;

import java.util.List;

public class CommentAdapter extends BaseObjectAdapter {
	
	public CommentAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
		super(application, context, datas);
		
	}
	
	@Override
	public int getItemViewType(int position) {
		Object object = mDatas.get(position);
		// Topic maps to 0 and anything else to 1; these values must stay within 0 to
		// getViewTypeCount() - 1.
		return (object instanceof Topic ? 0 : 1);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two, matching the two values getItemViewType returns.
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder topicViewHolder = null;
		CommentViewHolder commentViewHolder = null;
		
		// The type is computed once and used in all three switches, so holder creation, tag lookup
		// and binding always agree on the layout.
		int viewType = getItemViewType(position);
		if (convertView == null) {
			switch (viewType) {
			case 0:
				convertView = mInflater.inflate(R.layout.list_item_topic, null);
				topicViewHolder = new TopicViewHolder(convertView);
				convertView.setTag(topicViewHolder);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.list_item_comment, null);
				commentViewHolder = new CommentViewHolder(convertView);
				convertView.setTag(commentViewHolder);
				break;
			}
		} else {
			// The tag cast matches the type only because the ListView recycles rows per view type.
			switch (viewType) {
			case 0:
				topicViewHolder = (TopicViewHolder) convertView.getTag();
				break;
			case 1:
				commentViewHolder = (CommentViewHolder) convertView.getTag();
				break;
			}
		}
		switch (viewType) {
		case 0:
			Topic topic = (Topic) mDatas.get(position);
			topicViewHolder.setValues(topic);
			break;
		case 1:
			// Items of type 1 are cast to Comment, so the list may hold only Topic and Comment
			// objects.
			Comment comment = (Comment) mDatas.get(position);
			commentViewHolder.setValues(comment);
		default:
			break;
		}
		
		return convertView;
	}
	
	private static class CommentViewHolder {
		private final ImageView headPhotoView;
		private final TextView nicknameView;
		private final ImageView sexView;
		private final TextView carTypeView;
		private final TextView driveYearsView;
		private final TextView contentView;
		private final VoiceStateView voiceStateView;
		private final TextView dateView;
		private final TextView addressView;
		
		private ImageLoader.ImageContainer headRequset;
		
		public CommentViewHolder(View view) {
			headPhotoView = (ImageView) view.findViewById(R.id.headPhoto);
			nicknameView = (TextView) view.findViewById(R.id.nickname);
			sexView = (ImageView) view.findViewById(R.id.sex);
			carTypeView = (TextView) view.findViewById(R.id.carType);
			driveYearsView = (TextView) view.findViewById(R.id.driveYears);
			contentView = (TextView) view.findViewById(R.id.content);
			voiceStateView = (VoiceStateView) view.findViewById(R.id.voiceStateView);
			dateView = (TextView) view.findViewById(R.id.date);
			addressView = (TextView) view.findViewById(R.id.address);
		}
		
		public void setValues(Comment comment) {
			// Cancelling the previous head-photo request keeps a recycled row from showing the
			// former commenter's photo.
			if (headRequset != null) {
				headRequset.cancelRequest();
			}
			headRequset = ApiClient.getInstance().getImage(comment.getPhotoUrl(), headPhotoView);
			String nickname = comment.getNickname();
			// An empty or null nickname, car type or drive years each falls back to fixed text, so
			// none of these fields stays blank or keeps a previous row's value.
			nicknameView.setText(TextUtils.isEmpty(nickname) ? "车途邦" : nickname);
			String sex = comment.getSex();
			// Only an exact match on the male value picks the male icon; null or any other value
			// shows the female one.
			sexView.setImageResource("男".equals(sex) ? R.drawable.ico_sex_male : R.drawable.ico_sex_female);
			String carType = comment.getCarType();
			carTypeView.setText(TextUtils.isEmpty(carType) ? "未绑车" : carType);
			String driveYears = comment.getDriveYears();
			driveYearsView.setText(TextUtils.isEmpty(driveYears) ? "未知驾龄" : driveYears);
			
			String content = comment.getContent();
			// Both branches set visibility, since a reused row may have hidden or shown the
			// content before.
			if (TextUtils.isEmpty(content)) {
				contentView.setVisibility(View.GONE);
			} else {
				contentView.setText(content);
				contentView.setVisibility(View.VISIBLE);
			}
			
			String voiceUrl = comment.getVoiceUrl();
			if (TextUtils.isEmpty(voiceUrl)) {
				voiceStateView.setVisibility(View.GONE);
			} else {
				// The voice URL and its length go to VoiceStateView, which is shown only when a
				// URL exists.
				voiceStateView.setVoice(voiceUrl, comment.getVoiceLength());
				voiceStateView.setVisibility(View.VISIBLE);
			}
			dateView.setText(comment.getTime());
			addressView.setText(comment.getAddress());
		}
	}
}
