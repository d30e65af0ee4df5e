package com.testin.agent.report;

import android.os.Environment;

/**
 * Plain statics read at use time, so set them before uploading.
 */
public class Constants {

    // Where reports are posted; the app sets it.
    public static String reportUrl;
    // The folder that holds the agent's cache folder.
    public static String rootPath = Environment.getExternalStorageDirectory().getPath();
}
