// Stand-in for the Facebook SDK 3.x Request (com.facebook). A plain sign-in stand-in that never
// reaches a network: the "me" request answers with the fixed profile given in GraphUser.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * A request for the signed-in user's profile, answered on the main thread.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Delivers the stand-in profile on the main thread, or a null user when the session is not
	 * open.
	 */
	public void executeAsync() {
		// Unlike the SDK, whose executeAsync returns the RequestAsyncTask it starts, this returns
		// nothing.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					GraphUser user = session != null && session.isOpened() ? new StandInUser() : null;
					callback.onCompleted(user, new Response());
				}
			}
		});
	}

	/** The stand-in's one profile. */
	private static class StandInUser implements GraphUser {

		@Override
		public String getId() {
			return ID;
		}

		@Override
		public String getFirstName() {
			return FIRST_NAME;
		}

		@Override
		public String getLastName() {
			return LAST_NAME;
		}

		@Override
		public String getUsername() {
			return USERNAME;
		}

		@Override
		public Object getProperty(String propertyName) {
			return "email".equals(propertyName) ? EMAIL : null;
		}
	}
}
