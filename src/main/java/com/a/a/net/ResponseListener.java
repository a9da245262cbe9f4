/*
 * Callback that SessionClient calls for each ALERT message it receives.
 */
package com.a.a.net;

import java.util.Vector;

/**
 * Receives the alerts the server sends.
 */
public interface ResponseListener {

	/**
	 * id is the message target, category is its first param, and values are the params after it.
	 */
	public void onResponse(String id, String category, Vector<String> values);
}
