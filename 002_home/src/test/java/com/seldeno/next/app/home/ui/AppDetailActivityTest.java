/*
 * Tests the app detail screen the way a user reaches it. A search screen is built with a word, its
 * net-app row is clicked, and the intent that click started feeds a new detail activity.
 * openFromSearch fills the detail and list fields that every test then reads, so it must run
 * first. The tests cover paging to an empty second page, the row bindings, the see-more popup, the
 * gallery opened at the tapped picture, and the row button's labels through download, install and
 * open, along with the usage reports expected at each step.
 */
package com.seldeno.next.app.home.ui;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seldeno.next.app.home.R;
import com.seldeno.next.recycleview.AbstractAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldeno.next.app.home.HomeSteps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App detail from a net-app row: pages, rows, the "see more" sheet, the gallery and the row button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's 1080 px, which the screenshot strip is sized from
public class AppDetailActivityTest {
    /**
     * The see-more sheet and the installer intent are recorded at application level, so they are
     * read through this context's shadow and not the activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until openFromSearch builds the screen from the search screen's intent.
     */
    private AppDetailActivity detail;
    /**
     * The detail's recycler; its child views are recycled on scroll, so tests fetch rows again
     * after scrolling.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    /** Searches the word, taps the net app's row and opens the detail screen it starts. */
    private void openFromSearch(String word, String app) {
        SearchBarActivity search = Robolectric.buildActivity(SearchBarActivity.class, new Intent().putExtra("searchWord", word)).setup().get();
        // The net-app row is known by its badge text; until it is shown, the find below would
        // fail.
        until("net app", () -> shown(search, search.findViewById(R.id.search_recycler)).contains("官方"));
        // find returns the title text, so the click goes to its row ancestor, which is the view
        // that starts the detail screen.
        ancestor(find(search.findViewById(R.id.search_recycler), app), R.id.recycler_item_ly).performClick();
        // Built from the very intent the row click started, so the detail gets exactly the extras
        // the search screen put in.
        detail = Robolectric.buildActivity(AppDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        list = detail.findViewById(com.seldeno.next.common.R.id.practical_recycler);
        // The first page holds four apps, and later counts and positions rely on that.
        until("first page", () -> rows() == 4);
    }

    private int rows() {
        // Counts data rows only: getItemCount also counts the loading footer while a page is
        // requested, for example 5 against 4.
        return ((AbstractAdapter) list.getAdapter()).getDataSize();
    }

    private List<String> names() {
        shown(detail, list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_app_detail_item_name);
            // Children without a name view, such as the footer, add nothing.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesRowsSeeMoreAndTheGallery() {
        openFromSearch("王者", "王者荣耀");
        assertEquals(Arrays.asList("王者荣耀", "阴阳师"), names().subList(0, 2));
        View row = list.getChildAt(0);
        // A rating of 4.5 must come through exactly, so the delta is zero.
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.rb_app_detail_item_rank)).getRating(), 0);
        assertEquals("0.16M", text(row, R.id.tv_app_detail_item_size));
        assertEquals("来源：yyb", text(row, R.id.tv_app_detail_item_source));
        assertEquals("腾讯5V5英雄公平对战手游。\n\n五军对决新玩法上线。", text(row, R.id.tv_app_detail_item_content_detail).trim());
        // Three screenshots are expected for the first row, and they feed the gallery step below.
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.ll_pictures)).getChildCount());

        list.scrollBy(0, 20000); // to the end: page 2 is asked for, and is empty
        assertEquals(5, list.getAdapter().getItemCount()); // the rows and the "loading" footer
        // After the empty page is answered the footer is removed, so the item count drops back to
        // 4 and no row is added.
        until("load-more done", () -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, rows());
        // The last row is still the first page's last app, which shows that the empty page
        // appended nothing.
        assertEquals("淘宝", names().get(names().size() - 1));

        list.scrollBy(0, -20000);
        shown(detail, list);
        // Fetched again because the scroll may have rebound or replaced the old child.
        row = list.getChildAt(0);
        row.findViewById(R.id.tv_app_detail_item_see_more).performClick();
        // The sheet is a popup window, so it is taken from the application shadow's latest popup
        // and not from the activity's tree.
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(Arrays.asList("2018.05.28", "1.40.1.1", "腾讯", "yyb"), Arrays.asList(text(sheet, R.id.tv_app_detail_popup_update_time),
                text(sheet, R.id.tv_app_detail_popup_version), text(sheet, R.id.tv_app_detail_popup_developer), text(sheet, R.id.tv_app_detail_popup_source)));

        ((ViewGroup) row.findViewById(R.id.ll_pictures)).getChildAt(1).performClick();
        Intent pictures = shadowOf(detail).getNextStartedActivity();
        // Child 1, the second picture, is sent as index 1.
        assertEquals(1, pictures.getIntExtra("index", -1));
        // Traced: index extra 1 gives current item 2 in the pager.
        GalleryBigPictureActivity gallery = Robolectric.buildActivity(GalleryBigPictureActivity.class, pictures).setup().get();
        ViewPager pager = ((com.seldeno.next.common.commonwidget.BannerCarouselView) gallery.findViewById(R.id.gallery_big_pic_view)).getmViewPager();
        assertEquals(2, pager.getCurrentItem()); // pages count from 1
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap rather than a swipe, and a tap
        // on the big picture finishes the gallery.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void aRowBoundAgainToAnAppInstalledMeanwhileKeepsItsOpenButton() throws Exception {
        openFromSearch("王者", "王者荣耀");
        // Scrolling to the end and back makes rows rebind to other holders, which is the case this
        // test needs.
        list.scrollBy(0, 20000);
        until("load-more done", () -> list.getAdapter().getItemCount() == 4);
        install("com.netease.onmyoji", "阴阳师", 1);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.netease.onmyoji")));
        // Idling the main looper lets the added-package broadcast be handled before the rows are
        // rebound.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, -20000); // the rows come back bound to one another's holders
        View row = list.getChildAt(1);
        assertEquals("阴阳师", text(row, R.id.tv_app_detail_item_name));
        assertEquals("打开", text(row, R.id.bt_app_detail_item_download));
        // A later finished download of another package must not relabel the row that was rebound
        // to the installed app.
        downloaded("com.tencent.tmgp.sgame.apk", "com.tencent.tmgp.sgame", "王者荣耀");
        assertEquals("打开", text(row, R.id.bt_app_detail_item_download));
    }

    @Test
    public void rowButtonDownloadsWithProgressInstallsAndOpensOnWifi() {
        // The download path is tested on wifi.
        network(ConnectivityManager.TYPE_WIFI);
        openFromSearch("大话", "大话西游");
        Button button = list.getChildAt(0).findViewById(R.id.bt_app_detail_item_download);
        assertEquals("下载", button.getText().toString());
        // Taken before the click so that every label the button shows from here on can be matched
        // afterwards.
        List<String> labels = labels(button);
        button.performClick();
        // By the time the install label appears, reports 0, 1 and 2 must exist for the package;
        // opening it later adds 3 and 4.
        until("downloaded", () -> labels.contains("安装") && appReports("com.netease.dhxy").equals(Arrays.asList(0, 1, 2)));
        // After the first two labels comes at least one percent label; anything else may follow
        // before the final install label.
        assertTrue(labels.toString(), labels.toString().matches("\\[等待, 暂停, [0-9.]+%, .*安装]"));
        Intent installer = shadowOf(app).getNextStartedActivity();
        // The installer is started with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", installer.getType());

        install("com.netease.dhxy", "大话西游", 1120);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.netease.dhxy")));
        // The label changes to open only after the added-package broadcast is handled, so the test
        // waits for it instead of asserting at once.
        until("open", () -> "打开".equals(((Button) list.getChildAt(0).findViewById(R.id.bt_app_detail_item_download)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.bt_app_detail_item_download).performClick();
        // The open click launches the installed package's main activity.
        assertEquals("com.netease.dhxy.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        until("installed and open reports", () -> appReports("com.netease.dhxy").equals(Arrays.asList(0, 1, 2, 3, 4)));
    }
}
