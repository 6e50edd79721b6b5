/*
 * Holds the app's signed-in session as one shared enum instance (user, access token, membership
 * card, group and a notification flag) and builds each premium API call from it. Each request
 * method formats a URL path template from this package's AppAtlas with the host and API version
 * from the groupjump AppAtlas. It then wraps the path in a request object given the caller's
 * URLRequestCallback, adds any form fields and calls execute. Calls that read getAccessToken
 * depend on setAccessToken having been called first. Most requests also receive this enum as their
 * NetworkManagerCallback, whose three hooks here are empty.
 */
package com.meldetor.jumpsite.helpers;

import android.util.Log;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.groupjump.urlrequests.cards.MyMembershipCardDetailsURLRequest;
import com.meldetor.groupjump.urlrequests.social.FeedsURLRequest;
import com.meldetor.jumpsite.urlrequests.DefaultGroupURLRequest;
import com.meldetor.jumpsite.urlrequests.LoginUsingFBRequest;
import com.meldetor.jumpsite.urlrequests.PremiumGroupsURLRequest;
import com.meldetor.jumpsite.urlrequests.PremiumInfoRequest;
import com.meldetor.jumpsite.urlrequests.PremiumLoginRequest;
import com.meldetor.jumpsite.urlrequests.PremiumRegistrationRequest;

public enum AppNetworkManager implements NetworkManagerCallback {

    /**
     * The single instance; its fields are the session state that the request methods below read
     * through the getters.
     */
    INSTANCE;
    private User user = null;
    /**
     * Read by the feed, group details, card, spam, avatar and settings calls; getGroupsInPremium
     * and getDefaultGroup take a token argument instead of using this one.
     */
    private String accessToken;
    private MembershipCard card;
    private Group group;

    /**
     * Starts false until set; the stored preference read by CommonUtils defaults to true, so a
     * caller has to copy that value in for the two to agree.
     */
    private boolean notificationEnabled;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public MembershipCard getCard() {
        return card;
    }

    public void setCard(MembershipCard card) {
        this.card = card;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    /**
     * Posts email and password to the secure login endpoint; the reply reaches the caller only
     * through the callback given to PremiumLoginRequest.
     */
    public void requestLoginInPremium(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, String email, String password){
        // The path template is read from this package's AppAtlas, while the host and version come
        // from com.meldetor.groupjump.helpers.AppAtlas; the template must take exactly two format
        // arguments in this order, secure URL then version.
        String urlPath = String.format((String) AppAtlas.PREMIUM_LOGIN_URL_PATH.getValue(),
                    com.meldetor.groupjump.helpers.AppAtlas.API_SECURE_URL.getValue(),
                    com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());

        PremiumLoginRequest urlRequest=new PremiumLoginRequest(callback, this, urlPath);

        urlRequest.addPostValue("email",email);
        urlRequest.addPostValue("password", password);
        // App id, secret and premium id come from this app's AppAtlas, not from the caller, so
        // this login is always tied to the configured premium id.
        urlRequest.addPostValue("appId", (String) AppAtlas.APP_ID.getValue());
        urlRequest.addPostValue("secret", (String) AppAtlas.APP_SECRET.getValue());
        urlRequest.addPostValue("premiumId", (String) AppAtlas.PREMIUM_ID.getValue());
        urlRequest.execute();
    }

    /**
     * Sends the Facebook profile as facebook[...] form fields; the accessToken parameter is the
     * token passed in by the caller, not the session token held in this enum.
     */
    public void requestLoginUsingFBInPremium(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, String firstname, String lastName, String username, String email, String userId, String accessToken){
        String urlPath = String.format((String) AppAtlas.PREMIUM_FB_LOGIN_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_SECURE_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());

        LoginUsingFBRequest urlRequest=new LoginUsingFBRequest(callback, this, urlPath);

        urlRequest.addPostValue("facebook[premiumId]", (String) AppAtlas.PREMIUM_ID.getValue());
        urlRequest.addPostValue("facebook[id]",userId);
        urlRequest.addPostValue("facebook[first-name]",firstname);
        urlRequest.addPostValue("facebook[last-name]", lastName);
        urlRequest.addPostValue("facebook[username]", username);
        urlRequest.addPostValue("facebook[email]",email);
        urlRequest.addPostValue("facebook[appId]", (String) AppAtlas.APP_ID.getValue());
        urlRequest.addPostValue("facebook[secret]", (String) AppAtlas.APP_SECRET.getValue());
        urlRequest.addPostValue("facebook[access_token]",accessToken);
        urlRequest.execute();
        Log.v("userId", userId);
        Log.v("email", email);
        Log.v("name", firstname);

    }

    /**
     * Unlike requestLoginInPremium, the premium id comes from the caller here, while app id and
     * secret still come from AppAtlas; all fields are nested under info[...].
     */
    public void requestRegistrationInPremium(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, String firstname, String lastName, String username, String email, String password, String premiumId){
        String urlPath = String.format((String) AppAtlas.PREMIUM_REGISTRATION_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_SECURE_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());

        PremiumRegistrationRequest urlRequest=new PremiumRegistrationRequest(callback, this, urlPath);

        urlRequest.addPostValue("info[premiumId]",premiumId);
        urlRequest.addPostValue("info[first-name]",firstname);
        urlRequest.addPostValue("info[last-name]",lastName);
        urlRequest.addPostValue("info[username]",username);
        urlRequest.addPostValue("info[email]",email);
        urlRequest.addPostValue("info[password]", password);
        urlRequest.addPostValue("info[appId]", (String) AppAtlas.APP_ID.getValue());
        urlRequest.addPostValue("info[secret]", (String) AppAtlas.APP_SECRET.getValue());
        urlRequest.execute();
    }



    /** The url as it is logged: with its access token left out. */
    private static String withoutAccessToken(String urlPath) {
        // Only the first access_token value is cleared, up to the next & or the end of the string:
        // a?access_token=abc&page=2 becomes a?access_token=&page=2. A URL with no such parameter
        // is returned unchanged.
        return urlPath.replaceFirst("access_token=[^&]*", "access_token=");
    }

    /**
     * The template receives four arguments in this order: host, version, premium id, session
     * token, so its placeholders must follow that order.
     */
    public void getHomeFeedsInPremium(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, String premiumId){
        String urlPath = String.format((String) AppAtlas.PREMIUM_HOME_FEEDS_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),premiumId,getAccessToken());

        // Logged through withoutAccessToken, so the token value in the URL does not appear in the
        // log.
        Log.v("urlfeeds",withoutAccessToken(urlPath));
        FeedsURLRequest urlRequest=new FeedsURLRequest(callback, this, urlPath);
        urlRequest.execute();
    }

    /**
     * Same argument order as getHomeFeedsInPremium with the feed type appended as a fifth
     * argument.
     */
    public void requestForFeedsInHome(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, String premiumId, String type){
        String urlPath = String.format((String) AppAtlas.PREMIUM_ALL_FEEDS_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),premiumId,getAccessToken(),type);

        Log.v("requestForALLFeeds",withoutAccessToken(urlPath));

        FeedsURLRequest urlRequest=new FeedsURLRequest(callback, this, urlPath);
        urlRequest.execute();
    }

    /**
     * Here the token comes before the premium id, followed by the current page id, so this
     * template's placeholder order differs from that of the other two feed paths.
     */
    public void getPreviousHomeFeedsInPremium(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, String premiumId, String currentPageId){
        String urlPath = String.format((String) AppAtlas.PREMIUM_PREVIOUS_HOME_FEEDS_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),getAccessToken(),premiumId,currentPageId);

        Log.v("urlPrevious",withoutAccessToken(urlPath));
        FeedsURLRequest urlRequest=new FeedsURLRequest(callback, this, urlPath);
        urlRequest.execute();
    }

    /**
     * getDefaultGroup uses the same PREMIUM_GROUPS_URL_PATH template with a company id in the
     * premium id slot; both take an explicit token rather than the stored one.
     */
    public void getGroupsInPremium(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, String premiumId, String accessToken){
        String urlPath = String.format((String) AppAtlas.PREMIUM_GROUPS_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),premiumId,accessToken);

        PremiumGroupsURLRequest urlRequest=new PremiumGroupsURLRequest(callback, this, urlPath);
        urlRequest.execute();
    }

    public void getDefaultGroup(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, MembershipCard.Company company, String accessToken){
        // With a null company nothing is sent and the callback is never called, so a caller must
        // not wait on it.
        if(company!=null) {
            String urlPath = String.format((String) AppAtlas.PREMIUM_GROUPS_URL_PATH.getValue(),
                    com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                    com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), company.getId(), accessToken);

            // DefaultGroupURLRequest also receives the company, which the plain groups request
            // does not.
            DefaultGroupURLRequest urlRequest = new DefaultGroupURLRequest(callback, this, urlPath, company);
            urlRequest.execute();
        }
    }

    /**
     * The jumpsite id is sent twice: once in the URL and again as the premiumId form field,
     * alongside the app id and secret.
     */
    public void getGroupDetails(URLRequestCallback callback, String jumpsiteId) {
        String urlPath = String.format((String) AppAtlas.PREMIUM_GROUP_DETAILS_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),
                jumpsiteId,
                this.getAccessToken());

        PremiumInfoRequest urlRequest = new PremiumInfoRequest(callback, this, urlPath);
        urlRequest.addPostValue("premiumId",jumpsiteId);
        urlRequest.addPostValue("appId", AppAtlas.APP_ID.getValue().toString());
        urlRequest.addPostValue("secret", AppAtlas.APP_SECRET.getValue().toString());
        urlRequest.execute();
    }

    public void getMyMembershipCardDetails(URLRequestCallback callback, MembershipCard membershipCard){
       // With a null card nothing is sent and the callback is never invoked.
       if(membershipCard!=null){
            // Arguments go host, version, stored token, then card id.
            String urlPath = String.format((String) AppAtlas.PREMIUM_CARD_URL_REQUEST.getValue(),
                    com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                    com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),
                    getAccessToken(), membershipCard.getId());

            MyMembershipCardDetailsURLRequest urlRequest = new MyMembershipCardDetailsURLRequest(callback, this, urlPath, membershipCard);
            urlRequest.execute();
        }
    }

    /**
     * App id and secret come from the caller here rather than from AppAtlas, and the request gets
     * null instead of this enum as its network callback.
     */
    public void requestForgotPassword(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, String premiumId,
                                      String appId, String appSecret, String email){

        String urlPath = String.format((String) AppAtlas.FORGOT_PASSWORD_URL_PATH.getValue(),com.meldetor.groupjump.helpers.AppAtlas.API_SECURE_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());

        FormDataURLRequest urlRequest=new FormDataURLRequest(callback, null, urlPath);
        urlRequest.addPostValue("premiumId",premiumId);
        urlRequest.addPostValue("appId",appId);
        urlRequest.addPostValue("secret",appSecret);
        urlRequest.addPostValue("email",email);
        urlRequest.execute();
    }

    public void reportAsSpam(URLRequestCallback callback , String postId){
        // Arguments go host, version, post id, stored token.
        String urlPath = String.format((String) AppAtlas.REPORT_AS_SPAM_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),
                postId,
                AppNetworkManager.INSTANCE.getAccessToken());

        FormDataURLRequest urlRequest = new FormDataURLRequest(callback, null, urlPath);

        // Logged through withoutAccessToken because the token is part of this URL.
        Log.v("report as spam URL",withoutAccessToken(urlPath));
        urlRequest.execute();
    }

    public void requestUploadAvatar(com.meldetor.groupjump.urlrequests.URLRequestCallback callback, String avatarFilePath){

        // The fixed "avatar" fills the template's third placeholder; the token travels in the form
        // body, so the path logged below carries no token.
        String urlPath = String.format((String) AppAtlas.UPLOAD_AVATAR_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),
                "avatar");

        FormDataURLRequest urlRequest=new FormDataURLRequest(callback, null, urlPath);
        // The file field holds the path string exactly as given; this method does not open or read
        // the file.
        urlRequest.addPostValue("file",avatarFilePath);
        urlRequest.addPostValue("access_token",AppNetworkManager.INSTANCE.getAccessToken());
        urlRequest.execute();
        Log.v("change avatar URL", urlPath);
    }

    public void requestEditSettings(com.meldetor.groupjump.urlrequests.URLRequestCallback callback,
                                    String firstname, String lastname, String email, String password, String username){
        // The fixed "profile" fills the third placeholder, and, as with the avatar upload, the
        // token goes in the form body as access_token.
        String urlPath = String.format((String) AppAtlas.SETTINGS_URL_PATH.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
                com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),
                "profile");

        FormDataURLRequest urlRequest=new FormDataURLRequest(callback, null, urlPath);
        urlRequest.addPostValue("firstName",firstname);
        urlRequest.addPostValue("lastName",lastname);
        urlRequest.addPostValue("username",username);
        urlRequest.addPostValue("password",password);
        urlRequest.addPostValue("access_token",getAccessToken());
        urlRequest.execute();

        Log.v("settings URL",urlPath);
    }

    /**
     * The three hooks are empty, so requests given this enum do no attempt, success or error
     * handling here; results reach callers only through their URLRequestCallback.
     */
    @Override
    public void onNetworkAttempt(Object sender, String tag) {

    }

    @Override
    public void onNetworkSuccess(Object sender, String tag) {

    }

    @Override
    public void onNetworkError(Object sender, String tag) {

    }
}
