package com.testin.agent.model;

/**
 * One start record: its type and the stored post content.
 */
public class StartRecord {

    /**
     * StartRecordStore fills this in; its tests read back "register".
     */
    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
