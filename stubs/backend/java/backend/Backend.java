// Stand-in for the app's backend server (app_ctrl/<path>): a loopback HTTP server that tests start in-process and the start command runs.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves POST /app_ctrl/&lt;path&gt; on 127.0.0.1:${backend.port} (default 18080) with the seed data of
 * ${backend.data} (default stubs/backend/data.json). Also serves /uploads/&lt;file&gt; (images sent with
 * order_image) and, for tests only, /stand-in/otp and /stand-in/order_status, which the static hooks call.
 */
public final class Backend {

    private static HttpServer server;
    private static boolean running;

    private Backend() {
    }

    static int port() {
        return Integer.getInteger("backend.port", 18080);
    }

    /**
     * Starts the server once. When the port is already bound (the same JVM started it from another class
     * loader, as Robolectric may load this class twice) it is taken as running.
     */
    public static synchronized void start() {
        if (running) {
            return;
        }
        int port = port();
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.out.println("[backend] port " + port + " already bound: taking the running stand-in");
            running = true;
            return;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not open port " + port, e);
        }
        Path data = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"));
        Api api;
        try {
            api = new Api(Catalogue.load(data));
        } catch (IOException e) {
            s.stop(0);
            throw new IllegalStateException("backend stand-in could not read " + data.toAbsolutePath(), e);
        }
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", exchange -> serve(api, exchange));
        s.start();
        server = s;
        running = true;
        System.out.println("[backend] listening on http://127.0.0.1:" + port + "/app_ctrl/ with " + data.toAbsolutePath());
    }

    public static void main(String[] args) {
        start();
        if (server == null) {
            System.out.println("[backend] another process holds port " + port());
        }
    }

    /** The last OTP the server issued for this mobile (mobile_exist), or null. Tests only. */
    public static String otpFor(String mob) {
        JSONObject reply = hook("otp", "mob=" + enc(mob));
        return reply != null && reply.optBoolean("status") ? reply.optString("otp", null) : null;
    }

    /**
     * The store staff's step for an order (by orderid or order number): "1" approved, "3" assigned,
     * "4" delivered. Returns whether the order moved. Tests only.
     */
    public static boolean setOrderStatus(String orderId, String deliverystatus) {
        JSONObject reply = hook("order_status", "order_id=" + enc(orderId) + "&deliverystatus=" + enc(deliverystatus));
        return reply != null && reply.optBoolean("status");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** Calls a /stand-in/ path of the serving instance over loopback, whichever class loader started it. */
    private static JSONObject hook(String name, String form) {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/stand-in/" + name).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(Request.readAll(in), StandardCharsets.UTF_8));
            } finally {
                c.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend stand-in hook " + name + " failed", e);
        }
    }

    private static void serve(Api api, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = Request.readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            Request r = new Request(path, host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            r.parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                r.parseMultipart(body, type);
            } else {
                r.parseForm(new String(body, StandardCharsets.UTF_8));
            }

            if (path.startsWith("/uploads/")) {
                Request.FilePart f = api.upload(path.substring("/uploads/".length()));
                sendFile(ex, path, f == null ? null : f.data, f == null ? null : f.contentType);
                return;
            }
            if (path.startsWith("/assets/")) {
                sendAsset(ex, path);
                return;
            }

            JSONObject reply;
            if (path.startsWith("/app_ctrl/")) {
                reply = api.handle(path.substring("/app_ctrl/".length()), r);
            } else if (path.equals("/stand-in/otp")) {
                String otp = api.otpFor(r.get("mob"));
                reply = otp == null ? new JSONObject().put("status", false).put("message", "No OTP issued")
                        : new JSONObject().put("status", true).put("otp", otp);
            } else if (path.equals("/stand-in/order_status")) {
                reply = api.setOrderStatus(r.get("order_id"), r.get("deliverystatus"));
            } else {
                reply = new JSONObject().put("status", false).put("message", "Unknown path: " + path);
            }
            sendJson(ex, path, reply);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            try {
                sendJson(ex, path, new JSONObject().put("status", false).put("message", "Server error: " + e));
            } catch (JSONException impossible) {
                ex.close();
            }
        }
    }

    private static void sendJson(HttpExchange ex, String path, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        String message = reply.optString("message", "");
        System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> status="
                + reply.optBoolean("status") + (message.isEmpty() ? "" : " (" + message + ")"));
    }

    private static void sendFile(HttpExchange ex, String path, byte[] data, String type) throws IOException {
        if (data == null) {
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(404, -1);
            ex.close();
            System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> 404");
            return;
        }
        if (type == null || type.isEmpty()) {
            String p = path.toLowerCase(Locale.ROOT);
            type = p.endsWith(".png") ? "image/png" : p.endsWith(".svg") ? "image/svg+xml" : "image/jpeg";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> 200 (" + data.length + " bytes)");
    }

    /** Files under stubs/backend/assets (beside the data file), when there are any. */
    private static void sendAsset(HttpExchange ex, String path) throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")).toAbsolutePath();
        Path root = data.getParent().resolve("assets").normalize();
        Path file = root.resolve(path.substring("/assets/".length())).normalize();
        byte[] bytes = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        sendFile(ex, path, bytes, null);
    }
}
