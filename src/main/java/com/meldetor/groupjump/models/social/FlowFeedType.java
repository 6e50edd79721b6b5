package com.meldetor.groupjump.models.social;

/**
 * Feed item kinds; the lower-case names match the type strings the server sends.
 */
public enum FlowFeedType {
	board,
	update,
	messages,
	memberrequest,
	member,
	contactrequest,
	contact
}
