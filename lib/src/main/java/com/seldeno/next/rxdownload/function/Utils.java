/*
 * Small helpers shared by the download code: disposing an Rx subscription, logging under one tag,
 * building a save path, and handing a downloaded apk to the system installer.
 */
package com.seldeno.next.rxdownload.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.seldeno.next.rxdownload.RxDownload;

import java.io.File;

import io.reactivex.disposables.Disposable;

public class Utils {

    public static void dispose(Disposable disposable) {
        // Accepts null and skips subscriptions already disposed, so it can be called on any field
        // at any time.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void log(String message) {
        Log.d("RxDownload", message);
    }

    /** [0] is the file for that name in that folder. */
    public static String[] getPaths(String saveName, String savePath) {
        return new String[]{new File(savePath, saveName).getPath()};
    }

    /** Installs the file of the download with this URL or save name, if there is one. */
    public static void installApk(Context context, String urlOrSaveName) {
        // When getRealFiles gives null nothing happens; otherwise only the first file of the array
        // is installed.
        File[] files = RxDownload.getInstance(context).getRealFiles(urlOrSaveName);
        if (files != null) {
            installApkByFileName(context, files[0].getPath());
        }
    }

    /** Hands the apk at this path to the system installer. */
    public static void installApkByFileName(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed because the context may be the application rather than an activity, and starting
        // an activity from a non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
