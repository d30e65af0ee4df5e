/*
 * Tests that EventList stamps each added name with a nanosecond time, the current thread's name
 * and a pair of non-decreasing positive numbers, and turns its entries into JSON. It also checks
 * that the list keeps only the newest hundred entries and that records can be inserted and removed
 * by index.
 */
package com.testin.agent.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.testin.agent.core.AgentConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    @Test
    public void logsEventsWithSamplesAndTurnsThemIntoJson() throws Exception {
        EventList events = new EventList();
        // tm is wall-clock ms in ns plus the ns since AgentConfig.nanoTimeBase
        long lowest = System.currentTimeMillis() * 1000000 + System.nanoTime() - AgentConfig.nanoTimeBase;
        events.addEntry("a");
        // A null name is still recorded and comes out in the JSON as the string "null".
        events.addEntry(null);
        long highest = System.currentTimeMillis() * 1000000 + System.nanoTime() - AgentConfig.nanoTimeBase;

        JSONArray json = events.toJsonArray();
        assertEquals(2, json.length());
        JSONObject a = json.getJSONObject(0);
        JSONObject b = json.getJSONObject(1);
        assertEquals("a", a.getString("nm"));
        assertEquals("null", b.getString("nm"));
        assertTrue(a.getLong("tm") >= lowest);
        // Strictly greater: two entries added back to back must still get distinct, increasing
        // times.
        assertTrue(b.getLong("tm") > a.getLong("tm"));
        assertTrue(b.getLong("tm") <= highest);

        assertTrue(a.getJSONArray("tacs").toString().contains("\"" + Thread.currentThread().getName() + "\""));
        JSONArray iacs = a.getJSONArray("iacs");
        assertEquals(2, iacs.length());
        assertTrue(iacs.getLong(0) > 0);
        assertTrue(iacs.getLong(1) >= iacs.getLong(0));
    }

    @Test
    public void keepsTheNewestHundredAndInsertsAndRemovesAtAPosition() {
        EventList events = new EventList();
        // Adds 101 entries, e0 to e100, so the oldest, e0, is dropped and e1 becomes index 0.
        for (int i = 0; i <= 100; i++) {
            events.addEntry("e" + i);
        }
        assertEquals(100, events.size());
        assertEquals("e1", ((EventRecord) events.get(0)).getName());

        events.insertAt(1, new EventRecord(5, "put", new ArrayList(), new ArrayList()));
        assertEquals("put", ((EventRecord) events.get(1)).getName());
        // Removing index 0 moves the inserted record to the front, and the list is back to 100
        // entries.
        events.removeAt(0);
        assertEquals("put", ((EventRecord) events.get(0)).getName());
        assertEquals(100, events.size());
    }
}
