/*
 * Gives every thread it makes the same name, agent-upload, and changes nothing else.
 */
package com.testin.agent.report.base;

import java.util.concurrent.ThreadFactory;

public class ThreadFactoryImpl implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "agent-upload");
    }
}
