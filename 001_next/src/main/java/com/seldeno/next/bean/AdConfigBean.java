/*
 * Data holder for the ad-config response: each named config holds a list of ad places, and each
 * place holds the ad sources to try. It has plain fields with getters and setters and no defaults.
 * The ints isClosed, showFlag and showFlagBg are raw numbers that callers compare themselves.
 */
package com.seldeno.next.bean;

import java.util.List;

/**
 * One named ad configuration of Config/GetADDynamicConfig ("default", "splash_ad_config",
 * "news_ad_config", a channel category...): its ad places, each with the sources to try.
 */
public class AdConfigBean {

    private String name;
    /**
     * May be null when the response leaves it out; nothing here replaces it with an empty list.
     */
    private List<AdPlaceInfo> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AdPlaceInfo> getList() {
        return list;
    }

    public void setList(List<AdPlaceInfo> list) {
        this.list = list;
    }

    /** An ad place: stub number, 1-based list index, closed flag, ad-tag flags and sources. */
    public static class AdPlaceInfo {

        private int stub;
        private int index;
        /**
         * Kept as an int rather than a boolean, so callers test it against a number.
         */
        private int isClosed;
        private int showFlag;
        private int showFlagBg;
        /**
         * May be null, like the outer list, when the place has no sources in the response.
         */
        private List<AdSourceBean> list;

        public int getStub() {
            return stub;
        }

        public void setStub(int stub) {
            this.stub = stub;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIsClosed() {
            return isClosed;
        }

        public void setIsClosed(int isClosed) {
            this.isClosed = isClosed;
        }

        public int getShowFlag() {
            return showFlag;
        }

        public void setShowFlag(int showFlag) {
            this.showFlag = showFlag;
        }

        public int getShowFlagBg() {
            return showFlagBg;
        }

        public void setShowFlagBg(int showFlagBg) {
            this.showFlagBg = showFlagBg;
        }

        public List<AdSourceBean> getList() {
            return list;
        }

        public void setList(List<AdSourceBean> list) {
            this.list = list;
        }
    }
}
