/*
 * Bottom bar with back, home, refresh and menu buttons that reports clicks to a HomeCallback and
 * opens or closes the shared PopMenuManager popup above itself. The MenuRefreshListener methods
 * swap the home and refresh icons for spinning images while a refresh runs. Each constructor
 * registers this bar as the popup's listener, so the most recently built bar gets the icon updates
 * on show and dismiss. setOnMenuClickCallback must be called before any button is clicked, because
 * the click methods use the callback without a null check.
 */
package com.seldeno.next.app.home.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.callback.HomeCallback;
import com.seldeno.next.app.home.callback.MenuRefreshListener;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.app.home.util.AnalyticsUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;

public class SearchMenuBar extends LinearLayout implements MenuRefreshListener {
    @Bind(R.id.ib_index_home)
    public ImageView ib_index_home;
    @Bind(R.id.ib_index_refresh)
    public ImageView ib_index_refresh;
    @Bind(R.id.ib_index_menu)
    public ImageView ib_index_menu;

    private boolean backLayoutVisible = false;
    /**
     * Decides whether the home icon is drawn selected when it is restored after a menu dismiss or
     * a home refresh; stays false in the one-argument constructor.
     */
    private boolean homeSelected = false;
    @Bind(R.id.back_layout)
    public RelativeLayout backLayout;
    /**
     * Replaced by a new animator on every showRefreshAnim(true) call.
     */
    private ObjectAnimator refreshAnimator;
    @Bind(R.id.refreshing_img)
    public ImageView mRefreshImg;

    private ObjectAnimator homeRefreshAnimator;
    @Bind(R.id.home_refreshing_img)
    public ImageView mHomeRefreshImg;

    public SearchMenuBar(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View inflate = layoutInflater.inflate(R.layout.search_bottom_layout, this, true);
        ButterKnife.bind(inflate);

        initListeners();
    }


    public SearchMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View inflate = layoutInflater.inflate(R.layout.search_bottom_layout, this, true);
        ButterKnife.bind(inflate);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchMenuBar);
        backLayoutVisible = typedArray.getBoolean(R.styleable.SearchMenuBar_showBack, false);
        // Unlike the other flag, homeSelected defaults to true when the attribute is missing.
        homeSelected = typedArray.getBoolean(R.styleable.SearchMenuBar_homeSelected, true);
        typedArray.recycle();

        backLayout.setVisibility(backLayoutVisible ? VISIBLE : GONE);
        ib_index_home.setImageResource(homeSelected ? R.mipmap.index_home_selected : R.mipmap.index_home_normal);

        initListeners();
    }

    private HomeCallback menuCallback;

    public void setOnMenuClickCallback(HomeCallback callback) {
        this.menuCallback = callback;
    }

    private void initListeners() {
        // Consume all touch events on the bar
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes touches that reach the bar itself; child buttons still
                // get their own touches first.
                return true;
            }
        });

        // Registers on the singleton, replacing any listener set by another bar.
        PopMenuManager.getInstance().setOnPopListener(new PopMenuManager.PopListener() {
            @Override
            public void onShowListener() {
                // While the menu is open the menu icon shows selected and home unselected; dismiss
                // restores home according to homeSelected.
                ib_index_menu.setImageResource(R.mipmap.index_menu_selected);
                ib_index_home.setImageResource(R.mipmap.index_home_normal);
            }

            @Override
            public void onDismissListener() {
                ib_index_menu.setImageResource(R.mipmap.index_menu_normal);
                ib_index_home.setImageResource(homeSelected ? R.mipmap.index_home_selected : R.mipmap.index_home_normal);
            }
        });
    }

    /**
     * 显示刷新动画
     */
    public void showHomeRefreshAnim(boolean refresh) {
        if (refresh) {
            // INVISIBLE keeps the button's layout space while the spinner is shown.
            ib_index_home.setVisibility(View.INVISIBLE);
            mHomeRefreshImg.setVisibility(View.VISIBLE);
            // One full turn per second at constant speed.
            homeRefreshAnimator = ObjectAnimator.ofFloat(mHomeRefreshImg, "rotation", 0, 359);
            // Repeats forever; only end() in the false branch stops the spin.
            homeRefreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
            homeRefreshAnimator.setDuration(1000);
            homeRefreshAnimator.setInterpolator(new LinearInterpolator());
            homeRefreshAnimator.start();
        } else {
            // Does nothing if no spin was ever started; end() jumps the rotation to its final
            // value before the icons are swapped back.
            if (homeRefreshAnimator != null) {
                homeRefreshAnimator.end();
                mHomeRefreshImg.setVisibility(View.INVISIBLE);
                ib_index_home.setVisibility(View.VISIBLE);
                ib_index_home.setImageResource(homeSelected ? R.mipmap.index_home_selected : R.mipmap.index_home_normal);
            }
        }
    }

    /**
     * 显示刷新动画
     */
    public void showRefreshAnim(boolean refresh) {
        if (refresh) {
            mRefreshImg.setVisibility(View.VISIBLE);
            ib_index_refresh.setVisibility(View.INVISIBLE);
            refreshAnimator = ObjectAnimator.ofFloat(mRefreshImg, "rotation", 0, 359);
            refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
            refreshAnimator.setDuration(1000);
            refreshAnimator.setInterpolator(new LinearInterpolator());
            refreshAnimator.start();
        } else {
            // As with the home spinner, stopping is skipped if no refresh spin was ever started.
            if (refreshAnimator != null) {
                refreshAnimator.end();
                mRefreshImg.setVisibility(View.INVISIBLE);
                ib_index_refresh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true when it acted. An open popup is always closed with its animation; a closed one
     * is opened above this bar only when show is true. With show false and nothing open, it does
     * nothing and returns false. For example, back with the menu open closes it and returns true,
     * so the back callback is skipped.
     */
    public synchronized boolean handlePopMenu(boolean show) {
        if (PopMenuManager.getInstance().isShowing()) {
            PopMenuManager.getInstance().closePop();
        } else if (show) {
            PopMenuManager.getInstance().showPop(getContext(), this);
        } else {
            return false;
        }
        return true;
    }

    @OnClick(R.id.ib_index_back)
    public void bottomBackOnClick() {
        AnalyticsUtils.onEvent(getContext(), "um_search_index_bottom_back_click");
        if (!handlePopMenu(false)) {
            menuCallback.onBackCallback();
        }
    }

    @OnClick(R.id.ib_index_home)
    public void bottomHomeOnClick() {
        AnalyticsUtils.onEvent(getContext(), "um_search_home_tab_click");
        // The home callback runs first, then an open menu is closed.
        menuCallback.onHomeCallback();
        handlePopMenu(false);
    }

    @OnClick(R.id.ib_index_refresh)
    public void bottomRefreshOnClick() {
        AnalyticsUtils.onEvent(getContext(), "um_search_refresh_tab_click");
        // Offline, no refresh starts and a short toast appears instead; either way an open menu is
        // closed afterwards.
        if (NetWorkUtils.hasNetwork(AppContextUtils.getContext())) {
            onBtnRefresh(true);
            menuCallback.onRefreshCallback();
        } else {
            ToastUitl.showShort(AppContextUtils.getString(2131230754));
        }
        handlePopMenu(false);

    }

    @OnClick(R.id.ib_index_menu)
    public void bottomMenuOnClick() {
        AnalyticsUtils.onEvent(getContext(), "um_search_manager_tab_click");
        menuCallback.onMenuCallback();
        // Toggles the menu: closes it if open, otherwise opens it above this bar.
        handlePopMenu(true);
    }

    @Override
    public void onHomeRefresh(boolean isRefreshing) {
        showHomeRefreshAnim(isRefreshing);
    }

    @Override
    public void onBtnRefresh(boolean isRefreshing) {
        showRefreshAnim(isRefreshing);
    }

}
