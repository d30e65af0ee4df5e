package com.testin.agent.d.file;

/**
 * Uploads one cache file.
 */
public class WriteCacheTask implements Runnable {

    private final CacheFileManager manager;
    private final String path;

    public WriteCacheTask(CacheFileManager manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public void run() {
        manager.uploadCacheFile(path);
    }
}
