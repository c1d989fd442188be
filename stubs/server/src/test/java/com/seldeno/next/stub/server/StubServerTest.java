package com.seldeno.next.stub.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StubServerTest {

    private static StubServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    private static HttpURLConnection open(String method, String path, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        return c;
    }

    private static byte[] body(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    private static JsonObject json(String method, String path, int status) throws Exception {
        HttpURLConnection c = open(method, path, null);
        assertEquals(path, status, c.getResponseCode());
        return JsonParser.parseString(new String(body(c), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void pagingEndsWithAnEmptyPage() throws Exception {
        assertEquals(2, json("POST", "News/GetList?pageNum=0&pageSize=2&name=keji", 200).getAsJsonArray("Group").size());
        assertEquals(1, json("POST", "News/GetList?pageNum=1&pageSize=2&name=keji", 200).getAsJsonArray("Group").size());
        assertEquals(0, json("POST", "News/GetList?pageNum=2&pageSize=2&name=keji", 200).getAsJsonArray("Group").size());
        assertEquals(0, json("GET", "App/GetDetail?packName=com.taobao.taobao&pageNum=2", 200).getAsJsonArray("Group").size());
        assertEquals(400, json("POST", "News/GetList?pageNum=x&name=keji", 400).get("Status").getAsInt());
    }

    @Test
    public void promptsMatchTheKeyword() throws Exception {
        JsonObject group = json("POST", "Search/GetLikePromptList?keyWord=%E7%8E%8B%E8%80%85", 200) // 王者
                .getAsJsonArray("Group").get(0).getAsJsonObject();
        assertEquals("王者荣耀", group.get("Keyword").getAsString());
        assertEquals("com.tencent.tmgp.sgame", group.getAsJsonArray("Group").get(2).getAsJsonObject().get("PackName").getAsString());
        assertEquals(0, json("GET", "Search/GetLikePromptList?keyWord=zzz", 200).getAsJsonArray("Group").size());
    }

    @Test
    public void appDetailIsLookedUpByPackage() throws Exception {
        JsonObject app = json("POST", "App/GetDetail?packName=com.netease.onmyoji&pageNum=1", 200)
                .getAsJsonArray("Group").get(0).getAsJsonObject();
        assertEquals("阴阳师", app.get("AppName").getAsString());
        json("POST", "App/GetDetail?packName=no.such.app", 404);
        json("POST", "App/GetDetail", 400);
    }

    @Test
    public void reportsAreRecorded() throws Exception {
        assertEquals(200, json("GET", "Report/ReportApp?packName=com.taobao.taobao&type=3", 200).get("Status").getAsInt());
        assertTrue(server.reports().contains("GET Report/ReportApp?packName=com.taobao.taobao&type=3"));
        json("POST", "Report/ReportApp?type=3", 405);
    }

    @Test
    public void downloadsResumeWithARange() throws Exception {
        JsonObject app = json("GET", "App/GetDetail?packName=com.taobao.taobao", 200).getAsJsonArray("Group").get(0).getAsJsonObject();
        String path = app.get("DownUrl").getAsString().substring(server.getBaseUrl().length());
        byte[] whole = body(open("GET", path, null));
        assertEquals(app.get("Md5").getAsString(), StubServer.md5(whole));
        HttpURLConnection c = open("GET", path, "bytes=100-");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 100-" + (whole.length - 1) + "/" + whole.length, c.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(whole, 100, whole.length), body(c));
        assertEquals(416, open("GET", path, "bytes=" + whole.length + "-").getResponseCode());
    }
}
