// Stand-in for the Renvatec offer network (not to be had here). It opens no screen: it only
// counts the times it was asked to.
package com.renvatec.main;

import android.content.Context;

public class Renvatec {

	public static int started;

	/** Opens the offers. */
	public static void RenvatecStart(Context context, boolean show) {
		started++;
	}
}
