/*
 * Mutable row holder filled through setters. Only mode and createtime can be read back; id and
 * flag are write-only here.
 */
package com.teldalia.zeround.provider;

/**
 * One row of the sleep table: mode is the WiDATATYPE sleep type code, createtime is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class SleepInfo {
    private int id;
    private int mode;
    private int flag;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String createtime;

    public void setId(int id) {
        this.id = id;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreatetime() {
        return createtime;
    }
}
