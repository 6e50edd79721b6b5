// Stand-in for the Facebook SDK 3.x Session (com.facebook). A plain sign-in stand-in that never
// reaches a network: opening a session succeeds at once with a made-up access token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * A sign-in session held in memory, with one active session for the whole app.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens a new session at once with a made-up access token, makes it the active session and
	 * tells the callback on the main thread. No login screen is shown, whatever allowLoginUI says.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		// The SDK returns null when allowLoginUI is false and no token is cached; this stub always
		// opens.
		final Session session = new Session();
		session.accessToken = "fb-stand-in-token-" + UUID.randomUUID().toString();
		session.state = SessionState.OPENED;
		setActiveSession(session);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(session, session.getState(), null);
				}
			});
		}
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void close() {
		state = SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		close();
	}

	/**
	 * Builds a session in the CREATED state; the stand-in keeps no application id.
	 */
	public static class Builder {

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}
}
