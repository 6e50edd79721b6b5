/*
 * Reads the session values the app keeps in a private SharedPreferences file named after its
 * package, and wipes the app's data directory. The object readers decode stored Gson JSON strings
 * and return null for a null context, a missing key or an empty value. The token reader returns an
 * empty string in those cases and the notification flag falls back to true. clearApplicationData
 * walks the directory holding the cache folder and removes each entry except lib through the
 * recursive deleteDir.
 */
package com.meldetor.jumpsite.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;

import java.io.File;

public enum CommonUtils {

    INSTANCE;

    public User getUserInfoFromSharedPreferences(Context context, String key) {
        User user = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // The default "" makes a missing key and an empty stored value both end as a null
            // user.
            String jsonUserInfo = prefs.getString(key, "");
            if (jsonUserInfo != null && jsonUserInfo.length() > 0) {
                Gson gson = new Gson();
                user = gson.fromJson(jsonUserInfo, User.class);
            }
        }

        return user;
    }

    public String getAccessTokenFromSharedPreferences(Context context, String key) {
        String accessToken = "";
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // A missing key gives "", the same value returned for a null context.
            accessToken = prefs.getString(key, "");
        }

        return accessToken;
    }

    public boolean isNotificationEnabledFromSharedPreferences(Context context, String key) {
        // True is the result both for a null context and for a key never stored.
        boolean notification = true;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            notification = prefs.getBoolean(key, true);
        }

        return notification;
    }

    public MembershipCard getCardInfoFromSharedPreferences(Context context, String key) {
        MembershipCard card = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String jsonCardInfo = prefs.getString(key, "");
            if (jsonCardInfo != null && jsonCardInfo.length() > 0) {
                Gson gson = new Gson();
                card = gson.fromJson(jsonCardInfo, MembershipCard.class);
            }
        }

        return card;
    }

    public Group getDefaultGroupFromSharedPreferences(Context context, String key) {
        Group group = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String jsonGroupInfo = prefs.getString(key, "");
            if (jsonGroupInfo != null && jsonGroupInfo.length() > 0) {
                Gson gson = new Gson();
                group = gson.fromJson(jsonGroupInfo, Group.class);
            }
        }

        return group;
    }

    public void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        // The parent of the cache directory is the app's data root, so the folders beside cache
        // are removed too, not only the cache.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // The lib entry is skipped and kept; every other entry is deleted.
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Works depth first and returns false at the first child it cannot delete, leaving the rest in
     * place; clearApplicationData does not check the result.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // A directory is removed only after its children, since File.delete fails on a non-empty
        // directory; a plain file skips the loop and is deleted directly.
        return dir.delete();
    }
}
