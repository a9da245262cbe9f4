/*
 * Converts between bytes and Base64 text. decode uses the JDK's basic decoder, which rejects line
 * breaks and other characters outside the alphabet with IllegalArgumentException.
 */
package com.a.a.util;

/**
 * Base64 with the standard alphabet, '=' padding and no line breaks.
 */
public class Base64Codec
{
	public static String encode(byte[] bytes)
	{
		return new String(Base64.encode(bytes));
	}

	public static byte[] decode(String text)
	{
		return java.util.Base64.getDecoder().decode(text);
	}
}
