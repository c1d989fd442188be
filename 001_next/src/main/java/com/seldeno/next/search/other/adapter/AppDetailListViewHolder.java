/*
 * Binds one app entity to a recycled row and drives its download button. setData fills the views,
 * resets the expanded state and rebuilds downloadBean. Unless the app is installed, it then
 * subscribes to the download status of the app's URL and keeps the Disposable on the entity.
 * Status events go to buttonHandler, which onDownloadClick later asks to choose start, pause,
 * install or open. entity and downloadBean therefore always describe the most recent bind.
 */
package com.seldeno.next.search.other.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.common.commonutils.CommonAppUtils;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.download.DownloadButtonHandler;
import com.seldeno.next.download.DownloadController;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.recycleview.AbstractViewHolder;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.next.util.AppInstallUtil;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

/**
 * 一个应用：图标、名称、评分、大小、来源、截图、简介（"更多"展开版本、开发者、更新时间）和下载按钮
 */
public class AppDetailListViewHolder extends AbstractViewHolder<AppDetailData.AppDetailEntity> {
    private final Context context;
    private final ImageView icon;
    private final TextView name, size, source, content, seeMore, info;
    private final RatingBar rank;
    private final Button downloadButton;
    private final LinearLayout pictures;
    private final DownloadButtonHandler buttonHandler;
    /**
     * The entity last bound. setData compares against it to dispose the old subscription, and the
     * click handlers read it.
     */
    private AppDetailData.AppDetailEntity entity;
    /**
     * Rebuilt on every bind, so clicks start, pause or install the app currently shown.
     */
    private DownloadBean downloadBean;

    public AppDetailListViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_app_detail);
        context = parent.getContext();
        icon = (ImageView) itemView.findViewById(R.id.iv_app_detail_item_icon);
        name = (TextView) itemView.findViewById(R.id.tv_app_detail_item_name);
        rank = (RatingBar) itemView.findViewById(R.id.rb_app_detail_item_rank);
        size = (TextView) itemView.findViewById(R.id.tv_app_detail_item_size);
        source = (TextView) itemView.findViewById(R.id.tv_app_detail_item_source);
        downloadButton = (Button) itemView.findViewById(R.id.bt_app_detail_item_download);
        pictures = (LinearLayout) itemView.findViewById(R.id.ll_pictures);
        content = (TextView) itemView.findViewById(R.id.tv_app_detail_item_content_detail);
        seeMore = (TextView) itemView.findViewById(R.id.tv_app_detail_item_see_more);
        info = (TextView) itemView.findViewById(R.id.tv_app_detail_item_info);
        buttonHandler = new DownloadButtonHandler(new TextView(context), downloadButton);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });
        seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info line's visibility is the only expand state. Visible means expanded, so
                // a tap collapses the row; otherwise it expands to unlimited lines.
                boolean expand = info.getVisibility() != View.VISIBLE;
                info.setVisibility(expand ? View.VISIBLE : View.GONE);
                content.setMaxLines(expand ? Integer.MAX_VALUE : 3);
                seeMore.setText(expand ? R.string.app_detail_less : R.string.app_detail_more);
            }
        });
    }

    @Override
    public void setData(final AppDetailData.AppDetailEntity app) {
        // A recycled row stops following the download of the app it showed before.
        if (entity != null && entity != app) {
            Utils.dispose(entity.disposable);
        }
        entity = app;
        ImageLoaderUtils.display(context, icon, app.getIcon(), R.drawable.default_corner_gray_rectangle, R.drawable.default_corner_gray_rectangle);
        name.setText(app.getAppName());
        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale; a size of
        // 12.5 shows as "12.50M".
        size.setText(String.format(Locale.ROOT, "%.2fM", app.getSize()));
        source.setText(context.getString(R.string.app_detail_source, app.getSource()));
        // The value is halved for the star bar, so 8 gives 4 stars.
        rank.setRating(app.getRating() / 2.0f);
        // A null description shows empty text, so Html.fromHtml is only called with real content.
        content.setText(app.getContent() == null ? "" : Html.fromHtml(app.getContent()));
        // Reset to collapsed on every bind, since the recycled row may have been left expanded for
        // another app.
        content.setMaxLines(3);
        info.setVisibility(View.GONE);
        seeMore.setText(R.string.app_detail_more);
        // Keeps the part before the first space and replaces dashes with dots, so "a-b-c d"
        // becomes "a.b.c". An empty or null time gives an empty string.
        String updateTime = TextUtils.isEmpty(app.getUpdateTime()) ? "" : app.getUpdateTime().split(" ")[0].replace("-", ".");
        info.setText(context.getString(R.string.app_detail_info, app.getVerName(), app.getAuthor(), updateTime));
        setShortcutGallery(app.getDetailImgs());

        downloadBean = new DownloadBean.Builder(app.getDownUrl())
                .setSaveName(app.getPackName())
                .setIconUrl(app.getIcon())
                .setAppName(app.getAppName())
                .setPackName(app.getPackName())
                .setClassCode(app.getClassCode())
                .setMD5(app.getMd5())
                .setSource(app.getSource())
                .setVersionName(app.getVerName())
                .setVersionCode(app.getVerCode())
                .setAppReportInterface(DownloadReporter.getInstance(context))
                .setAutoInstall(true)
                .build();
        // Disposes any earlier subscription held by this same entity, so rebinding it does not add
        // a second listener, and an installed app is left with none.
        Utils.dispose(app.disposable);
        // Installed apps only show the open text. No status subscription is made, so buttonHandler
        // gets no event for them.
        if (isInstalled(app)) {
            downloadButton.setText(R.string.search_app_open);
            return;
        }
        app.disposable = RxDownloadProvider.getRxDownLoad().receiveDownloadStatus(app.getDownUrl())
                .subscribe(new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(DownloadEvent event) throws Exception {
                        buttonHandler.setEvent(event);
                        // The handler sets the button state first; while the flag is STARTED, the
                        // text is then overwritten with the percent from the status.
                        if (event.getFlag() == DownloadEvent.STARTED) {
                            downloadButton.setText(event.getDownloadStatus().getPercent());
                        }
                    }
                });
    }

    private static boolean isInstalled(AppDetailData.AppDetailEntity app) {
        // True when the entity's flag says so or AppInstallUtil reports the package as installed.
        return app.isInstalled() || AppInstallUtil.isAppInstall(app.getPackName());
    }

    // Screenshots 35% of the screen wide, 16:9 upright, in one scrolling row.
    private void setShortcutGallery(List<String> imageUrls) {
        // Old screenshots are cleared first because the row is reused; a null list leaves the
        // strip empty.
        pictures.removeAllViews();
        if (imageUrls == null) {
            return;
        }
        // On a 1080 px wide screen: width (int)(1080*0.35)=378, height (int)(378*1.78)=672, right
        // gap (int)(1080*0.012)=12.
        int width = (int) (DisplayUtil.getScreenWidth(context) * 0.35);
        for (String url : imageUrls) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) (width * 1.78));
            lp.setMargins(0, 0, (int) (DisplayUtil.getScreenWidth(context) * 0.012), 0);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtils.display(context, imageView, url, R.drawable.default_corner_gray_rectangle, R.drawable.default_corner_gray_rectangle);
            pictures.addView(imageView);
        }
    }

    private void onDownloadClick() {
        // A new controller is made per click; it is used only inside the callbacks below.
        final DownloadController controller = new DownloadController(context);
        // Installed is checked again at click time, so an app installed after binding opens
        // instead of downloading. The open is reported before launching.
        if (isInstalled(entity)) {
            DownloadReporter.getInstance(context).openReport(entity.getSource(), entity.getPackName(), entity.getAppName(), entity.getClassCode());
            CommonAppUtils.openAppByPackName(context, entity.getPackName());
            return;
        }
        // buttonHandler chooses one callback from the download state it was given. install reports
        // before installing, while installed opens through the controller without a report, unlike
        // the branch above.
        buttonHandler.handleClick(new DownloadButtonHandler.ButtonActionListener() {
            @Override
            public void startDownload() {
                controller.startDownload(downloadBean);
            }

            @Override
            public void pauseDownload() {
                controller.pauseDownload(downloadBean);
            }

            @Override
            public void install() {
                DownloadReporter.getInstance(context).installReport(entity.getSource(), entity.getPackName(), entity.getAppName(), entity.getClassCode());
                controller.install(downloadBean);
            }

            @Override
            public void installed() {
                controller.open(downloadBean);
            }
        });
    }
}
