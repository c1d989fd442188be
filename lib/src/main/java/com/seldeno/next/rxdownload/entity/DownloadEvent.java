/*
 * Describes one state change of a download as an immutable value: one of the flag constants below,
 * the sizes at that moment, and an error that goes with a failure.
 */
package com.seldeno.next.rxdownload.entity;

/**
 * One state change of a download: its flag, its sizes, and the cause when it failed.
 */
public class DownloadEvent {
    /**
     * Flags are plain ints in one block from 9990 to 9999; the same numbers are kept in the record
     * table, whose flag column DownloadRecord reads straight into its own flag.
     */
    public static final int NORMAL = 9990;     // never downloaded (or no record)
    public static final int WAITING = 9991;    // queued behind maxDownloadNumber downloads
    public static final int STARTED = 9992;    // downloading; repeated with progress
    public static final int PAUSED = 9993;     // paused, or cut off by a restart; resumes from the partial file
    public static final int CANCELED = 9994;   // not sent by this library
    public static final int COMPLETED = 9995;  // file complete
    public static final int FAILED = 9996;     // failed after the retries
    public static final int INSTALLED = 9998;  // set by the apps (updateRecordByPackName) once installed
    public static final int DELETED = 9999;    // record removed by deleteServiceDownload
    // 9997 is not used by either app.

    private final int flag;
    private final DownloadStatus downloadStatus;
    private final Throwable error;

    /**
     * All three fields are final, so each change of state needs a new event.
     */
    public DownloadEvent(int flag, DownloadStatus downloadStatus, Throwable error) {
        this.flag = flag;
        this.downloadStatus = downloadStatus;
        this.error = error;
    }

    public int getFlag() { return flag; }
    public DownloadStatus getDownloadStatus() { return downloadStatus; }
    public Throwable getError() { return error; }
}
