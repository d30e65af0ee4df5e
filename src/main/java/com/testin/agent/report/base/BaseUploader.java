package com.testin.agent.report.base;

import java.util.concurrent.ExecutorService;

/**
 * An uploader that runs its uploads on the executor it makes.
 */
public abstract class BaseUploader {

    protected ExecutorService executor;

    /**
     * Subclasses supply the executor that runs their upload tasks.
     */
    public abstract ExecutorService getExecutor();
}
