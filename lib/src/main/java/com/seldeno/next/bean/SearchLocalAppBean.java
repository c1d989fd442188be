package com.seldeno.next.bean;

import android.graphics.drawable.Drawable;

/**
 * 本机已安装的应用
 */
public class SearchLocalAppBean extends BaseSearchBean {
    private String appName;
    private String packName;
    private int versionCode;
    /**
     * 为空时由列表按包名从 PackageManager 取图标
     */
    private Drawable appIcon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    @Override
    public int getBeanType() {
        return ITEM_LOCAL_APP;
    }
}
