/*
 * Builds the suggestion list shown while typing. The view type of each row is the bean's
 * getBeanType, which selects both a layout and a bind method. Entrance and hot-word rows hand
 * their actions to the ParentMenuHost. Local-app rows open the installed app. Network-app rows
 * open a detail screen and drive a download button from a live download-status subscription.
 * Because rows are recycled, the app button carries the bean it currently shows as its tag, and
 * releaseButton disposes the previous bean's subscription before a new one is stored on the bean.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchEntranceBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.callback.ParentMenuHost;
import com.seldeno.next.common.commonutils.CommonAppUtils;
import com.seldeno.next.download.DownloadButtonHandler;
import com.seldeno.next.download.DownloadController;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.ReportUtils;

import io.reactivex.functions.Consumer;

import java.util.Locale;

/**
 * 输入联想列表：搜索入口、热词、本机应用（打开）、网络应用（下载按钮）。视图类型就是 bean 类型
 */
public class ManualSearchAdapter extends MultiItemRecycleViewAdapter<BaseSearchBean> {
    private final ParentMenuHost searchHandler;

    public ManualSearchAdapter(Context context, ParentMenuHost searchHandler) {
        super(context, new MultiItemTypeSupport<BaseSearchBean>() {
            @Override
            public int getLayoutId(int itemType) {
                // Local and network apps share the app layout and entrances have their own; every
                // other type, hot words included, gets the word layout.
                switch (itemType) {
                    case SearchEntranceBean.ITEM_ENTRANCE:
                        return R.layout.item_search_entrance;
                    case BaseSearchBean.ITEM_LOCAL_APP:
                    case BaseSearchBean.ITEM_NET_APP:
                        return R.layout.item_search_app;
                    default:
                        return R.layout.item_search_word;
                }
            }

            @Override
            public int getItemViewType(int position, BaseSearchBean item) {
                // Since the bean type doubles as the view type, the type constants must be
                // distinct for rows to get the right layout.
                return item.getBeanType();
            }
        });
        this.searchHandler = searchHandler;
    }

    @Override
    public void convert(ViewHolderHelper helper, BaseSearchBean item) {
        // Types not listed here still get the word layout from getLayoutId but are left unbound.
        switch (item.getBeanType()) {
            case SearchEntranceBean.ITEM_ENTRANCE:
                bindEntrance(helper, (SearchEntranceBean) item);
                break;
            case BaseSearchBean.ITEM_LOCAL_APP:
                bindLocalApp(helper, (SearchLocalAppBean) item);
                break;
            // Both ITEM_NET_APP and ITEM_HOTWORD items must be SearchMatchedBean, or these casts
            // fail.
            case BaseSearchBean.ITEM_NET_APP:
                bindNetApp(helper, (SearchMatchedBean) item);
                break;
            case BaseSearchBean.ITEM_HOTWORD:
                bindHotWord(helper, (SearchMatchedBean) item);
                break;
            default:
                break;
        }
    }

    // 0 searches news, 1 the web
    private void bindEntrance(ViewHolderHelper helper, final SearchEntranceBean entrance) {
        helper.setText(R.id.search_entrance_title, entrance.getEntranceTitle());
        helper.setOnClickListener(R.id.search_entrance_root, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no handler, a tap on an entrance does nothing.
                if (searchHandler != null) {
                    searchHandler.searchByEntrance(entrance.getEntranceType());
                }
            }
        });
    }

    // A hot word with a click URL opens it, others are searched; the arrow puts the word in the box.
    private void bindHotWord(ViewHolderHelper helper, final SearchMatchedBean word) {
        helper.setText(R.id.search_word_title, word.getTitle());
        helper.setOnClickListener(R.id.search_word_root, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchHandler == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("FromSearch", true);
                if (TextUtils.isEmpty(word.getClickUrl())) {
                    searchHandler.searchKeyWordWithWeb(word.getTitle(), bundle, true);
                } else {
                    searchHandler.searchUrlWithWeb(word.getClickUrl(), bundle);
                }
                // Reached only when a handler exists, because the early return also skips the
                // report; both the search path and the URL path report the word's title and label
                // id.
                ReportUtils.reportWebsiteClick("搜索", word.getTitle(), word.getLableID());
            }
        });
        helper.setOnClickListener(R.id.search_word_fill, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchHandler != null) {
                    searchHandler.showWordInSearchBar(word.getTitle());
                }
            }
        });
    }

    private void bindLocalApp(ViewHolderHelper helper, final SearchLocalAppBean app) {
        try {
            // getApplicationIcon throws when the package cannot be found, so the gray rounded
            // placeholder is shown instead.
            helper.setImageDrawable(R.id.search_app_icon, ContextUtils.getPackManager().getApplicationIcon(app.getPackName()));
        } catch (Exception e) {
            helper.setImageResource(R.id.search_app_icon, R.drawable.default_corner_gray_rectangle);
        }
        helper.setText(R.id.search_app_name, app.getAppName());
        helper.setText(R.id.search_app_desc, mContext.getString(R.string.search_local_app));
        // Passing null disposes the stream of any network app this recycled row showed before, and
        // clears the tag, since a local app has no stream.
        Button button = releaseButton(helper, null);
        button.setText(R.string.search_app_open);
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonAppUtils.openAppByPackName(mContext, app.getPackName());
                ReportUtils.reportOpen(app);
            }
        };
        // The same listener is set on the button and on the whole row, so either one opens the app
        // and reports it.
        button.setOnClickListener(open);
        helper.setOnClickListener(R.id.search_app_root, open);
    }

    private void bindNetApp(ViewHolderHelper helper, final SearchMatchedBean app) {
        helper.setImageUrl(R.id.search_app_icon, app.getIcon(), R.drawable.default_corner_gray_rectangle, R.drawable.default_corner_gray_rectangle);
        helper.setText(R.id.search_app_name, TextUtils.isEmpty(app.getTitle()) ? app.getAppName() : app.getTitle());
        // Two decimals with Locale.ROOT keep the decimal point as ".", e.g. a size of 12.3456
        // shows "12.35MB".
        helper.setText(R.id.search_app_desc, String.format(Locale.ROOT, "%.2fMB", app.getSize()));
        // The detail screen receives the package name, source and class code as extras.
        helper.setOnClickListener(R.id.search_app_root, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AppDetailActivity.class);
                intent.putExtra("packageName", app.getPackName());
                intent.putExtra("source", app.getSource());
                intent.putExtra("classCode", app.getClassCode());
                mContext.startActivity(intent);
                ReportUtils.reportWebsiteClick("搜索", app.getTitle(), app.getLableID());
            }
        });
        // Releases both the previous bean's stream and this bean's own old one before a new
        // subscription is made below.
        final Button button = releaseButton(helper, app);
        // Installed apps, and apps with no download link, get an Open button that is enabled only
        // when the app is installed, so an uninstalled app with no link shows a disabled Open.
        if (app.isInstalled() || TextUtils.isEmpty(app.getDownlink())) {
            button.setText(R.string.search_app_open);
            button.setEnabled(app.isInstalled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonAppUtils.openAppByPackName(mContext, app.getPackName());
                }
            });
            // Returns early, so no download-status subscription is made for this row.
            return;
        }
        // The handler gets a new TextView that is never attached to the row, plus the row's real
        // button.
        final DownloadButtonHandler handler = new DownloadButtonHandler(new TextView(mContext), button);
        // Kept on the bean: SearchDetailFragment disposes it when the list changes.
        app.disposable = RxDownloadProvider.getRxDownLoad().receiveDownloadStatus(app.getDownlink())
                .subscribe(new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(DownloadEvent event) throws Exception {
                        // Each event goes to the handler first; while the event is STARTED, the
                        // button text is then overwritten with the percent from the download
                        // status.
                        handler.setEvent(event);
                        if (event.getFlag() == DownloadEvent.STARTED) {
                            button.setText(event.getDownloadStatus().getPercent());
                        }
                    }
                });
        // The DownloadBean and controller are rebuilt on every click from the bean's current
        // fields; the download is saved under the package name and set to auto-install.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DownloadBean bean = new DownloadBean.Builder(app.getDownlink())
                        .setSaveName(app.getPackName())
                        .setIconUrl(app.getIcon())
                        .setAppName(app.getAppName())
                        .setPackName(app.getPackName())
                        .setClassCode(app.getClassCode())
                        .setMD5(app.getMD5())
                        .setSource(app.getSource())
                        .setVersionName(app.getVerName())
                        .setVersionCode(app.getVerCode())
                        .setAppReportInterface(DownloadReporter.getInstance(mContext))
                        .setAutoInstall(true)
                        .build();
                final DownloadController controller = new DownloadController(mContext);
                // handleClick decides which callback runs; each callback maps to one controller
                // call, and install and open send their report first.
                handler.handleClick(new DownloadButtonHandler.ButtonActionListener() {
                    @Override
                    public void startDownload() {
                        controller.startDownload(bean);
                    }

                    @Override
                    public void pauseDownload() {
                        controller.pauseDownload(bean);
                    }

                    @Override
                    public void install() {
                        DownloadReporter.getInstance(mContext).installReport(bean.getSource(), bean.getPackName(), bean.getAppName(), bean.getClassCode());
                        controller.install(bean);
                    }

                    @Override
                    public void installed() {
                        DownloadReporter.getInstance(mContext).openReport(bean.getSource(), bean.getPackName(), bean.getAppName(), bean.getClassCode());
                        controller.open(bean);
                    }
                });
            }
        });
    }

    // A recycled row drops the status stream of the app it showed before.
    private Button releaseButton(ViewHolderHelper helper, SearchMatchedBean app) {
        Button button = helper.getView(R.id.search_app_btn);
        // The tag holds the SearchMatchedBean the row last showed, or null after a local app was
        // bound.
        Object old = button.getTag();
        // When the row is rebound to the same bean, this branch is skipped and that bean's stream
        // is disposed once, by the next line.
        if (old instanceof SearchMatchedBean && old != app) {
            Utils.dispose(((SearchMatchedBean) old).disposable);
        }
        // The bean's own previous stream is always disposed, because bindNetApp is about to
        // subscribe again and store the new Disposable on the bean.
        Utils.dispose(app == null ? null : app.disposable);
        button.setTag(app);
        // Re-enabled because the installed or no-link branch may have disabled the button for an
        // earlier bean.
        button.setEnabled(true);
        return button;
    }
}
