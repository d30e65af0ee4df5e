package com.testin.agent.model;

import java.util.List;

/**
 * A named event with its time and the two samples taken at that time.
 */
public class EventRecord {

    private final long time;
    private final String name;
    private final List tacs;
    private final List iacs;

    /**
     * The lists are kept as given, not copied, so later changes to them show here.
     */
    public EventRecord(long time, String name, List tacs, List iacs) {
        this.time = time;
        this.name = name;
        this.tacs = tacs;
        this.iacs = iacs;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public List getTacs() {
        return tacs;
    }

    public List getIacs() {
        return iacs;
    }
}
