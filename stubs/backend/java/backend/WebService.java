package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's PHP web service, which is not to be had: a small HTTP server on port 80
 * (every host the app names points here through stubs/hosts) that answers each /webservice/*.php
 * path the app calls, the SMS gateway's path, the /multimedia/ images and Facebook's profile
 * pictures (graph.facebook.com/<id>/picture). Its state lives in {@link Store}, seeded from the data
 * files in stubs/backend/data/. It runs in-process, once per JVM, with {@link Directions} on port 443.
 */
public final class WebService {
    public static final int PORT = 80;
    private static WebService running;

    public final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    /** Answers one request with the body the app parses. */
    public interface Endpoint {
        String answer(Request request) throws Exception;
    }

    private WebService(Store store) {
        this.store = store;
    }

    /** Starts the server, on the address the hosts file gives the app's hosts, unless it already runs in this JVM. */
    public static synchronized WebService start() throws IOException {
        if (running == null) {
            WebService service = new WebService(new Store(new File("stubs/backend/data"), new File("target/backend")));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("app.example"), PORT), 50);
            server.createContext("/", service::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            new AccountApi(service);
            new HomeApi(service);
            new SupplierApi(service);
            new CouponApi(service);
            new FeedApi(service);
            new MessageApi(service);
            server.start();
            try {
                Directions.start();
            } catch (Exception e) {
                System.err.println("backend: Directions not served: " + e);
            }
            running = service;
        }
        return running;
    }

    void register(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String type = "text/html; charset=utf-8";
        try {
            Request request = Request.read(exchange);
            if (path.startsWith("/webservice/") && endpoints.containsKey(path.substring(12))) {
                synchronized (store) {
                    body = endpoints.get(path.substring(12)).answer(request).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/api/sendsms/plain")) {
                store.recordSms(request.get("GSM"), request.get("SMSText"));
                body = "OK".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/multimedia/") && store.media(path.substring(12)) != null) {
                body = Files.readAllBytes(store.media(path.substring(12)).toPath());
                type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else if (path.matches("/[^/]+/picture")) {
                body = Files.readAllBytes(store.media("facebook/picture.png").toPath());
                type = "image/png";
            } else {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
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
}
