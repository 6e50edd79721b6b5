package com.meldetor.groupjump.models.social.requests;

import com.meldetor.groupjump.models.social.Request;
import com.meldetor.groupjump.models.social.groups.Jumper;

// ===============================
// A JoinRequest is sent to a
// specific groupId for a Jumper
// to be added
// ===============================

public class JoinRequest extends Request {
	// =========================
	// Attributes
	// =========================
	private Jumper jumper;
	
	// =========================
	// Services
	// =========================
	public Jumper getJumper() {
		return jumper;
	}
	public void setJumper(Jumper jumper) {
		this.jumper = jumper;
	}					
}
