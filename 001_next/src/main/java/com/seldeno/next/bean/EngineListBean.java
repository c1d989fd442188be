/*
 * Wraps the engine list as parsed, in the server's order. The list stays null until setData runs,
 * so callers check for null or empty before taking the first engine.
 */
package com.seldeno.next.bean;

import java.util.List;

/** NavSite/GetQueryEngineList: the search engines, the default one first. */
public class EngineListBean {

    private List<EngineBean> data;

    public List<EngineBean> getData() {
        return data;
    }

    public void setData(List<EngineBean> data) {
        this.data = data;
    }

    /** An engine: its name and the address the search word is appended to. */
    public static class EngineBean {

        private String name;
        /**
         * Nothing here encodes the search word before it is appended.
         */
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
