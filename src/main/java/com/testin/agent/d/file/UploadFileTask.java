/*
 * Holds one path and the manager, and calls uploadCacheFile for that path when run, so a single
 * file's upload can go to an executor.
 */
package com.testin.agent.d.file;

/**
 * Uploads one cache file.
 */
public class UploadFileTask implements Runnable {

    private final CacheFileManager manager;
    private final String path;

    public UploadFileTask(CacheFileManager manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public void run() {
        manager.uploadCacheFile(path);
    }
}
