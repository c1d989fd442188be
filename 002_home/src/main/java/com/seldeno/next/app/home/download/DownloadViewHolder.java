/*
 * Shows one row of the download manager list. The constructor binds the views, wraps the action
 * button in a DownloadButtonHandler and opens a delete popup on long press. setData rebuilds a
 * DownloadBean from the record and subscribes to the status stream for the record's URL, sending
 * each event to the button handler and to the speed, size and progress views. A click lets the
 * handler pick start, pause or install from its last event, and start checks the network, asks for
 * Wi-Fi confirmation and requests storage permission before handing the bean to the download
 * service. Deleting disposes the stream, deletes the download with its file and removes the row.
 */
package com.seldeno.next.app.home.download;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldeno.next.app.home.R;
import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.app.home.download.ui.DownloadManagerActivity;
import com.seldeno.next.recycleview.AbstractAdapter;
import com.seldeno.next.recycleview.AbstractViewHolder;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.download.DownloadButtonHandler;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadStatus;
import com.seldeno.next.rxdownload.function.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class DownloadViewHolder extends AbstractViewHolder<DownloadItem> {
    @Bind(R.id.iv_icon_app_download)
    ImageView mImg;
    @Bind(R.id.tv_name_app_download)
    TextView mName;
    /**
     * Current row item; its disposable is replaced in every setData call and disposed in
     * deleteDownload.
     */
    private DownloadItem item;
    private Context context;

    @Bind(R.id.bt_app_download)
    Button bt_app_download;
    @Bind(R.id.tv_speed_app_download)
    TextView tv_speed_app_download;
    @Bind(R.id.tv_size_app_download)
    TextView tv_size_app_download;
    @Bind(R.id.downloading_progress)
    ProgressBar downloading_progress;


    private RxDownload rxDownload;
    private DownloadButtonHandler buttonHandler;
    private CommonTipDialog wifiTipDialog;
    private DownloadBean downloadBean;
    /**
     * Raw AbstractAdapter passed in by DownloadAdapter, used to remove this row after deletion and
     * to check whether the list became empty.
     */
    private AbstractAdapter adapter;

    public DownloadViewHolder(ViewGroup parent, AbstractAdapter adapter) {
        super(parent, R.layout.download_manager_item);
        ButterKnife.bind(this, itemView);

        this.adapter = adapter;
        context = parent.getContext();
        rxDownload = RxDownloadHolder.getRxDownLoad();
        //按钮代理者
        buttonHandler = new DownloadButtonHandler(new TextView(context), bt_app_download);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeletePopup(v);
                // Returning true consumes the long press so no regular click follows it.
                return true;
            }
        });
    }

    @Override
    public void setData(DownloadItem item) {
        this.item = item;
        //我的应用市场Logo 的显示
        if (AppContextUtils.getPackageName().equals(this.item.record.getPackName())) {
            // If the PackageManager lookup throws, the image view keeps whatever it showed before,
            // which in a recycled row is the previous item's image.
            try {
                Drawable drawable = AppContextUtils.getPackManager().getApplicationIcon(this.item.record.getPackName());
                this.mImg.setImageDrawable(drawable);
            } catch (Exception e) {
                //此异常理论上不会发生
            }
        } else {
            // Other apps load the icon from the record URL, with the given default and placeholder
            // drawables.
            ImageLoaderUtils.display(context, mImg, this.item.record.getIconUrl(), R.drawable.icon_app_default, R.drawable.default_corner_gray_rectangle);
        }
        mName.setText(this.item.record.getAppName());
        //初始化 DownloadBean
        downloadBean = new DownloadBean.Builder(this.item.record.getUrl())
                .setSaveName(this.item.record.getPackName())
                .setSavePath(null)
                .setIconUrl(this.item.record.getIconUrl())
                .setAppName(this.item.record.getAppName())
                .setPackName(this.item.record.getPackName())
                .setClassCode(this.item.record.getClassCode())
                .setMD5(this.item.record.getMD5())
                .setSource(this.item.record.getSource())
                .setAppReportInterface(AppReporter.getInstance(context))
                .setAutoInstall(true)
                .build();
        //根据URL去取得文件整体状态
        item.disposable = rxDownload.receiveDownloadStatus(item.record.getUrl())
                .subscribe(new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(DownloadEvent event) throws Exception {
                        // lastFlag starts at 0 and is logged only when the flag changes, so
                        // repeated events with the same flag produce no log line.
                        if (lastFlag != event.getFlag()) {
                            lastFlag = event.getFlag();
                            Utils.log("" + lastFlag);
                        }
                        //下载失败了
                        if (event.getFlag() == DownloadEvent.FAILED) {
                            Log.w("TAG", event.getError());
                        }

                        // Every event, failed ones included, reaches the handler first and then
                        // refreshes the progress views.
                        buttonHandler.setEvent(event);
                        updateProgressUi(event.getDownloadStatus(), event.getFlag());
                    }
                });
    }

    /**
     * Declared below its first use; the anonymous consumer reads it through the holder instance.
     */
    private int lastFlag;

    @OnClick(R.id.bt_app_download)
    public void onClick() {
        // The handler chooses which of the four callbacks runs based on the event it last
        // received; installed does nothing.
        buttonHandler.handleClick(new DownloadButtonHandler.ButtonActionListener() {
            @Override
            public void startDownload() {
                checkNetworkAndDownload();
            }

            @Override
            public void pauseDownload() {
                pauseAppDownload();
            }

            @Override
            public void install() {
                //安装点击上报
                AppReporter.getInstance(context).installReport(downloadBean.getSource()
                        , downloadBean.getPackName(), downloadBean.getAppName(), downloadBean.getClassCode()
                );
                // Installs from the file of the record URL straight away after the install click
                // report, with no MD5 check on this path.
                Utils.installApk(context, item.record.getUrl());
            }

            @Override
            public void installed() {
            }
        });
    }


    private void updateProgressUi(DownloadStatus curDownload
            , int flag) {
        // Speed is shown only while the flag is STARTED; every other state shows "0KB/S".
        String speedPerSecond = "0KB/S";
        if (flag == DownloadEvent.STARTED) {
            speedPerSecond = curDownload.getRate();
        }
        tv_speed_app_download.setText(speedPerSecond);
        tv_size_app_download.setText(curDownload.getFormatStatusString());
        //是否使用不明确的进度条
        downloading_progress.setIndeterminate(curDownload.isChunked);
        // Both sizes are cast from long to int, so a value above 2147483647 bytes wraps around;
        // for 1048576 of 4194304 bytes the bar stands at a quarter.
        downloading_progress.setMax((int) curDownload.getTotalSize());
        downloading_progress.setProgress((int) curDownload.getDownloadSize());
    }

    private void checkNetworkAndDownload() {
        //网络是否已连接
        if (NetWorkUtils.hasNetwork(context)) {
            //是否是wifi链接
            if (!NetWorkUtils.isWifi(context)) {
                // Created once per holder and reused; its text and button listener are set again
                // on every show.
                if (wifiTipDialog == null) {
                    wifiTipDialog = new CommonTipDialog(context);
                }
                wifiTipDialog.setContentText(context.getString(R.string.download_no_wifi_confirm));
                wifiTipDialog.show();
                wifiTipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                    @Override
                    public void onCancelClick(View view) {
                    }

                    @Override
                    public void onConfirmClick(View view) {
                        // Only confirm starts the download; the cancel callback does nothing here.
                        downloadWithPermission();
                    }
                });
            } else {
                downloadWithPermission();
            }
        } else {
            // Without any network only a toast appears and no download starts.
            ToastUitl.show("无网络" , Toast.LENGTH_SHORT);
        }
    }

    private void downloadWithPermission() {
        RxPermissions.getInstance(context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // A denial turns into an error, so transformService never receives an item
                        // and the download does not start; the error consumer below only logs it.
                        if (!granted) {
                            throw new RuntimeException("no permission");
                        }
                    }
                })
                .compose(rxDownload.transformService(downloadBean))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object s) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.w("TAG", throwable);
                    }
                });
    }

    /**
     * 暂停。通过service 暂停下载
     */
    private void pauseAppDownload() {
        // Pausing is keyed by the record URL and its result is not observed; the new state arrives
        // through the status stream.
        rxDownload.pauseServiceDownload(item.record.getUrl()).subscribe();
    }

    private PopupWindow deletePopup;

    private void showDeletePopup(View v) {
        // The content view is inflated on every long press, while the PopupWindow itself is built
        // only when none exists.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popu_download_task_delete, null);
        // 参数初始化
        if (deletePopup == null) {
            deletePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        deletePopup.setBackgroundDrawable(new ColorDrawable());//点击外部消失
        deletePopup.setAnimationStyle(R.style.AnimationTopRight);
        //重新测量布局
        //这段代码很重要。如果提前不measure的话 measuredHeight/measuredWidth
        // 和getMeasuredWidth()=0,getHeight=0
        v.measure(0, 0);
        contentView.measure(0, 0);
        // Offset example: screen 1080 and popup 300 wide give x = 390, centering it on a row that
        // starts at the left screen edge; a 200-pixel row with a 100-pixel popup gives y = -(200 -
        // 50) = -150, placing the popup top 50 pixels below the row's top.
        deletePopup.showAsDropDown(v
                , (DisplayUtil.getScreenWidth(context) - contentView.getMeasuredWidth()) / 2
                , -(v.getHeight() - contentView.getMeasuredHeight() / 2));

        deletePopup.setOutsideTouchable(true);// 设置允许在外点击消失

        // 删除下载任务
        contentView.findViewById(R.id.bt_downloading_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling the field makes the next long press build a fresh popup.
                if (deletePopup != null && deletePopup.isShowing()) {
                    deletePopup.dismiss();
                    deletePopup = null;
                }
                deleteDownload();
            }
        });


    }

    private void deleteDownload() {
        // Disposing first stops status events from updating this row while the deletion runs.
        Utils.dispose(item.disposable);
        //立刻执行，并删除数据及文件
        rxDownload.deleteServiceDownload(item.record.getUrl(), true)
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        adapter.remove(getAdapterPosition());
                        bt_app_download.setVisibility(View.GONE);
                        // When the last row goes the host shows its empty view; the cast requires
                        // the row's context to be a DownloadManagerActivity.
                        if (adapter.getData().size() == 0) {
                            ((DownloadManagerActivity) context).showEmptyView();
                        }
                    }
                })
                .subscribe();
    }
}
