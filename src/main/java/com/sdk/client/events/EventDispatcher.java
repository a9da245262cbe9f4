/*
 * Prints each event as one line on standard output, e.g. "Event a/b from c: d"; null parts print
 * as "null".
 */
package com.sdk.client.events;

/**
 * Application events (type, action, source, data). Nothing subscribes to them, so they are logged.
 */
public class EventDispatcher {

	public void dispatch(String type, String action, String source, String data) {
		System.out.println("Event " + type + "/" + action + " from " + source + ": " + data);
	}
}
