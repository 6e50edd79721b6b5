/*
 * Carries one user's id, names, e-mail and image references and moves them across Android Parcels.
 * writeToParcel writes the nine String fields in a fixed order and User(Parcel) reads them back in
 * that same order, so each value returns to its own field. Null values survive the trip because
 * Parcel's writeString and readString both handle null.
 */
package com.meldetor.groupjump.models.social;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signed-up person: names, e-mail, avatar and cover image.
 */
public class User implements Parcelable {
	// ==============================
	// Attributes
	// ==============================
	private String id;
	private String userName;
	private String email;
	private String firstName;
	private String middleName;
	private String lastName;
	/**
	 * Stored on its own and not built from the first, middle and last name, so setting those
	 * leaves it unchanged.
	 */
	private String fullName;
	private String avatar;
	private String cover;
	
	// ===============================
	// Constructors
	// ===============================
	public User() {
		// Leaves every field null until the setters fill it; UserInfoURLRequest builds a User this
		// way before parseUserInfo fills it.
		super();
	}
	
	/**
	 * Field reads follow the same order as writeToParcel.
	 */
	public User(Parcel in) {
		id = in.readString();
		userName = in.readString();
		email = in.readString();
		firstName = in.readString();
		middleName = in.readString();
		lastName = in.readString();
		fullName = in.readString();
		avatar = in.readString();
		cover = in.readString();
	}
	
	// =======================
	// Services
	// =======================
	// Getters and setters
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getMiddleName() {
		return middleName;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
	
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	
	// Parcelable
	public int describeContents() {
		// 0 means none of the written values is a file descriptor.
		return 0;
	}
	
	/**
	 * Every field is written, null or not, so User(Parcel) can read them back in this order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// A new field needs a write here and a read at the same position in User(Parcel); a
		// mismatch shifts every later value into the wrong field.
		dest.writeString(id);
		dest.writeString(userName);
		dest.writeString(email);
		dest.writeString(firstName);
		dest.writeString(middleName);
		dest.writeString(lastName);
		dest.writeString(fullName);
		dest.writeString(avatar);
		dest.writeString(cover);
	}
}
