/*
 * Holds one alert's sender, category and values for later use, and is Serializable so it can be
 * stored as one object.
 */
package com.a.a.net;

import java.io.Serializable;
import java.util.Vector;

/**
 * An alert from the server: who sent it, its category (numeric flags) and its values, the first
 * of which is the detail address.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 1L;

	public String origin;
	protected String category;
	protected Vector<String> values;

	public Response(String origin, String category, Vector<String> values) {
		this.origin = origin;
		this.category = category;
		this.values = values;
	}

	public String getExtra() {
		return category;
	}

	public String getDetail() {
		// An empty values list gives "".
		return values.isEmpty() ? "" : values.elementAt(0);
	}
}
