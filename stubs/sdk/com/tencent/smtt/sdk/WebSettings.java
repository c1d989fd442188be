// Stand-in for the X5 browser core's WebSettings: a plain holder of the settings the app makes.
package com.tencent.smtt.sdk;

import java.util.HashMap;
import java.util.Map;

public class WebSettings {
    public static final int LOAD_DEFAULT = -1;
    public static final int LOAD_CACHE_ELSE_NETWORK = 1;

    public enum LayoutAlgorithm {NARROW_COLUMNS}

    public enum PluginState {ON}

    /**
     * Settings are only stored here, and only getLoadsImagesAutomatically reads any back, so
     * JavaScript, cache mode, zoom and storage paths change nothing, unlike X5, where they shape
     * how pages load and run.
     */
    final Map<String, Object> values = new HashMap<>();

    public boolean getLoadsImagesAutomatically() {
        return !Boolean.FALSE.equals(values.get("loadsImagesAutomatically"));
    }

    public void setLoadsImagesAutomatically(boolean b) { values.put("loadsImagesAutomatically", b); }
    public void setJavaScriptEnabled(boolean b) { values.put("javaScriptEnabled", b); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean b) { values.put("javaScriptCanOpenWindowsAutomatically", b); }
    public void setLayoutAlgorithm(LayoutAlgorithm a) { values.put("layoutAlgorithm", a); }
    public void setAllowFileAccess(boolean b) { values.put("allowFileAccess", b); }
    public void setAppCacheEnabled(boolean b) { values.put("appCacheEnabled", b); }
    public void setDatabaseEnabled(boolean b) { values.put("databaseEnabled", b); }
    public void setDomStorageEnabled(boolean b) { values.put("domStorageEnabled", b); }
    public void setAppCacheMaxSize(long size) { values.put("appCacheMaxSize", size); }
    public void setDatabasePath(String path) { values.put("databasePath", path); }
    public void setAppCachePath(String path) { values.put("appCachePath", path); }
    public void setLoadWithOverviewMode(boolean b) { values.put("loadWithOverviewMode", b); }
    public void setPluginState(PluginState s) { values.put("pluginState", s); }
    public void setCacheMode(int mode) { values.put("cacheMode", mode); }
    public void setSupportMultipleWindows(boolean b) { values.put("supportMultipleWindows", b); }
    public void setSupportZoom(boolean b) { values.put("supportZoom", b); }
    public void setBuiltInZoomControls(boolean b) { values.put("builtInZoomControls", b); }
    public void setGeolocationEnabled(boolean b) { values.put("geolocationEnabled", b); }
    public void setUseWideViewPort(boolean b) { values.put("useWideViewPort", b); }
}
