package com.meldetor.groupjump.models.social;

/**
 * A notification row: its feed type, who and what it is about, when, and the object it opens
 * (a Post for board notifications, the message id String for message notifications).
 */
public class BaseNotification {
	// =========================
	// Attributes
	// =========================
	private FlowFeedType type;
	private String name;
	private String avatar;
	private String message;
	private String date;
	private String pageId;
	/**
	 * A plain Object: a Post for board notifications and a message id String for message
	 * notifications. Check it with instanceof before casting.
	 */
	private Object redirectionObject;
	
	// =========================
	// Services
	// =========================
	// Getters and setters
	public FlowFeedType getType() {
		return type;
	}
	public void setType(FlowFeedType type) {
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	
	public Object getRedirectionObject() {
		return redirectionObject;
	}
	public void setRedirectionObject(Object redirectionObject) {
		this.redirectionObject = redirectionObject;
	}
}
