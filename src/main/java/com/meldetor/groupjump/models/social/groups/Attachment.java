package com.meldetor.groupjump.models.social.groups;

import java.io.Serializable;

/**
 * An image attached to a post, comment or private message: the original and its thumbnail.
 * Serializable so that PrivateMessage can write its attachment list to a Parcel.
 */
public class Attachment implements Serializable {
	/**
	 * Fixed at 1L, so a serialized Attachment still reads back after compatible changes to this
	 * class. Change it only to reject older streams.
	 */
	private static final long serialVersionUID = 1L;
	
	// =========================
	// Attributes
	// =========================
	private String id;
	private String original;
	private String thumbnail;
	
	// =========================
	// Services
	// =========================
	// Getters and setters
	public void setId(String id) {
		this.id = id;
	}
	
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
