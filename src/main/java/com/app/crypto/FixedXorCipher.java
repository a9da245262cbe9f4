/*
 * XORs each char of a string with a fixed key repeated along it. Since XOR undoes itself, encrypt
 * and decrypt are the same call, and setKey changes nothing.
 */
package com.app.crypto;

public class FixedXorCipher implements StringCipher {

    //Constants
    protected String key = "FABA";


    public FixedXorCipher() {
    }

    public FixedXorCipher(String entityKey) {
        this.key = entityKey;
    }//FixedXorCipher::FixedXorCipher


    @Override
    public String getName() {
        return "XOR";
    }


    @Override
    public void setKey(String pass) {
    }

    @Override
    public String encrypt(String message) {

        return xor(message);
    }//encrypt


    @Override
    public String decrypt(String message) {

        return xor(message);
    }//decrypt


    protected String xor(String message) {
        String result = message;

        if ((message != null) && (!"".equals(message))) {

            // The key must be non-empty, or i % keyLen divides by zero. Example: with a four-char
            // key, char 5 is XORed with key char 1.
            int keyLen = key.length();
            StringBuffer xorSb = new StringBuffer();
            for (int i = 0, len = message.length(); i < len; i++) {
                // xor
                xorSb.append((char) (message.charAt(i) ^ key
                        .charAt(i % keyLen)));
            }// for

            result = xorSb.toString();
        }//if

        return result;
    }//xor


}//class FixedXorCipher
