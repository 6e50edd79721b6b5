/*
 * Extends Card with an account type, a status, a membership number and the issuing Company.
 * Company is a nested static class with its own id, display fields and a PremiumCompanyStatus, so
 * it can be built and passed around without a card. As in Card, every field is filled through a
 * setter that stores its value unchanged.
 */
package com.meldetor.groupjump.models.cards;

/**
 * A Jumper's membership card with a company: the account type, status and membership number on
 * top of the Card fields.
 */
public class MembershipCard extends Card {
	// =========================
	// Classes
	// =========================
	/**
	 * The company that issues the membership card.
	 */
	public static class Company {
		// =========================
		// Enumerations
		// =========================
		public static enum PremiumCompanyStatus {
			ACTIVE,
			PENDING,
			INACTIVE
		}
		
		// =========================
		// Attributes
		// =========================
		private String id;
		private String name;
		private String description;
		private String avatar;
		private String banner;
		private String address;
		/**
		 * Only the id of a jumpsite is kept; no group object is held here.
		 */
		private String defaultJumpsiteId;
		private String contact;
		private String background;
		/**
		 * A primitive boolean, so it reads false until setAutoAdd(true) is called, unlike Card's
		 * Boolean flags, which start as null.
		 */
		private boolean autoAdd;
		/**
		 * Typed as the enum, whereas MembershipCard's own status is a free String; the two are
		 * separate values.
		 */
		private PremiumCompanyStatus status;
		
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
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		
		public void setBanner(String banner) {
			this.banner = banner;
		}
		
		public void setAddress(String address) {
			this.address = address;
		}
		
		public String getDefaultJumpsiteId() {
			return defaultJumpsiteId;
		}
		public void setDefaultJumpsiteId(String defaultJumpsiteId) {
			this.defaultJumpsiteId = defaultJumpsiteId;
		}
		
		public void setContact(String contact) {
			this.contact = contact;
		}
		
		public void setBackground(String background) {
			this.background = background;
		}
		
		public void setAutoAdd(boolean autoAdd) {
			this.autoAdd = autoAdd;
		}
		
		public void setStatus(PremiumCompanyStatus status) {
			this.status = status;
		}
	}
	
	// =========================
	// Attributes
	// =========================
	private String accountType;
	private String status;
	/**
	 * Held by reference, so several cards can point at the same Company, and a change made through
	 * one is seen by all.
	 */
	private Company company;
	/**
	 * Stored as text and never parsed as a number here.
	 */
	private String membershipNumber;
	
	// =========================
	// Services
	// =========================
	// Getters and setters
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public Company getCompany() {
		return company;
	}
	public void setCompany(Company company) {
		this.company = company;
	}
	
	public String getMembershipNumber() {
		return membershipNumber;
	}
	public void setMembershipNumber(String membershipNumber) {
		this.membershipNumber = membershipNumber;
	}
}
