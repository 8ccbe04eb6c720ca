/*
 * Gson-mapped bean that pairs an insurance id with its insurance text, both as strings. It is
 * Serializable, so it can be put into a Bundle.
 */
package com.cynetra.chetubang.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Insurance extends Entity implements Serializable {

	/**
	 * Changing this value breaks reading of previously serialized instances.
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("insurance_id")
	private String insurance_id;
	@SerializedName("insurance")
	private String insurance;

	public String getInsurance_id() {
		return insurance_id;
	}

	public void setInsurance_id(String insurance_id) {
		this.insurance_id = insurance_id;
	}

	public String getInsurance() {
		return insurance;
	}

	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}
}
