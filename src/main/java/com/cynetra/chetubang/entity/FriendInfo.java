/*
 * Read-only detailed profile of another user. Its fields overlap Friend's, plus realname,
 * birthday, province, city, a photos array and an integer isAttention. getPhotos returns the
 * field's own array, so changing the returned array changes this object. It is null when never
 * filled.
 */
package com.cynetra.chetubang.entity;

public class FriendInfo extends Entity {

	private int friendId;
	private String photoUrl;
	private String nickname;
	private String member_level;
	private String sex;
	private String carType;
	private String driveYears;
	private String sign;
	private String realname;
	private String birthday;
	private String province;
	private String city;
	private String[] photos;
	private int isAttention;

	public int getFriendId() {
		return friendId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMember_level() {
		return member_level;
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

	public String getSign() {
		return sign;
	}

	public String getRealname() {
		return realname;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String[] getPhotos() {
		return photos;
	}

	public int getIsAttention() {
		return isAttention;
	}

}
