/*
 * Opens the agg_search.db database at schema version 1. When the file is first created, it builds
 * the history, hot-word and news channel tables that SearchDao reads and writes.
 */
package com.seldeno.next.app.home.search.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SearchDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String NAME = "agg_search.db";

    SearchDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created in one transaction: unless setTransactionSuccessful is
        // reached, endTransaction rolls back, so a failure partway leaves none of them.
        db.beginTransaction();

        try {
            String createHistoryCmd = "CREATE TABLE history_table (id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT NOT NULL,date INTEGER  )";
            db.execSQL(createHistoryCmd);

            String hotWordsTableCmd = "CREATE TABLE hotword_table (id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT NOT NULL,content TEXT NOT NULL,type INTEGER NOT NULL,date INTEGER  )";
            db.execSQL(hotWordsTableCmd);

            // The selected and position columns hold the channel choice and order; times is set to
            // 0 when SearchDao inserts a row.
            String createNewsChannelTableCmd = "CREATE TABLE news_channel_table (id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT NOT NULL,category TEXT NOT NULL,fixed INTEGER NOT NULL,selected INTEGER NOT NULL,times INTEGER NOT NULL,position INTEGER NOT NULL,date INTEGER )";
            db.execSQL(createNewsChannelTableCmd);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
