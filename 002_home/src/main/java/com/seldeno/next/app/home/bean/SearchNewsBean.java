/*
 * Holds one page of news search results: a record count plus a list of NewsBean items. Each item
 * can work out its own list type from its image field. getBeanType splits the line-separated Imgs
 * string into ImgRes once and caches it. It then maps the image count to one of the three ITEM_
 * constants.
 */
package com.seldeno.next.app.home.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 搜索新闻
 */
public class SearchNewsBean {
    /**
     * View-type codes returned by NewsBean.getBeanType. They are chosen by image count: none gives
     * ARTICLE, one or two give NEWS, three or more give PHOTO.
     */
    public static final int ITEM_ARTICLE = 0;
    public static final int ITEM_NEWS = 1;
    public static final int ITEM_PHOTO = 2;

    /**
     * Read as given and never checked against the size of Group.
     */
    private int RecordCount;
    private List<NewsBean> Group;

    public int getRecordCount() {
        return RecordCount;
    }

    public void setRecordCount(int RecordCount) {
        this.RecordCount = RecordCount;
    }

    public List<NewsBean> getGroup() {
        return Group;
    }

    public void setGroup(List<NewsBean> Group) {
        this.Group = Group;
    }

    public static class NewsBean {

        private String ID;
        private String Source;
        private String Type;
        private String Title;
        private String CreateTime;
        private String DetailUrl;
        private String Imgs;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getSource() {
            return Source;
        }

        public void setSource(String Source) {
            this.Source = Source;
        }

        public String getType() {
            return Type;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getDetailUrl() {
            return DetailUrl;
        }

        public void setDetailUrl(String DetailUrl) {
            this.DetailUrl = DetailUrl;
        }

        public String getImgs() {
            return Imgs;
        }

        public void setImgs(String Imgs) {
            this.Imgs = Imgs;
        }

        /**
         * Returns null until setImgRes or getBeanType has filled the array.
         */
        public String[] getImgRes() {
            return ImgRes;
        }

        public void setImgRes(String[] imgRes) {
            ImgRes = imgRes;
        }

        /**
         * Works as a cache for the split of Imgs. Once set, later changes to Imgs are not picked
         * up, because getBeanType splits only while this is null.
         */
        private String[] ImgRes;

        public int getBeanType(){
            // 图片地址以换行分隔
            if (ImgRes==null&&!TextUtils.isEmpty(Imgs)){
                // Runs only when the cache is empty and Imgs is non-empty. For example,
                // "a.jpg\r\nb.jpg" becomes a two-element array, and the cache stays in place for
                // later calls.
                ImgRes=Imgs.split("\r\n");
            }
            if (ImgRes!=null){
                // Three or more images give ITEM_PHOTO, one or two give ITEM_NEWS, and an empty
                // array gives ITEM_ARTICLE. For example, length 2 returns ITEM_NEWS.
                return ImgRes.length>=3 ? ITEM_PHOTO : (ImgRes.length >= 1 ? ITEM_NEWS : ITEM_ARTICLE);
            }
            // Reached when Imgs is null or empty and no array was set.
            return ITEM_ARTICLE;
        }
    }
}
