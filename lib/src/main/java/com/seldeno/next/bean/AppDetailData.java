/*
 * Models an app-detail response: the status and record count inherited from BaseResponseInfo, plus
 * a list of AppDetailEntity rows. Each entity holds one app's metadata and download data and can
 * be shown as a list item through ItemType. Entities also carry two pieces of client-side state, a
 * public Disposable field and an installed flag, which sit outside the response fields and are
 * left out of toString.
 */
package com.seldeno.next.bean;

import com.seldeno.next.recycleview.ItemType;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回数据
 */
public class AppDetailData extends BaseResponseInfo{

    /**
     * Null until it is set. Both the getter and the setter pass the same list reference through.
     */
    private List<AppDetailEntity> Group;

    public List<AppDetailEntity> getGroup() {
        return Group;
    }

    public void setGroup(List<AppDetailEntity> Group) {
        this.Group = Group;
    }

    /**
     * Prints only Group, which in turn calls each entity's toString. The inherited status and
     * record count are not printed.
     */
    @Override
    public String toString() {
        return "AppDetailData{" +
                "Group=" + Group +
                '}';
    }

    /**
     * Declared as an inner, non-static class, so each entity holds a hidden reference to an
     * enclosing AppDetailData. In Java code it can only be created through such an instance, as in
     * outer.new AppDetailEntity().
     */
    public class AppDetailEntity implements ItemType
    {
        /**
         * Public and not managed anywhere in this class. It holds an RxJava subscription handle
         * that other code assigns and disposes. It starts as null.
         */
        public Disposable disposable;

        /**
         * Defaults to false and changes only through setInstalled.
         */
        private boolean installed; //是否安装

        public boolean isInstalled() {
            return installed;
        }

        public void setInstalled(boolean installed) {
            this.installed = installed;
        }

        private String Author;
        private String Language;
        private String ID;
        private String Source;
        private String PackName;
        private String AppName;
        private String VerName;
        private String VerCode;
        private String Icon;
        /**
         * Kept as a double, whereas SearchMatchedBean stores its own size as a float.
         */
        private double Size;
        private String Content;
        private int Rating;
        private int DownCount;
        private String DownUrl;
        private String ClassCode;
        /**
         * The field, getter and setter use the concrete ArrayList type, so callers must supply an
         * ArrayList rather than any List.
         */
        private ArrayList<String> DetailImgs;
        private String UpdateTime;
        /**
         * Held as a plain string and not checked here.
         */
        private String Md5;

        public String getAuthor() {
            return Author;
        }

        public void setAuthor(String Author) {
            this.Author = Author;
        }

        public String getLanguage() {
            return Language;
        }

        public void setLanguage(String Language) {
            this.Language = Language;
        }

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

        public String getPackName() {
            return PackName;
        }

        public void setPackName(String PackName) {
            this.PackName = PackName;
        }

        public String getAppName() {
            return AppName;
        }

        public void setAppName(String AppName) {
            this.AppName = AppName;
        }

        public String getVerName() {
            return VerName;
        }

        public void setVerName(String VerName) {
            this.VerName = VerName;
        }

        public String getVerCode() {
            return VerCode;
        }

        public void setVerCode(String VerCode) {
            this.VerCode = VerCode;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public double getSize() {
            return Size;
        }

        public void setSize(double Size) {
            this.Size = Size;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public int getRating() {
            return Rating;
        }

        public void setRating(int Rating) {
            this.Rating = Rating;
        }

        public int getDownCount() {
            return DownCount;
        }

        public void setDownCount(int DownCount) {
            this.DownCount = DownCount;
        }

        public String getDownUrl() {
            return DownUrl;
        }

        public void setDownUrl(String DownUrl) {
            this.DownUrl = DownUrl;
        }

        public String getClassCode() {
            return ClassCode;
        }

        public void setClassCode(String ClassCode) {
            this.ClassCode = ClassCode;
        }

        public ArrayList<String> getDetailImgs() {
            return DetailImgs;
        }

        public void setDetailImgs(ArrayList<String> DetailImgs) {
            this.DetailImgs = DetailImgs;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }

        public String getMd5() {
            return Md5;
        }

        public void setMd5(String Md5) {
            this.Md5 = Md5;
        }

        /**
         * Prints every data field in declaration order, but leaves out installed and disposable.
         */
        @Override
        public String toString() {
            return "AppDetailEntity{" +
                    "Author='" + Author + '\'' +
                    ", Language='" + Language + '\'' +
                    ", ID='" + ID + '\'' +
                    ", Source='" + Source + '\'' +
                    ", PackName='" + PackName + '\'' +
                    ", AppName='" + AppName + '\'' +
                    ", VerName='" + VerName + '\'' +
                    ", VerCode='" + VerCode + '\'' +
                    ", Icon='" + Icon + '\'' +
                    ", Size=" + Size +
                    ", Content='" + Content + '\'' +
                    ", Rating=" + Rating +
                    ", DownCount=" + DownCount +
                    ", DownUrl='" + DownUrl + '\'' +
                    ", ClassCode='" + ClassCode + '\'' +
                    ", DetailImgs=" + DetailImgs +
                    ", UpdateTime='" + UpdateTime + '\'' +
                    ", Md5='" + Md5 + '\'' +
                    '}';
        }

        /**
         * Every entity reports type 0, so all rows of this class share one view type.
         */
        @Override
        public int itemType() {
            return 0;
        }
    }
}
