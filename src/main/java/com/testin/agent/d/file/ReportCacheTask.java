/*
 * Lists manager.cacheDir and passes each file's absolute path to uploadCacheFile in turn, on
 * whatever thread runs it. A null listing, from a missing or unreadable folder, ends the run at
 * once.
 */
package com.testin.agent.d.file;

import java.io.File;

/**
 * Uploads every file of the manager's cache folder.
 */
public class ReportCacheTask implements Runnable {

    private final CacheFileManager manager;

    public ReportCacheTask(CacheFileManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        File[] files = new File(manager.cacheDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            manager.uploadCacheFile(file.getAbsolutePath());
        }
    }
}
