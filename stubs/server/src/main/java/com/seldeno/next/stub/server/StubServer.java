// Stand-in for the backend both programs call: every endpoint of next's and home's ApiService on one
// host, answering from the JSON files under /stubdata/ on the class path.
// - Query parameters (and form bodies) are read by the keys the annotations name; a missing required or
//   non-numeric int parameter gets HTTP 400, an unknown package or task 404, an unknown path 404 and an
//   undeclared method 405, all with the body {"Status":400,"RecordCount":0,"code":400,"msg":"..."}.
// - Reports (Report/*, Stat/*, Flow/*, news/report, adapi/report) are recorded, see reports(), and
//   answered {"Status":200,"RecordCount":0,"code":200,"msg":"ok"}.
// - files/<package>.apk and files/<package>/Patch.zip (holding lib<package with _>.so) are made at start
//   for every such URL the data names; the data's {md5:NAME} and {size:NAME} are filled from those bytes.
//   img/*.png are drawn on demand, page/<nid>.html is a small article page. Files honour
//   Range: bytes=N- (206).
// - {base} in answers becomes http://<Host header>/.
package com.seldeno.next.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] DATA = {"ads", "apps", "channels", "engines", "hotsearch", "hotwords",
            "news", "splash", "switches", "upgrade", "websites", "widgets"};
    private static final String OK = "{\"Status\":200,\"RecordCount\":0,\"code\":200,\"msg\":\"ok\"}";
    private static final String MODIFIED = "Fri, 01 Jun 2018 00:00:00 GMT";
    private static final int APP_PAGE_SIZE = 5;

    /** A request that gets the error shape with this HTTP status. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Handler {
        JsonElement answer(Map<String, String> q);
    }

    private static final class Route {
        final String methods;
        final String[] params;
        final Handler handler;

        Route(String methods, String params, Handler handler) {
            this.methods = methods;
            this.params = params.isEmpty() ? new String[0] : params.split(" ");
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JsonElement> data = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> feedCursor = new HashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** {@code StubServer [port, default 8088]} */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("backend stand-in at " + server.getBaseUrl() + " (-Dapi.host=" + server.getBaseUrl() + ")");
    }

    private StubServer(int port) throws IOException {
        loadData();
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** {@code http://127.0.0.1:PORT/}, the value for {@code -Dapi.host}. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The reports received so far, oldest first: {@code "GET Report/ReportApp?packName=x&type=0"}, values decoded. */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    // ---------------------------------------------------------------- data

    private void loadData() throws IOException {
        Map<String, String> texts = new LinkedHashMap<>();
        for (String name : DATA) {
            try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name + ".json")) {
                if (in == null) {
                    throw new IOException("missing /stubdata/" + name + ".json");
                }
                texts.put(name, new String(readAll(in), StandardCharsets.UTF_8));
            }
        }
        Matcher m = Pattern.compile("\\{base}files/([\\w./-]+)").matcher(String.join("\n", texts.values()));
        while (m.find()) {
            files.put("files/" + m.group(1), makeFile(m.group(1)));
        }
        Pattern placeholder = Pattern.compile("(\"?)\\{(md5|size):([^}\"\\\\]+)}(\"?)");
        for (Map.Entry<String, String> e : texts.entrySet()) {
            Matcher p = placeholder.matcher(e.getValue());
            StringBuffer sb = new StringBuffer();
            while (p.find()) {
                byte[] file = files.get("files/" + p.group(3));
                if (file == null) {
                    throw new IOException(e.getKey() + ".json names " + p.group(3) + ", which no {base}files/ URL makes");
                }
                String value = p.group(2).equals("md5") ? p.group(1) + md5(file) + p.group(4)
                        : String.format(Locale.ROOT, "%.2f", file.length / 1048576.0);
                p.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            p.appendTail(sb);
            data.put(e.getKey(), JsonParser.parseString(sb.toString()));
        }
    }

    /** An apk (zip with a manifest and a dex) for {@code <package>.apk}, else a patch zip for {@code <package>/<name>.zip}. */
    private static byte[] makeFile(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Random random = new Random(name.hashCode());
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            if (name.endsWith(".apk")) {
                String pkg = name.substring(0, name.length() - 4);
                addEntry(zip, "AndroidManifest.xml", ("<manifest package=\"" + pkg + "\"/>\n").getBytes(StandardCharsets.UTF_8));
                addEntry(zip, "classes.dex", randomBytes(random, 160 * 1024));
            } else if (name.endsWith(".zip") && name.indexOf('/') > 0) {
                String pkg = name.substring(0, name.indexOf('/'));
                addEntry(zip, "lib" + pkg.replace('.', '_') + ".so", randomBytes(random, 48 * 1024));
            } else {
                throw new IOException("don't know how to make files/" + name);
            }
        }
        return out.toByteArray();
    }

    private static void addEntry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(1527811200000L);
        zip.putNextEntry(entry);
        zip.write(bytes);
        zip.closeEntry();
    }

    private static byte[] randomBytes(Random random, int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    /** A plain PNG in a colour taken from the name: 96x96 for {@code icon*}, else 480x270. */
    private static byte[] makeImage(String name) {
        boolean icon = name.startsWith("icon");
        BufferedImage image = new BufferedImage(icon ? 96 : 480, icon ? 96 : 270, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private List<JsonElement> list(String name) {
        List<JsonElement> out = new ArrayList<>();
        data.get(name).getAsJsonArray().forEach(out::add);
        return out;
    }

    private JsonElement section(String name, String key) {
        return data.get(name).getAsJsonObject().get(key);
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray array(List<JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static boolean matches(String text, String word) {
        return !word.isEmpty() && text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    private static int intOr(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value.trim());
    }

    /** Page {@code num} (counted from {@code first}) of {@code size} items; past the end an empty page. */
    static JsonArray page(List<JsonElement> all, String num, String size, int first, int defaultSize) {
        long p = intOr(num, first) - (long) first;
        long s = intOr(size, defaultSize);
        if (p < 0 || s <= 0) {
            throw new Fail(400, "bad page " + num + " of size " + size);
        }
        JsonArray out = new JsonArray();
        for (long i = p * s; i < Math.min(all.size(), (p + 1) * s); i++) {
            out.add(all.get((int) i));
        }
        return out;
    }

    // ---------------------------------------------------------------- endpoints

    private void route(String methods, String path, String params, Handler handler) {
        routes.put(path, new Route(methods, params, handler));
    }

    private void registerRoutes() {
        // both programs (home declares POST where next declares GET)
        route("GET POST", "News/GetColList", "", q -> section("channels", "news"));
        route("GET POST", "App/GetDetail", "!packName #pageNum", q -> appDetail(q.get("packName"), q.get("pageNum")));
        route("GET POST", "Search/GetPromptList", "", q -> offlinePrompts(q.get("configJson")));
        route("GET POST", "Search/GetLikePromptList", "!keyWord", q -> onlinePrompts(q.get("keyWord")));
        route("POST", "Upgrade/GetTask", "#cardInsertSec #verCode", q -> upgradeTask(q.get("verCode")));
        route("POST", "Upgrade/ReadyTask", "!#taskID #retryTimes", q -> readyTask(q.get("taskID"), q.get("retryTimes")));
        // home
        route("POST", "News/GetList", "!name #pageNum #pageSize", q -> homeNews(q.get("name"), q.get("pageNum"), q.get("pageSize")));
        route("POST", "NavSite/GetList", "", q -> data.get("websites"));
        // next
        route("POST", "Config/GetADDynamicConfig", "", q -> adConfig(q.get("name")));
        route("GET", "NavSite/GetQueryEngineList", "", q -> data.get("engines"));
        route("POST", "Config/GetSwitchAllocation", "!name", q -> switches(q.get("name")));
        route("POST", "news/GetWidgetHotRecommends", "", q -> section("widgets", "widget"));
        route("POST", "Config/GetActivity", "!Type", q -> activity(q.get("Type")));
        route("GET", "News/GetColListBySex", "!#sex", q -> channelsBySex(Integer.parseInt(q.get("sex").trim())));
        route("GET", "Video/GetColList", "", q -> section("channels", "video"));
        route("POST", "video/index", "#maxrow #adindex", q -> feed(q.getOrDefault("category", "video"), q.get("maxrow")));
        route("POST", "news/GetHotRecommends", "", q -> data.get("hotsearch"));
        route("POST", "news/get", "!category #maxrow #adindex", q -> feed(q.get("category"), q.get("maxrow")));
        route("POST", "News/search", "!keyword #pageSize", q -> newsSearch(q.get("keyword"), q.get("pageSize")));
        route("POST", "AdApi/AdInfo", "!type #imgWidth #imgHeight #adtype", q -> splash(q.get("type")));
        // reports, recorded in handle()
        report("GET", "Report/ReportUpgrade", "!#taskID #isSuccess #retryTimes #takeSeconds");
        report("GET", "Report/ReportSearchWord", "!keyWord #type");
        report("GET", "Report/ReportLable", "!Type !Content #LableID");
        report("GET", "Report/ReportApp", "#type");
        report("GET", "Report/ReportSexStatistics", "#sex");
        report("GET", "Report/ReportSuggestion", "!message");
        report("POST", "Report/ReportHotWarehouse", "#Type !Content");
        report("POST", "Report/ReportStatistics", "!key");
        report("GET", "Report/ReportActivity", "#Type #ReportType");
        report("POST", "news/report", "#type");
        report("GET", "Flow/AdvertFlowReport", "#Type #ActionType #Number");
        report("GET", "Flow/NewsFlowReport", "#Type #ActionType #Number");
        report("POST", "adapi/report", "!type !reportType #imgWidth #imgHeight #adtype");
        report("POST", "Stat/AdverLog", "#PlaceID #SourceID #Type");
        report("POST", "Stat/StartOtherAppLog", "!ThirdPackName");
    }

    private void report(String methods, String path, String params) {
        route(methods, path, params, null);
    }

    private JsonElement channelsBySex(int sex) {
        JsonObject channels = section("channels", "news").deepCopy().getAsJsonObject();
        JsonArray group = new JsonArray();
        for (JsonElement c : channels.getAsJsonArray("Group")) {
            String s = str(c, "Sex");
            if (sex == 0 || s.isEmpty() || s.equals("0") || s.equals(String.valueOf(sex))) {
                group.add(c);
            }
        }
        channels.add("Group", group);
        return channels;
    }

    private List<JsonElement> news(String category, boolean withAds) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement n : list("news")) {
            if (str(n, "category").equals(category) && (withAds || !str(n, "advert").equals("true"))) {
                out.add(n);
            }
        }
        return out;
    }

    /** next's feed: the next {@code maxrow} (0 = 10) items of the category, going round; each call moves on. */
    private JsonElement feed(String category, String maxrow) {
        List<JsonElement> all = news(category, true);
        int n = intOr(maxrow, 0) <= 0 ? 10 : intOr(maxrow, 0);
        List<JsonElement> out = new ArrayList<>();
        synchronized (feedCursor) {
            int start = feedCursor.getOrDefault(category, 0);
            for (int i = 0; i < Math.min(n, all.size()); i++) {
                out.add(all.get((start + i) % all.size()));
            }
            if (!all.isEmpty()) {
                feedCursor.put(category, (start + out.size()) % all.size());
            }
        }
        return obj("data", array(out));
    }

    private JsonElement newsSearch(String keyword, String pageSize) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement n : list("news")) {
            if (!str(n, "advert").equals("true") && (matches(str(n, "title"), keyword) || matches(str(n, "description"), keyword))) {
                found.add(n);
            }
        }
        return obj("data", page(found, null, pageSize, 0, 10));
    }

    /** home's news list, page {@code pageNum} (0-based) of the category in SearchNewsBean's shape. */
    private JsonElement homeNews(String category, String pageNum, String pageSize) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement n : news(category, false)) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", str(n, "nid"));
            o.addProperty("Source", str(n, "source"));
            o.addProperty("Type", str(n, "type"));
            o.addProperty("Title", str(n, "title"));
            o.addProperty("CreateTime", str(n, "createTime"));
            o.addProperty("DetailUrl", str(n, "detailUrl"));
            String images = str(n, "imageList").isEmpty() ? str(n, "imageUrl") : str(n, "imageList");
            o.addProperty("Imgs", images.replace(";", "\r\n"));
            all.add(o);
        }
        JsonObject answer = obj("Group", page(all, pageNum, pageSize, 0, 20));
        answer.addProperty("RecordCount", all.size());
        return answer;
    }

    private JsonObject app(String pkg) {
        for (JsonElement a : list("apps")) {
            if (str(a, "PackName").equals(pkg)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** The app asked for, then the others of its class, then the rest; pages of 5 counted from 1. */
    private JsonElement appDetail(String pkg, String pageNum) {
        JsonObject app = app(pkg);
        if (app == null) {
            throw new Fail(404, "no app " + pkg);
        }
        List<JsonElement> all = new ArrayList<>();
        all.add(app);
        for (int sameClass = 1; sameClass >= 0; sameClass--) {
            for (JsonElement a : list("apps")) {
                if (a != app && str(a, "ClassCode").equals(str(app, "ClassCode")) == (sameClass == 1)) {
                    all.add(a);
                }
            }
        }
        JsonObject answer = obj("Group", page(all, pageNum, null, 1, APP_PAGE_SIZE));
        answer.addProperty("Status", 200);
        answer.addProperty("RecordCount", all.size());
        return answer;
    }

    /** A prompt-list item; net apps (Type 2) are filled from apps.json by PackName, unknown ones dropped. */
    private JsonElement promptItem(JsonElement item) {
        if (!str(item, "Type").equals("2")) {
            return item;
        }
        JsonObject app = app(str(item, "PackName"));
        if (app == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("Type", 2);
        o.addProperty("Title", str(app, "AppName"));
        for (String key : new String[]{"AppName", "PackName", "Icon", "ClassCode", "Source", "VerName", "VerCode"}) {
            o.add(key, app.get(key));
        }
        o.add("Downlink", app.get("DownUrl"));
        o.add("MD5", app.get("Md5"));
        o.add("Size", app.get("Size"));
        return o;
    }

    private JsonObject promptGroup(String keyword, List<JsonElement> items) {
        JsonArray group = new JsonArray();
        for (JsonElement item : items) {
            JsonElement filled = promptItem(item);
            if (filled != null) {
                group.add(filled);
            }
        }
        JsonObject o = obj("Group", group);
        o.addProperty("Keyword", keyword);
        return o;
    }

    private static List<JsonElement> items(JsonElement group) {
        List<JsonElement> out = new ArrayList<>();
        group.getAsJsonObject().getAsJsonArray("Group").forEach(out::add);
        return out;
    }

    /** The hot-word groups whose ID is in none of the client's {FromID,ToID} ranges, and the range of all of them. */
    private JsonElement offlinePrompts(String configJson) {
        List<int[]> have = new ArrayList<>();
        if (configJson != null && !configJson.trim().isEmpty() && !configJson.equals("null")) {
            try {
                for (JsonElement r : JsonParser.parseString(configJson).getAsJsonArray()) {
                    have.add(new int[]{r.getAsJsonObject().get("FromID").getAsInt(), r.getAsJsonObject().get("ToID").getAsInt()});
                }
            } catch (RuntimeException e) {
                throw new Fail(400, "bad configJson " + configJson);
            }
        }
        JsonArray groups = new JsonArray();
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (JsonElement g : list("hotwords")) {
            int id = g.getAsJsonObject().get("ID").getAsInt();
            min = Math.min(min, id);
            max = Math.max(max, id);
            boolean known = false;
            for (int[] r : have) {
                known |= id >= r[0] && id <= r[1];
            }
            if (!known) {
                groups.add(promptGroup(str(g, "Keyword"), items(g)));
            }
        }
        JsonObject range = new JsonObject();
        range.addProperty("FromID", min);
        range.addProperty("ToID", max);
        JsonArray config = new JsonArray();
        config.add(range);
        JsonObject answer = obj("Group", groups);
        answer.add("ConfigJson", config);
        return answer;
    }

    /** Hot-word groups matching the word (keyword either way round, or an item title), then apps named like it. */
    private JsonElement onlinePrompts(String word) {
        JsonArray groups = new JsonArray();
        List<String> packages = new ArrayList<>();
        for (JsonElement g : list("hotwords")) {
            String keyword = str(g, "Keyword");
            boolean hit = matches(keyword, word) || matches(word, keyword);
            for (JsonElement item : items(g)) {
                hit |= matches(str(item, "Title"), word);
            }
            if (hit) {
                groups.add(promptGroup(keyword, items(g)));
                items(g).forEach(item -> packages.add(str(item, "PackName")));
            }
        }
        List<JsonElement> apps = new ArrayList<>();
        for (JsonElement a : list("apps")) {
            if (!packages.contains(str(a, "PackName")) && (matches(str(a, "AppName"), word) || matches(str(a, "PackName"), word))) {
                JsonObject item = new JsonObject();
                item.addProperty("Type", 2);
                item.addProperty("PackName", str(a, "PackName"));
                apps.add(item);
            }
        }
        if (!apps.isEmpty()) {
            groups.add(promptGroup(word, apps));
        }
        return obj("Group", groups);
    }

    /** The first task for a version above the client's verCode (any task when none is sent), else TaskID 0. */
    private JsonElement upgradeTask(String verCode) {
        for (JsonElement t : list("upgrade")) {
            if (verCode == null || verCode.isEmpty() || Integer.parseInt(str(t, "VersionCode")) > Integer.parseInt(verCode.trim())) {
                return t;
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("TaskID", 0);
        none.addProperty("Status", "200");
        none.addProperty("StatusText", "no task");
        return none;
    }

    /** The task with CanUpgrade 1 while retryTimes is below its MaxRetry, else 0. */
    private JsonElement readyTask(String taskID, String retryTimes) {
        for (JsonElement t : list("upgrade")) {
            if (str(t, "TaskID").equals(taskID.trim())) {
                JsonObject task = t.deepCopy().getAsJsonObject();
                task.addProperty("CanUpgrade", intOr(retryTimes, 0) < intOr(str(t, "MaxRetry"), 3) ? 1 : 0);
                return task;
            }
        }
        throw new Fail(404, "no task " + taskID);
    }

    private JsonElement adConfig(String name) {
        JsonArray out = new JsonArray();
        for (JsonElement c : list("ads")) {
            if (name == null || name.isEmpty() || str(c, "name").equals(name)) {
                out.add(c);
            }
        }
        return out;
    }

    private JsonElement switches(String name) {
        for (JsonElement c : list("switches")) {
            if (str(c, "name").equals(name)) {
                return c;
            }
        }
        throw new Fail(404, "no switch config for " + name);
    }

    private JsonElement activity(String place) {
        JsonElement list = section("widgets", "activity").getAsJsonObject().get(place);
        return list == null ? new JsonArray() : list;
    }

    private JsonElement splash(String type) {
        JsonElement list = data.get("splash").getAsJsonObject().get(type);
        return obj("data", list == null ? new JsonArray() : list);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/") || path.startsWith("img/")) {
                serveFile(ex, path);
                return;
            }
            if (path.startsWith("page/") && path.endsWith(".html")) {
                servePage(ex, path.substring(5, path.length() - 5));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                throw new Fail(404, "no endpoint " + path);
            }
            if (!route.methods.contains(ex.getRequestMethod())) {
                throw new Fail(405, ex.getRequestMethod() + " not declared for " + path);
            }
            Map<String, String> q = params(ex);
            for (String p : route.params) {
                String key = p.replaceAll("[!#]", "");
                String value = q.get(key);
                if (value == null || value.isEmpty()) {
                    if (p.contains("!")) {
                        throw new Fail(400, "missing parameter " + key);
                    }
                } else if (p.contains("#") && !value.trim().matches("-?\\d{1,9}")) {
                    throw new Fail(400, "bad parameter " + key + "=" + value);
                }
            }
            if (route.handler == null) {
                reports.add(ex.getRequestMethod() + " " + path + "?" + join(q));
                send(ex, 200, "application/json; charset=utf-8", OK.getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(ex, 200, route.handler.answer(q));
            }
        } catch (Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("Status", f.status);
            error.addProperty("RecordCount", 0);
            error.addProperty("code", f.status);
            error.addProperty("msg", f.getMessage());
            sendJson(ex, f.status, error);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), q);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), q);
        }
        return q;
    }

    private static void parse(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String join(Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        String json = GSON.toJson(body).replace("{base}", base(ex));
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private void servePage(HttpExchange ex, String id) throws IOException {
        String title = id;
        String text = "";
        for (JsonElement n : list("news")) {
            if (str(n, "nid").equals(id)) {
                title = str(n, "title");
                text = str(n, "description");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A generated file or image, whole or from {@code Range: bytes=N-[M]} (206, 416 past the end). */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body = path.startsWith("img/") && path.endsWith(".png")
                ? files.computeIfAbsent(path, k -> makeImage(k.substring(4))) : files.get(path);
        if (body == null) {
            throw new Fail(404, "no file " + path);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", path.endsWith(".png") ? "image/png"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip");
        h.set("Accept-Ranges", "bytes");
        h.set("Last-Modified", MODIFIED);
        h.set("ETag", "\"" + md5(body) + "\"");
        long from = 0;
        long to = body.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            boolean ok = m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (ok && m.group(1).isEmpty()) {
                from = Math.max(0, body.length - Long.parseLong(m.group(2)));
            } else if (ok) {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            }
            if (!ok || from > to) {
                h.set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        long length = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length);
        ex.getResponseBody().write(body, (int) from, (int) length);
    }
}
