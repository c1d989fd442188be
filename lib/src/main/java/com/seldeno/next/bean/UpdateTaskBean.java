/*
 * Holds one upgrade task as plain mutable state: each field has a getter and a setter, and nothing
 * checks or converts a value, so callers decide every value and what it means. No method reads
 * another field, so setters can be called in any order.
 */
package com.seldeno.next.bean;

/**
 * Capitalised fields come from the upgrade response. The lowercase ones, plus IsDiffSo and TaskID,
 * are set by callers.
 */
public class UpdateTaskBean {

    /**
     * UpgradeType is an int that stays 0 until set, and its values are not interpreted in this
     * class.
     */
    private int UpgradeType;
    private String Content;
    /**
     * VersionCode is a String. Parse it before comparing, because "10" sorts before "9" as text.
     */
    private String VersionCode;
    private String Md5;
    private String FileUrl;
    /**
     * Status is a String here, unlike the int Status in BaseResponseInfo.
     */
    private String Status;
    private String StatusText;
    /**
     * CanUpgrade is an int flag whose meaning is not interpreted here.
     */
    private int CanUpgrade;
    private String VersionName;

    /**
     * TaskID is 0 until setTaskID is called, so 0 cannot tell an unset task from one whose ID is
     * 0.
     */
    private int TaskID;
    /**
     * IsDiffSo, isSuccess, retryTimes and takeSeconds start at 0. oldVersion and eroMsg stay null
     * until set.
     */
    private int IsDiffSo=0;
    private String oldVersion;
    private int isSuccess=0;
    private int retryTimes=0;
    private int takeSeconds=0;
    private String eroMsg;
    /**
     * Source and ClassCode share names with SearchMatchedBean fields, but nothing copies them
     * across, so each must be set here by hand.
     */
    private String Source;
    private String ClassCode;
    /**
     * autoUpgrade is false until set.
     */
    private boolean autoUpgrade;

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    /**
     * isSuccess is an int rather than a boolean, and any value is stored as given.
     */
    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setTakeSeconds(int takeSeconds) {
        // No range check is made, so zero or negative values are kept unchanged.
        this.takeSeconds = takeSeconds;
    }

    /**
     * getEroMsg returns null for a task whose message was never set, so readers must handle null.
     */
    public void setEroMsg(String eroMsg) {
        this.eroMsg = eroMsg;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public int getIsSuccess() {
        return isSuccess;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public int getTakeSeconds() {
        return takeSeconds;
    }

    public String getEroMsg() {
        return eroMsg;
    }

    /**
     * The parameter is lowercase, so the bare assignment writes the capitalised field. The setters
     * below for the capitalised fields rely on this too, and renaming a parameter to match its
     * field would make the assignment write the parameter to itself.
     */
    public void setIsDiffSo(int isDiffSo) {
        IsDiffSo = isDiffSo;
    }

    public int getIsDiffSo() {
        return IsDiffSo;
    }

    public void setTaskID(int taskID) {
        TaskID = taskID;
    }

    public void setUpgradeType(int upgradeType) {
        UpgradeType = upgradeType;
    }

    public void setFileUrl(String fileUrl) {
        FileUrl = fileUrl;
    }

    public void setVersionName(String versionName) {
        VersionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        VersionCode = versionCode;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setStatusText(String statusText) {
        StatusText = statusText;
    }

    public void setCanUpgrade(int canUpgrade) {
        CanUpgrade = canUpgrade;
    }

    public int getTaskID() {
        return TaskID;
    }

    public int getUpgradeType() {
        return UpgradeType;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public String getVersionName() {
        return VersionName;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public String getContent() {
        return Content;
    }

    public String getMd5() {
        return Md5;
    }

    public String getStatus() {
        return Status;
    }

    public String getStatusText() {
        return StatusText;
    }

    public int getCanUpgrade() {
        return CanUpgrade;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getClassCode() {
        return ClassCode;
    }

    public void setClassCode(String classCode) {
        this.ClassCode = classCode;
    }

    public boolean isAutoUpgrade() {
        return autoUpgrade;
    }

    public void setAutoUpgrade(boolean autoUpgrade) {
        this.autoUpgrade = autoUpgrade;
    }
}
