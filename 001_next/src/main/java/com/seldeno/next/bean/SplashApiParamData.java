/*
 * Collects the device, network and signing values sent with a splash ad request, so the same
 * values can be sent again when the shown ad is reported. Every value is a plain field set one by
 * one. Nothing here fills, checks or encodes them, so a caller must set every field it needs
 * before building the query.
 */
package com.seldeno.next.bean;

/** The query parameters of AdApi/AdInfo and adapi/report, kept to report on the shown splash ad. */
public class SplashApiParamData {

    private String type;
    private String clientIp;
    /**
     * The user agent text is kept so the report can carry the same one as the request.
     */
    private String ua;
    /**
     * Signature, timestamp and nonce are kept as the text sent. Changing one does not update the
     * others here, so they must be set together.
     */
    private String signature;
    private String timestamp;
    private String nonce;
    private String inner;
    private String version;
    /**
     * These identifiers stay null until set; nothing here substitutes a default.
     */
    private String androidId;
    private String macAddress;
    private String network;
    private String model;
    private String osversion;
    private String operator;
    /**
     * Screen is text while screenwidth and screenheight are ints. Nothing here keeps the two forms
     * in step, so a caller setting one must set the other.
     */
    private String screen;
    private String iccid;
    /**
     * The image size is separate from the screen size; all these ints are 0 until set.
     */
    private int imgWidth;
    private int imgHeight;
    private int screenwidth;
    private int screenheight;
    /**
     * An int kept apart from the text type field; nothing here links the two.
     */
    private int adtype;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getInner() {
        return inner;
    }

    public void setInner(String inner) {
        this.inner = inner;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getScreenwidth() {
        return screenwidth;
    }

    public void setScreenwidth(int screenwidth) {
        this.screenwidth = screenwidth;
    }

    public int getScreenheight() {
        return screenheight;
    }

    public void setScreenheight(int screenheight) {
        this.screenheight = screenheight;
    }

    public int getAdtype() {
        return adtype;
    }

    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }
}
