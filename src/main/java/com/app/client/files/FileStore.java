/*
 * Reads, writes, lists, renames and deletes files under one base directory, each named by a path
 * that file resolves against that directory. Read and write errors are caught, so callers see null
 * or an unchanged disk instead of an exception. The other calls ignore whether the filesystem call
 * worked.
 */
package com.app.client.files;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Files named relative to a base directory. Failures are printed and give null, false or nothing.
 */
public class FileStore {

	protected String basePath;

	public FileStore(String basePath) {
		this.basePath = basePath;
	}

	public String getBasePath() {
		return basePath;
	}

	/**
	 * A name with slashes reaches into subdirectories, e.g. "saves/a.dat" under base "/data" is
	 * /data/saves/a.dat.
	 */
	protected File file(String name) {
		return new File(basePath, name);
	}

	public String getPath(String name) {
		return file(name).getAbsolutePath();
	}

	public boolean exists(String name) {
		return file(name).exists();
	}

	/**
	 * Gives 0 for a file that does not exist, since File.length returns 0 then.
	 */
	public long fileLength(String name) {
		return file(name).length();
	}

	public byte[] readBytes(String name) {
		try {
			return Files.readAllBytes(file(name).toPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String readText(String name) {
		byte[] data = readBytes(name);
		// A failed read passes null through instead of decoding it.
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Writes bytes start to start+length of data as the whole file, creating parent directories.
	 */
	public void writeFileRange(String name, byte[] data, long start, long length) {
		try {
			// Missing directories on the way are made first, so a new nested name can be written;
			// the file itself is replaced, not appended to.
			file(name).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file(name));
			// Example: start 4 and length 8 write data[4] to data[11]; both longs are cast to int.
			out.write(data, (int) start, (int) length);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeBytes(String name, byte[] data) {
		writeFileRange(name, data, 0, data.length);
	}

	public void delete(String name) {
		file(name).delete();
	}

	public void createDirectory(String name) {
		file(name).mkdirs();
	}

	/**
	 * The bare names of the files in a directory; empty when it does not exist.
	 */
	public Vector<String> listFiles(String dir) {
		Vector<String> names = new Vector<String>();
		// list gives null when the path is missing or is not a directory.
		String[] list = file(dir).list();
		if (list != null)
			for (String n : list)
				names.add(n);
		return names;
	}

	public void rename(String from, String to) {
		file(from).renameTo(file(to));
	}
}
