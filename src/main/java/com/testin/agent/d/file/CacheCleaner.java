/*
 * Deletes each file in the cache folder under Constants.rootPath whose last change is more than
 * seven days old. One lazily made instance is shared, with no locking.
 */
package com.testin.agent.d.file;

import com.testin.agent.report.Constants;

import java.io.File;

/**
 * Deletes cache files last changed more than seven days ago.
 */
public class CacheCleaner {

    private static final long MAX_AGE = 7L * 24 * 60 * 60 * 1000;
    private static CacheCleaner instance = null;

    public static CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    public void cleanUp() {
        // The cache folder CacheFileManager.initDirectories makes.
        File[] files = new File(Constants.rootPath + "/Testin").listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then there is nothing
        // to clean.
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - MAX_AGE;
        for (File file : files) {
            if (file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
