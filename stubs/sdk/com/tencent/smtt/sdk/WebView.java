// Stand-in for the X5 browser core's WebView: a FrameLayout that renders nothing. loadUrl fetches the url over
// HTTP on a background thread and reports to the clients, on the main thread, what a browser would: a redirect
// goes through shouldOverrideUrlLoading; when the response arrives onPageStarted and doUpdateVisitedHistory;
// progress; the page's <title> (getTitle); onPageFinished. An unreachable host gives onPageStarted,
// onReceivedError, onPageFinished; an SSL failure onReceivedSslError. A response that is not a page (an apk, an
// attachment) goes to the DownloadListener and the current page stays. Keeps the back/forward list.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.SslError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

public class WebView extends FrameLayout {
    private static final String UA = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") AppleWebKit/537.36 (KHTML, like Gecko) X5 Mobile Safari/537.36";
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final WebSettings settings = new WebSettings();
    private final List<String[]> history = new ArrayList<>(); // {url, title}
    private int index = -1, progress = 100;
    private volatile int generation;
    private volatile boolean destroyed;
    private String url, title;
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chrome = new WebChromeClient();
    private DownloadListener downloadListener;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** What a touch hit; the stand-in never knows, as a browser answers with no touch (never null). */
    public static class HitTestResult {
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult();
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient c) {
        client = c != null ? c : new WebViewClient();
    }

    public void setWebChromeClient(WebChromeClient c) {
        chrome = c != null ? c : new WebChromeClient();
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public void loadUrl(String u) {
        start(u, -1, false);
    }

    public void reload() {
        if (index >= 0) start(history.get(index)[0], index, true);
    }

    public boolean canGoBack() {
        return index > 0;
    }

    public void goBack() {
        if (canGoBack()) go(index - 1);
    }

    public boolean canGoForward() {
        return index < history.size() - 1;
    }

    public void goForward() {
        if (canGoForward()) go(index + 1);
    }

    private void go(int target) {
        index = target;
        title = history.get(target)[1];
        start(history.get(target)[0], target, false);
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public void stopLoading() {
        generation++;
        progress = 100;
    }

    public void clearHistory() {
        if (index < 0) return;
        String[] current = history.get(index);
        history.clear();
        history.add(current);
        index = 0;
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public void destroy() {
        stopLoading();
        destroyed = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private void start(String u, int target, boolean reload) {
        if (destroyed || u == null) return;
        final int g = ++generation;
        url = u;
        progress = 10;
        ui(g, () -> chrome.onProgressChanged(this, 10));
        fetch(g, u, target, reload);
    }

    /** Runs r on the main thread unless a newer load, stopLoading or destroy came in between. */
    private void ui(final int g, final Runnable r) {
        main.post(() -> {
            if (g == generation && !destroyed) r.run();
        });
    }

    private void fetch(final int g, final String u, final int target, final boolean reload) {
        Thread t = new Thread(() -> {
            HttpURLConnection c = null;
            boolean committed = false;
            try {
                // Each load is one plain HTTP request per hop that ignores the cache mode and
                // JavaScript settings, and the body is read only for its title; nothing is
                // rendered or scripted, unlike X5.
                c = (HttpURLConnection) new URL(u).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                c.setRequestProperty("User-Agent", UA);
                int code = c.getResponseCode();
                String location = c.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null) {
                    final String next = new URL(new URL(u), location).toString();
                    ui(g, () -> {
                        if (!client.shouldOverrideUrlLoading(this, next)) {
                            url = next;
                            fetch(g, next, target, reload);
                        }
                    });
                    return;
                }
                final String type = c.getContentType() == null ? "" : c.getContentType();
                final String mime = type.split(";")[0].trim().toLowerCase(Locale.ROOT);
                final String disposition = c.getHeaderField("Content-Disposition");
                if (disposition != null && disposition.toLowerCase(Locale.ROOT).startsWith("attachment")
                        || !(mime.startsWith("text/") || mime.contains("html") || mime.startsWith("image/"))) {
                    final long length = c.getContentLength();
                    ui(g, () -> {
                        url = index >= 0 ? history.get(index)[0] : null;
                        chrome.onProgressChanged(this, progress = 100);
                        if (downloadListener != null) downloadListener.onDownloadStart(u, UA, disposition, mime, length);
                    });
                    return;
                }
                committed = true;
                ui(g, () -> commit(u, target, reload));
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                if (in != null) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                    in.close();
                }
                Matcher cs = CHARSET.matcher(type);
                Charset charset = Charset.forName("UTF-8");
                try {
                    if (cs.find()) charset = Charset.forName(cs.group(1));
                } catch (Exception ignored) {
                }
                Matcher m = TITLE.matcher(new String(body.toByteArray(), charset));
                final String pageTitle = m.find() ? Html.fromHtml(m.group(1)).toString().trim() : "";
                ui(g, () -> finish(pageTitle));
            } catch (SSLException e) {
                ui(g, () -> client.onReceivedSslError(this, () -> {
                    if (g == generation) chrome.onProgressChanged(this, progress = 100);
                }, new SslError()));
            } catch (Exception e) {
                final boolean pageShown = committed;
                final int code = e instanceof UnknownHostException ? -2 : e instanceof ConnectException ? -6
                        : e instanceof SocketTimeoutException ? -8 : e instanceof java.net.MalformedURLException
                        || e instanceof ClassCastException ? -10 : -1;
                ui(g, () -> {
                    if (!pageShown) commit(u, target, reload);
                    client.onReceivedError(this, code, e.toString(), u);
                    finish("");
                });
            } finally {
                if (c != null) c.disconnect();
            }
        }, "x5-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void commit(String u, int target, boolean reload) {
        if (target < 0) {
            history.subList(index + 1, history.size()).clear();
            history.add(new String[]{u, u});
            index = history.size() - 1;
        } else {
            history.set(index = target, new String[]{u, u});
        }
        url = title = u;
        client.onPageStarted(this, u, null);
        client.doUpdateVisitedHistory(this, u, reload);
        chrome.onProgressChanged(this, progress = 30);
    }

    private void finish(String pageTitle) {
        if (!pageTitle.isEmpty()) title = history.get(index)[1] = pageTitle;
        chrome.onProgressChanged(this, progress = 100);
        client.onPageFinished(this, url);
    }
}
