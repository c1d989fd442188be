/*
 * Checks the about screen in a fresh process: the version label shows a fixed text, and a click on
 * the tag view brings the build date only as a toast.
 */
package com.seldeno.next.app.home.ui;

import android.widget.TextView;

import com.seldeno.next.app.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.seldeno.next.app.home.HomeSteps.newProcess;
import static org.junit.Assert.assertEquals;

/** About: the version, and the build date on a tap of the tag. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndToastsTheBuildDate() throws Exception {
        newProcess();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0.1_Beta", ((TextView) about.findViewById(R.id.tv_agg_search_verCode)).getText().toString());
        // The date is in no view, so after this click it is read from the latest toast recorded by
        // Robolectric.
        about.findViewById(R.id.tv_agg_search_tag).performClick();
        assertEquals("2017-08-01", ShadowToast.getTextOfLatestToast());
    }
}
