/*
 * Mirrors one stored download row in memory: it is either filled from a database cursor or left
 * empty, and it builds a fresh DownloadStatus from its saved sizes each time they are asked for.
 */
package com.seldeno.next.rxdownload.entity;

import android.database.Cursor;

/**
 * One row of the library's download table. A record with a null URL stands for "none".
 */
public class DownloadRecord {
    private String url, saveName, savePath, appName, packName, iconUrl, source, classCode, md5;
    private String versionName, versionCode;
    /**
     * An empty record keeps NORMAL, so a lookup that finds nothing reads as never downloaded.
     */
    private int flag = DownloadEvent.NORMAL;
    private long downloadSize, totalSize, date;

    public DownloadRecord() {
    }

    /**
     * Columns are read by position, so the query behind the cursor must select exactly these
     * fifteen in this order: eleven text columns from url to versionCode, then the int flag, then
     * downloadSize, totalSize and date as longs; a reordered projection would put values into the
     * wrong fields without any error.
     */
    public DownloadRecord(Cursor c) {
        url = c.getString(0);
        saveName = c.getString(1);
        savePath = c.getString(2);
        appName = c.getString(3);
        packName = c.getString(4);
        iconUrl = c.getString(5);
        source = c.getString(6);
        classCode = c.getString(7);
        md5 = c.getString(8);
        versionName = c.getString(9);
        versionCode = c.getString(10);
        flag = c.getInt(11);
        downloadSize = c.getLong(12);
        totalSize = c.getLong(13);
        date = c.getLong(14);
    }

    public String getUrl() { return url; }
    public String getSaveName() { return saveName; }
    public String getSavePath() { return savePath; }
    public String getAppName() { return appName; }
    public String getPackName() { return packName; }
    public String getIconUrl() { return iconUrl; }
    public String getSource() { return source; }
    public String getClassCode() { return classCode; }
    public String getMD5() { return md5; }
    public String getVersionName() { return versionName; }
    public String getVersionCode() { return versionCode; }
    public int getFlag() { return flag; }
    /** Sizes as last saved (on start, pause, failure and completion). */
    public DownloadStatus getStatus() { return new DownloadStatus(false, downloadSize, totalSize, 0); }
    /** When the download was first queued, in ms. */
    public long getDate() { return date; }

    // In-memory only; RxDownload.updateWebAppInfo stores them.
    public void setAppName(String appName) { this.appName = appName; }
    public void setPackName(String packName) { this.packName = packName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
}
