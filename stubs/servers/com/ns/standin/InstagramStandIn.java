// Stand-in for Instagram and TikTok as the app reaches them: Instagram's private API
// (i.instagram.com/api/v1/ users/{id}/info/, feed/reels_tray/, feed/user/{id}/reel_media/), the web
// sign-in behind its login page (www.instagram.com/accounts/login/ajax/), its post pages
// (www.instagram.com/p/{shortcode}/), TikTok's share links (vm.tiktok.com/{code}/) and video pages
// (www.tiktok.com/@{author}/video/{id}), and the media files these name (/media/ on each host).
// Every answer is computed from the folder given to start():
//   users/<username>/user.properties     pk, full_name, password
//   users/<username>/profile.jpg         the profile picture (optional)
//   users/<username>/stories/*           the user's stories: .jpg or .png an image, .mp4 a video
//                                        (a .jpg of the same name is the video's cover)
//   posts/instagram/<shortcode>/post.properties   author (a username), caption, likes
//   posts/instagram/<shortcode>/*        the post's media in name order; more than one is an album
//   posts/tiktok/<id>/post.properties    author, caption, link (the vm.tiktok.com code), page (the
//                                        page's shape: data, init_props or next_data)
//   posts/tiktok/<id>/video.mp4, cover.jpg, avatar.jpg
// A sign-in with a user's name and password sets the cookies sessionid and ds_user_id; the API
// answers only requests whose Cookie holds a session id handed out that way, compressed in the
// encoding the request invites (gzip or deflate), as a web server does.
package com.ns.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public final class InstagramStandIn {

    private static final Pattern USER_INFO = Pattern.compile("/api/v1/users/(\\d+)/info/");
    private static final Pattern REEL_MEDIA = Pattern.compile("/api/v1/feed/user/(\\d+)/reel_media/");
    private static final Pattern POST_PAGE = Pattern.compile("/p/([^/]+)/?");
    private static final Pattern VIDEO_PAGE = Pattern.compile("/@[^/]+/video/(\\d+)/?");
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    private static File root;

    private InstagramStandIn() {
    }

    /** Serves Instagram's and TikTok's hosts from folder from now on. */
    public static void start(File folder) throws IOException {
        root = folder;
        StandInServer.register("i.instagram.com", InstagramStandIn::api);
        StandInServer.register("www.instagram.com", InstagramStandIn::web);
        StandInServer.register("vm.tiktok.com", InstagramStandIn::tiktokLink);
        StandInServer.register("www.tiktok.com", InstagramStandIn::tiktok);
    }

    private static void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            media(exchange, new File(root, "users"));
            return;
        }
        // Sessions exist only in this static map, so they last as long as the JVM and a restart
        // drops every sign-in. A request with no sessionid cookie looks up the empty string, finds
        // no viewer and gets 403.
        String viewer = SESSIONS.get(cookie(exchange.getRequestHeaders().getFirst("Cookie"), "sessionid"));
        JsonObject answer = new JsonObject();
        Matcher matcher;
        int status = 200;
        if (viewer == null) {
            status = 403;
            answer.addProperty("message", "login_required");
        } else if (path.equals("/api/v1/feed/reels_tray/")) {
            JsonArray tray = new JsonArray();
            for (File user : users()) {
                if (!props(user, "user.properties").getProperty("pk").equals(viewer) && !media(new File(user, "stories")).isEmpty()) {
                    JsonObject reel = new JsonObject();
                    reel.addProperty("id", Long.parseLong(props(user, "user.properties").getProperty("pk")));
                    reel.add("user", userJson(user));
                    tray.add(reel);
                }
            }
            answer.add("tray", tray);
        } else if ((matcher = USER_INFO.matcher(path)).matches() && user(matcher.group(1)) != null) {
            answer.add("user", userJson(user(matcher.group(1))));
        } else if ((matcher = REEL_MEDIA.matcher(path)).matches() && user(matcher.group(1)) != null) {
            File user = user(matcher.group(1));
            JsonArray items = new JsonArray();
            for (File story : media(new File(user, "stories"))) {
                JsonObject item = new JsonObject();
                // The item's pk joins the user's pk and the story file's modification time in
                // milliseconds, and taken_at is that time in seconds, so two stories of one user
                // with the same modification time share a pk.
                item.addProperty("pk", matcher.group(1) + "_" + story.lastModified());
                item.addProperty("taken_at", story.lastModified() / 1000);
                item.addProperty("media_type", isVideo(story) ? 2 : 1);
                item.add("user", userJson(user));
                mediaJson(item, "i.instagram.com", user.getName(), story);
                items.add(item);
            }
            answer.addProperty("id", Long.parseLong(matcher.group(1)));
            answer.add("items", items);
        } else {
            status = 404;
            answer.addProperty("message", "Page not found");
        }
        answer.addProperty("status", status == 200 ? "ok" : "fail");
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        String accepted = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding"));
        // Compression is chosen by finding the text gzip or deflate anywhere in Accept-Encoding,
        // without reading q-values, so "gzip;q=0" still gets gzip here, whereas HTTP content
        // negotiation treats q=0 as refusing that coding. With no header, String.valueOf gives
        // "null" and the body goes out uncompressed.
        String encoding = accepted.contains("gzip") ? "gzip" : accepted.contains("deflate") ? "deflate" : null;
        if (encoding != null) {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (OutputStream out = encoding.equals("gzip") ? new GZIPOutputStream(compressed) : new DeflaterOutputStream(compressed)) {
                out.write(body);
            }
            body = compressed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", encoding);
        }
        StandInServer.send(exchange, status, "application/json", body);
    }

    private static void web(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher matcher = POST_PAGE.matcher(path);
        File post = matcher.matches() ? new File(root, "posts/instagram/" + matcher.group(1)) : null;
        if (path.startsWith("/media/")) {
            media(exchange, new File(root, "posts/instagram"));
        } else if (path.equals("/accounts/login/ajax/") && exchange.getRequestMethod().equals("POST")) {
            signIn(exchange);
        } else if (post != null && !media(post).isEmpty()) {
            html(exchange, 200, postPage(post));
        } else {
            html(exchange, 404, "<html><head><title>Page Not Found</title></head><body>Sorry, this page isn't available.</body></html>");
        }
    }

    /** The site's answer to the login form: the session cookies when the name and password match. */
    private static void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        File user = new File(root, "users/" + form.getOrDefault("username", ""));
        Properties properties = props(user, "user.properties");
        boolean known = new File(user, "user.properties").isFile();
        boolean authenticated = known && properties.getProperty("password", "").equals(form.get("password"));
        JsonObject answer = new JsonObject();
        answer.addProperty("user", known);
        answer.addProperty("authenticated", authenticated);
        if (authenticated) {
            String session = properties.getProperty("pk") + "%3A" + token(16);
            SESSIONS.put(session, properties.getProperty("pk"));
            String domain = "; Domain=.instagram.com; Path=/; Secure";
            exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + token(16) + domain);
            exchange.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + properties.getProperty("pk") + domain);
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + domain + "; HttpOnly");
            answer.addProperty("userId", properties.getProperty("pk"));
        }
        answer.addProperty("status", "ok");
        StandInServer.send(exchange, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** A post page: og tags and the page's script data, as Instagram's web pages carry them. */
    private static String postPage(File post) {
        Properties properties = props(post, "post.properties");
        File author = new File(root, "users/" + properties.getProperty("author", ""));
        Properties owner = props(author, "user.properties");
        List<File> media = media(post);
        String caption = properties.getProperty("caption", "");
        JsonObject node = new JsonObject();
        node.addProperty("__typename", media.size() > 1 ? "GraphSidecar" : isVideo(media.get(0)) ? "GraphVideo" : "GraphImage");
        node.addProperty("shortcode", post.getName());
        mediaNode(node, post, media.get(0));
        if (media.size() > 1) {
            JsonArray children = new JsonArray();
            for (int i = 0; i < media.size(); i++) {
                JsonObject child = new JsonObject();
                child.addProperty("__typename", isVideo(media.get(i)) ? "GraphVideo" : "GraphImage");
                child.addProperty("shortcode", post.getName() + "_" + (i + 1));
                mediaNode(child, post, media.get(i));
                JsonObject edge = new JsonObject();
                edge.add("node", child);
                children.add(edge);
            }
            node.add("edge_sidecar_to_children", edges(children));
        }
        JsonObject text = new JsonObject();
        text.addProperty("text", caption);
        JsonObject textEdge = new JsonObject();
        textEdge.add("node", text);
        JsonArray captionEdges = new JsonArray();
        captionEdges.add(textEdge);
        node.add("edge_media_to_caption", edges(captionEdges));
        JsonObject ownerJson = new JsonObject();
        ownerJson.addProperty("id", owner.getProperty("pk", ""));
        ownerJson.addProperty("profile_pic_url", mediaUrl("i.instagram.com", author.getName(), "profile.jpg"));
        ownerJson.addProperty("username", author.getName());
        ownerJson.addProperty("full_name", owner.getProperty("full_name", ""));
        node.add("owner", ownerJson);
        String description = properties.getProperty("likes", "0") + " Likes, 0 Comments - "
                + owner.getProperty("full_name", "") + " (@" + author.getName() + ") on Instagram: \u201c" + caption + "\u201d";
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        page.append(meta("og:image", node.get("display_url").getAsString()));
        if (media.size() == 1 && isVideo(media.get(0))) {
            page.append(meta("og:video", node.get("video_url").getAsString()));
        }
        page.append(meta("og:description", description)).append("</head><body>");
        page.append("<script type=\"text/javascript\">window._sharedData = {\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":")
                .append(GSON.toJson(node)).append("}}]}};</script></body></html>");
        return page.toString();
    }

    private static void tiktokLink(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().replace("/", "");
        for (File post : list(new File(root, "posts/tiktok"))) {
            Properties properties = props(post, "post.properties");
            if (code.equals(properties.getProperty("link"))) {
                exchange.getResponseHeaders().set("Location", "https://www.tiktok.com/@" + properties.getProperty("author") + "/video/" + post.getName() + "?u_code=" + code);
                StandInServer.send(exchange, 301, "text/html", new byte[0]);
                return;
            }
        }
        html(exchange, 404, "<html><body>Couldn't find this video</body></html>");
    }

    private static void tiktok(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher matcher = VIDEO_PAGE.matcher(path);
        File post = matcher.matches() ? new File(root, "posts/tiktok/" + matcher.group(1)) : null;
        if (path.startsWith("/media/")) {
            media(exchange, new File(root, "posts/tiktok"));
        } else if (post != null && new File(post, "video.mp4").isFile()) {
            html(exchange, 200, videoPage(post));
        } else {
            html(exchange, 404, "<html><body>Couldn't find this video</body></html>");
        }
    }

    /** A video page in one of the three shapes TikTok has served, as post.properties names it. */
    private static String videoPage(File post) {
        Properties properties = props(post, "post.properties");
        String author = properties.getProperty("author", "");
        String caption = properties.getProperty("caption", "");
        JsonArray covers = urls(post, "cover.jpg");
        JsonArray videos = urls(post, "video.mp4");
        JsonArray avatars = urls(post, "avatar.jpg");
        String page = properties.getProperty("page", "next_data");
        String script;
        if (page.equals("data")) {
            JsonObject video = new JsonObject();
            video.add("origin_cover", urlList(covers));
            video.add("play_addr", urlList(videos));
            JsonObject authorJson = new JsonObject();
            authorJson.add("avatar_thumb", urlList(avatars));
            authorJson.addProperty("unique_id", author);
            JsonObject data = new JsonObject();
            data.add("video", video);
            data.add("author", authorJson);
            data.addProperty("desc", caption);
            data.addProperty("create_time", new File(post, "video.mp4").lastModified() / 1000);
            // The author's user id is the absolute value of the name's String.hashCode, not a real
            // account id. It is the same on every run for one name, but two names with equal
            // hashes share it; for example the name "a" gives 97.
            data.addProperty("author_user_id", Math.abs((long) author.hashCode()));
            script = "<script>var data = " + GSON.toJson(data) + ";</script>";
        } else {
            JsonObject itemInfos = new JsonObject();
            itemInfos.addProperty("id", post.getName());
            itemInfos.addProperty("text", caption);
            JsonObject video = new JsonObject();
            video.add("urls", videos);
            itemInfos.add("video", video);
            itemInfos.add("covers", covers);
            JsonObject authorInfos = new JsonObject();
            authorInfos.addProperty("uniqueId", author);
            authorInfos.add("covers", avatars);
            JsonObject videoData = new JsonObject();
            videoData.add("itemInfos", itemInfos);
            videoData.add("authorInfos", authorInfos);
            JsonObject shareMeta = new JsonObject();
            shareMeta.addProperty("title", author + " on TikTok");
            shareMeta.addProperty("desc", caption);
            JsonObject pageProps = new JsonObject();
            pageProps.add("videoData", videoData);
            pageProps.add("shareMeta", shareMeta);
            if (page.equals("init_props")) {
                JsonObject props = new JsonObject();
                props.add("/v/:id", pageProps);
                script = "<script>window.__INIT_PROPS__ = " + GSON.toJson(props) + "</script>";
            } else {
                JsonObject props = new JsonObject();
                props.add("pageProps", pageProps);
                JsonObject nextData = new JsonObject();
                nextData.add("props", props);
                nextData.addProperty("page", "/share/video/[id]");
                script = "<script id=\"__NEXT_DATA__\" type=\"application/json\">" + GSON.toJson(nextData) + "</script>";
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(author) + " on TikTok</title></head><body>"
                + script + "</body></html>";
    }

    /** /media/<folder>/<folder>_<name>: the file name from the folder (or its stories) under base. */
    private static void media(HttpExchange exchange, File base) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/media/".length()).split("/");
        if (parts.length == 2 && parts[1].startsWith(parts[0] + "_")) {
            String name = parts[1].substring(parts[0].length() + 1);
            for (File file : new File[]{new File(base, parts[0] + "/" + name), new File(base, parts[0] + "/stories/" + name)}) {
                if (file.isFile()) {
                    String type = isVideo(file) ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
                    StandInServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
                    return;
                }
            }
        }
        StandInServer.send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** The media of a folder in name order: videos and images, a video's cover left out. */
    private static List<File> media(File folder) {
        List<File> media = new ArrayList<>();
        for (File file : list(folder)) {
            String name = file.getName().toLowerCase();
            String base = file.getName().substring(0, Math.max(0, file.getName().lastIndexOf('.')));
            boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            if (file.isFile() && (isVideo(file) || image && !new File(folder, base + ".mp4").isFile())) {
                media.add(file);
            }
        }
        return media;
    }

    private static void mediaJson(JsonObject item, String host, String folder, File media) {
        String base = media.getName().substring(0, media.getName().lastIndexOf('.'));
        File cover = isVideo(media) ? new File(media.getParentFile(), base + ".jpg") : media;
        if (cover.isFile()) {
            JsonObject candidate = new JsonObject();
            candidate.addProperty("url", mediaUrl(host, folder, cover.getName()));
            JsonArray candidates = new JsonArray();
            candidates.add(candidate);
            JsonObject imageVersions = new JsonObject();
            imageVersions.add("candidates", candidates);
            item.add("image_versions2", imageVersions);
        }
        if (isVideo(media)) {
            JsonObject version = new JsonObject();
            version.addProperty("url", mediaUrl(host, folder, media.getName()));
            JsonArray versions = new JsonArray();
            versions.add(version);
            item.add("video_versions", versions);
        }
    }

    private static void mediaNode(JsonObject node, File post, File media) {
        String base = media.getName().substring(0, media.getName().lastIndexOf('.'));
        File cover = isVideo(media) && new File(post, base + ".jpg").isFile() ? new File(post, base + ".jpg") : media;
        node.addProperty("display_url", mediaUrl("www.instagram.com", post.getName(), cover.getName()));
        if (isVideo(media)) {
            node.addProperty("video_url", mediaUrl("www.instagram.com", post.getName(), media.getName()));
        }
        node.addProperty("is_video", isVideo(media));
    }

    private static JsonObject userJson(File user) {
        Properties properties = props(user, "user.properties");
        JsonObject json = new JsonObject();
        json.addProperty("pk", Long.parseLong(properties.getProperty("pk")));
        json.addProperty("username", user.getName());
        json.addProperty("full_name", properties.getProperty("full_name", ""));
        json.addProperty("profile_pic_url", mediaUrl("i.instagram.com", user.getName(), "profile.jpg"));
        json.addProperty("profile_pic_id", properties.getProperty("pk") + "_profile");
        json.addProperty("has_anonymous_profile_picture", !new File(user, "profile.jpg").isFile());
        return json;
    }

    private static File user(String pk) {
        for (File user : users()) {
            if (pk.equals(props(user, "user.properties").getProperty("pk"))) {
                return user;
            }
        }
        return null;
    }

    private static List<File> users() {
        List<File> users = new ArrayList<>();
        for (File user : list(new File(root, "users"))) {
            if (new File(user, "user.properties").isFile()) {
                users.add(user);
            }
        }
        return users;
    }

    private static JsonArray urls(File post, String name) {
        JsonArray urls = new JsonArray();
        if (new File(post, name).isFile()) {
            urls.add(mediaUrl("www.tiktok.com", post.getName(), name));
        }
        return urls;
    }

    private static JsonObject urlList(JsonArray urls) {
        JsonObject json = new JsonObject();
        json.add("url_list", urls);
        return json;
    }

    private static JsonObject edges(JsonArray edges) {
        JsonObject json = new JsonObject();
        json.add("edges", edges);
        return json;
    }

    private static String mediaUrl(String host, String folder, String name) {
        return "https://" + host + "/media/" + folder + "/" + folder + "_" + name;
    }

    private static boolean isVideo(File file) {
        return file.getName().toLowerCase().endsWith(".mp4");
    }

    private static List<File> list(File folder) {
        File[] files = folder.listFiles();
        List<File> list = new ArrayList<>(files == null ? Arrays.asList() : Arrays.asList(files));
        list.sort(null);
        return list;
    }

    private static Properties props(File folder, String name) {
        Properties properties = new Properties();
        File file = new File(folder, name);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(file + ": " + e);
            }
        }
        return properties;
    }

    private static String cookie(String header, String name) {
        for (String part : header == null ? new String[0] : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return "";
    }

    private static String meta(String property, String content) {
        return "<meta property=\"" + property + "\" content=\"" + escape(content) + "\">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String token(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder token = new StringBuilder();
        for (byte b : random) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static void html(HttpExchange exchange, int status, String page) throws IOException {
        StandInServer.send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
