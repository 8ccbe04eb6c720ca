/*
 * Serializable read-only record of a business listing: id, title, address, tel and photoUrl. It
 * also holds integer isauthenticate and stars values, a double distance and a location array of
 * doubles. Only getters are declared, and nothing in the class assigns the fields.
 */
package com.cynetra.chetubang.entity;

import java.io.Serializable;

public class Business extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int businessId;
	private String title;
	private String address;
	private String tel;
	private String photoUrl;
	private int isauthenticate;
	private int stars;
	private double distance;
	private double[] location;

	public int getBusinessId() {
		return businessId;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public int getIsauthenticate() {
		return isauthenticate;
	}

	public int getStars() {
		return stars;
	}

	public double getDistance() {
		return distance;
	}

	public double[] getLocation() {
		return location;
	}

}
