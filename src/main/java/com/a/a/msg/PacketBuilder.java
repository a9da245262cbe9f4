package com.a.a.msg;

import com.a.a.storage.BaseDeviceInfo;

import java.util.Vector;

/**
 * Builds the messages the client sends. A code-redeem (CC) and a registration carry the code or
 * the application id as their target, which the server's ACK repeats.
 */
public class PacketBuilder {

	public Message2 buildPun(int timestamp, String type, int a, String b) {
		return new Message2("PUN", "", timestamp, type, a, b);
	}

	public Message2 buildCc(String code, int action) {
		return new Message2("CC", code, action);
	}

	public Message2 buildAstd(String assetId) {
		return new Message2("ASTD", "", assetId);
	}

	public Message2 buildInrt(String deviceId) {
		return new Message2("INRT", "", deviceId);
	}

	public Message2 buildRegister(BaseDeviceInfo info) {
		return new Message2("REGISTER", info.getCache().getApplicationId(), info.getAppName(), info.getAppVersion(),
				info.getLanguage2(), info.country, info.platform, info.osVersion, info.brand, info.model);
	}

	public Message2 buildVlfp(String fingerprint) {
		return new Message2("VLFP", "", fingerprint);
	}

	public Message2 buildMkr() {
		return new Message2("MKR", "");
	}

	public Message2 buildAsr() {
		return new Message2("ASR", "");
	}

	public Message2 buildVc(String value, String config) {
		return new Message2("VC", "", value, config);
	}

	public Message2 buildDt(String key, int bundleId) {
		return new Message2("DT", "", key, bundleId);
	}

	public Message2 buildDb(Vector<String> keys, int bundleId) {
		Message2 m = new Message2("DB", "", bundleId);
		m.params.addAll(keys);
		return m;
	}

	public Message2 buildRr(int bundleId) {
		return new Message2("RR", "", bundleId);
	}

	public Message2 buildFp(String key, String fingerprint) {
		return new Message2("FP", "", key, fingerprint);
	}

	/**
	 * The bundle id, then key and fingerprint pairs, as in the server's FPB reply.
	 */
	public Message2 buildFpb(Vector<String> keys, Vector<String> fingerprints, int bundleId) {
		Message2 m = new Message2("FPB", "", bundleId);
		for (int i = 0; i < keys.size(); i++) {
			m.params.add(keys.elementAt(i));
			m.params.add(fingerprints.elementAt(i));
		}
		return m;
	}

	public Message2 buildRm(int bundleId) {
		return new Message2("RM", "", bundleId);
	}
}
