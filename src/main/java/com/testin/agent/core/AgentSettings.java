package com.testin.agent.core;

/**
 * When Lastsave may be uploaded; set by the app that embeds the agent.
 */
public class AgentSettings {

    /**
     * When true, a full Lastsave is uploaded even while AgentConfig.reportAllowed is false.
     */
    private boolean reportOnBack = false;
    /**
     * When true, uploads wait until a connected Wi-Fi network is the active one.
     */
    private boolean reportOnlyWifi = false;

    public boolean isReportOnBack() {
        return reportOnBack;
    }

    public void setReportOnBack(boolean reportOnBack) {
        this.reportOnBack = reportOnBack;
    }

    public boolean isReportOnlyWifi() {
        return reportOnlyWifi;
    }

    public void setReportOnlyWifi(boolean reportOnlyWifi) {
        this.reportOnlyWifi = reportOnlyWifi;
    }
}
