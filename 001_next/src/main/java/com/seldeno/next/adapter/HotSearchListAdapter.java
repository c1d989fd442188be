/*
 * Shows ranked hot search entries in a single row layout (rank number, title, description and an
 * optional badge) and dispatches taps by the entry's type. Web searches go through a
 * ParentMenuHost, while app entries open a detail page or are opened or downloaded from a
 * semicolon-separated URL; topic entries open NewsTopicsActivity. Every tap reports the rank
 * position first and the hot word last. Ranks are one-based: adapter position minus 1.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.bean.HotSearchBean;
import com.seldeno.next.callback.ParentMenuHost;
import com.seldeno.next.common.commonutils.CommonAppUtils;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.search.searcher.server.newstopics.ui.NewsTopicsActivity;
import com.seldeno.next.util.AppInstallUtil;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.LocalAdClickHandler;
import com.seldeno.next.util.ReportUtils;

/**
 * 首页热搜的Adapter
 */

public class HotSearchListAdapter extends MultiItemRecycleViewAdapter<HotSearchBean> {


    /**
     * May be null; the search types then do nothing apart from the reports.
     */
    private ParentMenuHost searchHandler;
    /**
     * Reused for type 5 entries to start an app download.
     */
    private LocalAdClickHandler downloadHelper = new LocalAdClickHandler();

    public HotSearchListAdapter(Context context, ParentMenuHost searchHandler) {
        super(context, new MultiItemTypeSupport<HotSearchBean>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_hot_search;
            }

            @Override
            public int getItemViewType(int position, HotSearchBean item) {
                // Every entry uses view type 0, so getLayoutId always returns item_hot_search.
                return 0;
            }
        });
        this.searchHandler = searchHandler;
    }

    @Override
    public void convert(final ViewHolderHelper helper, HotSearchBean item) {
        bindItemView(helper, item);
        setClickListener(helper, item);
    }


    private void bindItemView(final ViewHolderHelper helper, HotSearchBean hotSearchBean) {
        // E.g. adapter position 2 gives rank 1 and the text "1.".
        helper.setText(R.id.hot_search_item_index, getRankIndex(helper) + "."); // 需要加一个点
        helper.setText(R.id.hot_search_item_title, hotSearchBean.getTitle());
        // Ranks 3 and below get the darker color; the rest get the layout's color back, as a
        // recycled row may carry the darker one.
        if (getRankIndex(helper) <= 3) {
            // 排名前3 需要加深颜色
            helper.setTextColor(R.id.hot_search_item_index, ContextUtils.getColor(R.color.tips_title_color));
        } else {
            helper.setTextColor(R.id.hot_search_item_index, ContextUtils.getColor(R.color.search_sub_text));
        }
        helper.setText(R.id.hot_search_item_des, hotSearchBean.getDescription());
        // The icon is made visible first so types 1 to 3 show it on a recycled row that a type 0
        // or unknown entry had hidden.
        helper.setVisible(R.id.hot_search_item_icon,true);
        switch (hotSearchBean.getIcoType()) {
            case 0:     //不显示icon
                helper.setVisible(R.id.hot_search_item_icon,false);
                break;
            case 1:     //new
                helper.setImageResource(R.id.hot_search_item_icon,R.mipmap.icon_new);
                break;
            case 2:   //hot
                helper.setImageResource(R.id.hot_search_item_icon,R.mipmap.icon_hot);
                break;
            case 3:    //推荐
                helper.setImageResource(R.id.hot_search_item_icon,R.mipmap.icon_recommend);
                break;
            default:
                helper.setVisible(R.id.hot_search_item_icon,false);
                break;
        }

    }

    //设置点击事件
    public void setClickListener(final ViewHolderHelper helper, final HotSearchBean item) {

        helper.setOnClickListener(R.id.hot_search_item_root, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is reported before dispatch, and the hot word after it for every
                // type.
                reportPositionClick(helper);
                //根据 type 进行处理
                switch (item.getType()) {
                    case 3:
                    case 6://跳转搜索界面
                        // Types 3 and 6 search the URL when one is set, otherwise the title as a
                        // keyword; both pass FromHotWords as true.
                        if (searchHandler != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FromHotWords",true);
                            if (TextUtils.isEmpty(item.getUrl())){
                                searchHandler.searchKeyWordWithWeb(item.getTitle(), bundle, false);
                            }else {
                                searchHandler.searchUrlWithWeb(item.getUrl(),bundle);
                            }
                        }
                        break;
                    case 4://跳转到应用详情 传入详情参数
                        if (!TextUtils.isEmpty(item.getUrl())) {
                            // Needs at least four fields; field 0 is not read, fields 1 to 3
                            // become packageName, source and classCode, e.g. "x;pkg;src;code";
                            // shorter or empty URLs do nothing.
                            String[] params = item.getUrl().split(";");
                            if (params != null && params.length >= 4) {
                                Intent intent = new Intent(mContext, AppDetailActivity.class);
                                intent.putExtra("packageName", params[1]);
                                intent.putExtra("source", params[2]);
                                intent.putExtra("classCode", params[3]);
                                mContext.startActivity(intent);
                            }
                        }
                        break;

                    case 5://直接跳转下载安装 复用广告的安装功能

                        if (!TextUtils.isEmpty(item.getUrl())) {
                            // Needs at least nine fields; field 1 is the package and field 8 the
                            // minimum version code, and fewer fields do nothing.
                            String [] data = item.getUrl().split(";");
                            if (data != null && data.length >= 9) {
                                String packageName = data[1];
                                String versionCode = data[8];

                                //如果已经安装 进入应用
                                if (AppInstallUtil.isAppInstall(packageName) && AppInstallUtil.getInstalledAppVersionCode(ContextUtils.getContext(), packageName) >= Integer.valueOf(versionCode)) {
                                    // Installed with a version at or above field 8, the app is
                                    // opened and break skips the download; otherwise the whole
                                    // field array goes to readyForDownload.
                                    CommonAppUtils.openAppByPackName(mContext, packageName);
                                    break;
                                }

                                //下载安装
                                downloadHelper.readyForDownload(mContext,data);
                            }
                        }
                        break;
                    case 0:
                    case 2://专题类型，携带topic跳转到专题

                        // Types 0 and 2 open the topic page keyed by the title and, unlike the
                        // search types, do not depend on searchHandler.
                        Bundle b = new Bundle();
                        b.putString("NewsTopicsKey",item.getTitle());
                        Intent conIntent = new Intent();
                        conIntent.setClass(mContext,NewsTopicsActivity.class);
                        conIntent.putExtras(b);
                        mContext.startActivity(conIntent);
                        break;

                    default:
                        // Unlisted types always search the title as a keyword and ignore any URL.
                        if (searchHandler != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FromHotWords",true);
                            searchHandler.searchKeyWordWithWeb(item.getTitle(), bundle, false);
                        }

                        break;
                }
                //统计搜索热搜词的点击情况
                ReportUtils.hotWordReport(item.getType(),item.getTitle());

            }
        });
    }

    private void reportPositionClick(ViewHolderHelper helper) {
        // Only ranks 1 to 8 send a position event; other ranks send none.
        switch (getRankIndex(helper)) {
            case 1:
                EventTracker.onEvent(mContext, "hotnews_hot_pos_1_click");
                break;
            case 2:
                EventTracker.onEvent(mContext, "hotnews_hot_pos_2_click");
                break;
            case 3:
                EventTracker.onEvent(mContext, "hotnews_hot_pos_3_click");
                break;
            case 4:
                EventTracker.onEvent(mContext, "hotnews_hot_pos_4_click");
                break;
            case 5:
                EventTracker.onEvent(mContext, "hotnews_hot_pos_5_click");
                break;
            case 6:
                EventTracker.onEvent(mContext, "hotnews_hot_pos_6_click");
                break;
            case 7:
                EventTracker.onEvent(mContext, "hotnews_hot_pos_7_click");
                break;
            case 8:
                EventTracker.onEvent(mContext, "hotnews_hot_pos_8_click");
                break;
            default:
                break;
        }
    }

    private int getRankIndex(ViewHolderHelper helper) {
        // One more than HotNewsAdapter's index, giving a one-based rank: adapter position 2 is
        // rank 1.
        return getPosition(helper) - 2 + 1;
    }
}
