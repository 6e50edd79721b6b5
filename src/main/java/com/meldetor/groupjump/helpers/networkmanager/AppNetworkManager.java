/*
 * Builds and starts every network call of the app from one enum singleton that also caches the
 * signed-in user and the access token. Each public method reads a URL template from AppAtlas,
 * fills it with String.format using the API base URL, the API version and usually the token plus
 * call-specific ids, timestamps or page ids, then wraps the URL in a request object and calls
 * execute(). The request object gets the caller's URLRequestCallback for results and, in every
 * method except reportAsSpam, this enum as its NetworkManagerCallback. Most calls that add post
 * values send the token as an access_token field, while the others embed it in the formatted URL.
 * Private helpers share the body-building for families of similar endpoints, and overloads that
 * take an explicit accessToken skip the cached one.
 */
package com.meldetor.groupjump.helpers.networkmanager;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.AppAtlas;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.RemoveItemURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.groupjump.urlrequests.cards.ContactCardDetailsURLRequest;
import com.meldetor.groupjump.urlrequests.cards.ContactCardsURLRequest;
import com.meldetor.groupjump.urlrequests.cards.MyCardsURLRequest;
import com.meldetor.groupjump.urlrequests.cards.MyMembershipCardDetailsURLRequest;
import com.meldetor.groupjump.urlrequests.cards.MyMembershipCardsURLRequest;
import com.meldetor.groupjump.urlrequests.cards.SuggestedContactCardsURLRequest;
import com.meldetor.groupjump.urlrequests.social.CommentsURLRequest;
import com.meldetor.groupjump.urlrequests.social.FeedsURLRequest;
import com.meldetor.groupjump.urlrequests.social.FileUploadURLRequest;
import com.meldetor.groupjump.urlrequests.social.FlowURLRequest;
import com.meldetor.groupjump.urlrequests.social.GroupBoardURLRequest;
import com.meldetor.groupjump.urlrequests.social.GroupConfidentialMembersURLRequest;
import com.meldetor.groupjump.urlrequests.social.GroupMembersURLRequest;
import com.meldetor.groupjump.urlrequests.social.GroupsURLRequest;
import com.meldetor.groupjump.urlrequests.social.LoginURLRequest;
import com.meldetor.groupjump.urlrequests.social.LogoutURLRequest;
import com.meldetor.groupjump.urlrequests.social.NotificationsURLRequest;
import com.meldetor.groupjump.urlrequests.social.PostDetailsURLRequest;
import com.meldetor.groupjump.urlrequests.social.PrivateMessageSingleThreadURLRequest;
import com.meldetor.groupjump.urlrequests.social.PrivateMessageThreadsURLRequest;
import com.meldetor.groupjump.urlrequests.social.PublicGroupsURLRequest;
import com.meldetor.groupjump.urlrequests.social.RequestsForUserURLRequest;
import com.meldetor.groupjump.urlrequests.social.SendCommentURLRequest;
import com.meldetor.groupjump.urlrequests.social.SendPrivateMessageReplyURLRequest;
import com.meldetor.groupjump.urlrequests.social.UpdatesURLRequest;
import com.meldetor.groupjump.urlrequests.social.UserInfoURLRequest;

import java.io.File;
import java.util.ArrayList;

/*
 * The Network Manager of the Group Jump application.
 *
 * The Network Manager contains the implementation of methods
 * specified by the NetworkManager interface. This is where
 *    all related network operations happen.
*/
public enum AppNetworkManager implements NetworkManager, NetworkManagerCallback {

    /**
     * As the only enum constant, it is created once by the JVM when the enum class initialises, so
     * every caller and every request built below shares the same cached user, token and
     * notification flag.
     */
    sharedInstance; // The shared instance of the Network Manager

    /**
     * Signed-in user held in memory; it stays null until setUser is called or until getUser first
     * loads it from shared preferences.
     */
    private User user;
    /**
     * Token used by most calls below, either in the URL or as a form field; getAccessToken fills
     * it lazily and setAccessToken replaces it.
     */
    private String accessToken;
    /**
     * Plain in-memory flag that starts as Java's default false; it is neither read from nor
     * written to preferences here, so its value is lost whenever the process restarts.
     */
    private boolean notificationEnabled;

    /**
     * Lazy load: only while the cached user is null does it ask AppUtils for the one stored in
     * shared preferences, using the application context. If that lookup also returns null, the
     * field stays null and the lookup runs again on the next call.
     */
    public User getUser() {
        if(user == null){
            setUser(AppUtils.sharedInstance.getUserInfoFromSharedPreferences(GroupJumpApplication.getGroupJumpContext()));
        }
        return user;
    }

    /**
     * Replaces only the in-memory user; preferences are not updated here, so after a process
     * restart getUser returns whatever preferences hold.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Same lazy pattern as getUser: preferences are read only while the cached token is null, and
     * a null result leaves the field null so the next call reads preferences again.
     */
    public String getAccessToken(){
        if(accessToken == null){
           setAccessToken(AppUtils.sharedInstance.getAccessTokenFromSharedPreferences(GroupJumpApplication.getGroupJumpContext()));
        }
        return accessToken;
    }

    /**
     * Changes the token for every later call that uses getAccessToken; setting null makes the next
     * getAccessToken reload from preferences, while the explicit-token overloads below are
     * unaffected.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    /**
     * Each request built below receives this enum as its NetworkManagerCallback; these three
     * handlers have empty bodies, so error, success and attempt notifications routed here change
     * none of the cached user, token or flag.
     */
    @Override
    public void onNetworkError(Object object, String errorMessage) {

    }

    @Override
    public void onNetworkSuccess(Object object, String message) {
    }

    @Override
    public void onNetworkAttempt(Object object, String message) {

    }

    /**
     * The template is formatted positionally with base URL, version and token. For example, a
     * template with three %s markers is filled left to right with exactly these three values; a
     * fourth marker with no matching argument would make String.format throw
     * MissingFormatArgumentException, while surplus arguments are ignored.
     */
    @Override
    public void getGroupsList(URLRequestCallback urlRequestCallback) {
        // The cast throws ClassCastException if this AppAtlas entry holds a value that is not a
        // String; each template lookup below uses the same cast.
        String groupsURLRequestString = (String) AppAtlas.GROUPS_URL_REQUEST.getValue();
        String urlRequestString = String.format(groupsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        // A fresh request object is built for every call and nothing keeps a reference to it after
        // execute(), so results reach the app only through the callback passed in.
        GroupsURLRequest groupsURLRequest = new GroupsURLRequest(urlRequestCallback,this,urlRequestString);
        groupsURLRequest.execute();

    }

    /**
     * Same three-argument shape as getGroupsList; the response is handled by GroupBoardURLRequest,
     * which the cached-token group feed calls below reuse.
     */
    @Override
    public void getLatestGroupBoardFeeds(URLRequestCallback urlRequestCallback) {
        String groupAllLatestFeedsURLRequestString = (String) AppAtlas.GROUP_BOARD_LATEST_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(groupAllLatestFeedsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        GroupBoardURLRequest groupBoardURLRequest = new GroupBoardURLRequest(urlRequestCallback,this,urlRequestString);
        groupBoardURLRequest.execute();
    }

    /**
     * timeStamp is the fourth format argument, after the token; %s inserts the string as given, so
     * its format has to match what the template and endpoint expect.
     */
    @Override
    public void getPreviousGroupBoardFeeds(URLRequestCallback urlRequestCallback,String timeStamp) {
        String groupAllPreviousFeedsURLRequestString = (String) AppAtlas.GROUP_BOARD_PREVIOUS_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(groupAllPreviousFeedsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                timeStamp);
        GroupBoardURLRequest groupBoardURLRequest = new GroupBoardURLRequest(urlRequestCallback,this,urlRequestString);
        groupBoardURLRequest.execute();
    }
    /**
     * Uses the cached token, placed before groupID, and answers through GroupBoardURLRequest; the
     * overload that follows differs in both respects.
     */
    @Override
    public void getLatestGroupFeeds(URLRequestCallback urlRequestCallback,String  groupID) {
        String groupLatestFeedsURLRequestString = (String) AppAtlas.GROUP_LATEST_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(groupLatestFeedsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                groupID);
        GroupBoardURLRequest groupLatestFeedsURLRequest = new GroupBoardURLRequest(urlRequestCallback,this,urlRequestString);
        groupLatestFeedsURLRequest.execute();
    }

    /**
     * Variant for callers that already hold a token: the given accessToken fills the third
     * position instead of getAccessToken(), so neither the cached token nor preferences are
     * touched, and the response is handled by FeedsURLRequest rather than GroupBoardURLRequest.
     */
    public void getLatestGroupFeeds(URLRequestCallback urlRequestCallback,String  groupID,String accessToken){
        String groupLatestFeedsURLRequestString = (String) AppAtlas.GROUP_LATEST_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(groupLatestFeedsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                accessToken,
                groupID);
        FeedsURLRequest groupLatestFeedsURLRequest = new FeedsURLRequest(urlRequestCallback,this,urlRequestString);
        groupLatestFeedsURLRequest.execute();
    }

    /**
     * Explicit-token version of getPreviousGroupFeeds: format order is base URL, version, token,
     * groupID, timeStamp, and the response goes to FeedsURLRequest.
     */
    public void getPreviousGroupFeeds(URLRequestCallback urlRequestCallback,String  groupID,String timeStamp,String accessToken) {
        String groupPreviousFeedsURLRequestString = (String) AppAtlas.GROUP_PREVIOUS_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(groupPreviousFeedsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                accessToken,
                groupID,
                timeStamp);
        // FeedsURLRequest here, versus GroupBoardURLRequest in the cached-token overload, means
        // the two overloads hand the same URL shape to different response handling.
        FeedsURLRequest groupPreviousFeedsURLRequest = new FeedsURLRequest(urlRequestCallback,this,urlRequestString);
        groupPreviousFeedsURLRequest.execute();
    }
    /**
     * Cached-token version with the same argument order as the overload above; its response is
     * handled by GroupBoardURLRequest.
     */
    @Override
    public void getPreviousGroupFeeds(URLRequestCallback urlRequestCallback,String  groupID,String timeStamp) {
        String groupPreviousFeedsURLRequestString = (String) AppAtlas.GROUP_PREVIOUS_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(groupPreviousFeedsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                groupID,
                timeStamp);
        GroupBoardURLRequest groupPreviousFeedsURLRequest = new GroupBoardURLRequest(urlRequestCallback,this,urlRequestString);
        groupPreviousFeedsURLRequest.execute();
    }

    /**
     * postID follows the token as the fourth positional argument; CommentsURLRequest receives the
     * finished URL and the caller's callback.
     */
    @Override
    public void getAllCommentsOfPost(URLRequestCallback urlRequestCallback,String postID) {
        String commentsOfPostURLRequestString = (String) AppAtlas.ALL_COMMENTS_OF_POST_URL_REQUEST.getValue();
        String urlRequestString = String.format(commentsOfPostURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                postID);
        CommentsURLRequest commentsURLRequest = new CommentsURLRequest(urlRequestCallback,this,urlRequestString);
        commentsURLRequest.execute();
    }

    /**
     * The four latest-updates methods share UpdatesURLRequest and differ only in the AppAtlas
     * template, so one kind of response handling serves all, my, card and per-user updates.
     */
    @Override
    public void getLatestAllUpdates(URLRequestCallback urlRequestCallback) {
        String latestAllUpdatesURLRequestString = (String) AppAtlas.LATEST_ALL_UPDATES_URL_REQUEST.getValue();
        String urlRequestString = String.format(latestAllUpdatesURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        UpdatesURLRequest updatesURLRequest = new UpdatesURLRequest(urlRequestCallback,this,urlRequestString);
        updatesURLRequest.execute();
    }

    /**
     * Same three arguments as getLatestAllUpdates; only the template key differs.
     */
    @Override
    public void getLatestMyUpdates(URLRequestCallback urlRequestCallback) {
        String latestMyUpdatesURLRequestString = (String) AppAtlas.LATEST_MY_UPDATES_URL_REQUEST.getValue();
        String urlRequestString = String.format(latestMyUpdatesURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        UpdatesURLRequest updatesURLRequest = new UpdatesURLRequest(urlRequestCallback,this,urlRequestString);
        updatesURLRequest.execute();
    }

    /**
     * Same three arguments again; only the card-updates template differs.
     */
    @Override
    public void getLatestCardUpdates(URLRequestCallback urlRequestCallback) {
        String latestCardUpdatesURLRequestString = (String) AppAtlas.LATEST_CARD_UPDATES_URL_REQUEST.getValue();
        String urlRequestString = String.format(latestCardUpdatesURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        UpdatesURLRequest updatesURLRequest = new UpdatesURLRequest(urlRequestCallback,this,urlRequestString);
        updatesURLRequest.execute();
    }

    /**
     * userID fills the fourth position, after the token, so the template must expect the user id
     * last.
     */
    @Override
    public void getLatestUserUpdates(URLRequestCallback urlRequestCallback, String userID) {
        String latestUserUpdatesURLRequestString = (String) AppAtlas.LATEST_USER_UPDATES_URL_REQUEST.getValue();
        String urlRequestString = String.format(latestUserUpdatesURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                userID);
        UpdatesURLRequest updatesURLRequest = new UpdatesURLRequest(urlRequestCallback,this,urlRequestString);
        updatesURLRequest.execute();
    }

    /**
     * The previous-updates methods mirror the latest ones with timeStamp added as the last format
     * argument, all still answered by UpdatesURLRequest.
     */
    @Override
    public void getPreviousAllUpdates(URLRequestCallback urlRequestCallback, String timeStamp) {
        String previousAllUpdatesURLRequestString = (String) AppAtlas.PREVIOUS_ALL_UPDATES_URL_REQUEST.getValue();
        String urlRequestString = String.format(previousAllUpdatesURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                timeStamp);
        UpdatesURLRequest updatesURLRequest = new UpdatesURLRequest(urlRequestCallback,this,urlRequestString);
        updatesURLRequest.execute();
    }

    @Override
    public void getPreviousMyUpdates(URLRequestCallback urlRequestCallback, String timeStamp) {
        String previousMyUpdatesURLRequestString = (String) AppAtlas.PREVIOUS_MY_UPDATES_URL_REQUEST.getValue();
        String urlRequestString = String.format(previousMyUpdatesURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                timeStamp);
        UpdatesURLRequest updatesURLRequest = new UpdatesURLRequest(urlRequestCallback,this,urlRequestString);
        updatesURLRequest.execute();
    }

    @Override
    public void getPreviousCardUpdates(URLRequestCallback urlRequestCallback, String timeStamp) {
        String previousCardUpdatesURLRequestString = (String) AppAtlas.PREVIOUS_CARD_UPDATES_URL_REQUEST.getValue();
        String urlRequestString = String.format(previousCardUpdatesURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                timeStamp);
        UpdatesURLRequest updatesURLRequest = new UpdatesURLRequest(urlRequestCallback,this,urlRequestString);
        updatesURLRequest.execute();
    }

    /**
     * Here the order after the token is userID then timeStamp; swapping them would put the user id
     * where the template expects the timestamp.
     */
    @Override
    public void getPreviousUserUpdates(URLRequestCallback urlRequestCallback, String userID, String timeStamp) {
        String previousUserUpdatesURLRequestString = (String) AppAtlas.PREVIOUS_USER_UPDATES_URL_REQUEST.getValue();
        String urlRequestString = String.format(previousUserUpdatesURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                userID,
                timeStamp);
        UpdatesURLRequest updatesURLRequest = new UpdatesURLRequest(urlRequestCallback,this,urlRequestString);
        updatesURLRequest.execute();

    }

    /**
     * Thread lists use PrivateMessageThreadsURLRequest, for both latest and previous pages, while
     * the messages inside a single thread use PrivateMessageSingleThreadURLRequest.
     */
    @Override
    public void getLatestPrivateMessageThreads(URLRequestCallback urlRequestCallback){
        String latestMessageThreadsURLRequestString = (String) AppAtlas.LATEST_PRIVATE_MESSAGE_THREADS_URL_REQUEST.getValue();
        String urlRequestString = String.format(latestMessageThreadsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        PrivateMessageThreadsURLRequest privateMessageThreadsURLRequest = new PrivateMessageThreadsURLRequest(urlRequestCallback,this,urlRequestString);
        privateMessageThreadsURLRequest.execute();
    }

    /**
     * The thread id follows the token as the fourth argument.
     */
    @Override
    public void getLatestPrivateMessagesOfSingleThread(URLRequestCallback urlRequestCallback, String privateMessageThreadID) {
        String latestPrivateMessagesOfSingleThreadURLRequestString = (String) AppAtlas.LATEST_PRIVATE_MESSAGES_OF_SINGLE_THREAD_URL_REQUEST.getValue();
        String urlRequestString = String.format(latestPrivateMessagesOfSingleThreadURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                privateMessageThreadID);
        PrivateMessageSingleThreadURLRequest privateMessageSingleThreadURLRequest = new PrivateMessageSingleThreadURLRequest(urlRequestCallback,this,urlRequestString);
        privateMessageSingleThreadURLRequest.execute();
    }

    /**
     * timeStamp is the fourth argument here, since thread lists have no thread id.
     */
    @Override
    public void getPreviousPrivateMessageThreads(URLRequestCallback urlRequestCallback, String timeStamp) {
        String previousMessageThreadsURLRequestString = (String) AppAtlas.PREVIOUS_PRIVATE_MESSAGE_THREADS_URL_REQUEST.getValue();
        String urlRequestString = String.format(previousMessageThreadsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                timeStamp);
        PrivateMessageThreadsURLRequest privateMessageThreadsURLRequest = new PrivateMessageThreadsURLRequest(urlRequestCallback,this,urlRequestString);
        privateMessageThreadsURLRequest.execute();
    }

    /**
     * Order after the token is thread id, then timeStamp, matching the template's positional
     * markers.
     */
    @Override
    public void getPreviousPrivateMessagesOfSingleThread(URLRequestCallback urlRequestCallback, String privateMessageThreadID, String timeStamp) {
        String previousPrivateMessageThreadURLRequestString = (String) AppAtlas.PREVIOUS_PRIVATE_MESSAGES_OF_SINGLE_THREAD_URL_REQUEST.getValue();
        String urlRequestString = String.format(previousPrivateMessageThreadURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                privateMessageThreadID,
                timeStamp);
        PrivateMessageSingleThreadURLRequest privateMessageSingleThreadURLRequest = new PrivateMessageSingleThreadURLRequest(urlRequestCallback,this,urlRequestString);
        privateMessageSingleThreadURLRequest.execute();
    }
    /**
     * Formatted against API_SECURE_URL rather than API_URL and with only base URL and version, so
     * the cached token is neither read nor placed in the URL; credentials travel as post values.
     */
    @Override
    public void requestLogin(URLRequestCallback urlRequestCallback, String email, String password) {
        String loginURLRequestString = (String) AppAtlas.LOGIN_URL_REQUEST.getValue();
        String urlRequestString = String.format(loginURLRequestString,
                AppAtlas.API_SECURE_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        // email and password are posted unchanged; appId and secret come from AppAtlas through the
        // same String cast used for templates, which throws ClassCastException on a non-String
        // value.
        LoginURLRequest loginURLRequest = new LoginURLRequest(urlRequestCallback, this, urlRequestString);
        loginURLRequest.addPostValue("email", email);
        loginURLRequest.addPostValue("password", password);
        loginURLRequest.addPostValue("appId", (String) AppAtlas.APP_ID.getValue());
        loginURLRequest.addPostValue("secret", (String) AppAtlas.APP_SECRET.getValue());
        loginURLRequest.execute();
        
    }
    /**
     * Also uses the secure base URL, but the token goes into the URL as the third argument. This
     * method does not clear the cached token or user.
     */
    @Override
    public void requestLogout(URLRequestCallback logoutRequestCallback) {
        String logoutURLRequestString = (String) AppAtlas.LOGOUT_URL_REQUEST.getValue();
        String urlRequestString = String.format(logoutURLRequestString,
                AppAtlas.API_SECURE_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        LogoutURLRequest logoutURLRequest = new LogoutURLRequest(logoutRequestCallback,this,urlRequestString);
        logoutURLRequest.execute();

    }
    /**
     * Takes the token as a parameter instead of calling getAccessToken, so it works with a token
     * that has not been cached through setAccessToken.
     */
    public void getUserInfo(URLRequestCallback userInfoURLRequestCallback, String accessToken) {
        String userInfoURLRequestString = (String) AppAtlas.USER_INFO_URL_REQUEST.getValue();
        String urlRequestString = String.format(userInfoURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                accessToken);
        UserInfoURLRequest userInfoURLRequest = new UserInfoURLRequest(userInfoURLRequestCallback,this,urlRequestString);
        userInfoURLRequest.execute();
    }
    /**
     * Same endpoint and request class as the overload above, filled with the cached token.
     */
    @Override
    public void getUserInfo(URLRequestCallback userInfoURLRequestCallback) {
        String userInfoURLRequestString = (String) AppAtlas.USER_INFO_URL_REQUEST.getValue();
        String urlRequestString = String.format(userInfoURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        UserInfoURLRequest userInfoURLRequest = new UserInfoURLRequest(userInfoURLRequestCallback,this,urlRequestString);
        userInfoURLRequest.execute();
    }

    /**
     * contactStatus is turned into text with toString() and fills the fourth position; the enum
     * value itself is also passed to ContactCardsURLRequest. A null contactStatus throws
     * NullPointerException before any request is built.
     */
    @Override
    public void getContactCards(URLRequestCallback contactCardsURLRequestCallback,ContactCard.ContactStatus contactStatus) {
        String contactCardsURLRequestString = (String) AppAtlas.CONTACT_CARDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(contactCardsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                contactStatus.toString());
        ContactCardsURLRequest contactCardsRequest = new ContactCardsURLRequest(contactCardsURLRequestCallback,this,urlRequestString,contactStatus);
        contactCardsRequest.execute();
    }
    /**
     * The URL carries the id of the card's jumper, not an id of the card itself;
     * contactCard.getJumper() must be non-null or the id lookup throws NullPointerException. The
     * whole card is also handed to the request object.
     */
    @Override
    public void getContactCardDetails(URLRequestCallback contactCardDetailsURLRequestCallback,ContactCard contactCard){
        String contactCardDetailsURLRequestString =  (String)AppAtlas.CONTACT_CARD_DETAILS_URL_REQUEST.getValue();
        String urlRequestString = String.format(contactCardDetailsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                contactCard.getJumper().getId());

        ContactCardDetailsURLRequest contactCardDetailsURLRequest = new ContactCardDetailsURLRequest(contactCardDetailsURLRequestCallback,this,urlRequestString,contactCard);
        contactCardDetailsURLRequest.execute();
    }

    /**
     * Three-argument template: base URL, version, token.
     */
    @Override
    public  void getMyCards(URLRequestCallback myCardsURLRequestCallback){
        String myCardsURLRequestString = (String) AppAtlas.MY_CARDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(myCardsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        MyCardsURLRequest myCardsRequest = new MyCardsURLRequest(myCardsURLRequestCallback,this,urlRequestString);
        myCardsRequest.execute();
    }

    /**
     * Same three-argument shape as getMyCards, answered by MyMembershipCardsURLRequest.
     */
    @Override
    public void getMyMembershipCards(URLRequestCallback myMembershipCardsURLRequestCallback) {
        String myMembershipCardsURLRequestString = (String) AppAtlas.MY_MEMBERSHIP_CARDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(myMembershipCardsURLRequestString,
                                                AppAtlas.API_URL.getValue(),
                                                AppAtlas.API_VERSION.getValue(),
                                                getAccessToken());
        MyMembershipCardsURLRequest myMembershipCardsRequest = new MyMembershipCardsURLRequest(myMembershipCardsURLRequestCallback,this,urlRequestString);
        myMembershipCardsRequest.execute();
    }
    /**
     * Uses membershipCard.getId() as the fourth argument and passes the same card object to
     * MyMembershipCardDetailsURLRequest.
     */
    @Override
    public void getMyMembershipCardDetails(URLRequestCallback myMembershipCardDetailsUrlCallback,MembershipCard membershipCard) {
        String myMembershipCardDetailsURLRequestString =    (String)AppAtlas.MY_MEMBERSHIP_CARD_DETAILS_URL_REQUEST.getValue();
        String urlRequestString = String.format(myMembershipCardDetailsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                membershipCard.getId());

        MyMembershipCardDetailsURLRequest myMembershipCardDetailsURLRequest = new MyMembershipCardDetailsURLRequest(myMembershipCardDetailsUrlCallback, this, urlRequestString, membershipCard);
        myMembershipCardDetailsURLRequest.execute();


    }

    /**
     * Flow posts and flow comments, latest and previous, all go through FlowURLRequest; only the
     * template key and the presence of a page id differ.
     */
    @Override
    public void getFlowLatestPostFeeds(URLRequestCallback urlRequestCallback) {
        String flowURLRequestString = (String) AppAtlas.FLOW_LATEST_POST_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(
                flowURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        FlowURLRequest flowURLRequest = new FlowURLRequest(urlRequestCallback,this,urlRequestString);
        flowURLRequest.execute();
    }

    /**
     * Paging here uses pageId, not a timestamp, as the fourth argument after the token.
     */
    @Override
    public void getFlowPreviousPostFeeds(URLRequestCallback urlRequestCallback, String pageId) {
        String flowPreviousPostFeedsURLRequestString = (String) AppAtlas.FLOW_PREVIOUS_POST_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(
                flowPreviousPostFeedsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                pageId
        );
        FlowURLRequest flowURLRequest = new FlowURLRequest(urlRequestCallback,this,urlRequestString);
        flowURLRequest.execute();
    }

    /**
     * Three-argument template, the same shape as getFlowLatestPostFeeds.
     */
    @Override
    public void getFlowLatestCommentFeeds(URLRequestCallback urlRequestCallback) {
        String flowLatestCommentFeedsURLRequestString = (String) AppAtlas.FLOW_LATEST_COMMENT_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(flowLatestCommentFeedsURLRequestString,
                                                AppAtlas.API_URL.getValue(),
                                                AppAtlas.API_VERSION.getValue(),
                                                getAccessToken());
        FlowURLRequest flowURLRequest = new FlowURLRequest(urlRequestCallback,this,urlRequestString);
        flowURLRequest.execute();
    }

    /**
     * pageId is the fourth argument, as in getFlowPreviousPostFeeds.
     */
    @Override
    public void getFlowPreviousCommentFeeds(URLRequestCallback urlRequestCallback, String pageId) {
        String flowPreviousCommentFeedsURLRequestString = (String) AppAtlas.FLOW_PREVIOUS_COMMENT_FEEDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(flowPreviousCommentFeedsURLRequestString,
                                                AppAtlas.API_URL.getValue(),
                                                AppAtlas.API_VERSION.getValue(),
                                                getAccessToken(),
                                                        pageId);
        FlowURLRequest flowURLRequest = new FlowURLRequest(urlRequestCallback,this,urlRequestString);
        flowURLRequest.execute();
    }


    /**
     * The template takes only base URL and version; token, message, group ids and file references
     * are posted as form fields, with both lists passed to addPostValue as whole ArrayLists under
     * gIds and files.
     */
    @Override
    public void sendPost(URLRequestCallback urlRequestCallback, String message, ArrayList<String> groups,ArrayList<String> files) {
        String sendPostURLRequestString = (String) AppAtlas.SEND_POST_URL_REQUEST.getValue();
        String urlRequestString = String.format(sendPostURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest sendPostURLRequest = new FormDataURLRequest(urlRequestCallback,this,urlRequestString);
        sendPostURLRequest.addPostValue("access_token",getAccessToken());
        sendPostURLRequest.addPostValue("message",message);
        sendPostURLRequest.addPostValue("gIds",groups);
        sendPostURLRequest.addPostValue("files",files);
        sendPostURLRequest.execute();
    }

    /**
     * Identical to the cached-token sendPost except that the access_token field carries the
     * caller's accessToken.
     */
    public void sendPost(URLRequestCallback urlRequestCallback, String message, ArrayList<String> groups,ArrayList<String> files,String accessToken) {
        String sendPostURLRequestString = (String) AppAtlas.SEND_POST_URL_REQUEST.getValue();
        String urlRequestString = String.format(sendPostURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest sendPostURLRequest = new FormDataURLRequest(urlRequestCallback,this,urlRequestString);
        sendPostURLRequest.addPostValue("access_token",accessToken);
        sendPostURLRequest.addPostValue("message",message);
        sendPostURLRequest.addPostValue("gIds",groups);
        sendPostURLRequest.addPostValue("files",files);
        sendPostURLRequest.execute();
    }

    /**
     * Uses SendCommentURLRequest instead of the generic FormDataURLRequest; the post is identified
     * by the form field id rather than by the URL.
     */
    @Override
    public void sendComment(URLRequestCallback urlRequestCallback, String postID, String message,ArrayList<String> files) {
        String sendCommentURLRequestString = (String) AppAtlas.SEND_COMMENT_URL_REQUEST.getValue();
        String urlRequestString = String.format(sendCommentURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        SendCommentURLRequest sendCommentURLRequest = new SendCommentURLRequest(urlRequestCallback,this,urlRequestString);
        sendCommentURLRequest.addPostValue("access_token",getAccessToken());
        sendCommentURLRequest.addPostValue("id",postID);
        sendCommentURLRequest.addPostValue("message",message);
        sendCommentURLRequest.addPostValue("files",files);
        sendCommentURLRequest.execute();
    }

    /**
     * Explicit-token variant; every field matches the cached-token version except access_token.
     */
    public void sendComment(URLRequestCallback urlRequestCallback, String postID, String message,ArrayList<String> files,String accessToken) {
        String sendCommentURLRequestString = (String) AppAtlas.SEND_COMMENT_URL_REQUEST.getValue();
        String urlRequestString = String.format(sendCommentURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        SendCommentURLRequest sendCommentURLRequest = new SendCommentURLRequest(urlRequestCallback,this,urlRequestString);
        sendCommentURLRequest.addPostValue("access_token",accessToken);
        sendCommentURLRequest.addPostValue("id",postID);
        sendCommentURLRequest.addPostValue("message",message);
        sendCommentURLRequest.addPostValue("files",files);
        sendCommentURLRequest.execute();
    }

    /**
     * Recipients are posted as one list under jIds, with message and files alongside, in a single
     * request.
     */
    @Override
    public void sendPrivateMessage(URLRequestCallback urlRequestCallback, String message, ArrayList<String> recepients,ArrayList<String> files) {
        String sendPrivateMessageURLRequestString = (String) AppAtlas.SEND_PRIVATE_MESSAGE_URL_REQUEST.getValue();
        String urlRequestString = String.format(sendPrivateMessageURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest sendPrivateMessageURLRequest = new FormDataURLRequest(urlRequestCallback,this,urlRequestString);
        sendPrivateMessageURLRequest.addPostValue("access_token",getAccessToken());
        sendPrivateMessageURLRequest.addPostValue("jIds",recepients);
        sendPrivateMessageURLRequest.addPostValue("message",message);
        sendPrivateMessageURLRequest.addPostValue("files",files);
        sendPrivateMessageURLRequest.execute();
    }

    /**
     * The thread is named by the form field id; unlike sendPrivateMessage, no files field is
     * added.
     */
    @Override
    public void sendPrivateMessageReply(URLRequestCallback urlRequestCallback, String privateMessageThreadID, String message) {
        String sendPrivateMessageReplyURLRequestString = (String) AppAtlas.SEND_PRIVATE_MESSAGE_REPLY_URL_REQUEST.getValue();
        String urlRequestString = String.format(sendPrivateMessageReplyURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        SendPrivateMessageReplyURLRequest sendPrivateMessageReplyURLRequest = new SendPrivateMessageReplyURLRequest(urlRequestCallback,this,urlRequestString);
        sendPrivateMessageReplyURLRequest.addPostValue("access_token",getAccessToken());
        sendPrivateMessageReplyURLRequest.addPostValue("id",privateMessageThreadID);
        sendPrivateMessageReplyURLRequest.addPostValue("message",message);
        sendPrivateMessageReplyURLRequest.execute();
    }

    /**
     * Posts only the token and the message to the updates endpoint.
     */
    @Override
    public void sendUpdate(URLRequestCallback urlRequestCallback, String message) {
        String sendUpdateURLRequestString = (String) AppAtlas.SEND_UPDATE_URL_REQUEST.getValue();
        String urlRequestString = String.format(sendUpdateURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest sendUpdateURLRequest = new FormDataURLRequest(urlRequestCallback,this,urlRequestString);
        sendUpdateURLRequest.addPostValue("access_token",getAccessToken());
        sendUpdateURLRequest.addPostValue("message",message);
        sendUpdateURLRequest.execute();
    }

    /**
     * All addresses go in one request as a list under email, with the card id under Id;
     * inviteUsers, by contrast, sends one request per address.
     */
    @Override
    public void sendContactInvitation(URLRequestCallback urlRequestCallback, ArrayList<String> emails, String assignedCardID) {

        String sendEmailInvitationURLRequest  = (String) AppAtlas.CONTACTS_EMAIL_INVITATION_URL_REQUEST.getValue();
        String urlRequestString = String.format(sendEmailInvitationURLRequest,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest sendContactInvitationURLRequest = new FormDataURLRequest(urlRequestCallback,this,urlRequestString);
        sendContactInvitationURLRequest.addPostValue("access_token",getAccessToken());
        sendContactInvitationURLRequest.addPostValue("Id",assignedCardID);
        sendContactInvitationURLRequest.addPostValue("email", emails);
        sendContactInvitationURLRequest.execute();
    }

    /**
     * Deletion methods put the token and the target id in the URL and all use
     * RemoveItemURLRequest, so no post values are added.
     */
    @Override
    public void removeComment(URLRequestCallback removeCommentURLRequestCallback, String commentID) {
        String removeCommentURLRequestString = (String) AppAtlas.REMOVE_COMMENT_URL_REQUEST.getValue();
        String urlRequestString = String.format(removeCommentURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                commentID);
        RemoveItemURLRequest removeCommentURLRequest = new RemoveItemURLRequest(removeCommentURLRequestCallback,this,urlRequestString);
        removeCommentURLRequest.execute();
    }

    /**
     * Same shape as removeComment with the post id in the fourth position.
     */
    @Override
    public void removePost(URLRequestCallback removePostURLRequestCallback, String postID) {
        String removePostURLRequestString = (String) AppAtlas.REMOVE_POST_URL_REQUEST.getValue();
        String urlRequestString = String.format(removePostURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                postID);
        RemoveItemURLRequest removePostURLRequest = new RemoveItemURLRequest(removePostURLRequestCallback,this,urlRequestString);
        removePostURLRequest.execute();
    }

    /**
     * A literal "single" is passed after the thread and message ids; it is used only if the
     * template has a sixth positional marker, because String.format ignores surplus arguments.
     */
    @Override
    public void removeSinglePrivateMessage(URLRequestCallback removeSinglePrivateURLRequestCallback, String privateMessageThreadID, String privateMessageID) {
        String removeSinglePrivateURLRequestString = (String) AppAtlas.REMOVE_SINGLE_PRIVATE_MESSAGE_URL_REQUEST.getValue();
        String urlRequestString = String.format(removeSinglePrivateURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                privateMessageThreadID,
                privateMessageID,
                "single");
        RemoveItemURLRequest removeSinglePrivateMessageURLRequest = new RemoveItemURLRequest(removeSinglePrivateURLRequestCallback,this,urlRequestString);
        removeSinglePrivateMessageURLRequest.execute();

    }

    /**
     * Passes the literal "thread" as the fifth argument after the thread id, so the thread
     * template expects five values where the single-message one above expects six.
     */
    @Override
    public void removeSinglePrivateMessageThread(URLRequestCallback removePrivateMessageThreadURLRequestCallback, String privateMessageThreadID) {
        String removePrivateMessageThreadURLString =  (String) AppAtlas.REMOVE_SINGEL_PRIVATE_MESSAGE_THREAD_URL_REQUEST.getValue();
        String urlRequestString = String.format(removePrivateMessageThreadURLString ,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                privateMessageThreadID,
                "thread");
        RemoveItemURLRequest removePrivateMessageThreadURLRequest = new RemoveItemURLRequest(removePrivateMessageThreadURLRequestCallback,this,urlRequestString);
        removePrivateMessageThreadURLRequest.execute();
    }

    /**
     * Same shape as the other deletions, with the update id after the token.
     */
    @Override
    public void removeUpdate(URLRequestCallback removeUpdateURLRequestCallback, String updateID) {
        String removeUpdateURLRequestString = (String) AppAtlas.REMOVE_UPDATE_URL_REQUEST.getValue();
        String urlRequestString = String.format(removeUpdateURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                updateID);
        RemoveItemURLRequest removeUpdateURLRequest = new RemoveItemURLRequest(removeUpdateURLRequestCallback,this,urlRequestString);
        removeUpdateURLRequest.execute();
    }

    /**
     * The same call is used for liking and unliking; nothing in the request says which, so the
     * resulting state is decided by the endpoint. These toggles use the base URLRequest class
     * rather than a specialised subclass.
     */
    @Override
    public void toggleLikeUnlikeComment(URLRequestCallback toggleLikeUnlikeCommentURLRequestCallback, String commentID) {
        String toggleLikeUnlikeCommentURLRequestString = (String) AppAtlas.LIKE_UNLIKE_COMMENT_URL_REQUEST.getValue();
        String urlRequestString = String.format(toggleLikeUnlikeCommentURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                commentID);
        URLRequest toggleLikeUnlikeCommentURLRequest = new URLRequest(toggleLikeUnlikeCommentURLRequestCallback,this,urlRequestString);
        toggleLikeUnlikeCommentURLRequest.execute();
    }
    /**
     * Post variant of the toggle, with the post id after the token.
     */
    @Override
    public void toggleLikeUnlikePost(URLRequestCallback toggleLikeUnlikePostURLRequestCallback, String postID) {
        String toggleLikeUnlikePostURLRequestString = (String) AppAtlas.LIKE_UNLIKE_POST_URL_REQUEST.getValue();
        String urlRequestString = String.format(toggleLikeUnlikePostURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                postID);
        URLRequest toggleLikeUnlikePostURLRequest = new URLRequest(toggleLikeUnlikePostURLRequestCallback,this,urlRequestString);
        toggleLikeUnlikePostURLRequest.execute();

    }

    /**
     * Update variant of the toggle, with the update id after the token.
     */
    @Override
    public void toggleLikeUnlikeUpdate(URLRequestCallback toggleLikeUnlikeUpdateURLRequestCallback, String updateID) {
        String toggleLikeUnlikeUpdateURLRequestString = (String) AppAtlas.LIKE_UNLIKE_UPDATE_URL_REQUEST.getValue();
        String urlRequestString = String.format(toggleLikeUnlikeUpdateURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                updateID);
        URLRequest toggleLikeUnlikeUpdateURLRequest = new URLRequest(toggleLikeUnlikeUpdateURLRequestCallback,this,urlRequestString);
        toggleLikeUnlikeUpdateURLRequest.execute();
    }

    /**
     * Posts the card under cardId and the target jumper under jId.
     */
    @Override
    public void reassignCard(URLRequestCallback reassignCardURLRequestCallback, String cardID, String jumperID) {
        String reassignCardURLRequestString = (String) AppAtlas.REASSIGN_CARD_URL_REQUEST.getValue();
        String urlRequestString = String.format(reassignCardURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest reassignCardURLRequest = new FormDataURLRequest(reassignCardURLRequestCallback,this,urlRequestString);
        reassignCardURLRequest.addPostValue("access_token",getAccessToken());
        reassignCardURLRequest.addPostValue("cardId",cardID);
        reassignCardURLRequest.addPostValue("jId",jumperID);
        reassignCardURLRequest.execute();
    }

    /**
     * Posts the contact under cId and the jumper it is referred to under jId.
     */
    @Override
    public void referContact(URLRequestCallback referContactURLRequestCallback, String contactID, String jumperID) {
        String referContactURLRequestString = (String) AppAtlas.REFER_CONTACT_URL_REQUEST.getValue();
        String urlRequestString = String.format(referContactURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest referContactURLRequest = new FormDataURLRequest(referContactURLRequestCallback,this,urlRequestString);
        referContactURLRequest.addPostValue("access_token",getAccessToken());
        referContactURLRequest.addPostValue("cId",contactID);
        referContactURLRequest.addPostValue("jId", jumperID);
        referContactURLRequest.execute();
    }
    
    /**
     * Three-argument template, answered by SuggestedContactCardsURLRequest.
     */
    public void getSuggestedContactCards(URLRequestCallback suggestedContactCardsURLRequestCallback){
        String suggestedContactCardsURLString = (String) AppAtlas.SUGGESTED_CONTACT_CARDS_URL_REQUEST.getValue();
        String urlRequestString = String.format(suggestedContactCardsURLString,
                                                AppAtlas.API_URL.getValue(),
                                                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        SuggestedContactCardsURLRequest suggestedContactCardsURLRequest = new SuggestedContactCardsURLRequest(suggestedContactCardsURLRequestCallback,this,urlRequestString);
        suggestedContactCardsURLRequest.execute();
    }
    /**
     * Shared body for block, unblock, favorite, unfavorite and reject-contact calls: the caller
     * has already formatted the URL, and this helper posts only the token and the jumper id as
     * jId. A contact option that needs more fields cannot use it.
     */
    private void invokeContactCardOptions(URLRequestCallback contactCardOptionURLRequestCallback, String jumperID, String urlRequestString) {
        FormDataURLRequest contactCardOptionURLRequest = new FormDataURLRequest(contactCardOptionURLRequestCallback, this, urlRequestString);
        contactCardOptionURLRequest.addPostValue("access_token", getAccessToken());
        contactCardOptionURLRequest.addPostValue("jId", jumperID);
        contactCardOptionURLRequest.execute();
    }

    /**
     * Each contact-card option formats its own template with only base URL and version and then
     * delegates, so the token travels in the body, not the URL.
     */
    @Override
    public void blockContactCard(URLRequestCallback blockContactCardURLRequestCallback, String jumperID) {
        String blockContactCardString = (String) AppAtlas.BLOCK_CONTACT_CARD_URL_REQUEST.getValue();
        String urlRequestString = String.format(blockContactCardString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        invokeContactCardOptions(blockContactCardURLRequestCallback, jumperID, urlRequestString);
    }

    /**
     * Same as blockContactCard with the unblock template.
     */
    @Override
    public void unblockContactCard(URLRequestCallback unblockContactCardURLRequestCallback, String jumperID) {
        String unblockContactCardString = (String) AppAtlas.UNBLOCK_CONTACT_CARD_URL_REQUEST.getValue();
        String urlRequestString = String.format(unblockContactCardString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        invokeContactCardOptions(unblockContactCardURLRequestCallback, jumperID, urlRequestString);
    }

    /**
     * Same as blockContactCard with the favorite template.
     */
    @Override
    public void favoriteContactCard(URLRequestCallback favoriteContactCardURLRequestCallback, String jumperID) {
        String favoriteContactCardString = (String) AppAtlas.FAVORITE_CONTACT_CARD_URL_REQUEST.getValue();
        String urlRequestString = String.format(favoriteContactCardString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        invokeContactCardOptions(favoriteContactCardURLRequestCallback, jumperID, urlRequestString);
    }

    /**
     * Same as blockContactCard with the unfavorite template.
     */
    @Override
    public void unfavoriteContactCard(URLRequestCallback unfavoriteContactCardURLRequestCallback, String jumperID) {
        String unfavoriteContactCardString = (String) AppAtlas.UNFAVORITE_CONTACT_CARD_URL_REQUEST.getValue();
        String urlRequestString = String.format(unfavoriteContactCardString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        invokeContactCardOptions(unfavoriteContactCardURLRequestCallback, jumperID, urlRequestString);
    }


    /**
     * Unlike the contact options above, removal is a URL-only call through RemoveItemURLRequest
     * with the card id after the token.
     */
    @Override
    public void removeContactCard(URLRequestCallback removeContactCardURLRequestCallback, String contactCardID) {
        String removeContactCardString = (String) AppAtlas.REMOVE_CONTACT_CARD_URL_REQUEST.getValue();
        String urlRequestString = String.format(removeContactCardString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                contactCardID);
        RemoveItemURLRequest removeContactCardRequest = new RemoveItemURLRequest(removeContactCardURLRequestCallback,this,urlRequestString);
        removeContactCardRequest.execute();
    }

    /**
     * Maps Card getters onto the endpoint's bracketed form keys; the mapping is positional by
     * name, so getTitle goes to card[company] and getSubtitle to card[position]. No card id is
     * posted, so create and update send the same set of fields.
     */
    private void invokeMyCardOptions(URLRequestCallback myCardOptionURLRequestCallback, Card card, String urlRequestString){
        FormDataURLRequest myCardOptionURLRequest = new FormDataURLRequest(myCardOptionURLRequestCallback,this,urlRequestString);
        myCardOptionURLRequest.addPostValue("access_token",getAccessToken());
        myCardOptionURLRequest.addPostValue("card[name]",card.getCardName());
        myCardOptionURLRequest.addPostValue("card[company]", card.getTitle());
        myCardOptionURLRequest.addPostValue("card[position]",card.getSubtitle());
        myCardOptionURLRequest.addPostValue("card[site]", card.getWebsite());
        myCardOptionURLRequest.addPostValue("card[address]",card.getAddress());
        myCardOptionURLRequest.addPostValue("card[landline]",card.getTelNumber());
        myCardOptionURLRequest.addPostValue("card[mobile]",card.getMobileNumber1());
        myCardOptionURLRequest.addPostValue("card[altmobile]",card.getMobileNumber2());
        myCardOptionURLRequest.addPostValue("card[description]",card.getDescription());
        // toString() is called on the result of isPrivate(), so it must return a non-null object
        // or NullPointerException is thrown before the request executes.
        myCardOptionURLRequest.addPostValue("card[private]", card.isPrivate().toString());
        myCardOptionURLRequest.addPostValue("style[design]", card.getDesignNumber());
        myCardOptionURLRequest.addPostValue("style[color]", card.getFontColor());
        // The front image path is posted as text under style[file]; no file is attached here,
        // unlike uploadFile.
        myCardOptionURLRequest.addPostValue("style[file]",card.getFrontImagePath());
        myCardOptionURLRequest.execute();
    }

    /**
     * Create and update differ only in which template they format; both delegate the whole body to
     * invokeMyCardOptions.
     */
    @Override
    public void createPersonalCard(URLRequestCallback createPersonalCardURLRequestCallback, Card personalCard) {
        String createPersonalCardURLString = (String) AppAtlas.CREATE_PERSONAL_CARD_URL_REQUEST.getValue();
        String urlRequestString = String.format(createPersonalCardURLString,
                                                AppAtlas.API_URL.getValue(),
                                                AppAtlas.API_VERSION.getValue());
        invokeMyCardOptions(createPersonalCardURLRequestCallback,personalCard,urlRequestString);
    }

    /**
     * Same delegation as createPersonalCard with the update template.
     */
    @Override
    public void updatePersonalCard(URLRequestCallback updatePersonalCardURLRequestCallback, Card personalCard) {
    String updatePersonalCardURLString = (String) AppAtlas.UPDATE_PERSONAL_CARD_URL_REQUEST.getValue();
        String urlRequestString = String.format(updatePersonalCardURLString,
                                                AppAtlas.API_URL.getValue(),
                                                AppAtlas.API_VERSION.getValue());
        invokeMyCardOptions(updatePersonalCardURLRequestCallback,personalCard,urlRequestString);
    }

    /**
     * Posts both the jumper id under jId and a card id under cardId; rejection below sends only
     * jId through invokeContactCardOptions.
     */
    @Override
    public void acceptContactRequest(URLRequestCallback acceptContactRequestURLRequestCallback, String jumperID, String cardID) {
        String acceptContactRequestURLRequestString = (String) AppAtlas.ACCEPT_CONTACT_REQUEST_URL_REQUEST.getValue();
        String urlRequestString = String.format(acceptContactRequestURLRequestString,
                                                AppAtlas.API_URL.getValue(),
                                                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest acceptContactRequestURLRequest = new FormDataURLRequest(acceptContactRequestURLRequestCallback,this,urlRequestString);
        acceptContactRequestURLRequest.addPostValue("access_token",getAccessToken());
        acceptContactRequestURLRequest.addPostValue("jId",jumperID);
        acceptContactRequestURLRequest.addPostValue("cardId",cardID);
        acceptContactRequestURLRequest.execute();
    }

    /**
     * Reuses the contact-card helper, so rejecting a contact posts exactly the same fields as
     * blocking one, only to a different URL.
     */
    @Override
    public void rejectContactRequest(URLRequestCallback rejectContactRequestURLRequestCallback, String jumperID) {
    String rejectContactRequestURLRequestString = (String)AppAtlas.REJECT_CONTACT_REQUEST_URL_REQUEST.getValue();
        String urlRequestString = String.format(rejectContactRequestURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        invokeContactCardOptions(rejectContactRequestURLRequestCallback,jumperID,urlRequestString);
    }

    /**
     * Shared body for accepting and rejecting group requests: the caller formats the URL, and this
     * helper posts the token and the group id as jumpsiteId.
     */
    private void invokeGroupRequestOptions(URLRequestCallback groupRequestURLRequestCallback,String jumpSiteID, String urlRequestString){
        FormDataURLRequest groupRequestURLRequest = new FormDataURLRequest(groupRequestURLRequestCallback,this,urlRequestString);
        groupRequestURLRequest.addPostValue("access_token",getAccessToken());
        groupRequestURLRequest.addPostValue("jumpsiteId",jumpSiteID);
        groupRequestURLRequest.execute();
    }

    /**
     * Accept and reject differ only in the template passed to invokeGroupRequestOptions.
     */
    @Override
    public void acceptGroupRequest(URLRequestCallback acceptGroupRequestURLRequestCallback, String jumpSiteID) {
        String acceptGroupRequestURLRequestString = (String)AppAtlas.ACCEPT_GROUP_REQUEST_URL_REQUEST.getValue();
        String urlRequestString = String.format(acceptGroupRequestURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        invokeGroupRequestOptions(acceptGroupRequestURLRequestCallback,jumpSiteID,urlRequestString);
    }

    /**
     * Same as acceptGroupRequest with the reject template.
     */
    @Override
    public void rejectGroupRequest(URLRequestCallback rejectGroupRequestURLRequestCallback, String jumpSiteID) {
        String rejectGroupRequestURLRequestString = (String)AppAtlas.REJECT_GROUP_REQUEST_URL_REQUEST.getValue();
        String urlRequestString = String.format(rejectGroupRequestURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        invokeGroupRequestOptions(rejectGroupRequestURLRequestCallback,jumpSiteID,urlRequestString);
    }

    /**
     * Three-argument template, answered by RequestsForUserURLRequest.
     */
    @Override
    public void getAllRequestsForUser(URLRequestCallback requestsForUserURLRequestCallback) {
        String requestsForUserURLRequestString = (String) AppAtlas.ALL_REQUESTS_FOR_USER_URL_REQUEST.getValue();
        String urlRequestString = String.format(requestsForUserURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        RequestsForUserURLRequest requestsForUserURLRequest = new RequestsForUserURLRequest(requestsForUserURLRequestCallback,this,urlRequestString);
        requestsForUserURLRequest.execute();
    }

    /**
     * Notifications use NotificationsURLRequest for both the latest page and older pages.
     */
    @Override
    public void getLatestNotifications(URLRequestCallback getLatestNotificationsURLRequestCallback) {
        String latestNotificationsURLRequestString = (String) AppAtlas.LATEST_NOTIFICATIONS_URL_REQUEST.getValue();
        String urlRequestString = String.format(latestNotificationsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        NotificationsURLRequest notificationsURLRequest = new NotificationsURLRequest(getLatestNotificationsURLRequestCallback,this,urlRequestString);
        notificationsURLRequest.execute();
    }

    /**
     * timeStamp is the fourth argument, after the token.
     */
    @Override
    public void getPreviousNotifications(URLRequestCallback getPreviousNotificationsURLRequestCallback, String timeStamp) {
        String previousNotificationsURLRequestString = (String) AppAtlas.PREVIOUS_NOTIFICATIONS_URL_REQUEST.getValue();
        String urlRequestString = String.format(previousNotificationsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                timeStamp);
        NotificationsURLRequest notificationsURLRequest = new NotificationsURLRequest(getPreviousNotificationsURLRequestCallback,this,urlRequestString);
        notificationsURLRequest.execute();
    }

    /**
     * The size check runs before any network work: TOO_SMALL or TOO_LARGE reports failure to the
     * callback with false and a message, then returns so no request is built. Any other result
     * falls through to the upload. The limits shown in the messages are text only; the real
     * thresholds are whatever isFileSizeOk applies.
     */
    @Override
    public void uploadFile(URLRequestCallback uploadFileURLRequestCallback, String fileToUploadPath) {
        // new File only wraps the path; how a missing or unreadable file is classified is decided
        // by isFileSizeOk.
        AppFileManager.FileSizeValidity fileSizeValidity = AppFileManager.sharedInstance.isFileSizeOk(new File(fileToUploadPath));
        if (fileSizeValidity == AppFileManager.FileSizeValidity.TOO_SMALL) {
            uploadFileURLRequestCallback.onRequestFailure(false, "The size of the file is too small. Minimum size is 100KB");
            return;
        } else if (fileSizeValidity == AppFileManager.FileSizeValidity.TOO_LARGE) {
            uploadFileURLRequestCallback.onRequestFailure(false,"The size of the file is too large. Maximum size is 7MB");
            return;
        }
        // Uploads use the secure base URL with just base URL and version; the token goes in the
        // form body.
        String uploadFileURLRequestString = (String)AppAtlas.UPLOAD_FILE_URL_REQUEST.getValue();
        String urlRequestString = String.format(uploadFileURLRequestString,
                AppAtlas.API_SECURE_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FileUploadURLRequest fileUploadURLRequest = new FileUploadURLRequest(uploadFileURLRequestCallback,this,urlRequestString);
        // sharedInstance is this same enum constant, so this is equivalent to calling
        // getAccessToken() directly.
        fileUploadURLRequest.addPostValue("access_token",sharedInstance.getAccessToken());
        // The file at the given path is attached under the field name file.
        fileUploadURLRequest.addFile("file", fileToUploadPath);
        fileUploadURLRequest.execute();
    }

    /**
     * Same upload as uploadFile but with a caller-supplied token and no size check, so files of
     * any size reach the request.
     */
    public void uploadAttachment(URLRequestCallback uploadAttachmentURLRequestCallback, String fileToUploadPath,String accessToken) {
        String uploadFileURLRequestString = (String)AppAtlas.UPLOAD_FILE_URL_REQUEST.getValue();
        String urlRequestString = String.format(uploadFileURLRequestString,
                AppAtlas.API_SECURE_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FileUploadURLRequest fileUploadURLRequest = new FileUploadURLRequest(uploadAttachmentURLRequestCallback,this,urlRequestString);
        fileUploadURLRequest.addPostValue("access_token",accessToken);
        fileUploadURLRequest.addFile("file", fileToUploadPath);
        fileUploadURLRequest.execute();
    }
    /**
     * Unlike the other helpers, this one receives the raw template and formats it itself with base
     * URL, version, cached token and groupID, reusing the parameter for the result; the four
     * confidential-member lookups below differ only in which template they pass.
     */
    private void invokeConfidentialMembers(URLRequestCallback urlRequestCallback, String  groupID,String urlRequestString) {
        urlRequestString = String.format(urlRequestString,
                                         AppAtlas.API_URL.getValue(),
                                         AppAtlas.API_VERSION.getValue(),
                                         getAccessToken(),
                                         groupID);
        GroupConfidentialMembersURLRequest  request = new GroupConfidentialMembersURLRequest (urlRequestCallback,
                                                                            this,
                                                                             urlRequestString);
        request.execute();
    }
    /**
     * Regular members use GroupMembersURLRequest, while blocked members, pending referrals,
     * invitations and member requests go through GroupConfidentialMembersURLRequest.
     */
    @Override
    public void getGroupMembers(URLRequestCallback urlRequestCallback, String  groupID) {

        String groupMembersURLRequestString = (String) AppAtlas.GROUP_MEMBERS_URL_REQUEST.getValue();
        String urlRequestString = String.format(groupMembersURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                groupID);
        GroupMembersURLRequest groupMembersURLRequest = new GroupMembersURLRequest(urlRequestCallback,this,urlRequestString);
        groupMembersURLRequest.execute();

    }

    /**
     * Passes the blocked-members template unformatted; invokeConfidentialMembers fills it.
     */
    @Override
    public void getBlockedMembers(URLRequestCallback urlRequestCallback, String blockedMemberGroupId) {
        invokeConfidentialMembers(urlRequestCallback,blockedMemberGroupId,(String) AppAtlas.GROUP_BLOCKED_MEMBERS_URL_REQUEST.getValue());
    }

    /**
     * Same delegation with the pending-referrals template.
     */
    @Override
    public void getPendingReferrals(URLRequestCallback urlRequestCallback, String groupID) {
        invokeConfidentialMembers(urlRequestCallback,groupID,(String) AppAtlas.GROUP_PENDING_REFERRALS_URL_REQUEST.getValue());
    }

    /**
     * Same delegation with the pending-invitations template.
     */
    @Override
    public void getPendingInvitations(URLRequestCallback urlRequestCallback, String groupID) {
        invokeConfidentialMembers(urlRequestCallback,groupID,(String) AppAtlas.GROUP_PENDING_INVIATIONS_URL_REQUEST.getValue());
    }

    /**
     * Same delegation with the pending-member-requests template.
     */
    @Override
    public void getPendingMemberRequests(URLRequestCallback urlRequestCallback, String groupID) {
        invokeConfidentialMembers(urlRequestCallback,groupID,(String) AppAtlas.GROUP_PENDING_MEMBER_REQUESTS_URL_REQUEST.getValue());
    }

    /**
     * The argument order differs from the other deletions: memberID, then groupID, then the token
     * last, so the template's markers must follow that order.
     */
    @Override
    public void removeMember(URLRequestCallback removeMemberURLRequestCallback, String groupID, String memberID) {
        String removeMemberURLRequestString = (String) AppAtlas.REMOVE_MEMBER_URL_REQUEST.getValue();
        String urlRequestString = String.format(removeMemberURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                memberID,
                groupID,
                getAccessToken());
        RemoveItemURLRequest removeMemberURLRequest = new RemoveItemURLRequest(removeMemberURLRequestCallback,this,urlRequestString);
        removeMemberURLRequest.execute();
    }
    /**
     * Formats the raw template with only base URL and version, then posts token, jumpsiteId and
     * jumperId; six public member-management methods differ only by the template they pass here.
     */
    private void invokeMemberManagement(URLRequestCallback manageMemberURLCallback, String groupID, String memberID, String urlRequestString){
        urlRequestString = String.format(urlRequestString,AppAtlas.API_URL.getValue(),AppAtlas.API_VERSION.getValue());
        FormDataURLRequest manageMemberURLRequest = new FormDataURLRequest(manageMemberURLCallback,this,urlRequestString);
        manageMemberURLRequest.addPostValue("access_token",getAccessToken());
        manageMemberURLRequest.addPostValue("jumpsiteId",groupID);
        manageMemberURLRequest.addPostValue("jumperId",memberID);
        manageMemberURLRequest.execute();
    }

    /**
     * Block, unblock, accept, reject, ignore and reinvite all post the same three fields through
     * invokeMemberManagement.
     */
    @Override
    public void blockMember(URLRequestCallback blockMemberURLREquestCallback, String groupID, String memberID) {
        invokeMemberManagement(blockMemberURLREquestCallback, groupID, memberID, (String)AppAtlas.BLOCK_MEMBER_URL_REQUEST.getValue());
    }

    /**
     * Same as blockMember with the unblock template.
     */
    @Override
    public void unblockMember(URLRequestCallback unblockMemberURLRequestCallback, String groupID, String memberID) {
        invokeMemberManagement(unblockMemberURLRequestCallback, groupID, memberID, (String)AppAtlas.UNBLOCK_MEMBER_URL_REQUEST.getValue());
    }
    
    /**
     * Same as blockMember with the accept-member-request template.
     */
    @Override
    public void acceptMemberRequest(URLRequestCallback acceptMemberRequestURLRequestCallback, String groupID, String memberID) {
        invokeMemberManagement(acceptMemberRequestURLRequestCallback, groupID, memberID, (String) AppAtlas.ACCEPT_MEMBER_REQUEST_URL_REQUEST.getValue());
    }

    /**
     * Same as blockMember with the reject-member-request template.
     */
    @Override
    public void rejectMemberRequest(URLRequestCallback rejectMemberRequestURLRequestCallback, String groupID, String memberID) {
        invokeMemberManagement(rejectMemberRequestURLRequestCallback, groupID, memberID, (String)AppAtlas.REJECT_MEMBER_REQUEST_URL_REQUEST.getValue());
    }

    /**
     * Same as blockMember with the ignore-referred-user template.
     */
    @Override
    public void ignoreReferredUser(URLRequestCallback ignoreReferredUserURLRequestCallback, String groupID, String memberID) {
        invokeMemberManagement(ignoreReferredUserURLRequestCallback, groupID, memberID, (String)AppAtlas.IGNORE_REFERRED_USER.getValue());
    }

    /**
     * Same as blockMember with the reinvite template.
     */
    @Override
    public void reinviteInvitedUser(URLRequestCallback reinviteInvitedUserURLRequestCallback, String groupID, String memberID) {
        invokeMemberManagement(reinviteInvitedUserURLRequestCallback, groupID, memberID, (String)AppAtlas.REINVITE_INVITED_USER.getValue());
    }

    /**
     * Order after version is token, memberID, groupID, which differs again from removeMember,
     * where the token comes last.
     */
    @Override
    public void removeInvitedUser(URLRequestCallback removeInvitedUserURLRequestCallback, String groupID, String memberID) {
        String removeInvitedUserURLRequestString = (String) AppAtlas.REMOVE_INVITED_USER.getValue();
        String urlRequestString = String.format(removeInvitedUserURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken(),
                memberID,
                groupID);
        RemoveItemURLRequest removeInvitedUserURLRequest = new RemoveItemURLRequest(removeInvitedUserURLRequestCallback,this,urlRequestString);
        removeInvitedUserURLRequest.execute();
    }

    /**
     * A null or empty list returns at once without calling the callback. Otherwise one request per
     * address is sent, each posting token, group id and a single email, and every request shares
     * the same callback.
     */
    @Override
    public void inviteUsers(URLRequestCallback inviteUsersURLRequestCallback, String groupID, ArrayList<String> emailList) {
        if(emailList==null || emailList.size()==0){
            return;
        }
        String inviteUserURLRequestString = (String)AppAtlas.INVITE_USER_USING_EMAILS.getValue();
        String urlRequestString = String.format(inviteUserURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        // Entries that are null or empty are skipped; for example, a list of four entries where
        // one is empty and one is null produces exactly two requests.
        for(String email:emailList){
            if(email == null || email.length()<=0 ) continue;
        // A new request object is built for each address because each request carries exactly one
        // email field.
        FormDataURLRequest inviteUserURLRequest = new FormDataURLRequest(inviteUsersURLRequestCallback,this,urlRequestString);
        inviteUserURLRequest.addPostValue("access_token",getAccessToken());
        inviteUserURLRequest.addPostValue("jumpsiteId",groupID);
        inviteUserURLRequest.addPostValue("email",email);
        inviteUserURLRequest.execute();
        }

    }

    /**
     * A null callback or null avatar returns silently, with no callback invoked. The avatar value
     * is posted as text under file, and type avatar selects what the shared profile-settings
     * endpoint changes.
     */
    @Override
    public void changeUserAvatar(URLRequestCallback changeUserAvatarURLRequestCallback, String updatedAvatar) {
        if(changeUserAvatarURLRequestCallback==null || updatedAvatar==null){
            return;
        }
        String changeProfileSettingsURLRequestString = (String) AppAtlas.CHANGE_PROFILE_SETTINGS.getValue();
        String urlRequestString = String.format(changeProfileSettingsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest changeUserAvatarURLRequest = new FormDataURLRequest(changeUserAvatarURLRequestCallback,this,urlRequestString);
        changeUserAvatarURLRequest.addPostValue("access_token",getAccessToken());
        changeUserAvatarURLRequest.addPostValue("type","avatar");
        changeUserAvatarURLRequest.addPostValue("file",updatedAvatar);
        changeUserAvatarURLRequest.execute();
    }

    /**
     * Same endpoint and null guards as changeUserAvatar; only the type value, cover-photo, and the
     * posted file differ.
     */
    @Override
    public void changeCoverPhoto(URLRequestCallback changeCoverPhotoURLRequestCallback, String updatedCoverPhoto) {
        if(changeCoverPhotoURLRequestCallback==null || updatedCoverPhoto==null){
            return;
        }
        String changeProfileSettingsURLRequestString = (String)AppAtlas.CHANGE_PROFILE_SETTINGS.getValue();
        String urlRequestString = String.format(changeProfileSettingsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest changeCoverPhotoURLRequest = new FormDataURLRequest(changeCoverPhotoURLRequestCallback,this,urlRequestString);
        changeCoverPhotoURLRequest.addPostValue("access_token",getAccessToken());
        changeCoverPhotoURLRequest.addPostValue("type","cover-photo");
        changeCoverPhotoURLRequest.addPostValue("file",updatedCoverPhoto);
        changeCoverPhotoURLRequest.execute();
    }

    /**
     * Returns without building a request when the callback is null, since no result could be
     * delivered.
     */
    @Override
    public void getPublicGroups(URLRequestCallback getPublicGroupsURLRequestCallback) {
        if(getPublicGroupsURLRequestCallback==null){
            return;
        }
        String getPublicGroupsURLRequestString = (String) AppAtlas.GET_PUBLIC_GROUPS_URL_REQUEST.getValue();
        String urlRequestString = String.format(getPublicGroupsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                getAccessToken());
        // Three-argument template: base URL, version, token.
        PublicGroupsURLRequest publicGroupsURLRequest = new PublicGroupsURLRequest(getPublicGroupsURLRequestCallback,this,urlRequestString);
        publicGroupsURLRequest.execute();
    }

    /**
     * Null callback or null groupID returns without a request; the group is posted as jumpsiteId.
     */
    @Override
    public void joinGroup(URLRequestCallback joinGroupURLRequestCallback, String groupID) {
        if(joinGroupURLRequestCallback==null || groupID==null){
            return;
        }
        String joinGroupURLRequestString = (String) AppAtlas.JOIN_GROUP_URL_REQUEST.getValue();
        String urlRequestString = String.format(joinGroupURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue());
        FormDataURLRequest joinGroupURLRequest = new FormDataURLRequest(joinGroupURLRequestCallback,this,urlRequestString);
        joinGroupURLRequest.addPostValue("access_token",getAccessToken());
        joinGroupURLRequest.addPostValue("jumpsiteId",groupID);
        joinGroupURLRequest.execute();
    }

    /**
     * Any null argument returns without a request. Argument order is groupId, then postId, then
     * the token last, unlike most lookups where the token comes first.
     */
    @Override
    public void getPostDetails(URLRequestCallback postDetailsURLRequestCallback, String postId, String groupId) {
        if(postDetailsURLRequestCallback==null || postId==null || groupId==null){
            return;
        }
        String postDetailsURLRequestString = (String) AppAtlas.POST_DETAILS_URL_REQUEST.getValue();
        String urlRequestString = String.format(postDetailsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                groupId,
                postId,
                getAccessToken());
        PostDetailsURLRequest postDetailsURLRequest = new PostDetailsURLRequest(postDetailsURLRequestCallback,this,urlRequestString);
        postDetailsURLRequest.execute();
    }

    /**
     * Explicit-token variant with the same argument order, which also returns when accessToken is
     * null instead of falling back to the cached token.
     */
    public void getPostDetails(URLRequestCallback postDetailsURLRequestCallback, String postId, String groupId,String accessToken){
        if(postDetailsURLRequestCallback==null || postId==null || groupId==null || accessToken==null){
            return;
        }
        String postDetailsURLRequestString = (String) AppAtlas.POST_DETAILS_URL_REQUEST.getValue();
        String urlRequestString = String.format(postDetailsURLRequestString,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                groupId,
                postId,
                accessToken);
        PostDetailsURLRequest postDetailsURLRequest = new PostDetailsURLRequest(postDetailsURLRequestCallback,this,urlRequestString);
        postDetailsURLRequest.execute();
    }

    /**
     * Fills base URL, version, postId and the cached token into the URL and sends a
     * FormDataURLRequest with no post values added. The request receives null, not this enum, as
     * its NetworkManagerCallback argument.
     */
    public void reportAsSpam(URLRequestCallback urlRequestCallback, String postId) {
        String reportAsSpamURLPath = (String) AppAtlas.REPORT_AS_SPAM_URL_PATH.getValue();
        String urlPath = String.format(reportAsSpamURLPath,
                AppAtlas.API_URL.getValue(),
                AppAtlas.API_VERSION.getValue(),
                postId,
                getAccessToken());
        FormDataURLRequest reportAsSpamURLRequest = new FormDataURLRequest(urlRequestCallback,null,urlPath);
        reportAsSpamURLRequest.execute();

    }
}
