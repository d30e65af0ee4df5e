/*
 * Runs the agent from end to end inside a Robolectric application. It sets the app context and
 * report URL, stores two crashes and a start record, and builds an event list. It then fills
 * Lastsave past a lowered size limit and uploads it together with the rest of the cache. Each
 * stage prints what it stored or sent.
 */
package com.testin.agent;

import android.content.Context;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.crashstore.CrashRecord;
import com.testin.agent.crashstore.CrashStore;
import com.testin.agent.crashstore.StartRecordStore;
import com.testin.agent.d.file.CacheFileManager;
import com.testin.agent.d.file.FileConfig;
import com.testin.agent.model.EventList;
import com.testin.agent.model.StartRecord;
import com.testin.agent.report.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

/**
 * The library's example, run under Robolectric as the host app: mvn -q test -Dtest=Example
 * Start the stand-in report server first: java stubs/ReportServer.java 8089
 * -Dreport.url=URL posts elsewhere; -Dlastsave.line=TEXT sets the line Lastsave is filled with.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private static CrashRecord crash(String msg, String time) {
        CrashRecord record = new CrashRecord();
        record.setType("java");
        record.setTag("11");
        record.setMsg(msg);
        record.setEt("at com.example.Main.onCreate");
        record.setTime(time);
        return record;
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AgentConfig.context = context;
        // CacheFileManagerTest expects no Lastsave upload while this is false.
        AgentConfig.reportAllowed = true;
        Constants.reportUrl = System.getProperty("report.url", "http://127.0.0.1:8089/report");
        // With the default 16-character line and its newline, an empty Lastsave reaches 64 bytes
        // after four writes (68 bytes).
        FileConfig.maxFileSize = 64;

        CrashStore crashes = new CrashStore(context);
        crashes.saveRecord(crash("java.lang.NullPointerException", "1000"));
        crashes.saveRecord(crash("java.lang.IllegalStateException", "2000"));
        for (Object o : crashes.getAllRecords()) {
            CrashRecord record = (CrashRecord) o;
            System.out.println("crash " + record.getId() + ": " + record.getMsg() + " at " + record.getTime());
        }
        StartRecordStore starts = new StartRecordStore(context);
        // StartRecordStoreTest expects a record added this way to read back with type "register".
        starts.addRecord("{\"launch\":1}");
        StartRecord start = starts.getLatestRecord();
        System.out.println("start record: " + start.getType() + " " + start.getContent());

        EventList events = new EventList();
        events.addEntry("open");
        events.addEntry("pay");
        System.out.println("events: " + events.toJsonArray());

        CacheFileManager cache = CacheFileManager.getInstance();
        cache.writeCacheFile("{\"cache\":\"first\"}");
        File lastSave = cache.getLastSaveFile();
        String line = System.getProperty("lastsave.line", "{\"event\":\"tick\"}");
        // The writer appends, and a flush after every line lets lastSave.length() see each write,
        // so the loop stops once the file reaches maxFileSize.
        try (FileWriter writer = new FileWriter(lastSave, true)) {
            while (lastSave.length() < FileConfig.maxFileSize) {
                writer.write(line + "\n");
                writer.flush();
            }
        }
        System.out.println("Lastsave holds " + lastSave.length() + " bytes; uploading to " + Constants.reportUrl);
        cache.uploadFile(lastSave.getPath());
        cache.uploadAllCache();
        // Waits for an empty task on the manager's executor, the same wait CacheFileManagerTest
        // uses before it checks what the server received.
        cache.getExecutor().submit(() -> { }).get();
        // CacheFileManagerTest expects files that could not be sent to stay in this folder.
        System.out.println("left in the cache folder: "
                + Arrays.toString(new File(Constants.rootPath, "Testin").list()));
    }
}
