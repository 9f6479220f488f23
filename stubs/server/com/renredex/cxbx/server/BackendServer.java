package com.renredex.cxbx.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Replacement for the app's backend, written for tests and the start.
 *
 * <p>A JDK HttpServer on 127.0.0.1 (a free port) that serves, under /cxbx, every path that the
 * app's services call, with state in memory ({@link Store}). Every JSON answer is the app's
 * envelope {"code","message","result"} with HTTP 200: "200" ok, "401" missing/unknown/expired
 * `token` header, "400"/"461"/"403" refusals with a message. It also serves the setting pages
 * (/cxbx/page/...), QR-code images (/cxbx/qrcode?text=...) and invoice pictures (/oss-cn/...).
 *
 * <p>Use: {@code ApiUrl.API_DOMAIN = BackendServer.start();} then {@link #reset()} between tests.
 * Test hooks: {@link #store()}, {@link #expireTokens()},
 * {@link #request(String, String, String, Object)}.
 */
public class BackendServer {

    static final ObjectMapper MAPPER = new ObjectMapper();

    /** Guards the store: requests are answered one at a time. */
    private static final Object LOCK = new Object();

    private static HttpServer server;
    private static String baseUrl;
    private static Store store = new Store();

    /** The state and the caller of one request. */
    static class Call {
        final Store store;
        final Map<String, String> query;
        /** JSON body (object or array), or the form fields as an object; never null */
        final JsonNode body;
        final Store.Session session;
        final Store.User user;

        Call(Store store, Map<String, String> query, JsonNode body, Store.Session session) {
            this.store = store;
            this.query = query;
            this.body = body;
            this.session = session;
            this.user = session == null ? null : store.user(session.userId);
        }
    }

    /**
     * Starts the server in this process (once; later calls give the same address) and returns
     * the value for ApiUrl.API_DOMAIN: http://127.0.0.1:&lt;port&gt;/cxbx.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot open a port for the backend", e);
            }
            server.createContext("/cxbx", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.createContext(OSS_PATH, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serveObject(exchange);
                }
            });
            // The dispatcher thread takes the daemon flag of the thread that starts it, so the
            // server never keeps a finished test run or start alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/cxbx";
        }
        return baseUrl;
    }

    /** Forgets every user, token, commune and expense. */
    public static void reset() {
        synchronized (LOCK) {
            store = new Store();
        }
    }

    /** The live state, to assert on (or arrange) in tests. */
    public static Store store() {
        return store;
    }

    /** Expires every short token: the next call answers "401" until /token/refresh swaps it. */
    public static void expireTokens() {
        synchronized (LOCK) {
            for (Store.Session session : store.sessions) {
                session.token = null;
            }
        }
    }

    /**
     * Answers one call in-process, as if it came over HTTP (e.g. to act as a second user):
     * pathAndQuery like "/commune/applyJoin?communeId=3", body a JSON string, a bean/map/list
     * (serialised by Jackson) or null. Gives back the envelope, or null for an unknown path.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> request(String method, String pathAndQuery, String token, Object body) {
        try {
            String text = body == null ? "" : body instanceof String ? (String) body : MAPPER.writeValueAsString(body);
            int mark = pathAndQuery.indexOf('?');
            String path = mark < 0 ? pathAndQuery : pathAndQuery.substring(0, mark);
            String query = mark < 0 ? null : pathAndQuery.substring(mark + 1);
            Map<String, Object> envelope = dispatch(path, query, token, text);
            return envelope == null ? null : MAPPER.readValue(MAPPER.writeValueAsString(envelope), Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Invoice pictures are served over HTTP as the real OSS serves them, under a path that ends
     * in "cn/" and holds no "cxbx" before the object key: the app takes the key of an "http:"
     * picture from the first "cxbx" (AddPayOutActivity) or from after "cn/" (MineFragment).
     */
    private static final String OSS_PATH = "/oss-cn";

    /** The HTTP address of an OSS object (a file under oss.root/bucket). */
    static String ossUrl(String key) {
        return baseUrl.substring(0, baseUrl.length() - "/cxbx".length()) + OSS_PATH + "/" + key;
    }

    private static void serveObject(HttpExchange exchange) throws IOException {
        try {
            File file = Api.ossFile(exchange.getRequestURI().getPath().substring(OSS_PATH.length() + 1));
            if (file.isFile()) {
                send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "no such object");
            }
        } finally {
            exchange.close();
        }
    }

    /** Base URL of the running server (null before start). */
    static String baseUrl() {
        return baseUrl;
    }

    // ------------------------------------------------------------------ HTTP

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/cxbx".length());
            String query = exchange.getRequestURI().getRawQuery();
            String body = read(exchange.getRequestBody());
            if (path.startsWith("/page/")) {
                String html;
                synchronized (LOCK) {
                    html = store.page(path.substring("/page/".length()));
                }
                send(exchange, html == null ? 404 : 200, "text/html; charset=UTF-8", html == null ? "" : html);
            } else if ("/qrcode".equals(path)) {
                send(exchange, 200, "image/png", qrPng(parseForm(query).get("text")));
            } else {
                Map<String, Object> envelope = dispatch(path, query, exchange.getRequestHeaders().getFirst("token"), body);
                if (envelope == null) {
                    send(exchange, 404, "text/plain; charset=UTF-8", "no such path: " + path);
                } else {
                    send(exchange, 200, "application/json; charset=UTF-8", MAPPER.writeValueAsString(envelope));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Runs the handler areas on one call; null when no area serves the path. */
    static Map<String, Object> dispatch(String path, String rawQuery, String token, String body) {
        synchronized (LOCK) {
            try {
                Call call = new Call(store, parseForm(rawQuery), parseBody(body), session(store, token));
                Api[] areas = {new UserApi(call), new ExpenseApi(call), new CommuneApi(call)};
                for (Api area : areas) {
                    Object result = area.handle(path);
                    if (result != Api.UNHANDLED) {
                        return envelope("200", "成功", result);
                    }
                }
                return null;
            } catch (Api.Refusal refusal) {
                return envelope(refusal.code, refusal.getMessage(), null);
            }
        }
    }

    private static Map<String, Object> envelope(String code, String message, Object result) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", code);
        map.put("message", message);
        map.put("result", result);
        return map;
    }

    private static Store.Session session(Store s, String token) {
        if (token != null) {
            for (Store.Session session : s.sessions) {
                if (token.equals(session.token)) {
                    return session;
                }
            }
        }
        return null;
    }

    /** JSON object or array; a form body becomes an object of its fields; nothing, an empty object. */
    private static JsonNode parseBody(String body) {
        String text = body == null ? "" : body.trim();
        try {
            if (text.startsWith("{") || text.startsWith("[")) {
                return MAPPER.readTree(text);
            }
        } catch (IOException e) {
            throw new Api.Refusal("400", "请求格式错误");
        }
        ObjectNode node = MAPPER.createObjectNode();
        for (Map.Entry<String, String> field : parseForm(text).entrySet()) {
            node.put(field.getKey(), field.getValue());
        }
        return node;
    }

    /** name=value pairs of a query string or form body, URL-decoded as UTF-8. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.length() == 0) {
            return map;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ------------------------------------------------------------------ QR codes

    /** Where the PNG of a QR code with this content is served. */
    static String qrUrl(String content) {
        try {
            return baseUrl + "/qrcode?text=" + URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] qrPng(String content) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content == null ? "" : content, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }
}
