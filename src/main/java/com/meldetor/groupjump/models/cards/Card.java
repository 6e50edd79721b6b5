/*
 * Holds one card's text, contact numbers, design settings, image references and owning Jumper as
 * plain fields, each with one getter and one setter. No value is checked or converted: every
 * setter stores exactly what it is given, null included, and every getter returns the stored
 * value. MembershipCard extends it with membership data.
 */
package com.meldetor.groupjump.models.cards;

import com.meldetor.groupjump.models.social.groups.Jumper;

/**
 * A card belonging to a Jumper: names, contact details, privacy and the design it is drawn with.
 */
public class Card {
	// =========================
	// Attributes
	// =========================
	private String id;
	private String cardName;
	private String title;
	private String subtitle;
	private String description;
	private String address;
	private String website;
	private String telNumber;
	/**
	 * There are two separate mobile slots and nothing ties them together, so the second can be set
	 * while the first stays null.
	 */
	private String mobileNumber1;
	private String mobileNumber2;
	private String fontColor;
	private String designNumber;
	private String frontImagePath;
	private String thumbnail;
	/**
	 * Held by reference, so changes made to the given Jumper after setJumper are seen through
	 * getJumper.
	 */
	private Jumper jumper;
	/**
	 * A boxed Boolean, so it is null until setPrivacy runs; using isPrivate() directly in an if
	 * unboxes it and throws NullPointerException for such a card.
	 */
	private Boolean privacy;
	private Boolean isFavorite;
	
	// =========================
	// Services
	// =========================
	// Getters and setters
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getCardName() {
		return cardName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	
	public String getTelNumber() {
		return telNumber;
	}
	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}
	
	public String getMobileNumber1() {
		return mobileNumber1;
	}
	public void setMobileNumber1(String mobileNumber1) {
		this.mobileNumber1 = mobileNumber1;
	}
	
	public String getMobileNumber2() {
		return mobileNumber2;
	}
	public void setMobileNumber2(String mobileNumber2) {
		this.mobileNumber2 = mobileNumber2;
	}
	
	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	
	public String getDesignNumber() {
		return designNumber;
	}
	public void setDesignNumber(String designNumber) {
		this.designNumber = designNumber;
	}
	
	public String getFrontImagePath() {
		return frontImagePath;
	}
	public void setFrontImagePath(String frontImagePath) {
		this.frontImagePath = frontImagePath;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public Jumper getJumper() {
		return jumper;
	}
	public void setJumper(Jumper jumper) {
		this.jumper = jumper;
	}
	
	/**
	 * The getter's name differs from the field and the setter (privacy, setPrivacy); it returns
	 * the raw field, null included.
	 */
	public Boolean isPrivate() {
		return privacy;
	}
	public void setPrivacy(Boolean privacy) {
		this.privacy = privacy;
	}
	
	/**
	 * The same null rule as isPrivate applies: a card never given a favorite flag returns null,
	 * not false.
	 */
	public Boolean getIsFavorite() {
		return isFavorite;
	}
	public void setIsFavorite(Boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
}
