/*
 * Read-only user profile: integer userId, phone, email, photoUrl, realname, nickname, sex,
 * birthday, driverYears, sign and memberLevel, plus score, messageCount, fans and attentions.
 * Those last four are Strings, so numeric use needs parsing. Unlike Topic, the class is not
 * Serializable, so it cannot be put into an Intent extra as a Serializable.
 */
package com.cynetra.chetubang.entity;

public class User extends Entity {

	private int userId;
	private String phone;
	private String email;
	private String photoUrl;
	private String realname;
	private String nickname;
	private String sex;
	private String birthday;
	private String driverYears;
	private String sign;
	private String memberLevel;
	private String score;
	private String messageCount;
	private String fans;
	private String attentions;

	public int getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getRealname() {
		return realname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getDriverYears() {
		return driverYears;
	}

	public String getSign() {
		return sign;
	}

	public String getMemberLevel() {
		return memberLevel;
	}

	public String getScore() {
		return score;
	}

	public String getMessageCount() {
		return messageCount;
	}

	public String getFans() {
		return fans;
	}

	public String getAttentions() {
		return attentions;
	}

}
