/*
 * Models online keyword matches: a list of MatchedKey, each pairing a keyword with its
 * SearchMatchedBean items.
 */
package com.seldeno.next.bean;

import java.util.List;

/**
 *
 * 输入关键词Group
 */
public class OnLineMatchedBean {

    private List<MatchedKey> Group;

    public List<MatchedKey> getGroup() {
        return Group;
    }

    public void setGroup(List<MatchedKey> Group) {
        this.Group = Group;
    }

    /**
     * The inner Group is null until set, and the keyword can be null too.
     */
    public static class MatchedKey {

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
