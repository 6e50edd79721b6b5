package com.meldetor.groupjump.models.cards;

// ================================
// A ContactCard represents a specific 
// user's associated contacts
// ================================

public class ContactCard extends Card {
	// =========================
	// Enumerations
	// =========================
	public static enum ContactStatus {
		pending,										// Sent Request, waiting for other user to accept contact request
		removed,										// Contact request was denied
		blocked,										// Contact request was blocked
		accepted,										// Contact request was accepted
		favorite
	}
	
	// =========================
	// Attributes
	// =========================
	private Boolean isBlock;
	private ContactStatus status;
	
	// =========================
	// Services
	// =========================	
	// Setters and getters
	public Boolean getIsBlock() {
		return isBlock;
	}
	public void setIsBlock(Boolean isBlock) {
		this.isBlock = isBlock;
	}
	
	public ContactStatus getStatus() {
		return status;
	}
	public void setStatus(ContactStatus status) {
		this.status = status;
	}	
}
