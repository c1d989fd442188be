package com.seldeno.next.search.other.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.seldeno.next.R;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;

/** An app's detail page, opened from its hot search on the search panel. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Test
    public void showsTheAppFirstAndItsDownloadButtonDownloads() throws Exception {
        HomeActivity home = openPanel();
        RecyclerView hot = home.findViewById(R.id.hot_search_recycler);
        until("hot searches", () -> rows(hot).size() == 6);
        click(hot, "王者荣耀", R.id.hot_search_item_root);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, started(home, AppDetailActivity.class)).setup().get();
        RecyclerView list = detail.findViewById(R.id.practical_recycler);
        until("details", () -> rows(list).size() > 1);
        assertTrue(rows(list).get(0), rows(list).get(0).matches("王者荣耀\\|\\d+\\.\\d\\dM\\|来源：yyb\\|下载\\|腾讯5V5英雄公平对战手游。\\s*五军对决新玩法上线。\\s*\\|更多"));
        Button download = list.getChildAt(0).findViewById(R.id.bt_app_detail_item_download);
        download.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_confirm).performClick();
        until("downloaded", () -> "安装".equals(download.getText().toString()));
    }
}
