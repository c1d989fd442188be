/*
 * Value object for one ad source whose identity, for equals and hashCode, is only the pair of type
 * and placeID, so it behaves consistently in sets and as a map key.
 */
package com.seldeno.next.bean;

/**
 * An ad source: type 0 own news feed, 1 GDT, 2 Baidu, 3 other feed ad, 4 own API (splash),
 * with the platform's app id and place id. Two sources are equal when type and placeID match.
 */
public class AdSourceBean {

    private int type;
    private String appID;
    private String placeID;
    /**
     * requestCount and appID take no part in equality, so two sources that differ only in these
     * fields compare equal.
     */
    private int requestCount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdSourceBean)) {
            return false;
        }
        AdSourceBean other = (AdSourceBean) o;
        // A null placeID is equal only to another null placeID.
        return type == other.type && (placeID == null ? other.placeID == null : placeID.equals(other.placeID));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: for example, type 2 with a null placeID hashes to 31 * 2 + 0 =
        // 62.
        return 31 * type + (placeID == null ? 0 : placeID.hashCode());
    }
}
