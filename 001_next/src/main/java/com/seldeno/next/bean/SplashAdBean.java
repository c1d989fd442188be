/*
 * Wraps the splash ads parsed from the ad answer. Each entry carries the image to show, the page
 * to open, a description and raw callbackExtra text. The list stays null when the answer lacks
 * data, so callers check it before picking an entry.
 */
package com.seldeno.next.bean;

import java.util.List;

/** AdApi/AdInfo: {"data":[splash ad...]}. */
public class SplashAdBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** A splash ad; action 0 opens detailUrl on a tap. */
    public static class DataBean {

        private String imageUrl;
        private String detailUrl;
        private String description;
        /**
         * Raw JSON text, stored unchanged.
         */
        private String callbackExtra;
        /**
         * Only 0 has a stated meaning; any other value is left to the caller to handle.
         */
        private int action;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCallbackExtra() {
            return callbackExtra;
        }

        public void setCallbackExtra(String callbackExtra) {
            this.callbackExtra = callbackExtra;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }
}
