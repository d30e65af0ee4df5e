/*
 * An ArrayList of EventRecord that keeps a rolling window of the latest 100 events, each stamped
 * with a combined time and the tacs and iacs data collected for that time. toJsonArray serializes
 * the events into objects with the keys tm, nm, tacs and iacs. The methods added here lock on the
 * list itself, while the inherited ArrayList methods are not synchronized.
 */
package com.testin.agent.model;

import java.util.ArrayList;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.ErrorLogger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventList extends ArrayList {

    /**
     * If a JSONException occurs, the loop stops and the events converted so far are returned.
     */
    public JSONArray toJsonArray() {
        synchronized(this) {
        JSONArray eventsArray = new JSONArray();
        try {
            for (int i = 0; i < size(); i++) {
                EventRecord event = (EventRecord)(get(i));
                JSONObject jsonEvent = new JSONObject();
                jsonEvent.put("tm", event.getTime());
                jsonEvent.put("nm", event.getName());
                jsonEvent.put("tacs", new JSONArray(event.getTacs()));
                jsonEvent.put("iacs", new JSONArray(event.getIacs()));
                eventsArray.put(jsonEvent);
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return eventsArray;
        }
    }

    public void removeAt(int index){
        synchronized(this){
            super.remove(index);
        }
    }

    public void insertAt(int index , EventRecord event){
        synchronized(this){
            super.add(index, event);
        }
    }

    /**
     * A null label is stored as "null", and the method returns true in every case.
     */
    public boolean addEntry(String label) {
        synchronized(this){
        if (label == null) {
            label = "null";
        }
        long nowMillis = System.currentTimeMillis();
        // Wall-clock milliseconds are scaled by 10^6 and nanoseconds since
        // AgentConfig.nanoTimeBase are added; for example, 2 ms plus 500 ns gives 2000500.
        long eventTime = nowMillis * 1000000 + System.nanoTime()
            - AgentConfig.nanoTimeBase;
        this.add(new EventRecord(eventTime, label,
                AgentConfig.tacsTracker
                    .collect(eventTime),
                AgentConfig.iacsTracker
                    .collect(eventTime)));

        // keep at most 100 entries, dropping the oldest
        if (this.size() > 100) {
            this.remove(0);
        }
        }
        return true;
    }

}
