/*
 * Serializes addOperation on an OperationLog so that concurrent callers reach the superclass one
 * at a time.
 */
package com.app.sync;

import com.velraro.data.PurchaseStore;
import com.app.ledger.OperationLog;

public class SynchronizedBitArray extends OperationLog {
	
	public SynchronizedBitArray(PurchaseStore store) {
		super(store);				
	}
		
	@Override
	public synchronized void addOperation(int opCode, int pid, int qty) {
		super.addOperation(opCode, pid, qty);
	}

}
