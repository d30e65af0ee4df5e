/*
 * Tests CrashStore on the Robolectric application's database: saving, merging repeats, reading
 * back every column, clearing, the max_crash_count limit and upload counting. Limits are changed
 * by writing the agent_limits preferences that DeviceInfo reads, before the store next uses them.
 * The tests rely on the tables starting empty, since the first saved row is expected to get id 1.
 */
package com.testin.agent.crashstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashStoreTest {

    private Context context;
    private CrashStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new CrashStore(context);
    }

    /**
     * commit writes synchronously, so the limit is stored before the next store call reads it.
     */
    private void setLimit(String key, int value) {
        context.getSharedPreferences("agent_limits", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * Fills every column with distinct text so the round-trip check can tell the columns apart.
     * msg makes et and uuid unique for each crash.
     */
    private static CrashRecord crash(String tag, String msg, String time) {
        CrashRecord record = new CrashRecord();
        record.setType("java");
        record.setTag(tag);
        record.setMsg(msg);
        record.setEt("et-" + msg);
        record.setTime(time);
        record.setDei("dei");
        record.setPro("pro");
        record.setMach("mach");
        record.setOti("oti");
        record.setNwt("wifi");
        record.setAct("Main");
        record.setLog("log");
        record.setCsc("csc");
        record.setCpun("4");
        record.setUuid("uuid-" + msg);
        record.setCrashedNum(2);
        record.setMaxUploadNum(0);
        return record;
    }

    @Test
    public void savesMergesReadsAndClearsReportedCrashes() {
        // saveRecord answers true when it adds a new row.
        assertTrue(store.saveRecord(crash("11", "a", "1000")));
        assertTrue(store.saveRecord(crash("11", "b", "2000")));
        // the same msg and et again is the same crash: no new row, ct and time change
        assertFalse(store.saveRecord(crash("11", "a", "3000")));

        // Both rows carry tag 11 and so both count as reported. Row 1 has taken the later time
        // "3000" and ct 2 from the merge.
        List records = store.getReportedRecords();
        assertEquals(2, records.size());
        CrashRecord first = (CrashRecord) records.get(0);
        assertEquals(1, first.getId());
        assertEquals(2, first.getCt());
        assertEquals("3000", first.getTime());
        assertEquals("java|11|a|et-a|dei|pro|mach|oti|wifi|Main|log|csc|4|uuid-a|2|0",
                String.join("|", first.getType(), first.getTag(), first.getMsg(), first.getEt(),
                        first.getDei(), first.getPro(), first.getMach(), first.getOti(),
                        first.getNwt(), first.getAct(), first.getLog(), first.getCsc(),
                        first.getCpun(), first.getUuid(), "" + first.getCrashedNum(),
                        "" + first.getMaxUploadNum()));
        // The ct values add up: 2 for "a" plus 1 for "b".
        assertEquals(3, store.sumCount());

        // A tag 10 row survives clearReported, which removes only the rows that getReportedRecords
        // returns.
        store.insertRecord(crash("10", "c", "4000"));
        store.clearReported();
        assertEquals(0, store.getReportedRecords().size());
        assertEquals(1, store.getAllRecords().size());

        // After clearAll the next saved row gets id 1 again, so clearing also resets the id
        // sequence.
        store.clearAll();
        assertEquals(0, store.getAllRecords().size());
        store.saveRecord(crash("11", "d", "5000"));
        assertEquals(1, ((CrashRecord) store.getAllRecords().get(0)).getId());
    }

    @Test
    public void dropsOldestReportedCrashPastMaxCrashCount() {
        // The third save brings the count to 3, past the limit of 2, so the row whose time is
        // smallest as a number, "200", is dropped.
        setLimit("max_crash_count", 2);
        // oldest by number, not by text or by id
        store.saveRecord(crash("11", "late", "1000"));
        store.saveRecord(crash("11", "early", "200"));
        store.saveRecord(crash("11", "middle", "300"));

        List records = store.getReportedRecords();
        assertEquals(2, records.size());
        assertEquals("late", ((CrashRecord) records.get(0)).getMsg());
        assertEquals("middle", ((CrashRecord) records.get(1)).getMsg());
    }

    @Test
    public void uploadCountsDropRowsThatReachTheLimit() {
        setLimit("max_upload_num", 2);
        for (int i = 1; i <= 3; i++) {
            // With a limit of 2 on upload counts, the third insert leaves only u2 and u3.
            store.insertRecord(crash("10", "u" + i, "" + i));
        }
        // at most the upload limit of tag-10 rows, the first one dropped
        List records = store.getAllRecords();
        assertEquals(2, records.size());
        assertEquals("u2", ((CrashRecord) records.get(0)).getMsg());

        // Each incrementUploadCount counts one upload for the reported rows only. After two
        // counts, "r" reaches the limit of 2 and is removed, while the two tag 10 rows remain.
        store.saveRecord(crash("11", "r", "10"));
        store.incrementUploadCount();
        assertEquals(1, store.getReportedRecords().size());
        store.incrementUploadCount();
        assertEquals(0, store.getReportedRecords().size());
        assertEquals(2, store.getAllRecords().size());

        // incrementAllUploadCount counts every row. The two rounds bring u2 and u3 to 2, and both
        // go.
        store.incrementAllUploadCount();
        assertEquals(2, store.getAllRecords().size());
        store.incrementAllUploadCount();
        assertEquals(0, store.getAllRecords().size());
    }
}
