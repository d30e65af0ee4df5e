/*
 * Two static helpers. readFile loads a whole file into a string, with null for any read error.
 * isWifiConnected checks the active network through the shared AgentConfig.context.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AgentUtils {

    /**
     * The file's whole text as UTF-8, or null when it is missing or unreadable.
     */
    public static String readFile(String path) {
        // try-with-resources closes the stream on both the normal path and the error path.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end, not per buffer, keeps whole any multi-byte UTF-8 character
            // that is split across two 4096-byte reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Whether AgentConfig.context's active network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected() {
        // Without a context no network can be read, so the answer is "not on Wi-Fi".
        if (AgentConfig.context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) AgentConfig.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A Wi-Fi network that is not connected and a connected mobile network both give false.
        // Only the active network is checked.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
