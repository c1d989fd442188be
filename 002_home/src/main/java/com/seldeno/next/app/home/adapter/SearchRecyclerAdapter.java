/*
 * Renders mixed search suggestions in one shared row layout: history entries, hot words, installed
 * apps and downloadable apps. Taps on each part of a row lead to a search, an app launch, an app
 * detail page or a download. bindView fills the row by bean type, then setItemClickListener wires
 * four handlers that switch on the same type again. Long-pressing a history row turns its action
 * button into a delete button. The adapter remembers at most one such row in itemDeleHelper, and
 * every click or long click clears that mode first. Downloadable apps get a
 * DownloadButtonController stored in the button's tag, which the button click reads back.
 */
package com.seldeno.next.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.callback.ItemDeleListener;
import com.seldeno.next.app.home.callback.ItemDeleteListener;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchHistoryBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.app.home.download.DownloadButtonController;
import com.seldeno.next.app.home.download.DownloadOperator;
import com.seldeno.next.app.home.download.DisposableRegistry;
import com.seldeno.next.app.home.search.client.contract.ClientSearchContract;
import com.seldeno.next.app.home.ui.AppDetailActivity;
import com.seldeno.next.app.home.util.AnalyticsUtils;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.app.home.util.ReportUtils;
import com.seldeno.next.common.commonutils.CommonAppUtils;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;

import java.util.List;

public class SearchRecyclerAdapter extends MultiItemRecycleViewAdapter<BaseSearchBean> {

    /**
     * Receives history deletions from the action button; it is set only through
     * setOnItemDeleListener.
     */
    private ItemDeleListener itemDeleListener;
    /**
     * Holder of the one row currently in delete mode, or null when no row is.
     */
    private ViewHolderHelper itemDeleHelper;
    /**
     * Runs the keyword and hot-word searches started from history and hot-word rows.
     */
    private ItemDeleteListener searchHandler;
    /**
     * Receives the entry's text when the url view of a history or hot-word row is tapped.
     */
    private ClientSearchContract.View searchView;

    public SearchRecyclerAdapter(Context context, List<BaseSearchBean> searchBeanList,
                                 ItemDeleteListener searchHandler, ClientSearchContract.View searchView) {
        super(context, searchBeanList, new MultiItemTypeSupport<BaseSearchBean>() {
            @Override
            public int getLayoutId(int viewType) {
                // All bean types share one layout; rows differ only in which of its views are
                // shown and filled.
                return R.layout.recycler_item_layout;
            }

            @Override
            public int getItemViewType(int position, BaseSearchBean baseSearchBean) {
                return baseSearchBean.getBeanType();
            }
        });
        this.searchHandler = searchHandler;
        this.searchView = searchView;
    }

    /**
     * Must be called before a history row's button is tapped, since that tap calls this listener.
     */
    public void setOnItemDeleListener(ItemDeleListener listener) {
        this.itemDeleListener = listener;
    }

    @Override
    public void convert(ViewHolderHelper helper, final BaseSearchBean bean) {
        bindView(helper, bean, getPosition(helper));
    }

    /**
     * 适配布局类型
     */
    private void bindView(ViewHolderHelper helper, final BaseSearchBean baseBean, final int position) {
        switch (baseBean.getBeanType()) {
            case BaseSearchBean.ITEM_HISTORY:
                final SearchHistoryBean historyBean = (SearchHistoryBean) baseBean;
                helper.setText(R.id.recycler_item_title, historyBean.getSearchHistory());
                helper.setVisible(R.id.recycler_item_url, true);
                break;
            case BaseSearchBean.ITEM_HOTWORD:
                final SearchMatchedBean hotWordBean = (SearchMatchedBean) baseBean;
                helper.setText(R.id.recycler_item_title, hotWordBean.getTitle());
                helper.setVisible(R.id.recycler_item_url, true);
                break;
            case BaseSearchBean.ITEM_LOCAL_APP:
                final SearchLocalAppBean localAppBean = (SearchLocalAppBean) baseBean;
                Drawable appIcon = localAppBean.getAppIcon();
                // An installed app without a cached icon has its icon looked up by package name.
                // An unknown package falls back to the gray placeholder drawable.
                if (localAppBean.getAppIcon() == null){
                    try {
                        appIcon = AppContextUtils.getPackManager().getApplicationIcon(localAppBean.getPackName());
                    } catch (PackageManager.NameNotFoundException e) {
                        appIcon = AppContextUtils.getDrawable(R.drawable.default_corner_gray_rectangle);
                    }
                }
                helper.setVisible(R.id.recycler_item_icon, true);
                helper.setVisible(R.id.recycler_item_btn, true);
                helper.setImageDrawable(R.id.recycler_item_icon, appIcon);
                helper.setText(R.id.recycler_item_title, localAppBean.getAppName());
                ((Button)helper.getView(R.id.recycler_item_btn)).setText(R.string.recycler_item_btn_open);
                ((Button)helper.getView(R.id.recycler_item_btn)).setBackgroundResource(R.drawable.down_btn_open_bg);
                // The button now opens the app, so any registry entry keyed by this button's view
                // id is removed.
                DisposableRegistry.remove(helper.getView(R.id.recycler_item_btn).getId());
                break;
            case BaseSearchBean.ITEM_NET_APP:
                final SearchMatchedBean matchedBean = (SearchMatchedBean) baseBean;
                // TextUtils.isEmpty covers both null and empty URLs, and either one hides the icon
                // view instead of leaving a blank slot.
                if (TextUtils.isEmpty(matchedBean.getIcon())) {
                    helper.getView(R.id.recycler_item_icon).setVisibility(View.GONE);
                } else {
                    helper.setVisible(R.id.recycler_item_icon, true);
                    helper.setImageUrl(R.id.recycler_item_icon, matchedBean.getIcon());
                }
                // Size is shown as the bean's value with an MB suffix, so a size of 12 displays as
                // 12MB.
                helper.setText(R.id.recycler_item_size, matchedBean.getSize() + "MB");
                helper.setVisible(R.id.recycler_item_size, true);
                helper.setVisible(R.id.recycler_item_btn, true);
                helper.setVisible(R.id.recycler_item_official,true);
                helper.setText(R.id.recycler_item_title, matchedBean.getTitle());
                ((Button)helper.getView(R.id.recycler_item_btn)).setText(R.string.recycler_item_btn_down);
                ((Button)helper.getView(R.id.recycler_item_btn)).setBackgroundResource(R.drawable.recycler_item_btn_selector);
                break;
        }
        // Listeners are rebuilt on every bind so their captured bean and holder match the row's
        // current data.
        setItemClickListener(helper, baseBean, position);
    }

    public void setItemClickListener(final ViewHolderHelper helper, final BaseSearchBean bean, final int position) {
        helper.setOnClickListener(R.id.recycler_item_ly, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any row left in delete mode is restored before the tap is handled.
                clearItemDeleStatus();
                switch (bean.getBeanType()) {
                    case BaseSearchBean.ITEM_HISTORY:
                        searchHandler.searchKeyWordWithWeb(((SearchHistoryBean) bean).getSearchHistory(),true);
                        ReportUtils.searchWordReport(((SearchHistoryBean) bean).getSearchHistory());
                        AnalyticsUtils.onEvent(mContext,"um_search__history_record_click");
                        break;
                    case BaseSearchBean.ITEM_HOTWORD:
                        SearchMatchedBean hotWordBean = (SearchMatchedBean) bean;
                        // A hot word with a click URL opens that URL; without one, its title is
                        // searched as a keyword.
                        if (!TextUtils.isEmpty(hotWordBean.getClickUrl())){
                            searchHandler.searchHotWordWebUrl(hotWordBean.getClickUrl(),hotWordBean.getTitle(),true);
                        }else{
                            searchHandler.searchKeyWordWithWeb(hotWordBean.getTitle(),true);
                        }
                        ReportUtils.reportWebsiteClick("搜索",hotWordBean.getTitle(),hotWordBean.getLableID());
                        break;
                    case BaseSearchBean.ITEM_LOCAL_APP:
                        startLocalApp((SearchLocalAppBean) bean);
                        ReportUtils.reportOpen((SearchLocalAppBean) bean);
                        break;
                    case BaseSearchBean.ITEM_NET_APP:
                        SearchMatchedBean matchedBean = (SearchMatchedBean) bean;
                        // The detail page opens only when a package name is known, but the click
                        // is reported in both cases.
                        if (!TextUtils.isEmpty(matchedBean.getPackName())) {
                            Intent intent = new Intent(mContext, AppDetailActivity.class);
                            intent.putExtra("packageName", matchedBean.getPackName());
                            intent.putExtra("source", matchedBean.getSource());
                            intent.putExtra("classCode", matchedBean.getClassCode());
                            mContext.startActivity(intent);
                        }
                        ReportUtils.reportWebsiteClick("搜索", matchedBean.getTitle(), matchedBean.getLableID());
                        break;
                }
            }
        });
        // The tag is set for every row. Rows that are not downloadable apps, or have no download
        // link, get a null tag, which the button handler checks.
        helper.getView(R.id.recycler_item_btn).setTag(initDownController(helper,bean));
        helper.setOnClickListener(R.id.recycler_item_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearItemDeleStatus();
                switch (bean.getBeanType()) {
                    case BaseSearchBean.ITEM_HISTORY:
                        // For history rows this button is the delete action set up by
                        // setItemDeleStatus, so a tap passes the bean to the delete listener.
                        itemDeleListener.onItemDele(bean);
                        break;
                    case BaseSearchBean.ITEM_LOCAL_APP:
                        startLocalApp((SearchLocalAppBean) bean);
                        ReportUtils.reportOpen((SearchLocalAppBean) bean);
                        break;
                    case BaseSearchBean.ITEM_NET_APP:
                        // The controller is read back from the tag set during binding, so it is
                        // null when the app had no download link.
                        DownloadButtonController controller = (DownloadButtonController) view.getTag();
                        if (controller != null) {
                            controller.handleClick();
                        }
                        break;
                }
            }
        });
        helper.setOnClickListener(R.id.recycler_item_url, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.onEvent(mContext,"um_search_light_press_first_click");
                // Only history and hot-word rows respond; taps on this view for other types do
                // nothing beyond the analytics event.
                if (bean.getBeanType() == BaseSearchBean.ITEM_HISTORY)
                    searchView.showSearchWord(((SearchHistoryBean) bean).getSearchHistory());
                else if (bean.getBeanType() == BaseSearchBean.ITEM_HOTWORD)
                    searchView.showSearchWord(((SearchMatchedBean) bean).getTitle());
            }
        });
        helper.setOnLongClickListener(R.id.recycler_item_ly, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clearItemDeleStatus();
                // Returning true consumes the long press for history rows; other types return
                // false and leave the event unconsumed.
                if (bean.getBeanType() == BaseSearchBean.ITEM_HISTORY) {
                    setItemDeleStatus(helper);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A controller is built only for a downloadable app with a non-empty download link; every
     * other case returns null. A new controller and DownloadOperator are made on each bind.
     */
    public DownloadButtonController initDownController(ViewHolderHelper helper, BaseSearchBean bean) {
        DownloadButtonController controller = null;
        if (bean.getBeanType() == BaseSearchBean.ITEM_NET_APP) {
            SearchMatchedBean searchMatchedBean = (SearchMatchedBean) bean;
            if (!TextUtils.isEmpty(searchMatchedBean.getDownlink())) {
                controller = new DownloadButtonController(mContext, searchMatchedBean,
                        (Button)helper.getView(R.id.recycler_item_btn), new DownloadOperator(mContext));
            }
        }
        return controller;
    }

    /**
     * Launches an installed app by package name; both the row handler and the button handler of
     * local-app rows use it.
     */
    public void startLocalApp(SearchLocalAppBean localAppBean) {
        CommonAppUtils.openAppByPackName(mContext,localAppBean.getPackName());
    }

    /**
     * 恢复状态
     */
    public void clearItemDeleStatus() {
        // Shows the url view again, hides the action button and forgets the row, so a second call
        // does nothing.
        if (itemDeleHelper != null) {
            itemDeleHelper.setVisible(R.id.recycler_item_url, true);
            itemDeleHelper.setVisible(R.id.recycler_item_btn, false);
            itemDeleHelper = null;
        }
    }

    /**
     * 添加状态
     */
    public void setItemDeleStatus(ViewHolderHelper helper) {
        // Any earlier row is restored first, which keeps at most one row in delete mode.
        clearItemDeleStatus();
        this.itemDeleHelper = helper;
        this.itemDeleHelper.setVisible(R.id.recycler_item_url, false);
        // The url view is hidden and the shared action button is shown, relabeled delete with a
        // dark rounded background.
        this.itemDeleHelper.setVisible(R.id.recycler_item_btn, true);
        ((Button)this.itemDeleHelper.getView(R.id.recycler_item_btn)).setText(R.string.delete);
        ((Button)this.itemDeleHelper.getView(R.id.recycler_item_btn)).setBackground(AppContextUtils.getResource()
                .getDrawable(R.drawable.common_round_corner_black_bg));
    }

}
