/*
 * Read-only detail record for one business: id, photoUrl, title, stars, tel, address, and latitude
 * and longitude as separate doubles. Unlike Business, it is not Serializable.
 */
package com.cynetra.chetubang.entity;

public class BusinessInfo extends Entity {

	private int businessId;
	private String photoUrl;
	private String title;
	private int stars;
	private String tel;
	private String address;
	private double latitude;
	private double longitude;

	public int getBusinessId() {
		return businessId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getStars() {
		return stars;
	}

	public String getTel() {
		return tel;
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

}
