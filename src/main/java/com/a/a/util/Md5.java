/*
 * Returns the MD5 of a string as hex text, one Integer.toHexString piece per digest byte, or an
 * empty string when MD5 is unavailable.
 */
package com.a.a.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 
{
	public static String md5Hex (String message) 
	{	
		try {
			MessageDigest md = 
				MessageDigest.getInstance ("MD5");
			md.reset();
			// getBytes uses the platform default charset, so the hash depends on it for non-ASCII
			// text.
			md.update(message.getBytes());			
			byte[] digest = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<digest.length;i++)
			{
				hexString.append(Integer.toHexString(0xFF & digest[i]));
			}
		
			return hexString.toString();			
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			return "";
		}
	}
}
