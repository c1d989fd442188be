/*
 * Holds the fields of one push message: an int type, adType and clickType, plus strings for texts,
 * icons, URLs and target-app details, with only accessors and a toString. In the shown code,
 * HNUmengPushDragView reads adType, clickType, url, icon, title, desc, downloadUrl, appName,
 * packageName, verName and verCode, and DragView uses adType to pick the layout.
 */
package com.seldeno.next.push;

public class UmengPushMessageBean {

    /**
     * type : 0
     * adType : 0
     * clickType : 0
     * url :
     * icon :
     * title :
     * desc :
     * detailUrl :
     * bigIcon :
     * bigDesc :
     * downloadUrl :
     * downloadIcon :
     * appName :
     * packageName :
     * verName :
     * verCode :
     * backUrl :
     * pullUpPackageName :
     * pullUpPic:
     * pullUpTitle :
     * pullUpDesc :
     * classCode :
     * source :
     */

    private int type;
    /**
     * Passed to getDragViewLayoutId at construction. HNUmengPushDragView reacts to clicks only
     * when this is 0x01, so an unset field, which defaults to 0, leaves taps ignored.
     */
    private int adType;
    /**
     * 0x01 opens url in WebSearchActivity and 0x0a opens downloadUrl; any other value, including
     * the default 0, opens nothing but still closes the overlay.
     */
    private int clickType;
    /**
     * Backslashes are stripped before use, and an empty result means no page is opened; the value
     * must not be null where it is read.
     */
    private String url;
    /**
     * Stripped of backslashes for display, and an empty value keeps the layout's default image;
     * the unstripped value is what goes to the web page as to_detail_icon_url.
     */
    private String icon;
    /**
     * An empty or null title leaves the layout's own title text in place.
     */
    private String title;
    /**
     * An empty desc leaves the layout's own text in place; the value is also passed to the web
     * page as to_detail_description.
     */
    private String desc;
    private String detailUrl;
    private String bigIcon;
    private String bigDesc;
    /**
     * Parsed with Uri.parse and opened through a browsable VIEW intent; any exception there sends
     * the "11" report instead of the "1" report.
     */
    private String downloadUrl;
    private String downloadIcon;
    /**
     * appName and packageName are sent unchanged in both download reports.
     */
    private String appName;
    private String packageName;
    /**
     * verName and verCode are sent as the string NULL when they are empty or null, since
     * TextUtils.isEmpty treats null as empty.
     */
    private String verName;
    private String verCode;
    private String backUrl;
    private String pullUpPackageName;
    private String pullUpPic;
    private String pullUpTitle;
    private String pullUpDesc;
    private String classCode;
    private String source;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getBigDesc() {
        return bigDesc;
    }

    public void setBigDesc(String bigDesc) {
        this.bigDesc = bigDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadIcon() {
        return downloadIcon;
    }

    public void setDownloadIcon(String downloadIcon) {
        this.downloadIcon = downloadIcon;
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

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getPullUpPackageName() {
        return pullUpPackageName;
    }

    public void setPullUpPackageName(String pullUpPackageName) {
        this.pullUpPackageName = pullUpPackageName;
    }

    public String getPullUpPic() {
        return pullUpPic;
    }

    public void setPullUpPic(String pullUpPic) {
        this.pullUpPic = pullUpPic;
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

    /**
     * Unset string fields print as null, because string concatenation renders a null reference
     * that way.
     */
    @Override
    public String toString() {
        return "UmengPushMessageBean{" +
                "type=" + type +
                ", AdType=" + adType +
                ", ClickType=" + clickType +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", detailUrl='" + detailUrl + '\'' +
                ", bigIcon='" + bigIcon + '\'' +
                ", bigDesc='" + bigDesc + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downloadIcon='" + downloadIcon + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", verName='" + verName + '\'' +
                ", verCode='" + verCode + '\'' +
                ", backUrl='" + backUrl + '\'' +
                ", pullUpPackageName='" + pullUpPackageName + '\'' +
                ", pullUpPic='" + pullUpPic + '\'' +
                ", pullUpTitle='" + pullUpTitle + '\'' +
                ", pullUpDesc='" + pullUpDesc + '\'' +
                ", classCode='" + classCode + '\'' +
                ", source='" + source + '\'' +
                '}';
    }

}
