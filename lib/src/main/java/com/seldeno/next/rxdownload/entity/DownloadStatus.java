/*
 * Snapshot of a download's progress that formats itself for display: a percentage, a done/total
 * string and a speed, all derived from byte counts given once at construction.
 */
package com.seldeno.next.rxdownload.entity;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Sizes of one download at one moment. Chunked means the server sent no length, so the total is
 * unknown (0).
 */
public class DownloadStatus {
    public boolean isChunked;
    private final long downloadSize, totalSize;
    private final String rate;

    public DownloadStatus(boolean isChunked, long downloadSize, long totalSize, long bytesPerSecond) {
        this.isChunked = isChunked;
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
        // The rate text is fixed here: a speed of 524288 bytes per second becomes 512 after one
        // division by 1024 and reads "512KB/S".
        rate = formatSize(bytesPerSecond) + "/S";
    }

    public long getDownloadSize() { return downloadSize; }
    public long getTotalSize() { return totalSize; }

    /** Speed of the last stretch, like "512KB/S". */
    public String getRate() { return rate; }

    /** Like "45.20%". */
    public String getPercent() {
        // A zero or negative total gives "0.00%" instead of dividing by zero; 1536 of 3072 bytes
        // gives "50.00%".
        return String.format(Locale.US, "%.2f%%", totalSize > 0 ? downloadSize * 100.0 / totalSize : 0.0);
    }

    /** Like "1.5MB/3.2MB", or only the downloaded size when chunked. */
    public String getFormatStatusString() {
        return formatSize(downloadSize) + (isChunked ? "" : "/" + formatSize(totalSize));
    }

    public static String formatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 at most three times, so 1536 becomes "1.5KB" and sizes beyond 1024 GB
        // stay in GB; DecimalFormat takes the default locale, so its decimal mark can differ from
        // getPercent's US format.
        for (; size >= 1024 && i < 3; i++) size /= 1024;
        return new DecimalFormat("0.##").format(size) + units[i];
    }
}
