/*
 * Stores and reads news items in two SQLite tables, reading history and collected items, through
 * one SearchDatabaseHelper held by a process-wide singleton. Each public method wraps its database
 * work in Flowable.fromCallable, so nothing touches the database until subscription, and the work
 * then runs on whichever thread subscribes. Writes turn a NewsMixedBean into ContentValues with
 * toValues, and reads rebuild beans row by row with fromCursor; both use the history table's
 * column names for either table. Both lists are paged with an offset and a limit, newest entry
 * first.
 */
package com.seldeno.next.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.util.ContextUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

/**
 * 阅读历史(history_news_table)和收藏(collect_news_table)的读写。
 * 每个方法返回在订阅线程上查库的 Flowable，线程由调用方切换。
 */
public class NewsHistoryManager {
    private static NewsHistoryManager instance;
    /**
     * Built from the application context, so the singleton never holds on to the context that was
     * passed in.
     */
    private final SearchDatabaseHelper helper;

    private NewsHistoryManager(Context context) {
        helper = new SearchDatabaseHelper(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        // Each call replaces the instance with a new one and a new helper; callers keep whatever
        // instance they fetched earlier.
        instance = new NewsHistoryManager(context);
    }

    /** 应用启动时在子线程里 init，这里兜底避免抢先调用时为空 */
    public static NewsHistoryManager getSingleton() {
        // Falls back to the global context from ContextUtils when init has not run yet.
        if (instance == null) init(ContextUtils.getContext());
        return instance;
    }

    /** 阅读历史，最近读的在前 */
    public Flowable<ArrayList<NewsMixedBean>> queryHistoryNewsDataList(int offset, int limit) {
        return query(DatabaseContract.HistoryNewsTable.tableName, DatabaseContract.HistoryNewsTable.readTime + " DESC", offset, limit);
    }

    /** 收藏，最近收藏的在前 */
    public Flowable<ArrayList<NewsMixedBean>> queryCollectNewsDataList(int offset, int limit) {
        // Collected rows are ordered by row id, not by a time column; insertCollectNews deletes
        // and then re-inserts, so collecting an item again gives it a new, higher id and moves it
        // to the top.
        return query(DatabaseContract.CollectNewsTable.tableName, DatabaseContract.ID_COLUMN + " DESC", offset, limit);
    }

    /** 记一条阅读历史，阅读时间为现在；同一新闻只留一条 */
    public Flowable<Boolean> insertHistoryNews(final NewsMixedBean bean) {
        return Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ContentValues values = toValues(bean);
                // Overwrites any readTime the bean carried, because toValues already put the
                // bean's own value under the same key.
                values.put(DatabaseContract.HistoryNewsTable.readTime, System.currentTimeMillis());
                // With CONFLICT_REPLACE, a row that clashes with an existing one under the table's
                // constraints replaces it instead of failing; the result is true unless the insert
                // returns -1.
                return helper.getWritableDatabase().insertWithOnConflict(DatabaseContract.HistoryNewsTable.tableName,
                        null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
            }
        });
    }

    public Flowable<Boolean> removeHistoryNews(String nid) {
        return delete(DatabaseContract.HistoryNewsTable.tableName, nid);
    }

    public Flowable<Boolean> isNewsCollected(final String nid) {
        return Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Asking for at most one row is enough, since the answer only needs to know
                // whether any row matches.
                Cursor cursor = helper.getReadableDatabase().query(DatabaseContract.CollectNewsTable.tableName, null,
                        DatabaseContract.CollectNewsTable.newsId + " = ?", new String[]{nid}, null, null, null, "1");
                try {
                    // moveToFirst returns false on an empty cursor, which becomes the "not
                    // collected" result.
                    return cursor.moveToFirst();
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /** 收藏一条新闻；已收藏过的先删掉旧记录 */
    public Flowable<Boolean> insertCollectNews(final NewsMixedBean bean) {
        return Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SQLiteDatabase db = helper.getWritableDatabase();
                // Removing the old row first leaves the item with exactly one row and a fresh id;
                // if the item was not collected, the delete removes nothing.
                db.delete(DatabaseContract.CollectNewsTable.tableName, DatabaseContract.CollectNewsTable.newsId + " = ?", new String[]{bean.getNid()});
                return db.insert(DatabaseContract.CollectNewsTable.tableName, null, toValues(bean)) != -1;
            }
        });
    }

    public Flowable<Boolean> removeCollectedNews(String nid) {
        return delete(DatabaseContract.CollectNewsTable.tableName, nid);
    }

    private Flowable<Boolean> delete(final String table, final String nid) {
        return Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both tables are matched on the history table's newsId column name, as in
                // toValues; the result is true only when at least one row was deleted.
                return helper.getWritableDatabase().delete(table, DatabaseContract.HistoryNewsTable.newsId + " = ?", new String[]{nid}) > 0;
            }
        });
    }

    private Flowable<ArrayList<NewsMixedBean>> query(final String table, final String orderBy, final int offset, final int limit) {
        return Flowable.fromCallable(new Callable<ArrayList<NewsMixedBean>>() {
            @Override
            public ArrayList<NewsMixedBean> call() {
                ArrayList<NewsMixedBean> list = new ArrayList<>();
                // The limit string uses SQLite's "offset,count" form, so offset 20 and limit 10
                // gives "20,10": skip 20 rows, then return up to 10. No selection is applied, so
                // every row in the table is a candidate.
                Cursor c = helper.getReadableDatabase().query(table, null, null, null, null, null, orderBy, offset + "," + limit);
                try {
                    while (c.moveToNext()) {
                        list.add(fromCursor(c));
                    }
                } finally {
                    // Closing in finally releases the cursor even when fromCursor throws on a
                    // missing column.
                    c.close();
                }
                return list;
            }
        });
    }

    // 两张表列名相同，这里用 HistoryNewsTable 的列名
    private static ContentValues toValues(NewsMixedBean bean) {
        ContentValues v = new ContentValues();
        v.put(DatabaseContract.HistoryNewsTable.newsId, bean.getNid());
        // Title is the only text field replaced with an empty string when null; the other values
        // are stored as the getters return them.
        v.put(DatabaseContract.HistoryNewsTable.title, bean.getTitle() == null ? "" : bean.getTitle());
        v.put(DatabaseContract.HistoryNewsTable.source, bean.getSource());
        v.put(DatabaseContract.HistoryNewsTable.description, bean.getDescription());
        v.put(DatabaseContract.HistoryNewsTable.type, bean.getType());
        v.put(DatabaseContract.HistoryNewsTable.detailUrl, bean.getDetailUrl());
        v.put(DatabaseContract.HistoryNewsTable.imageUrl, bean.getImageUrl());
        v.put(DatabaseContract.HistoryNewsTable.imageList, bean.getImageList());
        v.put(DatabaseContract.HistoryNewsTable.imageType, bean.getImageType());
        v.put(DatabaseContract.HistoryNewsTable.callBackExtra, bean.getCallbackExtra());
        v.put(DatabaseContract.HistoryNewsTable.commentCount, bean.getCommentCount());
        v.put(DatabaseContract.HistoryNewsTable.actionType, bean.getActionType());
        v.put(DatabaseContract.HistoryNewsTable.adSourceType, bean.getAdSourceType());
        // Booleans are stored as 1 or 0, and fromCursor turns them back by comparing with 1.
        v.put(DatabaseContract.HistoryNewsTable.hasVideo, bean.isHasVideo() ? 1 : 0);
        v.put(DatabaseContract.HistoryNewsTable.isAdvert, bean.isAdvert() ? 1 : 0);
        v.put(DatabaseContract.HistoryNewsTable.collectTime, bean.getCollectTime());
        // For history rows, insertHistoryNews later overwrites this value with the current time.
        v.put(DatabaseContract.HistoryNewsTable.readTime, bean.getReadTime());
        v.put(DatabaseContract.HistoryNewsTable.createTime, bean.getCreateTime());
        return v;
    }

    /**
     * Columns are looked up by name, so column order in the table does not matter, but every
     * listed column must exist or getColumnIndexOrThrow throws.
     */
    private static NewsMixedBean fromCursor(Cursor c) {
        NewsMixedBean bean = new NewsMixedBean();
        bean.setNid(string(c, DatabaseContract.HistoryNewsTable.newsId));
        bean.setTitle(string(c, DatabaseContract.HistoryNewsTable.title));
        bean.setSource(string(c, DatabaseContract.HistoryNewsTable.source));
        bean.setDescription(string(c, DatabaseContract.HistoryNewsTable.description));
        bean.setType(string(c, DatabaseContract.HistoryNewsTable.type));
        bean.setDetailUrl(string(c, DatabaseContract.HistoryNewsTable.detailUrl));
        bean.setImageUrl(string(c, DatabaseContract.HistoryNewsTable.imageUrl));
        bean.setImageList(string(c, DatabaseContract.HistoryNewsTable.imageList));
        bean.setImageType(integer(c, DatabaseContract.HistoryNewsTable.imageType));
        bean.setCallbackExtra(string(c, DatabaseContract.HistoryNewsTable.callBackExtra));
        bean.setCommentCount(integer(c, DatabaseContract.HistoryNewsTable.commentCount));
        bean.setActionType(integer(c, DatabaseContract.HistoryNewsTable.actionType));
        bean.setAdSourceType(integer(c, DatabaseContract.HistoryNewsTable.adSourceType));
        bean.setHasVideo(integer(c, DatabaseContract.HistoryNewsTable.hasVideo) == 1);
        bean.setAdvert(integer(c, DatabaseContract.HistoryNewsTable.isAdvert) == 1);
        // The three time columns are read back as strings.
        bean.setCollectTime(string(c, DatabaseContract.HistoryNewsTable.collectTime));
        bean.setReadTime(string(c, DatabaseContract.HistoryNewsTable.readTime));
        bean.setCreateTime(string(c, DatabaseContract.HistoryNewsTable.createTime));
        return bean;
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
