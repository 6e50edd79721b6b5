package com.meldetor.groupjump.models.social.groups;

import com.meldetor.groupjump.models.social.BaseMessage;

import java.util.ArrayList;

/**
 * A comment on a post, with its author, likers and attachments.
 */
public class Comment extends BaseMessage {
	// =========================
	// Attributes
	// =========================
	/**
	 * The parent post. Transient, so that Gson does not follow the Post to Comment cycle.
	 */
	private transient Post post;
	/**
	 * Null until set, so check it before iterating.
	 */
	private ArrayList<Jumper> likes;
	private ArrayList<Attachment> attachments;
	/**
	 * Public field read directly. As a primitive it is false unless set.
	 */
	public boolean userCanDelete;
	
	// =========================
	// Services
	// =========================
	// Getters and setters
	public Post getPost() {
		return post;
	}
	public void setPost(Post post) {
		this.post = post;
	}
	
	public ArrayList<Jumper> getLikes() {
		return likes;
	}
	public void setLikes(ArrayList<Jumper> likes) {
		this.likes = likes;
	}
	
	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}
	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}
}
