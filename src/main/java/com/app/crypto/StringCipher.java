/*
 * Common contract for the string ciphers that CipherFactory returns.
 */
package com.app.crypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface StringCipher {
    public String getName();

    /**
     * Each implementation reads pass differently: BlowfishCipher takes IV bytes from it, XorCipher
     * uses it as salt, and FixedXorCipher ignores it.
     */
    public void setKey(String pass);

    public String encrypt(String message) throws
            UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException;

    public String decrypt(String message) throws
            IOException, BadPaddingException, IllegalBlockSizeException;


}//StringCipher
