/*
 * Serializable record of a vehicle. It holds id, plate, type, model, brand id, engine, frame and
 * register numbers, insurance, insurance id and a default flag. Every value is kept as a String,
 * including the id and the flag. vehicle_id, vehicle_model, insurance and isdefault have getters
 * only; the rest have setters, so an instance can be edited in place before being passed on.
 */
package com.cynetra.chetubang.entity;

import java.io.Serializable;

public class Car extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String vehicle_id;
	private String license_plate;
	private String vehicle_type;
	private String vehicle_model;
	private String brand_id;
	private String engine_number;
	private String vehicle_frame_number;
	private String vehicle_register_number;
	private String insurance;
	private String insuranceId;
	/**
	 * Held as a String, so any check against a flag value has to be a string comparison.
	 */
	private String isdefault;

	public String getVehicle_id() {
		return vehicle_id;
	}

	public String getLicense_plate() {
		return license_plate;
	}

	public void setLicense_plate(String license_plate) {
		this.license_plate = license_plate;
	}

	public String getVehicle_type() {
		return vehicle_type;
	}

	public void setVehicle_type(String vehicle_type) {
		this.vehicle_type = vehicle_type;
	}

	public String getVehicle_model() {
		return vehicle_model;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getEngine_number() {
		return engine_number;
	}

	public void setEngine_number(String engine_number) {
		this.engine_number = engine_number;
	}

	public String getVehicle_frame_number() {
		return vehicle_frame_number;
	}

	public void setVehicle_frame_number(String vehicle_frame_number) {
		this.vehicle_frame_number = vehicle_frame_number;
	}

	public String getVehicle_register_number() {
		return vehicle_register_number;
	}

	public void setVehicle_register_number(String vehicle_register_number) {
		this.vehicle_register_number = vehicle_register_number;
	}

	public String getInsurance() {
		return insurance;
	}

	public String getInsuranceId() {
		return insuranceId;
	}

	public void setInsuranceId(String insuranceId) {
		this.insuranceId = insuranceId;
	}

	public String getIsdefault() {
		return isdefault;
	}

}
