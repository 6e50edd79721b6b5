/*
 * Extends BaseMessage with the group the post belongs to, the current user's role, likers,
 * attachments and comments, and a comment total stored apart from the comments list.
 */
package com.meldetor.groupjump.models.social.groups;

import com.meldetor.groupjump.models.social.BaseMessage;

import java.util.ArrayList;

/**
 * A post on a group's board, with its author, group, likers, attachments and comments.
 */
public class Post extends BaseMessage {
	// =========================
	// Attributes
	// =========================
	private Group group;
	private Jumper.JumperRole userRole;
	/**
	 * Not derived from comments.size() and not changed by setComments; CommentsActivity raises it
	 * by one for each sent comment, so 4 becomes 5.
	 */
	private int actualTotalComments;
	private ArrayList<Jumper> likes;
	private ArrayList<Attachment> attachments;
	/**
	 * May be null; CommentsActivity creates an empty list before appending to it.
	 */
	private ArrayList<Comment> comments;
	/**
	 * A public field with no accessor, written and read directly.
	 */
	public boolean userCanDelete;
	
	// =========================
	// Services
	// =========================
	// Getters and setters
	public Group getGroup() {
		return group;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
	
	public Jumper.JumperRole getUserRole() {
		return userRole;
	}
	public void setUserRole(Jumper.JumperRole userRole) {
		this.userRole = userRole;
	}
	
	public int getActualTotalComments() {
		return actualTotalComments;
	}
	public void setActualTotalComments(int actualTotalComments) {
		this.actualTotalComments = actualTotalComments;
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
	
	public ArrayList<Comment> getComments() {
		return comments;
	}
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
}
