/*
 * Stores news channels in one SQLite table, split into a selected set ordered by position and an
 * unselected set ordered by insertion id. saveChannels replaces every row, while updatePositions
 * and updateSelected edit rows matched by category, so category acts as the row key. Writes run in
 * transactions and are synchronized on the single shared instance, so they do not interleave.
 */
package com.seldeno.next.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻频道表（news_channel_table）：selected=1 为“我的频道”，按 position 排序，position 保持 0..n-1 连续
 */
public class NewsChannelDao {
    private static final String TABLE = DatabaseContract.NewsChannelTable.tableName;
    private static NewsChannelDao instance;
    private final SearchDatabaseHelper helper;

    private NewsChannelDao() {
        helper = new SearchDatabaseHelper(ContextUtils.getContext());
    }

    /**
     * Created lazily on first call; synchronized so two threads cannot build two instances.
     */
    public static synchronized NewsChannelDao getInstance() {
        if (instance == null) {
            instance = new NewsChannelDao();
        }
        return instance;
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }

    /**
     * 用服务端频道替换整表：固定频道进“我的频道”，按下发顺序排位，其余进“更多频道”
     */
    public synchronized void saveChannels(List<ChannelBean> channels) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first means earlier selections and read counts are replaced on every save.
            db.delete(TABLE, null, null);
            int mine = 0;
            for (ChannelBean channel : channels) {
                boolean fixed = channel.getFixed() == 1;
                ContentValues values = new ContentValues();
                // Null title and category are stored as empty strings, and updates keyed by an
                // empty category reach every such row at once.
                values.put("content", channel.getTitle() == null ? "" : channel.getTitle());
                values.put("category", channel.getCategory() == null ? "" : channel.getCategory());
                values.put("label", channel.getLableID());
                values.put("fixed", channel.getFixed());
                values.put("selected", fixed ? 1 : 0);
                values.put("times", 0);
                // Only fixed channels take the next position, and the rest sit at 0. Example:
                // fixed flags 1, 0, 1 give positions 0, 0, 1 with selected 1, 0, 1.
                values.put("position", fixed ? mine++ : 0);
                values.put("date", System.currentTimeMillis());
                db.insert(TABLE, null, values);
            }
            // Without this call, endTransaction rolls back, so an exception during the inserts
            // leaves the old rows in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * selected 为 true 时取“我的频道”（按 position），否则取“更多频道”（按入表顺序）
     */
    public List<ChannelBean> queryChannels(boolean selected) {
        List<ChannelBean> list = new ArrayList<>();
        // Ties on position fall back to id, which keeps insertion order.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE selected = ? ORDER BY "
                + (selected ? "position, id" : "id"), new String[]{selected ? "1" : "0"});
        try {
            while (cursor.moveToNext()) {
                ChannelBean item = new ChannelBean();
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                item.setCategory(cursor.getString(cursor.getColumnIndexOrThrow("category")));
                item.setLableID(cursor.getInt(cursor.getColumnIndexOrThrow("label")));
                item.setFixed(cursor.getInt(cursor.getColumnIndexOrThrow("fixed")));
                item.setChannelIndex(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
                item.setReadTimes(cursor.getInt(cursor.getColumnIndexOrThrow("times")));
                item.setChannelSelected(cursor.getInt(cursor.getColumnIndexOrThrow("selected")));
                list.add(item);
            }
        } finally {
            // Closed in finally, so the cursor is released even when getColumnIndexOrThrow throws
            // for a missing column.
            cursor.close();
        }
        return list;
    }

    /**
     * 按列表顺序重写“我的频道”的 position
     */
    public synchronized void updatePositions(List<ChannelBean> mine) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < mine.size(); i++) {
                // Every row with that category gets index i, whether selected or not. Channels
                // missing from the list keep their old positions.
                db.execSQL("UPDATE " + TABLE + " SET position = ? WHERE category = ?", new Object[]{i, mine.get(i).getCategory()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 加入“我的频道”放到 position；移出时其后的频道前移一位
     */
    public synchronized void updateSelected(ChannelBean channel, boolean selected, int position) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (!selected) {
                // Runs before the row is cleared, while its position can still be read. Example:
                // removing position 1 of 0..3 moves 2 and 3 down to 1 and 2.
                db.execSQL("UPDATE " + TABLE + " SET position = position - 1 WHERE selected = 1 AND position > "
                        + "(SELECT position FROM " + TABLE + " WHERE category = ?)", new Object[]{channel.getCategory()});
            }
            // Adding sets the given position without shifting others, so two selected rows can
            // share a position until updatePositions rewrites them. Removing stores position 0.
            db.execSQL("UPDATE " + TABLE + " SET selected = ?, position = ? WHERE category = ?",
                    new Object[]{selected ? 1 : 0, selected ? position : 0, channel.getCategory()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
