/*
 * Holds one recommendation's type, title, url and ad flag for callers that branch on type to
 * decide whether url or title is used. Being Serializable, every field, including showAd, survives
 * serialisation unchanged.
 */
package com.seldeno.next.bean;

import java.io.Serializable;

/**
 * A widget or home-activity recommendation (news/GetWidgetHotRecommends, Config/GetActivity).
 * type: 0/2 news topic, 3/6 url, 4 app detail, other web search of the title.
 */
public class WidgetDataBean implements Serializable {

    private int type;
    private String title;
    private String url;
    private boolean showAd;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }
}
