/*
 * Encodes bytes as standard Base64 with '=' padding and no line breaks. The alphabet is built in
 * static init: A-Z, a-z, 0-9, '+', '/'.
 */
package com.a.a.util;

/**
 * Base64 encoder using the standard alphabet.
 */
public class Base64
{
	private static final String lineSeparator = System.getProperty("line.separator");
	private static final char alphabet[] = new char[64];

	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) alphabet[i++] = c;
		for (char c = 'a'; c <= 'z'; c++) alphabet[i++] = c;
		for (char c = '0'; c <= '9'; c++) alphabet[i++] = c;
		alphabet[i++] = '+';
		alphabet[i++] = '/';
	}
	
	/**
	 * Holds 128 ASCII entries: each alphabet character maps to its 6-bit index and every other
	 * entry holds 0xFF.
	 */
	private static final byte decodeTable[];
	
	static {
		// set up the conversion table.
		decodeTable = new byte[128];
		
		// fill with 0xFF
		for ( int i=0; i< decodeTable.length; i++ )
			decodeTable[i] = (byte)0xFF;
			
		// inverse character set
		for ( int i=0; i<alphabet.length; i++ )
			decodeTable[alphabet[i]] = (byte)i;		
	}
	
	/**
	 * Encodes an array of bytes as Base64 characters.
	 *
	 * @param bytes	an array containing the data bits to encode
	 *
	 * @return the resulting Base64 encoded characters
	 */
	public static char[] encode( byte[] bytes ) 
	{
		return encodeRange( bytes, 0, bytes.length );
	}


	/**
	 * start and length must lie within bytes; each group of three input bytes gives four output
	 * characters.
	 */
	public static char[] encodeRange( byte[] bytes, int start, int length )
	{
		// number of output characters that carry data, the rest is padding
		int dataLength = (length*4+2)/3;
		// Output is padded to a multiple of 4. For 1 byte, dataLength is (4+2)/3 = 2 with length
		// 4, giving two '='; for 2 bytes, 3 and 4, giving one '='; for 3 bytes, 4 and 4, giving
		// none.
		char[] encoded = new char[ ((length+2)/3)*4 ];
		int end = start + length;
		int outPos = 0;
		while ( start < end )
		{
			int b0 = bytes[start++] & 0xFF;
			// Missing trailing bytes count as zero; padding replaces their characters.
			int b1 = start < end ? bytes[start++] & 0xFF : 0;
			int b2 = start < end ? bytes[start++] & 0xFF : 0;
			int s0 = b0 >>> 2;
			int s1 = ((b0 & 3) << 4) | (b1 >>> 4);
			int s2 = ((b1 & 0xF) << 2) | (b2 >>> 6);
			// For "Man" (77, 97, 110), the values are 19, 22, 5 and 46, giving "TWFu".
			int s3 = b2 & 0x3F;
			encoded[outPos++] = alphabet[s0];
			encoded[outPos++] = alphabet[s1];
			// Positions at or beyond dataLength hold only zero padding bits, so they get '='.
			encoded[outPos] = outPos < dataLength ? alphabet[s2] : '=';
			outPos++;
			encoded[outPos] = outPos < dataLength ? alphabet[s3] : '=';
			outPos++;
		}

		return encoded;
	}
}
