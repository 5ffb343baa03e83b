/*
 * Replacement for the app's content server: not the real backend; written from the app's own
 * requests and parsers (task/*, xml/*, offline/*). It serves the small data folder beside it
 * (stubs/server/data) and computes every reply from it; "{base}" in the data is replaced by this
 * server's address ("http://" + the request's Host header, else base()). JDK only.
 *
 * Run from the project root: java stubs/server/server/ContentServer.java [port [dataDir]]
 * (127.0.0.1, port 18080 by default). Tests: ContentServer.start(0, dataDir), base(), stop().
 *
 * Formats, as the app sends and reads them (B = Base64 of the UTF-8 text):
 *  /menu                     MenuTask, MenuParser: <menus title about><menu name type src file icon
 *                            icon2 icon_file icon2_file slogan/>... (data/menu.xml); the app GETs icon, icon2.
 *  /list?f=<list file>       GetContentTask, ContentParser: <list title about slogan><item id name title
 *                            type src file date group summary icon icon_file sharelink sharehead/>...
 *                            type Item (article), Table, ImageList, Listview (a sub-list).
 *  /list?f=<f>&file=<file>   OfflineDownloadManager asks menu.src + "&file=" + menu.file; ZipDownload
 *                            needs a Content-Length (it probes with a GET, then downloads). The zip of
 *                            list <file>, built on each request: ring_list/<list file up to its first
 *                            '.'> for it and each sub-list, ring_page/<Item file as is> (the page HTML),
 *                            ring_pic/<name> for each <img alt="name" src=".../img/x"> of those pages and
 *                            each item's icon_file (OfflineZipUtil writes them to the article picture
 *                            folder that ImageLoader reads by icon_file and offline pages by alt).
 *  /article?f=<page file>    ArticleTask: {"content":{"title":B,"date":B,"content":B}}; title and date
 *                            from the list item whose file is <page file> (as offline), content the page.
 *  /version?version=<code>&appid=<package>   CheckVersionTask: {"content":{"update":B,"url":B}}, update
 *                            "1" when data/version.txt's newest code for appid is above version, else
 *                            "0". Unknown appid 404, missing or bad version 400.
 *  /push?device=<serial or IMEI>&appid=<package>   PushTask, PushBo: {"content":[{"title":B,"message":B,
 *                            "custom":"<article url>"}]}, the queued messages (data/push.txt, then
 *                            queuePush) not yet sent to that device; each sent once. No device: 400.
 *  /record?version&appid&app_name&version_name&channel&imsi&os_version&imei&screen_width&screen_height
 *                            &lat&lng&access_type&carieer&manufacturer&brand&mac&appid (RecordChannelTask,
 *                            appid twice): 200 "ok"; kept in registrations() (a repeated name keeps its
 *                            first value).
 *  /img/<name>, /about, /page/<page file> (a share link): the PNG, the about page, the page as HTML.
 *  Anything else, an unknown list, page, image or package: 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {
    private static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9_.-]*");

    private final File data;
    private HttpServer http;
    private ExecutorService pool;
    private final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final List<String[]> pushQueue = new ArrayList<>(); // {title, message, custom}
    private final Map<String, Integer> pushSent = new LinkedHashMap<>(); // device -> messages sent
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private ContentServer(File data) {
        this.data = data.getAbsoluteFile();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) serving dataDir. */
    public static ContentServer start(int port, File dataDir) {
        ContentServer s = new ContentServer(dataDir);
        try {
            File push = new File(s.data, "push.txt");
            if (push.isFile()) {
                for (String line : Files.readAllLines(push.toPath(), UTF_8)) {
                    String[] p = line.split("\\|", 3);
                    if (!line.trim().startsWith("#") && p.length == 3) {
                        s.queuePush(p[0].trim(), p[1].trim(), p[2].trim());
                    }
                }
            }
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Every channel registration received (/record), oldest first. */
    public List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    /** Adds a push message; custom is the article URL ("{base}" allowed). */
    public synchronized void queuePush(String title, String message, String customUrl) {
        pushQueue.add(new String[] {title, message, customUrl});
    }

    /** Every request's path and query as received, oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = args.length > 1 ? new File(args[1]) : null;
        for (String c : new String[] {System.getProperty("contentserver.data"), "stubs/server/data", "data", "../data"}) {
            if (dir == null && c != null && new File(c, "menu.xml").isFile()) {
                dir = new File(c);
            }
        }
        if (dir == null) {
            throw new IllegalStateException("no data folder (menu.xml) found; pass it as the second argument");
        }
        ContentServer s = start(port, dir);
        System.out.println("ContentServer on " + s.base() + " serving " + s.data);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        try {
            requests.add(ex.getRequestURI().toString());
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : base();
            String tail = path.indexOf('/', 1) > 0 ? path.substring(path.indexOf('/', 1) + 1) : "";
            String top = path.indexOf('/', 1) > 0 ? path.substring(0, path.indexOf('/', 1)) : path;
            body = null;
            switch (top) {
                case "/menu":
                    body = text(data("", "menu.xml"), base);
                    type = "text/xml; charset=utf-8";
                    break;
                case "/list":
                    if (q.containsKey("file")) {
                        body = zip(q.get("file"), base);
                        type = "application/zip";
                    } else {
                        body = text(data("lists", q.get("f")), base);
                        type = "text/xml; charset=utf-8";
                    }
                    break;
                case "/article":
                    body = article(q.get("f"), base);
                    type = "application/json; charset=utf-8";
                    break;
                case "/page":
                    body = text(data("pages", tail), base);
                    type = "text/html; charset=utf-8";
                    break;
                case "/about":
                    body = text(data("", "about.html"), base);
                    type = "text/html; charset=utf-8";
                    break;
                case "/img":
                    File img = data("img", tail);
                    body = img == null ? null : Files.readAllBytes(img.toPath());
                    type = "image/png";
                    break;
                case "/version":
                    body = version(q.get("appid"), q.get("version"), base);
                    type = "application/json; charset=utf-8";
                    if (body != null && body.length == 0) {
                        code = 400;
                        body = "bad or missing version\n".getBytes(UTF_8);
                    }
                    break;
                case "/push":
                    if (q.get("device") == null || q.get("device").isEmpty()) {
                        code = 400;
                        body = "missing device\n".getBytes(UTF_8);
                    } else {
                        body = push(q.get("device"), base);
                        type = "application/json; charset=utf-8";
                    }
                    break;
                case "/record":
                    registrations.add(q);
                    body = "ok\n".getBytes(UTF_8);
                    break;
                default:
            }
            if (body == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                body = ("not found: " + path + "\n").getBytes(UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain; charset=utf-8";
            body = ("server error: " + e + "\n").getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query parameters in order, URL-decoded; a repeated name keeps its first value. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
                q.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return q;
    }

    // ---------------------------------------------------------------- data

    /** A plain file name inside data/sub, or null when absent or not a plain name. */
    private File data(String sub, String name) {
        if (name == null || !NAME.matcher(name).matches()) {
            return null;
        }
        File f = new File(sub.isEmpty() ? data : new File(data, sub), name);
        return f.isFile() ? f : null;
    }

    private static String read(File f, String base) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), UTF_8).replace("{base}", base);
    }

    private static byte[] text(File f, String base) throws IOException {
        return f == null ? null : read(f, base).getBytes(UTF_8);
    }

    /** The element children of a list's root. */
    private static List<Element> items(String xml) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(UTF_8))).getDocumentElement().getChildNodes();
        List<Element> out = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                out.add((Element) nodes.item(i));
            }
        }
        return out;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(UTF_8));
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---------------------------------------------------------------- replies

    private byte[] article(String file, String base) throws Exception {
        File page = data("pages", file);
        if (page == null) {
            return null;
        }
        String title = file, date = "";
        File[] lists = new File(data, "lists").listFiles();
        for (File list : lists == null ? new File[0] : lists) {
            for (Element e : items(read(list, base))) {
                if ("Item".equals(e.getAttribute("type")) && file.equals(e.getAttribute("file"))) {
                    title = e.getAttribute("name");
                    date = e.getAttribute("date");
                }
            }
        }
        return ("{\"content\":{\"title\":" + json(b64(title)) + ",\"date\":" + json(b64(date))
                + ",\"content\":" + json(b64(read(page, base))) + "}}").getBytes(UTF_8);
    }

    /** null: unknown app; empty: bad version. */
    private byte[] version(String appid, String sent, String base) throws IOException {
        for (String line : Files.readAllLines(new File(data, "version.txt").toPath(), UTF_8)) {
            String[] p = line.trim().split("\\s+");
            if (p.length >= 2 && !p[0].startsWith("#") && p[0].equals(appid)) {
                int have;
                try {
                    have = Integer.parseInt(sent.trim());
                } catch (RuntimeException e) {
                    return new byte[0];
                }
                String update = Integer.parseInt(p[1]) > have ? "1" : "0";
                String url = p.length > 2 ? p[2].replace("{base}", base) : "";
                return ("{\"content\":{\"update\":" + json(b64(update)) + ",\"url\":" + json(b64(url)) + "}}")
                        .getBytes(UTF_8);
            }
        }
        return null;
    }

    private synchronized byte[] push(String device, String base) {
        int from = pushSent.getOrDefault(device, 0);
        StringBuilder sb = new StringBuilder("{\"content\":[");
        for (int i = from; i < pushQueue.size(); i++) {
            String[] m = pushQueue.get(i);
            sb.append(i > from ? "," : "").append("{\"title\":").append(json(b64(m[0])))
                    .append(",\"message\":").append(json(b64(m[1])))
                    .append(",\"custom\":").append(json(m[2].replace("{base}", base))).append('}');
        }
        pushSent.put(device, pushQueue.size());
        return sb.append("]}").toString().getBytes(UTF_8);
    }

    /** The offline package of a menu's list, or null when there is no such list. */
    private byte[] zip(String file, String base) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        if (!addList(file, base, entries, new HashSet<>())) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private boolean addList(String file, String base, Map<String, byte[]> out, Set<String> seen) throws Exception {
        File list = data("lists", file);
        if (list == null) {
            return false;
        }
        if (!seen.add(file)) {
            return true;
        }
        String xml = read(list, base);
        out.put("ring_list/" + (file.contains(".") ? file.substring(0, file.indexOf('.')) : file), xml.getBytes(UTF_8));
        for (Element item : items(xml)) {
            String name = item.getAttribute("file");
            addPic(item.getAttribute("icon_file"), item.getAttribute("icon"), out);
            if (name.isEmpty()) {
                continue;
            }
            if (!"Item".equals(item.getAttribute("type"))) {
                addList(name, base, out, seen);
            } else if (data("pages", name) != null) {
                String html = read(data("pages", name), base);
                out.put("ring_page/" + name, html.getBytes(UTF_8));
                Matcher img = IMG.matcher(html);
                while (img.find()) {
                    Map<String, String> a = new LinkedHashMap<>();
                    Matcher m = ATTR.matcher(img.group());
                    while (m.find()) {
                        a.put(m.group(1).toLowerCase(), m.group(2));
                    }
                    addPic(a.get("alt"), a.get("src"), out);
                }
            }
        }
        return true;
    }

    /** ring_pic/<name> = the data image that src names by its last path segment. */
    private void addPic(String name, String src, Map<String, byte[]> out) throws IOException {
        if (name == null || name.isEmpty() || src == null || out.containsKey("ring_pic/" + name)) {
            return;
        }
        File img = data("img", src.substring(src.lastIndexOf('/') + 1));
        if (img != null) {
            out.put("ring_pic/" + name, Files.readAllBytes(img.toPath()));
        }
    }
}
