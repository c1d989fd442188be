/*
 * Renders one app detail row and drives its download button. setData fills the views, rebuilds the
 * screenshot strip, builds a DownloadBean, looks up any earlier download record, then either shows
 * an open button or subscribes to download status events that feed the DownloadButtonHandler. A
 * click opens an installed app or lets the handler pick start, pause or install. Starting checks
 * network and Wi-Fi, reports the first start, requests storage permission and hands the bean to
 * the download service. setData must run before any click, because the click paths read entity and
 * downloadBean.
 */
package com.seldeno.next.app.home.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldeno.next.app.home.R;
import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.app.home.download.AppReporter;
import com.seldeno.next.download.DownloadButtonHandler;
import com.seldeno.next.app.home.download.RxDownloadHolder;
import com.seldeno.next.recycleview.AbstractViewHolder;
import com.seldeno.next.app.home.ui.GalleryBigPictureActivity;
import com.seldeno.next.app.home.util.AppInstallUtils;
import com.seldeno.next.common.commonutils.CommonAppUtils;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.rxdownload.function.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class AppDetailListViewHolder extends AbstractViewHolder<AppDetailData.AppDetailEntity> {
    /**
     * Taken from the parent in the constructor; used for image loading, dialogs, strings, the
     * popup and starting the gallery activity.
     */
    private Context context;
    /**
     * Created on the first showMorePopup call and reused with new content after that; it is set
     * back to null when the close icon dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * Shared instance from RxDownloadHolder; used for the record lookup, status events, pause and
     * start.
     */
    private RxDownload rxDownload;//rxDownload对象
    /**
     * This and the following view fields are filled by ButterKnife.bind in the constructor.
     */
    @Bind(R.id.iv_app_detail_item_icon)
    ImageView iv_app_detail_item_icon;
   @Bind(R.id.tv_app_detail_item_name)
    TextView tv_app_detail_item_name;
  @Bind(R.id.rb_app_detail_item_rank)
    RatingBar rb_app_detail_item_rank;    @Bind(R.id.tv_app_detail_item_size)
    TextView tv_app_detail_item_size;
   @Bind(R.id.tv_app_detail_item_source)
    TextView tv_app_detail_item_source;
  @Bind(R.id.bt_app_detail_item_download)
    Button bt_app_detail_item_download;
   @Bind(R.id.ll_pictures)
    LinearLayout ll_pictures;
  @Bind(R.id.tv_app_detail_item_content_detail)
    TextView tv_app_detail_item_content_detail;
    /**
     * Status subscription for the currently bound app. setData disposes it before making a new one
     * and also stores it on the entity.
     */
    public Disposable downloadDisposable;

    /**
     * Starts at 0 and is only compared and logged, so only changes of flag are logged.
     */
    private int downloadFlag;//当前下载的状态

    /**
     * Rebuilt on each setData; its startDownloaded flag is set later by the record lookup.
     */
    private DownloadBean downloadBean;//下载的实体
    /**
     * Maps status events to the button's state and, on click, chooses which ButtonActionListener
     * method to call.
     */
    private DownloadButtonHandler buttonHandler;
    /**
     * Last entity passed to setData; read by the click and popup handlers.
     */
    private AppDetailData.AppDetailEntity entity;
    public AppDetailListViewHolder(ViewGroup parent) {
        super(parent, R.layout.app_detail_item);
        // Binding must run first, because the button handler below is given
        // bt_app_detail_item_download, which is null until bound.
        ButterKnife.bind(this,itemView);
        context=parent.getContext();
        rxDownload = RxDownloadHolder.getRxDownLoad();
        TextView textView = new TextView(context);
        // The handler gets a TextView created here that is not added to the row, together with the
        // real download button.
        buttonHandler = new DownloadButtonHandler(textView, bt_app_detail_item_download);
    }



    @Override
    public void setData(final AppDetailData.AppDetailEntity appEntity) {
        entity=appEntity;
        // The same gray placeholder is passed for both image slots of the loader.
        ImageLoaderUtils.display(context,iv_app_detail_item_icon,appEntity.getIcon(), R.drawable.default_corner_gray_rectangle, R.drawable.default_corner_gray_rectangle);
        tv_app_detail_item_name.setText(appEntity.getAppName());
        // Size text is the value followed by M, so a size of 12 is shown as 12M.
        tv_app_detail_item_size.setText(String.valueOf(appEntity.getSize()).concat("M"));
        tv_app_detail_item_source.setText(context.getString(R.string.source_tag).concat(appEntity.getSource()));
        // The rating is halved before it reaches the RatingBar, so an entity rating of 8 shows as
        // 4.0.
        rb_app_detail_item_rank.setRating(appEntity.getRating()/2.0f);
        // Content is parsed as HTML, so its markup is rendered and not shown as raw text.
        tv_app_detail_item_content_detail.setText(Html.fromHtml(appEntity.getContent()));
        setShortcutGallery(appEntity.getDetailImgs());

       // The bean is keyed by the download URL and saved under the package name;
       // setAutoInstall(true) asks for installation once the download finishes.
       downloadBean = new DownloadBean.Builder(appEntity.getDownUrl())
                .setSaveName(appEntity.getPackName())//保存的名字
                .setSavePath(null)
                .setIconUrl(appEntity.getIcon())
                .setAppName(appEntity.getAppName())
                .setPackName(appEntity.getPackName())
                .setClassCode(appEntity.getClassCode())
                .setMD5(appEntity.getMd5())
                .setSource(appEntity.getSource())
               .setAppReportInterface(AppReporter.getInstance(context))
                .setAutoInstall(true)//自动安装
                .build();
       //query if app has started download before.
        rxDownload.getDownloadRecord(appEntity.getDownUrl())
                .subscribe(new Observer<DownloadRecord>(){

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DownloadRecord o) {
                        // The record counts as started only if it exists and has a non-empty URL;
                        // startAppDownload skips the start report when this is true.
                        boolean isStartedDownload=false;

                        if (o !=null&&!TextUtils.isEmpty(o.getUrl())) {
                            isStartedDownload=true;
                        }

                        // The answer arrives asynchronously, so a click before it arrives sees the
                        // flag as the builder left it.
                        downloadBean.setStartDownloaded(isStartedDownload);
                        LogUtils.loge(appEntity.getAppName()+",isStartedDownload:"+isStartedDownload);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the flag keeps its built value; the error is only logged.
                        LogUtils.loge(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });


        // The app counts as installed if either the entity flag or the package lookup says so. In
        // that case any status subscription kept on the entity, and the one this holder kept from
        // an earlier app, is dropped.
        if(appEntity.isInstalled()||AppInstallUtils.isAppInstall(appEntity.getPackName())){

            // Installed apps show the open label and open background; no status subscription stays
            // active for them.
            bt_app_detail_item_download.setText(context.getString(R.string.open));
            bt_app_detail_item_download.setBackgroundResource(R.drawable.down_btn_open_bg);
            Utils.dispose(appEntity.disposable);
            Utils.dispose(downloadDisposable);
        }else{

            Utils.log(entity.getDownUrl());
            // The previous subscription is disposed first, because a recycled holder would
            // otherwise keep updating this button with another app's events.
            Utils.dispose(downloadDisposable);
            downloadDisposable =rxDownload.receiveDownloadStatus(entity.getDownUrl())
                .subscribe(new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(DownloadEvent event) throws Exception {

                        // downloadFlag is only updated and logged when the event's flag differs
                        // from the last one seen.
                        if (downloadFlag != event.getFlag()) {
                            downloadFlag = event.getFlag();
                            Utils.log(downloadFlag+"");

                        }
                        // Failed events carry an error that is only logged here; the button state
                        // still comes from the handler below.
                        if (event.getFlag() == DownloadEvent.FAILED) {
                            Log.w("TAG", event.getError());
                        }
                        // The handler updates the button from every event before the STARTED case
                        // below.
                        buttonHandler.setEvent(event);

                        // For STARTED the text and background set by the handler are overridden
                        // with the progress percent on a gray background, because this runs after
                        // setEvent.
                        if(event.getFlag() ==  DownloadEvent.STARTED){
                            bt_app_detail_item_download.setText(event.getDownloadStatus().getPercent());
                             bt_app_detail_item_download.setBackgroundResource(R.drawable.down_btn_gray_bg);

                        }
                    }



                });
            // Kept on the entity as well, so a later setData for this entity can dispose it once
            // the app is found installed.
            entity.disposable =downloadDisposable;
        }


    }

    /**
     * 设置详情截图
     * @param imageUrls
     */
    public void setShortcutGallery(final ArrayList<String> imageUrls)
    {
        int position=0;
        // Views from the previous bind are removed first, because the holder is reused across
        // rows.
        ll_pictures.removeAllViews();
        // Tile width is 35% of the screen and height is 1.78 times the width. On a 1080 px screen
        // that gives 378 px by 672 px, with a margin of 12 px (1080 × 0.012 = 12.96, cast down to
        // an int).
        int imageContainerWidth =(int ) (DisplayUtil.getScreenWidth(context)*0.35);
        int imageContainerMargin=(int ) (DisplayUtil.getScreenWidth(context)*0.012);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageContainerWidth, (int) (imageContainerWidth * 1.78));
        // Only a right margin is set, which spaces the tiles horizontally.
        lp.setMargins(0, 0, imageContainerMargin, 0);
        // A null list or any failure inside the loop is caught and ignored, leaving whatever
        // images were already added.
        try {
            for (position = 0; position <imageUrls.size();position++)
            {
                ImageView imageView = new ImageView(context);
                // Every image shares the same layout params object, so all tiles have the same
                // size and margin.
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A final copy of the index is needed so the click listener can capture it.
                final int finalPosition = position;
                ImageLoaderUtils.display(context, imageView, imageUrls.get(position), R.drawable.default_corner_gray_rectangle, R.drawable.default_corner_gray_rectangle);
                ll_pictures.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the gallery with the full URL list and the tapped index, so it can
                        // start at the image that was tapped.
                        Intent intent = new Intent(context, GalleryBigPictureActivity.class);
                        intent.putExtra("urls",imageUrls );
                        intent.putExtra("index", finalPosition );
                        context.startActivity(intent);

                    }
                });
            }
        }catch (Exception e){

        }

    }




    /**
     * Inflates new content on every call. The first call creates a focusable, full-width popup;
     * later calls swap the content into the existing popup.
     */
    private void showMorePopup(View view, AppDetailData.AppDetailEntity entity) {

        LogUtils.logd("appDetailEntity:"+entity.toString());
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_app_detail_more_content, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            // 复用弹窗时显示新填充的内容
            popupWindow.setContentView(contentView);
        }
        popupWindow.setFocusable(true);
        // A transparent background drawable is set together with outside touch, so that touching
        // outside the popup closes it.
        Drawable background = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(R.style.PopupBottomAnimation);
        // The popup is anchored at the bottom of the window, lifted by the bottom bar height that
        // DisplayUtil reports.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, DisplayUtil.getBottomStatusHeight(context));
        contentView.findViewById(R.id.iv_popup_more_content_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field after dismiss makes the next showMorePopup call create a new
                // popup.
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow=null;
                }

            }
        });
        TextView tv_app_more_content_detail= (TextView) contentView.findViewById(R.id.tv_app_more_content_detail);
        TextView tv_app_detail_popup_update_time= (TextView) contentView.findViewById(R.id.tv_app_detail_popup_update_time);
        TextView tv_app_detail_popup_version= (TextView) contentView.findViewById(R.id.tv_app_detail_popup_version);
        TextView tv_app_detail_popup_developer= (TextView) contentView.findViewById(R.id.tv_app_detail_popup_developer);
        TextView tv_app_detail_popup_source= (TextView) contentView.findViewById(R.id.tv_app_detail_popup_source);



        tv_app_more_content_detail.setText(Html.fromHtml(entity.getContent()));


        String updateTimeStr=entity.getUpdateTime();
        if(!TextUtils.isEmpty(updateTimeStr)){
            contentView.findViewById(R.id.ll_update_time).setVisibility(View.VISIBLE);
            // Shows only the part before the first space, with each dash replaced by a dot.
            tv_app_detail_popup_update_time.setText(updateTimeStr.split(" ")[0].replace("-","."));
        }else{
            // A null or empty update time hides the whole update time row.
            contentView.findViewById(R.id.ll_update_time).setVisibility(View.GONE);
        }
        tv_app_detail_popup_version.setText(entity.getVerName());
        tv_app_detail_popup_developer.setText(entity.getAuthor());
        tv_app_detail_popup_source.setText(entity.getSource());



    }
    @OnClick(R.id.tv_app_detail_item_see_more)
    public void onSeeMoreListener(View view) {
        // Shows the popup for the entity from the most recent setData.
        showMorePopup(view,entity);
    }

    /**
     * The install check is a live package lookup, not the entity's installed flag. An installed
     * app is opened and an open report is sent, and the button handler is skipped.
     */
    @OnClick(R.id.bt_app_detail_item_download)
    public void onDownloadClick() {
        //判断是否已经安装
        if(AppInstallUtils.isAppInstall(entity.getPackName())){
            CommonAppUtils.openAppByPackName(context,entity.getPackName());
            LogUtils.loge("打开应用上报");
            AppReporter.getInstance(context).openReport(downloadBean.getSource(),downloadBean.getPackName(),downloadBean.getAppName(),downloadBean.getClassCode());
            return;
        }

        // When the app is not installed, the handler picks the action that fits its current state,
        // which was set from status events.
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
                //安装上报
                AppReporter.getInstance(context).installReport(downloadBean.getSource(),downloadBean.getPackName(),downloadBean.getAppName(),downloadBean.getClassCode());
                // An install report is sent before the downloaded file for this URL is installed.
                Utils.installApk(context, entity.getDownUrl());
            }

            // Nothing happens here; installed apps are already handled by the check at the top of
            // onDownloadClick.
            @Override
            public void installed() {

            }
        });

    }


    /**
     * Created on the first mobile-network download and reused; its text and listener are set again
     * each time it is shown.
     */
    private CommonTipDialog tipDialog;


    /**
     * With no network, a toast is shown. On a non-Wi-Fi network, the download starts only after
     * the user confirms in the dialog. On Wi-Fi, it starts right away.
     */
    private void checkNetworkAndDownload() {
       if(NetWorkUtils.hasNetwork(context)) {
           if (!NetWorkUtils.isWifi(context)) {
               if (tipDialog == null) {
                   tipDialog = new CommonTipDialog(context);
               }

               tipDialog.setContentText(context.getString(R.string.download_no_wifi_confirm));
               tipDialog.show();
               // The listener is set after show, which still works because button clicks can only
               // arrive later.
               tipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                   @Override
                   public void onCancelClick(View view) {

                   }

                   @Override
                   public void onConfirmClick(View view) {
                       startAppDownload();
                   }
               });
           }else{
               startAppDownload();
           }

       }else{
           ToastUitl.show("无网络",Toast.LENGTH_SHORT);

       }
    }





    private void pauseAppDownload(){
        // The pause request goes to the download service for this URL; the result is subscribed to
        // but not handled.
        rxDownload.pauseServiceDownload(entity.getDownUrl())
                .subscribe();

    }
    /**
     * 开始下载
     */
    private void startAppDownload(){
        LogUtils.logd("toDownload");
        //点击下载上报
        if(!downloadBean.isStartDownloaded()){
            LogUtils.loge("to report start download!");
            // The start report is sent only when the record lookup found no earlier download of
            // this URL.
            AppReporter.getInstance(context).startDownloadReport(downloadBean.getSource(),downloadBean.getPackName(),downloadBean.getAppName(),downloadBean.getClassCode());
        }
        // A denied permission throws inside doOnNext, which ends the chain with an error before
        // transformService can start the download. onError then logs "no permission".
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
                .compose(rxDownload.transformService(downloadBean))
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the permission step or the download service are only logged;
                        // the button is not changed here.
                        LogUtils.loge(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


}
