/*
 * Creates the Message objects for each request code the client sends and leaves them for
 * SessionClient to queue or send. Each builder fixes a code and the order of its params. Most use
 * an empty target, and two append keys after a leading bundle id.
 */
package com.a.a.msg;

import com.a.a.storage.BaseDeviceInfo;

import java.util.Vector;

/**
 * Builds the messages the client sends. A code-redeem (CC) and a registration carry the code or
 * the application id as their target, which the server's ACK repeats.
 */
public class PacketBuilder {

	/**
	 * The params go in argument order: timestamp, type, a and b, each as text.
	 */
	public Message buildPun(int timestamp, String type, int a, String b) {
		return new Message("PUN", "", timestamp, type, a, b);
	}

	public Message buildCc(String code, int action) {
		return new Message("CC", code, action);
	}

	public Message buildAstd(String assetId) {
		return new Message("ASTD", "", assetId);
	}

	public Message buildInrt(String deviceId) {
		return new Message("INRT", "", deviceId);
	}

	public Message buildRegister(BaseDeviceInfo info) {
		// The target is the application id, followed by eight params for app and device in this
		// fixed order.
		return new Message("REGISTER", info.getCache().getApplicationId(), info.getAppName(), info.getAppVersion(),
				info.getLanguage(), info.country, info.platform, info.osVersion, info.brand, info.model);
	}

	public Message buildVlfp(String fingerprint) {
		return new Message("VLFP", "", fingerprint);
	}

	public Message buildMkr() {
		// Carries no params, and the target is empty.
		return new Message("MKR", "");
	}

	public Message buildAsr() {
		return new Message("ASR", "");
	}

	public Message buildVc(String value, String config) {
		return new Message("VC", "", value, config);
	}

	public Message buildDt(String key, int bundleId) {
		return new Message("DT", "", key, bundleId);
	}

	public Message buildDb(Vector<String> keys, int bundleId) {
		// The bundle id is the first param and the keys follow in their vector order, so a bundle
		// of two keys gives three params.
		Message m = new Message("DB", "", bundleId);
		m.params.addAll(keys);
		return m;
	}

	public Message buildRr(int bundleId) {
		return new Message("RR", "", bundleId);
	}

	public Message buildFp(String key, String fingerprint) {
		return new Message("FP", "", key, fingerprint);
	}

	/**
	 * The bundle id, then key and fingerprint pairs, as in the server's FPB reply.
	 */
	public Message buildFpb(Vector<String> keys, Vector<String> fingerprints, int bundleId) {
		Message m = new Message("FPB", "", bundleId);
		// Loops over the keys, so fingerprints needs at least as many elements, and any extra
		// fingerprints are left out.
		for (int i = 0; i < keys.size(); i++) {
			m.params.add(keys.elementAt(i));
			m.params.add(fingerprints.elementAt(i));
		}
		return m;
	}

	public Message buildRm(int bundleId) {
		return new Message("RM", "", bundleId);
	}
}
