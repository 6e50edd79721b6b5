/*
 * Describes one group with its display fields, plus values tied to the current user: memberType,
 * role and the GroupRestriction that limits what members may do. All fields are set through plain
 * setters and may be null until set.
 */
package com.meldetor.groupjump.models.social.groups;

/**
 * A group (jumpsite): its names, images, access type, and the current user's membership and role
 * in it.
 */
public class Group {
	// =========================
	// Enumerations
	// =========================
	public static enum GroupRestriction {
		MEMBERS_CAN_POST_AND_COMMENT,					// Members may post and comment
		MEMBERS_CAN_VIEW_ONLY,							// Members may only view
		MEMBERS_CAN_COMMENT_ONLY						// Members may comment but not post
	}
	
	// =========================
	// Attributes
	// =========================
	private String id;
	private String url;
	private String description;
	/**
	 * A free String; this class defines no set of allowed values for it.
	 */
	private String accessType;
	private String name;
	private String avatar;
	private String cover;
	/**
	 * A free String, held apart from role, which uses the Jumper.JumperRole enum.
	 */
	private String memberType;
	/**
	 * The same role type as Post.userRole.
	 */
	private Jumper.JumperRole role;
	/**
	 * Null until set, and a switch on getRestriction() then throws NullPointerException, so
	 * callers must check for null first.
	 */
	private GroupRestriction restriction;
	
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
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getAccessType() {
		return accessType;
	}
	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	
	public String getMemberType() {
		return memberType;
	}
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
	
	public Jumper.JumperRole getRole() {
		return role;
	}
	public void setRole(Jumper.JumperRole role) {
		this.role = role;
	}
	
	public GroupRestriction getRestriction() {
		return restriction;
	}
	public void setRestriction(GroupRestriction restriction) {
		this.restriction = restriction;
	}
}
