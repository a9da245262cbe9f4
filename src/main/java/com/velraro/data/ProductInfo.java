/*
 * Holds one rank entry's fields and builds the outgoing Message objects for an upload, stats, a
 * token and a rank request. Each factory creates a new Message and then adds its extra data to it.
 */
package com.velraro.data;

import com.a.a.msg.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * A player's rank entry, and the messages that upload logs and stats and ask for a rank.
 */
public class ProductInfo {

	public String id, rank, name, level;
	public Float score;

	public ProductInfo(String id, String rank, String name, Float score, String level) {
		this.id = id;
		this.rank = rank;
		this.name = name;
		this.score = score;
		this.level = level;
	}

	/**
	 * The stored file at path goes out as the body.
	 */
	public static Message createUpload(String name, String path, String lang, char type) {
		Message m = new Message("UPLOAD", name, lang, type);
		m.file = path;
		return m;
	}

	/**
	 * Params are name=value pairs.
	 */
	public static Message createStats(HashMap<String, String> values) {
		Message m = new Message("STATS", "");
		for (Map.Entry<String, String> e : values.entrySet()) {
			// Example: a map holding kills to 3 adds "kills=3"; the HashMap's iteration order
			// decides the order of the params.
			m.params.add(e.getKey() + "=" + e.getValue());
		}
		return m;
	}

	public static Message createToken(String token) {
		// The token goes as the third constructor argument, after an empty second one.
		return new Message("TOKEN", "", token);
	}

	public static Message createRankRequest(String id) {
		return new Message("PPLR", id);
	}
}
