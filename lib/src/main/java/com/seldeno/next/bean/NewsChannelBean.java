/*
 * Models the news-channel list: the channels plus an update-time string. Each ChannelBean combines
 * channel data with local fields for read count, list position and selection. Both classes are
 * Serializable, so a whole NewsChannelBean can pass through Java serialization, provided the List
 * stored in Group is serializable too.
 */
package com.seldeno.next.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻频道
 */
public class NewsChannelBean implements Serializable{

    /**
     * Null until setGroup is called. The same list reference is returned to callers.
     */
    private List<ChannelBean> Group;
    /**
     * Has a getter but no setter, and nothing shown assigns it. It stays null unless some
     * field-level access fills it.
     */
    private String UpdateDT;

    public String getUpdateDT() {
        return UpdateDT;
    }

    public List<ChannelBean> getGroup() {
        return Group;
    }

    public void setGroup(List<ChannelBean> Group) {
        this.Group = Group;
    }

    /**
     * Every field is either a String or an int, so serializing a channel needs no extra handling.
     */
    public static class ChannelBean implements Serializable {

        private String Title;
        private String Category;
        /**
         * Kept as an int with no range check here.
         */
        private int Fixed;
        private int LableID;
        private int Type;
        private int readTimes;//统计阅读次数
        private int channelIndex;//当前频道在列表中的索引
        /**
         * An int rather than a boolean, so any value other than the default 0 is accepted as
         * given.
         */
        private int channelSelected;//是否在我的频道中

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getCategory() {
            return Category;
        }

        public void setCategory(String Category) {
            this.Category = Category;
        }

        public int getFixed() {
            return Fixed;
        }

        public void setFixed(int Fixed) {
            this.Fixed = Fixed;
        }

        public int getLableID() {
            return LableID;
        }

        public void setLableID(int LableID) {
            this.LableID = LableID;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public int getReadTimes() {
            return readTimes;
        }

        public void setReadTimes(int readTimes) {
            this.readTimes = readTimes;
        }

        public int getChannelIndex() {
            return channelIndex;
        }

        public void setChannelIndex(int channelIndex) {
            this.channelIndex = channelIndex;
        }

        public int getChannelSelected() {
            return channelSelected;
        }

        public void setChannelSelected(int channelSelected) {
            this.channelSelected = channelSelected;
        }
    }
}
