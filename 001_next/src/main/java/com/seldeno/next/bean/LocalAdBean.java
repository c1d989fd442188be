/*
 * Mirrors the extData object an own ad carries, giving callers what they need to open an installed
 * app or fetch and install one. Every field is kept as the text sent, so numbers such as the
 * version code must be parsed by the caller, and any field stays null until its setter runs.
 */
package com.seldeno.next.bean;

/** The JSON an own ad ("local_AD") carries in callbackExtra: {"extData":{app to open or download}}. */
public class LocalAdBean {

    private ExtDataBean extData;

    public ExtDataBean getExtData() {
        return extData;
    }

    public void setExtData(ExtDataBean extData) {
        this.extData = extData;
    }

    /**
     * Carries the same nine values, under these names, as the download record in a type-5 hot
     * search url, so both routes can feed one open-or-download step. Each value is stored
     * unchanged by its setter, and nothing here checks that a field is present or well formed.
     */
    public static class ExtDataBean {

        private String packName;
        private String appName;
        private String source;
        private String classCode;
        private String verName;
        /** An int as text. */
        private String verCode;
        private String downUrl;
        private String icon;
        /**
         * Kept as text alongside downUrl; nothing here computes or compares it.
         */
        private String md5;

        public String getPackName() {
            return packName;
        }

        public void setPackName(String packName) {
            this.packName = packName;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getClassCode() {
            return classCode;
        }

        public void setClassCode(String classCode) {
            this.classCode = classCode;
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

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
