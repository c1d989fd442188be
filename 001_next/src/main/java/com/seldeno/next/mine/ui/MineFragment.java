/*
 * Builds the personal center screen and drives it. initView binds the views and click handlers,
 * loads the avatar and its blurred background, sets the parallax multipliers and restores badges
 * from preference flags. It also shows the newbie guide on the first pre-draw. The app bar offset
 * listener turns scrolling into a collapse fraction from 0 to 1, which fades the header title
 * block and the toolbar title and toggles the toolbar. The download and new-version badges are
 * created lazily and dropped when dragged away or when their item is tapped, which also clears
 * their preference flags. guideShowing is set by the guide callbacks and read by the back-key
 * listener installed in onResume.
 */
package com.seldeno.next.mine.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.UpgradeManager;
import com.seldeno.next.collect.ui.CollectionHistoryActivity;
import com.seldeno.next.common.badge.Badge;
import com.seldeno.next.common.badge.BadgeView;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.download.ui.DownloadManagerActivity;
import com.seldeno.next.guide.GuideBuilder;
import com.seldeno.next.guide.HighlightItem;
import com.seldeno.next.guide.NewbieGuide;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.search.other.ui.FeedbackActivity;
import com.seldeno.next.ui.AboutActivity;
import com.seldeno.next.util.BaseHttpParamUtils;
import com.seldeno.next.util.BitmapBlurUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.widget.CustomItemLayout;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * @des 个人中心
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout collectLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout dayNightLayout;
    private CustomItemLayout downloadItem;
    private CustomItemLayout feedbackItem;
    private CustomItemLayout checkUpdateItem;
    private CustomItemLayout aboutItem;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LinearLayout titleContainer;
    private NestedScrollView scrollView;
    /**
     * These two values are parallax multipliers and also serve as collapse thresholds: 0.3 for the
     * header title fade and 0.9 for the toolbar title fade.
     */
    private static final float TITLE_PARALLAX_RATIO = 0.9f;
    private static final float HEADER_PARALLAX_RATIO = 0.3f;
    private int defaultCount = 2;
    private CommonTipDialog tipDialog;
    private ImageView headerImage;
    private ImageView backgroundImage;
    private float blurRadius = 3; //毛玻璃化半径
    private Badge newVersionBadge;
    /**
     * Set on the first pre-draw, so the guide is tried at most once per fragment instance even
     * though the listener stays registered.
     */
    private boolean hasDrawn  = false;
    private RelativeLayout topLayout;
    private TextView toolbarTitle;//标题item
    private TextView userNameText;//用户名称
    private FrameLayout titleLayout;//标题父容器
    /**
     * These flags hold the last animated state of the toolbar title and the header title block, so
     * a fade runs only when the fraction crosses its threshold, not on every offset callback.
     */
    private boolean toolbarTitleShown = false;
    private boolean titleContainerShown = true;
    private Badge downloadBadge;
    /**
     * True from the guide's onShowed until onRemoved.
     */
    private boolean guideShowing = false;

    private static final int ANIMATION_DURATION_MS = 200;//动画持续时间

    @Override protected int getLayoutResource() {
        return R.layout.fragment_mine;
    }

    @Override public void initPresenter() {
        // Each post of this bus event queries the download count again and refreshes or creates
        // the download badge.
        mRxManager.on("RX_BUS_MINE_NEW_VERSION_DOWNLOAD_BADGE", new Consumer<Object>() {
            @Override public void accept(Object o) throws Exception {
                setMineDownloadNumBadge();
            }
        });
    }
    /**
     * Views are bound first because loadHeaderImage, setupCollapsingParallax, the badge calls and
     * the guide all read these fields.
     */
    @Override
    protected void initView(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.main_tb_toolbar);
        toolbar.setTitle("");
        appBarLayout = (AppBarLayout) v.findViewById(R.id.main_abl_app_bar);

        topLayout = (RelativeLayout) v.findViewById(R.id.main_rl_top);
        userNameText = (TextView) v.findViewById(R.id.tv_user_name);
        collectLayout = (RelativeLayout) v.findViewById(R.id.rl_collect);
        historyLayout = (RelativeLayout) v.findViewById(R.id.rl_history);
        dayNightLayout = (RelativeLayout) v.findViewById(R.id.rl_day_night);
        // The name is computed once and shown in both the header and the collapsed toolbar title,
        // so the random fallback is the same in both places.
        String guestName = buildGuestName();//游客+4个ime的数字
        userNameText.setText(guestName);
        toolbarTitle = (TextView) v.findViewById(R.id.main_tv_toolbar_title);
        toolbarTitle.setText(guestName);
        titleLayout = (FrameLayout) v.findViewById(R.id.main_fl_title);
        titleContainer = (LinearLayout) v.findViewById(R.id.main_ll_title_container);
        scrollView = (NestedScrollView) v.findViewById(R.id.nsv);

        collectLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        dayNightLayout.setOnClickListener(this);
        downloadItem = (CustomItemLayout) v.findViewById(R.id.cil_mine_download);
        downloadItem.setOnClickListener(this);
        feedbackItem = (CustomItemLayout) v.findViewById(R.id.cil_mine_feedback);
        feedbackItem.setOnClickListener(this);
        checkUpdateItem = (CustomItemLayout) v.findViewById(R.id.cil_mine_check_update);
        checkUpdateItem.setOnClickListener(this);
        userAgreementItem = (CustomItemLayout) v.findViewById(R.id.cil_user_agreement);
        userAgreementItem.setOnClickListener(this);
        aboutItem = (CustomItemLayout) v.findViewById(R.id.cil_mine_about);
        aboutItem.setOnClickListener(this);
        aboutItem.hiddenDividerLine(true);  //隐藏分割线
        headerImage = (ImageView)v.findViewById(R.id.iv_user_header);
        backgroundImage = (ImageView)v.findViewById(R.id.imgBg);
        loadHeaderImage();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                //获取当前topLayout的位置信息
                int appbarScrollRange = appBarLayout.getTotalScrollRange();
                //滚动百分比
                float offsetPercent = Math.abs(offset) * 1f / appbarScrollRange;
                handleTitleAlpha(offsetPercent);
                handleToolbarTitleVisibility(offsetPercent);
            }
        });
        setupCollapsingParallax();
        // Badges come back only while their preference flags are still true; the flags are cleared
        // on drag-away or on a tap on the item.
        if (PrefsUtil.getInstance().getBoolean("show_new_version_badge", false)) {
            setMineNewVersionBadge();
        }
        if (PrefsUtil.getInstance().getBoolean("show_add_download_badge", false)) {
            setMineDownloadNumBadge();
        }
        LogUtils.loge("screenWidth:" + DisplayUtil.getScreenWidth(getActivity())
                + ",screenHeight:" + DisplayUtil.getScreenHeight(getActivity()));
        //获取view是否初始化绘制完毕
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The guide waits until the first draw so that collectLayout has a real position
                // on screen to highlight.
                if (!hasDrawn) {
                    hasDrawn = true;
                    showGuide();
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * 设置默认显示名称：游客+4个ime的数字
     * @return
     */
    private String buildGuestName(){
        String imei = BaseHttpParamUtils.getImei();
        //截取imei最后4个数字
        String name = "游客";
        // An empty IMEI, or one of four characters or fewer, falls back to a random number.
        // Math.random() in [0,1) times 9000 plus 1000, truncated, gives 1000 to 9999, so the
        // suffix always has four digits.
        if(!TextUtils.isEmpty(imei) && imei.length() > 4){
            name += imei.substring(imei.length() - 4, imei.length());
        }else{  //产生随机数
            name += (int) (Math.random() * 9000 + 1000);
        }
        return name;
    }

    private void setupCollapsingParallax(){
        //内容部分
        CollapsingToolbarLayout.LayoutParams topLayoutLp = (CollapsingToolbarLayout.LayoutParams) topLayout.getLayoutParams();
        //标题
        CollapsingToolbarLayout.LayoutParams titleLayoutLp = (CollapsingToolbarLayout.LayoutParams) titleLayout.getLayoutParams();
        //设置不同的视差因子
        topLayoutLp.setParallaxMultiplier(TITLE_PARALLAX_RATIO);
        titleLayoutLp.setParallaxMultiplier(HEADER_PARALLAX_RATIO);
        // Both layout params are set back on their views after the multipliers change.
        topLayout.setLayoutParams(topLayoutLp);
        titleLayout.setLayoutParams(titleLayoutLp);
    }

    /**
     * 处理上半部分的内容隐藏效果
     * @param percentage
     */
    private void handleTitleAlpha(float percentage) {
        // At 30% collapse or more the header title block fades out, and below that it fades back
        // in.
        if(percentage >= HEADER_PARALLAX_RATIO){
            if (titleContainerShown) {
                startAlphaAnimation(titleContainer, ANIMATION_DURATION_MS, View.INVISIBLE);
                titleContainerShown = false;
            }

        }else {
            if (!titleContainerShown) {
                startAlphaAnimation(titleContainer, ANIMATION_DURATION_MS, View.VISIBLE);
                titleContainerShown = true;
            }
        }
    }

    /**
     * 处理toolbar标题栏的显示时机
     * @param percentage
     */
    private void handleToolbarTitleVisibility(float percentage) {
        LogUtils.logd("handleToolbarTitleVisibility-->percentage:" + percentage);
        // Top padding grows linearly with collapse, from 0 when expanded to 42dp when collapsed;
        // for example, 0.5 gives 21dp.
        scrollView.setPadding(0, DisplayUtil.dip2px(42 * percentage), 0, 0);
        // Only an exact full collapse shows the toolbar and switches the scroll area to the gray
        // background. Between 0.3 and 1.0 the toolbar's visibility is left as it was. At 0.3 or
        // below the toolbar and its title are hidden and the header title block is forced visible.
        if (percentage == 1.0f) {
            toolbar.setVisibility(View.VISIBLE);
            scrollView.setBackgroundColor(getResources().getColor(R.color.bg_white_gray));
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        }else{
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            scrollView.setBackgroundColor(getResources().getColor(R.color.white));
            if(percentage <= 0.3) {
                toolbarTitle.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
                titleContainer.setVisibility(View.VISIBLE);
            }
        }

        // The toolbar title fades in from 90% collapse and out below it, apart from the header
        // block's 30% threshold.
        if (percentage >= TITLE_PARALLAX_RATIO) {
            if (!toolbarTitleShown) {
                startAlphaAnimation(toolbarTitle, ANIMATION_DURATION_MS, View.VISIBLE);
                toolbarTitleShown = true;
            }

        }else {
            if(toolbarTitleShown) {
                startAlphaAnimation(toolbarTitle, ANIMATION_DURATION_MS, View.INVISIBLE);
                toolbarTitleShown = false;
            }
        }
    }

    /**
     * Only the drawn alpha is animated, and the view's visibility property is never changed.
     * setFillAfter keeps the end alpha, so a faded-out view stays invisible until the opposite
     * animation runs.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation;
        if(visibility == View.VISIBLE) {
            alphaAnimation = new AlphaAnimation(0f, 1f);
        }else {
            alphaAnimation = new AlphaAnimation(1f, 0f);
        }
        alphaAnimation .setDuration(duration);
        alphaAnimation .setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }


    /**
     * 设置我的页面-下载管理数量提示
     */
    public void setMineDownloadNumBadge(){
        // Nothing happens before initView has bound downloadItem.
        if (downloadItem != null){
            try {
                // The list of records still downloading is mapped to its size, and that count is
                // applied to the badge.
                RxDownloadProvider.getRxDownLoad().getDownloadingRecords().map(new Function<List<DownloadRecord>, Integer>() {
                    @Override public Integer apply(List<DownloadRecord> downloadRecords) throws Exception {
                        return downloadRecords.size();
                    }
                }).subscribe(new Consumer<Integer>() {
                    @Override public void accept(Integer num) throws Exception {
                        // An existing badge just takes the new number. A new badge is created only
                        // for a positive count, so a count of zero never creates one.
                        if (downloadBadge != null) {
                            downloadBadge.setBadgeNumber(num);
                        } else {
                            if (num > 0) {
                                downloadBadge = new BadgeView(getContext()).bindTarget(downloadItem.getTitleTextView())
                                        .setGravityOffset(-4, -2, false)
                                        .setBadgeTextSize(10, true)
                                        .setDraggable(true)
                                        .setBadgeTextColor(getContext().getResources().getColor(R.color.white))
                                        .setBadgeBackgroundColor(getContext().getResources().getColor(R.color.badge_red_color))
                                        .setBadgeGravity(Gravity.END | Gravity.TOP);
                                downloadBadge.setBadgeNumber(num);
                                downloadBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                                    @Override
                                    public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                                        switch (dragState) {
                                            case STATE_SUCCEED: //拖拽移除成功
                                                // A successful drag-away drops the reference and
                                                // clears the flag, so initView no longer restores
                                                // the badge; a later bus event can still create a
                                                // new one.
                                                downloadBadge = null;
                                                LogUtils.loge("STATE_SUCCEED  badgeView = null;");
                                                PrefsUtil.getInstance().putBoolean("show_add_download_badge", false);
                                                break;
                                        }
                                    }
                                });
                            }

                        }
                    }
                });
            } catch (Exception ex) {
                // An exception thrown directly by these calls is printed and swallowed, which
                // leaves the item without a badge.
                ex.printStackTrace();
            }
        }
    }

    public void setMineNewVersionBadge(){
        if (checkUpdateItem != null){
            try {
                // The badge is created once; later calls only reset the text on the existing
                // badge.
                if (newVersionBadge == null) {
                    newVersionBadge = new BadgeView(getContext()).bindTarget(checkUpdateItem.getTitleTextView())
                            .setBadgeText("新")
                            .setBadgeTextSize(10, true)
                            .setGravityOffset(-4,-2,false)
                            .setDraggable(true)
                            .setBadgeTextColor(getContext().getResources().getColor(R.color.white))
                            .setBadgeBackgroundColor(getContext().getResources().getColor(R.color.search_main_color))
                            .setBadgeGravity(Gravity.END | Gravity.TOP);
                    newVersionBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                        @Override public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                            switch (dragState) {
                                case STATE_SUCCEED: //拖拽移除成功
                                    LogUtils.loge("STATE_SUCCEED  badgeViewForPopupNewVersion = null;");
                                    newVersionBadge = null;
                                    PrefsUtil.getInstance().putBoolean("show_new_version_badge", false); //已经拖拽，则标记为false
                                    break;
                            }
                        }
                    });
                }else{
                    newVersionBadge.setBadgeText("新");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadHeaderImage() {
        Bitmap originBitmap = null;
        //获取登陆用户头像
        int sexType = PrefsUtil.getInstance().getInt("sexType", -1);
        switch (sexType){
            case 0: //女
                headerImage.setImageResource(R.mipmap.girl_for_mine_icon);
                // The same resource is decoded again as a Bitmap so that it can be blurred.
                originBitmap = BitmapFactory
                        .decodeResource(getResources(), R.mipmap.girl_for_mine_icon);
                break;
            case 1: //男
                headerImage.setImageResource(R.mipmap.boy_for_mine_icon);
                originBitmap = BitmapFactory
                        .decodeResource(getResources(), R.mipmap.boy_for_mine_icon);
                break;
            default:  //匿名显示默认
                headerImage.setImageResource(R.mipmap.boy_for_mine_icon);
                originBitmap = BitmapFactory
                        .decodeResource(getResources(), R.mipmap.boy_for_mine_icon);
                break;
        }
        //开始做模糊化
        Bitmap blurBitmap = BitmapBlurUtils.blurBitmap(getContext(),originBitmap, blurRadius);
        backgroundImage.setImageBitmap(blurBitmap);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and each branch records an analytics event before it acts.
        if (v.getId() == R.id.rl_collect) {
            EventTracker.onEvent(getContext(), "hotnews_mine_collection_click");
            // 31025 opens the collection list and 31026 the history list; the value is passed in
            // the mine_to_collect_history_type extra.
            openCollectionHistory(31025);
        }else if (v.getId() == R.id.rl_history) {
            EventTracker.onEvent(getContext(), "hotnews_mine_history_click");
            openCollectionHistory(31026);
        }else if (v.getId() == R.id.rl_day_night) {
            EventTracker.onEvent(getContext(), "hotnews_mine_day_night_click");
            //敬请期待
            showDevelopingDialog();
        } else if (v.getId() == R.id.cil_mine_download) {
            EventTracker.onEvent(getContext(), "hotnews_search_download_manager_click");
            if(downloadBadge != null){ //第一次点击后移除badgeview
                downloadBadge.hide(true);
                downloadBadge = null;
            }
            // The flag is cleared even when no badge exists, so initView will not restore one.
            PrefsUtil.getInstance().putBoolean("show_add_download_badge", false);
            startActivity(new Intent(getContext(), DownloadManagerActivity.class));
        } else if (v.getId() == R.id.cil_mine_feedback) {
            EventTracker.onEvent(getContext(), "hotnews_search_feedback_click");
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        } else if (v.getId() == R.id.cil_mine_check_update) {
            EventTracker.onEvent(getContext(), "hotnews_search_upgrade_click");
            if(newVersionBadge != null){ //第一次点击后移除badgeview
                newVersionBadge.hide(true);
                newVersionBadge = null;
            }
            PrefsUtil.getInstance().putBoolean("show_new_version_badge", false);
            // Without a network, only a short toast is shown and no upgrade check runs.
            if(NetWorkUtils.hasNetwork(getContext())) {
                UpgradeManager.getInstance(getActivity()).checkUpgrade(false, null);
            }else{
                ToastUitl.showShort(getContext().getResources().getString(R.string.no_net));
            }
        } else if (v.getId() == R.id.cil_user_agreement) {
            EventTracker.onEvent(getContext(), "hotnews_mine_user_agreement_click");
            startActivity(new Intent(getContext(), UserAgreementActivity.class));
        } else if (v.getId() == R.id.cil_mine_about) {
            EventTracker.onEvent(getContext(), "hotnews_search_about_click");
            startActivity(new Intent(getContext(), AboutActivity.class));
        }

    }


    private void showDevelopingDialog(){
        // The dialog is created lazily and reused; its single-button mode and text are set again
        // on each show.
        if(tipDialog == null) {
            tipDialog = new CommonTipDialog(getContext());
        }
        tipDialog.setSingleButton(true);
        tipDialog.setContentText(getContext().getString(R.string.please_waiting_for_develop));
        tipDialog.show();
        tipDialog.setOnSingleConfirmButtonClickListener(new CommonTipDialog.OnDialogSingleConfirmButtonClickListener() {
            @Override public void onConfirmClick(View confirmView) {
            }
        });
    }

    /**
     * 打开我的收藏或者历史记录页面
     */
    private void openCollectionHistory(int type){
        Intent intent = new Intent(getActivity(), CollectionHistoryActivity.class);
        intent.putExtra("mine_to_collect_history_type", type);
        startActivity(intent);
    }

    private CustomItemLayout userAgreementItem;

    private void showGuide() {
        // The guide runs only if the guide for TYPE_MINE has never been shown.
        if (NewbieGuide.isNeverShowed(NewbieGuide.TYPE_MINE)) {
            // Measuring with UNSPECIFIED supplies the measured height used for the bottom of the
            // touch rectangle.
            collectLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);//获取提示view的高度
            int[] location = new int[2];
            collectLayout.getLocationOnScreen(location);
            int tempX = location[0];
            int tempY = location[1];
            // The tip's X offset is two ninths of the screen width, for example 240px on a 1080px
            // screen; its Y offset is the item's screen top minus a dimension offset.
            int absTipTranslationX = DisplayUtil.getScreenWidth(getActivity()) * 2/ 9;
            int absTipTranslationY = (int) (tempY -  getResources().getDimension(R.dimen.guide_mine_collect_right_offset));
            // The touch rectangle runs from 12dp right of the item's left edge to a third of the
            // screen width minus 12dp, and down over the item's measured height. On a 1080px
            // screen its right edge is 360px minus 12dp.
            int left = tempX + DisplayUtil.dip2px(12);
            int right = DisplayUtil.getScreenWidth(getActivity()) / 3 - DisplayUtil.dip2px(12);
            int top = tempY;
            int bottom = tempY + collectLayout.getMeasuredHeight();
            NewbieGuide guide = new NewbieGuide(getActivity(), NewbieGuide.TYPE_MINE)
                    .addView(collectLayout, HighlightItem.TYPE_CIRCLE).setTouchPosition(left, right, top, bottom);
            guide.showWithListener(0, absTipTranslationX, absTipTranslationY,
                    new GuideBuilder.OnGuideChangedListener() {
                @Override
                public void onShowed() {
                    guideShowing = true;
                }

                @Override
                public void onRemoved(boolean flag) {
                    guideShowing = false;
                    // The click listener is set again on collectLayout once the guide is gone. A
                    // true flag means the highlighted area was tapped, and that opens the
                    // collection list just as a normal tap would.
                    collectLayout.setOnClickListener(MineFragment.this);
                    if (flag) { //说明命中了
                        //打开收藏夹
                        openCollectionHistory(31025);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重写了返回键
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) { //当引导层显示的时候，点击返回键关闭引导层
                // Back is consumed only while the guide is showing; returning false leaves back to
                // the host's normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && guideShowing)
                    return true;
                return false;
            }
        });
    }
}
