// Stand-in for the Small plug-in framework's FileUtils: where bundle patches are downloaded, a dir under the
// app's files dir (the application is found through ActivityThread, as the callers pass no Context).
package com.seldeno.uncle.util;

import android.content.Context;

import java.io.File;

public class FileUtils {
    public static File getDownloadBundlePath() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            File dir = new File(app.getFilesDir(), "small_patch");
            dir.mkdirs();
            return dir;
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
