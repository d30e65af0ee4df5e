/*
 * Sends one report per call over HttpURLConnection and turns the outcome into a boolean. Any
 * IOException, such as a refused connection or an unknown host, is logged and returned as false,
 * not thrown.
 */
package com.testin.agent.report.base;

import com.testin.agent.core.ErrorLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * Posts a report to the report server.
 */
public class Uploader {

    /**
     * POSTs content as UTF-8 JSON, gzip-compressed when gzip is true. Returns whether the server
     * answered 2xx.
     */
    public boolean send(String url, String content, boolean gzip) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (gzip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            OutputStream out = connection.getOutputStream();
            // The header is set before getOutputStream, which commits the request headers. Only
            // the body bytes pass through the gzip wrapper.
            if (gzip) {
                out = new GZIPOutputStream(out);
            }
            out.write(content.getBytes("UTF-8"));
            // Closing writes the gzip trailer and ends the body. getResponseCode then waits for
            // the reply.
            out.close();
            int code = connection.getResponseCode();
            // For example 204 counts as success, while 304 or 500 count as failure.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
