/*
 * Read-only record of a posted comment: author photo, nickname, sex, car type and driving years.
 * It also holds the text content, a voice clip given by voiceUrl with an integer voiceLength, and
 * time and address strings.
 */
package com.cynetra.chetubang.entity;

public class Comment extends Entity {

	private String photoUrl;
	private String nickname;
	private String sex;
	private String carType;
	private String driveYears;
	private String content;
	private String voiceUrl;
	private int voiceLength;
	private String time;
	private String address;

	public String getPhotoUrl() {
		return photoUrl;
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

	public String getContent() {
		return content;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public String getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

}
