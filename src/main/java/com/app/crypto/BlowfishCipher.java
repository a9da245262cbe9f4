/*
 * Encrypts strings with Blowfish in CBC mode without cipher padding: the UTF-8 bytes are
 * zero-padded to eight-byte blocks and the result is Base64-encoded, and decryption reverses this,
 * cutting the text at the first zero byte. The Blowfish key comes from secretKey, while setKey
 * only picks the eight IV bytes. Every key or IV change ends in initCiphers, which rebuilds both
 * cipher objects, so secretKey and iv must be set before it runs.
 */
package com.app.crypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.a.a.util.Base64;
import com.a.a.util.Base64Codec;

/**
 * Implements the Blowfish algorithm to encrypt and decrypt strings.
 */
public class BlowfishCipher implements StringCipher {


    /**
     * Both are built together by initCiphers from the same key and IV. doFinal returns each to its
     * initialized state, so the same objects are reused across calls.
     */
    protected Cipher encryptCipher, decryptCipher;
    protected String secretKey = "PLACEHOLDER_SECRET_KEY";

    String desAlgorithm = "DESede";

    String desTransformation = "DESede/CBC/PKCS5Padding";

    protected FixedXorCipher fallbackCipher = new FixedXorCipher("FABA");
    /**
     * These eight bytes match the Blowfish block size and seed CBC for both ciphers. setKey or
     * resetToDefault writes them before initCiphers reads them.
     */
    protected byte[] iv = new byte[8];

    /**
     * Construct blowfish
     */
    public BlowfishCipher() {
        secretKey = "PLACEHOLDER_SECRET_KEY";
        resetToDefault();
    }//BlowfishCipher::BlowfishCipher


    public BlowfishCipher(String secretKey, String ivKey) {
        // This is assigned before setKey, because setKey ends in initCiphers, which builds the key
        // from this field.
        this.secretKey = secretKey;
        setKey(ivKey);
    }


    @Override
    public String getName() {
        return "BF";
    }//BlowfishCipher::getName

    @Override
    public void setKey(String password) {

        // Under eight characters there are too few bytes for the IV, so the default IV bytes 0
        // through 7 are used instead.
        if (password == null || password.length() < 8) {
            resetToDefault();
        } else {
            for (int i = 0; i < 8; i++) {
                // The cast keeps only the low eight bits of each char, and characters after the
                // eighth are ignored.
                this.iv[i] = (byte) password.charAt(i);
            }//for
            initCiphers();
        }//if-else
    }//BlowfishCipher::setKey


    protected void initDecryptCipher(SecretKey key) throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchPaddingException {
        this.decryptCipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
        // This uses the same transformation and IV as encryption. With NoPadding, the input length
        // must be a multiple of eight bytes, otherwise doFinal throws IllegalBlockSizeException.
        this.decryptCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
    }//BlowfishCipher::initDecryptCipher


    public byte[] padToBlock(byte[] data, int incrementSize) {
        int cipherBlockSize = incrementSize;
        // incrementSize must be positive, since % by zero throws. Example: 13 bytes with size 8
        // leave remainder 5, so 3 zero bytes are added for 16 in all. Empty or already aligned
        // data is returned unchanged.
        int remainder = data.length % cipherBlockSize;

        if (remainder > 0) {
            int paddingSize = cipherBlockSize - remainder;
            byte[] paddedByteData = new byte[data.length + paddingSize];
            for (int i = 0; i < data.length; i++) {
                paddedByteData[i] = data[i];
            }
            for (int i = 0; i < paddingSize; i++) {
                paddedByteData[data.length + i] = 0x00;
            }
            data = paddedByteData;
        }
        return data;
    }//BlowfishCipher::padToBlock


    @Override
    public String encrypt(String message) throws
            UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {


        // Null and empty messages are returned as they are, without Base64 encoding.
        if ((message != null) && !"".equals(message)) {


            // pad with zeros to the cipher block size
            byte[] newUtf8Input = padToBlock(message.getBytes("UTF-8"), 8);

            // we will base64 encode, so no need to deal with string conversion now
            byte[] blowfishEncrypted = this.encryptCipher.doFinal(newUtf8Input);

            // Send the byte array through base64 encoder, converting to characters
            char[] base64Encoded = Base64.encode(blowfishEncrypted);

            // it is now safe to make a string out of result from base64 encoder (string conversion)
            message = new String(base64Encoded);

        }//if
        return message;
    }


    protected void resetToDefault() {
        for (int i = 0; i < 8; i++) {
            this.iv[i] = (byte) i;
        }//for

        initCiphers();
    }//BlowfishCipher::resetToDefault


    @Override
    public synchronized String decrypt(String message) throws
            IOException, BadPaddingException, IllegalBlockSizeException {

        if ((message != null) && (!"".equals(message))) {
            byte[] decoded = Base64Codec.decode(message);

            byte[] blowfishDecrypted;


            // reinitialize the ciphers when the decrypt cipher is in an illegal state
            try {
                // If the decrypt cipher is in an illegal state, both ciphers are rebuilt once from
                // the current key and IV and the same input is tried again. A second failure
                // propagates.
                blowfishDecrypted = this.decryptCipher.doFinal(decoded);
            } catch (IllegalStateException e) {
                initCiphers();
                blowfishDecrypted = this.decryptCipher.doFinal(decoded);
            }

            // pravljenje stringa uzimajuci u obzir duzinu od dekriptovanih karaktera, a ne duzinu stringa koji smo dobili da dekriptujemo
            // the string ends at the first zero byte, dropping the padding added on encryption
            int len = blowfishDecrypted.length;

            int i0 = 0;
            while ((blowfishDecrypted[i0] != 0) && ++i0 < len) ;

            message = new String(blowfishDecrypted, 0, i0, "UTF-8");

        }//if


        return message;
    }//BlowfishCipher::decrypt


    protected void initCiphers() {

        try {
            // getBytes() uses the platform default charset, so the key bytes for non-ASCII
            // characters depend on the JVM setting.
            SecretKeySpec key = new SecretKeySpec(this.secretKey.getBytes(), "Blowfish");
            this.encryptCipher = Cipher.getInstance("Blowfish/CBC/NoPadding");

            this.encryptCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            this.initDecryptCipher(key);
        } catch (Exception e) {
            e.printStackTrace();
        }//try-catch
    }//BlowfishCipher::initCiphers


}//class BlowfishCipher
