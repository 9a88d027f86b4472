// Stand-in for the site that the app reads, which can't be had here: a small HTTP server on
// localhost (the port that R.string.site names) that computes every answer of the app's JSON API
// from data/site.json, keeps the comments and devices posted to it, and serves the images beside
// the data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Site {
    public static final int PORT = 8089;
    public static final String BASE = "http://localhost:" + PORT + "/";
    private static final Path DATA = Paths.get("stubs", "site", "data");
    private static final int PAGE = 10;
    private static Site running;

    private final JSONObject data;
    /** All posts, pages and forms by id; posts alone, newest first. */
    private final Map<String, JSONObject> byId = new HashMap<>();
    private final List<JSONObject> posts = new ArrayList<>();
    /** Comments by post id, newest first. */
    private final Map<String, JSONArray> comments = new HashMap<>();
    /** Registration id by device (u). */
    public final Map<String, String> devices = new ConcurrentHashMap<>();

    private Site() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(DATA.resolve("site.json")), StandardCharsets.UTF_8));
        JSONArray all = data.getJSONArray("posts");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject p = all.getJSONObject(i);
            byId.put(p.getString("id"), p);
            if (p.getString("type").equals("post")) {
                posts.add(p);
            }
        }
        JSONObject given = data.getJSONObject("comments");
        for (String id : byId.keySet()) {
            comments.put(id, given.has(id) ? given.getJSONArray(id) : new JSONArray());
        }
    }

    /** Starts the site once, and answers the running one afterwards. */
    public static synchronized Site start() throws IOException {
        if (running == null) {
            try {
                running = new Site();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/", running::handle);
            server.start();
        }
        return running;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            List<String> seg = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    seg.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            if (path.startsWith("/img/") && Files.isRegularFile(DATA.resolve("img").resolve(seg.get(1)))) {
                type = "image/png";
                body = Files.readAllBytes(DATA.resolve("img").resolve(seg.get(1)));
            } else if (path.equals("/") && ex.getRequestURI().getQuery() != null) {
                JSONObject p = byId.get(form(ex.getRequestURI().getRawQuery()).get("p"));
                type = "text/html; charset=utf-8";
                status = p == null ? 404 : 200;
                // The page for "/?p=id" is built here as nothing but an h1 with the title followed
                // by the item's text, with no html or head element around it, whereas a WordPress
                // site renders that item through its theme as a whole HTML page.
                body = (p == null ? "" : "<h1>" + p.getString("titre") + "</h1>" + text(p)).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/wp-comments-post.php") && ex.getRequestMethod().equals("POST")) {
                status = comment(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                body = new byte[0];
            } else if (seg.size() > 1 && seg.get(0).equals("android_json")) {
                Object answer = api(seg.get(1), seg.subList(2, seg.size()), ex);
                status = answer == null ? 404 : 200;
                body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object api(String endpoint, List<String> args, HttpExchange ex) throws IOException, JSONException {
        switch (endpoint) {
            case "category":
                return category();
            case "recent":
                return list(posts, args, 0);
            case "bycat": {
                String cat = args.isEmpty() ? "0" : args.get(0);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject p : posts) {
                    if (cat.equals("0") || p.getString("catID").equals(cat)) {
                        found.add(p);
                    }
                }
                return list(found, args, 1);
            }
            case "custom": {
                List<String> excluded = tokens(args.isEmpty() ? "" : args.get(0));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject p : posts) {
                    if (!excluded.contains(p.getString("catID"))) {
                        found.add(p);
                    }
                }
                return list(found, args, 1);
            }
            case "favoris": {
                boolean given = !args.isEmpty() && args.get(0).startsWith("!");
                List<String> ids = tokens(given ? args.get(0) : "");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject p : posts) {
                    if (ids.contains(p.getString("id"))) {
                        found.add(p);
                    }
                }
                return list(found, args, given ? 1 : 0);
            }
            case "search": {
                String q = args.isEmpty() ? "" : args.get(0).toLowerCase();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject p : posts) {
                    if (!q.isEmpty() && (p.getString("titre").toLowerCase().contains(q) || text(p).toLowerCase().contains(q))) {
                        found.add(p);
                    }
                }
                return list(found, args, 1);
            }
            case "comment": {
                JSONArray all = args.isEmpty() ? null : comments.get(args.get(0));
                JSONArray rows = new JSONArray();
                for (int i = offset(args, 1); all != null && i < all.length() && rows.length() < PAGE; i++) {
                    JSONObject c = all.getJSONObject(i);
                    rows.put(new JSONObject().put("id", String.valueOf(i)).put("titre", c.getString("author"))
                            .put("texte", c.getString("text")).put("image", image(c.getString("avatar")))
                            .put("cat", c.getString("date")).put("sticky", "nope").put("maxID", "0"));
                }
                return new JSONObject().put("data", rows);
            }
            case "read":
                return args.isEmpty() ? null : new JSONObject().put("data", new JSONArray().put(read(args.get(0))));
            case "register":
            case "unregister": {
                Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (f.get("regId") == null || f.get("u") == null) {
                    return null;
                }
                if (endpoint.equals("register")) {
                    devices.put(f.get("u"), f.get("regId"));
                } else {
                    devices.remove(f.get("u"));
                }
                return new JSONObject().put("ok", "1");
            }
            default:
                return null;
        }
    }

    private JSONObject category() throws JSONException {
        JSONArray subscribe = new JSONArray();
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            subscribe.put(new JSONObject().put("id", cats.getJSONObject(i).getString("id")).put("name", cats.getJSONObject(i).getString("name")));
        }
        return new JSONObject().put("config", new JSONArray().put(data.getJSONObject("config")))
                .put("subscribe", subscribe).put("menu", data.getJSONArray("menu"));
    }

    /** Ten rows from the offset that args holds at index at, if any. */
    private JSONObject list(List<JSONObject> found, List<String> args, int at) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = offset(args, at); i < found.size() && rows.length() < PAGE; i++) {
            JSONObject p = found.get(i);
            rows.put(new JSONObject().put("id", p.getString("id")).put("titre", p.getString("titre"))
                    .put("texte", excerpt(p)).put("image", image(p.getString("image")))
                    .put("cat", catName(p.getString("catID"))).put("sticky", p.getString("sticky"))
                    .put("maxID", p.getString("id")));
        }
        return new JSONObject().put("data", rows);
    }

    /** The post or page whose id, or whose permalink with "/" written "__sla_sh__", is given. */
    private JSONObject read(String id) throws JSONException {
        JSONObject p = byId.get(id);
        if (p == null && id.contains("__sla_sh__")) {
            String perma = id.replace("__sla_sh__", "/");
            for (JSONObject q : byId.values()) {
                if (permalink(q).equals(perma) || permalink(q).equals(perma + "/")) {
                    p = q;
                }
            }
        }
        JSONObject r = new JSONObject();
        for (String key : Arrays.asList("id", "titre", "texte", "isPage", "info", "info_name", "info_avatar", "image",
                "cat", "catID", "bio", "similaire", "commentopen", "commentaire_count", "permalink")) {
            r.put(key, "");
        }
        if (p == null) {
            return r.put("id", "0").put("isPage", "0");
        }
        JSONObject author = data.getJSONObject("authors").getJSONObject(p.getString("author"));
        boolean isPost = p.getString("type").equals("post");
        r.put("id", p.getString("id")).put("titre", p.getString("titre")).put("texte", text(p))
                .put("isPage", isPost ? "0" : "1").put("info", p.getString("date"))
                .put("info_name", author.getString("name")).put("info_avatar", image(author.getString("avatar")))
                .put("image", image(p.getString("image"))).put("cat", catName(p.getString("catID")))
                .put("catID", p.getString("catID")).put("permalink", permalink(p))
                .put("commentopen", isPost ? "1" : "0").put("commentaire_count", String.valueOf(comments.get(p.getString("id")).length()));
        if (isPost && !author.getString("bio").isEmpty()) {
            r.put("bio", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("name", author.getString("name"))
                    .put("description", author.getString("bio")).put("url", author.getString("url")))).toString());
        }
        JSONArray similar = new JSONArray();
        for (JSONObject q : posts) {
            if (isPost && q != p && q.getString("catID").equals(p.getString("catID")) && similar.length() < 3) {
                similar.put(new JSONObject().put("postID", q.getString("id")).put("titre", q.getString("titre"))
                        .put("excerpt", excerpt(q)).put("image", image(q.getString("image"))));
            }
        }
        if (similar.length() > 0) {
            r.put("similaire", new JSONObject().put("data", similar).toString());
        }
        return r;
    }

    /** Adds a comment; the status answers whether the site took it. */
    private synchronized int comment(Map<String, String> f) throws JSONException {
        JSONObject p = byId.get(String.valueOf(f.get("comment_post_ID")));
        String prefix = data.getJSONObject("config").getString("spambee");
        String text = prefix.isEmpty() ? f.get("comment") : f.get(prefix + "-comment");
        if (p == null || !p.getString("type").equals("post")) {
            return 404;
        }
        if (!prefix.isEmpty() && f.get("comment") != null && !f.get("comment").isEmpty()) {
            return 403;
        }
        if (isBlank(f.get("author")) || isBlank(f.get("email")) || isBlank(text)) {
            return 400;
        }
        JSONArray old = comments.get(p.getString("id"));
        JSONArray now = new JSONArray().put(new JSONObject().put("author", f.get("author")).put("text", text)
                .put("avatar", "").put("date", java.time.LocalDate.now().toString()));
        for (int i = 0; i < old.length(); i++) {
            now.put(old.get(i));
        }
        // A posted comment lives only in this in-memory map, ahead of the older ones, for as long
        // as the process runs, and is never written back to site.json, whereas a WordPress site
        // stores each comment it accepts in its database, where it outlasts a restart.
        comments.put(p.getString("id"), now);
        return 200;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int offset(List<String> args, int at) {
        return args.size() > at && args.get(at).matches("\\d+") ? Integer.parseInt(args.get(at)) : 0;
    }

    /** The ids of "!a!!b!", less the "00000" marker. */
    private static List<String> tokens(String s) {
        List<String> ids = new ArrayList<>();
        for (String t : s.split("!")) {
            if (!t.isEmpty() && !t.equals("00000")) {
                ids.add(t);
            }
        }
        return ids;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private String catName(String id) throws JSONException {
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            if (cats.getJSONObject(i).getString("id").equals(id)) {
                return cats.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    private static String text(JSONObject p) throws JSONException {
        return p.getString("texte").replace("{site}", BASE);
    }

    private static String excerpt(JSONObject p) throws JSONException {
        String plain = text(p).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return plain.length() > 120 ? plain.substring(0, 120) + "…" : plain;
    }

    private static String image(String name) {
        return name.isEmpty() ? "" : BASE + "img/" + name;
    }

    private static String permalink(JSONObject p) throws JSONException {
        return BASE + p.getString("slug") + "/";
    }
}
