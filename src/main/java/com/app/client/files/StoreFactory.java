/*
 * Builds a FileStore for a BaseDeviceInfo, rooted in a folder of the working directory.
 */
package com.app.client.files;

import com.a.a.storage.BaseDeviceInfo;
import java.io.File;

/**
 * Opens the file store of a device description that has no Android context of its own.
 */
public class StoreFactory {

	/**
	 * The store's base directory is a folder named after the application in the working directory.
	 */
	public static FileStore openStore(BaseDeviceInfo info) {
		// A relative File resolves against the working directory, e.g. app name "Game" gives
		// <working directory>/Game.
		return new FileStore(new File(info.getAppName()).getAbsolutePath());
	}
}
