/*
 * Stores settings in a properties file ".info.properties" under the storage root, opened on first
 * use. Key names pass through keyCipher.decrypt before lookup, and non-empty values are encrypted
 * with valueCipher. Both ciphers come from the MD5 hex of appName_hashKey: the first 8 characters
 * and the rest go to CipherFactory, and the full hex goes to FixedXorCipher.
 */
package com.a.a.prefs;

import com.app.crypto.CipherFactory;
import com.app.crypto.FixedXorCipher;
import com.app.crypto.StringCipher;
import com.a.a.logbuffer.KeyValueStore;
import com.a.a.storage.BaseDeviceInfo;
import com.a.a.util.Md5;
import com.a.a.util.PropertiesFile;

public class EncryptedSettings extends KeyValueStore {		
	public EncryptedSettings(BaseDeviceInfo i)
	{
		super(i);
		this.initCiphers();		
		// The file isn't touched until the first get, put or remove calls ensureStore.
		this.store=null;
	}
		
	@Override
	public void putString(String key, String value) 
	{
		this.ensureStore();
		key = this.decrypt(key);
		// Null and empty values skip encryption; PropertiesFile ignores null, so putString(key,
		// null) leaves the old value.
		if (value!=null && !"".equals(value))
			try {
				value = valueCipher.encrypt(value);
			} 
			catch (Exception e1) {
				e1.printStackTrace();
			}
		store.setValue(key, value);
	}


	@Override
	public String getString(String key) 
	{
		this.ensureStore();
		key = this.decrypt(key);
		String value = store.getValue(key);
		if (value!=null && !"".equals(value))
			try {
				value = valueCipher.decrypt(value);
				// Decrypted values are trimmed.
				if (value!=null) value = value.trim();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		return value;
	}

	@Override
	public void removeValue(String key) 
	{
		this.ensureStore();
		key = decrypt(key);
		store.remove(key);
	}

	protected void ensureStore()
	{
		if (store==null)
			store=new PropertiesFile(environment.getStorageRoot()+"/.info.properties");
	}

	protected void initCiphers()
	{
		String ksrc = environment.getAppName()+"_"+environment.getHashKey();
		String k = Md5.md5Hex(ksrc);
		valueCipher = CipherFactory.create(k.substring(0,8),k.substring(8));
		keyCipher   = new FixedXorCipher(k);
	}

	StringCipher keyCipher;
	StringCipher valueCipher;
	PropertiesFile store;

	/**
	 * Returns the key unchanged if the cipher throws.
	 */
	public String decrypt(String key) 
	{
		try {
			key = keyCipher.decrypt(key);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return key;
	}
}
