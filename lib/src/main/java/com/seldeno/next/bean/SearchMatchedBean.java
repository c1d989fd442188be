/*
 * Models one matched search item, such as an app or a link, together with its download metadata.
 * It extends BaseSearchBean, and getBeanType maps the raw Type field onto that class's item codes.
 * Alongside the response fields it carries a public Disposable and an installed flag, which other
 * code manages.
 */
package com.seldeno.next.bean;

import io.reactivex.disposables.Disposable;

/**
 * 关键词-->具体某个应用
 */
public class SearchMatchedBean extends BaseSearchBean {

    /**
     * Raw type from the data. Only the value 2 is singled out, in getBeanType.
     */
    private int Type;
    private String Title;
    private String ClickUrl;
    private String AppName;
    private String PackName;
    private String Icon;
    private String Downlink;
    private String MD5;
    /**
     * Stored as a float, whereas AppDetailEntity uses a double for its size.
     */
    private float Size;
    private String ClassCode;
    private String Source;
    private String VerName;
    private String VerCode;
    private int LableID;
    /**
     * Public, starts as null, and is never touched here. Other code holds and disposes the RxJava
     * subscription through it.
     */
    public Disposable disposable;
    /**
     * Defaults to false and changes only through setInstalled.
     */
    private boolean installed;

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getClickUrl() {
        return ClickUrl;
    }

    public void setClickUrl(String ClickUrl) {
        this.ClickUrl = ClickUrl;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String AppName) {
        this.AppName = AppName;
    }

    public String getPackName() {
        return PackName;
    }

    public void setPackName(String PackName) {
        this.PackName = PackName;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public String getDownlink() {
        return Downlink;
    }

    public void setDownlink(String Downlink) {
        this.Downlink = Downlink;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public float getSize() {
        return Size;
    }

    public void setSize(float Size) {
        this.Size = Size;
    }

    public String getClassCode() {
        return ClassCode;
    }

    public void setClassCode(String ClassCode) {
        this.ClassCode = ClassCode;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public String getVerCode() {
        return VerCode;
    }

    public void setVerCode(String VerCode) {
        this.VerCode = VerCode;
    }

    public String getVerName() {
        return VerName;
    }

    public void setVerName(String VerName) {
        this.VerName = VerName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public int getLableID() {
        return LableID;
    }

    public void setLableID(int LableID) {
        this.LableID = LableID;
    }

    /**
     * Type 2 gives ITEM_NET_APP (3), and every other value gives ITEM_HOTWORD (1). For example,
     * Type 0 returns 1. This method never returns ITEM_HISTORY or ITEM_LOCAL_APP.
     */
    @Override
    public int getBeanType() {
        /**
         * @return 返回类型
         * 0:历史记录
         * 1:热词
         * 2:本地应用
         * 3:网络应用
         */
        return getType() == 2 ? ITEM_NET_APP : ITEM_HOTWORD;
    }
}
