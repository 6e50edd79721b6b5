package com.meldetor.groupjump.models.social;

/**
 * Feed item kinds; the constant names are lower case as written.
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
