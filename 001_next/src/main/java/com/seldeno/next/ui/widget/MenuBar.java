/*
 * Draws the bottom tab bar with news, video and mine tabs, keeps track of the current tab, and
 * places red badges on the tabs. Tab taps go through shared handlers. These tell the
 * MenuBarClickListener about the move from curPage to the tapped tab, repaint the icons and
 * colours, and then update curPage. Tapping the news or video tab while it is current, or while
 * its recommend badge is held, asks that tab's ManualRefreshable to refresh. Each badge field is
 * null when no badge is held. The add methods create a badge only when the field is null and
 * otherwise reuse it, while taps, drags and hide methods decide when a field is cleared.
 */
package com.seldeno.next.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.callback.ManualRefreshable;
import com.seldeno.next.callback.MenuBarClickListener;
import com.seldeno.next.callback.MenuBarView;
import com.seldeno.next.common.badge.Badge;
import com.seldeno.next.common.badge.BadgeView;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonwidget.OnNoDoubleClickListener;
import com.seldeno.next.constant.PageType;
import com.seldeno.next.util.EventTracker;

/**
 * 底部NavigationBar
 */
public class MenuBar extends LinearLayout implements MenuBarView {

    /**
     * Public so that outside code can reach the tab views directly; bindViews fills them from the
     * inflated layout.
     */
    public ImageView newsIcon;
    public ImageView newsRefreshIcon;
    public TextView newsTitle;

    public ImageView videoIcon;
    public ImageView videoRefreshIcon;
    public TextView videoTitle;

    public ImageView mineIcon;
    public TextView mineTitle;

    private LinearLayout newsButton;
    private LinearLayout videoButton;
    private LinearLayout mineButton;
    private ObjectAnimator newsAnimator;
    private ObjectAnimator videoAnimator;

    /**
     * News and video recommend badges. A non-null field also turns the next tap on that tab into a
     * refresh.
     */
    private Badge newsRecmmdBadge;
    private Badge videoRecmmdBadge;
    /**
     * Version and download badges on the mine tab. They are cleared by a mine-tab tap or by a
     * finished drag.
     */
    private Badge versionBadge;
    private Badge downloadBadge;
    /**
     * Must be set before the first tab tap, because the click handlers call it without a null
     * check.
     */
    private MenuBarClickListener menuBarClickListener;
    /**
     * Optional; when a refresh callback is null, the manual refresh is skipped.
     */
    private ManualRefreshable newsRefreshCallback;
    private ManualRefreshable videoRefreshCallback;

    /**
     * Current tab, starting on news. It is updated after the listener has been told, so the
     * listener receives both the old tab and the new one.
     */
    private PageType curPage = PageType.PAGE_NEWS;

    /**
     * Context kept for building badges and reading their resources.
     */
    private Context context;

    @Override
    public void onBtnRefresh(int status, boolean isRefresh) {
    }

    @Override
    public void stopAllRefresh() {
    }

    /**
     * Inflates the bar layout into this view, binds the child views and their listeners, and then
     * installs the touch blocker.
     */
    public MenuBar(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.home_menubar_layout, this, true);
        bindViews(view);
        setupTouchBlocker();
    }

    /**
     * Constructor used for layout inflation; it runs the same steps as the one-argument form.
     */
    public MenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.home_menubar_layout, this, true);
        bindViews(view);
        setupTouchBlocker();
    }

    private void bindViews(View view) {
        newsIcon = (ImageView) view.findViewById(R.id.img_news);
        newsRefreshIcon = (ImageView) view.findViewById(R.id.img_news_refreshing);
        newsTitle = (TextView) view.findViewById(R.id.news_page_title);
        videoIcon = (ImageView) view.findViewById(R.id.img_video);
        videoRefreshIcon = (ImageView) view.findViewById(R.id.img_video_refreshing);
        videoTitle = (TextView) view.findViewById(R.id.video_page_title);
        mineIcon = (ImageView) view.findViewById(R.id.img_mine);
        mineTitle = (TextView) view.findViewById(R.id.mine_page_title);
        newsButton = (LinearLayout) view.findViewById(R.id.btn_news);
        videoButton = (LinearLayout) view.findViewById(R.id.btn_video);
        mineButton = (LinearLayout) view.findViewById(R.id.btn_mine);

        // Each tab listener only forwards to its handler. setVideoButtonClick installs the same
        // video listener again.
        view.findViewById(R.id.btn_news).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                handleNewsClick();
            }
        });
        view.findViewById(R.id.btn_video).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                handleVideoClick();
            }
        });
        view.findViewById(R.id.btn_mine).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                handleMineClick();
            }
        });
    }

    public void setCurPage(PageType pageType) {
        curPage = pageType;
        // setMenuBarState only changes icons and colours. curPage is changed only here and in the
        // click handlers.
        setMenuBarState(curPage);
    }

    /**
     * The selected tab gets the selected icon and the main colour, and the other two get the
     * unselected icon and the source colour. A PageType other than these three leaves all tabs
     * unselected.
     */
    public void setMenuBarState(PageType pageType) {

        mineIcon.setImageResource(pageType == PageType.PAGE_MINE ? R.mipmap.img_mine_selected : R.mipmap.img_mine_unselected);
        newsIcon.setImageResource((pageType == PageType.PAGE_NEWS) ? R.mipmap.img_news_selected : R.mipmap.img_news_unselected);
        videoIcon.setImageResource(pageType == PageType.PAGE_VIDEO ? R.mipmap.img_video_selected : R.mipmap.img_video_unselected);
        newsTitle.setTextColor((pageType == PageType.PAGE_NEWS) ? getResources().getColor(R.color.search_main_color) : getResources().getColor(R.color.item_news_source_color));
        videoTitle.setTextColor(pageType == PageType.PAGE_VIDEO ? getResources().getColor(R.color.search_main_color) : getResources().getColor(R.color.item_news_source_color));
        mineTitle.setTextColor(pageType == PageType.PAGE_MINE ? getResources().getColor(R.color.search_main_color) : getResources().getColor(R.color.item_news_source_color));
    }

    public void setOnMenuBarClickListener(MenuBarClickListener l) {
        menuBarClickListener = l;
    }

    public void setNewsRefreshCb(ManualRefreshable refreshCb) {
        newsRefreshCallback = refreshCb;
    }

    public void setVideoRefreshCb(ManualRefreshable refreshCb) {
        videoRefreshCallback = refreshCb;
    }

    /**
     * Returning true consumes touches that reach the bar itself without being handled by a tab, so
     * they do not pass to views behind it.
     */
    private void setupTouchBlocker() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Example: on the video tab with no news badge, a news tap tells the listener video to news
     * and only switches tabs. A second news tap, with news now current, sends the refresh event,
     * hides any badge and calls the refresh callback.
     */
    private void handleNewsClick() {
        EventTracker.onEvent(getContext(), "hotnews_search_home_news_click");
        menuBarClickListener.onMenuBtnClick(curPage, PageType.PAGE_NEWS);
        if (curPage == PageType.PAGE_NEWS || newsRecmmdBadge != null) {
            EventTracker.onEvent(getContext(), "hotnews_news_icon_refresh_click");
            hideNewsRecmmdBadge();
            if (newsRefreshCallback != null) {
                newsRefreshCallback.onManualRefresh();
            }
        }
        setMenuBarState(PageType.PAGE_NEWS);
        curPage = PageType.PAGE_NEWS;
    }

    /**
     * Same flow as the news tab, using the video badge and the video refresh callback.
     */
    private void handleVideoClick() {
        EventTracker.onEvent(getContext(), "hotnews_search_home_video_click");
        menuBarClickListener.onMenuBtnClick(curPage, PageType.PAGE_VIDEO);
        if (curPage == PageType.PAGE_VIDEO || videoRecmmdBadge != null) {
            EventTracker.onEvent(getContext(), "hotnews_video_icon_refresh_click");
            hideVideoRecmmdBadge();
            if (videoRefreshCallback != null) {
                videoRefreshCallback.onManualRefresh();
            }
        }
        setMenuBarState(PageType.PAGE_VIDEO);
        curPage = PageType.PAGE_VIDEO;
    }

    /**
     * The mine tab never triggers a refresh. Opening it counts as seeing both mine badges: they
     * are hidden with animation, their fields are cleared and both stored flags are set to false.
     */
    private void handleMineClick() {

        EventTracker.onEvent(getContext(), "hotnews_search_manager_tab_click");
        menuBarClickListener.onMenuBtnClick(curPage, PageType.PAGE_MINE);

        setMenuBarState(PageType.PAGE_MINE);
        curPage = PageType.PAGE_MINE;

        if (downloadBadge != null) {
            downloadBadge.hide(true);
            downloadBadge = null;
        }
        if (versionBadge != null) {
            versionBadge.hide(true);
            versionBadge = null;
        }
        PrefsUtil.getInstance().putBoolean("bottom_news_version_add_badge", false);
        PrefsUtil.getInstance().putBoolean("bottom_download__add_badge", false);
    }


    //添加下载小红点
    public void setMenuDownloadNub() {
        // Created once. Empty text gives a plain dot at the top end of the mine icon, and a later
        // call while the dot is held does nothing.
        if (downloadBadge == null) {
            downloadBadge = new BadgeView(context)
                    .bindTarget(mineIcon)
                    .setBadgePadding(3, true)
                    .setBadgeText("")
                    .setGravityOffset(0, 2, false)
                    .setDraggable(true)
                    .setBadgeGravity(Gravity.TOP | Gravity.END)
                    .setBadgeBackgroundColor(context.getResources().getColor(R.color.badge_red_color));
            // Dragging the dot away drops the reference and turns the stored flag off, so the next
            // call can create a new dot. Other drag states are ignored.
            downloadBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                @Override
                public void onDragStateChanged(int dragState, Badge badgeView,
                                               View targetView) {
                    switch (dragState) {
                        case STATE_SUCCEED:
                            downloadBadge = null;
                            PrefsUtil.getInstance().putBoolean("bottom_download__add_badge", false);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    /**
     * 控制底部菜单View新版本"新"标签
     */
    public void setNewVersionBadge() {
        // Any exception while building the badge is printed and swallowed. In that case
        // versionBadge stays null and the mine tab shows no label.
        try {
            if (versionBadge == null) {
                // Bound to the whole mine button, unlike the download dot, which sits on the mine
                // icon.
                versionBadge = new BadgeView(context)
                        .bindTarget(mineButton)
                        .setBadgeText("新")
                        .setBadgePadding(getResources().getDimension(R.dimen.news_version_badge_text_padding), false)
                        .setBadgeTextSize(getResources().getDimension(R.dimen.news_version_badge_text_size), false)
                        .setDraggable(true)
                        .setGravityOffset(context.getResources().getDimension(R.dimen.badge_menu_bar_offsetX), 2.0f, false)
                        .setBadgeTextColor(context.getResources().getColor(R.color.white))
                        .setBadgeBackgroundColor(context.getResources().getColor(R.color.badge_red_color));
                versionBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                    @Override
                    public void onDragStateChanged(int dragState, Badge badgeView,
                                                   View targetView) {
                        switch (dragState) {
                            case STATE_SUCCEED:
                                versionBadge = null;
                                PrefsUtil.getInstance().putBoolean("bottom_news_version_add_badge", false);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                // An existing badge is reused, and only its text is set again.
                versionBadge.setBadgeText("新");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 隐藏新版本标签
     */
    public void hideNewVersionBadge() {
        // Hides without animation but keeps the reference, so a later setNewVersionBadge reuses
        // this badge, and the stored flag is left unchanged.
        if (versionBadge != null) {
            versionBadge.hide(false);
        }
    }

    /**
     * 隐藏下载小红点
     */
    public void hideAddDownloadBadge() {
        // Hides without animation but keeps the reference, so setMenuDownloadNub will not create a
        // new dot while this one is held.
        if (downloadBadge != null) {
            downloadBadge.hide(false);
        }
    }

    /**
     * Creates the news count badge on the first call and only updates its text afterwards.
     * Example: 5 and then 8 shows "5" and then "8" on the same badge; 0 is shown as "0".
     */
    public void toAddNewsRecmmdBadge(int downloadCount) {
        if (newsRecmmdBadge == null) {
            newsRecmmdBadge = new BadgeView(context)
                    .bindTarget(newsButton)
                    .setBadgeText("" + downloadCount)
                    .setBadgePadding(context.getResources().getDimension(R.dimen.badge_menu_bar_padding), false)
                    .setBadgeTextSize(12, true)
                    .setGravityOffset(context.getResources().getDimension(R.dimen.badge_menu_bar_offsetX), 0.0f, false)
                    .setDraggable(true)
                    .setBadgeTextColor(context.getResources().getColor(R.color.white))
                    .setBadgeBackgroundColor(context.getResources().getColor(R.color.badge_red_color));
            // A drag-away only clears the reference; unlike the mine-tab badges, there is no
            // stored flag to reset.
            newsRecmmdBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                @Override
                public void onDragStateChanged(int dragState, Badge badgeView,
                                               View targetView) {
                    switch (dragState) {
                        case STATE_SUCCEED:
                            newsRecmmdBadge = null;
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            newsRecmmdBadge.setBadgeText("" + downloadCount);
        }

    }

    public void hideNewsRecmmdBadge() {
        hideNewsBadgeWithAnim(true);
    }

    /**
     * When animate is false the badge is removed without the hide animation. The field is set to
     * null either way, even when no badge was held.
     */
    public void hideNewsBadgeWithAnim(boolean animate) {

        if (newsRecmmdBadge != null) {
            newsRecmmdBadge.hide(animate);
        }
        newsRecmmdBadge = null;
    }

    /**
     * Same as the news count badge, but bound to the video button.
     */
    public void toAddVideoRecmmdBadge(int downloadCount) {
        if (videoRecmmdBadge == null) {
            videoRecmmdBadge = new BadgeView(context)
                    .bindTarget(videoButton)
                    .setBadgeText("" + downloadCount)
                    .setBadgePadding(context.getResources().getDimension(R.dimen.badge_menu_bar_padding), false)
                    .setBadgeTextSize(12, true)
                    .setGravityOffset(context.getResources().getDimension(R.dimen.badge_menu_bar_offsetX), 0.0f, false)
                    .setDraggable(true)
                    .setBadgeTextColor(context.getResources().getColor(R.color.white))
                    .setBadgeBackgroundColor(context.getResources().getColor(R.color.badge_red_color));
            videoRecmmdBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                @Override
                public void onDragStateChanged(int dragState, Badge badgeView,
                                               View targetView) {
                    switch (dragState) {
                        case STATE_SUCCEED:
                            videoRecmmdBadge = null;
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            videoRecmmdBadge.setBadgeText("" + downloadCount);
        }

    }

    /**
     * As for the news badge, the reference is cleared, so a later tap on the video tab is not taken
     * for a tap on the badge.
     */
    public void hideVideoRecmmdBadge() {
        if (videoRecmmdBadge != null) {
            videoRecmmdBadge.hide(true);
        }
        videoRecmmdBadge = null;
    }

    /**
     * Returns the container that bindViews wired to handleVideoClick.
     */
    public LinearLayout getVideoButton() {
        return videoButton;
    }

    /**
     * Replaces the video tab's listener with a new one that calls handleVideoClick, matching the
     * listener set in bindViews.
     */
    public void setVideoButtonClick() {
        if (videoButton != null) {
            videoButton.setOnClickListener(new OnNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    handleVideoClick();
                }
            });
        }
    }
}
