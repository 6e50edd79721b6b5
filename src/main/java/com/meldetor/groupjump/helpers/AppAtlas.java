/*
 * Maps each setting and endpoint name to a value. Most values are format templates; the two API
 * URL entries are resolved at call time. AppNetworkManager fills a template with String.format,
 * and the number of placeholders sets how many arguments a call has to pass.
 */
package com.meldetor.groupjump.helpers;

/**
 * The settings of the Group Jump application and the URL templates of the server API.
 *
 * Each template is filled with String.format: base URL, API version, then the arguments its
 * AppNetworkManager call passes, in that order (a %n$s takes an argument out of order). The base
 * URL is read from the system property groupjump.api.url on every getValue() call.
 */
public enum AppAtlas {

    /**
     * The stored null is never returned, because getValue swaps in the system property for this
     * entry and the next.
     */
    API_URL(null),
    API_SECURE_URL(null),
    API_VERSION("v1"),
    APP_ID("groupjump-android"),
    APP_SECRET("gj-5e1f0c7a"),

    // feeds and comments
    GROUPS_URL_REQUEST("%s/%s/jumpsites?access_token=%s"),
    GROUP_BOARD_LATEST_FEEDS_URL_REQUEST("%s/%s/board?access_token=%s"),
    GROUP_BOARD_PREVIOUS_FEEDS_URL_REQUEST("%s/%s/board?access_token=%s&pageId=%s"),
    GROUP_LATEST_FEEDS_URL_REQUEST("%s/%s/jumpsites/%4$s/posts?access_token=%3$s"),
    /**
     * Takes five arguments: the base URL and version, then argument 4 in the path and arguments 3
     * and 5 in the query.
     */
    GROUP_PREVIOUS_FEEDS_URL_REQUEST("%s/%s/jumpsites/%4$s/posts?access_token=%3$s&pageId=%5$s"),
    ALL_COMMENTS_OF_POST_URL_REQUEST("%s/%s/posts/%4$s/comments?access_token=%3$s"),

    // updates
    LATEST_ALL_UPDATES_URL_REQUEST("%s/%s/updates?access_token=%s"),
    LATEST_MY_UPDATES_URL_REQUEST("%s/%s/updates/mine?access_token=%s"),
    LATEST_CARD_UPDATES_URL_REQUEST("%s/%s/updates/cards?access_token=%s"),
    LATEST_USER_UPDATES_URL_REQUEST("%s/%s/jumpers/%4$s/updates?access_token=%3$s"),
    PREVIOUS_ALL_UPDATES_URL_REQUEST("%s/%s/updates?access_token=%s&pageId=%s"),
    PREVIOUS_MY_UPDATES_URL_REQUEST("%s/%s/updates/mine?access_token=%s&pageId=%s"),
    PREVIOUS_CARD_UPDATES_URL_REQUEST("%s/%s/updates/cards?access_token=%s&pageId=%s"),
    PREVIOUS_USER_UPDATES_URL_REQUEST("%s/%s/jumpers/%4$s/updates?access_token=%3$s&pageId=%5$s"),

    // private messages
    LATEST_PRIVATE_MESSAGE_THREADS_URL_REQUEST("%s/%s/messages?access_token=%s"),
    LATEST_PRIVATE_MESSAGES_OF_SINGLE_THREAD_URL_REQUEST("%s/%s/messages/%4$s?access_token=%3$s"),
    PREVIOUS_PRIVATE_MESSAGE_THREADS_URL_REQUEST("%s/%s/messages?access_token=%s&pageId=%s"),
    PREVIOUS_PRIVATE_MESSAGES_OF_SINGLE_THREAD_URL_REQUEST("%s/%s/messages/%4$s?access_token=%3$s&pageId=%5$s"),

    // session and user
    LOGIN_URL_REQUEST("%s/%s/login"),
    LOGOUT_URL_REQUEST("%s/%s/logout?access_token=%s"),
    USER_INFO_URL_REQUEST("%s/%s/me?access_token=%s"),

    // cards
    CONTACT_CARDS_URL_REQUEST("%s/%s/contacts?access_token=%s&status=%s"),
    CONTACT_CARD_DETAILS_URL_REQUEST("%s/%s/contacts/%4$s?access_token=%3$s"),
    MY_CARDS_URL_REQUEST("%s/%s/cards?access_token=%s"),
    MY_MEMBERSHIP_CARDS_URL_REQUEST("%s/%s/memberships?access_token=%s"),
    MY_MEMBERSHIP_CARD_DETAILS_URL_REQUEST("%s/%s/memberships/%4$s?access_token=%3$s"),

    // flow
    FLOW_LATEST_POST_FEEDS_URL_REQUEST("%s/%s/flow/posts?access_token=%s"),
    FLOW_PREVIOUS_POST_FEEDS_URL_REQUEST("%s/%s/flow/posts?access_token=%s&pageId=%s"),
    FLOW_LATEST_COMMENT_FEEDS_URL_REQUEST("%s/%s/flow/comments?access_token=%s"),
    FLOW_PREVIOUS_COMMENT_FEEDS_URL_REQUEST("%s/%s/flow/comments?access_token=%s&pageId=%s"),

    // sending content (the token goes in the form)
    SEND_POST_URL_REQUEST("%s/%s/posts"),
    SEND_COMMENT_URL_REQUEST("%s/%s/comments"),
    SEND_PRIVATE_MESSAGE_URL_REQUEST("%s/%s/messages"),
    SEND_PRIVATE_MESSAGE_REPLY_URL_REQUEST("%s/%s/messages/reply"),
    SEND_UPDATE_URL_REQUEST("%s/%s/updates"),
    CONTACTS_EMAIL_INVITATION_URL_REQUEST("%s/%s/contacts/invite"),

    // removals (DELETE)
    REMOVE_COMMENT_URL_REQUEST("%s/%s/comments/%4$s?access_token=%3$s"),
    REMOVE_POST_URL_REQUEST("%s/%s/posts/%4$s?access_token=%3$s"),
    /**
     * Needs six arguments. Arguments 4 and 5 form the path, and arguments 3 and 6 fill the query.
     */
    REMOVE_SINGLE_PRIVATE_MESSAGE_URL_REQUEST("%s/%s/messages/%4$s/%5$s?access_token=%3$s&type=%6$s"),
    REMOVE_SINGEL_PRIVATE_MESSAGE_THREAD_URL_REQUEST("%s/%s/messages/%4$s?access_token=%3$s&type=%5$s"),
    REMOVE_UPDATE_URL_REQUEST("%s/%s/updates/%4$s?access_token=%3$s"),

    // likes (each call toggles)
    LIKE_UNLIKE_COMMENT_URL_REQUEST("%s/%s/comments/%4$s/like?access_token=%3$s"),
    LIKE_UNLIKE_POST_URL_REQUEST("%s/%s/posts/%4$s/like?access_token=%3$s"),
    LIKE_UNLIKE_UPDATE_URL_REQUEST("%s/%s/updates/%4$s/like?access_token=%3$s"),

    // contact cards
    REASSIGN_CARD_URL_REQUEST("%s/%s/contacts/assign-card"),
    REFER_CONTACT_URL_REQUEST("%s/%s/contacts/refer"),
    SUGGESTED_CONTACT_CARDS_URL_REQUEST("%s/%s/suggestions?access_token=%s"),
    BLOCK_CONTACT_CARD_URL_REQUEST("%s/%s/contacts/block"),
    UNBLOCK_CONTACT_CARD_URL_REQUEST("%s/%s/contacts/unblock"),
    FAVORITE_CONTACT_CARD_URL_REQUEST("%s/%s/contacts/favorite"),
    UNFAVORITE_CONTACT_CARD_URL_REQUEST("%s/%s/contacts/unfavorite"),
    REMOVE_CONTACT_CARD_URL_REQUEST("%s/%s/contacts/%4$s?access_token=%3$s"),
    CREATE_PERSONAL_CARD_URL_REQUEST("%s/%s/cards/create"),
    UPDATE_PERSONAL_CARD_URL_REQUEST("%s/%s/cards/update"),

    // contact and jumpsite requests
    ACCEPT_CONTACT_REQUEST_URL_REQUEST("%s/%s/requests/contact/accept"),
    REJECT_CONTACT_REQUEST_URL_REQUEST("%s/%s/requests/contact/reject"),
    ACCEPT_GROUP_REQUEST_URL_REQUEST("%s/%s/requests/jumpsite/accept"),
    REJECT_GROUP_REQUEST_URL_REQUEST("%s/%s/requests/jumpsite/reject"),
    ALL_REQUESTS_FOR_USER_URL_REQUEST("%s/%s/requests?access_token=%s"),

    // notifications and upload
    LATEST_NOTIFICATIONS_URL_REQUEST("%s/%s/notifications?access_token=%s"),
    PREVIOUS_NOTIFICATIONS_URL_REQUEST("%s/%s/notifications?access_token=%s&pageId=%s"),
    UPLOAD_FILE_URL_REQUEST("%s/%s/files"),

    // jumpsite members
    GROUP_MEMBERS_URL_REQUEST("%s/%s/jumpsites/%4$s/members?access_token=%3$s"),
    GROUP_BLOCKED_MEMBERS_URL_REQUEST("%s/%s/jumpsites/%4$s/members/blocked?access_token=%3$s"),
    GROUP_PENDING_REFERRALS_URL_REQUEST("%s/%s/jumpsites/%4$s/members/referred?access_token=%3$s"),
    GROUP_PENDING_INVIATIONS_URL_REQUEST("%s/%s/jumpsites/%4$s/members/invited?access_token=%3$s"),
    GROUP_PENDING_MEMBER_REQUESTS_URL_REQUEST("%s/%s/jumpsites/%4$s/members/requests?access_token=%3$s"),
    /**
     * Argument 3 goes into the path and argument 5 into the query here, so its call passes a
     * different argument order from the neighbouring member entries.
     */
    REMOVE_MEMBER_URL_REQUEST("%s/%s/jumpsites/%4$s/members/%3$s?access_token=%5$s"),
    BLOCK_MEMBER_URL_REQUEST("%s/%s/members/block"),
    UNBLOCK_MEMBER_URL_REQUEST("%s/%s/members/unblock"),
    ACCEPT_MEMBER_REQUEST_URL_REQUEST("%s/%s/members/accept"),
    REJECT_MEMBER_REQUEST_URL_REQUEST("%s/%s/members/reject"),
    IGNORE_REFERRED_USER("%s/%s/members/ignore-referral"),
    REINVITE_INVITED_USER("%s/%s/members/reinvite"),
    /**
     * Argument 5 fills the first path slot and argument 4 the second.
     */
    REMOVE_INVITED_USER("%s/%s/jumpsites/%5$s/invitations/%4$s?access_token=%3$s"),
    INVITE_USER_USING_EMAILS("%s/%s/members/invite"),

    // profile, public jumpsites, posts
    CHANGE_PROFILE_SETTINGS("%s/%s/me/images"),
    GET_PUBLIC_GROUPS_URL_REQUEST("%s/%s/jumpsites/public?access_token=%s"),
    JOIN_GROUP_URL_REQUEST("%s/%s/jumpsites/join"),
    /**
     * Arguments 3 and 4 fill the path and argument 5 the query.
     */
    POST_DETAILS_URL_REQUEST("%s/%s/jumpsites/%3$s/posts/%4$s?access_token=%5$s"),
    /**
     * Argument 3 fills the path and argument 4 the query.
     */
    REPORT_AS_SPAM_URL_PATH("%s/%s/posts/%3$s/spam?access_token=%4$s");

    /**
     * Held as Object because the entries are used only through getValue, and callers convert the
     * result themselves.
     */
    private final Object value;

    AppAtlas(Object value) {
        this.value = value;
    }

    public Object getValue() {
        // Checked on every call, so a property set while the app runs takes effect on the next
        // request built. Both URL entries resolve to the same value.
        if (this == API_URL || this == API_SECURE_URL) {
            return System.getProperty("groupjump.api.url", "http://localhost:8080");
        }
        return value;
    }
}
