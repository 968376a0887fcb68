// Stand-in (stubs/): a small local HTTP server that takes the place of every https host the app
// calls and no machine here can reach (the sports data API and its image cache, the captains API,
// the app's backend, the update server). Compiled for the tests and the start command only, never
// into the app; no line of src/main changes for it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * https://HOST/PATH?QUERY is opened as http://127.0.0.1:PORT/HOST/PATH?QUERY. A route answers a
 * request when host and path are equal and every query parameter it lists has the same decoded
 * value; the route listing the most parameters wins (the latest on a tie); no match answers 404.
 * Every request is recorded. The URL factory is JVM-wide and installed once; it reads the current
 * port from a system property each time, so each Robolectric sandbox reaches its own server.
 */
public final class StandIn {
  static HttpServer server;
  static final List<Object[]> ROUTES = new CopyOnWriteArrayList<>();
  /** {method, https URL, body} of every request, in order. */
  public static final List<String[]> REQUESTS = new CopyOnWriteArrayList<>();

  /** Starts the server (once per class loader) and clears routes and requests. */
  public static synchronized void reset() throws IOException {
    if (server == null) {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", StandIn::serve);
      server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
      server.start();
    }
    System.setProperty("standin.port", String.valueOf(server.getAddress().getPort()));
    synchronized (URL.class) {
      if (System.getProperty("standin.installed") == null) {
        URL jdk = new URL("https://localhost/"); // keeps the JDK's own https handler for when no stand-in runs
        URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
          @Override protected URLConnection openConnection(URL u) throws IOException {
            String port = System.getProperty("standin.port");
            if (port == null) return new URL(jdk, u.toExternalForm()).openConnection();
            return new URL("http://127.0.0.1:" + port + "/" + u.getHost() + u.getFile()).openConnection();
          }
        });
        System.setProperty("standin.installed", "1");
      }
    }
    ROUTES.clear(); REQUESTS.clear();
  }

  public static void route(String url, int status, String type, byte[] body) throws IOException {
    URL u = new URL(url);
    ROUTES.add(new Object[]{u.getHost(), u.getPath(), params(u.getQuery()), status, type, body});
  }
  public static void route(String url, int status, String body) throws IOException {
    route(url, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
  }
  public static void json(String url, String body) throws IOException { route(url, 200, body); }

  /** The recorded requests whose URL starts with the given prefix. */
  public static List<String[]> sent(String prefix) {
    List<String[]> out = new java.util.ArrayList<>();
    for (String[] r : REQUESTS) if (r[1].startsWith(prefix)) out.add(r);
    return out;
  }

  /**
   * Routes from a JSON file: [{"url": ..., "status": 200, "type": ..., "body": text or JSON,
   * "file": a path beside the routes file for a byte body}].
   */
  public static void load(Path file) throws Exception {
    JSONArray a = new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    for (int i = 0; i < a.length(); i++) {
      JSONObject r = a.getJSONObject(i); Object b = r.opt("body");
      if (!r.has("url")) continue; // a note, such as the sample file's "about"
      byte[] body = r.has("file") ? Files.readAllBytes(file.resolveSibling(r.getString("file")))
          : (b instanceof String ? (String) b : String.valueOf(b)).getBytes(StandardCharsets.UTF_8);
      route(r.getString("url"), r.optInt("status", 200), r.optString("type", "application/json; charset=utf-8"), body);
    }
  }

  static Map<String, String> params(String q) {
    Map<String, String> m = new HashMap<>();
    if (q != null) for (String kv : q.split("&")) {
      int e = kv.indexOf('='); if (kv.isEmpty()) continue;
      m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
    }
    return m;
  }

  @SuppressWarnings("unchecked")
  static void serve(HttpExchange x) throws IOException {
    String raw = x.getRequestURI().getRawPath().substring(1), q = x.getRequestURI().getRawQuery();
    int s = raw.indexOf('/');
    String host = s < 0 ? raw : raw.substring(0, s), path = s < 0 ? "/" : raw.substring(s);
    REQUESTS.add(new String[]{x.getRequestMethod(), "https://" + host + path + (q == null ? "" : "?" + q),
        new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
    Map<String, String> qp = params(q); Object[] best = null;
    for (Object[] r : ROUTES) {
      Map<String, String> rp = (Map<String, String>) r[2];
      if (r[0].equals(host) && r[1].equals(path) && qp.entrySet().containsAll(rp.entrySet())
          && (best == null || rp.size() >= ((Map<String, String>) best[2]).size())) best = r;
    }
    byte[] body = best == null ? new byte[0] : (byte[]) best[5];
    if (best != null) x.getResponseHeaders().set("Content-Type", (String) best[4]);
    x.sendResponseHeaders(best == null ? 404 : (int) best[3], body.length == 0 ? -1 : body.length);
    x.getResponseBody().write(body); x.close();
  }
}
