/*
 * Models offline search data in two parts. ConfigJson is a list of FromID/ToID integer pairs, and
 * Group is a list of keyword groups, each pairing a keyword with its matched SearchMatchedBean
 * items. Both outer lists are null until set, and nothing here checks how the pairs relate to the
 * groups.
 */
package com.seldeno.next.bean;

import java.util.List;

/**
 * 离线版-->具体某个应用
 */
public class OffLineMatchedBean {

    private List<ConfigJsonBean> ConfigJson;
    private List<KeyGroups> Group;


    public List<KeyGroups> getGroup() {
        return Group;
    }

    public void setGroup(List<KeyGroups> group) {
        Group = group;
    }

    public List<ConfigJsonBean> getConfigJson() {
        return ConfigJson;
    }

    public void setConfigJson(List<ConfigJsonBean> ConfigJson) {
        this.ConfigJson = ConfigJson;
    }

    /**
     * Holds just two ints, with no check that ToID relates to FromID in any way.
     */
    public static class ConfigJsonBean {

        private int FromID;
        private int ToID;

        public int getFromID() {
            return FromID;
        }

        public void setFromID(int FromID) {
            this.FromID = FromID;
        }

        public int getToID() {
            return ToID;
        }

        public void setToID(int ToID) {
            this.ToID = ToID;
        }
    }

    /**
     * Same shape as OnLineMatchedBean.MatchedKey: a keyword plus its matched items.
     */
    public static class KeyGroups{

        private String Keyword;
        private List<SearchMatchedBean> Group;

        public String getKeyword() {
            return Keyword;
        }

        public void setKeyword(String Keyword) {
            this.Keyword = Keyword;
        }

        public List<SearchMatchedBean> getGroup() {
            return Group;
        }

        public void setGroup(List<SearchMatchedBean> Group) {
            this.Group = Group;
        }

    }
}
