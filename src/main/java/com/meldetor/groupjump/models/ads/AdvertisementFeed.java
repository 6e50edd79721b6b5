/*
 * Holds one advertisement's data: the banner image's size and source, its text, the click and
 * impression URLs and the advertiser. Every field is a plain get/set pair with no checks, so unset
 * strings stay null and unset sizes stay 0.
 */
package com.meldetor.groupjump.models.ads;

public class AdvertisementFeed {
	// =========================
	// Attributes
	// =========================
	private float bannerImageWidth;								
	private float bannerImageHeight;
	private String bannerImageSource;
	private String bannerText;
	private String clickUrl;
	/**
	 * Kept next to clickUrl; this class only stores both strings and requests neither.
	 */
	private String impressionUrl;
	private String advertiser;
	
	// =========================
	// Services
	// =========================
	// Getters and setters
	public float getBannerImageWidth() {
		return bannerImageWidth;
	}
	public void setBannerImageWidth(float bannerImageWidth) {
		this.bannerImageWidth = bannerImageWidth;
	}
	
	public float getBannerImageHeight() {
		return bannerImageHeight;
	}
	public void setBannerImageHeight(float bannerImageHeight) {
		this.bannerImageHeight = bannerImageHeight;
	}
	
	public String getBannerImageSource() {
		return bannerImageSource;
	}
	public void setBannerImageSource(String bannerImageSource) {
		this.bannerImageSource = bannerImageSource;
	}
	
	public String getBannerText() {
		return bannerText;
	}
	public void setBannerText(String bannerText) {
		this.bannerText = bannerText;
	}
	
	public String getClickUrl() {
		return clickUrl;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	
	public String getImpressionUrl() {
		return impressionUrl;
	}
	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}
	
	public String getAdvertiser() {
		return advertiser;
	}
	public void setAdvertiser(String advertiser) {
		this.advertiser = advertiser;
	}
}
