/*
 * Wraps a Properties object tied to one file path. The constructor loads it, and every setValue
 * and remove rewrites the whole file. Load and save swallow errors, so a missing file gives an
 * empty set.
 */
package com.a.a.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

public class PropertiesFile {

	public PropertiesFile(String path)
	{
		this.path = path;
		props = new Properties();
		load();
	}
	
	public String getValue(String key)
	{
		return props.getProperty(key);
	}

	public void load()
	{
		try {
			FileInputStream fis = new FileInputStream(path);
			props.load(fis);
			fis.close();		
    	}
    	catch (Exception e)
    	{
    	}
	}
	
	public void setValue(String key, String value) 
	{
		// Null values are ignored and nothing is written.
		if (value==null) return;
		props.setProperty(key,value);
		save();
	}

	public Enumeration<Object> keys() 
	{
		return props.keys();
	}

	public void remove(String key) 
	{
		props.remove(key);
		save();
	}

	public Set<Object> keySet() {
		return props.keySet();
	}
	
	public int size()
	{
		return props.size();
	}

	public void save() 
	{
		try 
		{
			FileOutputStream fos = new FileOutputStream(path);
			// The whole set is written with an empty comment header.
			props.store(fos,"");
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Clears memory only; the file keeps its contents until the next save.
	 */
	public void clear()
	{
		props.clear();
	}


	String path;
	Properties props;

}
