// Stand-in for an IPTV provider's servers, which cannot be reached from here: it serves an M3U playlist,
// the Xtream Codes API (player_api.php, get.php, xmltv.php), a Stalker/MAG middleware portal
// (portal.php, server/load.php), XMLTV and the live, catch-up, film and episode streams, all computed from
// the plain text files of a data folder (see provider-data/README.txt). Streams answer with silent AAC audio
// in MPEG-TS, generated in code: live and catch-up a few seconds in the channel's audio languages, films and
// episodes as many minutes as their data says. JDK only; start by hand with
//   java stubs/provider/ProviderServer.java PORT DATA_DIR [BIND_ADDRESS]
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ProviderServer {

    // ── data ──────────────────────────────────────────────────────────────────────────────────────
    record Account(String kind, String login, String password, String status, long expires, String maxConnections) {
        boolean active() { return status().equalsIgnoreCase("Active") && expires > now(); }
        String effectiveStatus() { return status().equalsIgnoreCase("Active") && expires <= now() ? "Expired" : status(); }
    }
    record Category(String kind, String id, String name) {}
    record Live(int id, int number, String name, String categoryId, String epgId, int archiveDays, String catchup,
                List<String> audio) {}
    record Slot(LocalTime start, String title, String desc) {}
    record Prog(Live ch, long start, long stop, String title, String desc) {
        String id() { return ch.id() + "_" + start; }
    }
    record Movie(int id, String categoryId, String name, String year, String rating, int minutes, String ext,
                 long added, String genre, String director, String cast, String plot) {}
    record Series(int id, String categoryId, String name, String year, String rating, String genre, String director,
                  String cast, long modified, String plot) {}
    record Episode(int seriesId, int id, int season, int num, String title, int minutes, String ext, String plot) {}

    private final ZoneId zone;
    private final List<Account> accounts = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<Live> channels = new ArrayList<>();
    private final Map<String, List<Slot>> schedules = new LinkedHashMap<>();
    private final List<Movie> movies = new ArrayList<>();
    private final List<Series> series = new ArrayList<>();
    private final List<Episode> episodes = new ArrayList<>();
    private final long startedAt = now();

    /** Stalker: Bearer token → MAC it was handed to; play token → what it may play. */
    private final Map<String, String> stalkerTokens = new ConcurrentHashMap<>();
    private final Map<String, String> playTokens = new ConcurrentHashMap<>();

    private HttpServer server;
    private ExecutorService pool;

    static long now() { return System.currentTimeMillis() / 1000; }

    private ProviderServer(Path dir) throws IOException {
        Properties settings = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve("settings.properties"))) { settings.load(r); }
        zone = ZoneId.of(settings.getProperty("timezone", "UTC"));
        long midnight = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond();
        for (String[] f : rows(dir, "accounts.tsv"))
            accounts.add(new Account(f[0], f[1], f[2], f[3], midnight + Long.parseLong(f[4]) * 86400, f[5]));
        for (String[] f : rows(dir, "categories.tsv")) categories.add(new Category(f[0], f[1], f[2]));
        for (String[] f : rows(dir, "channels.tsv"))
            channels.add(new Live(Integer.parseInt(f[0]), Integer.parseInt(f[1]), f[2], f[3], f[4],
                Integer.parseInt(f[5]), f[6], List.of(f[7].split(","))));
        for (String[] f : rows(dir, "programmes.tsv"))
            schedules.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new Slot(LocalTime.parse(f[1]), f[2], f[3]));
        for (String[] f : rows(dir, "vod.tsv"))
            movies.add(new Movie(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4], Integer.parseInt(f[5]), f[6],
                startedAt - Long.parseLong(f[7]) * 86400, f[8], f[9], f[10], f[11]));
        for (String[] f : rows(dir, "series.tsv")) {
            if (f[0].equals("S"))
                series.add(new Series(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[6], f[7], f[8],
                    startedAt - Long.parseLong(f[9]) * 86400, f[10]));
            else
                episodes.add(new Episode(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                    Integer.parseInt(f[4]), f[5], Integer.parseInt(f[6]), f[7], f[8]));
        }
    }

    private static List<String[]> rows(Path dir, String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\t", -1));
        return out;
    }

    // ── lifecycle ─────────────────────────────────────────────────────────────────────────────────
    public static ProviderServer start(int port, Path dataDir) throws IOException {
        return start(port, dataDir, "127.0.0.1");
    }

    static ProviderServer start(int port, Path dataDir, String bind) throws IOException {
        ProviderServer p = new ProviderServer(dataDir);
        p.server = HttpServer.create(new InetSocketAddress(bind, port), 0);
        p.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "provider"); t.setDaemon(true); return t; });
        p.server.setExecutor(p.pool);
        p.server.createContext("/", p::handle);
        p.server.start();
        return p;
    }

    public int port() { return server.getAddress().getPort(); }
    public String base() { return "http://127.0.0.1:" + port(); }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/provider-data");
        ProviderServer p = start(port, dir, args.length > 2 ? args[2] : "127.0.0.1");
        System.out.println("Provider at " + p.base() + "  (M3U /playlist.m3u, Xtream /player_api.php, portal /c/)");
        Thread.currentThread().join();
    }

    // ── HTTP ──────────────────────────────────────────────────────────────────────────────────────
    /** One request: its exchange, path, decoded query and the base URL the client used to reach us. */
    record Req(HttpExchange ex, String path, Map<String, String> q, String base) {
        String p(String k) { return q.getOrDefault(k, ""); }
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(ex, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host));
            route(r);
        } catch (Exception e) {
            try { send(ex, 500, "text/plain", ("Internal error: " + e).getBytes(StandardCharsets.UTF_8)); }
            catch (IOException ignored) {}
        }
    }

    private void route(Req r) throws IOException {
        String path = r.path();
        switch (path) {
            case "/", "/index.html" -> text(r, 200, "text/plain", "IPTV provider stand-in. M3U: /playlist.m3u, "
                + "XMLTV: /epg.xml, Xtream: /player_api.php /get.php /xmltv.php, Stalker portal: /c/ (load.php)\n");
            case "/playlist.m3u" -> text(r, 200, "audio/x-mpegurl", m3u(r, null, "plus", "ts"));
            case "/epg.xml" -> text(r, 200, "application/xml", xmltv(r));
            case "/get.php" -> getPhp(r, r.p("username"), r.p("password"), r.p("type"), r.p("output"));
            case "/xmltv.php" -> {
                Account a = xtreamAccount(r.p("username"), r.p("password"));
                if (a == null || !a.active()) text(r, 401, "text/plain", "Access denied");
                else text(r, 200, "application/xml", xmltv(r));
            }
            case "/player_api.php" -> playerApi(r);
            case "/portal.php", "/server/load.php", "/stalker_portal/server/load.php" -> stalker(r);
            case "/streaming/timeshift.php" -> timeshiftPhp(r);
            case "/play/live.php", "/play/archive.php" -> stalkerPlay(r);
            default -> {
                String[] s = path.split("/");
                if (path.startsWith("/playlist/") && s.length >= 4)            // /playlist/{user}/{pass}[/m3u_plus]
                    getPhp(r, s[2], s[3], s.length > 4 ? s[4] : "m3u_plus", "ts");
                else if (path.startsWith("/images/") || path.startsWith("/stalker_portal/misc/logos/"))
                    send(r.ex(), 200, "image/png", png(s[s.length - 1]));
                else if (path.startsWith("/live/") && s.length == 5) xtreamLive(r, s);
                else if ((path.startsWith("/movie/") || path.startsWith("/series/")) && s.length == 5) xtreamVod(r, s);
                else if (path.startsWith("/timeshift/") && s.length == 7) xtreamTimeshift(r, s);
                else if (path.startsWith("/stream/") && s.length == 3) m3uStream(r, s[2]);
                else if (path.startsWith("/catchup/") && s.length == 3) m3uCatchup(r, s[2]);
                else text(r, 404, "text/plain", "Not found");
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            m.putIfAbsent(dec(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : dec(part.substring(i + 1)));
        }
        return m;
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static void text(Req r, int code, String type, String body) throws IOException {
        send(r.ex(), code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(Req r, Object o) throws IOException { text(r, 200, "application/json", json(o)); }

    /** Sends a body; honours HEAD and a simple "Range: bytes=a-b". */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        send(ex, code, type, body.length, (os, from, len) -> os.write(body, (int) from, (int) len));
    }

    /** A body of known size, written from byte [from] for [len] bytes. */
    interface Body { void write(OutputStream os, long from, long len) throws IOException; }

    private static void send(HttpExchange ex, int code, String type, long size, Body body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        long from = 0, to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (code == 200 && m != null && m.matches()) {
            from = Math.min(Long.parseLong(m.group(1)), size);
            if (!m.group(2).isEmpty()) to = Math.min(Long.parseLong(m.group(2)), size - 1L);
            if (from >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        if (type.startsWith("video/") || type.startsWith("audio/mp")) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long len = Math.max(0, to - from + 1);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        try (OutputStream os = ex.getResponseBody()) { body.write(os, from, len); }
    }

    // ── programmes: the daily schedules laid over the days around today, in the provider's zone ──
    private int maxArchiveDays() { return channels.stream().mapToInt(Live::archiveDays).max().orElse(0); }

    /** Programmes of a channel from (max archive days + 1) days ago to the day after tomorrow. */
    List<Prog> programmes(Live ch) {
        List<Slot> slots = schedules.getOrDefault(ch.epgId(), List.of());
        List<Prog> out = new ArrayList<>();
        if (slots.isEmpty()) return out;
        LocalDate today = LocalDate.now(zone);
        List<long[]> starts = new ArrayList<>();          // {start, slot index}
        for (int d = -maxArchiveDays() - 1; d <= 3; d++)
            for (int i = 0; i < slots.size(); i++)
                starts.add(new long[]{today.plusDays(d).atTime(slots.get(i).start()).atZone(zone).toEpochSecond(), i});
        starts.sort((a, b) -> Long.compare(a[0], b[0]));
        for (int i = 0; i + 1 < starts.size(); i++) {    // each runs until the next starts; the last is dropped
            Slot s = slots.get((int) starts.get(i)[1]);
            out.add(new Prog(ch, starts.get(i)[0], starts.get(i + 1)[0], s.title(), s.desc()));
        }
        return out;
    }

    Live channel(String id) {
        for (Live c : channels) if (String.valueOf(c.id()).equals(id)) return c;
        return null;
    }

    String categoryName(String kind, String id) {
        for (Category c : categories) if (c.kind().equals(kind) && c.id().equals(id)) return c.name();
        return "";
    }

    boolean isRadio(Live c) { return categoryName("live", c.categoryId()).toLowerCase().contains("radio"); }

    /** A catch-up start is playable if the channel keeps an archive, it lies in the past and within the archive. */
    static boolean inArchive(Live c, long start) {
        return c != null && c.archiveDays() > 0 && start <= now() && start >= now() - c.archiveDays() * 86400L;
    }

    String local(long sec, String pattern, ZoneId z) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(sec).atZone(z));
    }

    static String img(Req r, String key) { return r.base() + "/images/" + key + ".png"; }

    // ── M3U and XMLTV ───────────────────────────────────────────────────────────────────────────────
    /** M3U: plain (account null: /stream/ links, catch-up templates) or Xtream get.php (account given). */
    private String m3u(Req r, Account a, String type, String output) {
        String ext = output.equals("m3u8") || output.equals("hls") ? "m3u8" : "ts";
        String creds = a == null ? "" : a.login() + "/" + a.password() + "/";
        String epg = a == null ? r.base() + "/epg.xml"
            : r.base() + "/xmltv.php?username=" + enc(a.login()) + "&password=" + enc(a.password());
        StringBuilder sb = new StringBuilder("#EXTM3U url-tvg=\"" + epg + "\" x-tvg-url=\"" + epg + "\"\n");
        boolean plus = !type.equals("m3u");
        for (Live c : channels) {
            String url = a == null ? r.base() + "/stream/" + c.id() + ".ts" : r.base() + "/live/" + creds + c.id() + "." + ext;
            String attrs = " tvg-id=\"" + c.epgId() + "\" tvg-name=\"" + c.name() + "\" tvg-logo=\"" + img(r, "ch" + c.id())
                + "\" group-title=\"" + categoryName("live", c.categoryId()) + "\"";
            if (c.archiveDays() > 0) {
                if (a != null) attrs += " tv_archive=\"1\" tv_archive_duration=\"" + c.archiveDays() + "\"";
                else if (c.catchup().equals("shift")) attrs += " catchup=\"shift\" catchup-days=\"" + c.archiveDays() + "\"";
                else if (c.catchup().equals("default"))
                    attrs += " catchup=\"default\" catchup-days=\"" + c.archiveDays() + "\" catchup-source=\""
                        + r.base() + "/catchup/" + c.id() + ".ts?start={utc}&duration={duration}\"";
            }
            sb.append("#EXTINF:-1").append(plus ? attrs : "").append(",").append(c.name()).append("\n").append(url).append("\n");
        }
        if (a != null && plus) {                          // Xtream's m3u_plus also lists films and episodes
            for (Movie m : movies)
                sb.append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"").append(m.name()).append("\" tvg-logo=\"").append(img(r, "vod" + m.id()))
                    .append("\" group-title=\"").append(categoryName("movie", m.categoryId())).append("\",").append(m.name())
                    .append("\n").append(r.base()).append("/movie/").append(creds).append(m.id()).append(".").append(m.ext()).append("\n");
            for (Episode e : episodes) {
                Series s = seriesById(e.seriesId());
                String name = String.format("%s S%02d E%02d", s.name(), e.season(), e.num());
                sb.append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"").append(name).append("\" tvg-logo=\"").append(img(r, "series" + s.id()))
                    .append("\" group-title=\"").append(categoryName("series", s.categoryId())).append("\",").append(name)
                    .append("\n").append(r.base()).append("/series/").append(creds).append(e.id()).append(".").append(e.ext()).append("\n");
            }
        }
        return sb.toString();
    }

    private void getPhp(Req r, String user, String pass, String type, String output) throws IOException {
        Account a = xtreamAccount(user, pass);
        if (a == null) text(r, 401, "text/plain", "Access denied");
        else if (!a.active()) text(r, 403, "text/plain", "Account " + a.effectiveStatus());
        else text(r, 200, "audio/x-mpegurl", m3u(r, a, type.isEmpty() ? "m3u" : type, output));
    }

    private String xmltv(Req r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"provider-stand-in\">\n");
        for (Live c : channels)
            sb.append("  <channel id=\"").append(xml(c.epgId())).append("\"><display-name>").append(xml(c.name()))
                .append("</display-name><icon src=\"").append(xml(img(r, "ch" + c.id()))).append("\"/></channel>\n");
        for (Live c : channels)
            for (Prog p : programmes(c))
                sb.append("  <programme start=\"").append(local(p.start(), "yyyyMMddHHmmss xx", zone))
                    .append("\" stop=\"").append(local(p.stop(), "yyyyMMddHHmmss xx", zone))
                    .append("\" channel=\"").append(xml(c.epgId())).append("\"><title lang=\"en\">").append(xml(p.title()))
                    .append("</title><desc lang=\"en\">").append(xml(p.desc())).append("</desc></programme>\n");
        return sb.append("</tv>\n").toString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ── Xtream Codes API ────────────────────────────────────────────────────────────────────────────
    Account xtreamAccount(String user, String pass) {
        for (Account a : accounts)
            if (a.kind().equals("xtream") && a.login().equals(user) && a.password().equals(pass)) return a;
        return null;
    }

    private Map<String, Object> userInfo(Account a) {
        // active_cons and is_trial are always "0" here, and created_at is always 400 days before
        // start-up. A real Xtream panel reports the account's current connection count, its trial
        // flag and its creation date. max_connections is only echoed from the data file.
        return obj("username", a.login(), "password", a.password(), "message", "", "auth", 1,
            "status", a.effectiveStatus(), "exp_date", String.valueOf(a.expires()), "is_trial", "0",
            "active_cons", "0", "created_at", String.valueOf(startedAt - 400 * 86400L),
            "max_connections", a.maxConnections(), "allowed_output_formats", List.of("m3u8", "ts"));
    }

    private void playerApi(Req r) throws IOException {
        Account a = xtreamAccount(r.p("username"), r.p("password"));
        if (a == null) { json(r, obj("user_info", obj("auth", 0))); return; }     // as Xtream answers wrong logins
        String action = r.p("action");
        if (action.isEmpty()) {
            String hostPort = r.base().substring("http://".length());
            int colon = hostPort.lastIndexOf(':');
            json(r, obj("user_info", userInfo(a), "server_info", obj(
                "url", colon < 0 ? hostPort : hostPort.substring(0, colon),
                "port", colon < 0 ? "80" : hostPort.substring(colon + 1), "https_port", "", "server_protocol", "http",
                "rtmp_port", "", "timezone", zone.getId(), "timestamp_now", now(),
                "time_now", local(now(), "yyyy-MM-dd HH:mm:ss", zone), "process", true)));
            return;
        }
        if (!a.active()) { json(r, obj("user_info", userInfo(a))); return; }   // lapsed accounts get their status
        String cat = r.p("category_id");
        List<Object> out = new ArrayList<>();
        switch (action) {
            case "get_live_categories", "get_vod_categories", "get_series_categories" -> {
                String kind = action.equals("get_live_categories") ? "live" : action.equals("get_vod_categories") ? "movie" : "series";
                for (Category c : categories)
                    if (c.kind().equals(kind)) out.add(obj("category_id", c.id(), "category_name", c.name(), "parent_id", 0));
            }
            case "get_live_streams" -> {
                for (Live c : channels)
                    if (cat.isEmpty() || cat.equals(c.categoryId()))
                        out.add(obj("num", c.number(), "name", c.name(), "stream_type", isRadio(c) ? "radio_streams" : "live",
                            "stream_id", c.id(), "stream_icon", img(r, "ch" + c.id()), "epg_channel_id", c.epgId(),
                            "added", String.valueOf(startedAt - 100 * 86400L), "category_id", c.categoryId(),
                            "custom_sid", "", "tv_archive", c.archiveDays() > 0 ? 1 : 0, "direct_source", "",
                            "tv_archive_duration", String.valueOf(c.archiveDays())));
            }
            case "get_vod_streams" -> {
                int n = 0;
                for (Movie m : movies)
                    if (cat.isEmpty() || cat.equals(m.categoryId()))
                        out.add(obj("num", ++n, "name", m.name(), "stream_type", "movie", "stream_id", m.id(),
                            "stream_icon", img(r, "vod" + m.id()), "rating", m.rating(), "rating_5based", half(m.rating()),
                            "year", m.year(), "added", String.valueOf(m.added()), "category_id", m.categoryId(),
                            "container_extension", m.ext(), "custom_sid", "", "direct_source", ""));
            }
            case "get_series" -> {
                int n = 0;
                for (Series s : series)
                    if (cat.isEmpty() || cat.equals(s.categoryId())) out.add(seriesInfo(r, s, ++n));
            }
            case "get_vod_info" -> { json(r, vodInfo(r, r.p("vod_id"))); return; }
            case "get_series_info" -> { json(r, seriesInfo(r, r.p("series_id"))); return; }
            case "get_short_epg", "get_simple_data_table" -> { json(r, xtreamEpg(r.p("stream_id"), action, r.p("limit"))); return; }
            default -> {}                                  // unknown actions: an empty list
        }
        json(r, out);
    }

    static String half(String rating) {
        try { return String.valueOf(Math.round(Double.parseDouble(rating) * 5) / 10.0); } catch (Exception e) { return "0"; }
    }

    static String hms(int minutes) { return String.format("%02d:%02d:00", minutes / 60, minutes % 60); }

    Series seriesById(int id) {
        for (Series s : series) if (s.id() == id) return s;
        return null;
    }

    private Map<String, Object> seriesInfo(Req r, Series s, int num) {
        // releaseDate is always September 1 of the series' year, and episode_run_time is always
        // "45", whatever the episodes' minutes say. A real panel gives each series its own date
        // and run time from its metadata.
        return obj("num", num, "name", s.name(), "series_id", s.id(), "cover", img(r, "series" + s.id()),
            "plot", s.plot(), "cast", s.cast(), "director", s.director(), "genre", s.genre(),
            "releaseDate", s.year() + "-09-01", "last_modified", String.valueOf(s.modified()), "rating", s.rating(),
            "rating_5based", half(s.rating()), "backdrop_path", List.of(img(r, "series" + s.id() + "-backdrop")),
            "youtube_trailer", "", "episode_run_time", "45", "category_id", s.categoryId());
    }

    private Object vodInfo(Req r, String id) {
        for (Movie m : movies)
            if (String.valueOf(m.id()).equals(id))
                return obj("info", obj("name", m.name(), "movie_image", img(r, "vod" + m.id()),
                        "backdrop_path", List.of(img(r, "vod" + m.id() + "-backdrop")), "plot", m.plot(), "genre", m.genre(),
                        "cast", m.cast(), "actors", m.cast(), "director", m.director(), "releasedate", m.year() + "-01-01",
                        "duration_secs", m.minutes() * 60, "duration", hms(m.minutes()), "rating", m.rating()),
                    "movie_data", obj("stream_id", m.id(), "name", m.name(), "added", String.valueOf(m.added()),
                        "category_id", m.categoryId(), "container_extension", m.ext(), "custom_sid", "", "direct_source", ""));
        return obj("info", List.of(), "movie_data", List.of());          // as Xtream answers an unknown id
    }

    private Object seriesInfo(Req r, String id) {
        Series s = null;
        for (Series x : series) if (String.valueOf(x.id()).equals(id)) s = x;
        if (s == null) return obj("seasons", List.of(), "info", List.of(), "episodes", List.of());
        Map<String, Object> bySeason = new LinkedHashMap<>();
        List<Object> seasons = new ArrayList<>();
        for (Episode e : episodes) {
            if (e.seriesId() != s.id()) continue;
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) bySeason.computeIfAbsent(String.valueOf(e.season()), k -> new ArrayList<>());
            list.add(obj("id", String.valueOf(e.id()), "episode_num", e.num(), "title", e.title(),
                "container_extension", e.ext(), "info", obj("movie_image", img(r, "ep" + e.id()), "plot", e.plot(),
                    "duration_secs", e.minutes() * 60, "duration", hms(e.minutes()), "releasedate", s.year() + "-09-01"),
                "custom_sid", "", "added", String.valueOf(s.modified()), "season", e.season(), "direct_source", ""));
        }
        bySeason.forEach((k, v) -> seasons.add(obj("season_number", Integer.parseInt(k), "name", "Season " + k,
            "episode_count", ((List<?>) v).size(), "cover", img(r, "series" + id))));
        Map<String, Object> info = seriesInfo(r, s, 1);
        info.remove("num");
        return obj("seasons", seasons, "info", info, "episodes", bySeason);
    }

    /** get_short_epg: the running and the next programmes (limit, default 4); get_simple_data_table: all. */
    private Object xtreamEpg(String streamId, String action, String limit) {
        Live c = channel(streamId);
        List<Object> out = new ArrayList<>();
        boolean full = action.equals("get_simple_data_table");
        int max = full ? Integer.MAX_VALUE : limit.matches("\\d+") ? Integer.parseInt(limit) : 4;
        if (c != null)
            for (Prog p : programmes(c)) {
                if (out.size() >= max) break;
                if (!full && p.stop() <= now()) continue;
                Map<String, Object> o = obj("id", p.id(), "epg_id", "1", "title", b64(p.title()), "lang", "en",
                    "start", local(p.start(), "yyyy-MM-dd HH:mm:ss", zone), "end", local(p.stop(), "yyyy-MM-dd HH:mm:ss", zone),
                    "description", b64(p.desc()), "channel_id", c.epgId(),
                    "start_timestamp", String.valueOf(p.start()), "stop_timestamp", String.valueOf(p.stop()));
                if (full) {
                    o.put("now_playing", p.start() <= now() && now() < p.stop() ? 1 : 0);
                    o.put("has_archive", inArchive(c, p.start()) ? 1 : 0);
                }
                out.add(o);
            }
        return obj("epg_listings", out);
    }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    // ── Stalker / MAG portal ────────────────────────────────────────────────────────────────────────
    static String cookie(HttpExchange ex, String name) {
        String all = ex.getRequestHeaders().getFirst("Cookie");
        if (all != null)
            for (String part : all.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return dec(kv[1]);
            }
        return "";
    }

    Account macAccount(String mac) {
        for (Account a : accounts) if (a.kind().equals("mac") && a.login().equalsIgnoreCase(mac)) return a;
        return null;
    }

    static String token() {
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    private void stalker(Req r) throws IOException {
        String mac = cookie(r.ex(), "mac").trim().toUpperCase();
        Account acc = macAccount(mac);
        if (acc == null || !acc.active()) { text(r, 403, "text/plain", "Access denied: MAC not registered"); return; }
        String action = r.p("action"), type = r.p("type");
        if (action.equals("handshake")) {
            String t = token();
            stalkerTokens.put(t, mac);
            json(r, obj("js", obj("token", t, "random", token().toLowerCase(), "not_valid", 0)));
            return;
        }
        String auth = r.ex().getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (!mac.equals(stalkerTokens.get(bearer))) { text(r, 200, "text/javascript", "Authorization failed."); return; }
        ZoneId tz = zone;
        try { tz = ZoneId.of(cookie(r.ex(), "timezone")); } catch (Exception ignored) {}
        Object js = switch (type + "/" + action) {
            // The profile is built from the MAC on every call. The id comes from the MAC's hash,
            // stb_type is always MAG250, tariff_plan is always "Full" and name is empty, whereas a
            // real portal returns the device's stored profile.
            case "stb/get_profile" -> obj("id", String.valueOf(Math.abs(mac.hashCode() % 100000)), "name", "", "mac", mac,
                "status", 0, "blocked", "0", "stb_type", "MAG250", "timezone", tz.getId(), "locale", "en_GB.utf8",
                "expire_billing_date", local(acc.expires(), "yyyy-MM-dd HH:mm:ss", zone), "tariff_plan", "Full");
            case "itv/get_genres" -> {
                List<Object> g = new ArrayList<>(List.of(obj("id", "*", "title", "All", "alias", "*", "censored", 0)));
                for (Category c : categories)
                    if (c.kind().equals("live")) g.add(obj("id", c.id(), "title", c.name(), "alias", c.name().toLowerCase(), "censored", 0));
                yield g;
            }
            case "itv/get_all_channels" -> page(stalkerChannels(), 0, channels.size());
            case "itv/get_ordered_list" -> {
                List<Object> all = new ArrayList<>();
                for (Object o : stalkerChannels()) {
                    String genre = r.p("genre");
                    if (genre.isEmpty() || genre.equals("*") || genre.equals(((Map<?, ?>) o).get("tv_genre_id"))) all.add(o);
                }
                yield page(all, Math.max(1, intOr(r.p("p"), 1)), 14);
            }
            case "itv/create_link" -> liveLink(r, mac);
            case "tv_archive/create_link" -> archiveLink(r, mac);
            case "itv/get_short_epg" -> {
                List<Object> out = new ArrayList<>();
                Live c = channel(r.p("ch_id"));
                int size = intOr(r.p("size"), 10);
                if (c != null)
                    for (Prog p : programmes(c))
                        if (p.stop() > now() && out.size() < size) out.add(stalkerProg(p, tz));
                yield out;
            }
            case "epg/get_simple_data_table" -> {
                List<Object> day = new ArrayList<>();
                Live c = channel(r.p("ch_id"));
                int selected = 0;
                try {
                    LocalDate d = LocalDate.parse(r.p("date"));
                    long from = d.atStartOfDay(tz).toEpochSecond(), to = d.plusDays(1).atStartOfDay(tz).toEpochSecond();
                    if (c != null)
                        for (Prog p : programmes(c))
                            if (p.start() >= from && p.start() < to) {
                                if (p.start() <= now() && now() < p.stop()) selected = day.size() + 1;
                                day.add(stalkerProg(p, tz));
                            }
                } catch (Exception ignored) {}
                int p = intOr(r.p("p"), 0);
                if (p <= 0) p = selected > 0 ? (selected - 1) / 10 + 1 : 1;   // p=0: the page with the running programme
                Map<String, Object> res = page(day, p, 10);
                res.put("selected_item", selected > 0 && (selected - 1) / 10 + 1 == p ? (selected - 1) % 10 + 1 : 0);
                yield res;
            }
            default -> List.of();
        };
        json(r, obj("js", js));
    }

    static int intOr(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    /** A Stalker list page: p = 1-based page (0 = everything in one page). */
    static Map<String, Object> page(List<Object> all, int p, int perPage) {
        int from = p <= 0 ? 0 : Math.min(all.size(), (p - 1) * perPage);
        int to = p <= 0 ? all.size() : Math.min(all.size(), from + perPage);
        return obj("total_items", all.size(), "max_page_items", perPage, "selected_item", 0, "cur_page", Math.max(p, 0),
            "data", new ArrayList<>(all.subList(from, to)));
    }

    private List<Object> stalkerChannels() {
        List<Object> out = new ArrayList<>();
        for (Live c : channels)
            out.add(obj("id", String.valueOf(c.id()), "name", c.name(), "number", String.valueOf(c.number()),
                "cmd", "ffmpeg http://localhost/ch/" + c.id() + "_", "logo", c.id() + ".png",
                "tv_genre_id", c.categoryId(), "xmltv_id", c.epgId(), "censored", 0, "status", 1,
                "tv_archive", c.archiveDays() > 0 ? 1 : 0, "enable_tv_archive", c.archiveDays() > 0 ? 1 : 0,
                "tv_archive_duration", c.archiveDays() * 24, "use_http_tmp_link", "1"));       // duration in hours
        return out;
    }

    private Map<String, Object> stalkerProg(Prog p, ZoneId tz) {
        return obj("id", p.id(), "ch_id", String.valueOf(p.ch().id()), "time", local(p.start(), "yyyy-MM-dd HH:mm:ss", tz),
            "time_to", local(p.stop(), "yyyy-MM-dd HH:mm:ss", tz), "duration", p.stop() - p.start(), "name", p.title(),
            "descr", p.desc(), "real_id", p.ch().id() + "_" + local(p.start(), "yyyyMMddHHmm", tz),
            "start_timestamp", p.start(), "stop_timestamp", p.stop(), "t_time", local(p.start(), "HH:mm", tz),
            "t_time_to", local(p.stop(), "HH:mm", tz), "mark_archive", inArchive(p.ch(), p.start()) ? 1 : 0,
            "mark_memo", 0, "open", p.start() <= now() && now() < p.stop() ? 1 : 0);
    }

    private Object liveLink(Req r, String mac) {
        Matcher m = Pattern.compile("/ch/(\\d+)").matcher(r.p("cmd"));
        Live c = m.find() ? channel(m.group(1)) : null;
        if (c == null) return obj("id", "", "cmd", "", "error", "nothing_to_play");
        String t = token();
        playTokens.put(t, "live:" + c.id());
        return obj("id", String.valueOf(c.id()), "cmd", "ffmpeg " + r.base() + "/play/live.php?mac=" + enc(mac)
            + "&stream=" + c.id() + "&extension=ts&play_token=" + t, "streamer_id", 0, "load", 0, "error", "");
    }

    private Object archiveLink(Req r, String mac) {
        Matcher m = Pattern.compile("/media/(\\d+)_(\\d+)\\.mpg").matcher(r.p("cmd"));
        if (!m.find()) return obj("cmd", "", "error", "nothing_to_play");
        Live c = channel(m.group(1));
        long start = Long.parseLong(m.group(2));
        Prog prog = null;
        if (c != null) for (Prog p : programmes(c)) if (p.start() == start) prog = p;
        if (prog == null || !inArchive(c, start)) return obj("cmd", "", "error", "nothing_to_play");
        String t = token();
        playTokens.put(t, "archive:" + c.id() + ":" + start);
        return obj("id", prog.id(), "cmd", "ffmpeg " + r.base() + "/play/archive.php?mac=" + enc(mac) + "&stream=" + c.id()
            + "&start=" + start + "&duration=" + (prog.stop() - prog.start()) / 60 + "&play_token=" + t, "error", "");
    }

    private void stalkerPlay(Req r) throws IOException {
        String want = r.path().endsWith("live.php") ? "live:" + r.p("stream") : "archive:" + r.p("stream") + ":" + r.p("start");
        if (!want.equals(playTokens.get(r.p("play_token")))) text(r, 403, "text/plain", "Invalid play token");
        else media(r, SECONDS, channel(r.p("stream")).audio());
    }

    // ── streams ─────────────────────────────────────────────────────────────────────────────────────
    /** The id of ".../101.ts" and whether the extension is allowed. */
    static String idOf(String file) { int dot = file.lastIndexOf('.'); return dot < 0 ? file : file.substring(0, dot); }

    /**
     * Only the login and the account status are checked. A real Xtream panel also refuses a stream
     * once the account's open connections reach max_connections; here any number of simultaneous
     * streams is served.
     */
    private boolean xtreamStreamAllowed(Req r, String user, String pass) throws IOException {
        Account a = xtreamAccount(user, pass);
        if (a == null) { text(r, 401, "text/plain", "Access denied"); return false; }
        if (!a.active()) { text(r, 403, "text/plain", "Account " + a.effectiveStatus()); return false; }
        return true;
    }

    private void xtreamLive(Req r, String[] s) throws IOException {          // /live/{user}/{pass}/{id}.ts|m3u8
        if (!xtreamStreamAllowed(r, s[2], s[3])) return;
        if (channel(idOf(s[4])) == null) text(r, 404, "text/plain", "No such stream");
        else media(r, SECONDS, channel(idOf(s[4])).audio());
    }

    private void xtreamVod(Req r, String[] s) throws IOException {           // /movie|series/{user}/{pass}/{id}.{ext}
        if (!xtreamStreamAllowed(r, s[2], s[3])) return;
        String id = idOf(s[4]);
        int minutes = -1;
        if (s[1].equals("movie")) { for (Movie m : movies) if (String.valueOf(m.id()).equals(id)) minutes = m.minutes(); }
        else for (Episode e : episodes) if (String.valueOf(e.id()).equals(id)) minutes = e.minutes();
        if (minutes < 0) text(r, 404, "text/plain", "No such title");
        else media(r, minutes * 60, List.of(""));
    }

    /** The stamp of a timeshift URL, "yyyy-MM-dd:HH-mm" in the provider's zone, as epoch seconds (or -1). */
    long stamp(String s) {
        try {
            return java.time.LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")).atZone(zone).toEpochSecond();
        } catch (Exception e) { return -1; }
    }

    /**
     * The duration segment only has to be a positive number, and the stamp only has to fall inside
     * the archive. A real Xtream timeshift URL plays that many minutes of the recording from the
     * stamp. Here every accepted request gets the same SECONDS of silence in the channel's
     * languages.
     */
    private void xtreamTimeshift(Req r, String[] s) throws IOException {     // /timeshift/{u}/{p}/{min}/{stamp}/{id}.ts
        if (!xtreamStreamAllowed(r, s[2], s[3])) return;
        if (!inArchive(channel(idOf(s[6])), stamp(s[5])) || intOr(s[4], 0) <= 0) text(r, 404, "text/plain", "Not in archive");
        else media(r, SECONDS, channel(idOf(s[6])).audio());
    }

    /**
     * As in the path form, start and duration are only validated. Neither one chooses what is
     * played, so every accepted request gets the same short answer.
     */
    private void timeshiftPhp(Req r) throws IOException {                   // ?username&password&stream&start&duration
        if (!xtreamStreamAllowed(r, r.p("username"), r.p("password"))) return;
        if (!inArchive(channel(r.p("stream")), stamp(r.p("start"))) || intOr(r.p("duration"), 0) <= 0)
            text(r, 404, "text/plain", "Not in archive");
        else media(r, SECONDS, channel(r.p("stream")).audio());
    }

    /**
     * With catchup="shift", a player appends utc and lutc to this URL. The stub only tests utc
     * against the archive and ignores lutc, so it serves the same few seconds instead of the
     * recording from utc onward.
     */
    private void m3uStream(Req r, String file) throws IOException {          // /stream/{id}.ts[?utc=..&lutc=..]
        Live c = channel(idOf(file));
        if (c == null) text(r, 404, "text/plain", "No such stream");
        else if (!r.p("utc").isEmpty() && !inArchive(c, intOr(r.p("utc"), -1))) text(r, 404, "text/plain", "Not in archive");
        else media(r, SECONDS, c.audio());
    }

    /**
     * Here duration only has to be positive, and start only has to lie in the archive. Neither
     * changes the length or the content of the answer, whereas a real catch-up source plays that
     * span of the recording.
     */
    private void m3uCatchup(Req r, String file) throws IOException {         // /catchup/{id}.ts?start={utc}&duration={s}
        if (!inArchive(channel(idOf(file)), intOr(r.p("start"), -1)) || intOr(r.p("duration"), 0) <= 0)
            text(r, 404, "text/plain", "Not in archive");
        else media(r, SECONDS, channel(idOf(file)).audio());
    }

    /**
     * The media answer: an MPEG-TS of [seconds] with an audio track per language of [langs], or for a ".m3u8" path
     * an HLS playlist of that .ts.
     */
    private void media(Req r, int seconds, List<String> langs) throws IOException {
        // For live channels too, the playlist has one segment and EXT-X-ENDLIST, so players treat
        // it as a finished recording. A provider's live HLS playlist is a sliding window of
        // segments with no end tag.
        if (r.path().endsWith(".m3u8")) {
            String raw = r.ex().getRequestURI().getRawQuery();
            String seg = r.path().substring(r.path().lastIndexOf('/') + 1).replace(".m3u8", ".ts") + (raw == null ? "" : "?" + raw);
            text(r, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:" + seconds + ".0,\n" + seg + "\n#EXT-X-ENDLIST\n");
        } else {
            Ts ts = new Ts(seconds, langs);
            send(r.ex(), 200, "video/mp2t", ts.size(), ts::write);
        }
    }

    /** Seconds of a live or catch-up answer. */
    static final int SECONDS = 4;

    /**
     * A valid MPEG-TS of [seconds]: PAT, PMT and an audio stream per language of [langs] (PIDs 0x100 on, ADTS AAC-LC,
     * 48 kHz mono, the language in an ISO 639 descriptor unless blank) of silent frames, ten frames a PES packet,
     * each PES in one TS packet, those of the first stream carrying the PCR. Every packet is computed from its
     * number, so any byte range is written without the whole stream being built.
     */
    record Ts(int seconds, List<String> langs) {
        int frames() { return (int) (seconds * 48000L / 1024); }
        long size() { return (2 + (frames() + 9L) / 10 * langs.size()) * 188; }

        void write(OutputStream os, long from, long len) throws IOException {
            OutputStream out = new java.io.BufferedOutputStream(os, 1 << 16);
            for (long at = from, end = from + len; at < end; at += 188 - at % 188)
                out.write(packet(at / 188), (int) (at % 188), (int) Math.min(188 - at % 188, end - at));
            out.flush();
        }

        byte[] packet(long k) {
            int pmtPid = 0x1000, audioPid = 0x100;
            if (k == 0) return psi(0, new byte[]{0x00, (byte) 0xB0, 13, 0x00, 0x01, (byte) 0xC1, 0, 0,
                0x00, 0x01, (byte) (0xE0 | pmtPid >> 8), (byte) pmtPid});
            if (k == 1) {
                ByteArrayOutputStream pmt = new ByteArrayOutputStream();
                pmt.writeBytes(new byte[]{0x02, (byte) 0xB0, (byte) (13 + 5 * langs.size() + 6 * langs.stream().filter(l -> !l.isBlank()).count()),
                    0x00, 0x01, (byte) 0xC1, 0, 0, (byte) (0xE0 | audioPid >> 8), (byte) audioPid, (byte) 0xF0, 0});
                for (int i = 0; i < langs.size(); i++) {
                    String l = langs.get(i);
                    pmt.writeBytes(new byte[]{0x0F, (byte) (0xE0 | audioPid + i >> 8), (byte) (audioPid + i), (byte) 0xF0, (byte) (l.isBlank() ? 0 : 6)});
                    if (!l.isBlank()) pmt.writeBytes(new byte[]{0x0A, 4, (byte) l.charAt(0), (byte) l.charAt(1), (byte) l.charAt(2), 0});
                }
                return psi(pmtPid, pmt.toByteArray());
            }
            // ADTS header (MPEG-4, no CRC, LC, 48 kHz, mono, 11 bytes) + a silent single-channel raw data block
            byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x4C, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};
            int perPes = 10, cc = (int) ((k - 2) / langs.size()), pid = audioPid + (int) ((k - 2) % langs.size());
            int f = cc * perPes, n = Math.min(perPes, frames() - f);
            long pts = 90000 + f * 1920L;                  // 1024 samples at 48 kHz = 1920 ticks of 90 kHz
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            int pesLen = 8 + n * frame.length;
            pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xC0, (byte) (pesLen >> 8), (byte) pesLen, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | (pts >> 29 & 0x0E)), (byte) (pts >> 22), (byte) (pts >> 14 | 1), (byte) (pts >> 7), (byte) (pts << 1 | 1)});
            for (int i = 0; i < n; i++) pes.writeBytes(frame);
            byte[] payload = pes.toByteArray();
            long pcr = pts - 9000;
            int afLen = 183 - payload.length;              // flags + PCR + stuffing
            byte[] p = new byte[188];
            p[0] = 0x47; p[1] = (byte) (0x40 | pid >> 8); p[2] = (byte) pid; p[3] = (byte) (0x30 | cc & 0x0F);
            p[4] = (byte) afLen; p[5] = (byte) ((f == 0 ? 0x40 : 0) | (pid == audioPid ? 0x10 : 0));
            for (int i = 6; i < 5 + afLen; i++) p[i] = (byte) 0xFF;
            if (pid == audioPid) {
                p[6] = (byte) (pcr >> 25); p[7] = (byte) (pcr >> 17); p[8] = (byte) (pcr >> 9); p[9] = (byte) (pcr >> 1);
                p[10] = (byte) ((pcr & 1) << 7 | 0x7E); p[11] = 0;
            }
            System.arraycopy(payload, 0, p, 5 + afLen, payload.length);
            return p;
        }
    }

    /** One TS packet holding a PSI section (given without its CRC), with pointer field and stuffing. */
    static byte[] psi(int pid, byte[] section) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47; p[1] = (byte) (0x40 | pid >> 8); p[2] = (byte) pid; p[3] = 0x10; p[4] = 0;
        System.arraycopy(section, 0, p, 5, section.length);
        int crc = 0xFFFFFFFF;                              // CRC-32/MPEG-2
        for (byte b : section) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) p[5 + section.length + i] = (byte) (crc >>> 24 - 8 * i);
        return p;
    }

    /** A 64×64 placeholder logo/poster: a colour picked from the name, with a lighter square inside. */
    static byte[] png(String name) {
        int[] palette = {0x3B6EA5, 0xA5473B, 0x3BA55C, 0x8E3BA5, 0xA58A3B, 0x3BA0A5, 0x5A5A8C, 0xB0603C};
        int w = 64, h = 64, rgb = palette[Math.floorMod(name.hashCode(), palette.length)];
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;                                  // filter: none
            for (int x = 0; x < w; x++) {
                boolean inner = x >= 16 && x < 48 && y >= 16 && y < 48;
                for (int sh = 16; sh >= 0; sh -= 8) {
                    int v = rgb >> sh & 0xFF;
                    raw[i++] = (byte) (inner ? v + (255 - v) / 2 : v);
                }
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int zlen = d.deflate(buf);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, zlen));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ── JSON ────────────────────────────────────────────────────────────────────────────────────────
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : m.entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List<?> l) {
            StringBuilder sb = new StringBuilder("[");
            for (Object v : l) sb.append(sb.length() > 1 ? "," : "").append(json(v));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '/' -> sb.append("\\/");               // as PHP's json_encode writes it
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }
}
