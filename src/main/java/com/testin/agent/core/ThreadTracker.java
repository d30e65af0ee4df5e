package com.testin.agent.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples the names of the threads alive in this process.
 */
public class ThreadTracker {

    public List collect(long time) {
        List names = new ArrayList();
        // Only threads alive at this call are listed, and equal names may repeat.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            names.add(thread.getName());
        }
        return names;
    }
}
