/*
 * Read-only pair of an integer photoId and its photoUrl.
 */
package com.cynetra.chetubang.entity;

public class Photo extends Entity {

	private int photoId;
	private String photoUrl;

	public int getPhotoId() {
		return photoId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

}
