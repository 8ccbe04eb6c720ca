/*
 * Read-only reply from a business to an inquiry. It holds the head image URL, integer
 * isauthenticate and stars, business name and phone, address with latitude and longitude, and the
 * reply content. Nothing in the class assigns the fields.
 */
package com.cynetra.chetubang.entity;

public class InquiryReply extends Entity {

	private String head_url;
	private int isauthenticate;
	private String business_name;
	private int stars;
	private String business_phone;
	private String address;
	private double latitude;
	private double longitude;
	private String content;

	public String getHead_url() {
		return head_url;
	}

	public int getIsauthenticate() {
		return isauthenticate;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public int getStars() {
		return stars;
	}

	public String getBusiness_phone() {
		return business_phone;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getContent() {
		return content;
	}

}
