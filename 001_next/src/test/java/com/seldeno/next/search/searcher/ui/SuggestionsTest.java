/*
 * Drives the search panel's suggestion list under Robolectric. Each test installs packages through
 * the Device helpers, opens the panel, types a query and compares the rows, flattened by rows()
 * into strings whose visible texts are joined with '|', against an expected order. That order is
 * the two fixed entrance rows, then net-app rows with a size and a download button, then local-app
 * rows with an open button, then hot-word rows marked with an arrow. The last test checks that hot
 * words are still offered offline.
 */
package com.seldeno.next.search.searcher.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.seldeno.next.R;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The suggestions page while typing: local apps, hot words, net apps, the two entrances. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    /**
     * Puts the package in the intent's data as a 'package:' URI, the form Android uses for
     * ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED, so receivers that read the package name
     * from the intent data see pkg.
     */
    private static void broadcast(HomeActivity home, String action, String pkg) {
        home.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    @Test
    public void listsEntrancesNetAppsLocalAppsHotWordsAndFollowsInstalls() throws Exception {
        install("com.taobao.litetao", "淘宝特价版", 1);
        HomeActivity home = openPanel();
        RecyclerView list = home.findViewById(R.id.search_detail_recycler);
        type(home, "淘宝");
        // The installed package appears only as a local-app row with an open button, while a
        // different app matching the query is offered as a net app of 0.16MB.
        until("suggestions", () -> rows(list).equals(Arrays.asList("搜索新闻", "搜索网页", "淘宝|0.16MB|下载", "淘宝特价版|本机应用|打开", "淘宝网|↖")));
        // The tap on the download button only raises a confirmation dialog; the download starts
        // once its confirm view is clicked.
        click(list, "0.16MB", R.id.search_app_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_confirm).performClick();
        // The row's button is looked up once, and the condition below reads its label on each
        // check, expecting it to change from download to install when the file is complete.
        Button download = row(list, "0.16MB").findViewById(R.id.search_app_btn);
        until("downloaded", () -> "安装".equals(download.getText().toString()));

        install("com.taobao.union", "淘宝联盟", 1);
        broadcast(home, Intent.ACTION_PACKAGE_ADDED, "com.taobao.union");
        shadowOf(home.getPackageManager()).removePackage("com.taobao.litetao");
        broadcast(home, Intent.ACTION_PACKAGE_REMOVED, "com.taobao.litetao");
        // The one-element array lets the lambda record when it last retyped; starting at 0 makes
        // the first check retype at once.
        long[] typed = {0};
        until("installs followed", () -> {
            // The query is cleared and typed again at most every 600 ms, so later checks see
            // suggestions rebuilt after the add and remove broadcasts rather than the rows from
            // the first query.
            if (System.currentTimeMillis() - typed[0] > 600) {
                type(home, "");
                type(home, "淘宝");
                typed[0] = System.currentTimeMillis();
            }
            return rows(list).toString().contains("淘宝联盟|本机应用|打开") && !rows(list).toString().contains("特价版");
        });
    }

    @Test
    public void installedNetAppAtItsVersionIsOpenedOlderInstallIsUpdated() throws Exception {
        // The first package is installed at version 182 and the second at 149; the expected rows
        // show the first only as a local app to open, and the second as a net app offered for
        // download, that is, as an update.
        install("com.taobao.taobao", "手机淘宝", 182);
        install("com.netease.onmyoji", "阴阳师", 149);
        HomeActivity home = openPanel();
        RecyclerView list = home.findViewById(R.id.search_detail_recycler);
        type(home, "淘宝");
        until("installed app", () -> rows(list).equals(Arrays.asList("搜索新闻", "搜索网页", "手机淘宝|本机应用|打开", "淘宝网|↖")));
        type(home, "阴阳");
        until("app to update", () -> rows(list).equals(Arrays.asList("搜索新闻", "搜索网页", "阴阳师|0.16MB|下载", "阴阳师式神图鉴|↖")));
    }

    @Test
    public void offlineHotWordsMatchByKeywordOrWord() throws Exception {
        HomeActivity home = openPanel();
        RecyclerView list = home.findViewById(R.id.search_detail_recycler);
        type(home, "西游");
        until("online rows", () -> rows(list).contains("大话西游手游|↖"));
        // Clearing the active network info leaves the device offline, so the following queries can
        // only be answered from stored hot words.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(home, "荣耀");
        // The first query matches through the hot words' keywords and the second through the word
        // text itself, while the third matches neither and leaves only the two entrances.
        until("rows by keyword", () -> rows(list).equals(Arrays.asList("搜索新闻", "搜索网页", "王者荣耀新英雄|↖", "王者荣耀攻略|↖")));
        type(home, "北京");
        until("rows by word", () -> rows(list).equals(Arrays.asList("搜索新闻", "搜索网页", "北京天气|↖")));
        type(home, "西游记");
        until("entrances only", () -> rows(list).equals(Arrays.asList("搜索新闻", "搜索网页")));
    }
}
