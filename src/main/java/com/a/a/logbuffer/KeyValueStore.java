/*
 * Layers typed values over three abstract string operations that a subclass supplies: booleans are
 * stored as "T" or "F", numbers as decimal text, and application identifiers under fixed keys.
 * getLong and getInt return 0 both for a missing key and for text that doesn't parse, so a stored
 * 0 can't be told apart from no value. getApplicationId creates and stores an id from the
 * environment the first time it finds none.
 */
package com.a.a.logbuffer;

import com.a.a.storage.BaseDeviceInfo;
import com.a.a.util.Md5;

public abstract class KeyValueStore {
	
	protected BaseDeviceInfo environment;
	
	public KeyValueStore(BaseDeviceInfo environment) {
		this.environment = environment;
	}
	
    abstract public void removeValue(final String key);

    abstract public void putString(final String key, final String value);
    
    abstract public String getString(final String key);
    
    public String toStorageKey(String key) {
        return Md5.md5Hex(key);
    }
    
    public boolean getBoolean(final String key) {
        // Any stored value other than exactly "T" reads as false, including null for a missing
        // key.
        return "T".equals(getString(key));
    }
    
    public void putBoolean(final String key, boolean value) {
        putString(key, value ? "T" : "F");
    }
    
    public void setApplicationId(final String id) {
        putString("WB_APPLICATION_ID", id);
    }
    
    public boolean hasKey(final String key) {
        return (getString(key)!=null);
    }
    
    public String getShortApplicationId() {
        return getString("WB_APPLICATION_SHORT_ID");
    }
    
    public void setShortApplicationId(final String id) {
        putString("WB_APPLICATION_SHORT_ID", id);
    }

    /**
     * Writes through the environment's cache rather than through putString, while isUserValidated
     * reads back through getString.
     */
    public void markUserValidated() {        
        environment.getCache().putString("WB_APPLICATION_USER_VALIDATED", "OK");
    }
    
    public boolean isUserValidated() {
        return hasKey("WB_APPLICATION_USER_VALIDATED");
    }
    
    /**
     * On the first call, the environment's hash key is stored, so later calls return that same id.
     */
    public String getApplicationId() {
        String appId = getString("WB_APPLICATION_ID");
        if(appId == null) {
            appId = this.environment.getHashKey();
            putString("WB_APPLICATION_ID", appId);
        }
        return appId;
    }
    
    /**
     * Long.parseLong throws on null and on bad text, and both fall into the catch, so a missing
     * key or "12a" gives 0.
     */
    public long getLong(final String key) {
        long l;
        try {
            l = Long.parseLong(getString(key));
        } catch (Exception e) {
            return 0;
        }
        return l;
    }
    
    public void putLong(final String key, long value) {
        putString(key, String.valueOf(value));
    }
    
    public int getInt(final String key) {
        int l;
        try {
            l = Integer.parseInt(getString(key));
        } catch (Exception e) {
            return 0;
        }
        return l;
    }
    
    public void putInt(final String key, int value) {
        putString(key, String.valueOf(value));
    }

}
