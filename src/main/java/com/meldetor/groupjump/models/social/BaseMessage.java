package com.meldetor.groupjump.models.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldetor.groupjump.models.social.groups.Jumper;

/**
 * The common part of a message, post, comment and update: id, text, date, page id for paging, and
 * the Jumper who wrote it.
 */
public abstract class BaseMessage implements Parcelable {
	// ===========================
	// Attributes
	// ===========================
	private String id;
	private String message;
	private String date;
	private String pageId;
	private Jumper jumper;
	
	// ===========================
	// Services
	// ===========================
	// Constructors
	public BaseMessage() {
		super();
	}
	
	/**
	 * Field reads follow the same order as writeToParcel.
	 */
	public BaseMessage(Parcel in) {
		id = in.readString();
		message = in.readString();
		date = in.readString();
		pageId = in.readString();
		// Jumper's class loader is passed so readParcelable can find the class named in the
		// parcel. It returns null when a null Jumper was written.
		jumper = in.readParcelable(Jumper.class.getClassLoader());
	}
	
	// Getters and setters
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	
	public Jumper getJumper() {
		return jumper;
	}
	public void setJumper(Jumper jumper) {
		this.jumper = jumper;
	}
	
	// ==========================================
	// Parcelable
	// ==========================================
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}
	
	/**
	 * Every field is written, null or not, so BaseMessage(Parcel) can read them back in this order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		// Only these five fields are written. Fields added by Post, Comment or Update are not in
		// the parcel unless a subclass writes and reads them in the same order.
		out.writeString(id);
		out.writeString(message);
		out.writeString(date);
		out.writeString(pageId);
		out.writeParcelable(jumper, flags);
	}
}
