// Stand-in for the social service's leaderboards (the service is not to be had here). A score is
// taken only while the player is signed in (Authorizer), and each leaderboard keeps its best one;
// the listener is answered on the main thread, with 401 when nobody is signed in.
package net.talveren.asdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import net.talveren.asdk.api.auth.Authorizer;

import org.apache.http.HeaderIterator;

public class Leaderboard {

	/** The best score of each leaderboard, by its id. */
	public static Map<String, Long> scores = new HashMap<String, Long>();

	public interface SuccessListener {
		void onSuccess();

		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	public static void createScore(String leaderboardId, long score, final SuccessListener listener) {
		final boolean signedIn = Authorizer.isAuthorized();
		if (signedIn && (!scores.containsKey(leaderboardId) || scores.get(leaderboardId) < score)) {
			scores.put(leaderboardId, score);
		}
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
