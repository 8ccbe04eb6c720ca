/*
 * Describes one chat group that Gson fills from JSON. A second constructor builds a local "my
 * topics" entry from a photo path and a topic count. infoType tells the two kinds apart: 0 for
 * server entries and 1 for the local entry.
 */
package com.cynetra.chetubang.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Circle extends Entity implements Serializable {
	/**
	 * Changing this value makes previously serialized Circle objects unreadable.
	 */
	private static final long serialVersionUID = -1007240687082539500L;
	@SerializedName("chat_group_id")
	private int groupId;
	@SerializedName("chat_group_name")
	private String groupName;//圈群名称
	@SerializedName("chat_group_photo")
	private String groupPhoto;//圈群头像
	@SerializedName("is_enter")
	private int isEnter;//是否已经加入
	/**
	 * Defaults to the empty string, so a JSON object without "ring_master" leaves master non-null.
	 */
	@SerializedName("ring_master")
	private String master="";//群主
	/**
	 * The count is kept as a String, so callers must parse it before doing any arithmetic.
	 */
	@SerializedName("topics_count")
	private String topicsCount;
	
	/**
	 * This field has no annotation, so Gson would only set it from a key named "infoType".
	 * Otherwise it keeps 0.
	 */
	private int infoType = 0;

	public Circle() {
		super();
	}

	/**
	 * Builds the local entry with a fixed group name and infoType 1. groupId stays 0 and isEnter
	 * stays 0.
	 */
	public Circle(String groupPhotoPath, String topicsCount) {
		super();
		this.groupPhoto=groupPhotoPath;
		this.topicsCount=topicsCount;
		this.groupName="我的话题";
		this.master="";
		this.infoType = 1;
		
	}


	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupPhoto() {
		return groupPhoto;
	}

	public void setGroupPhoto(String groupPhoto) {
		this.groupPhoto = groupPhoto;
	}

	public int getIsEnter() {
		return isEnter;
	}

	public void setIsEnter(int isEnter) {
		this.isEnter = isEnter;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getTopicsCount() {
		return topicsCount;
	}

	public void setTopicsCount(String topicsCount) {
		this.topicsCount = topicsCount;
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}
	

}
