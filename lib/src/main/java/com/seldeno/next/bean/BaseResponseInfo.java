/*
 * Response base class carrying a record count and a status code as plain ints. Both default to 0
 * until set, and nothing here interprets the status.
 */
package com.seldeno.next.bean;

public class BaseResponseInfo {

    /**
     * RecordCount : 获取到的数量
     * Status : 状态码
     */

    private int RecordCount;
    private int Status;

    public int getRecordCount() {
        return RecordCount;
    }

    public void setRecordCount(int RecordCount) {
        this.RecordCount = RecordCount;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }
}
