/*
 * A plain data holder for one push advertisement; PushFloatWindow.parseAdInfo fills it from the
 * push message's custom JSON, and the window then reads it to decide whether to show, what to draw
 * and what a tap does. Every field starts at the Java default (0 or null), and a key missing from
 * the JSON leaves it there, so readers must handle 0 and null. Backslashes are stripped from url,
 * icon, detailUrl, bigIcon, downloadUrl and downloadIcon before they are stored here.
 */
package com.seldeno.next.push;

public class PushAdInfo {
    /**
     * Read from the JSON key "type"; PushFloatWindow builds its window only when this is 2 and
     * adType is 1.
     */
    private int type;
    /**
     * A value of 0, also the result when the "AdType" key is missing, makes PushFloatWindow.show
     * close the window instead of showing it.
     */
    private int adType;         //通过此字段判断广告要不要展示
    /**
     * When this is 10, show draws nothing unless packageName is non-empty and that app is
     * installed on the device.
     */
    private int clickType;      //点击类型 1是跳转web详情页  10是点击直接下载
    /**
     * Used only for clickType 1; if it is empty the tap just closes the window and opens no page.
     */
    private String url;            //跳转页面的URL
    /**
     * Loaded into the window's icon view only when non-empty; also passed to the web page as an
     * extra.
     */
    private String icon;
    private String bigIcon;        //大图标
    /**
     * Set on the window's title text only when non-empty, otherwise the layout's own text stays.
     */
    private String title;
    /**
     * Shown as the window's description and passed to the web page as "to_detail_description".
     */
    private String desc;
    private String detailUrl;
    private String bigDesc;
    /**
     * Parsed with Uri.parse and opened with ACTION_VIEW when a clickType 10 ad is tapped.
     */
    private String downloadUrl;
    private String downloadIcon;
    /**
     * Sent with packageName, verName and verCode in the report made after a clickType 10 tap.
     */
    private String appName;
    private String packageName;
    /**
     * Kept as a string; an empty or null value goes into the click report as the literal text
     * "NULL", and verCode is handled the same way.
     */
    private String verName;
    private String verCode;
    private String backUrl;
    private String classCode;
    private String source;
    private String pullUpPackageName; //拉起应用的包名
    private String pullUpTitle;       //拉起窗标题
    private String pullUpDesc;        //拉起窗描述
    private String pullUpPic;         //拉起窗图片

    public String getPullUpPackageName() {
        return pullUpPackageName;
    }

    public void setPullUpPackageName(String pullUpPackageName) {
        this.pullUpPackageName = pullUpPackageName;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPullUpTitle() {
        return pullUpTitle;
    }

    public void setPullUpTitle(String pullUpTitle) {
        this.pullUpTitle = pullUpTitle;
    }

    public String getPullUpDesc() {
        return pullUpDesc;
    }

    public void setPullUpDesc(String pullUpDesc) {
        this.pullUpDesc = pullUpDesc;
    }

    public String getPullUpPic() {
        return pullUpPic;
    }

    public void setPullUpPic(String pullUpPic) {
        this.pullUpPic = pullUpPic;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownloadIcon() {
        return downloadIcon;
    }

    public void setDownloadIcon(String downloadIcon) {
        this.downloadIcon = downloadIcon;
    }

    public String getBigDesc() {
        return bigDesc;
    }

    public void setBigDesc(String bigDesc) {
        this.bigDesc = bigDesc;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }
}
