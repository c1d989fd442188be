/*
 * Keeps a background thread that, every five seconds, picks one of four fixed search words at
 * random and sends it as a broadcast with action ACTION_UPDATE_ALL and extra
 * "searchWordForService". onCreate fills the word list, stores the application context and starts
 * the thread. The thread reads the list and context owned by the service, so both must be set
 * before it starts. onDestroy interrupts the thread, which ends its loop at the next sleep.
 */
package com.seldeno.next.app.home.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.seldeno.next.common.commonutils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchWidgetService extends Service {

    /**
     * Receivers must filter on this exact action string to get the search-word broadcasts.
     */
    private final String ACTION_UPDATE_ALL = "com.seldeno.next.app.home.broadcast.UPDATE_ALL";

    private Context mContext;
    private UpdateThread mUpdateThread;
    private static final int UPDATE_TIME = 5000;
    /**
     * Counts loop passes only for the log line; it is reset to 0 each time the thread starts.
     */
    private int count = 0;
    /**
     * Must hold at least one entry before the thread runs, because Random.nextInt throws on a
     * bound of zero.
     */
    private List<String> contents = new ArrayList<>();

    @Override
    public void onCreate() {
        initContentData();
        LogUtils.loge("SearchWidgetService --> onCreate -->  mUpdateThread.start()");
        // the update thread broadcasts through mContext right away, so set it before starting
        mContext = getApplicationContext();
        mUpdateThread = new UpdateThread();
        mUpdateThread.start();
        super.onCreate();
    }

    private void initContentData() {
        // Only fills an empty list, so a repeated call does not add duplicate words.
        if(contents.size() == 0){
            contents.add("王者荣耀");
            contents.add("阴阳师");
            contents.add("淘宝");
            contents.add("大话西游");
        }
    }

    @Override
    public void onDestroy() {
        if(mUpdateThread != null)
            mUpdateThread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        LogUtils.logd("onStartCommand");
        super.onStartCommand(intent,flags,startId);
        // START_STICKY asks the system to recreate the service after it is killed, which starts a
        // new broadcast thread through onCreate.
        return START_STICKY;
    }

    private class UpdateThread extends Thread{
        @Override
        public void run(){
            super.run();
            try {

                count = 0;

                while (true) {

                    LogUtils.logd("run ... count:" + count);
                    count++;

                    Random random = new Random();
                    // With the four seeded words the bound is 4, so pos is 0 to 3.
                    int pos = random.nextInt(contents.size());
                    final String searchWordForService = contents.get(pos);

                    Intent intent = new Intent(ACTION_UPDATE_ALL);

                    intent.putExtra("searchWordForService",searchWordForService);

                    mContext.sendBroadcast(intent);

                    // An interrupt from onDestroy makes this sleep throw and leaves the loop
                    // through the catch. An interrupt that arrives mid-pass stays as a flag and
                    // makes the next sleep throw.
                    Thread.sleep(UPDATE_TIME);

                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
