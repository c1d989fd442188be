/*
 * Keeps search data in three SQLite tables: search history as a capped list of words, offline hot
 * words matched by substring, and an ordered list of search engines. Every public method is
 * synchronized on the singleton, so calls run one at a time. All of them, reads included, go
 * through the writable database. The methods block on disk work and do not switch threads
 * themselves.
 */
package com.seldeno.next.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.database.DatabaseContract.EngineTable;
import com.seldeno.next.database.DatabaseContract.HistoryTable;
import com.seldeno.next.database.DatabaseContract.HotwordTable;
import com.seldeno.next.util.ContextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索用到的三张表：搜索历史、离线热词、搜索引擎。调用方负责放到后台线程
 */
public class SearchDao {
    private static SearchDao instance;
    private final SearchDatabaseHelper helper;

    private SearchDao() {
        // The helper is opened with the global context, so the instance is not tied to any screen.
        helper = new SearchDatabaseHelper(ContextUtils.getContext());
    }

    public static synchronized SearchDao getInstance() {
        if (instance == null) {
            instance = new SearchDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Returns the first column of every row in query order; an empty result gives an empty list,
     * never null.
     */
    private List<String> queryStrings(String sql, String... args) {
        List<String> list = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 历史记录，最早的在前 */
    public synchronized List<String> queryHistory() {
        return queryStrings("SELECT " + DatabaseContract.CONTENT_COLUMN + " FROM " + HistoryTable.tableName
                + " ORDER BY " + DatabaseContract.ID_COLUMN);
    }

    /** 保存一条历史：已有的移到最新，超过 max 条时删掉最早的 */
    public synchronized void saveHistory(String word, int max) {
        // Deleting the word first leaves no duplicate after a repeated search, and the new insert
        // gets the highest id, which moves the word to the newest end of queryHistory's order.
        deleteHistory(word);
        // Keeps only the max - 1 newest rows to make room for the insert below. Example: with max
        // 10 and 12 rows, the 9 newest stay, 3 are deleted, and the insert brings the total back
        // to 10. With max 1 the limit is 0, so every row is deleted before inserting.
        db().execSQL("DELETE FROM " + HistoryTable.tableName + " WHERE " + DatabaseContract.ID_COLUMN
                + " NOT IN (SELECT " + DatabaseContract.ID_COLUMN + " FROM " + HistoryTable.tableName
                + " ORDER BY " + DatabaseContract.ID_COLUMN + " DESC LIMIT ?)", new Object[]{max - 1});
        ContentValues values = new ContentValues();
        values.put(DatabaseContract.CONTENT_COLUMN, word);
        values.put(DatabaseContract.DATE_COLUMN, System.currentTimeMillis());
        db().insert(HistoryTable.tableName, null, values);
    }

    public synchronized void deleteHistory(String word) {
        db().delete(HistoryTable.tableName, DatabaseContract.CONTENT_COLUMN + "=?", new String[]{word});
    }

    public synchronized void clearHistory() {
        db().delete(HistoryTable.tableName, null, null);
    }

    public synchronized void saveHotWord(String key, String content, int type) {
        ContentValues values = new ContentValues();
        values.put(HotwordTable.key, key);
        values.put(DatabaseContract.CONTENT_COLUMN, content);
        values.put(HotwordTable.type, type);
        values.put(DatabaseContract.DATE_COLUMN, System.currentTimeMillis());
        // Rows are only ever appended; duplicate contents stay in the table and are collapsed when
        // queried.
        db().insert(HotwordTable.tableName, null, values);
    }

    public synchronized void clearHotWords() {
        db().delete(HotwordTable.tableName, null, null);
    }

    /** 关键词或热词本身包含 word 的热词（内容 → 类型），按保存顺序 */
    public synchronized Map<String, Integer> queryHotWords(String word) {
        Map<String, Integer> words = new LinkedHashMap<>();
        // The same pattern is matched against both key and content; an empty word gives "%%",
        // which matches every row.
        String like = "%" + word + "%";
        Cursor cursor = db().rawQuery("SELECT " + DatabaseContract.CONTENT_COLUMN + "," + HotwordTable.type
                + " FROM " + HotwordTable.tableName + " WHERE " + HotwordTable.key + " LIKE ? OR "
                + DatabaseContract.CONTENT_COLUMN + " LIKE ? ORDER BY " + DatabaseContract.ID_COLUMN, new String[]{like, like});
        try {
            while (cursor.moveToNext()) {
                // Only the first, lowest-id row for each content is kept, so a later duplicate
                // cannot change the type already recorded.
                if (!words.containsKey(cursor.getString(0))) {
                    words.put(cursor.getString(0), cursor.getInt(1));
                }
            }
        } finally {
            cursor.close();
        }
        return words;
    }

    /** 用新的引擎列表替换旧的，排在前面的为默认 */
    public synchronized void saveEngines(List<EngineListBean.EngineBean> engines) {
        SQLiteDatabase db = db();
        // The delete and the inserts share one transaction: if anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old engine list stays.
        db.beginTransaction();
        try {
            db.delete(EngineTable.tableName, null, null);
            for (int i = 0; i < engines.size(); i++) {
                EngineListBean.EngineBean engine = engines.get(i);
                ContentValues values = new ContentValues();
                values.put(DatabaseContract.CONTENT_COLUMN, engine.getName() == null ? "" : engine.getName());
                values.put(EngineTable.url, engine.getUrl());
                values.put(EngineTable.icon, "");
                // The list index becomes the sort key, so queryEngineUrls returns URLs in the
                // order given here, and the first one is the default.
                values.put(EngineTable.sort, i);
                values.put(EngineTable.time, String.valueOf(System.currentTimeMillis()));
                db.insert(EngineTable.tableName, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<String> queryEngineUrls() {
        return queryStrings("SELECT " + EngineTable.url + " FROM " + EngineTable.tableName + " ORDER BY " + EngineTable.sort);
    }
}
