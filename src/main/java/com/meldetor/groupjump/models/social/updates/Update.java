package com.meldetor.groupjump.models.social.updates;

import com.meldetor.groupjump.models.social.BaseMessage;
import com.meldetor.groupjump.models.social.groups.Jumper;

import java.util.ArrayList;

/**
 * A status update written by a Jumper, with its likers.
 */
public class Update extends BaseMessage {
	// =========================
	// Attributes
	// =========================
	private ArrayList<Jumper> likes;
	/**
	 * Public field read directly. As a primitive it is false unless set.
	 */
	public boolean userCanDelete;
	
	// =========================
	// Services
	// =========================
	// Getters and setters
	public ArrayList<Jumper> getLikes() {
		return likes;
	}
	public void setLikes(ArrayList<Jumper> likes) {
		this.likes = likes;
	}
}
