/*
 * Keeps a currency count and a config string in the host's cache under fixed keys. Config bytes go
 * in and out as Base64 text, and the count never goes below zero.
 */
package com.a.a.wallet;

import com.a.a.storage.BaseDeviceInfo;
import com.a.a.util.Base64Codec;

public class Wallet {
	public Wallet(BaseDeviceInfo info) {
		host = info;
	}

	public void setConfig(String configString) {
		host.getCache().putString(WALLET_CONFIG_KEY, configString);
	}

	public void setConfigBytes(byte[] bytes) {
		try {
			// A null array is stored as a single zero byte.
			if (bytes == null)
				bytes = new byte[] { 0 };

			String configString = Base64Codec.encode(bytes);
			host.getCache().putString(WALLET_CONFIG_KEY, configString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCurrency() {
		return host.getCache().getInt(CURRENCY_KEY);
	}

	public void setCurrency(int vcurrency) {
		host.getCache().putInt(CURRENCY_KEY, vcurrency);
	}

	public void addCurrency(int i) {
		int q = getCurrency();
		q += i;
		// Clamps at zero: 5 plus -8 stores 0.
		if (q < 0)
			q = 0;
		setCurrency(q);
	}

	public boolean hasConfig() {
		return host.getCache().hasKey(WALLET_CONFIG_KEY);
	}

	public String getConfig() {
		return host.getCache().getString(WALLET_CONFIG_KEY);
	}

	/**
	 * Spending is adding the negated amount, so the same clamp applies.
	 */
	public void spendCurrency(int i) {
		addCurrency(-i);
	}

	/**
	 * When the config is missing or can't be decoded, an empty array is stored and returned.
	 */
	public byte[] getConfigBytes() {
		String configString = host.getCache().getString(WALLET_CONFIG_KEY);
		if (configString != null)
			try {
				return Base64Codec.decode(configString);
			} catch (Exception e) {
				e.printStackTrace();
			}

		byte[] rc = new byte[] {};
		setConfigBytes(rc);
		return rc;
	}

	//
	// FIELDS
	//
	protected BaseDeviceInfo host;

	// cache key for amount of vcurrency available
	public static final String CURRENCY_KEY = "_A_VCURRENCY";
	public static final String WALLET_CONFIG_KEY = "_A_CONFIG";
}
