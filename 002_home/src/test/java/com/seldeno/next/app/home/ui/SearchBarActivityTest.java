/*
 * Tests the search screen and the classes behind it. Screen tests open SearchBarActivity with an
 * optional word and read the recycler's shown texts through rows, which drops the footer. Other
 * tests call the model and presenters directly: history storage and its fifty-entry limit,
 * in-order letter matching of installed apps, and merging server answers with local apps. The
 * remaining tests cover offline hot words and the web search intents with their reports.
 */
package com.seldeno.next.app.home.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.search.client.model.ClientSearchModelImpl;
import com.seldeno.next.app.home.search.client.presenter.ClientSearchPresenterImpl;
import com.seldeno.next.app.home.search.db.SearchDao;
import com.seldeno.next.app.home.search.web.ui.WebSearchActivity;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.app.home.search.server.presenter.ServerSearchPresenterImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldeno.next.app.home.HomeSteps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen: history, local apps, server and offline matches, web search. */
@RunWith(RobolectricTestRunner.class)
public class SearchBarActivityTest {
    /**
     * Replaced by every call to open, so later reads always refer to the newest screen.
     */
    private SearchBarActivity screen;

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    /**
     * A null word opens the screen with an empty box, which shows the history.
     */
    private void open(String word) {
        screen = Robolectric.buildActivity(SearchBarActivity.class, new Intent().putExtra("searchWord", word)).setup().get();
    }

    private List<String> rows() {
        List<String> rows = shown(screen, screen.findViewById(R.id.search_recycler));
        rows.remove("● ● ●"); // the list's footer
        return rows;
    }

    private void type(String text) {
        ((EditText) screen.findViewById(R.id.search_edittext)).setText(text);
    }

    /**
     * Finds the row whose text equals the title and returns its action button: delete for a
     * history row, open or download for an app row.
     */
    private View button(String title) {
        return ancestor(find(screen.findViewById(R.id.search_recycler), title), R.id.recycler_item_ly).findViewById(R.id.recycler_item_btn);
    }

    private List<String> history() {
        return SearchDao.getSingleton().queryHistoryContents();
    }

    /**
     * History is stored oldest first, so the last entry is the newest; an empty history gives
     * false instead of an index error.
     */
    private boolean newest(String word) {
        List<String> history = history();
        return !history.isEmpty() && word.equals(history.get(history.size() - 1));
    }

    @Test
    public void historyIsNewestFirstAndDeletedByLongPressOrClear() {
        open(null);
        for (String word : new String[]{"天气", "北京", "天气"}) {
            int size = history().size();
            type(word);
            screen.findViewById(R.id.search_btn).performClick();
            // Searching an existing word again need not grow the history, so the wait also accepts
            // that word becoming the newest entry.
            until("saved " + word, () -> history().size() > size || newest(word));
        }
        open(null);
        until("history", () -> rows().containsAll(Arrays.asList("天气", "北京")));
        // The screen shows newest first, and each row is followed by its arrow text: the word
        // searched last sits two entries before the other word.
        assertEquals(rows().indexOf("北京") - 2, rows().indexOf("天气")); // each row also shows its arrow
        // A long press puts the row in delete mode, so its button then removes the word from both
        // the screen and the store.
        ancestor(find(screen.findViewById(R.id.search_recycler), "北京"), R.id.recycler_item_ly).performLongClick();
        button("北京").performClick();
        assertFalse(rows().contains("北京"));
        assertEquals(Arrays.asList("天气"), history());
        screen.findViewById(R.id.ly_clear_history).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Clearing asks first; only the dialog's confirm button empties the store.
        ask.findViewById(com.seldeno.next.common.R.id.lib_dialog_confirm).performClick();
        assertTrue(history().isEmpty());
        assertFalse(rows().contains("天气"));
    }

    @Test
    public void historyKeepsTheFiftyNewestOnceEach() {
        // Uses the model directly, with no screen.
        ClientSearchModelImpl model = new ClientSearchModelImpl();
        for (int i = 0; i < 53; i++) {
            String word = "w" + i;
            model.saveSearchHistory(word);
            // Each save is awaited before the next, so the stored order is the order of the saves.
            until(word, () -> newest(word));
        }
        // Traced: 53 saves of w0 to w52 keep w3 to w52, which is 50 entries; saving w10 again
        // moves it to the end, so the size stays 50, w3 stays the oldest and w10 is the newest.
        model.saveSearchHistory("w10");
        List<String> kept = history();
        assertEquals(50, kept.size());
        assertEquals("w3", kept.get(0));
        assertEquals("w10", kept.get(49));
        // indexOf finds the first occurrence, so a result of 49 proves w10 is held only once.
        assertEquals(kept.indexOf("w10"), 49);
    }

    @Test
    public void localAppsMatchLettersInOrderAndOpenWithTheOpenReport() throws Exception {
        install("com.example.notes", "Quick Notes", 3);
        ClientSearchPresenterImpl presenter = new ClientSearchPresenterImpl();
        // No view is passed, since only getMatchedList is called here.
        presenter.setVM(null, new ClientSearchModelImpl());
        List<BaseSearchBean> found = presenter.getMatchedList("QNs");
        assertEquals("Quick Notes", ((SearchLocalAppBean) found.get(0)).getAppName());
        // The letters must appear in the name in order: Q, N and s match, N before Q does not, and
        // a letter absent from the name matches nothing.
        assertTrue(presenter.getMatchedList("NQ").isEmpty());
        assertTrue(presenter.getMatchedList("Qz").isEmpty());

        downloaded("com.netease.dhxy.apk", "com.netease.dhxy", "大话西游"); // the open report names apps from the market
        install("com.netease.dhxy", "大话西游", 1120);
        // The two typed characters appear in that order in the installed app's name, so only its
        // local row with the open button shows.
        open("大西");
        until("local app", () -> rows().equals(Arrays.asList("大话西游", "打开")));
        button("大话西游").performClick();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.netease.dhxy.Main", launched.getComponent().getClassName());
        // The open click adds report 3 for the package.
        until("open report", () -> appReports("com.netease.dhxy").equals(Arrays.asList(3)));
    }

    @Test
    public void serverMatchesMergeWithLocalAppsByVersionAndSortAppsFirst() {
        install("com.tencent.tmgp.sgame", "王者荣耀", 40010101); // as new as the server's: the local app stays
        install("com.netease.onmyoji", "阴阳师", 100);           // older: the server's app replaces it
        open("王者");
        until("server matches", () -> rows().contains("王者荣耀攻略") && rows().contains("王者荣耀"));
        // Apps come before hot words; the installed app that is as new as the server's keeps its
        // local row with open, and each hot word row shows its arrow.
        assertEquals(Arrays.asList("王者荣耀", "打开", "王者荣耀新英雄", "↖", "王者荣耀攻略", "↖"), rows());
        type("阴阳");
        until("server matches", () -> rows().contains("阴阳师式神图鉴"));
        // The older installed app gives way to the server's row, with its badge, size and download
        // button.
        assertEquals(Arrays.asList("阴阳师", "官方", "0.16MB", "下载", "阴阳师式神图鉴", "↖"), rows());
    }

    @Test
    public void anInstalledAppTheServerAnswerBroughtFirstStaysOneRowWhenTheLocalMatchFollows() {
        install("com.tencent.tmgp.sgame", "王者荣耀", 40010101);
        SearchMatchedBean net = new SearchMatchedBean();
        net.setType(2);
        net.setPackName("com.tencent.tmgp.sgame");
        net.setVerCode("40010101");
        SearchLocalAppBean local = new SearchLocalAppBean();
        local.setPackName("com.tencent.tmgp.sgame");
        local.setVersionCode(40010101);
        ServerSearchPresenterImpl merge = new ServerSearchPresenterImpl();
        // The server answer is merged first with no local apps, then the local match is merged
        // into that result; the same package and version must leave a single local-app row.
        List<BaseSearchBean> rows = merge.getSortedSearchList(new ArrayList<>(), Arrays.asList(net)); // as showMatchedHotAndAppData
        rows = merge.getSortedSearchList(Arrays.asList(local), rows);                                  // as showMatchedApp
        assertEquals(1, rows.size());
        assertEquals(BaseSearchBean.ITEM_LOCAL_APP, rows.get(0).getBeanType());
    }

    @Test
    public void offlineHotWordsMatchWithoutNetworkAndTheArrowCopiesARow() {
        open(null);
        // Hot words are saved while online; two of them relate to this word.
        until("hot words saved", () -> SearchDao.getSingleton().queryRelatedHotWords("天气").size() == 2);
        // From here on, matches can only come from the saved words.
        network(-1);
        type("天气");
        until("offline matches", () -> rows().containsAll(Arrays.asList("天气预报", "北京天气")));
        // The arrow copies the row's text into the edit box instead of searching.
        ancestor(find(screen.findViewById(R.id.search_recycler), "北京天气"), R.id.recycler_item_ly)
                .findViewById(R.id.recycler_item_url).performClick();
        assertEquals("北京天气", ((EditText) screen.findViewById(R.id.search_edittext)).getText().toString());
    }

    @Test
    public void searchButtonOrImeSearchesTheEngineAndAHotWordOpensItsUrl() {
        open(null);
        type("天气");
        screen.findViewById(R.id.search_btn).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), web.getComponent().getClassName());
        // The word goes into the engine URL percent-encoded as UTF-8.
        assertEquals("http://m.baidu.com/s?from=1015690a&word=%E5%A4%A9%E6%B0%94", web.getStringExtra("webUrl"));
        assertEquals("天气", web.getStringExtra("searchWord"));
        type("北京");
        ((EditText) screen.findViewById(R.id.search_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("北京", shadowOf(screen).getNextStartedActivity().getStringExtra("searchWord"));
        // The report and the history writes come after the intent is started, so they are awaited
        // together.
        until("reports and history", () -> reports("GET Report/ReportSearchWord").toString().contains("keyWord=北京")
                && history().containsAll(Arrays.asList("天气", "北京")));

        open("淘宝");
        until("hot word", () -> rows().contains("淘宝网"));
        // A hot word row opens its own URL rather than the engine search, and it reports its label
        // with its id.
        ancestor(find(screen.findViewById(R.id.search_recycler), "淘宝网"), R.id.recycler_item_ly).performClick();
        assertEquals("https://m.taobao.com/", shadowOf(screen).getNextStartedActivity().getStringExtra("webUrl"));
        until("label report", () -> reports("GET Report/ReportLable").toString().contains("Content=淘宝网&LableID=104"));
    }
}
