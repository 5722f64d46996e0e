package com.calvalio.fastbrowser.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the remote ad-config server, for the start command and the tests. It answers the
 * four endpoints of ApiCalling.CallUrls on 127.0.0.1 from the JSON files in stubs/server/data
 * (read from the file system, relative to the project root by default):
 * <ul>
 * <li>POST /JsonData/xnxvideobrowser.json (packageName): {"array":[the entries of config.json
 * whose PackageName is the posted one]}</li>
 * <li>POST /LocalAds/api.php (app_package, request_for): the object of icons.json under the
 * posted request_for, keyed "0".."n-1" ({} when there is none)</li>
 * <li>POST /nativeapi.php: slider.json</li>
 * <li>POST /LocalAds/appinstall_count.php (packagename): counts the ping, see installPings()</li>
 * </ul>
 * "{BASE_URL}" in a data file is replaced by this server's base URL. Nothing is served under it,
 * so icon URLs written that way fail to load at once.
 */
public class AdConfigServer {

    private final File dataDir;
    private HttpServer server;
    private String baseUrl;
    private JSONObject config;
    private final AtomicInteger installPings = new AtomicInteger();
    private final AtomicInteger answered = new AtomicInteger();

    public AdConfigServer() {
        this(new File("stubs/server/data"));
    }

    public AdConfigServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on a free port and returns the base URL, "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            config = new JSONObject(read("config.json"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.createContext("/JsonData/xnxvideobrowser.json", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                return configFor(form.get("packageName"));
            }
        });
        server.createContext("/LocalAds/api.php", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                JSONObject icons = new JSONObject(read("icons.json"));
                JSONObject list = icons.optJSONObject(String.valueOf(form.get("request_for")));
                return list == null ? "{}" : list.toString();
            }
        });
        server.createContext("/nativeapi.php", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                return read("slider.json");
            }
        });
        server.createContext("/LocalAds/appinstall_count.php", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                int count = installPings.incrementAndGet();
                return new JSONObject().put("packagename", form.get("packagename"))
                        .put("count", count).toString();
            }
        });
        server.start();
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Install-count pings received so far. */
    public int installPings() {
        return installPings.get();
    }

    /** Requests answered so far, on all four endpoints. */
    public int answered() {
        return answered.get();
    }

    /** Replaces the whole config document (the "array" of per-package entries). */
    public synchronized void setConfig(String json) throws JSONException {
        config = new JSONObject(json);
    }

    /** Sets one key of the config entry of a package, e.g. ("com.calvalio.fastbrowser", "ad_mode_second", "admob"). */
    public synchronized void setConfigValue(String packageName, String key, Object value) throws JSONException {
        JSONArray array = config.getJSONArray("array");
        for (int i = 0; i < array.length(); i++) {
            if (packageName.equals(array.getJSONObject(i).getString("PackageName"))) {
                array.getJSONObject(i).put(key, value);
            }
        }
    }

    private synchronized String configFor(String packageName) throws JSONException {
        JSONArray array = config.getJSONArray("array");
        JSONArray matching = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString("PackageName").equals(packageName)) {
                matching.put(array.getJSONObject(i));
            }
        }
        return new JSONObject().put("array", matching).toString();
    }

    private String read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{BASE_URL}", baseUrl);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /** Answers a POST with the JSON from answer(form), the url-encoded form fields of the body. */
    private abstract class Handler implements HttpHandler {
        abstract String answer(Map<String, String> form) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            String body;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                body = "{}";
            } else {
                try {
                    body = answer(parseForm(readAll(exchange.getRequestBody())));
                } catch (Exception e) {
                    status = 500;
                    body = "{}";
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
            answered.incrementAndGet();
        }
    }
}
