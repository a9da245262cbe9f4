/*
 * Picks a StringCipher from the cipher names that the installed security providers register:
 * Blowfish when it is listed, XorCipher otherwise. The name set is scanned once and then cached.
 */
package com.app.crypto;

import java.security.Provider;
import java.security.Security;
import java.util.HashSet;

public class CipherFactory {
    public static HashSet<String> SUPPORTED_CIPHERS = null;

    public static StringCipher create(String entityKey, String secretKey) {
        StringCipher result;
        if (getSupportedCiphers().contains("BLOWFISH")) {
            // entityKey feeds the Blowfish IV through setKey, while secretKey becomes the Blowfish
            // key. The XOR path uses only secretKey.
            result = new BlowfishCipher(secretKey, entityKey);
        } else {
            result = new XorCipher(secretKey);
        }//if-else
        return result;
    }//CipherFactory::create


    public static synchronized HashSet<String> getSupportedCiphers() {

        // the set is built once and reused afterwards
        if (SUPPORTED_CIPHERS == null) {
            Provider[] providers = Security.getProviders();
            HashSet<String> result = new HashSet<String>();
            String entry;
            String protocol;
            for (int i = 0, len = providers.length; i != len; i++) {
                for (Object key : providers[i].keySet()) {
                    entry = (String) key;
                    // Only Cipher. service entries count, and they are upper-cased so the exact
                    // BLOWFISH lookup in create matches regardless of provider spelling.
                    if (entry.startsWith("Cipher.")) {
                        protocol = entry.substring("Cipher.".length());
                        result.add(protocol.toUpperCase());
                    }//if
                }//for
            }//for
            SUPPORTED_CIPHERS = result;
        }//if
        return SUPPORTED_CIPHERS;
    }//CipherFactory::getSupportedCiphers


}//class CipherFactory
