/*
 * Declares every server operation the app can ask for: login, feeds, comments, private messages,
 * updates, groups, cards, notifications and file upload. Each method returns void and takes a
 * URLRequestCallback first, so results and errors reach the caller only through that callback.
 * Feeds come in latest and previous pairs, and the previous call adds a string marking where to
 * continue, which differs from feed to feed. Most targets are passed as id strings, and a few as
 * model objects.
 */
package com.meldetor.groupjump.helpers.networkmanager;

import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * All methods are abstract, so an implementation must supply every one.
 */
public interface NetworkManager {

	/**
	 * email and password are passed through as plain strings; their format is set by the
	 * implementation.
	 */
	public void requestLogin(URLRequestCallback callback, String email, String password);
	
	/**
	 * Takes no account data, unlike requestLogin.
	 */
	public void requestLogout(URLRequestCallback callback);

	//UPDATING GROUP REQUESTS...
	public void getLatestGroupBoardFeeds(URLRequestCallback callback);
	
	/**
	 * The group feed is scoped by a group id; the board feed takes none.
	 */
	public void getLatestGroupFeeds(URLRequestCallback callback, String groupId);
	
	/**
	 * Board paging continues from a post id, whereas group paging below uses a timestamp.
	 */
	public void getPreviousGroupBoardFeeds(URLRequestCallback callback, String postId);
	
	public void getPreviousGroupFeeds(URLRequestCallback callback, String groupID, String timeStamp);
//-------------------------------------------------------------------------------------
	//UPDATING COMMENTS
	public void getFlowLatestCommentFeeds(URLRequestCallback callback);
	
	/**
	 * Fetches a post's comments with no paging argument, unlike the flow comment pair.
	 */
	public void getAllCommentsOfPost(URLRequestCallback callback, String postIdString);
	
	public void getFlowPreviousCommentFeeds(URLRequestCallback callback, String pageId);
	
//-------------------------------------------------------------------------------------
//UPDATING FLOWS
	public void getFlowLatestPostFeeds(URLRequestCallback callback);
	
	/**
	 * Continues from a page id, like the flow comment pair.
	 */
	public void getFlowPreviousPostFeeds(URLRequestCallback callback, String pageId);
//-------------------------------------------------------------------------------------
	
//UPDATING PRIVATE MESSAGES....
	public void getLatestPrivateMessagesOfSingleThread(URLRequestCallback callback, String threadId);
	
	/**
	 * This method pages within the thread using a timestamp.
	 */
	public void getPreviousPrivateMessagesOfSingleThread(URLRequestCallback callback, String privateMessageThreadID, String timeStamp);
	
	public void getLatestPrivateMessageThreads(URLRequestCallback callback);
	
	/**
	 * Thread lists page by an updated-at string, while messages inside a thread page by a
	 * timestamp.
	 */
	public void getPreviousPrivateMessageThreads(URLRequestCallback callback, String updatedAtString);
	
//-------------------------------------------------------------------------------------
	//UPDATING MY UPDATES....
	public void getLatestMyUpdates(URLRequestCallback callback);
	
	public void getPreviousMyUpdates(URLRequestCallback callback, String updatedAtString);
	

	//UPDATING USER UPDATES...
	public void getLatestUserUpdates(URLRequestCallback callback, String userString);
	
	/**
	 * The user string comes before the paging string; both are plain strings, so swapping them
	 * still compiles.
	 */
	public void getPreviousUserUpdates(URLRequestCallback callback, String userString, String updatedAtString);
	

	//UPDATING GLOBAL ALL UPDATES...
	public void getLatestAllUpdates(URLRequestCallback callback);
	
	public void getPreviousAllUpdates(URLRequestCallback callback, String updatedAtString);
	
	//UPDATES
	public void removePost(URLRequestCallback callback, String postId);
	
	/**
	 * The toggles take only an id and no direction flag, so the caller does not choose between
	 * like and unlike.
	 */
	public void toggleLikeUnlikePost(URLRequestCallback callback, String postIdString);

	public void toggleLikeUnlikeComment(URLRequestCallback callback, String commentIdString);

	public void toggleLikeUnlikeUpdate(URLRequestCallback callback, String updateIdString);
	
	/**
	 * Both the thread id and the message id are passed in.
	 */
	public void removeSinglePrivateMessage(URLRequestCallback callback, String privateMessageThreadID, String privateMessageID);
	
	public void removeSinglePrivateMessageThread(URLRequestCallback callback, String threadIdString);
	
	/**
	 * Needs both the post id and its group id.
	 */
	public void getPostDetails(URLRequestCallback callback, String postIdString, String groupIdString);
	
	/**
	 * Replies name a thread and carry no files, whereas sendPrivateMessage names recipients and
	 * may attach files.
	 */
	public void sendPrivateMessageReply(URLRequestCallback callback, String privateMessageThreadID, String message);
	
	/**
	 * The recipients and the files are sent as separate lists.
	 */
	public void sendPrivateMessage(URLRequestCallback callback, String message, ArrayList<String> recipients, ArrayList<String> files);

	/**
	 * Every address in emails shares the one assignedCardID.
	 */
	public void sendContactInvitation(URLRequestCallback callback, ArrayList<String> emails, String assignedCardID);
	
	/**
	 * Files are passed as strings, and the interface leaves their form to the implementation.
	 */
	public void sendComment(URLRequestCallback callback, String postID, String message, ArrayList<String> files);
	
	/**
	 * A single post can go to several groups at once, using groups.
	 */
	public void sendPost(URLRequestCallback callback, String message, ArrayList<String> groups, ArrayList<String> files);
	
	/**
	 * Only text is sent; unlike posts and comments, there are no files or targets.
	 */
	public void sendUpdate(URLRequestCallback callback, String message);
	
	/**
	 * Member operations take the group id before the member id; both are strings, so the compiler
	 * does not check their order.
	 */
	public void removeInvitedUser(URLRequestCallback callback, String groupID, String memberID);
	
	public void removeUpdate(URLRequestCallback callback, String updateID);
	
	public void removeComment(URLRequestCallback callback, String commentIdString);	
	
	public void removeMember(URLRequestCallback callback, String groupID, String memberID);

	/**
	 * Contact blocking is by jumper id alone, with no group, unlike blockMember.
	 */
	public void blockContactCard(URLRequestCallback callback, String jumperID);
	
	public void unblockContactCard(URLRequestCallback callback, String jumperID);
	
	public void unblockMember(URLRequestCallback callback, String groupID, String memberID);

	public void blockMember(URLRequestCallback callback, String groupID, String memberID);
	
//GROUPS
	public void getGroupsList(URLRequestCallback callback);
	
	public void getPublicGroups(URLRequestCallback callback);
	
	public void getBlockedMembers(URLRequestCallback callback, String groupIdString);
	
	public void getGroupMembers(URLRequestCallback callback, String groupIdString);
	
	public void rejectGroupRequest(URLRequestCallback callback, String groupIdString);
	
	public void acceptGroupRequest(URLRequestCallback callback, String groupIdString);
	
	/**
	 * Pending member requests, invitations and referrals are each fetched for one group.
	 */
	public void getPendingMemberRequests(URLRequestCallback callback, String groupIdString);

	public void getPendingInvitations(URLRequestCallback callback, String groupIdString);

	public void getPendingReferrals(URLRequestCallback callback, String groupIdString);
	
	public void acceptMemberRequest(URLRequestCallback callback, String groupID, String memberID);
	
	public void rejectMemberRequest(URLRequestCallback callback, String groupID, String memberID);

	public void reinviteInvitedUser(URLRequestCallback callback, String groupID, String memberID);
	
	/**
	 * groupID is a single string while the emails are a list.
	 */
	public void inviteUsers(URLRequestCallback callback, String groupID, ArrayList<String> emailList);
	
	public void joinGroup(URLRequestCallback callback, String groupIdString);
	
//CARDS	
	
	
	public void createPersonalCard(URLRequestCallback callback, Card card);
	
	/**
	 * Create and update both take the whole Card rather than an id.
	 */
	public void updatePersonalCard(URLRequestCallback callback, Card card);
	
	/**
	 * Avatar and cover changes take an image path string.
	 */
	public void changeUserAvatar(URLRequestCallback callback, String imagePath);
	
	public void changeCoverPhoto(URLRequestCallback callback, String imagePath);
	

	public void getUserInfo(URLRequestCallback callback);
	
	/**
	 * The contact list is filtered by a ContactCard.ContactStatus value.
	 */
	public void getContactCards(URLRequestCallback callback, ContactCard.ContactStatus contactStatus);
	
	public void favoriteContactCard(URLRequestCallback callback, String jumperID);
	
	public void unfavoriteContactCard(URLRequestCallback callback, String jumperID);
	
	/**
	 * Removal takes a card id, while favoriting and blocking take a jumper id.
	 */
	public void removeContactCard(URLRequestCallback callback, String cardIdString);
	/**
	 * Detail lookups take model objects instead of id strings.
	 */
	public void getContactCardDetails(URLRequestCallback callback, ContactCard contactCard);
	
	public void getMyMembershipCardDetails(URLRequestCallback callback, MembershipCard membershipCard);
	
	public void getMyMembershipCards(URLRequestCallback callback);
	
	
	public void getAllRequestsForUser(URLRequestCallback callback);
	
	
	
	/**
	 * Accepting needs both a jumper id and a card id; rejecting needs only the jumper id.
	 */
	public void acceptContactRequest(URLRequestCallback callback, String jumperID, String cardID);
	
	public void rejectContactRequest(URLRequestCallback callback, String jumperID);
	
	/**
	 * The card goes to the jumper with the given id.
	 */
	public void reassignCard(URLRequestCallback callback, String cardID, String jumperID);
	
	public void getMyCards(URLRequestCallback callback);
	public void getLatestNotifications(URLRequestCallback callback);
	
	/**
	 * Notifications page by notification id, and card updates by an updated-at string.
	 */
	public void getPreviousNotifications(URLRequestCallback callback, String notificationId);
	
	public void getLatestCardUpdates(URLRequestCallback callback);
	
	public void getPreviousCardUpdates(URLRequestCallback callback, String updatedAtString);

	/**
	 * Both ids are strings, so passing them in the wrong order still compiles.
	 */
	public void referContact(URLRequestCallback cb, String contactID,	String jumperID);

	public void ignoreReferredUser(URLRequestCallback cb,
			String groupID, String memberID);
	
	/**
	 * Only a file path is passed, and any result reaches the caller through cb.
	 */
	public void uploadFile(URLRequestCallback cb, String filePath); 

}
