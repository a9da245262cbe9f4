// Stand-in for the social SDK's dashboard screens (the service is not to be had here). It opens
// no screen: it only keeps the last request, the dashboard type and its parameters.
package net.talveren.asdk.api.ui;

import android.content.Context;

import java.util.TreeMap;

public class Dashboard {

	public static int lastType;
	public static TreeMap<String, Object> lastParams;

	/** Opens the dashboard of the given type (3 leaderboards, 4 the game's dashboard). */
	public static void launch(Context context, int type, TreeMap<String, Object> params) {
		lastType = type;
		lastParams = params;
	}
}
