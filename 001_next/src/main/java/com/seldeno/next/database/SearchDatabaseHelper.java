/*
 * Opens and versions agg_search.db through SQLiteOpenHelper. It creates seven of the
 * DatabaseContract tables in one transaction on first use and migrates older files one version at
 * a time on upgrade.
 */
package com.seldeno.next.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SearchDatabaseHelper extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "agg_search.db";
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade; unless a new case brings oldVersion up to
   * it, the fallback below rebuilds the database.
   */
  private static final int DATABASE_VERSION = 6;

  private Context mContext;

  SearchDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.mContext = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // If any statement throws, endTransaction runs without setTransactionSuccessful and rolls back
    // the tables already created.
    db.beginTransaction();
    try {
      db.execSQL(DatabaseContract.HistoryTable.createTableSql);
      db.execSQL(DatabaseContract.HotwordTable.createTableSql);
      db.execSQL(DatabaseContract.NewsChannelTable.createTableSql);
      db.execSQL(DatabaseContract.EngineTable.createTableSql);
      db.execSQL(DatabaseContract.VideoChannelTable.createTableSql);
      db.execSQL(DatabaseContract.CollectNewsTable.createTableSql);
      db.execSQL(DatabaseContract.HistoryNewsTable.createTableSql);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Each step falls through to the next so older versions are migrated step by step
    switch (oldVersion) {
      case 1:
        db.execSQL("alter table ["
            + DatabaseContract.NewsChannelTable.tableName
            + "] add ["
            + DatabaseContract.NewsChannelTable.label + "] integer");
        // Each case records the version it reached, and the check after the switch compares that
        // with DATABASE_VERSION.
        oldVersion = 2;
      case 2:
        db.execSQL("UPDATE "
            + DatabaseContract.NewsChannelTable.tableName
            + " SET selected = 1 WHERE fixed = 1");
        oldVersion = 3;
      case 3:
        db.execSQL("alter table ["
            + DatabaseContract.NewsChannelTable.tableName
            + "] add ["
            + DatabaseContract.NewsChannelTable.sourceUrl + "] text");
        oldVersion = 4;

      case 4:
        db.execSQL(DatabaseContract.VideoChannelTable.createTableSql);
        oldVersion = 5;

      case 5:
        db.execSQL(DatabaseContract.CollectNewsTable.createTableSql);
        db.execSQL(DatabaseContract.HistoryNewsTable.createTableSql);
        oldVersion = 6;
    }

    // For example, oldVersion 3 runs cases 3, 4 and 5 and ends at 6, so nothing more happens; an
    // oldVersion outside 1 to 5 matches no case, stays unchanged and leads to deleting the file
    // and calling onCreate.
    if (oldVersion != DATABASE_VERSION && null != mContext) {
      mContext.deleteDatabase(DATABASE_NAME);
      onCreate(db);
    }
  }
}
