/*
 * Fills the BaseDeviceInfo fields for an Android device and answers its queries. The constructor
 * sets hashKey from ANDROID_ID, or from the getDeviceKey fallback chain, and also sets the file
 * store, country, OS version, app version, brand and model. getDeviceKey tries getPhoneId, then
 * getMacHash, then a fixed constant. Each of the first two builds its own XorCipher with its own
 * fixed key and returns null on any failure. The getters hand out the fields, and isOnline asks
 * the connectivity service on each call.
 */
package com.a.a.storage;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.app.crypto.XorCipher;
import com.app.client.files.FileStore;
import com.a.a.logbuffer.KeyValueStore;
import com.a.a.wallet.Wallet;

import java.io.File;
import java.util.Locale;

public class AndroidDeviceInfo extends BaseDeviceInfo {
	
	protected Context context;
	protected Application application;	
	/**
	 * Rooted at the app's private files directory, and returned by getStorage.
	 */
	FileStore fileStore;
		
	public AndroidDeviceInfo(Context context, String applicationName) {
		
		// Passes the application name and an empty second value to the base constructor, which
		// sets the defaults the fields below overwrite.
		super(applicationName, "");
		this.context = context;
				
		// Prefixing "" turns a null ANDROID_ID into the text "null" before it is upper-cased.
		this.hashKey = "" + Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Upper-casing comes before the comparison, so the constant is matched in upper case.
		this.hashKey = this.hashKey.toUpperCase();
		// This constant counts the same as an empty ID. It is also the value getDeviceKey falls
		// back to last.
		if("9774D56D682E549C".equals(this.hashKey) || this.hashKey == null || "".equals(this.hashKey) ) {
			// Only reached for the constant or an empty ID, so a normal ANDROID_ID is kept as the
			// key.
			this.hashKey = this.getDeviceKey();
		}
						
		File dir = this.context.getFilesDir();
		this.fileStore = new FileStore( dir.getAbsolutePath() );
		
		// Read once at construction, while getLanguage reads the locale on every call.
		this.country = Locale.getDefault().getCountry();

		this.osVersion = Build.VERSION.RELEASE;
		
		// If the package lookup fails, appVersion keeps the default set by the base constructor.
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			this.appVersion = pinfo.versionName;
		} catch(Exception ex) {};
		
		this.platform = "Android";
		this.brand = android.os.Build.BRAND;
		// model holds Build.DEVICE, not Build.MODEL.
		this.model = android.os.Build.DEVICE ;
				
	}		
	
	@Override
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}	
	
	public void setApplication(Application app) {
		this.application = app;
	}
	
	/**
	 * Returns null if any step throws, for example when the telephony service is unavailable.
	 */
	public String getPhoneId() {
		
		String imei = null;
		
		try {
			
			XorCipher cipher = new XorCipher("A1276KH3A"); 
			// A missing permission or service throws here and is caught below, and the method then
			// returns null.
			TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			// Appending "" turns a null device ID or SIM serial into the text "null", so a key is
			// still produced.
			imei = tm.getDeviceId() + "";
			String simSerial = tm.getSimSerialNumber() + "";
			
			// Example: device ID "35-12" and serial "89" give "35-12X89", which becomes "3512X89"
			// before encryption.
			imei = imei + "X" + simSerial;
			imei = imei.replace("-", "");
			imei = cipher.encrypt(imei);
			// Every '=' in the cipher output becomes 'Z', so the returned key never contains '='.
			imei = imei.replace("=", "Z");
			imei = imei.toUpperCase();
		} catch(Exception ex) {
		}
		
		return imei;
		
	}
	
	/**
	 * Returns null if WiFi info is unavailable or the MAC address is null, because the replace
	 * call then throws and is caught. Otherwise the result starts with "MC".
	 */
	public String getMacHash() {
		
		String hashmac = null;
		
		try {
			XorCipher cipher = new XorCipher("Z127DFKH3A");
			WifiManager wifiManager = (WifiManager) this.context.getSystemService( this.context.WIFI_SERVICE );
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			String mac = wInfo.getMacAddress();
			// Colons are removed, so "A1:B2:C3" is encrypted as "A1B2C3".
			mac = mac.replace(":", "");
			hashmac = cipher.encrypt(mac);
			hashmac = hashmac.toUpperCase();
			// The "MC" prefix marks keys built from the MAC address.
			hashmac = "MC" + hashmac;
		} catch(Exception ex) {
		}
				
		return hashmac;
	}
	
	/**
	 * Tries the phone ID first, then the MAC hash, then the fixed constant, so it never returns
	 * null or an empty string.
	 */
	public String getDeviceKey() {		
		// Stops at the first step that gives a non-empty key.
		String key = getPhoneId();
		if(key == null || "".equals(key)) {
			key = getMacHash();
		}
		if(key == null || "".equals(key)) {
			key = "9774D56D682E549C";
		}
		return key;
	}
	
	@Override
	public int getKind() {
		// Marks this configuration as the kindAlternate kind of BaseDeviceInfo.
		return BaseDeviceInfo.kindAlternate;
	}
	
	public Context getContext() {
		return this.context;
	}	
	
	@Override
	public String getAppName() {
		return this.appName;
	}
	
	@Override
	public String getHashKey() {
		return this.hashKey;
	}
	
	@Override
	public FileStore getStorage() {		
		return this.fileStore;		
	}
	
	@Override
	public KeyValueStore getCache() {
		return this.cache;
	}
	
	@Override
	public Wallet createWallet() {
		// Creates a new Wallet on every call, bound to this device info.
		return new Wallet( this );
	}	
	
	/**
	 * Returns false only when the lookup succeeds and finds no connected network. If the lookup
	 * throws, it reports online.
	 */
	@Override
	public boolean isOnline() {
				
		// Stays true when the lookup throws, so that case counts as online.
		boolean b = true;
		
		try {
			
			ConnectivityManager connectivityManager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			
			if(netInfo != null && netInfo.isConnected()) {
				return true;
			} else {
				b = false;
			}
			
		} catch(Exception ex) {
		}
		
		return b;
		
	}
	
}
