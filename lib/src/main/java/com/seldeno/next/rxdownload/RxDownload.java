/*
 * Each download is a Mission, held in an insertion-ordered map while it waits or runs, and a row
 * in a SQLite table keyed by URL. add() writes the row and queues the Mission, and schedule()
 * starts queued missions on worker threads up to the limit. There, run() retries fetch(), which
 * streams the response into the file, and finish() records the outcome and schedules the next
 * download. Every change of flag or size goes through set(), which writes the row and pushes an
 * event to the URL's BehaviorSubject. Queue and subject access is synchronized on this instance;
 * worker threads read a mission's stop and call through volatile fields.
 */
package com.seldeno.next.rxdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;

import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.rxdownload.entity.DownloadStatus;
import com.seldeno.next.rxdownload.function.AppReportInterface;
import com.seldeno.next.rxdownload.function.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.seldeno.next.rxdownload.entity.DownloadEvent.*;

/**
 * The download manager. Downloads run in this process on the manager's own threads, at most
 * maxDownloadNumber at once (the others wait), each tried again up to maxRetryCount times and
 * resumed from its partial file with a Range request. Every download is a row of the library's own
 * table, so the lists survive a restart. Status events reach subscribers on the main thread.
 */
public class RxDownload {
    private static final String TABLE = "download_record";
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile RxDownload instance;

    private final Context context;
    private final SQLiteOpenHelper db;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The pool has no fixed size: schedule() limits concurrency, and each running mission holds
     * one thread until finish().
     */
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "RxDownload");
        thread.setDaemon(true);
        return thread;
    });
    // Waiting and running downloads by URL, in queue order. Guarded by this.
    private final Map<String, Mission> missions = new LinkedHashMap<>();
    /**
     * There is one subject per URL, created lazily and kept. A later download of the same URL
     * therefore emits to subscribers that are already listening.
     */
    private final Map<String, BehaviorSubject<DownloadEvent>> subjects = new HashMap<>();
    private int maxDownloadNumber = 5, maxRetryCount = 3;
    private String defaultSavePath;

    RxDownload(Context context) {
        // The application context is kept when available, so this singleton holds no Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        db = new SQLiteOpenHelper(this.context, "rxdownload.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // url is the primary key, and the CONFLICT_REPLACE insert in add() relies on it to
                // keep one row per URL.
                db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, save_name TEXT, save_path TEXT,"
                        + " app_name TEXT, pack_name TEXT, icon_url TEXT, source TEXT, class_code TEXT, md5 TEXT,"
                        + " version_name TEXT, version_code TEXT, flag INTEGER, download_size INTEGER,"
                        + " total_size INTEGER, date INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Downloads cut off by the end of the last process show as paused.
        ContentValues values = new ContentValues();
        values.put("flag", PAUSED);
        // At construction no mission exists yet in this process, so any row still marked waiting
        // or started cannot really be running.
        db.getWritableDatabase().update(TABLE, values, "flag IN (?, ?)", new String[]{"" + WAITING, "" + STARTED});
    }

    public static RxDownload getInstance(Context context) {
        if (instance == null) {
            synchronized (RxDownload.class) {
                if (instance == null) {
                    instance = new RxDownload(context);
                }
            }
        }
        return instance;
    }

    /** Kept for the callers' settings: each download runs on one connection. */
    public RxDownload maxThread(int max) {
        return this;
    }

    /**
     * The new limit is applied at the next schedule() call, and lowering it does not stop
     * downloads already running.
     */
    public synchronized RxDownload maxDownloadNumber(int max) {
        maxDownloadNumber = max;
        return this;
    }

    public RxDownload maxRetryCount(int max) {
        maxRetryCount = max;
        return this;
    }

    public RxDownload setDefaultSavePath(String path) {
        defaultSavePath = path;
        return this;
    }

    /** Queues the bean when the upstream (a permission request) emits anything but false, and passes the item on. */
    public <U> ObservableTransformer<U, Object> transformService(final DownloadBean bean) {
        // Only a Boolean false is dropped. true, or any non-Boolean item, queues the bean and is
        // passed on unchanged.
        return upstream -> upstream.filter(u -> !Boolean.FALSE.equals(u)).map(u -> {
            add(bean);
            return u;
        });
    }

    /** Queues the bean and follows it: its statuses, then complete, or an error when it fails or is stopped. */
    public Observable<DownloadStatus> download(final DownloadBean bean) {
        // add() runs on each subscription, and is a no-op while the URL is queued. takeUntil lets
        // through the first event that is neither WAITING nor STARTED and then completes. flatMap
        // turns STARTED and COMPLETED into statuses, drops WAITING, and turns every other flag
        // into an error.
        return Observable.defer(() -> {
            add(bean);
            return subject(bean.getUrl());
        }).takeUntil(e -> e.getFlag() != WAITING && e.getFlag() != STARTED).flatMap(e ->
                e.getFlag() == STARTED || e.getFlag() == COMPLETED ? Observable.just(e.getDownloadStatus())
                        : e.getFlag() == WAITING ? Observable.<DownloadStatus>empty()
                        : Observable.<DownloadStatus>error(e.getError() != null ? e.getError() : new IOException("flag " + e.getFlag())));
    }

    /** The download's current state (NORMAL when unknown), then every change, on the main thread. */
    public Observable<DownloadEvent> receiveDownloadStatus(String url) {
        // The BehaviorSubject replays its latest event first, so a new subscriber sees the current
        // state at once.
        return subject(url).observeOn(AndroidSchedulers.mainThread());
    }

    /** Emits whether a waiting or running download was paused. */
    public Observable<Boolean> pauseServiceDownload(final String url) {
        // Runs pause() when subscribed, on the subscriber's thread.
        return Observable.fromCallable(() -> pause(url));
    }

    /** Stops the download, removes its record and, if asked, its file; emits whether there was a record. */
    public Observable<Boolean> deleteServiceDownload(final String urlOrSaveName, final boolean deleteFile) {
        return Observable.fromCallable(() -> delete(urlOrSaveName, deleteFile));
    }

    /** The file of the download with this URL or save name, or null when there is no such record. */
    public File[] getRealFiles(String urlOrSaveName) {
        DownloadRecord record = record(urlOrSaveName);
        // Rebuilt from the stored save path and name, which set() updates when complete() renames
        // the file.
        return record == null ? null : new File[]{new File(record.getSavePath(), record.getSaveName())};
    }

    /** The record, or an empty one (null URL) when there is none. */
    public Observable<DownloadRecord> getDownloadRecord(final String url) {
        return Observable.fromCallable(() -> orEmpty(record(url)));
    }

    public Observable<DownloadRecord> getDownloadRecordByPackName(final String packName) {
        return Observable.fromCallable(() -> {
            // When several rows share the package, the oldest by date is used.
            List<DownloadRecord> list = query("pack_name = ?", packName);
            return orEmpty(list.isEmpty() ? null : list.get(0));
        });
    }

    /** Every record not yet installed, oldest first. */
    public Flowable<List<DownloadRecord>> getDownloadingRecords() {
        // Oldest first because query() sorts by the date column, which add() keeps across re-adds.
        return Flowable.fromCallable(() -> query("flag != ?", "" + INSTALLED));
    }

    public Flowable<List<DownloadRecord>> getInstalledRecords() {
        return Flowable.fromCallable(() -> query("flag = ?", "" + INSTALLED));
    }

    public Flowable<List<DownloadRecord>> getTotalDownloadRecords() {
        return Flowable.fromCallable(() -> query(null));
    }

    /** Sets the flag (INSTALLED from the package receivers) of every record of the package. */
    public synchronized void updateRecordByPackName(String packName, int flag) {
        for (DownloadRecord record : query("pack_name = ?", packName)) {
            ContentValues values = new ContentValues();
            values.put("flag", flag);
            update(record.getUrl(), values);
            // Subscribers get the new flag with the status as it was stored.
            subject(record.getUrl()).onNext(new DownloadEvent(flag, record.getStatus(), null));
        }
    }

    /** Stores what a downloaded web apk says about itself. */
    public void updateWebAppInfo(String url, String packName, String appName, String versionName, String versionCode) {
        ContentValues values = new ContentValues();
        values.put("pack_name", packName);
        values.put("app_name", appName);
        values.put("version_name", versionName);
        values.put("version_code", versionCode);
        // Only a row that already exists for this URL is changed.
        update(url, values);
    }

    private synchronized void add(DownloadBean bean) {
        String url = bean.getUrl();
        // A URL that is already waiting or running is never queued twice, and a null URL is
        // ignored.
        if (url == null || missions.containsKey(url)) {
            return;
        }
        // A known download goes on in its own file; a new one starts from an empty file.
        DownloadRecord record = record(url);
        File file;
        if (record != null) {
            file = new File(record.getSavePath(), record.getSaveName());
        } else {
            // Falls back to the last URL path segment, then to "download". For example, a path
            // ending in /files/app.apk saves as app.apk.
            String name = bean.getSaveName() != null ? bean.getSaveName() : Uri.parse(url).getLastPathSegment();
            file = new File(bean.getSavePath() != null ? bean.getSavePath() : defaultSavePath, name != null ? name : "download");
            // fetch() resumes from the file's length, so leftover bytes under the same name would
            // otherwise be taken as progress.
            file.delete();
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("save_name", file.getName());
        values.put("save_path", file.getParent());
        values.put("app_name", bean.getAppName());
        values.put("pack_name", bean.getPackName());
        values.put("icon_url", bean.getIconUrl());
        values.put("source", bean.getSource());
        values.put("class_code", bean.getClassCode());
        values.put("md5", bean.getMD5());
        values.put("version_name", bean.getVersionName());
        values.put("version_code", bean.getVersionCode());
        // Keeping the first date keeps a re-added download in its place in the date-ordered lists.
        values.put("date", record != null ? record.getDate() : System.currentTimeMillis());
        // REPLACE rewrites the whole row, so the flag and size columns are empty until set()
        // refills them two steps later.
        db.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Mission mission = new Mission(bean, file);
        mission.size = file.length();
        // The first WAITING event shows the resumed file's progress against the stored total.
        mission.total = record != null ? record.getStatus().getTotalSize() : 0;
        missions.put(url, mission);
        set(mission, WAITING, null);
        schedule();
    }

    private synchronized boolean pause(String url) {
        // A running mission is only flagged here, and finish() publishes PAUSED once its thread
        // stops. A waiting one leaves the queue and is marked paused at once.
        Mission mission = missions.get(url);
        if (mission == null) {
            return false;
        }
        if (mission.running) {
            stop(mission, PAUSED);
        } else {
            missions.remove(url);
            set(mission, PAUSED, null);
        }
        return true;
    }

    private synchronized boolean delete(String urlOrSaveName, boolean deleteFile) {
        DownloadRecord record = record(urlOrSaveName);
        if (record == null) {
            return false;
        }
        String url = record.getUrl();
        Mission mission = missions.get(url);
        // Deleting the file of a running download is also repeated in finish(), after the writer
        // has stopped.
        if (mission != null && mission.running) {
            mission.deleteFile = deleteFile;
            stop(mission, DELETED);
        } else {
            missions.remove(url);
        }
        if (deleteFile) {
            new File(record.getSavePath(), record.getSaveName()).delete();
        }
        // The row is removed before any later set(), so the stopped mission's events update no
        // row.
        db.getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
        subject(url).onNext(new DownloadEvent(DELETED, new DownloadStatus(false, 0, 0, 0), null));
        // The removed mission may have freed a slot for a waiting one.
        schedule();
        return true;
    }

    private void stop(Mission mission, int why) {
        // stop is set before cancelling, so the worker sees it whether it ends by exception or by
        // leaving the read loop.
        mission.stop = why;
        Call call = mission.call;
        if (call != null) {
            // Cancelling makes OkHttp's blocked execute() or read() throw, which ends the current
            // attempt.
            call.cancel();
        }
    }

    // Starts waiting downloads while fewer than maxDownloadNumber run.
    private synchronized void schedule() {
        // Counts the running missions, then starts waiting ones in queue order until the limit is
        // reached. For example, with a limit of 5, 3 running and 4 waiting, the first two waiting
        // missions start.
        int running = 0;
        for (Mission mission : missions.values()) {
            if (mission.running) running++;
        }
        for (Mission mission : missions.values()) {
            if (running >= maxDownloadNumber) {
                return;
            }
            if (!mission.running) {
                // Marked under the lock before the thread starts, so a concurrent schedule()
                // cannot start it twice.
                mission.running = true;
                running++;
                threads.execute(() -> run(mission));
            }
        }
    }

    private void run(Mission mission) {
        set(mission, STARTED, null);
        Throwable error = null;
        // There are maxRetryCount + 1 attempts: with 3, attempts 0 to 3 make four requests. Each
        // attempt resumes from the file's current length, and a stop ends the loop.
        for (int i = 0; i <= maxRetryCount && mission.stop == 0; i++) {
            try {
                fetch(mission);
                error = null;
                break;
            } catch (Exception e) {
                error = e;
                Utils.log(mission.url + " try " + i + ": " + e);
            }
        }
        finish(mission, error);
    }

    private void fetch(Mission mission) throws IOException {
        // Bytes already on disk, used as the range start.
        long have = mission.file.length();
        Request.Builder request = new Request.Builder().url(mission.url);
        if (have > 0) {
            request.header("Range", "bytes=" + have + "-");
        }
        // The call is stored before stop is checked. A concurrent stop() either finds the call to
        // cancel or has already set stop, which this check sees.
        Call call = mission.call = client.newCall(request.build());
        if (mission.stop != 0) {
            return;
        }
        try (Response response = call.execute()) {
            // Deleting the file makes the next attempt send no Range header.
            if (response.code() == 416) { // nothing past the partial file: start over
                mission.file.delete();
                throw new IOException("HTTP 416");
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // A 200 response carries the whole file, so have becomes 0 and the stream below
            // overwrites instead of appending. For example, with 1000 bytes on disk, a 206 of 4000
            // gives a total of 5000, while a 200 of 5000 gives 5000 written from zero.
            if (response.code() != 206) { // the server ignored the range
                have = 0;
            }
            long length = response.body().contentLength();
            // contentLength() is -1 when the length is unknown. The download then counts as
            // chunked, with a total of 0.
            mission.chunked = length < 0;
            mission.total = length < 0 ? 0 : have + length;
            mission.size = have;
            mission.file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(mission.file, have > 0)) {
                byte[] buffer = new byte[8192];
                long last = System.currentTimeMillis(), lastSize = have;
                set(mission, STARTED, null);
                // stop is checked before every read, so a pause ends the loop even when no cancel
                // has interrupted it.
                for (int n; mission.stop == 0 && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    mission.size += n;
                    long now = System.currentTimeMillis();
                    // Progress is written and published at most about every 300 ms.
                    if (now - last >= 300) {
                        // The rate is in bytes per second: for example, 150000 bytes over 500 ms
                        // gives 300000.
                        mission.rate = (mission.size - lastSize) * 1000 / (now - last);
                        last = now;
                        lastSize = mission.size;
                        set(mission, STARTED, null);
                    }
                }
            }
        }
    }

    private synchronized void finish(Mission mission, Throwable error) {
        // Leaving the map frees the slot and lets the URL be added again.
        missions.remove(mission.url);
        mission.rate = 0;
        // The stop reason is checked before the error, because a cancel shows up as an exception.
        // A deleted mission publishes nothing more, since delete() already did.
        if (mission.stop == DELETED) {
            if (mission.deleteFile) mission.file.delete();
        } else if (mission.stop == PAUSED) {
            set(mission, PAUSED, null);
        } else if (error != null) {
            set(mission, FAILED, error);
        } else {
            complete(mission);
        }
        schedule();
    }

    private void complete(final Mission mission) {
        // next's own upgrade is saved as "<pkg>.temp" while downloading and is "<pkg>.apk" when done.
        String name = mission.file.getName();
        // For example, app.temp becomes app.apk; 5 is the length of ".temp". Any earlier apk of
        // that name is removed first, and if the rename fails the mission keeps the .temp file.
        if (name.endsWith(".temp")) {
            File apk = new File(mission.file.getParent(), name.substring(0, name.length() - 5) + ".apk");
            apk.delete();
            if (mission.file.renameTo(apk)) mission.file = apk;
        }
        // The total is set to the bytes received, so a chunked download ends with a real total.
        mission.total = mission.size;
        mission.chunked = false;
        set(mission, COMPLETED, null);
        final DownloadBean b = mission.bean;
        final AppReportInterface reporter = b.getAppReportInterface();
        final String path = mission.file.getPath();
        // The reporters show toasts and dialogs, so they run on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            // The report runs whenever there is a reporter. Auto-install goes through the reporter
            // if there is one, otherwise straight to the installer. Without auto-install, the
            // reporter shows its dialog, and without a reporter nothing else happens.
            if (reporter != null) {
                reporter.completeDownloadReport(b.getSource(), b.getPackName(), b.getAppName(), b.getClassCode(), mission.total, b.getUrl());
            }
            if (b.isAutoInstall() && reporter != null) {
                reporter.completeToInstall(b.getSource(), b.getPackName(), b.getAppName(), b.getClassCode(), b.getUrl(), b.getMD5());
            } else if (b.isAutoInstall()) {
                Utils.installApkByFileName(context, path);
            } else if (reporter != null) {
                reporter.completeToShowInstallDialog(b);
            }
        });
    }

    // Saves the flag and sizes and tells the subscribers. A stopped download sends no more progress.
    private synchronized void set(Mission mission, int flag, Throwable error) {
        // After a pause or delete, no progress event is sent, but the final PAUSED, FAILED or
        // COMPLETED still is.
        if (flag == STARTED && mission.stop != 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        // The save name is written because complete() may have renamed the file.
        values.put("save_name", mission.file.getName());
        values.put("download_size", mission.size);
        values.put("total_size", mission.total);
        update(mission.url, values);
        // Emitting under the lock keeps each URL's events in the order they were set.
        subject(mission.url).onNext(new DownloadEvent(flag, new DownloadStatus(mission.chunked, mission.size, mission.total, mission.rate), error));
    }

    private synchronized BehaviorSubject<DownloadEvent> subject(String url) {
        BehaviorSubject<DownloadEvent> subject = subjects.get(url);
        if (subject == null) {
            DownloadRecord record = record(url);
            // A new subject starts from the stored flag and status, or NORMAL with zero sizes when
            // there is no row.
            subject = BehaviorSubject.createDefault(record == null ? new DownloadEvent(NORMAL, new DownloadStatus(false, 0, 0, 0), null)
                    : new DownloadEvent(record.getFlag(), record.getStatus(), null));
            subjects.put(url, subject);
        }
        return subject;
    }

    private DownloadRecord record(String urlOrSaveName) {
        // A null key gives null without querying.
        if (urlOrSaveName == null) {
            return null;
        }
        // Matches either column. If several rows match, the oldest by date is taken.
        List<DownloadRecord> list = query("url = ? OR save_name = ?", urlOrSaveName, urlOrSaveName);
        return list.isEmpty() ? null : list.get(0);
    }

    private static DownloadRecord orEmpty(DownloadRecord record) {
        // The empty record has a null URL, which lets callers tell it apart.
        return record != null ? record : new DownloadRecord();
    }

    private List<DownloadRecord> query(String where, String... args) {
        List<DownloadRecord> list = new ArrayList<>();
        // Sorted by date ascending; the cursor is closed when the block ends.
        try (Cursor cursor = db.getReadableDatabase().query(TABLE, null, where, args, null, null, "date")) {
            while (cursor.moveToNext()) {
                list.add(new DownloadRecord(cursor));
            }
        }
        return list;
    }

    private void update(String url, ContentValues values) {
        db.getWritableDatabase().update(TABLE, values, "url = ?", new String[]{url});
    }

    /** One waiting or running download. */
    private static class Mission {
        final DownloadBean bean;
        final String url;
        /**
         * Not final, because complete() may point it at the renamed apk.
         */
        File file;
        boolean running, deleteFile; // guarded by RxDownload
        volatile int stop;           // PAUSED or DELETED once asked to stop
        /**
         * Written by the worker thread and read by stop() on another thread.
         */
        volatile Call call;
        volatile boolean chunked;
        /**
         * Volatile so that the worker's writes are visible to threads building events, and each
         * long is read whole.
         */
        volatile long size, total, rate;

        Mission(DownloadBean bean, File file) {
            this.bean = bean;
            this.url = bean.getUrl();
            this.file = file;
        }
    }
}
