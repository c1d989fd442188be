/*
 * Models a list of link entries, where each entry carries a category name, a title, an icon, a
 * click URL and two integer codes. The outer bean only wraps that list under Group. Each GroupBean
 * is a plain mutable holder with matching getters and setters and no checks of its own.
 */
package com.seldeno.next.app.home.bean;

import java.util.List;

/**
 *
 * 常用网址,快捷网址,以及自定义TAB
 */
public class CommonWebsiteBean {

    /**
     * Null until setGroup is called. The getter returns this same list reference, so callers share
     * it and can change it.
     */
    private List<GroupBean> Group;

    public List<GroupBean> getGroup() {
        return Group;
    }

    public void setGroup(List<GroupBean> Group) {
        this.Group = Group;
    }

    /**
     * Each field starts at its Java default: null for the strings and 0 for OpenType and LableID.
     * Setters accept any value, including null.
     */
    public static class GroupBean {

        private String CatName;
        /**
         * Stored as a raw int with no range check here. What each value means is decided by
         * whoever reads it.
         */
        private int OpenType;
        private String Title;
        private String Icon;
        private String ClickUrl;
        private int LableID;

        public String getCatName() {
            return CatName;
        }

        public void setCatName(String CatName) {
            this.CatName = CatName;
        }

        public int getOpenType() {
            return OpenType;
        }

        public void setOpenType(int OpenType) {
            this.OpenType = OpenType;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getClickUrl() {
            return ClickUrl;
        }

        public void setClickUrl(String ClickUrl) {
            this.ClickUrl = ClickUrl;
        }

        public int getLableID() {
            return LableID;
        }

        public void setLableID(int LableID) {
            this.LableID = LableID;
        }
    }
}
