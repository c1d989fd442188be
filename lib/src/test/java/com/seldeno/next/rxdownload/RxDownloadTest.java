/*
 * Robolectric tests that run RxDownload against an in-process HttpServer on a free loopback port,
 * which serves one fixed random payload. Each test builds a DownloadBean and start() passes it
 * through transformService. await() then polls the stored record's flag until it reaches the
 * expected state. The server logs each request's path and Range header, so a resumed download can
 * be checked against the size of the partial file. setUp allows one download at a time, two
 * retries and a new temp save dir, so a second download has to wait. The server is rebuilt for
 * each test and stopped in tearDown.
 */
package com.seldeno.next.rxdownload;

import android.app.Application;
import android.os.Looper;

import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.rxdownload.entity.DownloadStatus;
import com.seldeno.next.rxdownload.function.AppReportInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import static com.seldeno.next.rxdownload.entity.DownloadEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Against a local server that sends a 100 KB file in about a second and honours Range. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class RxDownloadTest {
    /**
     * Filled in setUp from a Random seeded with 1, so every run serves the same bytes; the saved
     * files are compared against it byte for byte.
     */
    private static final byte[] DATA = new byte[100 * 1024];
    /**
     * Handler threads of the server add to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Counts hits on /err, which are made from server threads.
     */
    private final AtomicInteger errors = new AtomicInteger();
    private HttpServer server;
    private String base;
    private File dir;
    private RxDownload rx;

    @Before
    public void setUp() throws IOException {
        new Random(1).nextBytes(DATA);
        // Port 0 lets the OS pick a free port; the chosen port is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each exchange runs on its own pooled thread, so a slow one-second response does not
        // block a second request; without an executor, all exchanges would run on the server's
        // single dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        // HttpServer sends a request to the longest matching context path, so /err goes here and
        // not to the catch-all "/"; the -1 length sends a 500 with no body.
        server.createContext("/err", x -> {
            errors.incrementAndGet();
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        dir = Files.createTempDirectory("rx").toFile();
        // maxDownloadNumber(1) makes the second download wait. With maxRetryCount(2), the error
        // test expects three requests in all: the first try and two retries.
        rx = new RxDownload(RuntimeEnvironment.getApplication()).maxDownloadNumber(1).maxRetryCount(2).setDefaultSavePath(dir.getPath());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange x) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        requests.add(x.getRequestURI().getPath() + " " + range);
        // Strips every non-digit, so it assumes the open form "bytes=N-"; for example
        // "bytes=30720-" gives from = 30720.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // For from = 30720 this sends "bytes 30720-102399/102400", with a 206 status and a length
        // of 71680 remaining bytes.
        if (range != null) x.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (DATA.length - 1) + "/" + DATA.length);
        x.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
        try (OutputStream out = x.getResponseBody()) {
            // Writes 1024-byte chunks with a 10 ms pause after each, so the full 100 chunks take
            // about a second and a pause lands partway through the file.
            for (int i = from; i < DATA.length; i += 1024) {
                out.write(DATA, i, Math.min(1024, DATA.length - i));
                out.flush();
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException e) {
            // the client hung up (pause)
        }
    }

    /**
     * The URL is base plus name. Auto-install is on only when a reporter is given, and the MD5 "m"
     * comes back in the expected install call.
     */
    private DownloadBean bean(String name, AppReportInterface reporter) {
        return new DownloadBean.Builder(base + name).setAppName(name).setPackName("pkg." + name).setSource("s")
                .setClassCode("c").setMD5("m").setAppReportInterface(reporter).setAutoInstall(reporter != null).build();
    }

    private void start(DownloadBean bean) {
        Observable.just(true).compose(rx.transformService(bean)).subscribe();
    }

    private int flag(String url) {
        // Reads the stored record for url; blockingFirst waits for its first emission.
        return rx.getDownloadRecord(url).blockingFirst().getFlag();
    }

    private void await(String url, int flag) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about 10 seconds, then asserts; a timeout therefore
        // fails and shows the last flag seen.
        for (int i = 0; i < 500 && flag(url) != flag; i++) Thread.sleep(20);
        assertEquals(flag, flag(url));
    }

    @Test
    public void completesWithProgressReportsSurvivesRestartAndDeletes() throws Exception {
        final List<String> calls = new ArrayList<>();
        AppReportInterface reporter = new AppReportInterface() { // home's short form
            @Override public void completeDownloadReport(String s, String pack, String a, String c) { calls.add("complete " + pack); }
            @Override public void installReport(String s, String p, String a, String c) { }
            @Override public void openReport(String s, String p, String a, String c) { }
            @Override public void uninstallReport(String s, String p, String a, String c) { }
            @Override public void completeToInstall(String s, String p, String a, String c, String key, String md5) { calls.add("install " + key + " " + md5); }
        };
        DownloadBean bean = bean("a.apk", reporter);
        List<Integer> flags = new ArrayList<>();
        List<DownloadStatus> statuses = new ArrayList<>();
        // Subscribed before the download starts, so the initial NORMAL event is captured too.
        rx.receiveDownloadStatus(bean.getUrl()).subscribe(e -> { flags.add(e.getFlag()); statuses.add(e.getDownloadStatus()); });
        start(bean);
        await(bean.getUrl(), COMPLETED);
        // Runs up to 100 passes of about 20 ms, idling the main looper each time so queued
        // callbacks run, and stops once both reporter calls have arrived.
        for (int i = 0; i < 100 && calls.size() < 2; i++) { // the reporter runs on the main thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(NORMAL, WAITING, STARTED), flags.subList(0, 3));
        assertEquals(COMPLETED, (int) flags.get(flags.size() - 1));
        // At least four STARTED events means progress was reported several times during the
        // roughly one-second transfer.
        assertTrue(Collections.frequency(flags, STARTED) >= 4);
        // Removing ".00" lets a percent formatted as "100.00%" match.
        assertEquals("100%", statuses.get(statuses.size() - 1).getPercent().replace(".00", ""));
        assertEquals("100KB/100KB", statuses.get(statuses.size() - 1).getFormatStatusString());
        File file = new File(dir, "a.apk");
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        assertEquals(Arrays.asList("complete pkg.a.apk", "install " + bean.getUrl() + " m"), calls);

        // A second instance on the same application must see the records the first one stored.
        RxDownload restarted = new RxDownload(RuntimeEnvironment.getApplication());
        List<DownloadRecord> records = restarted.getDownloadingRecords().blockingFirst();
        assertEquals(1, records.size());
        assertEquals("pkg.a.apk", records.get(0).getPackName());
        assertEquals(DATA.length, records.get(0).getStatus().getTotalSize());
        assertEquals(file, restarted.getRealFiles("a.apk")[0]);
        restarted.updateRecordByPackName("pkg.a.apk", INSTALLED);
        assertEquals(1, restarted.getInstalledRecords().blockingFirst().size());
        // Passing true to deleteServiceDownload also deletes the saved file, which is checked
        // next.
        assertTrue(restarted.deleteServiceDownload(bean.getUrl(), true).blockingFirst());
        assertFalse(file.exists());
        // The first instance sees the deletion as well, so both instances read the same storage.
        assertTrue(rx.getTotalDownloadRecords().blockingFirst().isEmpty());
    }

    @Test
    public void waitsBeyondMaxNumberAndResumesFromThePartialFile() throws Exception {
        // No reporter is given, so neither download auto-installs.
        DownloadBean first = bean("b", null), second = bean("c", null);
        start(first);
        start(second);
        await(first.getUrl(), STARTED);
        assertEquals(WAITING, flag(second.getUrl()));
        // About 300 ms at roughly 1 KB per 10 ms leaves a partial file of around 30 KB, between
        // empty and complete.
        Thread.sleep(300);
        rx.pauseServiceDownload(first.getUrl()).subscribe();
        await(first.getUrl(), PAUSED);
        long partial = new File(dir, "b").length();
        assertTrue(partial > 0 && partial < DATA.length);
        await(second.getUrl(), STARTED);
        // With the limit of one download and the second one running, restarting the first must put
        // it in WAITING.
        start(first);
        assertEquals(WAITING, flag(first.getUrl()));
        await(second.getUrl(), COMPLETED);
        await(first.getUrl(), COMPLETED);
        // The resumed request must ask for the bytes from the partial file's length onward; on
        // failure the message prints every logged request.
        assertTrue(requests.toString(), requests.contains("/b bytes=" + partial + "-"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "b").toPath()));
    }

    @Test
    public void unknownIsNormalAndServerErrorFailsAfterTheRetries() throws Exception {
        List<Integer> flags = new ArrayList<>();
        rx.receiveDownloadStatus(base + "none").subscribe(e -> flags.add(e.getFlag()));
        // The status event for the unknown URL is delivered only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(NORMAL), flags);
        assertNull(rx.getDownloadRecord(base + "none").blockingFirst().getUrl());

        // Calls download() directly, not through the service. It must end with an IOException
        // within 10 seconds, after the retries against the 500 responses.
        TestObserver<DownloadStatus> observer = rx.download(bean("err", null)).test();
        assertTrue(observer.awaitTerminalEvent(10, TimeUnit.SECONDS));
        observer.assertError(IOException.class);
        assertEquals(FAILED, flag(base + "err"));
        assertEquals(3, errors.get());
    }
}
