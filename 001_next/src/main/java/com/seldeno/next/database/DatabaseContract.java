/*
 * Holds the table names, column names and CREATE statements for the app's SQLite database, with
 * one nested class per table. Column names shared by several tables (id, content, date) sit at the
 * top level, and each nested class concatenates them with its own columns into createTableSql.
 * Table names are public so code in other packages can name a table. Column names and SQL are
 * package-private and are used by SearchDatabaseHelper to build and migrate the schema.
 */
package com.seldeno.next.database;

public class DatabaseContract {

  /**
   * Private, so this holder of constants is never instantiated.
   */
  private DatabaseContract() {
  }

  /**
   * Used by several tables below, so changing one of these names changes the column in every table
   * that concatenates it.
   */
  static final String ID_COLUMN = "id";
  static final String CONTENT_COLUMN = "content";
  static final String DATE_COLUMN = "date";

  /**
   * 历史记录
   */
  public static final class HistoryTable {
    public static final String tableName = "history_table";

    /**
     * Each row gets an auto-assigned id, required text content and an optional integer date.
     */
    static final String createTableSql = "CREATE TABLE " + tableName + " ("
        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + CONTENT_COLUMN + " TEXT NOT NULL,"
        + DATE_COLUMN + " INTEGER  )";

  }

  /**
   * 热词
   */
  public static final class HotwordTable {
    public static final String tableName = "hotword_table";
    static final String key = "key";
    static final String type = "type";

    static final String createTableSql = "CREATE TABLE " + tableName + " ("
        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + key + " TEXT NOT NULL,"
        + CONTENT_COLUMN + " TEXT NOT NULL,"
        + type + " INTEGER NOT NULL,"
        + DATE_COLUMN + " INTEGER  )";

    /**
     * Builds CREATE INDEX indx_key ON hotword_table (key), letting SQLite find rows by key without
     * scanning the table; the index name is fixed, so running it a second time fails because the
     * index already exists.
     */
    static final String createIndexSql = "CREATE INDEX indx_key " + "ON " + tableName + " ("
        + key + ")";
  }

  /**
   * 新闻频道
   */
  public static final class NewsChannelTable {
    public static final String tableName = "news_channel_table";
    static final String category = "category";
    static final String label = "label";
    static final String fixed = "fixed";
    static final String selected = "selected";
    static final String times = "times";
    static final String position = "position";
    static final String sourceUrl = "source_url";

    /**
     * source_url and label are nullable, unlike the other added columns, which matches rows
     * migrated through onUpgrade: ALTER TABLE adds these two columns there, and existing rows get
     * NULL in them.
     */
    static final String createTableSql = "CREATE TABLE " + tableName + " ("
        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + CONTENT_COLUMN + " TEXT NOT NULL,"
        + category + " TEXT NOT NULL,"
        + sourceUrl + " TEXT, "
        + label + " INTEGER,"
        + fixed + " INTEGER NOT NULL,"
        + selected + " INTEGER NOT NULL,"
        + times + " INTEGER NOT NULL,"
        + position + " INTEGER NOT NULL,"
        + DATE_COLUMN + " INTEGER )";
  }

  /**
   * cookie
   */
  public static final class CookieTable {
    public static final String tableName = "cookie_table";
    static final String host = "host";
    static final String cookieName = "cookieName";
    static final String cookieValue = "cookieValue";

    /**
     * Every cookie column is NOT NULL, so an insert missing host, name or value fails; nothing
     * makes host plus name unique, so the same cookie can be stored twice.
     */
    static final String createTableSql = "CREATE TABLE " + tableName + " ("
        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + host + " TEXT NOT NULL,"
        + cookieName + " TEXT NOT NULL,"
        + cookieValue + " TEXT NOT NULL )";
  }

  /**
   * 搜索引擎
   */
  public static final class EngineTable {
    public static final String tableName = "engine_table";
    static final String url = "url";
    static final String icon = "icon";
    static final String sort = "sort";
    static final String time = "time";

    /**
     * time is stored as TEXT while sort is an INTEGER; every column besides id must be supplied on
     * insert.
     */
    static final String createTableSql = "CREATE TABLE " + tableName + " ("
        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + CONTENT_COLUMN + " TEXT NOT NULL,"
        + url + " TEXT NOT NULL,"
        + icon + " TEXT NOT NULL,"
        + sort + " INTEGER NOT NULL, "
        + time + " TEXT NOT NULL )";
  }

  /**
   * 视频频道
   */
  public static final class VideoChannelTable {
    public static final String tableName = "video_channel_table";
    static final String category = "category";
    static final String label = "label";
    static final String fixed = "fixed";
    static final String selected = "selected";
    static final String times = "times";
    static final String position = "position";
    static final String sourceUrl = "source_url";

    /**
     * Same columns and types as NewsChannelTable; onUpgrade creates this table whole, so none of
     * its nullable columns come from ALTER TABLE.
     */
    static final String createTableSql = "CREATE TABLE " + tableName + " ("
        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + CONTENT_COLUMN + " TEXT NOT NULL,"
        + category + " TEXT NOT NULL,"
        + sourceUrl + " TEXT, "
        + label + " INTEGER,"
        + fixed + " INTEGER NOT NULL,"
        + selected + " INTEGER NOT NULL,"
        + times + " INTEGER NOT NULL,"
        + position + " INTEGER NOT NULL,"
        + DATE_COLUMN + " INTEGER )";
  }

  /**
   * 收藏表
   */
  public static final class CollectNewsTable {
    /**
     * These column constants repeat those in HistoryNewsTable, so a renamed column has to change
     * in both classes to keep the two tables alike.
     */
    public static final String tableName = "collect_news_table";
    static final String newsId = "news_id";
    static final String description = "description";
    static final String diggCount = "digg_count";
    static final String buryCount = "bury_count";
    static final String commentCount = "comment_count";
    static final String hasVideo = "has_video";
    static final String videoWatchCount = "video_watch_count";
    static final String videoDuration = "video_duration";
    static final String isAdvert = "is_advert";
    static final String type = "type";
    static final String title = "title";
    static final String source = "source";
    static final String publistTime = "publist_time";
    static final String imageUrl = "image_url";
    static final String imageType = "image_type";
    static final String imageList = "image_list";
    static final String detailUrl = "detail_url";
    static final String callBackExtra = "call_back_extra";
    static final String actionType = "action_type";
    static final String adSourceType = "ad_source_type";
    static final String collectTime = "collect_time";
    static final String readTime = "read_time";

    static final String baseIndexTag = "base_index_tag";

    static final String createTime = "create_time";

    /**
     * id is the autoincrement key and news_id is only NOT NULL, so the same news item can be
     * stored in several rows; only news_id and title are required, and collect_time and read_time
     * are TEXT here.
     */
    static final String createTableSql = "CREATE TABLE " + tableName + " ("
        + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + newsId + " TEXT NOT NULL,"
        + diggCount + " INTEGER,"
        + buryCount + " INTEGER,"
        + commentCount + " INTEGER,"
        + hasVideo + " INTEGER,"
        + videoWatchCount + " TEXT,"
        + videoDuration + " TEXT,"
        + isAdvert + " INTEGER,"
        + title + " TEXT NOT NULL,"
        + source + " TEXT,"
        + publistTime + " TEXT,"
        + description + " TEXT,"
        + imageUrl + " TEXT,"
        + imageType + " INTEGER,"
        + imageList + " TEXT,"
        + detailUrl + " TEXT,"
        + callBackExtra + " TEXT,"
        + type + " TEXT,"
        + actionType + " INTEGER,"
        + adSourceType + " INTEGER,"
        + collectTime + " TEXT,"
        + readTime + " TEXT,"
        + createTime + " DATETIME,"
        + baseIndexTag + " TEXT"
        + ")";
  }

  /**
   * 历史表
   */
  public static final class HistoryNewsTable {
    public static final String tableName = "history_news_table";
    static final String newsId = "news_id";
    static final String description = "description";
    static final String diggCount = "digg_count";
    static final String buryCount = "bury_count";
    static final String commentCount = "comment_count";
    static final String hasVideo = "has_video";
    static final String videoWatchCount = "video_watch_count";
    static final String videoDuration = "video_duration";
    static final String isAdvert = "is_advert";
    static final String type = "type";
    static final String title = "title";
    static final String source = "source";
    static final String publistTime = "publist_time";
    static final String imageUrl = "image_url";
    static final String imageType = "image_type";
    static final String imageList = "image_list";
    static final String detailUrl = "detail_url";
    static final String callBackExtra = "call_back_extra";
    static final String actionType = "action_type";
    static final String adSourceType = "ad_source_type";
    static final String collectTime = "collect_time";
    static final String readTime = "read_time";

    static final String baseIndexTag = "base_index_tag";

    static final String createTime = "create_time";

    /**
     * news_id is the primary key, so each news item has at most one row and a second plain insert
     * for it fails; id is an ordinary integer column, and collect_time and read_time are INTEGER,
     * not TEXT as in CollectNewsTable.
     */
    static final String createTableSql = "CREATE TABLE " + tableName + " ("
        + newsId + " TEXT PRIMARY KEY NOT NULL,"
        + ID_COLUMN + " INTEGER,"
        + diggCount + " INTEGER,"
        + buryCount + " INTEGER,"
        + commentCount + " INTEGER,"
        + hasVideo + " INTEGER,"
        + videoWatchCount + " TEXT,"
        + videoDuration + " TEXT,"
        + isAdvert + " INTEGER,"
        + title + " TEXT NOT NULL,"
        + source + " TEXT,"
        + publistTime + " TEXT,"
        + description + " TEXT,"
        + imageUrl + " TEXT,"
        + imageType + " INTEGER,"
        + imageList + " TEXT,"
        + detailUrl + " TEXT,"
        + callBackExtra + " TEXT,"
        + type + " TEXT,"
        + actionType + " INTEGER,"
        + adSourceType + " INTEGER,"
        + collectTime + " INTEGER,"
        + readTime + " INTEGER,"
        + createTime + " DATETIME,"
        + baseIndexTag + " TEXT"
        + ")";
  }
}
