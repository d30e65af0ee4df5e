package com.testin.agent.core;

import android.content.Context;

/**
 * The agent's shared state, set by the app that embeds it.
 */
public class AgentConfig {

    // System.nanoTime() when this class was loaded; EventList measures event times against it.
    public static long nanoTimeBase = System.nanoTime();
    /**
     * Thread-name and heap samplers; both samples are taken with the same time argument.
     */
    public static ThreadTracker tacsTracker = new ThreadTracker();
    public static MemoryTracker iacsTracker = new MemoryTracker();
    public static AgentSettings settings = new AgentSettings();
    /**
     * When false, a full Lastsave is uploaded only if settings.isReportOnBack() is set.
     */
    public static boolean reportAllowed = false;
    // The app's context; null means no network state can be read.
    public static Context context = null;
}
