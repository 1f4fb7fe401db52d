// Part of the stand-in for the app's servers: the in-memory data behind every answer (users,
// follows, recipes, photo posts, videos, comments, likes, collections, messages, shopping lists,
// issued sign-in tokens, stored files, the held app update). Seeded from stubs/server/seed.json;
// writes change it, reads compute from it. Lock on the instance around compound use.
package com.ralsadex.stub.server;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class State {

    public static final class User {
        public int id;
        public String account, password, nickName = "", signature = "", image = "", phone = "", email = "",
                gender = "", age = "", city = "", emotion = "", job = "", hobby = "";
        public long lastLoginTime;
        public String pushId = "";
    }

    public static final class Category {
        public int id, parent;
        public String category, image;
    }

    public static final class Ingredient {
        public String item = "", dosage = "", type = "0";
    }

    public static final class Step {
        public String no = "", img = "", description = "";
    }

    public static final class Recipe {
        public int id, type;
        public String account, name = "", description = "", mainImg = "", serves = "", cook = "";
        public List<Integer> categories = new ArrayList<>();
        public List<Ingredient> ingredients = new ArrayList<>();
        public List<Step> directions = new ArrayList<>();
        public long createTime;
    }

    public static final class Album {
        public int id;
        public String name, description, account, mainImg;
        public List<Integer> recipes = new ArrayList<>();
    }

    public static final class Video {
        public int id;
        public String account, name = "", description = "", picUrl = "", sourceUrl = "", duration = "",
                tags = "", ingredients = "", address = "";
        public long createTime;
    }

    /** A photo post ("simple recipe", correlationType 3); one with a videoId is a video post. */
    public static final class Post {
        public int id, type, videoId, visitNumber;
        public String account, name = "", description = "", address = "", recipeId = "", correlationAccount = "";
        public List<String> img = new ArrayList<>();
        public double longitude, latitude;
        public long createTime;
    }

    public static final class Comment {
        public int id, correlationType, parentCommentId;
        public String correlationId, account, content, toAccount = "", localId = "";
        public long createTime;
    }

    public static final class Like {
        public int id, correlationType;
        public String correlationId, account, localId = "";
        public long createTime;
    }

    public static final class Collect {
        public int correlationType;
        public String account, correlationId;
        public long createTime;
    }

    /** Private messages (type 6) and notices: 1 comment, 2 like, 3 follow. */
    public static final class Message {
        public int id, type, correlationType;
        public String from, to, correlationId = "0", content = "";
        public long createTime;
    }

    public static final class ShopItem {
        public int id, isBought;
        public String account, type = "0", item = "", dosage = "", recipeId = "", recipeName = "";
    }

    public static final class Splash {
        public int id;
        public String name, url, status;
        public long beginTime, endTime, createTime;
    }

    public static final class Banner {
        public String id, picUrl, redirectUrl, bannerName, order, createdTime, expireTime, remark;
    }

    public static final class SearchCategory {
        public int categoryId, sort;
        public String categoryName, remark;
        public long createTime;
        public List<String> accounts = new ArrayList<>();
    }

    /** The version the update host offers; null holds none. */
    public static final class Update {
        public String packageName = "com.ralsadex.recipe";
        public int versionCode;
        public String versionName = "", updateDescription = "";
        public int forceUpdate;
    }

    /** A video being sent in blocks to the file host. */
    public static final class VideoUpload {
        public String fileUniqueId, name;
        public long totalSize;
        public java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        public boolean done;
        public String key;
    }

    public static final class Report {
        public String account, correlationId, correlationType, content;
    }

    public static final class Feedback {
        public String account, content, contact;
    }

    // ---- seeded ----
    public List<User> users = new ArrayList<>();
    public List<List<String>> follows = new ArrayList<>();
    public List<List<String>> praises = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Recipe> recipes = new ArrayList<>();
    public List<Album> albums = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();
    public List<Post> posts = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Like> likes = new ArrayList<>();
    public List<Collect> collects = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<ShopItem> shopping = new ArrayList<>();
    public List<Splash> splash = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public Map<String, List<String>> searchKeys = new LinkedHashMap<>();
    public List<SearchCategory> searchContent = new ArrayList<>();
    /** Food square places ("1".."4"): [type, id] pairs, type 0 recipe, 1 album, 4 video. */
    public Map<String, List<List<Object>>> plaza = new LinkedHashMap<>();
    public Map<String, List<Integer>> videoGroups = new LinkedHashMap<>();
    public Update update;
    public Map<String, Map<String, String>> updateTips = new LinkedHashMap<>();

    // ---- runtime only ----
    /** Sign-in tokens issued by the sign-in page: token to account. */
    public final transient Map<String, String> tokens = new LinkedHashMap<>();
    /** Files served by the picture and file hosts: path (from "/") to bytes. */
    public final transient Map<String, byte[]> files = new LinkedHashMap<>();
    public final transient Map<String, VideoUpload> videoUploads = new LinkedHashMap<>();
    public final transient List<Report> reports = new ArrayList<>();
    public final transient List<Feedback> feedbacks = new ArrayList<>();
    /** Installs that called statistic/activate, by imei (or account). */
    public final transient List<String> activations = new ArrayList<>();
    private transient int nextId;

    static State load(File seed) throws Exception {
        try (Reader r = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            State s = Request.gson().fromJson(r, State.class);
            s.nextId = s.maxId() + 1;
            return s;
        }
    }

    private int maxId() {
        int max = 1000;
        for (User u : users) max = Math.max(max, u.id);
        for (Category c : categories) max = Math.max(max, c.id);
        for (Recipe x : recipes) max = Math.max(max, x.id);
        for (Album x : albums) max = Math.max(max, x.id);
        for (Video x : videos) max = Math.max(max, x.id);
        for (Post x : posts) max = Math.max(max, x.id);
        for (Comment x : comments) max = Math.max(max, x.id);
        for (Like x : likes) max = Math.max(max, x.id);
        for (Message x : messages) max = Math.max(max, x.id);
        for (ShopItem x : shopping) max = Math.max(max, x.id);
        return max;
    }

    /** One id sequence for every kind of row, so an id names one thing. */
    public synchronized int newId() {
        return nextId++;
    }

    // ---- sign-in ----

    /** Issues a sign-in token for a seeded user, as the sign-in page does on a correct password. */
    public synchronized String issueToken(String account) {
        if (user(account) == null) {
            throw new IllegalArgumentException("no such user: " + account);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    /** The user whose account and token match an issued token, else null. */
    public synchronized User session(String account, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String owner = tokens.get(token);
        if (owner == null || (account != null && !account.isEmpty() && !owner.equals(account))) {
            return null;
        }
        return user(owner);
    }

    // ---- lookups ----

    public synchronized User user(String account) {
        for (User u : users) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    public synchronized Recipe recipe(String id) {
        return byId(recipes, x -> x.id, id);
    }

    public synchronized Post post(String id) {
        return byId(posts, x -> x.id, id);
    }

    public synchronized Video video(String id) {
        return byId(videos, x -> x.id, id);
    }

    public synchronized Album album(String id) {
        return byId(albums, x -> x.id, id);
    }

    private static <T> T byId(List<T> rows, java.util.function.ToIntFunction<T> idOf, String id) {
        for (T row : rows) {
            if (String.valueOf(idOf.applyAsInt(row)).equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The post that carries a video, or null. */
    public synchronized Post postOfVideo(int videoId) {
        for (Post p : posts) {
            if (p.videoId == videoId) {
                return p;
            }
        }
        return null;
    }

    /** Owner account of a liked/commented/collected thing; null when it does not exist. */
    public synchronized String ownerOf(int correlationType, String correlationId) {
        switch (correlationType) {
            case 1: {
                Recipe r = recipe(correlationId);
                return r == null ? null : r.account;
            }
            case 2: {
                Video v = video(correlationId);
                return v == null ? null : v.account;
            }
            case 3: {
                Post p = post(correlationId);
                return p == null ? null : p.account;
            }
            default:
                return null;
        }
    }

    public synchronized boolean follows(String from, String to) {
        for (List<String> f : follows) {
            if (f.get(0).equals(from) && f.get(1).equals(to)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean praised(String from, String to) {
        for (List<String> f : praises) {
            if (f.get(0).equals(from) && f.get(1).equals(to)) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<String> following(String account) {
        List<String> out = new ArrayList<>();
        for (List<String> f : follows) {
            if (f.get(0).equals(account)) out.add(f.get(1));
        }
        return out;
    }

    public synchronized List<String> fans(String account) {
        List<String> out = new ArrayList<>();
        for (List<String> f : follows) {
            if (f.get(1).equals(account)) out.add(f.get(0));
        }
        return out;
    }

    public synchronized int praiseCount(String account) {
        int n = 0;
        for (List<String> f : praises) {
            if (f.get(1).equals(account)) n++;
        }
        return n;
    }

    public synchronized List<Comment> commentsOf(int type, String id) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) {
            if (c.correlationType == type && c.correlationId.equals(id)) out.add(c);
        }
        out.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return out;
    }

    public synchronized List<Like> likesOf(int type, String id) {
        List<Like> out = new ArrayList<>();
        for (Like l : likes) {
            if (l.correlationType == type && l.correlationId.equals(id)) out.add(l);
        }
        out.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return out;
    }

    public synchronized boolean liked(String account, int type, String id) {
        for (Like l : likes) {
            if (l.correlationType == type && l.correlationId.equals(id) && l.account.equals(account)) return true;
        }
        return false;
    }

    public synchronized boolean collected(String account, int type, String id) {
        for (Collect c : collects) {
            if (c.correlationType == type && c.correlationId.equals(id) && c.account.equals(account)) return true;
        }
        return false;
    }

    /** Adds a notice or message for `to`, unless it would go to its own sender. */
    public synchronized Message notify(String from, String to, int type, int correlationType, String correlationId,
            String content) {
        if (to == null || to.equals(from)) {
            return null;
        }
        Message m = new Message();
        m.id = newId();
        m.from = from;
        m.to = to;
        m.type = type;
        m.correlationType = correlationType;
        m.correlationId = correlationId == null ? "0" : correlationId;
        m.content = content;
        m.createTime = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    /** Keeps an uploaded head picture on the picture host and makes it the user's image. */
    public synchronized String storeHead(User u, byte[] file) {
        String path = "recipe/headIcon/" + u.account + "-" + newId() + ".png";
        files.put("/" + path, file);
        u.image = "http://pic.example/" + path;
        return u.image;
    }

    // ---- test hooks ----

    /** Holds `versionCode` as the newest version for the app's package; 0 holds none. */
    public synchronized void setHeldVersion(int versionCode, String versionName, boolean force) {
        if (versionCode <= 0) {
            update = null;
            return;
        }
        update = new Update();
        update.versionCode = versionCode;
        update.versionName = versionName;
        update.updateDescription = "Version " + versionName;
        update.forceUpdate = force ? 1 : 0;
    }
}
