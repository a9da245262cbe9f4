/*
 * Holds the device and application description used across the client: locale, OS, brand and model
 * fields with fixed defaults, plus the application name and key given to the constructor. The
 * constructor also builds an EncryptedSettings cache and a Wallet, handing each this instance. The
 * file store is opened lazily through StoreFactory on the first getStorage call, and
 * getStorageRoot relies on it.
 */
package com.a.a.storage;

import com.app.client.files.FileStore;
import com.app.client.files.StoreFactory;
import com.a.a.logbuffer.KeyValueStore;
import com.a.a.prefs.EncryptedSettings;
import com.a.a.wallet.Wallet;

public class BaseDeviceInfo {		
	
	public static int kindDefault = 1;
	public static int kindAlternate = 2;
	
	protected String hashKey;		
	protected String appName;
	protected String appVersion;
	protected KeyValueStore cache;
	public boolean sandboxed;
	public boolean verbose;
	protected String language;
	public String country;
	public String osVersion;
	public String platform;
	public String brand;
	public String model;
	protected FileStore storage;
	protected Wallet wallet;
	
	public BaseDeviceInfo(String applicationName, String key) {
		
		// The key and name set here are replaced by the constructor arguments a few lines below,
		// so only the remaining defaults survive.
		this.hashKey = "X810523C2D2C3335577F76A8CC3A1CFD";
		this.appName = "PZOMBIE";
		this.appVersion = "1.3";
		
		this.sandboxed = false;
		this.verbose = false;
		this.language = "es";
		this.country = "es";
		this.osVersion = "2.2";
		this.platform = "Android";
		this.brand = "Biloxta";		
		this.model = "Zampabollo";		
								
		this.hashKey = key;
		this.appName = applicationName;
		
		this.cache = new EncryptedSettings(this);
		this.wallet = new Wallet( this );
		
		// A null store means it has not been opened yet; getStorage tests for exactly that.
		this.storage = null;
		
	}
	
	public String getLanguage() {
		return language;
	}

	/**
	 * Returns whatever kindDefault holds at call time, since that static field is not final.
	 */
	public int getKind() {
		return BaseDeviceInfo.kindDefault;
	}	

	public String getAppName() {
		return appName;
	}
	
	public String getHashKey() {
		return this.hashKey;
	}	
	
	/**
	 * The store is opened on the first call and reused after that. AndroidDeviceInfo overrides this
	 * method, so its getStorageRoot uses the FileStore it builds instead.
	 */
	public FileStore getStorage() {		
		if(this.storage == null) {
			this.storage = StoreFactory.openStore( this );			
		}
		
		return this.storage;		
	}
	
	public KeyValueStore getCache() {
		return cache;
	}
	
	/**
	 * Builds a new Wallet on every call, separate from the one the constructor stores in the
	 * wallet field.
	 */
	public Wallet createWallet() {
		return new Wallet( this );
	}
	
	/**
	 * Always reports online; no connectivity is checked.
	 */
	public boolean isOnline() {
		return true;
	}	
	
	public String getAppVersion() {
		return appVersion;
	}
	
	public String getStorageRoot() {
		return this.getStorage().getBasePath();
	}
	
}
