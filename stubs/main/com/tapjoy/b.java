// Stand-in for the Tapjoy offer service (not to be had here). It answers "no offer" to every
// request unless a test's own call gave it a featured app with setFeaturedApp.
package com.tapjoy;

import android.content.Context;

import java.util.UUID;

public class b {

	protected static b instance;
	protected String userId = UUID.randomUUID().toString();
	protected s callbacks;
	protected j listener;
	protected k featuredApp;

	/** Connects with the app id and secret. */
	public static void a(Context context, String appId, String secret) {
		instance = new b();
	}

	public static b a() {
		return instance;
	}

	public void a(s callbacks) {
		this.callbacks = callbacks;
	}

	public void a(j listener) {
		this.listener = listener;
	}

	/** Asks for the featured app; the listener gets the answer. */
	public void c() {
		if (listener == null) {
			return;
		}
		if (featuredApp != null) {
			listener.a(featuredApp);
		} else {
			listener.a("no offer");
		}
	}

	/** The user id. */
	public String b() {
		return userId;
	}

	public void setFeaturedApp(k app) {
		featuredApp = app;
	}
}
