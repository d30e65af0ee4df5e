/*
 * Manages report cache files under Constants.rootPath/Testin through one lazily built shared
 * instance. Data is appended to a single Lastsave file, which is queued for upload once its size
 * reaches FileConfig.maxFileSize. writeCacheFile writes standalone Tcache_ files. uploadCacheFile
 * sends a Tcache_ file as read, but wraps other files in a "subapm" ReportPacket first, and
 * deletes each file after sending it. Upload tasks run on one single-thread executor, so they run
 * one at a time.
 */
package com.testin.agent.d.file;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.ErrorLogger;
import com.testin.agent.report.Constants;
import com.testin.agent.report.base.BaseUploader;
import com.testin.agent.report.base.ThreadFactoryImpl;
import com.testin.agent.report.base.Uploader;
import com.testin.agent.util.AgentUtils;
import com.testin.agent.model.ReportPacket;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final public class CacheFileManager extends BaseUploader{

    private static CacheFileManager instance = null;
    String cacheDir;
    private String lastSavePath;
    List pendingList = new ArrayList();

    private CacheFileManager() {
        initDirectories();
    }

    /**
     * The instance is created lazily; the lock keeps first calls from building two.
     */
    public static synchronized CacheFileManager getInstance() {
        if (instance == null) {
            instance = new CacheFileManager();
        }
        return instance;
    }

    /**
     * Null or empty content returns early and leaves the file in place.
     */
    final void uploadCacheFile(String path) {
        synchronized(this){
            String content = AgentUtils.readFile(path);
            if(content == null || content.length() <= 0){
                return;
            }

            if (path.contains("Tcache_")) {
                new Uploader().send(Constants.reportUrl, content, true);
                new File(path).delete();
                return;
            }

            ReportPacket packet = new ReportPacket("subapm",
                    System.currentTimeMillis());

            // When addContent rejects the content, nothing is sent and the file is kept.
            if (packet.addContent(content)) {
                new Uploader().send(Constants.reportUrl, packet.toReportString(), true);
                new File(path).delete();
            }
        }
    }

    final boolean appendToLastSave(String data) {
        synchronized(this){
            // Called first so that Lastsave exists before the writer appends to it.
            File lastSave = getLastSaveFile();
            try (FileWriter writer = new FileWriter(lastSavePath, true)) {
                writer.write(data);
            } catch (IOException e) {
                ErrorLogger.log(e);
                return false;
            }
            // For example, if the size limit is 100 bytes and Lastsave holds 90 bytes, appending
            // 20 bytes makes 110, so Lastsave is passed to uploadFile.
            if (lastSave.length() >= FileConfig.maxFileSize) {
                uploadFile(lastSave.getAbsolutePath());
            }
            return true;
        }
    }

    // Testin目录初始化
    private void initDirectories() {
        cacheDir = Constants.rootPath + "/Testin";
        lastSavePath = cacheDir + "/Lastsave";
        File testinDir = new File(cacheDir);
        if (!testinDir.exists()) {
            // Only the Testin directory itself is created, under a root that must already exist.
            testinDir.mkdir();
        }
        CacheCleaner.getInstance().cleanUp();
    }

    public boolean writeCacheFile(String content) {
        synchronized(this){
            boolean result = true;
            // The name comes from the current millisecond, and the writer appends, so two calls
            // within the same millisecond write into one file.
            String path = cacheDir + "/Tcache_" + System.currentTimeMillis();
            try (FileWriter writer = new FileWriter(path, true)) {
                writer.write(content);
            } catch (IOException e) {
                ErrorLogger.log(e);
                result = false;
            }
            return result;
        }
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            // A single worker thread runs the queued uploads one after another.
            executor = Executors.newFixedThreadPool(1);
        }
        return executor;
    }

    public void uploadFile(String path) {
        synchronized(this){
            // Uploads only when reporting is allowed (report-on-back or reportAllowed) and the
            // network fits; with reportOnlyWifi set and no Wi-Fi, nothing is queued and the file
            // stays.
            if ((AgentConfig.settings.isReportOnBack() || AgentConfig.reportAllowed)
                    && (AgentUtils.isWifiConnected() || !AgentConfig.settings.isReportOnlyWifi())) {
                // The Thread is only handed to execute as a Runnable, so its run method runs on
                // the executor's worker, not as a separately started thread.
                Thread thread = new ThreadFactoryImpl().newThread(new UploadFileTask(this, path));
                if (getExecutor() != null) {
                    getExecutor().execute(thread);
                }
            }
        }
    }

    /**
     * Queues a ReportCacheTask without the reporting or network checks that uploadFile applies.
     */
    public void uploadAllCache() {
        synchronized(this){
            Thread thread = new ThreadFactoryImpl().newThread(new ReportCacheTask(this));
            if (getExecutor() != null) {
                getExecutor().execute(thread);
            }
        }
    }

    /**
     * Creates an empty Lastsave if it is missing, and returns null if that creation fails.
     */
    public File getLastSaveFile() {
        synchronized(this){
            File lastSaveFile = new File(lastSavePath);
            if (!lastSaveFile.exists()) {
                try {
                    lastSaveFile.createNewFile();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                    return null;
                }
            }
            return lastSaveFile;
        }
    }
}
