package com.testin.agent.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples this process's heap: the bytes in use, then the total heap in bytes.
 */
public class MemoryTracker {

    public List collect(long time) {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        List sample = new ArrayList();
        // Used bytes are total heap minus its free part: 64 MB total with 24 MB free gives 40 MB.
        sample.add(total - runtime.freeMemory());
        sample.add(total);
        return sample;
    }
}
