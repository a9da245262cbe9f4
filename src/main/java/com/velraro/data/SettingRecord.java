/*
 * Holds an enabled flag, a priority and a title for one setting.
 */
package com.velraro.data;

public class SettingRecord {

	public boolean enabled;	
	public int priority;
	public String title;

}
