/*
 * Binds one row of the download manager list to a download record and keeps that row live. setData
 * picks the icon, builds the DownloadBean and subscribes to the download's status stream; the
 * stream's events drive the progress views and the button handler. Button clicks go through
 * DownloadButtonHandler, which calls back to start (after network, Wi-Fi and storage-permission
 * checks), pause or install. A long press offers a delete popup, which disposes the subscription,
 * deletes the download and removes the row. When a web-app download completes, the real package
 * details are read from the APK and stored.
 */
package com.seldeno.next.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.download.ui.DownloadManagerActivity;
import com.seldeno.next.recycleview.AbstractAdapter;
import com.seldeno.next.recycleview.AbstractViewHolder;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadStatus;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.FileUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;

public class DownloadViewHolder extends AbstractViewHolder<DownloadItem> implements View.OnClickListener {
    private ImageView iconView;
    private TextView nameView;
    private TextView speedView;
    private TextView sizeView;
    private RxDownload rxDownload;
    private Button downloadButton;
    /**
     * Decides what a button click means from the events fed to it in setData. The TextView it is
     * given alongside the button is created fresh and never added to this row's layout.
     */
    private DownloadButtonHandler actionHandler;
    private Context context;
    /**
     * Row currently bound. Its disposable holds the status subscription so that deleteDownload can
     * stop it.
     */
    private DownloadItem downloadItem;
    private ProgressBar progressBar;
    private CommonTipDialog tipDialog;
    /**
     * Last event flag seen; used only so that a flag is logged once when it changes.
     */
    private int lastEventFlag;
    private AbstractAdapter adapter;
    /**
     * Kept between long presses and set back to null after a delete, so the next long press builds
     * a new window.
     */
    private PopupWindow deletePopup;
    /**
     * Built in setData from the record; it is used to start the download and to fill the install
     * report.
     */
    private DownloadBean downloadBean;

    public DownloadViewHolder(ViewGroup itemView, AbstractAdapter adapter) {
        super(itemView, R.layout.download_manager_item);
        bindViews(this.itemView);
        this.adapter = adapter;
        context = itemView.getContext();
        rxDownload = RxDownloadProvider.getRxDownLoad();
        actionHandler = new DownloadButtonHandler(new TextView(context), downloadButton);
        // Returning true consumes the long press, so it does not also count as a click.
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeletePopup(v);
                return true;
            }
        });
    }

    private void bindViews(View contentView) {
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon_app_download);
        nameView = (TextView) contentView.findViewById(R.id.tv_name_app_download);
        downloadButton = (Button) contentView.findViewById(R.id.bt_app_download);
        downloadButton.setOnClickListener(this);
        speedView = (TextView) contentView.findViewById(R.id.tv_speed_app_download);
        sizeView = (TextView) contentView.findViewById(R.id.tv_size_app_download);
        progressBar = (ProgressBar) contentView.findViewById(R.id.downloading_progress);
    }

    @Override
    public void setData(DownloadItem data) {
        this.downloadItem = data;
        // When the item or its record is null, the row keeps its previous views and no status
        // subscription is made.
        if (null == downloadItem || null == this.downloadItem.record) {
            return;
        }
        try {
            // Icon source order: this app's own package shows its installed icon from the package
            // manager. Otherwise the record's icon URL is loaded with gray placeholders, and
            // failing that a fixed gray placeholder is shown.
            if (null != downloadItem && null != downloadItem.record && null != ContextUtils.getPackageName() && ContextUtils.getPackageName().equals(downloadItem.record.getPackName())) {
                Drawable drawable = ContextUtils.getPackManager().getApplicationIcon(downloadItem.record.getPackName());
                iconView.setImageDrawable(drawable);
            } else if (null != downloadItem && null != downloadItem.record && !TextUtils.isEmpty(downloadItem.record.getIconUrl())) {
                ImageLoaderUtils.display(context, iconView, downloadItem.record.getIconUrl(), R.drawable.default_gray_rectangle, R.drawable.default_corner_gray_rectangle);
            } else {
                iconView.setImageResource(R.drawable.default_corner_gray_rectangle);
            }

            nameView.setText(downloadItem.record.getAppName());
            // Web-app downloads are saved under the record's save name; all others use the package
            // name as the save name. Auto-install is on, and DownloadReporter receives the
            // life-cycle reports.
            this.downloadBean = new DownloadBean.Builder(downloadItem.record.getUrl())
                    .setSaveName("WEB_APP_SOURCE".equals(downloadItem.record.getSource()) ? downloadItem.record.getSaveName() : downloadItem.record.getPackName())
                    .setSavePath(null)
                    .setIconUrl(downloadItem.record.getIconUrl())
                    .setAppName(downloadItem.record.getAppName())
                    .setPackName(downloadItem.record.getPackName())
                    .setClassCode(downloadItem.record.getClassCode())
                    .setMD5(downloadItem.record.getMD5())
                    .setSource(downloadItem.record.getSource())
                    .setAppReportInterface(DownloadReporter.getInstance(context))
                    .setAutoInstall(true)
                    .setVersionName(downloadItem.record.getVersionName())
                    .setVersionCode(downloadItem.record.getVersionCode())
                    .build();
            // Every status event for this URL updates the button handler and the progress views.
            // The disposable is stored on the item so that deleting the row can end the stream.
            downloadItem.disposable = rxDownload.receiveDownloadStatus(downloadItem.record.getUrl()).subscribe(new Consumer<DownloadEvent>() {
                @Override
                public void accept(DownloadEvent event) throws Exception {
                    // Logging happens only on a flag change, so a long run of progress events with
                    // the same flag logs once.
                    if (lastEventFlag != event.getFlag()) {
                        lastEventFlag = event.getFlag();
                        Utils.log("" + lastEventFlag);
                    }
                    if (event.getFlag() == DownloadEvent.FAILED) {
                        Log.w("TAG", event.getError());
                    }
                    actionHandler.setEvent(event);
                    updateProgress(event.getDownloadStatus(), event.getFlag());
                    // A completed web-app download only reveals its real package name, label and
                    // version from the APK itself, so they are read from the file here.
                    if (event.getFlag() == DownloadEvent.COMPLETED && "WEB_APP_SOURCE".equals(downloadBean.getSource())){
                        updateApkInfo(downloadBean.getSaveName(),downloadBean.getUrl());
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding is printed and swallowed, which can leave the row partly
            // filled.
            e.printStackTrace();
        }
    }

    /**
     * Speed shows the live rate only while the flag is STARTED; every other state shows 0KB/S.
     * Sizes are cast to int for the bar, and a chunked status makes the bar indeterminate.
     */
    private void updateProgress(DownloadStatus status, int flag) {
        String speed = "0KB/S";
        if (flag == DownloadEvent.STARTED) {
            speed = status.getRate();
        }
        speedView.setText(speed);
        sizeView.setText(status.getFormatStatusString());
        progressBar.setIndeterminate(status.isChunked);
        progressBar.setMax((int) status.getTotalSize());
        progressBar.setProgress((int) status.getDownloadSize());
    }

    private void onDownloadClick() {
        // With no network a toast is shown. On a non-Wi-Fi network the user is asked first, with
        // one dialog reused per row, and only its confirm button starts the download. On Wi-Fi the
        // download starts at once.
        if (NetWorkUtils.hasNetwork(context)){
            if (!NetWorkUtils.isWifi(context)){
                if (null == tipDialog) {
                    tipDialog = new CommonTipDialog(context);
                }
                tipDialog.setSingleButton(false);
                tipDialog.setContentText(context.getString(R.string.download_no_wifi_confirm));
                tipDialog.show();
                tipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                    @Override
                    public void onCancelClick(View view) {}

                    @Override
                    public void onConfirmClick(View view) {
                        requestPermissionAndDownload();
                    }
                });
            } else {
                requestPermissionAndDownload();
            }
        } else {
            ToastUitl.show("无网络", Toast.LENGTH_SHORT);
        }
    }

    @SuppressWarnings("all")
    private void requestPermissionAndDownload() {
        // Requests storage write permission, then passes the result through the download service
        // transformer for downloadBean. Emitted states are ignored and errors are only logged.
        RxPermissions.getInstance(context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // A denial throws instead of passing false on, which turns the stream into
                        // an error, so the transformer never receives a granted value to start
                        // from.
                        if (!granted) {
                            throw new RuntimeException("no permission");
                        }
                    }
                })
                .compose(rxDownload.<Boolean>transformService(downloadBean))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object state) throws Exception {}
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.loge(throwable.getMessage());
                    }
                });
    }
    private void pauseServiceDownload() {
        // Pauses by URL without observing the result.
        rxDownload.pauseServiceDownload(downloadItem.record.getUrl()).subscribe();
    }

    /**
     * Shows a popup holding only a delete button, centered horizontally on the screen and
     * vertically on the long-pressed row.
     */
    private void showDeletePopup(View anchor) {
        // 长按只弹出删除按钮
        View contentView = LayoutInflater.from(context).inflate(R.layout.popu_download_task_delete, null);

        // The window is created only while deletePopup is null.
        if (deletePopup == null) {
            deletePopup = new PopupWindow(
                    contentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true
            );
        }

        // 设置背景后点其他地方好消失
        deletePopup.setBackgroundDrawable(new ColorDrawable());
        deletePopup.setAnimationStyle(R.style.Animation_Popup);

        anchor.measure(0, 0);
        //计算要弹出的菜单底部的X坐标是多少
        if (contentView != null){
            // Measuring with unspecified specs gives the content a size before it has ever been
            // shown, which the offsets below depend on.
            contentView.measure(0,0);
        }
        // Example: with a 1080 px screen, a 200×80 px popup and a 160 px row, offsetX = (1080 -
        // 200) / 2 = 440 from the row's left edge. offsetY = 160 - 80 / 2 = 120, and dropping down
        // by -120 puts the popup's top 40 px below the row's top, so both centers line up.
        int offsetX = (DisplayUtil.getScreenWidth(context)-contentView.getMeasuredWidth())/2;
        //计算要弹出的菜单底部的y坐标是多少
        int offsetY = anchor.getHeight() - contentView.getMeasuredHeight()/2;
        //展示当前popupwindow
        deletePopup.showAsDropDown(anchor,offsetX,-offsetY);
        deletePopup.setOutsideTouchable(true);
        // Tapping delete dismisses and forgets the popup before deleting the row's download.
        contentView.findViewById(R.id.bt_downloading_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deletePopup && deletePopup.isShowing()){
                    deletePopup.dismiss();
                    deletePopup = null;
                }
                deleteDownload();
            }
        });
    }

    private void deleteDownload() {
        // The status subscription is disposed first, so no further events touch this row's views
        // once the delete starts.
        Utils.dispose(downloadItem.disposable);
        rxDownload
                .deleteServiceDownload(downloadItem.record.getUrl(), true)
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        adapter.remove(getAdapterPosition());
                        downloadButton.setVisibility(View.GONE);
                        if (adapter.getData().size() == 0){
                            ((DownloadManagerActivity)context).showEmptyView();
                        }
                    }
                })
                .subscribe();

        // 删除下载的临时apk文件
        if (!TextUtils.isEmpty(downloadItem.record.getPackName()) && downloadItem.record.getPackName().equals(ContextUtils.getPackageName())) {
            // For this app's own package, the partial .temp file and the finished .apk at the
            // fixed download-dir + package path are removed as well.
            String dir = FileUtils.getDir(FileUtils.FileDirType.DOWNLOAD);
            File tempApk = new File(dir.concat(ContextUtils.getPackageName()).concat(".temp"));
            if (tempApk.exists()) {
                tempApk.delete();
            }
            File apk = new File(dir.concat(ContextUtils.getPackageName()).concat(".apk"));
            if (apk.exists()) {
                apk.delete();
            }
        }
    }

    private void updateApkInfo(String saveName,String url) {
        // Reads the package name, label, version and icon from the archive at the first path for
        // saveName under the save path. If the package manager cannot parse the archive, nothing
        // changes.
        String filePath = Utils.getPaths(saveName, RxDownloadProvider.savePath)[0];
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source dirs at the archive lets loadLabel and getApplicationIcon read
            // resources from a file that is not installed.
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            String apkName = packageInfo.applicationInfo.loadLabel(pm).toString();
            String packageName = appInfo.packageName;  //得到安装的包名
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            LogUtils.loge("apkName:"+apkName+",packageName:"+packageName+",versionName:"+versionName+",versionCode:"+versionCode);
            Drawable appIcon = pm.getApplicationIcon(appInfo);
            iconView.setImageDrawable(appIcon);
            nameView.setText(apkName);
            // The record is updated in memory, and the same values are saved through
            // updateWebAppInfo, keyed by the download URL.
            downloadItem.record.setPackName(packageName);
            downloadItem.record.setAppName(apkName);
            downloadItem.record.setVersionName(versionName);
            downloadItem.record.setVersionCode(String.valueOf(versionCode));
            rxDownload.updateWebAppInfo(url, packageName, apkName, versionName, String.valueOf(versionCode));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the download button is handled; the handler decides which of the four callbacks
        // below to call.
        if (v.getId() == R.id.bt_app_download) {
            actionHandler.handleClick(new DownloadButtonHandler.ButtonActionListener() {
                @Override
                public void startDownload() {
                    onDownloadClick();
                }

                @Override
                public void pauseDownload() {
                    pauseServiceDownload();
                }

                @Override
                public void install() {
                    // Sends the type 2 install report first, then installs using the record's URL.
                    DownloadReporter.getInstance(context).installReport(downloadBean.getSource(),downloadBean.getPackName(),downloadBean.getAppName(),downloadBean.getClassCode());
                    Utils.installApk(context, downloadItem.record.getUrl());
                }

                @Override
                public void installed() {}

            });
        }
    }
}
