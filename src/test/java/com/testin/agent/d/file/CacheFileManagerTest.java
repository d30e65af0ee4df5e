/*
 * Tests CacheFileManager against a local HttpServer that gunzips each body and records it. The
 * tests cover uploading the whole cache folder, when Lastsave is sent after it passes maxFileSize,
 * and the seven-day cleanup that runs when the manager is built. Before each test,
 * Constants.rootPath is pointed at a temporary folder and the static AgentConfig values are reset.
 * The manager's singleton field is also cleared by reflection, so getInstance builds a new
 * manager. Checks on received come only after waitForUploads.
 */
package com.testin.agent.d.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.AgentSettings;
import com.testin.agent.report.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheFileManagerTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /**
     * The server's handler thread adds to this list while the test thread reads it.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private File cacheDir;

    @Before
    public void setUp() throws Exception {
        // Reports arrive gzip-compressed; a body that is not fails to decode and is not recorded.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(),
                    StandardCharsets.UTF_8));
            // This line is reached only when the body decodes, so only gzip bodies get a 200, sent
            // with no body (-1).
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The system picked the port, because the server was bound to port 0.
        Constants.reportUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
        // The manager's cache folder, cacheDir below, then lies inside the temporary folder.
        Constants.rootPath = root.getRoot().getPath();
        cacheDir = new File(root.getRoot(), "Testin");
        // A line such as {"n":1} plus its newline is 8 bytes, so the first append stays under 10
        // and the second, at 16, passes it.
        FileConfig.maxFileSize = 10;
        // These fields are static and keep their values across tests, so each test starts from
        // fresh settings with reporting off.
        AgentConfig.settings = new AgentSettings();
        AgentConfig.reportAllowed = false;
        AgentConfig.context = RuntimeEnvironment.getApplication();
        // each test builds its own manager over its own folder
        Field instance = CacheFileManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the field null, the next getInstance builds a manager over the new rootPath.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitForUploads(CacheFileManager manager) throws Exception {
        // Blocks until an empty task on the manager's executor has run.
        manager.getExecutor().submit(() -> { }).get();
    }

    private static void write(File file, String content) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
    }

    /**
     * Replaces the active NetworkInfo on the shadowed ConnectivityManager that isWifiConnected
     * reads.
     */
    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) AgentConfig.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String[] remaining() {
        String[] names = cacheDir.list();
        // Sorted because File.list gives no fixed order.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void uploadAllCacheSendsEveryFileAndKeepsWhatCannotBeSent() throws Exception {
        // A 1 MB limit keeps the appends below under the size limit.
        FileConfig.maxFileSize = 1 << 20;
        CacheFileManager manager = CacheFileManager.getInstance();
        // The test expects this text to reach the server unwrapped, as {"raw":true}.
        assertTrue(manager.writeCacheFile("{\"raw\":true}"));
        manager.appendToLastSave("{\"a\":1}\n");
        manager.appendToLastSave("{\"b\":2}\n");
        write(new File(cacheDir, "Tcache_0"), "");
        write(new File(cacheDir, "broken"), "{\"c\":3}\nnot json\n");

        manager.uploadAllCache();
        waitForUploads(manager);

        // Two posts arrive in no fixed order: the raw cache file as written, and Lastsave wrapped
        // as type subapm with its two lines in data.
        assertEquals(2, received.size());
        assertTrue(received.contains("{\"raw\":true}"));
        String packetText = received.get(received.get(0).equals("{\"raw\":true}") ? 1 : 0);
        JSONObject packet = new JSONObject(packetText);
        assertEquals("subapm", packet.getString("type"));
        assertTrue(packet.getLong("time") > 0);
        assertEquals("[{\"a\":1},{\"b\":2}]", packet.getJSONArray("data").toString());
        // Sent files are gone. The empty file and the file with a non-JSON line stay.
        assertEquals("[Tcache_0, broken]", Arrays.toString(remaining()));
    }

    @Test
    public void lastSaveIsUploadedPastItsSizeOnlyWhenReportingAndNetworkAllow() throws Exception {
        CacheFileManager manager = CacheFileManager.getInstance();
        manager.appendToLastSave("{\"n\":1}\n");
        waitForUploads(manager);
        assertTrue(received.isEmpty()); // below maxFileSize

        manager.appendToLastSave("{\"n\":2}\n");
        waitForUploads(manager);
        assertTrue(received.isEmpty()); // reporting not allowed

        AgentConfig.reportAllowed = true;
        AgentConfig.settings.setReportOnlyWifi(true);
        // Reporting is now allowed, but only over Wi-Fi, while the active network is mobile.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        manager.appendToLastSave("{\"n\":3}\n");
        waitForUploads(manager);
        assertTrue(received.isEmpty()); // Wi-Fi only, and not on Wi-Fi
        assertTrue(new File(cacheDir, "Lastsave").exists());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        manager.appendToLastSave("{\"n\":4}\n");
        waitForUploads(manager);
        assertEquals(1, received.size());
        // All four lines appended so far went out in one packet, and the file was then removed.
        assertEquals(4, new JSONObject(received.get(0)).getJSONArray("data").length());
        assertFalse(new File(cacheDir, "Lastsave").exists());

        // Reporting is off, but with reportOnBack set the test expects the two-line append to go
        // out as a second post even over a mobile network.
        AgentConfig.reportAllowed = false;
        AgentConfig.settings.setReportOnBack(true);
        AgentConfig.settings.setReportOnlyWifi(false);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        manager.appendToLastSave("{\"n\":5}\n{\"n\":6}\n");
        waitForUploads(manager);
        assertEquals(2, received.size());
        assertFalse(new File(cacheDir, "Lastsave").exists());
    }

    @Test
    public void buildingTheManagerDeletesCacheFilesOlderThanSevenDays() throws Exception {
        // The folder and files must exist before the manager is built.
        cacheDir.mkdir();
        long week = 7L * 24 * 60 * 60 * 1000, hour = 60L * 60 * 1000;
        File old = new File(cacheDir, "Tcache_old");
        File recent = new File(cacheDir, "Tcache_recent");
        write(old, "{}");
        write(recent, "{}");
        // The cutoff is now minus one week: the file one hour past it is deleted, and the file one
        // hour short of it is kept.
        old.setLastModified(System.currentTimeMillis() - week - hour);
        recent.setLastModified(System.currentTimeMillis() - week + hour);

        // Building the manager is enough, since the test expects that step to run the cleanup.
        CacheFileManager.getInstance();

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
