/*
 * Holds one hot-search row as parsed, with no validation. The type decides how url is read, and
 * for types 4 and 5 url is a record that callers split on ";" and read by position.
 */
package com.seldeno.next.bean;

/**
 * A hot search row of news/GetHotRecommends. icoType: 0 none, 1 new, 2 hot, 3 recommended.
 * type: 0/2 topic, 3/6 web search or url, 4 app detail (url "x;pkg;source;classCode"),
 * 5 download (url "appName;pkg;source;classCode;downUrl;icon;md5;verName;verCode").
 */
public class HotSearchBean {

    private String title;
    private String description;
    private int icoType;
    private int type;
    /**
     * Field order in the 4 and 5 records is fixed, so inserting a field shifts every later index a
     * splitter reads.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIcoType() {
        return icoType;
    }

    public void setIcoType(int icoType) {
        this.icoType = icoType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
