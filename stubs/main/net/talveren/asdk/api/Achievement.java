// Stand-in for one of the social service's achievements (the service is not to be had here). It
// is unlocked only while the player is signed in (Authorizer); the listener is answered on the
// main thread, with 401 when nobody is signed in.
package net.talveren.asdk.api;

import android.os.Handler;
import android.os.Looper;

import net.talveren.asdk.api.auth.Authorizer;

import org.apache.http.HeaderIterator;

public class Achievement {

	public final String id;
	public boolean unlocked;

	public interface AchievementChangeListener {
		void onSuccess();

		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	public Achievement(String id) {
		this.id = id;
	}

	public void unlock(final AchievementChangeListener listener) {
		final boolean signedIn = Authorizer.isAuthorized();
		unlocked |= signedIn;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (signedIn) {
					listener.onSuccess();
				} else {
					listener.onFailure(401, null, "not signed in");
				}
			}
		});
	}
}
