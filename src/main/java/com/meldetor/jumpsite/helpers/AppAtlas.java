package com.meldetor.jumpsite.helpers;

/**
 * The settings of the Jumpsite application and the URL templates of its premium calls.
 *
 * The templates are filled with String.format: com.meldetor.groupjump.helpers.AppAtlas's base URL
 * and API version, then the arguments its AppNetworkManager call passes, in that order (a %n$s
 * takes an argument out of order).
 */
public enum AppAtlas {

    /**
     * Values are Objects; callers cast them to String.
     */
    APP_ID("jumpsite-android"),
    APP_SECRET("js-9d2b6e40"),
    PREMIUM_ID("bluecove"),
    FB_APP_ID("fb-app-1000"),

    PREMIUM_LOGIN_URL_PATH("%s/%s/premium/login"),
    PREMIUM_FB_LOGIN_URL_PATH("%s/%s/premium/login/facebook"),
    PREMIUM_REGISTRATION_URL_PATH("%s/%s/premium/register"),
    PREMIUM_HOME_FEEDS_URL_PATH("%s/%s/premium/%s/home?access_token=%s"),
    PREMIUM_ALL_FEEDS_URL_PATH("%s/%s/premium/%s/home?access_token=%s&type=%s"),
    /**
     * With the arguments (base, version, T, P, 9) this gives
     * "base/version/premium/P/home?access_token=T&pageId=9": the premium id is the fourth argument
     * and the token the third.
     */
    PREMIUM_PREVIOUS_HOME_FEEDS_URL_PATH("%s/%s/premium/%4$s/home?access_token=%3$s&pageId=%5$s"),
    PREMIUM_GROUPS_URL_PATH("%s/%s/premium/%s/jumpsites?access_token=%s"),
    PREMIUM_GROUP_DETAILS_URL_PATH("%s/%s/premium/jumpsites/%s?access_token=%s"),
    /**
     * The membership id is the fourth argument and the token the third, as in the previous-feeds
     * template.
     */
    PREMIUM_CARD_URL_REQUEST("%s/%s/memberships/%4$s?access_token=%3$s"),
    FORGOT_PASSWORD_URL_PATH("%s/%s/premium/password/forgot"),
    REPORT_AS_SPAM_URL_PATH("%s/%s/posts/%3$s/spam?access_token=%4$s"),
    UPLOAD_AVATAR_URL_PATH("%s/%s/me/%s"),
    SETTINGS_URL_PATH("%s/%s/me/%s");

    private final Object value;

    AppAtlas(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
