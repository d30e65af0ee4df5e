/*
 * Holds the values of one crashtable row as a mutable bean, one field per column with a getter and
 * setter for each. Several columns that are INTEGER in the table are kept here as text.
 */
package com.testin.agent.crashstore;

/**
 * One row of crashtable.
 */
public class CrashRecord {

    /**
     * The row's _id. It stays 0 in a record built by hand, and CrashStoreTest expects ids to start
     * at 1 and to start at 1 again after clearAll.
     */
    private int id;
    private int crashedNum;
    /**
     * Uploads counted so far for this row (column max_upload_num). DeviceInfo.getMaxUploadNum
     * gives the cap, and a row that reaches it is dropped.
     */
    private int maxUploadNum;
    /**
     * How many times this crash was saved. CrashStoreTest expects 2 after the same msg and et are
     * saved twice, and DeviceInfo.getMaxCrashCount bounds the sum of ct over the reported rows.
     */
    private int ct;
    private String type;
    /**
     * Text here but INTEGER in the table, so finding the oldest must compare it as a number: "200"
     * is older than "1000", although as text "1000" sorts first.
     */
    private String time;
    /**
     * Also text over an INTEGER column. The tests save reported crashes with "11" and insert the
     * others with "10".
     */
    private String tag;
    private String dei;
    private String pro;
    private String mach;
    private String oti;
    private String msg;
    private String nwt;
    private String act;
    private String et;
    private String log;
    private String csc;
    private String cpun;
    private String uuid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCrashedNum() {
        return crashedNum;
    }

    public void setCrashedNum(int crashedNum) {
        this.crashedNum = crashedNum;
    }

    public int getMaxUploadNum() {
        return maxUploadNum;
    }

    public void setMaxUploadNum(int maxUploadNum) {
        this.maxUploadNum = maxUploadNum;
    }

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDei() {
        return dei;
    }

    public void setDei(String dei) {
        this.dei = dei;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getMach() {
        return mach;
    }

    public void setMach(String mach) {
        this.mach = mach;
    }

    public String getOti() {
        return oti;
    }

    public void setOti(String oti) {
        this.oti = oti;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNwt() {
        return nwt;
    }

    public void setNwt(String nwt) {
        this.nwt = nwt;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getCsc() {
        return csc;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public String getCpun() {
        return cpun;
    }

    public void setCpun(String cpun) {
        this.cpun = cpun;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
