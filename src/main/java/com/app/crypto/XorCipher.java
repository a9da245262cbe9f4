/*
 * XORs a string with a repeating combined key (the entity key followed by a salt) and carries the
 * result as Base64 of its UTF-8 bytes. decrypt decodes and XORs again, since XOR undoes itself.
 * setKey replaces only the salt, so both sides need the same key and salt.
 */
package com.app.crypto;

import com.a.a.util.Base64Codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Performs encryption and decryption using XOR
 * <p/>
 * The XOR result is Base64 encoded; on decryption the input is Base64 decoded before XORing.
 */
public class XorCipher implements StringCipher {

    //Constants
    protected String key = "FABA";
    /**
     * setKeys sets this to key + salt, and the default constructor sets it to key alone.
     */
    protected String combinedKey;
    protected String salt = "";


    public XorCipher() {
        combinedKey = key;
    }//XorCipher::XorCipher


    public XorCipher(String entityKey) {
        setKeys(entityKey, "");
    }//XorCipher::XorCipher


    @Override
    public String getName() {
        return "XOR";
    }

    @Override
    public void setKey(String saltKey) {
        setKeys(key, saltKey);
    }//setKey

    protected void setKeys(String entityKey, String saltKey) {
        key = entityKey;
        salt = saltKey;

        // Example: key ABCD with salt xy gives a six-char key, so char 6 of the message is XORed
        // with A again.
        combinedKey = key + salt;
    }//setKeys


    @Override
    public String encrypt(String message) {
        String result;

        result = xor(message);

        // Send the byte array through base64 encoder
        result = Base64Codec.encode(result.getBytes(StandardCharsets.UTF_8));

        return result;
    }//encrypt


    @Override
    public String decrypt(String message) throws IOException {
        String result = "";
        try {
            byte[] input = Base64Codec.decode(message);
            result = xor(new String(input, "UTF-8"));
        } catch (Exception e) {
            // Any decode or charset failure surfaces as an IOException with the cause attached.
            throw new IOException(e);
        }

        return result;
    }//decrypt


    protected String xor(String message) {
        String result = message;

        if ((message != null) && (!"".equals(message))) {

            int keyLen = combinedKey.length();
            StringBuffer xorSb = new StringBuffer();
            for (int i = 0, len = message.length(); i < len; i++) {
                // xor
                xorSb.append((char) (message.charAt(i) ^ combinedKey
                        .charAt(i % keyLen)));
            }// for

            result = xorSb.toString();
        }//if

        return result;
    }//xor

}//class XorCipher
