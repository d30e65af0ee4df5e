package com.testin.agent.core;

import android.util.Log;

/**
 * Writes exceptions the agent catches to the Android log at warning level.
 */
public class ErrorLogger {

    /**
     * Never rethrows, so callers go on after the exception is logged.
     */
    public static void log(Throwable e) {
        Log.w("AgentError", "caught exception", e);
    }
}
