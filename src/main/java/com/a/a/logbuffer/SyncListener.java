/*
 * Callbacks through which ResourceSyncManager reports stored, missing and unchanged resources,
 * connection flags and batch counts.
 */
package com.a.a.logbuffer;

public interface SyncListener {
	
	public void onResourceStored(String key);
	
	public void onStatusFlag( char flag );
	
	public void onCounts(int total, int sent, int failed);

	public void onResourceFailed(String key);

    void onBatchDone(int totalCount);

    void onResourceMissing(String resourceKey);

}
