/*
 * Stores search history, hot words and the news channel list in a local SQLite database opened
 * through SearchDbHelper, and reads them back. One shared instance is set up by init and fetched
 * with getSingleton. All methods share two lazily opened database handles guarded by one lock;
 * closeDataBase drops them so the next call reopens them. Most calls run synchronously on the
 * caller's thread, while queryTableCount and insertChannelList return Flowables whose work runs on
 * the RxJava io scheduler when subscribed. Channel rows carry a selected flag and a position,
 * written by insertChannelList and the updateChannelList methods and read back by
 * queryChannelList.
 */
package com.seldeno.next.app.home.search.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.seldeno.next.bean.NewsChannelBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchDao {
    /**
     * Assigned by init; volatile so the write is visible to threads that later call getSingleton.
     */
    private static volatile SearchDao instance;
    /**
     * Guards the lazy opening in both getters and the reset in closeDataBase.
     */
    private final Object lock = new Object();
    private SearchDbHelper dbHelper;
    /**
     * Cached handles: null means not yet opened, or dropped by closeDataBase. Volatile for the
     * double-checked getters below.
     */
    private volatile SQLiteDatabase readDb;
    private volatile SQLiteDatabase writeDb;

    private SearchDao(Context context) {
        this.dbHelper = new SearchDbHelper(context);
    }

    /**
     * Each call builds a fresh instance with a new helper and replaces any earlier one;
     * getSingleton returns null until this has run.
     */
    public static void init(Context context) {
        instance = new SearchDao(context);
    }

    public static SearchDao getSingleton() {
        return instance;
    }

    /**
     * Exact match on the content column; true when no history row holds this text.
     */
    public boolean historyNotExists(String addHistory) {
        Cursor cursor = null;

        boolean notExists;
        try {
            cursor = this.getReadableDb().query("history_table", new String[]{"id"}, "content=?", new String[]{addHistory}, null, null, null);
            notExists = cursor.getCount() == 0;
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return notExists;
    }

    /**
     * Returns the new row id, or -1 on failure as SQLiteDatabase.insert does. There is no
     * duplicate check here; historyNotExists can be asked first.
     */
    public long insertHistoryRecord(String record) {
        ContentValues values = new ContentValues();
        values.put("content", record);
        return this.getWritableDb().insert("history_table", null, values);
    }

    public long insertHotWordRecord(String key, String content, int type) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("content", content);
        values.put("type", type);
        return this.getWritableDb().insert("hotword_table", null, values);
    }

    /**
     * The name is joined into the SQL text, so it has to be an actual table name such as
     * history_table; every row of that table is removed.
     */
    public void deleteTableRecord(String tableName) {
        this.getWritableDb().execSQL("DELETE FROM " + tableName);
    }

    /**
     * Deletes the row with the smallest id. With AUTOINCREMENT ids only grow, so this is the
     * oldest row still stored. On an empty table the subquery yields NULL, which matches no row,
     * so nothing is deleted.
     */
    public void deleteFirstRecord(String tableName) {
        String cmd = "DELETE FROM " + tableName + " WHERE id = (select min(id) from " + tableName + ")";
        this.getWritableDb().execSQL(cmd);
    }

    /**
     * The key is compared against the content column, and every row holding exactly that text is
     * removed.
     */
    public void deleteRecord(String tableName, String key) {
        String cmd = "DELETE FROM " + tableName + " WHERE content = ?";
        this.getWritableDb().execSQL(cmd, new Object[]{key});
    }

    /**
     * Nothing runs until subscription. Each subscriber triggers a fresh COUNT(*) on the io
     * scheduler and receives one value on that thread, since no observeOn is applied.
     */
    public Flowable<Long> queryTableCount(final String tableName) {
        return Flowable.create(new FlowableOnSubscribe<Long>() {
            @Override
            public void subscribe(FlowableEmitter<Long> emitter) throws Exception {
                long count = 0L;
                Cursor cursor = null;

                try {
                    cursor = SearchDao.this.getReadableDb().rawQuery("SELECT COUNT(*) FROM " + tableName, null);
                    // COUNT(*) always returns exactly one row, so moveToFirst then getLong(0)
                    // reads the count, which is 0 for an empty table.
                    cursor.moveToFirst();
                    count = cursor.getLong(0);
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }

                }

                emitter.onNext(count);
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }

    /**
     * Returns every history text in the order the query yields rows; an empty table gives an empty
     * list, not null.
     */
    public List<String> queryHistoryContents() {
        List<String> historyContents = null;
        Cursor cursor = null;

        try {
            historyContents = new ArrayList<>();
            historyContents.clear();
            cursor = this.getReadableDb().rawQuery("SELECT * FROM history_table", new String[0]);

            while(cursor.moveToNext()) {
                historyContents.add(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            }

        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return historyContents;
    }

    /**
     * Substring match on key: for "ab" the pattern "%ab%" matches keys "abc" and "cab", and any %
     * or _ inside key also acts as a wildcard. A null or empty key returns null; otherwise the
     * result maps content to type, and a later row with the same content overwrites the earlier
     * type.
     */
    public ArrayMap<String, Integer> queryRelatedHotWords(String key) {
        ArrayMap<String, Integer> hotWords = null;
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(key)) {
                hotWords = new ArrayMap<>();
                cursor = this.getReadableDb().rawQuery("SELECT * FROM hotword_table WHERE key LIKE ?", new String[]{"%" + key + "%"});

                while (cursor.moveToNext()) {
                    hotWords.put(cursor.getString(cursor.getColumnIndexOrThrow("content")), cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                }
            }

        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return hotWords;
    }

    /**
     * When the list is non-empty, replaces the whole channel table with it. Either way it emits
     * the same list object, whose channelIndex values may have been rewritten, on the Android main
     * thread. The database work runs on the io scheduler at subscription.
     */
    public Flowable<List<NewsChannelBean.ChannelBean>> insertChannelList(final List<NewsChannelBean.ChannelBean> channels) {
        return Flowable.create(new FlowableOnSubscribe<List<NewsChannelBean.ChannelBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NewsChannelBean.ChannelBean>> emitter) throws Exception {
                if(channels != null && channels.size() > 0) {
                    // Clearing first makes the table hold only the rows written below, rather than
                    // adding to older ones.
                    SearchDao.this.deleteTableRecord("news_channel_table");
                    List<NewsChannelBean.ChannelBean> selected = new ArrayList<>();
                    List<NewsChannelBean.ChannelBean> reserved = new ArrayList<>();
                    List<NewsChannelBean.ChannelBean> remained = new ArrayList<>();
                    selected.clear();
                    reserved.clear();
                    remained.clear();

                    // Fixed or selected channels are numbered 0, 1, 2 and so on in list order, and
                    // all others get index 0. For [A fixed, B plain, C selected], A gets 0, B gets
                    // 0 and C gets 1.
                    for(int index = 0; index < channels.size(); ++index) {
                        if(channels.get(index).getFixed() == 1 || channels.get(index).getChannelSelected() == 1) {
                            channels.get(index).setChannelIndex(reserved.size());
                            reserved.add(channels.get(index));
                        } else {
                            channels.get(index).setChannelIndex(0);
                            remained.add(channels.get(index));
                        }
                    }

                    selected.addAll(reserved);
                    selected.addAll(remained);

                    // Rows are written in the original list order, not sorted. Fixed channels are
                    // also stored with selected = 1, so queryChannelList(true) returns them.
                    for(int i = 0; i < channels.size(); ++i) {
                        NewsChannelBean.ChannelBean item = channels.get(i);
                        ContentValues values = new ContentValues();
                        values.put("content", item.getTitle());
                        values.put("category", item.getCategory());
                        values.put("fixed", item.getFixed());
                        values.put("position", item.getChannelIndex());
                        // Read counts start at 0 for every newly written row.
                        values.put("times", 0);
                        values.put("selected", item.getFixed() == 1 || item.getChannelSelected() == 1?1:0);
                        SearchDao.this.getWritableDb().insert("news_channel_table", null, values);
                    }
                }

                emitter.onNext(channels);
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * True when the table holds exactly the categories of this non-empty list, in any order, so a
     * list of the same length with another channel in it is not taken for the stored one.
     */
    public boolean isChannelListStored(List<NewsChannelBean.ChannelBean> channels) {
        List<String> stored = new ArrayList<>();
        Cursor cursor = this.getReadableDb().rawQuery("SELECT category FROM news_channel_table", new String[0]);
        try {
            while(cursor.moveToNext()) {
                stored.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for(NewsChannelBean.ChannelBean item : channels) {
            // List.remove drops only one matching entry, so duplicates must match in number:
            // stored [a, b] against the list [a, a] fails on the second a.
            if(!stored.remove(item.getCategory())) {
                return false;
            }
        }
        // Leftover stored categories mean the table holds channels the list lacks. An empty list
        // yields false even when the table is empty.
        return !channels.isEmpty() && stored.isEmpty();
    }

    /**
     * Loads either the selected channels (true) or the unselected ones (false). The selected list
     * is sorted by stored position, ascending; the other keeps query order.
     */
    public List<NewsChannelBean.ChannelBean> queryChannelList(boolean queryUserChannels) {
        List<NewsChannelBean.ChannelBean> channelList = null;
        Cursor cursor = null;

        try {
            channelList = new ArrayList<>();
            channelList.clear();
            // Only the two fixed literals are joined into the SQL, so no caller text reaches the
            // query here.
            String condition = queryUserChannels?"selected = 1  ":"selected = 0 ";
            cursor = this.getReadableDb().rawQuery("SELECT * FROM news_channel_table WHERE " + condition, new String[0]);

            while(cursor.moveToNext()) {
                NewsChannelBean.ChannelBean item = new NewsChannelBean.ChannelBean();
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                item.setCategory(cursor.getString(cursor.getColumnIndexOrThrow("category")));
                item.setFixed(cursor.getInt(cursor.getColumnIndexOrThrow("fixed")));
                item.setChannelIndex(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
                item.setReadTimes(cursor.getInt(cursor.getColumnIndexOrThrow("times")));
                item.setChannelSelected(cursor.getInt(cursor.getColumnIndexOrThrow("selected")));
                channelList.add(item);
            }

        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        if(queryUserChannels) {
            // Collections.sort is stable, so channels that share a position keep their query
            // order.
            Collections.sort(channelList, new Comparator<NewsChannelBean.ChannelBean>() {
                @Override
                public int compare(NewsChannelBean.ChannelBean itema, NewsChannelBean.ChannelBean itemb) {
                    return Integer.valueOf(itema.getChannelIndex()).compareTo(Integer.valueOf(itemb.getChannelIndex()));
                }
            });
        }

        return channelList;
    }

    /**
     * Sets selected and position on every row with this category. The 0/1 flag and the position
     * are written into the SQL text; only the category is bound as an argument.
     */
    public void updateChannelList(NewsChannelBean.ChannelBean item, boolean selected, int position) {
        String value = " 0";
        if(selected) {
            value = " 1";
        }

        String cmd = "UPDATE news_channel_table SET selected =" + value + ", position = " + position + " WHERE category = ?";
        this.getReadableDb().execSQL(cmd, new Object[]{item.getCategory()});
    }

    /**
     * Stores the current list index of two channels as their positions: the channel now at index
     * to gets position to, and the one at index from gets position from. Other rows keep their
     * stored positions. For example, after list elements 1 and 3 trade places, calling with from 1
     * and to 3 records both new indices.
     */
    public void updateChannelList(List<NewsChannelBean.ChannelBean> list, int from, int to) {
        String cmd = "UPDATE news_channel_table SET position = " + to + " WHERE category = ?";
        this.getReadableDb().execSQL(cmd, new Object[]{list.get(to).getCategory()});
        cmd = "UPDATE news_channel_table SET position = " + from + " WHERE category = ?";
        this.getReadableDb().execSQL(cmd, new Object[]{list.get(from).getCategory()});
    }

    /**
     * Clears both cached handles before closing the helper, under the same lock as the getters, so
     * a later call opens new handles instead of reusing closed ones.
     */
    public void closeDataBase() {
        synchronized(this.lock) {
            this.readDb = null;
            this.writeDb = null;
            this.dbHelper.close();
        }
    }

    /**
     * Double-checked: the unlocked null test skips the lock once a handle exists, and the second
     * test inside the lock stops two threads from both opening one.
     */
    private SQLiteDatabase getWritableDb() {
        if(this.writeDb == null) {
            synchronized(this.lock) {
                if(this.writeDb == null) {
                    this.writeDb = this.dbHelper.getWritableDatabase();
                }
            }
        }

        return this.writeDb;
    }

    /**
     * Same double-checked scheme as getWritableDb, for the read handle.
     */
    private SQLiteDatabase getReadableDb() {
        if(this.readDb == null) {
            synchronized(this.lock) {
                if(this.readDb == null) {
                    this.readDb = this.dbHelper.getReadableDatabase();
                }
            }
        }

        return this.readDb;
    }
}
