/*
 * Serializable read-only record of a posted topic. It holds the topic and author ids, the author's
 * profile fields, content with a picture URL and a voice clip (voiceUrl plus integer voiceLength),
 * time and address. shareNumber and commentNumber are Strings, so arithmetic on them needs parsing
 * first. Being Serializable, a whole instance can go into an Intent extra or Bundle.
 */
package com.cynetra.chetubang.entity;

import java.io.Serializable;

public class Topic extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int topicId;
	private int userId;
	private String photoUrl;
	private String user_level;
	private String nickname;
	private String sex;
	private String carType;
	private String driveYears;
	private String voiceUrl;
	private int voiceLength;
	private String content;
	private String picUrl;
	private String time;
	private String address;
	private String shareNumber;
	private String commentNumber;

	public int getTopicId() {
		return topicId;
	}

	public int getUserId() {
		return userId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getUser_level() {
		return user_level;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getCarType() {
		return carType;
	}

	public String getDriveYears() {
		return driveYears;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public String getContent() {
		return content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getShareNumber() {
		return shareNumber;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

}
