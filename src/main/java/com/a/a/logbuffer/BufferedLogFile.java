package com.a.a.logbuffer;

import com.a.a.storage.BaseDeviceInfo;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * Collects appended bytes in memory and appends them to a file under _wbdb on each flush.
 */
public class BufferedLogFile {

    protected BaseDeviceInfo store; // The platform specific methods for
                                     // accessing storage

    long maxBytes;             // The maximum size of the log file
                                     // before rotation

    boolean compress;               // Flag set if compression is enabled
    protected String fileName;       // The name of the binary log file

    protected ByteArrayOutputStream buffer; // Memory buffer for storing
    
    /**
     * Manage a buffered file storage for device logs
     * 
     * @param store
     *        the platform methods for storage
     * @param fileName
     *        the name to use for the log file
     */
    public BufferedLogFile(BaseDeviceInfo store, String fileName) {
        this.store = store;
        this.compress = true;
        // Compression is always on, so the stored name always ends in ".gz".
        if (this.compress) {
          this.fileName = fileName + ".gz";
        } else {
            this.fileName = fileName;
        }
        this.buffer = new ByteArrayOutputStream();
        // Size threshold in bytes that triggers onFull after a flush.
        this.maxBytes = 25000;
    }
    
    /**
     * Append a byte array to the log buffer
     * 
     * @param bytes
     *        the set of bytes to write to the log
     * @throws IOException 
     */
    public void append(byte[] bytes) throws IOException {        
        // Only grows the memory buffer; nothing reaches storage before flushToStore.
        buffer.write(bytes);
    }

    /**
     * Return true if a file exists
     * 
     * @param name
     *        the storage name to test
     * @return true if the file exists
     */
    boolean existsInStore(String name) {
        return store.getStorage().exists(name);
    }

    
    /**
     * Write the buffer to the storage media
     * 
     * @throws IOException
     */
    public void flushToStore() throws IOException {
        final String path = "_wbdb" + "/" + this.fileName;

        // check if dir exists
        if (!existsInStore("_wbdb")) {
            store.getStorage().createDirectory("_wbdb");
        }

        // check if file exists
        if (!existsInStore(path)) {
            createFile(path);
        }
        String fileFullPath = store.getStorage().getPath(path);
        // The file is opened in append mode. With compression, each flush adds a separate gzip
        // member, so the file is a chain of gzip streams.
        FileOutputStream cOut = new FileOutputStream(fileFullPath, true);
        File sizeFile = new File(fileFullPath);
        // Measured before this flush's bytes are written.
        final long size = sizeFile.length();

        if (compress) {
            long lastSize = 0;
            byte[] buf = this.buffer.toByteArray();
            GZIPOutputStream gzos = new GZIPOutputStream(cOut);
            gzos.write(buf);
            gzos.flush();
            gzos.close();
            // Adds the uncompressed buffer size to the on-disk size. A 24000-byte file plus 2000
            // raw bytes gives 26000 > 25000, so onFull runs even if the compressed chunk is
            // smaller.
            lastSize = size + this.buffer.size();
            // The buffer is cleared before onFull, so a rotation inside the hook never sees these
            // bytes again.
            resetBuffer();
            if (lastSize > this.maxBytes) {
                onFull();
            }
            resetBuffer();
        } else {
            cOut.write(this.buffer.toByteArray());
            long lastSize = size + this.buffer.size();
            resetBuffer();
            if (lastSize > this.maxBytes) {
                onFull();
            }
            resetBuffer();
        }
    }
    
    /**
     * Create an empty file in storage
     * 
     * @param path
     *        the name to use when creating the file
     */
    void createFile(String path) {
        // Creates a zero-length file so the append stream has a file to open.
        byte[] postContent = new byte[0];
        store.getStorage().writeBytes(path, postContent);
    }
    
    /**
     * The hook to call when the file exceeds the max size
     */
    public void onFull() {
    }

    /**
     * Get a reference to the file name used by this file buffer instance
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Delete this log file
     */
    public void deleteFile() {
  	  store.getStorage().delete("_wbdb/" + this.fileName);
    }
    
    /**
     * Reset the in-memory buffer. This is necessary for re-using the
     * buffer
     */
    protected void resetBuffer() {
        if (this.buffer != null) {
            this.buffer.reset();
        }
    }
    
    /**
     * Search the log directory for rotated log files
     * 
     * @return a Vector containing the names of
     *         all rotated log files
     */
    public Vector<String> listRotatedFiles() {	    
	    // Uses a substring match, so the live file, every rotated ".N" file and any other name
	    // containing fileName are all returned.
	    Vector<String> availableFiles = store.getStorage().listFiles("_wbdb");
	    Vector<String> filesToSend = new Vector<String>();
	    final int len = availableFiles.size();
        for (int i = 0; i < len; i++) {
            if(availableFiles.get(i).contains(fileName)) {
            	filesToSend.add(availableFiles.get(i));
            }
        }
        return filesToSend;
	}
    
}
