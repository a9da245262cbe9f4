/*
 * Callback interface that SessionClient uses to hand over the server's non-alert replies and to
 * report failed exchanges.
 */
package com.a.a.net;

import com.a.a.msg.Message;

/**
 * Receives what SessionClient gets from the server.
 */
public interface ChannelListener {

	public void handleMessage(Message message);

	/**
	 * strBody is the body decoded as UTF-8, and binaryBody holds the same bytes undecoded.
	 * resourceFP is the message's fingerprint.
	 */
	public void handleDataMessage(Message message, String strBody, byte[] binaryBody, String resourceFP);

	/**
	 * An exchange with the server failed; the client's fallback char tells what was being sent.
	 */
	public void onStatusChanged();
}
