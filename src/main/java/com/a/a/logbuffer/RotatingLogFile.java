/*
 * Extends the buffered log file so that a flush pushing it past its size limit renames the current
 * file with a numeric suffix and prunes older rotated files. The next suffix is kept in the device
 * cache under a key built from the file name, so numbering continues across instances.
 */
package com.a.a.logbuffer;

import com.a.a.storage.BaseDeviceInfo;
import java.io.IOException;

public class RotatingLogFile extends BufferedLogFile {
		
    protected boolean autoRotate = true;
    protected int maxFiles = 3;
    protected String counterKey;

    public RotatingLogFile(BaseDeviceInfo store, String fileName) {
        super(store, fileName);
        this.counterKey = "WB_CLOG_FILE__"+fileName;
    }

    /**
     * Starts at 1 and records 1 in the cache when no value is stored.
     */
    public int getRotationIndex() {
        int index = 1;
        if(this.store.getCache().hasKey(counterKey))
            index = this.store.getCache().getInt(counterKey);
        else 
            setRotationIndex(1);
        return index;        
    }

    public void setRotationIndex(int index) {
        this.store.getCache().putInt(counterKey, index);
    }

    /**
     * Renames _wbdb/name to _wbdb/name.N and advances N only if the current file exists. With
     * maxFiles 3, renaming to name.5 moves the index to 6 and deletes name.3, which leaves .4 and
     * .5.
     */
    public void rotate(boolean deleteOldFiles) {
        int rotationIndex = getRotationIndex();
        String rotatedFileName = "_wbdb/" + fileName + "." + rotationIndex;
        String currentFileName = "_wbdb/" + fileName;
        if(this.store.getStorage().exists(currentFileName)) {
            this.store.getStorage().rename(currentFileName, rotatedFileName);
            rotationIndex++;
            if(deleteOldFiles) {
                if(rotationIndex >= maxFiles) {
                    int idx = rotationIndex - maxFiles;
                    String oldFileName = "_wbdb/" + fileName + "." + idx;
                    if(this.store.getStorage().exists(oldFileName)) {
                        this.store.getStorage().delete(oldFileName);
                    }
                }
            }
            setRotationIndex(rotationIndex);
        }
    }

    @Override
    public void flushToStore() throws IOException {
        super.flushToStore();
    }    

    @Override
    public void onFull() {
        if(autoRotate) {
            rotateNow();
        }
    }
    
    public void rotateNow() {
        rotate(true);
    }
}
