/*
 * Handles clicks on locally served ads in a news list. After two statistics reports it dispatches
 * on the ad's action type to open a web page, open an app detail screen, or launch or download an
 * app. App data is parsed from the bean's JSON callbackExtra into LocalAdBean. Downloads pass a
 * network check that asks for confirmation when not on Wi-Fi, using one dialog kept per handler
 * instance, then a storage-permission request, then the download service. readyForDownload runs
 * the same flow for callers that hold the app fields in a string array.
 */
package com.seldeno.next.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.seldeno.next.R;
import com.seldeno.next.bean.LocalAdBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.commonutils.CommonAppUtils;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class LocalAdClickHandler {
    /**
     * Created lazily with the context of the first non-Wi-Fi download and reused afterwards, so it
     * stays bound to that first context; its button listener is replaced on every use.
     */
    private CommonTipDialog tipDialog;

    /**
     * 处理本地广告点击：0 打开网页，1 打开应用详情，2 直接下载应用
     */
    public boolean handleLocalAd(Context context, NewsMixedListBean.NewsMixedBean newsBean, int placeId,
                                 String source, boolean fromHomeNews) {
        boolean handled = false;
        // Only beans typed exactly "local_AD" are handled; a null bean or any other type returns
        // false without reporting.
        if (newsBean != null && "local_AD".equals(newsBean.getType())) {
            // Both reports fire before dispatch, so a click is counted even when the action type
            // is unknown or handling does nothing.
            ReportUtils.reportAdvertStatistics(placeId, source, newsBean.getAdSourceType(), newsBean.getNid(), 1);
            ReportUtils.adRequestShowClickReport(1, 31, 1, newsBean.getNid(), "local_AD");

            int actionType = newsBean.getActionType();
            // Action types other than 0, 1 and 2 fall through, and the method returns false.
            switch (actionType) {
                case 0:
                    handled = handleH5(context, newsBean, fromHomeNews);
                    break;
                case 1:
                    handled = handleAppDetail(context, newsBean);
                    break;
                case 2:
                    handled = handleAppDownload(context, newsBean);
                    break;
            }
        }
        return handled;
    }

    /**
     * Always returns true. The entry flag tells the web screen whether it came from home news or
     * hot words, and the whole bean travels as a Serializable extra.
     */
    public boolean handleH5(Context context, NewsMixedListBean.NewsMixedBean newsBean, boolean fromHomeNews) {
        Intent intent = new Intent(context, WebSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", newsBean.getDetailUrl());
        if (fromHomeNews) {
            bundle.putBoolean("FromHomeNews", true);
        } else {
            bundle.putBoolean("FromHotWords", true);
        }
        bundle.putString("to_detail_description", newsBean.getDescription());
        bundle.putString("to_detail_icon_url", newsBean.getImageUrl());
        bundle.putSerializable("to_detail_news_bean", newsBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return true;
    }

    public boolean handleAppDetail(Context context, NewsMixedListBean.NewsMixedBean newsBean) {
        boolean handled = false;
        // Returns true whenever callbackExtra is non-empty, even if parsing yields null or a field
        // is blank and no screen opens; only an empty callbackExtra returns false.
        if (!TextUtils.isEmpty(newsBean.getCallbackExtra())) {
            LocalAdBean localAdBean = JsonUtils.fromJson(newsBean.getCallbackExtra(), LocalAdBean.class);
            if (localAdBean != null) {
                LocalAdBean.ExtDataBean extDataBean = localAdBean.getExtData();
                // The detail screen is started only when package name, source and class code are
                // all non-empty.
                if (extDataBean != null && !TextUtils.isEmpty(extDataBean.getPackName())
                        && !TextUtils.isEmpty(extDataBean.getSource()) && !TextUtils.isEmpty(extDataBean.getClassCode())) {
                    Intent appDetailIntent = new Intent(context, AppDetailActivity.class);
                    appDetailIntent.putExtra("packageName", extDataBean.getPackName());
                    appDetailIntent.putExtra("source", extDataBean.getSource());
                    appDetailIntent.putExtra("classCode", extDataBean.getClassCode());
                    context.startActivity(appDetailIntent);
                }
            }
            handled = true;
        }
        return handled;
    }

    private boolean handleAppDownload(final Context context, NewsMixedListBean.NewsMixedBean newsBean) {
        LogUtils.logd("点击 应用直接下载");
        boolean handled = false;
        if (!TextUtils.isEmpty(newsBean.getCallbackExtra())) {
            LocalAdBean localAdBean = JsonUtils.fromJson(newsBean.getCallbackExtra(), LocalAdBean.class);
            if (localAdBean != null) {
                LocalAdBean.ExtDataBean extDataBean = localAdBean.getExtData();
                if (extDataBean != null) {
                    // Because of short-circuiting, verCode is parsed only when the app is
                    // installed, and then it must be an int string. E.g. installed version 12
                    // against ad "10" opens the app, while installed 9 goes on to download.
                    if (AppInstallUtil.isAppInstall(extDataBean.getPackName())
                            && AppInstallUtil.getInstalledAppVersionCode(ContextUtils.getContext(),
                            extDataBean.getPackName()) >= Integer.valueOf(extDataBean.getVerCode())) {
                        // 已安装且版本不低于广告版本时直接打开应用
                        CommonAppUtils.openAppByPackName(context, extDataBean.getPackName());
                    } else {

                        // Saves under the package name with a null save path and auto-install on,
                        // and passes DownloadReporter as the report interface.
                        DownloadBean bean = new DownloadBean.Builder(extDataBean.getDownUrl())
                                .setSaveName(extDataBean.getPackName())
                                .setSavePath(null)
                                .setIconUrl(extDataBean.getIcon())
                                .setAppName(extDataBean.getAppName())
                                .setPackName(extDataBean.getPackName())
                                .setClassCode(extDataBean.getClassCode())
                                .setMD5(extDataBean.getMd5())
                                .setSource(extDataBean.getSource())
                                .setAppReportInterface(DownloadReporter.getInstance(context))
                                .setAutoInstall(true)
                                .setVersionName(extDataBean.getVerName())
                                .setVersionCode(extDataBean.getVerCode()).build();
                        checkWifiAndDownload(context, bean);
                    }
                }
            }
            // As in handleAppDetail, the result is true once callbackExtra is non-empty, whatever
            // happens after.
            handled = true;
        }
        return handled;
    }

    private void checkWifiAndDownload(final Context context, final DownloadBean bean) {
        // With no network only a toast is shown; on a non-Wi-Fi network the download waits for the
        // user to confirm, and cancelling does nothing.
        if (NetWorkUtils.hasNetwork(context)) {
            if (!NetWorkUtils.isWifi(context)) {
                if (tipDialog == null) {
                    tipDialog = new CommonTipDialog(context);
                }
                tipDialog.setSingleButton(false);
                tipDialog.setContentText(context.getString(R.string.download_no_wifi_confirm));
                tipDialog.show();
                // The listener is set after show() and replaces any earlier one, so confirming
                // starts the bean from the most recent call.
                tipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                    @Override
                    public void onConfirmClick(View view) {
                        startDownload(context, bean);
                    }

                    @Override
                    public void onCancelClick(View view) {

                    }
                });
            } else {
                startDownload(context,bean);
            }
        } else {
            ToastUitl.show("无网络", Toast.LENGTH_SHORT);
        }
    }

    private void startDownload(Context context,DownloadBean bean) {
        LogUtils.logd("toDownload");
        // The start flag guards the toast, the start report and the badge event so they happen
        // once per bean, while the permission request and download below run on every call.
        if (!bean.isStartDownloaded()) {
            LogUtils.loge("to Report download");
            bean.setStartDownloaded(true);
            ToastUitl.showShort(String.format("%s 应用正在下载", bean.getAppName()));
            DownloadReporter.getInstance(context).startDownloadReport(bean.getSource(),
                    bean.getPackName(), bean.getAppName(), bean.getClassCode(), 0.00);
            // 发出添加红点的通知
            RxBus.getInstance().post("RX_BUS_DOWNLOAD_ADD_BADGE", "");
        }

        // A denied permission throws inside doOnNext, so the stream errors before the download
        // service acts and the error consumer receives it.
        RxPermissions.getInstance(context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            throw new RuntimeException("no permission");
                        }
                    }
                })
                .compose(RxDownloadProvider.getRxDownLoad()
                        .transformService(bean))
                .subscribe(new Consumer<Object>() {
                    // Emissions from the download service are ignored here.
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors, including a permission denial, are only logged; the user sees no
                        // message.
                        LogUtils.loge(throwable.getMessage());
                    }
                });
    }

    /**
     * Same network and confirmation flow as checkWifiAndDownload, sharing its dialog, but the bean
     * is built only after the checks pass.
     */
    public void readyForDownload(final Context context, final String[] infos) {
        if (NetWorkUtils.hasNetwork(context)) {
            if (!NetWorkUtils.isWifi(context)) {
                if (tipDialog == null) {
                    tipDialog = new CommonTipDialog(context);
                }
                tipDialog.setSingleButton(false);
                tipDialog.setContentText(context.getString(R.string.download_no_wifi_confirm));
                tipDialog.show();
                tipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                    @Override
                    public void onConfirmClick(View view) {
                        startDownloadFromArray(context, infos);
                    }

                    @Override
                    public void onCancelClick(View view) {

                    }
                });
            } else {
                startDownloadFromArray(context, infos);
            }
        } else {
            ToastUitl.show("无网络", Toast.LENGTH_SHORT);
        }
    }

    /**
     * infos must hold at least nine entries in this order: app name, package name, source, class
     * code, download URL, icon URL, MD5, version name, version code; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void startDownloadFromArray(Context context, String[] infos) {
        //下载
        String appName = infos[0];
        String packname = infos[1];
        String source = infos[2];
        String classcode = infos[3];
        String downUrl = infos[4];
        String iconUrl = infos[5];
        String md5 = infos[6];
        String verName = infos[7];
        String verCode = infos[8];
        // Built with the same builder settings as in handleAppDownload, so both paths download the
        // same way.
        DownloadBean bean = new DownloadBean.Builder(downUrl)
                .setSaveName(packname)
                .setSavePath(null)
                .setIconUrl(iconUrl)
                .setAppName(appName)
                .setPackName(packname)
                .setClassCode(classcode)
                .setMD5(md5)
                .setSource(source)
                .setAppReportInterface(DownloadReporter.getInstance(context))
                .setAutoInstall(true)
                .setVersionName(verName)
                .setVersionCode(verCode).build();
        startDownload(context, bean);
    }
}
