/*
 * Models the feed answer and its rows, mixing fields parsed from the server with state the device
 * adds as rows are shown, read and reported. getBeanType picks the row layout from the type
 * string, ad status, video flag and image count. getImgRes lazily splits imageList and caches the
 * array, and the layout choice counts images through it. Rows are Serializable so they can be put
 * into an Intent, but the platform ad object is transient and is lost in the copy.
 */
package com.seldeno.next.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Feed answer of news/get, /video/index and News/search: {"data":[NewsMixedBean...]}.
 * Keys are the lower-camel field names below.
 */
public class NewsMixedListBean {

    /**
     * Stays null when the answer has no data key, so callers check before iterating.
     */
    private List<NewsMixedBean> data;

    public List<NewsMixedBean> getData() {
        return data;
    }

    public void setData(List<NewsMixedBean> data) {
        this.data = data;
    }

    /**
     * One feed row: news, video, own ad ("local_AD", callbackExtra holds a LocalAdBean) or a row
     * built on the device (platform ads, refresh flag). imageList joins image URLs with ";".
     */
    public static class NewsMixedBean implements Serializable {

        private String nid;
        private String title;
        private String source;
        private String description;
        private String type;
        private String detailUrl;
        private String imageUrl;
        private String imageList;
        /**
         * Raw JSON text; for own ads it must be parsed into a LocalAdBean before its fields can be
         * read.
         */
        private String callbackExtra;
        private String readTime;
        private String createTime;
        /**
         * Millis as text like readTime; CollectionHistoryActivity parses it with Long.parseLong,
         * so it must hold digits only.
         */
        private String collectTime;
        private String adLogoUrl;
        private int commentCount;
        private int adSourceType;
        private int actionType;
        /** 1 large image, 2 three images, 3 one small image, 4 none (ads). */
        private int imageType;
        private boolean advert;
        private boolean hasVideo;
        /**
         * Cache of imageList split on ";", filled by the first getImgRes call that finds text.
         */
        private String[] imgRes;
        // local state, not sent by the server
        private transient Object mNativeAd;
        /**
         * These start false or zero on a parsed row and, unlike mNativeAd, survive serialisation.
         */
        private int randomNumber;
        private boolean hasRead;
        private boolean hasReport;
        private boolean newsShowedInScreen;
        private boolean showAdFlag;
        private boolean showAdFlagBg;
        private boolean lastRefreshData;

        /**
         * The row kind the list adapter lays out: -1 refresh flag, 5 large ad, 8/6/7 ad with three
         * images/one image/none, 2 three images, 3 video, 1 one image, 0 text only.
         */
        public int getBeanType() {
            // Refresh markers are checked first, so a marker row never gets an ad or news layout
            // whatever else it carries.
            if ("REFRESH_FLAG".equals(type) || "video_refresh_flag".equals(type)) {
                return -1;
            }
            // Counting through getImgRes fills the cache as a side effect, and an empty imageList
            // counts as 0. Example: imageList "a;b;c" counts 3, so a non-ad, non-video row returns
            // 2.
            int images = getImgRes() == null ? 0 : getImgRes().length;
            // An ad row is either flagged by the server or holds a platform ad. Its layout depends
            // only on imageType, so imageType 4, or any value other than 1, 2 or 3, returns 7.
            if (advert || mNativeAd != null) {
                switch (imageType) {
                    case 1: return 5;
                    case 2: return 8;
                    case 3: return 6;
                    default: return 7;
                }
            }
            // Video wins over images: a video row with three images still returns 3.
            if (hasVideo) {
                return 3;
            }
            // Example: one or two images, or none but a non-empty imageUrl, return 1; no images
            // and no imageUrl return 0.
            return images >= 3 ? 2 : (images > 0 || !TextUtils.isEmpty(imageUrl) ? 1 : 0);
        }

        public String[] getImgRes() {
            // Splits only when the cache is empty and imageList has text, so a null or empty
            // imageList keeps returning null and is checked again on each call. split drops
            // trailing empty strings, so "a;b;" gives two entries, but "a;;b" keeps an empty
            // middle entry.
            if (imgRes == null && !TextUtils.isEmpty(imageList)) {
                imgRes = imageList.split(";");
            }
            return imgRes;
        }

        /**
         * Replaces the cached split; passing null makes the next getImgRes split imageList again.
         */
        public void setImgRes(String[] imgRes) {
            this.imgRes = imgRes;
        }

        public String getNid() {
            return nid;
        }

        public void setNid(String nid) {
            this.nid = nid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageList() {
            return imageList;
        }

        public void setImageList(String imageList) {
            // Does not clear imgRes, so once the array has been read, call setImgRes(null) for the
            // new list to take effect.
            this.imageList = imageList;
        }

        public String getCallbackExtra() {
            return callbackExtra;
        }

        public void setCallbackExtra(String callbackExtra) {
            this.callbackExtra = callbackExtra;
        }

        /** Millis as text, set when the row is read. */
        public String getReadTime() {
            return readTime;
        }

        public void setReadTime(String readTime) {
            this.readTime = readTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getCollectTime() {
            return collectTime;
        }

        public void setCollectTime(String collectTime) {
            this.collectTime = collectTime;
        }

        public String getAdLogoUrl() {
            return adLogoUrl;
        }

        public void setAdLogoUrl(String adLogoUrl) {
            this.adLogoUrl = adLogoUrl;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public int getAdSourceType() {
            return adSourceType;
        }

        public void setAdSourceType(int adSourceType) {
            this.adSourceType = adSourceType;
        }

        /** Own ads: 0 open detailUrl, 1 app detail, 2 download. */
        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public int getImageType() {
            return imageType;
        }

        public void setImageType(int imageType) {
            this.imageType = imageType;
        }

        public boolean isAdvert() {
            return advert;
        }

        public void setAdvert(boolean advert) {
            this.advert = advert;
        }

        public boolean isHasVideo() {
            return hasVideo;
        }

        public void setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
        }

        /** The Baidu or GDT native ad behind an ad row; not serialised. */
        public Object getmNativeAd() {
            return mNativeAd;
        }

        public void setmNativeAd(Object mNativeAd) {
            this.mNativeAd = mNativeAd;
        }

        public int getRandomNumber() {
            return randomNumber;
        }

        public void setRandomNumber(int randomNumber) {
            this.randomNumber = randomNumber;
        }

        public boolean isHasRead() {
            return hasRead;
        }

        public void setHasRead(boolean hasRead) {
            this.hasRead = hasRead;
        }

        public boolean isHasReport() {
            return hasReport;
        }

        public void setHasReport(boolean hasReport) {
            this.hasReport = hasReport;
        }

        public boolean isNewsShowedInScreen() {
            return newsShowedInScreen;
        }

        public void setNewsShowedInScreen(boolean newsShowedInScreen) {
            this.newsShowedInScreen = newsShowedInScreen;
        }

        public boolean isShowAdFlag() {
            return showAdFlag;
        }

        public void setShowAdFlag(boolean showAdFlag) {
            this.showAdFlag = showAdFlag;
        }

        public boolean isShowAdFlagBg() {
            return showAdFlagBg;
        }

        public void setShowAdFlagBg(boolean showAdFlagBg) {
            this.showAdFlagBg = showAdFlagBg;
        }

        public boolean isLastRefreshData() {
            return lastRefreshData;
        }

        public void setLastRefreshData(boolean lastRefreshData) {
            this.lastRefreshData = lastRefreshData;
        }
    }
}
