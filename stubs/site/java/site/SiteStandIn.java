/*
 * Stands in for the content site that the app reads: a small WordPress-style REST API (categories,
 * posts, comments, post ratings) plus media files, all computed from a JSON data file loaded at
 * start. POSTs change only the in-memory copy. Loopback only: it binds to 127.0.0.1 and is meant
 * for local tests and the app's example launcher, never for a network.
 */
package site;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;

public class SiteStandIn {

    private static final String API = "/wp-json/wp/v2";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // Shapes of the data file.
    static class Named { int id; String name; }
    static class Rating { int max = 5; double average; int votes; boolean rated; }
    static class Dated { int id; @SerializedName("date_gmt") String dateGmt; }
    static class PostData extends Dated {
        String title, text, author, video; Rating rating = new Rating();
        List<Integer> categories = new ArrayList<>(), tags = new ArrayList<>(), related = new ArrayList<>();
        List<String> images = new ArrayList<>();
    }
    static class CommentData extends Dated {
        int post; String content, status;
        @SerializedName("author_name") String authorName;
        transient String authorEmail;
    }
    static class Data {
        List<Named> categories = new ArrayList<>(), tags = new ArrayList<>();
        List<PostData> posts = new ArrayList<>();
        List<CommentData> comments = new ArrayList<>();
    }

    /** An error answer: status code plus a WordPress-like JSON body. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status; final String code;
        ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    /** Newest date_gmt first (the dates are ISO strings, so they sort as text), then highest id. */
    private static final Comparator<Dated> NEWEST = new Comparator<Dated>() {
        public int compare(Dated a, Dated b) {
            int c = b.dateGmt.compareTo(a.dateGmt);
            return c != 0 ? c : Integer.compare(b.id, a.id);
        }
    };

    private final HttpServer server;
    private final Data data;
    private final File mediaDir;

    private SiteStandIn(HttpServer server, Data data, File mediaDir) {
        this.server = server; this.data = data; this.mediaDir = mediaDir;
    }

    public static SiteStandIn start(int port, File dataFile) throws IOException {
        Data data;
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, Data.class);
        }
        if (data == null) throw new IOException("empty data file: " + dataFile);
        File mediaDir = new File(dataFile.getAbsoluteFile().getParentFile(), "media");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        SiteStandIn site = new SiteStandIn(server, data, mediaDir);
        server.createContext("/", site::handle);
        server.start();
        return site;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/site/data.json");
        final SiteStandIn site = start(port, dataFile);
        System.out.println(site.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(site::stop));
        new CountDownLatch(1).await(); // keep running until the process is stopped
    }

    // ---- routing

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, List<String>> q = parseForm(ex.getRequestURI().getRawQuery());
            boolean get = "GET".equals(ex.getRequestMethod()), post = "POST".equals(ex.getRequestMethod());
            if (get && path.equals(API + "/categories")) categories(ex);
            else if (get && path.equals(API + "/posts")) posts(ex, q);
            else if (get && path.startsWith(API + "/posts/")) onePost(ex, path.substring(API.length() + 7));
            else if (get && path.equals(API + "/comments")) comments(ex, q);
            else if (post && path.equals(API + "/comments")) addComment(ex, q, parseForm(readBody(ex)));
            else if (post && path.equals("/wp-json/emigrant/v1/postratings")) rate(ex, parseForm(readBody(ex)));
            else if (get && path.startsWith("/media/")) media(ex, path.substring(7));
            else if (get && path.equals("/emigrant-show-description")) description(ex, first(q, "id"));
            else throw new ApiError(404, "rest_no_route", "No route was found matching the URL and request method.");
        } catch (ApiError e) {
            sendJson(ex, e.status, map("code", e.code, "message", e.getMessage(), "data", map("status", e.status)));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- endpoints

    private void categories(HttpExchange ex) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Named c : data.categories) {
            int count = 0;
            for (PostData p : data.posts) if (p.categories.contains(c.id)) count++;
            out.add(map("id", c.id, "name", c.name, "count", count));
        }
        sendJson(ex, 200, out);
    }

    private void posts(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        int page = intParam(q, "page", 1), perPage = intParam(q, "per_page", 10);
        if (perPage > 100) throw new ApiError(400, "rest_invalid_param", "per_page must be between 1 and 100.");
        // Only the keys categories, tags and include[] are read; WordPress also accepts
        // categories[] and a plain include, which are ignored here.
        Set<Integer> cats = ids(q, "categories"), tags = ids(q, "tags"), include = ids(q, "include[]");
        String search = first(q, "search");
        search = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<PostData> matches = new ArrayList<>();
        for (PostData p : data.posts) {
            if (!cats.isEmpty() && Collections.disjoint(cats, p.categories)) continue;
            if (!tags.isEmpty() && Collections.disjoint(tags, p.tags)) continue;
            if (!include.isEmpty() && !include.contains(p.id)) continue;
            // Search looks only at the title; WordPress search also matches the post's content and
            // excerpt.
            if (!search.isEmpty() && !p.title.toLowerCase(Locale.ROOT).contains(search)) continue;
            matches.add(p);
        }
        Collections.sort(matches, NEWEST);
        int from = (page - 1) * perPage;
        if (page > 1 && from >= matches.size()) {
            throw new ApiError(400, "rest_post_invalid_page_number",
                    "The page number requested is larger than the number of pages available.");
        }
        List<Object> out = new ArrayList<>();
        for (PostData p : matches.subList(from, Math.min(matches.size(), from + perPage))) out.add(postJson(p));
        // No X-WP-Total or X-WP-TotalPages header is sent, unlike WordPress, so a client learns of
        // the end only from a short page or the 400 above.
        sendJson(ex, 200, out);
    }

    private void onePost(HttpExchange ex, String id) throws IOException {
        PostData p = null;
        try { p = findPost(Integer.parseInt(id)); } catch (NumberFormatException ignored) { }
        if (p == null) throw new ApiError(404, "rest_post_invalid_id", "Invalid post ID.");
        sendJson(ex, 200, postJson(p));
    }

    private void comments(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        int page = intParam(q, "page", 1), perPage = intParam(q, "per_page", 10);
        // Every stored comment is listed whatever its status, so held ones appear too; WordPress
        // shows anonymous readers only approved comments and answers a page past the last with 400
        // rather than the empty list given here.
        List<CommentData> matches = commentsOf(ids(q, "post"), ids(q, "exclude"));
        int from = Math.min(matches.size(), (page - 1) * perPage);
        List<Object> out = new ArrayList<>();
        for (CommentData c : matches.subList(from, Math.min(matches.size(), from + perPage))) out.add(commentJson(c));
        sendJson(ex, 200, out);
    }

    private void addComment(HttpExchange ex, Map<String, List<String>> q, Map<String, List<String>> form)
            throws IOException {
        String postId = first(q, "post") != null ? first(q, "post") : first(form, "post");
        PostData post = null;
        try {
            post = postId == null ? null : findPost(Integer.parseInt(postId.trim()));
        } catch (NumberFormatException ignored) { }
        // Anyone with a name and email may comment; WordPress refuses unauthenticated REST
        // comments with 401 unless a site filter allows them.
        if (post == null) throw new ApiError(400, "rest_comment_invalid_post_id", "Unknown or missing post id.");
        String name = first(form, "author_name"), email = first(form, "author_email");
        String content = first(form, "content");
        if (blank(name) || blank(email)) {
            throw new ApiError(400, "rest_comment_author_data_required",
                    "Creating a comment requires valid author name and email values.");
        }
        if (blank(content)) throw new ApiError(400, "rest_comment_content_invalid", "Invalid comment content.");
        CommentData c = new CommentData();
        for (CommentData other : data.comments) c.id = Math.max(c.id, other.id);
        c.id++;
        c.post = post.id;
        c.authorName = name.trim();
        c.authorEmail = email.trim();
        // The rendered content is only escaped; WordPress runs it through its content filters,
        // which allow some HTML and wrap paragraphs in p tags.
        c.content = html(content.trim());
        // Always hold here; WordPress chooses the status from its discussion settings.
        c.status = "hold";
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.dateGmt = fmt.format(new Date());
        data.comments.add(c);
        sendJson(ex, 201, commentJson(c));
    }

    private void rate(HttpExchange ex, Map<String, List<String>> form) throws IOException {
        PostData p = null;
        float rate = Float.NaN;
        try {
            p = findPost(Integer.parseInt(String.valueOf(first(form, "pid")).trim()));
            rate = Float.parseFloat(String.valueOf(first(form, "rate")).trim());
        } catch (NumberFormatException ignored) { }
        if (p == null) throw new ApiError(400, "invalid_post", "Unknown or missing pid.");
        if (!(rate >= 1 && rate <= p.rating.max)) {
            throw new ApiError(400, "invalid_rate", "rate must be a number from 1 to " + p.rating.max + ".");
        }
        Rating r = p.rating;
        r.average = (r.average * r.votes + rate) / (r.votes + 1);
        r.votes++;
        r.rated = true;
        String answer = String.format(Locale.ROOT, "%.2f", r.average);
        send(ex, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange ex, String name) throws IOException {
        File f = new File(mediaDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            throw new ApiError(404, "not_found", "No such media file.");
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    /** The post's description page: a small HTML page of its title and text (lang is not used). */
    private void description(HttpExchange ex, String id) throws IOException {
        PostData p = null;
        try { p = id == null ? null : findPost(Integer.parseInt(id.trim())); } catch (NumberFormatException ignored) { }
        String title = p == null ? "Not found" : html(p.title);
        String body = p == null ? "No post has this id." : html(p.text == null ? "" : p.text);
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1>\n<p>" + body + "</p></body></html>\n";
        send(ex, p == null ? 404 : 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Escapes &, < and > as HTML text: a posted comment's content and the description page. */
    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- JSON building

    private Map<String, Object> postJson(PostData p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("title", Collections.singletonMap("rendered", p.title));
        // Categories and tags are objects with id and name, and author is the data's string.
        // WordPress gives bare numeric ids for all three and also sends a content.rendered field,
        // which this JSON lacks.
        m.put("categories", named(data.categories, p.categories));
        m.put("tags", named(data.tags, p.tags));
        m.put("date_gmt", p.dateGmt);
        m.put("author", p.author);
        List<String> images = new ArrayList<>();
        for (String image : p.images) images.add(url(image));
        if (!images.isEmpty()) m.put("image", images.get(0));
        m.put("images", images);
        if (p.video != null) m.put("video", url(p.video));
        m.put("related", p.related);
        m.put("rating", p.rating);
        // Every comment of the post, newest first: the detail screen shows their count.
        List<Object> comments = new ArrayList<>();
        for (CommentData c : commentsOf(Collections.singleton(p.id), Collections.<Integer>emptySet())) comments.add(commentJson(c));
        m.put("comments", comments);
        return m;
    }

    private static Map<String, Object> commentJson(CommentData c) {
        return map("id", c.id, "post", c.post, "date_gmt", c.dateGmt, "author_name", c.authorName,
                "content", map("rendered", c.content), "status", c.status);
    }

    private static List<Object> named(List<Named> all, List<Integer> ids) {
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            for (Named n : all) {
                if (n.id == id) out.add(map("id", n.id, "name", n.name));
            }
        }
        return out;
    }

    private String url(String relative) {
        if (relative.startsWith("http://") || relative.startsWith("https://")) return relative;
        return baseUrl() + (relative.startsWith("/") ? relative.substring(1) : relative);
    }

    /** Comments of the given posts (all posts when empty) minus the excluded ids, newest first. */
    private List<CommentData> commentsOf(Set<Integer> posts, Set<Integer> exclude) {
        List<CommentData> out = new ArrayList<>();
        for (CommentData c : data.comments) {
            if ((posts.isEmpty() || posts.contains(c.post)) && !exclude.contains(c.id)) out.add(c);
        }
        Collections.sort(out, NEWEST);
        return out;
    }

    private PostData findPost(int id) {
        for (PostData p : data.posts) if (p.id == id) return p;
        return null;
    }

    // ---- HTTP helpers

    private static Map<String, List<String>> parseForm(String raw) throws IOException {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!out.containsKey(key)) out.put(key, new ArrayList<String>());
            out.get(key).add(value);
        }
        return out;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int intParam(Map<String, List<String>> q, String key, int def) {
        String value = first(q, key);
        if (blank(value)) return def;
        try {
            int n = Integer.parseInt(value.trim());
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) { }
        throw new ApiError(400, "rest_invalid_param", "Invalid parameter: " + key + " must be a positive integer.");
    }

    /** All ids given for key, each value possibly a comma-separated list. */
    private static Set<Integer> ids(Map<String, List<String>> q, String key) {
        Set<Integer> out = new HashSet<>();
        List<String> values = q.get(key);
        if (values == null) return out;
        for (String value : values) {
            for (String part : value.split(",")) {
                if (part.trim().isEmpty()) continue;
                try {
                    out.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiError(400, "rest_invalid_param", "Invalid parameter: " + key + " must be ids.");
                }
            }
        }
        return out;
    }

    /** An ordered JSON object from alternating keys and values. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
