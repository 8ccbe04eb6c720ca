/*
 * Read-only summary of another user: integer friendId, photo, nickname, sex, car type, driving
 * years, sign, member level and time. Its position is given as latitude, longitude and an address
 * string. Unset doubles read as 0.0, so a zero position cannot be told apart from a missing one.
 */
package com.cynetra.chetubang.entity;

public class Friend extends Entity {

	private int friendId;
	private String photoUrl;
	private String nickname;
	private String sex;
	private String carType;
	private String driveYears;
	private String sign;
	private String member_level;
	private String time;
	private double latitude;
	private double longitude;
	private String address;

	public int getFriendId() {
		return friendId;
	}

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

	public String getSign() {
		return sign;
	}

	public String getMember_level() {
		return member_level;
	}

	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

}
