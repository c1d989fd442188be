// Stand-in for the X5 browser core's WebStorage: only the quota updater the chrome client is given.
package com.tencent.smtt.sdk;

public class WebStorage {
    public interface QuotaUpdater {
        void updateQuota(long quota);
    }
}
