package com.testin.agent.model;

import com.testin.agent.core.ErrorLogger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report of one type and time whose data array holds JSON objects.
 */
public class ReportPacket {

    private final String type;
    private final long time;
    private final JSONArray data = new JSONArray();

    public ReportPacket(String type, long time) {
        this.type = type;
        this.time = time;
    }

    /**
     * Takes content of JSON objects, one per line. When a non-blank line is not a JSON object
     * nothing is added and false is returned.
     */
    public boolean addContent(String content) {
        // Lines are parsed into a scratch array first, so one bad line leaves data unchanged.
        JSONArray objects = new JSONArray();
        for (String line : content.split("\n")) {
            // Blank and whitespace-only lines are skipped: "{\"a\":1}\n\n{\"b\":2}" adds two
            // objects, while "{\"a\":1}\nx" adds none.
            if (line.trim().length() == 0) {
                continue;
            }
            try {
                objects.put(new JSONObject(line));
            } catch (JSONException e) {
                return false;
            }
        }
        for (int i = 0; i < objects.length(); i++) {
            data.put(objects.opt(i));
        }
        return true;
    }

    public String toReportString() {
        JSONObject report = new JSONObject();
        try {
            report.put("type", type);
            report.put("time", time);
            report.put("data", data);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        // Still returned after a logged failure, holding whatever keys were put.
        return report.toString();
    }
}
