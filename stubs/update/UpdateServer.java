// Stand-in for the app's update server (the address in Store.updateUrl), which cannot be reached from here:
// it serves the update file that Updater.check reads, JSON {"versionCode","versionName","apk","notes"}, at
// /version.json, and the APK file it is given at /app.apk (with its Content-Length, so that the download shows
// progress; 404 while the file is missing). JDK only; start by hand with
//   java stubs/update/UpdateServer.java PORT VERSION_CODE VERSION_NAME APK_FILE [NOTES]
// and set the update link to http://127.0.0.1:PORT/version.json
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class UpdateServer {
    private final HttpServer http;

    private UpdateServer(HttpServer http) { this.http = http; }

    /** Serves version [code]/[name] with [notes] and the file [apk] on 127.0.0.1:[port] (0 = a free port). */
    public static UpdateServer start(int port, long code, String name, String notes, Path apk) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        UpdateServer s = new UpdateServer(http);
        http.createContext("/version.json", ex -> {
            String json = "{\"versionCode\": " + code + ", \"versionName\": \"" + esc(name) + "\", \"apk\": \""
                + s.base() + "/app.apk\", \"notes\": \"" + esc(notes) + "\"}";
            send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/app.apk", ex -> {
            if (Files.isRegularFile(apk)) send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
            else send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        });
        http.start();
        return s;
    }

    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** the address to put into the app's update link */
    public String updateUrl() { return base() + "/version.json"; }

    public void stop() { http.stop(0); }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: java stubs/update/UpdateServer.java PORT VERSION_CODE VERSION_NAME APK_FILE [NOTES]");
            System.exit(2);
        }
        UpdateServer s = start(Integer.parseInt(args[0]), Long.parseLong(args[1]), args[2],
            args.length > 4 ? args[4] : "", Path.of(args[3]));
        System.out.println("Update file at " + s.updateUrl());
    }
}
