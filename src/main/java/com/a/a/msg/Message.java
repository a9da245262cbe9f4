/*
 * Holds one protocol message in the form SessionClient writes and reads, with every param kept as
 * a string. The constructor turns each extra value into a param in order, and getValues copies the
 * params out as an array.
 */
package com.a.a.msg;

import java.util.Vector;

/**
 * One message to or from the game server: a code, the target it concerns, text params and, for a
 * data message, a fingerprint and a body. An outgoing message may name a stored file to send as
 * its body.
 */
public class Message {

	public String code;
	public String target;
	public Vector<String> params = new Vector<String>();
	public String fingerprint;
	public byte[] body;
	public String file;

	public Message(String code, String target, Object... values) {
		this.code = code;
		this.target = target;
		for (Object value : values) {
			// null becomes an empty param and other values become their String.valueOf text, so 7
			// becomes "7". The number of params always equals the number of values passed.
			params.add(value == null ? "" : String.valueOf(value));
		}
	}

	public String[] getValues() {
		// Returns a fresh array on each call; changing it leaves params unchanged.
		return params.toArray(new String[params.size()]);
	}
}
