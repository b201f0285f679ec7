/*
 * Stand-in for the app's own JSON web service (UserOps.svc / PurchaseOps.svc), which cannot be had here.
 * A small working replacement: it keeps in memory what the app sends, seeded from standin-data.json,
 * and computes every reply from what it holds. It runs on a free loopback port; the app reaches it
 * through the JVM's http.proxyHost/http.proxyPort, so the URLs in the app's code stay as they are.
 * Not part of the app: compiled with the tests only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInService {

    /** One service: takes the request body, returns the object that goes under its result key. */
    public interface Service {
        Object call(JSONObject request) throws Exception;
    }

    private final Map<String, Service> services = new HashMap<>();
    private final Map<String, String> resultKeys = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private final AtomicInteger handled = new AtomicInteger();
    /** Every service call received, as name and request body, oldest first. */
    public final List<String[]> calls = new ArrayList<>();
    public final Store store;
    private HttpServer server;

    public StandInService() throws IOException, JSONException {
        store = new Store(read("/standin-data.json"));
        files.put("app/version.txt", read("/app/version.txt"));
        files.put("app/latest.apk", read("/app/latest.apk"));
        Session.register(this);
        Masters.register(this);
        Bills.register(this);
        Orders.register(this);
        Accounts.register(this);
        Production.register(this);
    }

    /** Adds a service answered under "Name" + "Result". */
    public void on(String name, Service service) {
        on(name, name + "Result", service);
    }

    /** Adds a service answered under the given root key. */
    public void on(String name, String resultKey, Service service) {
        services.put(name, service);
        resultKeys.put(name, resultKey);
    }

    /** Puts a plain file that the app GETs, keyed by its path from "pdfs/" or "app/" on. */
    public void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    public String root() {
        return "http://api.standin.test/EasyApi/";
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Requests being answered now. */
    public int inFlight() {
        return inFlight.get();
    }

    /** Requests answered so far. */
    public int handled() {
        return handled.get();
    }

    /** The request body of the last call of a service, or null. */
    public synchronized JSONObject lastRequest(String name) throws JSONException {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) {
                return new JSONObject(calls.get(i)[1]);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            int svc = path.indexOf(".svc/");
            if (svc >= 0) {
                String name = path.substring(svc + 5).replaceAll("^/+", "");
                reply(exchange, answer(name, new String(body, StandardCharsets.UTF_8)), "application/json");
            } else {
                byte[] content = null;
                for (String start : new String[]{"pdfs/", "app/"}) {
                    int at = path.indexOf("/" + start);
                    if (content == null && at >= 0) {
                        content = files.get(path.substring(at + 1));
                    }
                }
                if (content == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    reply(exchange, content, path.endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
                }
            }
        } finally {
            exchange.close();
            handled.incrementAndGet();
            inFlight.decrementAndGet();
        }
    }

    private byte[] answer(String name, String body) {
        try {
            return reply(name, body).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject reply(String name, String body) throws JSONException {
        synchronized (this) {
            calls.add(new String[]{name, body});
        }
        Service service = services.get(name);
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            if (service == null) {
                reply.put(name + "Result", Store.status("Error", "No such service: " + name));
            } else {
                Object result;
                synchronized (store) {
                    result = service.call(request);
                }
                reply.put(resultKeys.get(name), result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new JSONObject().put(name + "Result", Store.status("Error", String.valueOf(e.getMessage())));
        }
        return reply;
    }

    private static void reply(HttpExchange exchange, byte[] content, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    static byte[] read(String resource) throws IOException {
        try (InputStream in = StandInService.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("missing " + resource);
            }
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static JSONArray array(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }
}
