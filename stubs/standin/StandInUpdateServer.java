package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's firmware update servers and its URL lookup, outside servers that can't be had:
 * a plain HTTP server on 127.0.0.1 that serves a folder of data. URL paths map onto the folder.
 * {@code .../fw.txt} and {@code .../test_fw.txt} answer the update JSON built from the files in that
 * path's folder: the newest {@code fw_<version>.<ext>} (e.g. fw_1.2.11.bin), the newest
 * {@code tmd_<digits>.<ext>}, urgent "1" when a file named {@code urgent} lies beside them.
 * {@code /api.php} answers the getUrl JSON with the URLs of the root's {@code manual*} and
 * {@code buypaper*} files. Any other path is that file, with its Content-Length.
 * Run alone: {@code java -cp target/classes standin.StandInUpdateServer <folder> [port]}.
 */
public class StandInUpdateServer implements HttpHandler {

    private static final Pattern FIRMWARE = Pattern.compile("fw_(\\d+(?:\\.\\d+)*)\\.\\w+");
    private static final Pattern TMD = Pattern.compile("tmd_(\\d+)\\.\\w+");

    private final File folder;
    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    /** Serves folder on the given port; 0 takes a free one. */
    public StandInUpdateServer(File folder, int port) {
        this.folder = folder;
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        // The app reads only the headers of the file URLs, so each answer gets its own thread.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The base URL for the app's settings, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path);
            String name = file.getName();
            if (name.equals("fw.txt") || name.equals("test_fw.txt")) {
                answer(exchange, updateJson(file.getParentFile(), path.substring(0, path.lastIndexOf('/') + 1)));
            } else if (path.equals("/api.php")) {
                answer(exchange, urlJson());
            } else if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                OutputStream out = exchange.getResponseBody();
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                } finally {
                    in.close();
                }
            } else {
                answer(exchange, null);
            }
        } finally {
            exchange.close();
        }
    }

    /** {"map": {...}} with the newest firmware and TMD in dir, or null when either is missing. */
    private String updateJson(File dir, String urlDir) {
        String firmware = null, firmwareFile = null, tmd = null, tmdFile = null;
        String[] names = dir.list();
        for (String name : names == null ? new String[0] : names) {
            Matcher m = FIRMWARE.matcher(name);
            if (m.matches() && (firmware == null || compare(m.group(1), firmware) > 0)) {
                firmware = m.group(1);
                firmwareFile = name;
            }
            m = TMD.matcher(name);
            if (m.matches() && (tmd == null || Integer.parseInt(m.group(1)) > Integer.parseInt(tmd))) {
                tmd = m.group(1);
                tmdFile = name;
            }
        }
        if (firmware == null || tmd == null) return null;
        String base = url() + urlDir;
        return "{\"map\": {\"firmware\": \"" + firmware + "\", \"firmware_url\": \"" + base + firmwareFile
                + "\", \"urgent\": \"" + (new File(dir, "urgent").exists() ? 1 : 0) + "\", \"tmd\": \""
                + Integer.parseInt(tmd) + "\", \"tmd_url\": \"" + base + tmdFile + "\"}}";
    }

    /** {"map": {"buypaper_url": ..., "manual": ...}} for the root's manual and buy-paper files. */
    private String urlJson() {
        String manual = null, buyPaper = null;
        String[] names = folder.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.startsWith("manual")) manual = url() + "/" + name;
            if (name.startsWith("buypaper")) buyPaper = url() + "/" + name;
        }
        if (manual == null || buyPaper == null) return null;
        return "{\"map\": {\"buypaper_url\": \"" + buyPaper + "\", \"manual\": \"" + manual + "\"}}";
    }

    /** Compares dotted versions part by part. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** 200 with the JSON text, or 404 when there is nothing to answer. */
    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    public static void main(String[] args) throws Exception {
        StandInUpdateServer server = new StandInUpdateServer(new File(args.length > 0 ? args[0] : "standin-server"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println("stand-in update server at " + server.url() + ", data in " + server.folder.getAbsolutePath());
    }
}
