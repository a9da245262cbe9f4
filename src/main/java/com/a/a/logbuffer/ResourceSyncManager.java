/*
 * Keeps device resources in step with a server by comparing fingerprints. sendResources queues
 * fingerprint messages for the chosen keys and for the resource map itself. handleMessage compares
 * the replies with the stored map and requests changed resources. handleDataMessage writes the
 * returned bytes through storeResource, which updates and saves the map. pendingCount and
 * outstandingCount track replies still expected, and the listener gets onBatchDone and onCounts
 * when they reach zero; messages this class doesn't consume go to the delegate. The constructor
 * runs init, which clears the listener, so setListener must be called after construction.
 */
package com.a.a.logbuffer;

import com.a.a.clock.Clock;
import com.a.a.msg.Message;
import com.a.a.msg.PacketBuilder;
import com.a.a.net.ChannelListener;
import com.a.a.net.SessionClient;
import com.a.a.storage.BaseDeviceInfo;
import com.a.a.util.GzipUtil;
import com.a.a.util.PropertiesFile;
import java.io.File;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

public class ResourceSyncManager implements ChannelListener {
		
	/**
	 * Status characters passed to connection.setFallbackChar: S while a fingerprint batch is sent,
	 * T for a full-map request, F when single resources or batches are requested.
	 */
	public static char FLAG_TRUE = 'T';
	public static char FLAG_SYNC = 'S';
	public static char FLAG_FALSE = 'F';
	
	/**
	 * The map stores its own fingerprint under this key, and a changed fingerprint reported for
	 * exactly this key leads to requestFullMap instead of a download.
	 */
	public static String RESOURCE_MAP_FILE = "sync_resource.map";
	
	protected SessionClient connection;
	protected BaseDeviceInfo storage;
	protected ChannelListener delegate;
	
	protected int bundleId;
	protected long lastSyncTime;
	protected boolean initialized;
	protected String mapFileName;
	public boolean needsFullSync;
	protected boolean enabled;
	protected boolean gzipEnabled;
	protected boolean syncResources;
	protected boolean pushOnly;
	
	protected SyncListener listener;
	protected PacketBuilder messageFactory;
	protected PropertiesFile resourceMap;
	
	/**
	 * pendingCount counts fingerprint replies still expected and outstandingCount counts resource
	 * downloads still expected; sentCount minus failedCount is reported as delivered.
	 * sendResources zeroes all five.
	 */
	protected int pendingCount = 0;
	protected int totalCount = 0;
	protected int outstandingCount = 0;
	protected int sentCount = 0;
	protected int failedCount = 0;
	
	public ResourceSyncManager(int bundleId, SessionClient connection, ChannelListener delegate) {
	    this.connection = connection;
	    this.storage = connection.getConfig();
		this.delegate = delegate;		
        init(bundleId);
        initialized = true;		
	}
	
	public int getBundleId() {
	    return bundleId;
	}

    /**
     * Accepts only a non-empty relative path with no ".." segment, splitting on either slash kind;
     * "img/a.png" passes, while "/x", "a/../b" and "" fail. It is checked before deleting or
     * writing keys that came from messages.
     */
    private static boolean isRelativeStorageKey(String key) {
        if (key == null || key.length() == 0 || key.startsWith("/") || key.startsWith("\\") || new File(key).isAbsolute()) {
            return false;
        }
        for (String part : key.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }
		
    /**
     * Scans byte by byte for the first index at or after startIndex where the bytes equal the
     * characters of find, or returns -1; for "ab\r\n\r\nx" and "\r\n\r\n" from 0 it returns 2.
     * Each byte is cast to char, so a negative byte never matches an ASCII pattern character.
     */
    protected int indexOfBoundary(final byte[] array, final String find, int startIndex) {
        int position = -1;
        final int findLength = find.length();
        final long len = array.length;
        boolean equals;

        for (int i = startIndex; i <= (len - findLength) && position == -1; i++) {
            equals = true;
            for (int j = 0; j < findLength && equals; j++) {
                equals &= (find.charAt(j) == (char) array[i + j]);
            }
            position = equals ? i : position;
        }
        return position;
    }
    	
    public String extractBody(byte[] dataBuffer, int offset, long fileLen, String resourceKey) {
        String key = "";
        if (fileLen > 0) {
            final int endOfHeader = indexOfBoundary(dataBuffer, "\r\n\r\n", offset);
            final String headers = new String(dataBuffer, offset, endOfHeader - offset).trim();
            key = headers.substring(38, (headers.length() + 38) - 39);
            long contentLen = fileLen - ((endOfHeader + 4) - offset);
            storeResource(key, dataBuffer, resourceKey, endOfHeader + 4, contentLen);
        }
        return key;
    }
    
    /**
     * ensureMap runs first and may send a full-map request. A non-empty filter keeps keys that
     * contain it as a substring; null or "" keeps every non-empty key.
     */
    Vector<String> findKeys(String keyFilter) {        
		// Refresh the resource map if needed
        ensureMap();
		
        Vector<String> keys = new Vector<String>();
		if (keyFilter != null && !"".equals(keyFilter)) {
		    for (Enumeration e = this.resourceMap.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                if (key != null && !"".equals(key) && key.contains(keyFilter)) {
                    keys.add(key);
                }
            }
		} else {
		    if(this.resourceMap != null) {
		        for (Enumeration e = this.resourceMap.keys(); e.hasMoreElements();) {
	                String key = (String) e.nextElement();
	                if (key != null && !"".equals(key)) {
	                    keys.add(key);
	                }
		        }
		    } else {
		        System.err.println("Dictionary is empty");
		    }
		}
		
		return keys;
    }
        
    /**
     * The old map file is deleted only when the id actually changes; bundle 7 then uses
     * "bundle_7.resourcemap". The in-memory map is not touched.
     */
    public void setBundleId(int bundleId) {
        if (this.mapFileName != null && this.storage.getStorage().exists(this.mapFileName) && this.bundleId != bundleId) {
            this.storage.getStorage().delete(this.mapFileName);
        }
        this.bundleId = bundleId;
        this.mapFileName =  "bundle_" + this.bundleId + ".resourcemap";
    }
    
    /**
     * Syncs every key only once at least interval has passed since lastSyncTime, which
     * sendResources also refreshes; an interval of 60000 with the last sync 30000 earlier does
     * nothing.
     */
    public void checkSafeSync(long interval) {
        long ts = Clock.getTime();
        long et = ts - lastSyncTime;
        if (et >= interval) {
          System.err.println("Safe sync: ET:"+et+"  Min.ET:"+ interval + " TS:" + Clock.getTime());
          lastSyncTime = Clock.getTime();
          sendResources(findKeys(null));
        } 
    }
	
    public void setListener(SyncListener listener) {
		this.listener = listener;
	}

	/**
	 * PurchaseStore switches it off around its market indication; nothing here reads it.
	 */
	public boolean recording;

	/**
	 * Reports the key to the listener as a stored resource; the value is not kept.
	 */
	public void dispatch(String value, String key) {
		if (listener != null) {
			listener.onResourceStored(key);
		}
	}
	
	/**
	 * The first chain handles FP (one key and fingerprint), FPB (pairs after a first parameter)
	 * and DF (one key to delete). The AF test below is a separate if, so every message except AF
	 * with one parameter, including FP, FPB and DF, also reaches the delegate.
	 */
	@Override
	public void handleMessage(Message message) {
		try {
		    if ("FP".equals(message.code)) {
                if (message.params.size() >= 2) {
                    int i = 0;
                    String resourceKey = message.params.elementAt(i++);
                    String resourceFP = message.params.elementAt(i++);
                    if(this.resourceMap == null) {
                        // refresh the resource map
                        ensureMap();
                    }
                    // A key missing from the map gives a null storedFP, which is treated like an
                    // unchanged fingerprint, and the listener gets onResourceFailed.
                    String storedFP = this.resourceMap.getValue(resourceKey);
                    // compare the fingerprint
                    if (storedFP != null && !storedFP.equals(resourceFP)) {
                        if(enabled) {
    						// fingerprint changed: request the resource or the full map
    						if (ResourceSyncManager.RESOURCE_MAP_FILE.equals(resourceKey)) {
    						    System.err.println("Resourcemap:"+resourceKey+" FP:" + resourceFP + " SFP:"+storedFP);
    							requestFullMap();
    						} else {
    						    // The resource is requested with flag F, and outstandingCount
    						    // rises so that storeResource or an FNF reply can bring it back
    						    // down.
    						    connection.connect();
    							Message msg = this.messageFactory.buildDt(resourceKey, bundleId);
    							connection.setFallbackChar(FLAG_FALSE);
    							connection.sendNow(msg);
    							outstandingCount++;
    							sentCount++;
    						}
                        }
                    } else {
                        // there is no change in the remote resource notify about that event 
                        if(listener!=null) {
                            listener.onResourceFailed(resourceKey);
                        }
                    }
                }
                // pendingCount drops once per FP reply even when there were too few parameters. On
                // the last reply the batch is done, and counts are reported only if no downloads
                // are still outstanding.
                pendingCount--;
                if (pendingCount == 0) {
                    if (this.listener != null) {
                        this.listener.onBatchDone(totalCount);
                    }
                    // If all done and no outstanding resource requests then report the counts
                    if (outstandingCount == 0) {
                        if (this.listener != null) {
                            this.listener.onCounts(totalCount, sentCount - failedCount, failedCount);
                        }                        
                    }
                }
            }
		    else if ("FPB".equals(message.code)) {
                if (message.params.size() >= 2) {
                    int i = 0;
                    if(this.resourceMap == null) {
                        // refresh the resource map
                        ensureMap();
                    }
                    
                    Vector<String> resourceKeys = new Vector<String>();                    
                    // Pairs start at index 1: with 5 parameters, (5-1)/2 = 2 pairs sit at indices
                    // 1-2 and 3-4, and parameter 0 isn't read.
                    int totalResources = (message.params.size() - 1) / 2;                    
                    for (i = 0; i < totalResources; i++) {                
                        String resourceKey = message.params.elementAt(i * 2 + 1);
                        String resourceFP = message.params.elementAt(i * 2 + 1 + 1);
                        String storedFP = this.resourceMap.getValue(resourceKey);
                        // compare the fingerprint
                        if (storedFP != null && !storedFP.equals(resourceFP)) {
                            if(enabled) {
                                // fingerprint changed: collect the resource or request the full map
                                if (ResourceSyncManager.RESOURCE_MAP_FILE.equals(resourceKey)) {
                                    if (syncResources) {
                                        requestFullMap();
                                    }
                                } else {
                                    // Changed resources are collected for one DB request only in
                                    // push-only mode; otherwise a changed key is neither requested
                                    // nor reported.
                                    if (pushOnly) {
                                        resourceKeys.add(resourceKey);
                                        outstandingCount++;
                                        sentCount++;
                                    }
                                }
                            }
                        } else {
                            // there is no change in the remote resource notify about that event 
                            if(listener!=null) {
                                listener.onResourceFailed(resourceKey);
                            }
                        }
                        // pendingCount falls once per pair, not once per message.
                        pendingCount--;
                    }
                    
                    if(resourceKeys.size() > 0) {
                        connection.connect();
                        Message msg = this.messageFactory.buildDb(resourceKeys, bundleId);
                        connection.setFallbackChar(FLAG_FALSE);
                        connection.sendNow(msg);
                    }
                    resourceKeys.clear();
                    // Unlike FP, onBatchDone fires for every FPB message with at least two
                    // parameters, and onCounts is not sent from here.
                    if (listener != null) {
                        listener.onBatchDone(totalCount);
                    }
                }
            }
		 
		    else if ("DF".equals(message.code) && message.params.size() == 1) {
                String resourceKey = message.params.elementAt(0);
                if (isRelativeStorageKey(resourceKey)) {
                    storage.getStorage().delete(resourceKey);
                }
            }
		    
			if ("AF".equals(message.code) && message.params.size() == 1) {
				String resourceKey = message.params.elementAt(0);
				if (this.resourceMap == null) {
					ensureMap();
				}
				// NULL marks the key as known but without a fingerprint, so a later reply with any
				// other fingerprint counts as changed. The map changes in memory only until
				// saveResourceMap next runs.
				this.resourceMap.setValue(resourceKey, "NULL");
			} else {
				if(delegate!=null) {
					delegate.handleMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
	
	/**
	 * Data replies: RM rebuilds the map from a newline-separated key list, FNF reports a missing
	 * resource, BF splits a multipart batch, RF stores one resource and DF deletes a key. Anything
	 * else goes to the delegate.
	 */
	@Override
	public void handleDataMessage(Message message, String strBody,
            byte[] binaryBody, String resourceFP) {		
		try {
			if ("RM".equals(message.code)) {
			    // Split the resource map
				final String[] lines = strBody.trim().split("\n");
				// update the resource map
				int rmLength = lines.length;
				String resourceKey;	
				// keep the old resource map
				PropertiesFile oldResourceMap = resourceMap;
				
				// The old map reference is kept for lookups while loadResourceMap makes a fresh
				// map from the file and clear empties it. Keys not in the old map get NULL and an
				// immediate download request, and known keys keep their old fingerprints.
				this.loadResourceMap();
				this.resourceMap.clear();
				
				for (int ind = 0; ind < rmLength; ind++) {
				    resourceKey = lines[ind];
				    // if resource key is invalid then look for the next resource key
					if (resourceKey == null || "".equals(resourceKey)) {						
						continue;
					}				
					// look for the resource key in the old resource map
					if (oldResourceMap == null || oldResourceMap.getValue(resourceKey)==null) {
					    // put resource key in the new resource map with NULL fingerprint
						this.resourceMap.setValue(resourceKey, "NULL");
						// send a request for this resource
    					connection.connect();
    					final Message m = messageFactory.buildDt(resourceKey, bundleId);
    					connection.setFallbackChar(FLAG_FALSE);
    					connection.sendNow(m);
    					outstandingCount++;
    					sentCount++;
					} else {
						this.resourceMap.setValue(resourceKey, oldResourceMap.getValue(resourceKey));
					}
				}				
				// put the resource map fingerprint too in the new resource map
				this.resourceMap.setValue(ResourceSyncManager.RESOURCE_MAP_FILE, resourceFP);
				// save resource map;
				this.saveResourceMap();				
				System.out.println(" xxxxx + Sync: Saved the resource map in " + this.mapFileName +  " fingerprint:" + resourceFP);
				// remove any resources that are not used any more
				if (oldResourceMap != null && oldResourceMap.keys() != null) {
				    
				    // Keys missing from the new list are deleted from storage, together with their
				    // .gz copy when gzip is on, but only if they pass isRelativeStorageKey.
				    for (String key : (Set<String>) (Set) oldResourceMap.keySet()) {
	                    if (key != null && this.resourceMap.getValue(key) == null && isRelativeStorageKey(key)) {
                            // remove it from the storage
                            if (this.storage.getStorage().exists(key)) {
                                this.storage.getStorage().delete(key);                                
                            }
                            
                            if (this.gzipEnabled) {
                                if (this.storage.getStorage().exists(key + ".gz")) {
                                    this.storage.getStorage().delete(key + ".gz");                                    
                                }
                            }	                            
                        }
				    }
				}				
			} else if ("FNF".equals(message.code)) {
			    if(this.listener!=null) {
			        this.listener.onResourceMissing(message.params.elementAt(0));
                }
				// something wrong happened
				this.outstandingCount--;
				failedCount++;									
				// if all outstanding requests done then give an update count
				if (outstandingCount == 0 && pendingCount == 0) {
					if (listener != null) {
						listener.onCounts(totalCount, sentCount - failedCount, failedCount);
					}
				}				
			} else {
			    
                if ("BF".equals(message.code)) {
                    // The batch body holds one part per resource, separated by the boundary
                    String sBoundary = "\r\n--" + "xjnxhxjhsh" + "\r\n";
                    int boundaryLength = sBoundary.length();
                    int curPos = 0;
                    int startPos = 0;
                    int i = 0;
                    String[] resourceFingerprints = resourceFP.split("\\|");

                    // The loop ends when no boundary is found; a match at index 0 also ends it,
                    // and bytes after the last boundary are not stored.
                    while ((curPos = this.indexOfBoundary(binaryBody, sBoundary, startPos)) > 0) {

                        String targetFile = extractBody(binaryBody, startPos, curPos - startPos, resourceFingerprints[i]);
                        startPos = curPos + boundaryLength - 1;
                        
                        if(this.listener!=null) {
                            this.listener.onResourceStored(targetFile);
                        }                        
                                                
                        i++;
                    }
                } else if ("RF".equals(message.code)) {
                    if (message.params.size() == 1) {
                        String resourceKey = message.params.elementAt(0);                        
                        // storeResource already notifies the listener, so one RF can produce
                        // onResourceStored twice for the same key; BF parts likewise get two
                        // notifications.
                        this.addResourceBytes(resourceKey, binaryBody, resourceFP);
                        if(this.listener!=null) {
                            this.listener.onResourceStored(resourceKey);
                        }
                        
                    }
                }
			    else if ("DF".equals(message.code) && message.params.size() == 1) {
                    String resourceKey = message.params.elementAt(0);
                    if (isRelativeStorageKey(resourceKey)) {
                        storage.getStorage().delete(resourceKey);
                    }
                }
			    
			    else {
			      if(delegate!=null) {
			        delegate.handleDataMessage(message, strBody, binaryBody, resourceFP);
			      }
			    }
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * fp is appended to the key list, so it is sent as a key with its own fingerprint lookup.
	 */
	public void addResource(String keyFilter, String fp) {		
		Vector<String> filteredResources = findKeys(keyFilter);
		filteredResources.add(fp);
		sendResources(filteredResources);			
	}	
	
	public void addResourceBytes(String key, byte [] resourceData, String resourceFP) {		
		storeResource(key, resourceData, resourceFP, 0, resourceData.length);		
	}
	
	/**
	 * Rejects keys that fail isRelativeStorageKey, then writes length bytes from start and saves
	 * the map after every resource. With gzip on, a name ending in .gz is unpacked beside it, so
	 * a.txt.gz becomes a.txt, and the .gz file is deleted only if unpacking succeeded. With gzip
	 * on, a name longer than 3 characters that doesn't end in .gz produces no onResourceStored
	 * here.
	 */
	public void storeResource(String key, byte[] binaryBody, String resourceFP, long start, long length) {
		
		if (!isRelativeStorageKey(key)) {
			throw new IllegalArgumentException("Invalid resource key: " + key);
		}
		storage.getStorage().writeFileRange(key, binaryBody, start, length);		
		
        resourceMap.setValue(key, resourceFP);
        // save the newly added resource to dictionary
        saveResourceMap();
        
        int keyLength = key.length();
        
        if (this.gzipEnabled && keyLength > 3) {
            String lastSegment = key.substring(key.length() - 3, key.length());
            if (".gz".equals(lastSegment)) {

                if (GzipUtil.gunzipFile(storage.getStorage().getPath(key), storage.getStorage().getPath(key.substring(0, key.length() - 3)))) {
                    storage.getStorage().delete(key);
                }     
                
                if(this.listener!=null) {
                  this.listener.onResourceStored(key.substring(0, key.length() - 3));
                }
                
            }
        } else {
            if(this.listener!=null) {
                 this.listener.onResourceStored(key);
            }
        }        
		// reduce the outstanding events
		outstandingCount--;
		// if there are no outstanding or pending requests then report the counts
		if (outstandingCount == 0 && pendingCount == 0) {
		    if(this.listener!=null) {
		        this.listener.onCounts(totalCount, sentCount - failedCount, failedCount);
		    }
		}
	}
	
	/**
	 * Resets the connection and queues an RR request first when needsFullSync is set, then zeroes
	 * the counters and queues fingerprints, sending a missing one as "". Push-only mode queues the
	 * map's FP and then one FPB batch, while the other mode queues one FP per key and the map's FP
	 * last. Three keys with syncResources on give pendingCount 4. If pendingCount stays 0, the
	 * listener gets onBatchDone(0) and onCounts(0, 0, 0), and send is not called.
	 */
	public void sendResources(Vector<String> filteredResources) {		
		lastSyncTime = Clock.getTime();
		connection.resetConnection();
		if (needsFullSync) {
			connection.enqueue(messageFactory.buildRr(bundleId));
		}
		
		// reset counts				
		totalCount = 0;
		pendingCount = 0;
		outstandingCount = 0;
		sentCount = 0;
		failedCount = 0;

		if (pushOnly) {			
			Vector<String> resourceFP = new Vector<String>();
			String fp = null;
			for (String resourceKey : filteredResources) {
				fp = resourceMap.getValue(resourceKey);
				if (fp == null) {
					fp = "";
				}
				resourceFP.add(fp);
				pendingCount++;
				totalCount++;
			}

			if (syncResources) {				
				Message resourceMapMessage = messageFactory.buildFp(
					ResourceSyncManager.RESOURCE_MAP_FILE + this.bundleId, resourceMap.getValue(ResourceSyncManager.RESOURCE_MAP_FILE));
				connection.enqueue(resourceMapMessage);
				pendingCount++;
				totalCount++;
			}
			
			Message batchMessage = messageFactory.buildFpb(filteredResources, resourceFP, bundleId);
			connection.enqueue(batchMessage);
			resourceFP.clear();
		} else {
			for (String resourceKey : filteredResources) {
				String fp = resourceMap.getValue(resourceKey);
				if (fp == null) {
					fp = "";
				}				
				Message m = messageFactory.buildFp(resourceKey, fp);
				connection.enqueue(m);
				
				pendingCount++;
				totalCount++;
			}
			// check if resource map should be sent too
    		if (syncResources) {
    		    if( this.resourceMap == null ) {
    		        this.loadResourceMap();
    		    }
    			   	
    			Message resourceMapMessage = messageFactory.buildFp(ResourceSyncManager.RESOURCE_MAP_FILE + this.bundleId, resourceMap.getValue(ResourceSyncManager.RESOURCE_MAP_FILE));
    			connection.enqueue(resourceMapMessage);
    			pendingCount++;
    			totalCount++;
    		}
		}
		
		if (pendingCount == 0) {
			if(this.listener!=null) {
			    this.listener.onBatchDone(0);
				this.listener.onCounts(0, 0, 0);
			}			
		}
		else {
			// FLAG_SYNC marks the connection while the batch is in flight.
			connection.setFallbackChar(FLAG_SYNC);
			connection.send();
		}
		
	}
	
	public void setPushOnly(boolean b) {
		pushOnly = b;
	}
		
	/**
	 * Replaces the map reference with a fresh PropertiesFile on the current bundle's map path.
	 */
	protected void loadResourceMap() {
	    resourceMap = new PropertiesFile(this.storage.getStorage().getPath(this.mapFileName));	    	    	    
	}
	
	/**
	 * Besides setting defaults (gzip, map syncing and fingerprint checks on; push-only and full
	 * sync off), this drops any listener and the in-memory map, so running it again requires
	 * setListener again.
	 */
	public void init(int bundleId) {
		this.setBundleId(bundleId);
		connection.setAsyncMode();
		connection.setListener(this);					
		messageFactory = new PacketBuilder();		
		resourceMap = null;
		listener = null;
		gzipEnabled = true;
		needsFullSync = false;
		enabled = true;
		lastSyncTime = 0;
		syncResources = true;
		pushOnly = false;
	}
	
	public void reloadResourceMap() {
		this.loadResourceMap();
	}
	
	public void saveResourceMap() {
		if (this.resourceMap != null) {
		  this.resourceMap.save();
		}
	}
	
	/**
	 * Sends the RM request in sync mode with flag T, then puts the connection back in async mode;
	 * the map arrives as an RM data message.
	 */
	public void requestFullMap() {
		Message m = messageFactory.buildRm(bundleId);
		connection.setSyncMode();
		connection.connect();
		connection.enqueue(m);
		connection.setFallbackChar(FLAG_TRUE);
		connection.send();
		connection.setAsyncMode();
	}	
	
	public void ensureMap() {
	    // A full map is requested when the map file is missing, even if a map is held in memory,
	    // or when a reloaded map is empty. A missing file leaves an empty map until the reply.
	    if(this.resourceMap == null || !this.storage.getStorage().exists(this.mapFileName)) {        
	          
            if( this.storage.getStorage().exists(this.mapFileName) ) {
                reloadResourceMap();
                if( this.resourceMap.size() == 0 ) {
                    requestFullMap();
                }
            } else {                
                if (this.resourceMap == null) {
                    this.loadResourceMap();
                }
                requestFullMap();
            }            
        }                    
	}
	
	public void syncAll() {		
		// Send fingerprints for all keys in the resource map
		sendResources(findKeys(null));		
	}

  /**
   * Passes the flag last set on the connection to the listener, then forwards the change to the
   * delegate.
   */
  @Override
  public void onStatusChanged() {
      if(this.listener!=null)
          this.listener.onStatusFlag(this.connection.getFallbackChar());
      if(delegate!=null) {
        delegate.onStatusChanged();
      }
  }
}
