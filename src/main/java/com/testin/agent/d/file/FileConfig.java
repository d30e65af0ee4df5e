package com.testin.agent.d.file;

/**
 * The default is 4 * 1024 = 4096 bytes; it can be lowered at run time.
 */
public class FileConfig {

    // The Lastsave size, in bytes, at which it is uploaded.
    public static long maxFileSize = 4 * 1024;
}
