/*
 * Drives a home-screen search widget. Widget ids are gathered in a static set from the update and
 * delete callbacks, and a service is started when the first widget appears and stopped when the
 * last one goes. A custom UPDATE_ALL broadcast carrying a search word redraws every widget: the
 * word becomes the widget text, and a tap opens an activity by action with the word and a widget
 * flag as extras.
 */
package com.seldeno.next.app.home.broadcast;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.seldeno.next.app.home.R;

import java.util.HashSet;
import java.util.Set;

public class SearchWidgetProvider extends AppWidgetProvider {

    /**
     * The package is set before every start and stop because Android rejects implicit intents for
     * services; one shared Intent object serves both calls.
     */
    private final Intent SEARCH_APP_WIDGET_SERVICE = new Intent( "android.appwidget.action.SEARCH_APP_WIDGET_SERVICE" );
    private final String ACTION_UPDATE_ALL = "com.seldeno.next.app.home.broadcast.UPDATE_ALL";

    /**
     * Raw set holding boxed Integer ids, cast back in updateAllAppWidgets; static, so it outlives
     * single provider instances but not the process.
     */
    private static Set idsSet = new HashSet();
    /**
     * Sent as the "flag" extra of every widget tap intent.
     */
    public static final int fromWidget = 4386 ;
    public String action = "com.seldeno.next.app.home.ui.SearchBar";

    @Override
    public void onUpdate ( Context context , AppWidgetManager appWidgetManager , int[] appWidgetIds ) {
        super.onUpdate( context , appWidgetManager , appWidgetIds );
        // Only records ids and pushes no views, so a widget shows content only after an UPDATE_ALL
        // broadcast.
        for ( final int widgetId : appWidgetIds ) {
            idsSet.add( widgetId );

        }

    }

    @Override
    public void onAppWidgetOptionsChanged ( Context context , AppWidgetManager appWidgetManager , int appWidgetId , Bundle newOptions ) {
        super.onAppWidgetOptionsChanged( context , appWidgetManager , appWidgetId , newOptions );
    }

    @Override
    public void onDeleted ( Context context , int[] appWidgetIds ) {
        for( final int widgetId : appWidgetIds ) {
            idsSet.remove( widgetId );
        }
        super.onDeleted( context , appWidgetIds );
    }

    @Override
    public void onEnabled ( Context context ) {
        SEARCH_APP_WIDGET_SERVICE.setPackage("com.seldeno.next.app.home");
        context.startService(SEARCH_APP_WIDGET_SERVICE);
        super.onEnabled( context );
    }

    @Override
    public void onDisabled ( Context context ) {
        SEARCH_APP_WIDGET_SERVICE.setPackage("com.seldeno.next.app.home");
        context.stopService(SEARCH_APP_WIDGET_SERVICE);
        super.onDisabled( context );
    }

    @Override
    public void onReceive ( Context context , Intent intent ) {
        // super.onReceive below always runs, so the standard update, delete, enable and disable
        // callbacks still fire for every other action.
        if ( ACTION_UPDATE_ALL.equals( intent.getAction() ) ) {
            String searchWordForService = intent.getStringExtra( "searchWordForService" );
            // 进程重启后内存中的 id 集合是空的，从 AppWidgetManager 取回桌面上的小部件
            for ( final int widgetId : AppWidgetManager.getInstance( context ).getAppWidgetIds( new ComponentName( context , SearchWidgetProvider.class ) ) ) {
                idsSet.add( widgetId );
            }
            updateAllAppWidgets( context , AppWidgetManager.getInstance( context ) , idsSet , searchWordForService );
        }
        super.onReceive( context , intent );
    }

    private void updateAllAppWidgets ( Context context , AppWidgetManager appWidgetManager , Set idsSet , String searchWordForService ) {
        for( final Object idObject : idsSet ) {
            RemoteViews remoteViews = new RemoteViews( context.getPackageName() , R.layout.search_widget );
            remoteViews.setTextViewText( R.id.search_widget_tv_content , searchWordForService );
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra( "searchWord" , searchWordForService );
            intent.putExtra( "flag" , SearchWidgetProvider.fromWidget );
            // All widgets share request code 0 and the same action, so they resolve to one
            // PendingIntent; FLAG_CANCEL_CURRENT replaces the previous one so the new search word
            // extra takes effect.
            remoteViews.setOnClickPendingIntent( R.id.search_widget_ll_test_item , PendingIntent.getActivity( context , 0 , intent , PendingIntent.FLAG_CANCEL_CURRENT ) );
            appWidgetManager.updateAppWidget( (Integer) idObject , remoteViews );
        }
    }

}
