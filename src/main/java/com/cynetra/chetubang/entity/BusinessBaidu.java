/*
 * Serializable, mutable record of a place: name, address, telephone, latitude and longitude, and
 * an integer distance, each with a getter and a setter. Unlike Business, distance here is an int,
 * and the position is two separate doubles rather than an array.
 */
package com.cynetra.chetubang.entity;

import java.io.Serializable;

public class BusinessBaidu extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private String telephone;
	private double latitude;
	private double longitude;
	private int distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

}
