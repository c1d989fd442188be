// Stand-in for a Small plug-in bundle: its file is small_bundles/lib<name with _>.so under the app's files dir,
// its patch the file of the same name in the download path; upgrade() moves the patch in place as the
// bundle's new file and bumps its version.
package com.seldeno.uncle;

import android.util.Log;

import com.seldeno.uncle.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Bundle {
    private final String name;

    Bundle(String name) {
        this.name = name;
    }

    private String fileName() {
        return "lib" + name.replace('.', '_') + ".so";
    }

    public File getPatchFile() {
        return new File(FileUtils.getDownloadBundlePath(), fileName());
    }

    public boolean upgrade() {
        File patch = getPatchFile(), target = new File(Small.dir(), fileName());
        if (!patch.exists()) return false;
        target.delete();
        if (!patch.renameTo(target)) {
            try (InputStream in = new FileInputStream(patch); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            } catch (IOException e) {
                Log.e("Small", "upgrade " + name + " failed", e);
                return false;
            }
            patch.delete();
        }
        int version = Small.version(name) + 1;
        Small.setVersion(name, version);
        Log.i("Small", "upgraded " + name + " to version " + version);
        return true;
    }
}
