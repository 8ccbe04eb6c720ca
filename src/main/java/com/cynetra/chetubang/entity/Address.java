/*
 * Serializable record of province and city names and codes, plus the classa, classno, engine,
 * engineno, regist and registno strings. childCity holds nested Address objects, so one instance
 * can carry a province with its cities as a tree. Only province, province_code, city_code and
 * childCity have setters.
 */
package com.cynetra.chetubang.entity;

import java.io.Serializable;
import java.util.List;

public class Address extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String province;
	private String province_code;
	private String city_code;
	private String city_name;
	private String classa;
	private String classno;
	private String engine;
	private String engineno;
	private String regist;
	private String registno;
	/**
	 * Serializing an Address also serializes this list and every child in it, so the list object
	 * itself must be serializable.
	 */
	private List<Address> childCity;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getClassa() {
		return classa;
	}

	public String getClassno() {
		return classno;
	}

	public String getEngine() {
		return engine;
	}

	public String getEngineno() {
		return engineno;
	}

	public String getRegist() {
		return regist;
	}

	public String getRegistno() {
		return registno;
	}

	public List<Address> getChildCity() {
		return childCity;
	}

	public void setChildCity(List<Address> childCity) {
		this.childCity = childCity;
	}

}
