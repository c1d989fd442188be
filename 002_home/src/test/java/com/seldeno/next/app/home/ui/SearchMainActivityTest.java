/*
 * Tests the home screen built by openHome or directly in a fresh process. The tests check the
 * websites grid and its click report, that requests stay out of the logs, the no-network tips, the
 * header that collapses with the news list before the pager may swipe, the home and refresh
 * spinners, the two-press exit window, the application's reference to the live home, and the
 * menu's two screens. Most checks read the activity's fields directly and wait on reports or views
 * with until.
 */
package com.seldeno.next.app.home.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldeno.next.app.home.AggHomeApplication;
import com.seldeno.next.app.home.HomeSteps;
import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.download.ui.DownloadManagerActivity;
import com.seldeno.next.app.home.search.web.ui.WebSearchActivity;
import com.seldeno.next.app.home.ui.widget.PopMenuManager;
import com.seldeno.next.common.commonwidget.LoadingTip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.seldeno.next.app.home.HomeSteps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: websites grid, header, bottom bar, menu and the two-press exit. */
@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {

    @Test
    public void startShowsTheFirstTenWebsitesAndATileOpensItsPageAndIsReported() throws Exception {
        SearchMainActivity home = openHome();
        // the stand-in serves 12 websites
        assertEquals(10 + 3, home.mCommonRecycler.getAdapter().getItemCount()); // + the list's header and footer rows
        // The list has three extra rows, and two of them come before the tiles, so child 2 is the
        // first tile.
        View tile = home.mCommonRecycler.getChildAt(2);
        assertEquals("百度", ((TextView) tile.findViewById(R.id.website_item_name)).getText().toString());
        assertNotNull(((ImageView) tile.findViewById(R.id.website_item_icon)).getDrawable());
        tap(tile);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.baidu.com/", page.getStringExtra("webUrl"));
        // The report must carry the navigation type, the site's name and its label id together in
        // one request.
        until("the click report", () -> reports("GET Report/ReportLable?").stream()
                .anyMatch(r -> r.contains("Type=导航") && r.contains("Content=百度") && r.contains("LableID=201")));
    }

    /** The program as built here is not debuggable: its requests, with the device id and signature, stay out of the logs. */
    @Test
    public void aReleaseBuildLogsNoRequest() throws Exception {
        List<String> logged = loggedWhile(HomeSteps::openHome);
        // The whole log text is the failure message, so any leaked line is shown.
        assertFalse(logged.toString(), logged.toString().contains("imei="));
    }

    @Test
    public void withoutNetworkTheHomeToastsAndShowsTheNoDataImages() throws Exception {
        newProcess();
        network(-1);
        SearchMainActivity home = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // Without network, the grid and the news list each fall back to their own custom tip.
        assertTip(R.mipmap.website_no_data, home.mLoadedTip);
        assertTip(R.mipmap.news_no_data, home.mNewsLoadedTip);
    }

    /**
     * Passes only when the tip is in custom status and its image was created from the given
     * resource.
     */
    private static void assertTip(int image, LoadingTip tip) {
        assertEquals(LoadingTip.LoadStatus.custom, tip.getLoadingTip());
        ImageView img = (ImageView) tip.findViewById(com.seldeno.next.common.R.id.lib_tip_img);
        assertEquals(image, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theHeaderCollapsesWithTheNewsListAndOnlyThenThePagerSwipes() throws Exception {
        SearchMainActivity home = openHome();
        View header = home.findViewById(R.id.news_view_header_layout);
        View pager = home.mNewsViewpager;
        // A sideways drag while the header is open leaves the pager on page 0.
        drag(pager, 280, 60, 20, 60, 0);
        assertEquals(0, home.mNewsViewpager.getCurrentItem());
        // A vertical drag moves the header up and shows the collapsed search bar.
        drag(pager, 100, 125, 100, 5, 0);
        assertTrue(header.getTranslationY() < 0);
        assertEquals(View.VISIBLE, home.mCollapsedSearchbar.getVisibility());
        // Only once the header is collapsed does the same sideways drag turn the page.
        drag(pager, 280, 150, 20, 150, 0);
        assertEquals(1, home.mNewsViewpager.getCurrentItem());
        // back, and home, only reopen a collapsed header: no exit toast, no refresh
        home.onBackPressed();
        assertEquals(0f, header.getTranslationY(), 0f);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        drag(pager, 100, 125, 100, 5, 0);
        assertTrue(header.getTranslationY() < 0);
        // Home on a collapsed header only reopens it, so the refresh spinner stays hidden.
        tap(home.mMenuBar.ib_index_home);
        assertEquals(0f, header.getTranslationY(), 0f);
        assertEquals(View.INVISIBLE, home.mMenuBar.mHomeRefreshImg.getVisibility());
    }

    @Test
    public void homeAndRefreshSpinUntilTheirDataHasCome() throws Exception {
        final SearchMainActivity home = openHome();
        // checked before the main looper runs again, which brings the answers
        home.mMenuBar.ib_index_home.performClick();
        assertEquals(View.VISIBLE, home.mMenuBar.mHomeRefreshImg.getVisibility());
        // The home button is hidden while its spinner shows, and the two swap back once the data
        // has come.
        assertEquals(View.INVISIBLE, home.mMenuBar.ib_index_home.getVisibility());
        until("home spinner to stop", () -> home.mMenuBar.mHomeRefreshImg.getVisibility() == View.INVISIBLE
                && home.mMenuBar.ib_index_home.getVisibility() == View.VISIBLE);
        home.mMenuBar.ib_index_refresh.performClick();
        assertEquals(View.VISIBLE, home.mMenuBar.mRefreshImg.getVisibility());
        until("refresh spinner to stop", () -> home.mMenuBar.mRefreshImg.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsWhileOncePerWindowOnlyToasts() throws Exception {
        SearchMainActivity home = openHome();
        home.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the window is measured on the wall clock
        home.onBackPressed();
        // The second press falls outside the first window, so it toasts again and opens a new
        // window; the third, inside that window, exits.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theApplicationHoldsOnlyTheLiveHome() throws Exception {
        newProcess();
        ActivityController<SearchMainActivity> home = Robolectric.buildActivity(SearchMainActivity.class).setup();
        home.recreate(); // the phone turned
        // After recreate the application must point at the new instance and not the destroyed one.
        assertSame(home.get(), AggHomeApplication.getSearchMain());
        home.pause().stop().destroy();
        // Destroying the live home clears the reference.
        assertNull(AggHomeApplication.getSearchMain());
    }

    @Test
    public void menuItemsStartTheDownloadManagerAndTheAboutScreen() throws Exception {
        SearchMainActivity home = openHome();
        tap(home.mMenuBar.ib_index_menu);
        home.onBackPressed(); // an open menu takes back first
        until("the menu to close", () -> !PopMenuManager.getInstance().isShowing());
        // No exit toast appears, so the back press was used only to close the menu.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        int[] items = {R.id.tv_download_manager, R.id.tv_about};
        Class<?>[] screens = {DownloadManagerActivity.class, AboutActivity.class};
        // The menu is opened again for each item, because picking an item closes it.
        for (int i = 0; i < 2; i++) {
            tap(home.mMenuBar.ib_index_menu);
            assertTrue(PopMenuManager.getInstance().isShowing());
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            tap(menu.getContentView().findViewById(items[i]));
            assertFalse(menu.isShowing());
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
