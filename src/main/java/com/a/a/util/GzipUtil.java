/*
 * Decompresses the gzip file at source into target in 1 KB chunks, returning true only if
 * everything completes and false on any exception.
 */
package com.a.a.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtil 
{
  public static boolean gunzipFile(String source, String target) 
  {
	try {
		GZIPInputStream gzipinputstream =
			new GZIPInputStream(new FileInputStream(source));

		OutputStream out = new FileOutputStream(target);

		byte[] buf = new byte[1024];
		int len;

		// read returns -1 at end of stream, which ends the loop.
		while ((len = gzipinputstream.read(buf)) > 0)
		 out.write(buf, 0, len);

		gzipinputstream.close();
		out.close();
		return true;
	} catch (Exception e) { }
	return false;
	  }
}
