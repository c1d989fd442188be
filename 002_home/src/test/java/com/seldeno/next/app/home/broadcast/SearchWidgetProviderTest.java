/*
 * Drives the search widget through its whole life: a hosted widget is enabled, which starts a
 * service, and the process is then restarted around it. The restarted service and a later update
 * broadcast each put a word into the widget's view. A tap on that view then opens the search
 * screen with the word. The widget view is read directly, so every check follows what the
 * provider's updates actually drew.
 */
package com.seldeno.next.app.home.broadcast;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.service.SearchWidgetService;
import com.seldeno.next.app.home.ui.SearchBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static com.seldeno.next.app.home.HomeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The desktop widget: its service's word, shown on each update, and a tap that searches it. */
@RunWith(RobolectricTestRunner.class)
public class SearchWidgetProviderTest {

    @Test
    public void enablingStartsTheServiceWhoseWordIsShownAndATapSearchesIt() throws Exception {
        // Starts clean with newProcess(), the same step used below to model the process ending
        // while the widget lives on.
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // The shadow manager hosts a widget of SearchWidgetProvider with the search_widget layout
        // and returns its id. The view fetched for that id is the one later updates change, so the
        // word is read from it.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SearchWidgetProvider.class, R.layout.search_widget);
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        // The enable action is handed to a new provider instance directly, and its only effect
        // checked here is the service it starts.
        new SearchWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        Intent start = shadowOf(app).getNextStartedService();
        // The started intent must resolve to a declared service; a service missing from the
        // manifest fails here, not later.
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        newProcess(); // the process ends; the system starts the sticky service again, the widget stays
        // The service is rebuilt from the same intent and run through create and then startCommand
        // with flags 0 and start id 1.
        ServiceController<SearchWidgetService> service = Robolectric.buildService(SearchWidgetService.class, start).create().startCommand(0, 1);
        TextView word = view.findViewById(R.id.search_widget_tv_content);
        // Any of the four words passes, so the check does not depend on which word the service
        // supplies.
        until("the service's word", () -> Arrays.asList("王者荣耀", "阴阳师", "淘宝", "大话西游").contains(word.getText().toString()));
        // With the service destroyed first, the next word can come only from the UPDATE_ALL
        // broadcast and its searchWordForService extra.
        service.destroy();
        app.sendBroadcast(new Intent("com.seldeno.next.app.home.broadcast.UPDATE_ALL").putExtra("searchWordForService", "天气"));
        until("the next word", () -> "天气".equals(word.getText().toString()));

        // Clicking the item row starts an activity; its action and its flag extra of 4386 are
        // checked below.
        view.findViewById(R.id.search_widget_ll_test_item).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals("com.seldeno.next.app.home.ui.SearchBar", tap.getAction());
        assertEquals(4386, tap.getIntExtra("flag", 0));
        // The tap intent is fed back into SearchBarActivity to prove the word reaches the search
        // box.
        SearchBarActivity search = Robolectric.buildActivity(SearchBarActivity.class, tap).setup().get();
        assertEquals("天气", ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());
        // The click must also log the widget-box analytics event under the MobclickAgent tag.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("event um_search_desktop_widget_box_click"));
        assertNotNull(app.getPackageManager().resolveActivity(tap, 0));
    }
}
