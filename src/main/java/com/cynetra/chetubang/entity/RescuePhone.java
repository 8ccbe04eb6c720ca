/*
 * Plain bean that groups a car number with three phone-number strings. It carries no Gson
 * annotations and is not Serializable.
 */
package com.cynetra.chetubang.entity;

public class RescuePhone extends Entity {
	/**
	 * All four fields are null until their setters are called.
	 */
	private String carNum;
	private String brandPhone;
	private String safePhone;
	private String trafficPhone;
	public String getCarNum() {
		return carNum;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public String getBrandPhone() {
		return brandPhone;
	}
	public void setBrandPhone(String brandPhone) {
		this.brandPhone = brandPhone;
	}
	public String getSafePhone() {
		return safePhone;
	}
	public void setSafePhone(String safePhone) {
		this.safePhone = safePhone;
	}
	public String getTrafficPhone() {
		return trafficPhone;
	}
	public void setTrafficPhone(String trafficPhone) {
		this.trafficPhone = trafficPhone;
	}
	

}
