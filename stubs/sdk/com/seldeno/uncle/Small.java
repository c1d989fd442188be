// Stand-in for the Small plug-in framework's registry: the program's bundles and their versions, kept in
// "small_bundles/versions.properties" under the app's files dir. A bundle is created (version 1) on first
// getBundle(name).
package com.seldeno.uncle;

import com.seldeno.uncle.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Small {
    private static final Map<String, Bundle> bundles = new HashMap<>();

    public static synchronized Map<String, Integer> getBundleVersions() {
        Properties p = load();
        Map<String, Integer> versions = new HashMap<>();
        for (String name : p.stringPropertyNames()) versions.put(name, Integer.valueOf(p.getProperty(name)));
        return versions;
    }

    public static synchronized Bundle getBundle(String name) {
        Bundle b = bundles.get(name);
        if (b == null) {
            Properties p = load();
            if (p.getProperty(name) == null) setVersion(name, 1);
            bundles.put(name, b = new Bundle(name));
        }
        return b;
    }

    static File dir() {
        File dir = new File(FileUtils.getDownloadBundlePath().getParentFile(), "small_bundles");
        dir.mkdirs();
        return dir;
    }

    static synchronized int version(String name) {
        return Integer.parseInt(load().getProperty(name, "1"));
    }

    static synchronized void setVersion(String name, int version) {
        Properties p = load();
        p.setProperty(name, String.valueOf(version));
        try (OutputStream out = new FileOutputStream(new File(dir(), "versions.properties"))) {
            p.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Properties load() {
        Properties p = new Properties();
        File f = new File(dir(), "versions.properties");
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException ignored) {
            }
        }
        return p;
    }
}
