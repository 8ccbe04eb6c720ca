/*
 * Holds server settings that Gson fills from a JSON object shaped like the sample below. Numeric
 * flags and counts arrive as ints, while the port and heartbeat interval arrive as strings. Unlike
 * Card, it is not Serializable, so it cannot go into a Bundle through putSerializable.
 */
package com.cynetra.chetubang.entity;

import com.google.gson.annotations.SerializedName;

public class OnLine extends Entity {

	// "ishttps":0,"server_address":"...","
	// server_port":"8472","heartbreak_interval":"45","now_time":"",
	//"file_virtual_path":"chetubangpic1","isbreakpoint_mode":0,"geotable_id":169271,
	//"distance_range":50000,"myquery_count":20}
	
	@SerializedName("ishttps")
	private int isHttps;
	/**
	 * The host part of the address. It is combined with serverPort, and isHttps picks the scheme.
	 */
	@SerializedName("server_address")
	private String serverAddress;
	/**
	 * Kept as a String such as "8472", so callers must parse it to use it as a number.
	 */
	@SerializedName("server_port")
	private String serverPort;
	/**
	 * Maps the "heartbreak_interval" key, for example "45", as a string. Parse it before use.
	 */
	@SerializedName("heartbreak_interval")
	private String heart;
	/**
	 * Maps "now_time", which is empty in the sample, so callers must accept an empty value.
	 */
	@SerializedName("now_time")
	private String newTime;
	@SerializedName("file_virtual_path")
	private String filePath;
	/**
	 * An int flag, 0 in the sample. The field name keeps the JSON key's spelling.
	 */
	@SerializedName("isbreakpoint_mode")
	private int isbreakpoint_mode;
	@SerializedName("geotable_id")
	private int geotableId;
	/**
	 * Maps "distance_range", for example 50000. Gson rejects a JSON value that does not fit an
	 * int.
	 */
	@SerializedName("distance_range")
	private int distance;
	/**
	 * Maps "myquery_count", 20 in the sample.
	 */
	@SerializedName("myquery_count")
	private int myQueryCount;
	
	

	public String getHeart() {
		return heart;
	}

	public void setHeart(String heart) {
		this.heart = heart;
	}

	public int getIsHttps() {
		return isHttps;
	}

	public void setIsHttps(int isHttps) {
		this.isHttps = isHttps;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getIsbreakpoint_mode() {
		return isbreakpoint_mode;
	}

	public void setIsbreakpoint_mode(int isbreakpoint_mode) {
		this.isbreakpoint_mode = isbreakpoint_mode;
	}

	public int getGeotableId() {
		return geotableId;
	}

	public void setGeotableId(int geotableId) {
		this.geotableId = geotableId;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getMyQueryCount() {
		return myQueryCount;
	}

	public void setMyQueryCount(int myQueryCount) {
		this.myQueryCount = myQueryCount;
	}

	public String getNewTime() {
		return newTime;
	}

	public void setNewTime(String newTime) {
		this.newTime = newTime;
	}

}
