package com.meldetor.groupjump.models.social.requests;

import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.social.Request;

// ===============================
// A ContactRequest is sent to a
// specific cardId for a Contact
// to be added
// ===============================

public class ContactRequest extends Request {
	// =========================
	// Attributes
	// =========================
	private ContactCard card;
	
	// =========================
	// Services
	// =========================
	public ContactCard getCard() {
		return card;
	}
	public void setCard(ContactCard card) {
		this.card = card;
	}
}
