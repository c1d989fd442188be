package com.seldeno.next.pushnews.listener;

import android.view.View;

import com.seldeno.next.bean.NewsMixedListBean;

/**
 * Click callbacks from push news items. channelId and reportPrefix come from the caller for
 * statistics.
 */
public interface PushNewsItemClickListener {

    /**
     * 新闻item点击监听
     *
     * @param mixedBean    list中的对象
     * @param itemView    itemView 根View
     * @param channelId    配置管理中的 channelId
     * @param reportPrefix 用于后台的数据统计的统计值前缀
     */
    void onItemClickListener(NewsMixedListBean.NewsMixedBean mixedBean, View itemView, int channelId, String
            reportPrefix);

    /**
     * 忽略点击监听
     */
    void onIgnoreClickListener();

}
