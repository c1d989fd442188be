/*
 * Covers the mine tab inside HomeActivity. mine() builds the home screen, opens the tab and waits
 * for its rows; badgeOf reads the badge on a CustomItemLayout row's title view. The tests check
 * the visitor name and header pieces, and the update and download badges that follow prefs and an
 * RxBus event. They also cover the first-visit guide over the collections row, and the screens
 * that the rows and the settings open.
 */
package com.seldeno.next.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.collect.ui.CollectionHistoryActivity;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.download.ui.DownloadManagerActivity;
import com.seldeno.next.mine.AvatarImageBehavior;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.search.other.ui.FeedbackActivity;
import com.seldeno.next.start.Backend;
import com.seldeno.next.ui.AboutActivity;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.ui.SettingActivity;
import com.seldeno.next.widget.CustomItemLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: header, badges, day/night, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Set by mine(), so each test works on the same activity that mine() built.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    private HomeActivity mine() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_mine).performClick();
        until("mine tab", () -> home.findViewById(R.id.cil_mine_about) != null);
        return home;
    }

    private static String badgeOf(HomeActivity home, int item) {
        return badge(((CustomItemLayout) home.findViewById(item)).getTitleTextView());
    }

    @Test
    public void headerBadgesFollowPrefsAndEventsDayNightSaysComingSoon() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The visitor name is built from this id's last four digits: 860000000012345 gives 游客2345.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000012345");
        // This pref alone puts the 新 badge on the check-update row; null elsewhere means no badge.
        PrefsUtil.getInstance().putBoolean("show_new_version_badge", true);
        mine();
        assertEquals("游客2345", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(((ImageView) home.findViewById(R.id.imgBg)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((CoordinatorLayout.LayoutParams) home.findViewById(R.id.iv_user_header).getLayoutParams()).getBehavior() instanceof AvatarImageBehavior);
        assertEquals("新", badgeOf(home, R.id.cil_mine_check_update));
        assertNull(badgeOf(home, R.id.cil_mine_download));

        RxDownloadProvider.getRxDownLoad().download(new DownloadBean.Builder(Backend.start().getBaseUrl() + "files/com.taobao.taobao.apk")
                .setSaveName("com.taobao.taobao").setPackName("com.taobao.taobao").setAppName("淘宝").build()).subscribe();
        RxBus.getInstance().post("RX_BUS_MINE_NEW_VERSION_DOWNLOAD_BADGE", "");
        // After a download starts and this event is posted, the download row's badge reads the
        // count, 1.
        until("download badge", () -> "1".equals(badgeOf(home, R.id.cil_mine_download)));
        home.findViewById(R.id.cil_mine_download).performClick();
        // Opening the downloads clears both the badge and the pref behind it.
        assertNull(badgeOf(home, R.id.cil_mine_download));
        assertFalse(PrefsUtil.getInstance().getBoolean("show_add_download_badge", true));
        started(home, DownloadManagerActivity.class);

        // Day/night only shows a coming-soon dialog.
        home.findViewById(R.id.rl_day_night).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该功能正在开发中，敬请期待"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's 1080 px: the row's text is then well under its 72dp
    public void firstVisitGuidesToTheCollectionsATapOnTheHighlightedRowsCentreOpensThem() throws Exception {
        mine();
        // The guide exists only on a first visit, and it may appear after the tab does.
        until("guide", () -> guide(home) != null);
        View collect = home.findViewById(R.id.rl_collect);
        int[] at = new int[2];
        collect.getLocationOnScreen(at);
        // The touch goes to the row's centre in screen coordinates; a row 1080 px wide at x 0 gets
        // x 540. The guide must close, and the touch must reach the row beneath it.
        touch(guide(home), at[0] + collect.getWidth() / 2, at[1] + collect.getHeight() / 2);
        assertNull(guide(home));
        started(home, CollectionHistoryActivity.class);
    }

    @Test
    public void rowsOpenFeedbackAgreementAboutAndSettingsOpensAbout() throws Exception {
        mine();
        home.findViewById(R.id.cil_mine_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started(home, FeedbackActivity.class)).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback_message)).setText("希望增加夜间模式");
        ((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("qq 12345");
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        // Both fields arrive in the report exactly as typed, space included.
        report("GET Report/ReportSuggestion?message=希望增加夜间模式&contacts=qq 12345");
        toast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());

        home.findViewById(R.id.cil_user_agreement).performClick();
        Intent agreement = started(home, UserAgreementActivity.class);
        assertTrue(texts(laid(Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get())).contains("用户协议"));
        home.findViewById(R.id.cil_mine_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(home, AboutActivity.class)).setup().get();
        // The about screen shows the version name 1.0.890.
        assertTrue(texts(laid(about)).contains("1.0.890"));

        // Built on its own, without the home screen; its about row must open AboutActivity too.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_setting_about).performClick();
        started(setting, AboutActivity.class);
    }
}
