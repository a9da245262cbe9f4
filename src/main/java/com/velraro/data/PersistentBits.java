/*
 * Stores unlock flags and per-id bit cells in a PageBitmap backed by the Wallet's config bytes.
 * Every method other than loadFromStorage and saveToStorage reloads the bitmap from storage first,
 * so each call starts from the stored bytes. Updates, takeBit and getAndSetValue then write the
 * whole bitmap back, while the two unlock checks only read.
 */
package com.velraro.data;

import com.a.a.storage.BaseDeviceInfo;
import com.a.a.wallet.Wallet;

public class PersistentBits extends Wallet {

	PageBitmap store;

	public PersistentBits(BaseDeviceInfo dev) {
		super(dev);
		store = new PageBitmap();
	}

	public void loadFromStorage() {
		// Clearing first stops flags from an earlier load from surviving when no config is stored.
		store.clear();
		if(hasConfig()) {
			byte [] vals = super.getConfigBytes();
			for(int i=0; i < vals.length; i++) {
				store.setByte( i, vals[i]);
			}
		}
	}

	public void unlockWorld(int world) {		
		loadFromStorage();
		store.setRow(world);
		saveToStorage();
	}

	public void unlockLevel(int world, int level) {
		loadFromStorage();
		store.setSlot(world, level);
		saveToStorage();
	}

	public void saveToStorage() {
		super.setConfigBytes(store.getData());
	}

	public boolean isWorldUnlocked(int world) {
		loadFromStorage();
		return !store.isRowFree(world);
	}

	public boolean isLevelUnlocked(int world, int level) {
		loadFromStorage();
		return !store.isSlotFree(world,level);
	}

	public boolean takeBit(int id, int value) {
		loadFromStorage();
		boolean val = store.isCellSet(id, value);
		saveToStorage();
		return val;
	}

	public void clearValue(int id, int value) {
		loadFromStorage();
		store.setCell(id, value);
		saveToStorage();
	}

	public boolean getAndSetValue(int id, int value) {		
		loadFromStorage();
		boolean val = store.isMarkSet(id, value);
		saveToStorage();
		return val;
	}

	public void resetValue(int id, int value) {
		loadFromStorage();
		store.setMark(id, value);
		saveToStorage();
	}

}
