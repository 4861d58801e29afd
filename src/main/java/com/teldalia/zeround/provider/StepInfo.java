/*
 * Write-only row holder: setters fill id, count, flag and createtime, and nothing here reads them
 * back.
 */
package com.teldalia.zeround.provider;

/**
 * One row of the pedo table: the step count recorded at createtime.
 */
public class StepInfo {
    private int id;
    private int count;
    private int flag;
    private String createtime;

    public void setId(int id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
