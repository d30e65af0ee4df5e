/*
 * Tests StartRecordStore on the Robolectric database: the 50-record cap, newest-first reads,
 * deleting by id with -1 for the newest, clearing, and dropping records whose upload count reaches
 * the max_upload_num limit.
 */
package com.testin.agent.crashstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.testin.agent.model.StartRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartRecordStoreTest {

    private Context context;
    private StartRecordStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new StartRecordStore(context);
    }

    private String contentAt(int index) {
        return ((StartRecord) store.getAllRecords().get(index)).getContent();
    }

    @Test
    public void keepsFiftyReadsDeletesAndClears() {
        assertNull(store.getLatestRecord());
        assertEquals(0, store.getAllRecords().size());

        // Adding 51 records, p0 to p50, drops p0, the oldest, to stay at 50.
        for (int i = 0; i <= 50; i++) {
            store.addRecord("p" + i);
        }
        List records = store.getAllRecords();
        assertEquals(50, records.size());
        assertEquals("p1", contentAt(0));
        // getAllRecords lists the oldest first, so index 49 is the newest, the same row that
        // getLatestRecord gives.
        assertEquals("register", ((StartRecord) records.get(49)).getType());
        StartRecord latest = store.getLatestRecord();
        assertEquals("register", latest.getType());
        assertEquals("p50", latest.getContent());

        // -1 picks the newest row, p50, which leaves p49 as the newest.
        store.deleteRecord(-1);
        assertEquals("p49", store.getLatestRecord().getContent());
        store.deleteRecord(2); // p1, the second row inserted
        assertEquals("p2", contentAt(0));
        assertEquals(48, store.getAllRecords().size());

        store.clearRecords();
        assertEquals(0, store.getAllRecords().size());
    }

    @Test
    public void uploadCountsDropRecordsThatReachTheLimit() {
        context.getSharedPreferences("agent_limits", Context.MODE_PRIVATE).edit()
                .putInt("max_upload_num", 2).commit();
        // These get ids 1, 2 and 3.
        store.addRecord("a");
        store.addRecord("b");
        store.addRecord("c");

        // -1 counts an upload for the newest record. At the limit of 2, the second count removes
        // "c", so "b" becomes the newest.
        store.incrementUploadCount(-1);
        assertEquals("c", store.getLatestRecord().getContent());
        store.incrementUploadCount(-1);
        assertEquals("b", store.getLatestRecord().getContent());

        // Id 1, "a", is counted twice and removed, which leaves "b" alone with no uploads counted.
        store.incrementUploadCount(1);
        store.incrementUploadCount(1);
        assertEquals(1, store.getAllRecords().size());
        assertEquals("b", contentAt(0));

        // Each call counts every record: "b" reaches 1 and stays, then reaches 2 and goes.
        store.incrementAllAndPrune();
        assertEquals(1, store.getAllRecords().size());
        store.incrementAllAndPrune();
        assertEquals(0, store.getAllRecords().size());
    }
}
