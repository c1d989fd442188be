/*
 * Holds the description of one download: its URL and where to save it, the app it delivers (name,
 * package, versions, icon, md5, source and class code) and an optional reporter for its progress.
 * Objects come only from Builder, which writes into a single private instance field by field and
 * returns that same instance from build(). After build the only field that can change is
 * startDownloaded, which callers flip once the start has been reported.
 */
package com.seldeno.next.rxdownload.entity;

import com.seldeno.next.rxdownload.function.AppReportInterface;

/**
 * What to download and what the app knows about it. A null save path means the default one; a null
 * save name means the last part of the URL.
 */
public class DownloadBean {
    private String url, saveName, savePath, iconUrl, appName, packName, classCode, md5, source;
    private String versionName, versionCode, content;
    private AppReportInterface appReportInterface;
    /**
     * Both flags start false: a bean built without setAutoInstall does not install on completion,
     * and a new bean counts as not yet reported.
     */
    private boolean autoInstall, startDownloaded;

    /**
     * Private so that the nested Builder is the only way to get an instance.
     */
    private DownloadBean() {
    }

    public String getUrl() { return url; }
    public String getSaveName() { return saveName; }
    public String getSavePath() { return savePath; }
    public String getIconUrl() { return iconUrl; }
    public String getAppName() { return appName; }
    public String getPackName() { return packName; }
    public String getClassCode() { return classCode; }
    public String getMD5() { return md5; }
    public String getSource() { return source; }
    public String getVersionName() { return versionName; }
    public String getVersionCode() { return versionCode; }
    public String getContent() { return content; }
    public AppReportInterface getAppReportInterface() { return appReportInterface; }
    public boolean isAutoInstall() { return autoInstall; }

    /** Set by callers once the start of this download has been reported. */
    public boolean isStartDownloaded() { return startDownloaded; }
    public void setStartDownloaded(boolean startDownloaded) { this.startDownloaded = startDownloaded; }

    public static class Builder {
        /**
         * Every setter writes straight into this one object and build() hands out the same
         * reference each time, so a setter called after build() still changes the bean already
         * returned, and two builds give one shared object.
         */
        private final DownloadBean bean = new DownloadBean();

        /**
         * The URL is the only value taken up front; it is stored as given, with no null check.
         */
        public Builder(String url) { bean.url = url; }

        public Builder setSaveName(String saveName) { bean.saveName = saveName; return this; }
        public Builder setSavePath(String savePath) { bean.savePath = savePath; return this; }
        public Builder setIconUrl(String iconUrl) { bean.iconUrl = iconUrl; return this; }
        public Builder setAppName(String appName) { bean.appName = appName; return this; }
        public Builder setPackName(String packName) { bean.packName = packName; return this; }
        public Builder setClassCode(String classCode) { bean.classCode = classCode; return this; }
        public Builder setMD5(String md5) { bean.md5 = md5; return this; }
        public Builder setSource(String source) { bean.source = source; return this; }
        public Builder setVersionName(String versionName) { bean.versionName = versionName; return this; }
        public Builder setVersionCode(String versionCode) { bean.versionCode = versionCode; return this; }
        public Builder setContent(String content) { bean.content = content; return this; }
        public Builder setAppReportInterface(AppReportInterface i) { bean.appReportInterface = i; return this; }
        /** On completion: the reporter's completeToInstall, or the installer when there is no reporter. */
        public Builder setAutoInstall(boolean autoInstall) { bean.autoInstall = autoInstall; return this; }

        public DownloadBean build() { return bean; }
    }
}
