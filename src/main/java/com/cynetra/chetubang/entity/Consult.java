/*
 * Read-only record of a consultation posted to a business. It holds the author's profile fields,
 * content with a picture URL and a creation time. It also carries integer state, isAuth and star
 * values, and the business's id and name. reply nests a ConsultReply; getReply returns null when
 * that field was never filled.
 */
package com.cynetra.chetubang.entity;

public class Consult extends Entity {

	private int businessId;
	private String userPhotoUrl;
	private String nickname;
	private String sex;
	private String carType;
	private String driveYears;
	private String content;
	private String picUrl;
	private String createTime;
	private int state;
	private int isAuth;
	private String businessName;
	private int star;
	private ConsultReply reply;

	public int getBusinessId() {
		return businessId;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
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

	public String getPicUrl() {
		return picUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getState() {
		return state;
	}

	public int getIsAuth() {
		return isAuth;
	}

	public String getBusinessName() {
		return businessName;
	}

	public int getStar() {
		return star;
	}

	public ConsultReply getReply() {
		return reply;
	}

}
