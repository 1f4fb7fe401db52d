// Stands in for the recipe app's API server (http://recipe.example/cnshow/<group>/<name>): every
// endpoint the app's protocols call, answered HTTP 200 with a JSON object {code, msg, ...}
// (code 0 = success, lists never null) computed from the in-memory State and the request.
package com.ralsadex.stub.server;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RecipeApi implements StubServer.Route {

    static final int OK = 0;
    /** No valid session for a read of one's own data (the app then signs out). */
    static final int NO_SESSION = 10000;
    /** A write, or a sign-in, without a valid account and token. */
    static final int REFUSED = 10001;
    static final int UNKNOWN_ID = 20000;
    static final int BAD_PARAMS = 30000;
    static final int NO_ENDPOINT = 40400;

    static final String RECIPE_PIC_HOST = "http://pic.images.example/";
    static final String POST_PIC_HOST = "http://images.photohost.example/";

    private final State s;

    RecipeApi(State state) {
        this.s = state;
    }

    @Override
    public boolean handle(Request r) throws IOException {
        String name = r.path.substring("/cnshow/".length());
        if (name.equals("common/share")) {
            return sharePage(r);
        }
        Map<String, Object> out;
        synchronized (s) {
            out = answer(name, r);
        }
        if (out == null) {
            return false;
        }
        r.json(out);
        return true;
    }

    private Map<String, Object> answer(String name, Request r) {
        switch (name) {
            // ---- system ----
            case "system/splash": return splash();
            case "system/messageCenter": return messageCenter(r);
            case "system/hasNewMessage": return hasNewMessage(r);
            case "system/hasNewDiscovery": return hasNewDiscovery(r);
            case "system/getMessageByFromAccount": return conversation(r);
            case "system/feedback": return feedback(r);
            case "system/sendMessage": return sendMessage(r);
            case "system/deleteMessage": return deleteMessage(r);
            // ---- version ----
            case "version/softUpdate": return softUpdate(r);
            // ---- recipe ----
            case "recipe/menuCategories": return categories(0);
            case "recipe/menuCategoriesSub": return subCategories(r);
            case "recipe/menuDetails": return menuDetails(r);
            case "recipe/simpleRecipeDetails": return simpleDetails(r);
            case "recipe/simpleRecipeDetailsV4": return simpleDetailsV4(r);
            case "recipe/foodSquare": return foodSquare(r);
            case "recipe/albumSub": return albumSub(r);
            case "recipe/search": return searchRecipes(r);
            case "recipe/simpleRecipeSearch": return searchPosts(r);
            case "recipe/videoSearch": return searchVideos(r);
            case "recipe/getSearchContent": return searchContent(r);
            case "recipe/getPresetSearchKey": return presetKeys(r);
            case "recipe/publishRecipe": return publishRecipe(r);
            case "recipe/publishSimpleRecipe": return publishSimple(r);
            // ---- common ----
            case "common/getComment": return getComment(r);
            case "common/getMyWorks": return myWorks(r);
            case "common/getMyCollect": return myCollect(r);
            case "common/shareTimeline": return shareTimeline(r);
            case "common/shareTimelineV4": return shareTimelineV4(r);
            case "common/like": return like(r);
            case "common/likeAccount": return likeAccount(r);
            case "common/comment": return comment(r);
            case "common/deleteComment": return deleteComment(r);
            case "common/collect": return collect(r);
            case "common/report": return report(r);
            case "common/deleteMyWorks": return deleteMyWorks(r);
            // ---- account ----
            case "account/login": return login(r);
            case "account/getAccountInfo": return accountInfo(r);
            case "account/getOtherAccountInfo": return otherAccountInfo(r);
            case "account/getAttentionList": return attentionList(r);
            case "account/getFansList": return fansList(r);
            case "account/searchByNickName": return searchNick(r);
            case "account/updateAccountInfo": return updateAccount(r);
            case "account/updateLastLoginTime": return updateLastLogin(r);
            case "account/updatePushInfo": return updatePush(r);
            case "account/uploadHead": return uploadHead(r);
            case "account/attention": return attention(r);
            // ---- statistic ----
            case "statistic/activate": return activate(r);
            // ---- shopping ----
            case "shopping/getShoppingList": return shoppingList(r);
            case "shopping/addRecipeToList": return addRecipeToList(r);
            case "shopping/addOtherIngredients": return addOther(r);
            case "shopping/deleteRecipeInList": return deleteRecipeInList(r);
            case "shopping/updateBuyState": return updateBuyState(r);
            // ---- video ----
            case "video/getVideoList": return videoList(r);
            case "video/getVideoInfo": return videoInfo(r);
            case "video/getVideoInfoV4": return videoInfoV4(r);
            case "video/uploadVideo": return uploadVideo(r);
            default:
                return fail(NO_ENDPOINT, "no such endpoint: " + name);
        }
    }

    // ================= helpers =================

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", OK);
        m.put("msg", "");
        return m;
    }

    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", new ArrayList<>());
        return m;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> m = ok();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** {code:0, share, data:[item]}: a detail answer. */
    private static Map<String, Object> single(String share, Object item) {
        Map<String, Object> out = ok("share", share);
        List<Object> data = new ArrayList<>();
        data.add(item);
        out.put("data", data);
        return out;
    }

    /** {code:0, <countKey>: total, data: page}: a paged list answer. */
    private static Map<String, Object> counted(String countKey, int total, List<?> page) {
        Map<String, Object> out = ok(countKey, total);
        out.put("data", page);
        return out;
    }

    private static <T> List<T> page(List<T> all, Request r, int defLimit) {
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = r.intParam("limit", defLimit);
        if (limit <= 0) {
            limit = defLimit;
        }
        if (offset >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + limit)));
    }

    private State.User viewer(Request r) {
        return s.session(r.param("account"), r.param("token"));
    }

    private static boolean matches(String text, String... fields) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (String f : fields) {
            if (f != null && f.toLowerCase(Locale.ROOT).contains(t)) {
                return true;
            }
        }
        return false;
    }

    private static String picUrl(String host, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return host + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static String join(List<String> list) {
        return String.join(",", list);
    }

    private String nick(String account) {
        State.User u = s.user(account);
        return u == null ? "" : u.nickName;
    }

    private String avatar(String account) {
        State.User u = s.user(account);
        return u == null ? "" : u.image;
    }

    // the app appends the content's id itself (StringUtils.getShareUrl)
    private String shareUrl(int type) {
        return "http://recipe.example/cnshow/common/share?type=" + type;
    }

    private static int flag(boolean b) {
        return b ? 1 : 0;
    }

    // ================= views =================

    private Map<String, Object> account(State.User u) {
        return obj("account", u.account, "nickName", u.nickName, "signature", u.signature, "image", u.image,
                "id", String.valueOf(u.id), "phone", u.phone, "email", u.email, "ssoToken", "", "gender", u.gender,
                "age", u.age, "city", u.city, "emotion", u.emotion, "job", u.job, "hobby", u.hobby,
                "attention", s.following(u.account).size(), "fans", s.fans(u.account).size());
    }

    private Map<String, Object> commentView(State.Comment c) {
        return obj("correlationId", c.correlationId, "account", c.account, "nickName", nick(c.account),
                "content", c.content, "status", 1, "id", c.id, "createTime", c.createTime, "image", avatar(c.account),
                "parentCommentId", c.parentCommentId, "toAccount", c.toAccount, "toNickName",
                c.toAccount == null || c.toAccount.isEmpty() ? "" : nick(c.toAccount), "localId", c.localId);
    }

    private Map<String, Object> likeView(State.Like l) {
        return obj("correlationId", l.correlationId, "account", l.account, "nickName", nick(l.account),
                "image", avatar(l.account), "id", l.id, "createTime", l.createTime, "status", "1", "localId", l.localId);
    }

    private List<Object> comments(int type, String id) {
        List<Object> out = new ArrayList<>();
        for (State.Comment c : s.commentsOf(type, id)) out.add(commentView(c));
        return out;
    }

    private List<Object> likes(int type, String id) {
        List<Object> out = new ArrayList<>();
        for (State.Like l : s.likesOf(type, id)) out.add(likeView(l));
        return out;
    }

    private Map<String, Object> videoEntity(State.Video v, String viewer, Object placeId) {
        return obj("placeId", String.valueOf(placeId), "id", String.valueOf(v.id), "name", v.name, "picUrl", v.picUrl,
                "duration", v.duration, "type", 0, "videoUrls", v.sourceUrl, "descripton", v.description,
                "isCollect", flag(viewer != null && s.collected(viewer, 2, String.valueOf(v.id))),
                "lowVideoUrls", v.sourceUrl, "highVideoUrls", v.sourceUrl, "superVideoUrls", v.sourceUrl,
                "sourceUrl", v.sourceUrl);
    }

    private int timelineType(State.Post p) {
        return p.videoId > 0 ? 3 : 1;
    }

    private Map<String, Object> timelineItem(State.Post p) {
        String thumb = p.img.isEmpty() ? "" : join(p.img);
        return obj("share", shareUrl(3), "id", p.id, "account", p.account, "image", avatar(p.account),
                "nickName", nick(p.account), "name", p.name, "description", p.description, "img", join(p.img),
                "thumbnail", thumb, "address", p.address, "longitude", p.longitude, "latitude", p.latitude,
                "videoId", p.videoId, "type", timelineType(p), "userType", 0, "status", 1,
                "createTime", String.valueOf(p.createTime), "visitNumber", p.visitNumber);
    }

    private List<State.Post> postsNewestFirst() {
        List<State.Post> all = new ArrayList<>(s.posts);
        all.sort((a, b) -> b.createTime != a.createTime ? Long.compare(b.createTime, a.createTime)
                : Integer.compare(b.id, a.id));
        return all;
    }

    /** The page a share link opens: the shared item's name, text and picture. */
    private boolean sharePage(Request r) throws IOException {
        String title, text, pic;
        synchronized (s) {
            String id = r.param("id");
            switch (r.intParam("type", 0)) {
                case 1: {
                    State.Recipe x = s.recipe(id);
                    if (x == null) return false;
                    title = x.name; text = x.description; pic = x.mainImg;
                    break;
                }
                case 2: {
                    State.Video v = s.video(id);
                    if (v == null) return false;
                    title = v.name; text = v.description; pic = v.picUrl;
                    break;
                }
                case 3: {
                    State.Post p = s.post(id);
                    if (p == null) return false;
                    title = p.name; text = p.description; pic = p.img.isEmpty() ? "" : p.img.get(0);
                    break;
                }
                default:
                    return false;
            }
        }
        r.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + SignInPages.esc(title)
                + "</title></head><body><h1>" + SignInPages.esc(title) + "</h1><img src=\"" + SignInPages.esc(pic)
                + "\"><p>" + SignInPages.esc(text) + "</p></body></html>");
        return true;
    }

    // ================= system =================

    private Map<String, Object> splash() {
        long now = System.currentTimeMillis();
        List<Object> data = new ArrayList<>();
        for (State.Splash sp : s.splash) {
            if (sp.beginTime <= now && now < sp.endTime) {
                data.add(obj("id", sp.id, "createTime", sp.createTime, "endTime", sp.endTime, "beginTime",
                        sp.beginTime, "url", sp.url, "name", sp.name, "status", sp.status));
            }
        }
        return ok("data", data);
    }

    private Map<String, Object> msgView(State.Message m) {
        String name = "";
        if (m.correlationType == 1) {
            State.Recipe x = s.recipe(m.correlationId);
            name = x == null ? "" : x.name;
        } else if (m.correlationType == 2) {
            State.Video x = s.video(m.correlationId);
            name = x == null ? "" : x.name;
        } else if (m.correlationType == 3) {
            State.Post x = s.post(m.correlationId);
            name = x == null ? "" : x.name;
        }
        int cid;
        try {
            cid = Integer.parseInt(m.correlationId);
        } catch (NumberFormatException e) {
            cid = 0;
        }
        return obj("fromAccount", m.from, "fromNickName", nick(m.from), "fromImage", avatar(m.from),
                "correlationId", cid, "correlationName", name, "correlationType", m.correlationType,
                "content", m.content, "id", m.id, "createTime", m.createTime, "type", m.type);
    }

    private List<State.Message> inbox(String account) {
        List<State.Message> out = new ArrayList<>();
        for (State.Message m : s.messages) {
            if (m.to.equals(account)) out.add(m);
        }
        out.sort((a, b) -> Integer.compare(b.id, a.id));
        return out;
    }

    private Map<String, Object> messageCenter(Request r) {
        State.User me = viewer(r);
        if (me == null) {
            Map<String, Object> m = fail(NO_SESSION, "not signed in");
            m.put("totalCount", 0);
            return m;
        }
        List<State.Message> all = inbox(me.account);
        List<Object> data = new ArrayList<>();
        for (State.Message m : page(all, r, 20)) data.add(msgView(m));
        return counted("totalCount", all.size(), data);
    }

    private Map<String, Object> hasNewMessage(Request r) {
        State.User me = viewer(r);
        if (me == null) {
            Map<String, Object> m = fail(NO_SESSION, "not signed in");
            m.put("hasNewMessage", "0");
            return m;
        }
        int seen = r.intParam("id", 0);
        int n = 0;
        for (State.Message m : inbox(me.account)) {
            if (m.id > seen) n++;
        }
        return ok("hasNewMessage", String.valueOf(n));
    }

    private Map<String, Object> hasNewDiscovery(Request r) {
        int seen = r.intParam("id", 0);
        int n = 0;
        for (State.Post p : s.posts) {
            if (p.id > seen) n++;
        }
        return ok("hasNewDiscovery", String.valueOf(n));
    }

    private Map<String, Object> conversation(Request r) {
        State.User me = viewer(r);
        if (me == null) {
            return fail(NO_SESSION, "not signed in");
        }
        String other = r.param("fromAccount");
        List<State.Message> all = new ArrayList<>();
        for (State.Message m : s.messages) {
            if (m.type == 6 && ((m.from.equals(other) && m.to.equals(me.account))
                    || (m.from.equals(me.account) && m.to.equals(other)))) {
                all.add(m);
            }
        }
        all.sort((a, b) -> Integer.compare(b.id, a.id));
        List<State.Message> pg = page(all, r, 10);
        Collections.reverse(pg); // oldest first, as a chat reads
        List<Object> data = new ArrayList<>();
        for (State.Message m : pg) data.add(msgView(m));
        return counted("totalCount", all.size(), data);
    }

    private Map<String, Object> feedback(Request r) {
        String content = r.param("content").trim();
        if (content.isEmpty()) {
            return fail(BAD_PARAMS, "empty feedback");
        }
        State.Feedback f = new State.Feedback();
        State.User me = viewer(r);
        f.account = me == null ? "" : me.account;
        f.content = content;
        f.contact = r.param("contact");
        s.feedbacks.add(f);
        return ok();
    }

    private Map<String, Object> sendMessage(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        String to = r.param("toAccount");
        if (s.user(to) == null) return fail(UNKNOWN_ID, "no such user");
        if (r.param("content").trim().isEmpty()) return fail(BAD_PARAMS, "empty message");
        if (to.equals(me.account)) return fail(BAD_PARAMS, "message to oneself");
        State.Message m = s.notify(me.account, to, 6, 0, "0", r.param("content"));
        return ok("data", obj("id", m.id));
    }

    private Map<String, Object> deleteMessage(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        List<String> ids = splitIds(r.param("batch"));
        int n = 0;
        for (Iterator<State.Message> it = s.messages.iterator(); it.hasNext(); ) {
            State.Message m = it.next();
            if (m.to.equals(me.account) && ids.contains(String.valueOf(m.id))) {
                it.remove();
                n++;
            }
        }
        return n == 0 && !ids.isEmpty() ? fail(UNKNOWN_ID, "no such message") : ok();
    }

    private static List<String> splitIds(String batch) {
        List<String> out = new ArrayList<>();
        for (String p : batch.split(",")) {
            if (!p.trim().isEmpty()) out.add(p.trim());
        }
        return out;
    }

    // ================= version =================

    private Map<String, Object> softUpdate(Request r) {
        List<Object> data = new ArrayList<>();
        State.Update u = s.update;
        if (u != null) {
            data.add(obj("versionCode", u.versionCode, "versionName", u.versionName, "forceUpdate", u.forceUpdate,
                    "downloadUrl", UpdateHost.apkUrl(r, u), "updateInfo", u.updateDescription));
        }
        return ok("data", data);
    }

    // ================= recipe reads =================

    private Map<String, Object> categories(int parent) {
        List<Object> data = new ArrayList<>();
        for (State.Category c : s.categories) {
            if (c.parent == parent) data.add(obj("id", c.id, "category", c.category, "image", c.image));
        }
        return ok("data", data);
    }

    private Map<String, Object> subCategories(Request r) {
        int id = r.intParam("id", -1);
        for (State.Category c : s.categories) {
            if (c.id == id && c.parent == 0) return categories(id);
        }
        return fail(UNKNOWN_ID, "no such category");
    }

    private Map<String, Object> menuDetails(Request r) {
        State.Recipe x = s.recipe(r.param("id"));
        if (x == null) return fail(UNKNOWN_ID, "no such recipe");
        State.User me = viewer(r);
        String id = String.valueOf(x.id);
        List<Object> ingredients = new ArrayList<>();
        for (State.Ingredient i : x.ingredients) ingredients.add(obj("item", i.item, "dosage", i.dosage, "type", i.type));
        List<Object> steps = new ArrayList<>();
        for (State.Step st : x.directions) steps.add(obj("no", st.no, "img", st.img, "description", st.description));
        boolean bought = false;
        if (me != null) {
            for (State.ShopItem item : s.shopping) {
                if (item.account.equals(me.account) && item.recipeId.equals(id)) bought = true;
            }
        }
        Map<String, Object> item = obj(
                "obj", obj("name", x.name, "account", x.account, "image", avatar(x.account), "id", id,
                        "createTime", x.createTime, "cook", x.cook, "mainImg", x.mainImg, "ingredients", ingredients,
                        "directions", steps, "description", x.description, "serves", x.serves,
                        "nickName", nick(x.account)),
                "comment", comments(1, id), "like", likes(1, id),
                "isCollect", flag(me != null && s.collected(me.account, 1, id)),
                "likeTotalCount", s.likesOf(1, id).size(), "commentTotalCount", s.commentsOf(1, id).size(),
                "isBought", flag(bought), "isLike", flag(me != null && s.liked(me.account, 1, id)));
        return single(shareUrl(1), item);
    }

    private Map<String, Object> simpleDetails(Request r) {
        State.Post p = s.post(r.param("id"));
        if (p == null) return fail(UNKNOWN_ID, "no such post");
        State.User me = viewer(r);
        String id = String.valueOf(p.id);
        Map<String, Object> item = obj("likeTotalCount", s.likesOf(3, id).size(),
                "isLike", flag(me != null && s.liked(me.account, 3, id)),
                "commentTotalCount", s.commentsOf(3, id).size(),
                "isCollect", flag(me != null && s.collected(me.account, 3, id)),
                "obj", obj("name", p.name, "image", avatar(p.account), "id", id, "account", p.account,
                        "description", p.description, "nickName", nick(p.account), "img", join(p.img)),
                "comment", comments(3, id), "like", likes(3, id));
        return single(shareUrl(3), item);
    }

    private Map<String, Object> simpleDetailsV4(Request r) {
        State.Post p = s.post(r.param("id"));
        if (p == null) return fail(UNKNOWN_ID, "no such post");
        State.User me = viewer(r);
        State.User author = s.user(p.account);
        String id = String.valueOf(p.id);
        p.visitNumber++;
        Map<String, Object> o = obj("fans", s.fans(p.account).size(), "gender", author.gender,
                "attention", s.following(p.account).size(), "emotion", author.emotion, "image", author.image,
                "job", author.job, "longitude", String.valueOf(p.longitude), "latitude", String.valueOf(p.latitude),
                "id", id, "userType", "0", "nickName", author.nickName, "account", p.account, "address", p.address,
                "thumbnail", join(p.img), "recipeId", p.recipeId, "age", author.age, "status", "1",
                "signature", author.signature, "type", p.type, "hobby", author.hobby, "description", p.description,
                "createTime", p.createTime, "name", p.name, "city", author.city, "img", join(p.img));
        Map<String, Object> item = obj("likeTotalCount", s.likesOf(3, id).size(),
                "isLike", flag(me != null && s.liked(me.account, 3, id)),
                "isCollect", flag(me != null && s.collected(me.account, 3, id)),
                "share", shareUrl(3), "obj", o, "like", likes(3, id));
        return single(shareUrl(3), item);
    }

    private Map<String, Object> recipeInfo(int type, String id) {
        if (type == 0) {
            State.Recipe x = s.recipe(id);
            return x == null ? null : obj("relatedId", id, "name", x.name, "pic", x.mainImg, "type", 0);
        } else if (type == 1) {
            State.Album a = s.album(id);
            return a == null ? null : obj("relatedId", id, "name", a.name, "pic", a.mainImg, "type", 1);
        } else if (type == 4) {
            State.Video v = s.video(id);
            return v == null ? null : obj("relatedId", id, "name", v.name, "pic", v.picUrl, "type", 4);
        }
        return null;
    }

    private Map<String, Object> foodSquare(Request r) {
        List<Object> data = new ArrayList<>();
        int location = 0;
        for (String place : r.param("id").split("\\*")) {
            List<List<Object>> refs = s.plaza.get(place.trim());
            if (refs == null) continue;
            List<Object> items = new ArrayList<>();
            for (List<Object> ref : refs) {
                Map<String, Object> info = recipeInfo(((Number) ref.get(0)).intValue(), String.valueOf(ref.get(1)));
                if (info != null) items.add(info);
            }
            data.add(obj("id", Integer.parseInt(place.trim()), "location", location++, "obj", items));
        }
        return ok("data", data);
    }

    private Map<String, Object> albumSub(Request r) {
        State.Album a = s.album(r.param("id"));
        if (a == null) return fail(UNKNOWN_ID, "no such album");
        List<State.Recipe> all = new ArrayList<>();
        for (Integer id : a.recipes) {
            State.Recipe x = s.recipe(String.valueOf(id));
            if (x != null) all.add(x);
        }
        List<Object> data = new ArrayList<>();
        for (State.Recipe x : page(all, r, 20)) {
            data.add(obj("id", x.id, "name", x.name, "description", x.description, "nickName", nick(x.account),
                    "account", x.account, "mainImg", x.mainImg, "image", avatar(x.account)));
        }
        return ok("data", data);
    }

    private String categoryNames(State.Recipe x) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : x.categories) {
            for (State.Category c : s.categories) {
                if (c.id == id) sb.append(c.category).append(' ');
            }
        }
        return sb.toString();
    }

    private Map<String, Object> searchResult(List<Map<String, Object>> all, Request r) {
        return counted("count", all.size(), page(all, r, 20));
    }

    private Map<String, Object> searchRecipes(Request r) {
        String text = r.param("fullText");
        List<Map<String, Object>> all = new ArrayList<>();
        List<State.Recipe> sorted = new ArrayList<>(s.recipes);
        sorted.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        for (State.Recipe x : sorted) {
            StringBuilder ingr = new StringBuilder();
            List<String> main = new ArrayList<>();
            for (State.Ingredient i : x.ingredients) {
                ingr.append(i.item).append(' ');
                if ("0".equals(i.type)) main.add(i.item);
            }
            if (!matches(text, x.name, x.description, ingr.toString(), categoryNames(x))) continue;
            int done = 0;
            for (State.Post p : s.posts) {
                if (String.valueOf(x.id).equals(p.recipeId)) done++;
            }
            all.add(obj("name", x.name, "id", String.valueOf(x.id), "picUrl", x.mainImg, "duration", x.cook,
                    "mainImg", x.mainImg, "nickname", nick(x.account), "mainIngres", join(main),
                    "description", x.description, "doneNumber", done,
                    "likeNumber", s.likesOf(1, String.valueOf(x.id)).size(), "createTime", x.createTime));
        }
        return searchResult(all, r);
    }

    private Map<String, Object> searchPosts(Request r) {
        String text = r.param("name");
        List<Map<String, Object>> all = new ArrayList<>();
        for (State.Post p : postsNewestFirst()) {
            if (p.videoId > 0 || !matches(text, p.name, p.description)) continue;
            String pic = p.img.isEmpty() ? "" : p.img.get(0);
            all.add(obj("name", p.name, "id", String.valueOf(p.id), "picUrl", pic, "duration", "", "mainImg", pic,
                    "nickname", nick(p.account), "mainIngres", "", "description", p.description, "doneNumber", 0,
                    "likeNumber", s.likesOf(3, String.valueOf(p.id)).size(), "createTime", p.createTime));
        }
        return searchResult(all, r);
    }

    private Map<String, Object> searchVideos(Request r) {
        String text = r.param("name");
        List<State.Video> sorted = new ArrayList<>(s.videos);
        sorted.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Map<String, Object>> all = new ArrayList<>();
        for (State.Video v : sorted) {
            if (!matches(text, v.name, v.description, v.tags, v.ingredients)) continue;
            all.add(obj("name", v.name, "id", String.valueOf(v.id), "picUrl", v.picUrl, "duration", v.duration,
                    "mainImg", v.picUrl, "nickname", nick(v.account), "mainIngres", v.ingredients,
                    "description", v.description, "doneNumber", 0,
                    "likeNumber", s.likesOf(2, String.valueOf(v.id)).size(), "createTime", v.createTime));
        }
        return searchResult(all, r);
    }

    private Map<String, Object> searchContent(Request r) {
        List<State.SearchCategory> sorted = new ArrayList<>(s.searchContent);
        sorted.sort((a, b) -> Integer.compare(a.sort, b.sort));
        List<Object> data = new ArrayList<>();
        for (State.SearchCategory c : page(sorted, r, 20)) {
            List<Object> accounts = new ArrayList<>();
            for (String a : c.accounts) {
                State.User u = s.user(a);
                if (u != null) accounts.add(account(u));
            }
            data.add(obj("categoryId", c.categoryId, "remark", c.remark, "status", 1, "created_time", c.createTime,
                    "sort", c.sort, "accountList", accounts, "categoryName", c.categoryName));
        }
        return counted("count", sorted.size(), data);
    }

    private Map<String, Object> presetKeys(Request r) {
        List<String> keys = s.searchKeys.get(r.param("pageType"));
        if (keys == null) return fail(UNKNOWN_ID, "no such page type");
        List<Object> data = new ArrayList<>();
        for (String k : page(keys, r, 3)) data.add(obj("searchKey", k));
        return ok("data", data);
    }

    // ================= recipe writes =================

    private Map<String, Object> publishRecipe(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        if (r.param("name").trim().isEmpty()) return fail(BAD_PARAMS, "a recipe needs a name");
        State.Recipe x = new State.Recipe();
        try {
            List<State.Ingredient> main = parseList(r.param("ingredients"), State.Ingredient.class);
            List<State.Ingredient> other = parseList(r.param("otherIngredients"), State.Ingredient.class);
            List<State.Step> steps = parseList(r.param("directions"), State.Step.class);
            x.ingredients.addAll(main);
            x.ingredients.addAll(other);
            for (State.Step st : steps) st.img = picUrl(RECIPE_PIC_HOST, st.img);
            x.directions.addAll(steps);
        } catch (RuntimeException e) {
            return fail(BAD_PARAMS, "ingredients or directions are not JSON lists");
        }
        x.id = s.newId();
        x.account = me.account;
        x.name = r.param("name");
        x.description = r.param("description");
        x.mainImg = picUrl(RECIPE_PIC_HOST, r.param("mainImg"));
        x.serves = r.param("serves");
        x.cook = r.param("cook");
        x.type = r.intParam("type", 0);
        x.createTime = System.currentTimeMillis();
        s.recipes.add(x);
        return ok("data", obj("id", String.valueOf(x.id), "simpleRecipeId", String.valueOf(x.id), "videoId", ""));
    }

    private static <T> List<T> parseList(String json, Class<T> type) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        JsonParser.parseString(json); // throws on malformed text
        List<T> list = Request.gson().fromJson(json,
                TypeToken.getParameterized(List.class, type).getType());
        return list == null ? new ArrayList<>() : list;
    }

    private Map<String, Object> publishSimple(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        State.Post p = new State.Post();
        for (String path : splitIds(r.param("directions"))) p.img.add(picUrl(POST_PIC_HOST, path));
        if (p.img.isEmpty()) return fail(BAD_PARAMS, "a photo post needs a picture");
        p.id = s.newId();
        p.account = me.account;
        p.name = r.param("name");
        p.description = r.param("description");
        p.address = r.param("location");
        p.longitude = parseDouble(r.param("longitude"));
        p.latitude = parseDouble(r.param("latitude"));
        p.recipeId = r.param("recipeId");
        p.correlationAccount = r.param("correlationAccount");
        p.type = r.intParam("type", 1);
        p.createTime = System.currentTimeMillis();
        s.posts.add(p);
        return ok("data", obj("id", String.valueOf(p.id)));
    }

    private static double parseDouble(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ================= common reads =================

    private Map<String, Object> getComment(Request r) {
        int type = r.intParam("correlationType", 0);
        String id = r.param("correlationId");
        String owner = s.ownerOf(type, id);
        if (owner == null) {
            Map<String, Object> m = fail(UNKNOWN_ID, "no such item");
            m.put("totalCount", 0);
            return m;
        }
        List<Object> all = comments(type, id);
        Map<String, Object> out = ok("totalCount", all.size());
        out.put("correlationAccount", owner);
        out.put("data", page(all, r, 20));
        return out;
    }

    private List<Map<String, Object>> works(String account) {
        List<Object[]> rows = new ArrayList<>();
        for (State.Recipe x : s.recipes) {
            if (x.account.equals(account)) rows.add(new Object[] {x.createTime, x});
        }
        for (State.Post p : s.posts) {
            if (p.account.equals(account)) rows.add(new Object[] {p.createTime, p});
        }
        rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] row : rows) {
            if (row[1] instanceof State.Recipe) {
                State.Recipe x = (State.Recipe) row[1];
                out.add(obj("id", String.valueOf(x.id), "description", x.description, "img", x.mainImg,
                        "image", avatar(x.account), "name", x.name, "type", 0, "account", x.account, "userType", "0",
                        "status", "1", "createTime", x.createTime, "recipeId", String.valueOf(x.id), "videoId", "",
                        "longitude", 0.0, "latitude", 0.0, "address", "", "videoSource", "", "thumbnail", x.mainImg));
            } else {
                State.Post p = (State.Post) row[1];
                State.Video v = p.videoId > 0 ? s.video(String.valueOf(p.videoId)) : null;
                String img = p.img.isEmpty() ? "" : join(p.img);
                out.add(obj("id", String.valueOf(p.id), "description", p.description, "img", img,
                        "image", avatar(p.account), "name", p.name, "type", p.videoId > 0 ? 3 : p.type,
                        "account", p.account, "userType", "0", "status", "1", "createTime", p.createTime,
                        "recipeId", p.recipeId, "videoId", p.videoId > 0 ? String.valueOf(p.videoId) : "",
                        "longitude", p.longitude, "latitude", p.latitude, "address", p.address,
                        "videoSource", v == null ? "" : v.sourceUrl, "thumbnail", p.img.isEmpty() ? "" : p.img.get(0)));
            }
        }
        return out;
    }

    private Map<String, Object> myWorks(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(NO_SESSION, "not signed in");
        return ok("data", page(works(me.account), r, 20));
    }

    private Map<String, Object> myCollect(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(NO_SESSION, "not signed in");
        List<State.Collect> mine = new ArrayList<>();
        for (State.Collect c : s.collects) {
            if (c.account.equals(me.account)) mine.add(c);
        }
        mine.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Object> data = new ArrayList<>();
        for (State.Collect c : page(mine, r, 20)) {
            String name = "", image = "", url = "";
            if (c.correlationType == 1) {
                State.Recipe x = s.recipe(c.correlationId);
                if (x == null) continue;
                name = x.name;
                image = x.mainImg;
            } else if (c.correlationType == 2) {
                State.Video v = s.video(c.correlationId);
                if (v == null) continue;
                name = v.name;
                image = v.picUrl;
                url = v.sourceUrl;
            } else if (c.correlationType == 3) {
                State.Post p = s.post(c.correlationId);
                if (p == null) continue;
                name = p.name;
                image = join(p.img);
            }
            data.add(obj("correlationId", c.correlationId, "name", name, "image", image, "videoUrl", url,
                    "highVideoUrls", url, "lowVideoUrls", url, "superVideoUrls", url,
                    "correlationType", c.correlationType));
        }
        return ok("data", data);
    }

    private Map<String, Object> shareTimeline(Request r) {
        State.User me = viewer(r);
        List<State.Post> all = postsNewestFirst();
        List<Object> data = new ArrayList<>();
        for (State.Post p : page(all, r, 20)) {
            String id = String.valueOf(p.id);
            int type = p.videoId > 0 ? 3 : 1;
            int ct = p.videoId > 0 ? 2 : 3;
            String cid = p.videoId > 0 ? String.valueOf(p.videoId) : id;
            State.Recipe x = p.recipeId.isEmpty() ? null : s.recipe(p.recipeId);
            List<Object> cs = new ArrayList<>();
            for (State.Comment c : s.commentsOf(ct, cid)) cs.add(commentView(c));
            List<Object> ls = new ArrayList<>();
            for (State.Like l : s.likesOf(ct, cid)) ls.add(likeView(l));
            data.add(obj("id", p.id, "isLike", flag(me != null && s.liked(me.account, ct, cid)),
                    "isCollect", flag(me != null && s.collected(me.account, ct, cid)),
                    "likeTotalCount", ls.size(), "commentTotalCount", cs.size(), "share", shareUrl(ct),
                    "account", p.account, "image", avatar(p.account), "name", p.name, "description", p.description,
                    "img", join(p.img), "address", p.address, "longitude", p.longitude, "latitude", p.latitude,
                    "recipeId", p.recipeId, "type", type, "userType", 0, "status", 1,
                    "createTime", String.valueOf(p.createTime), "nickName", nick(p.account), "comment", cs, "like", ls,
                    "thumbnail", p.img.isEmpty() ? "" : p.img.get(0), "recipeName", x == null ? "" : x.name,
                    "recipeType", x == null ? 0 : x.type, "videoId", p.videoId));
        }
        return counted("totalCount", all.size(), data);
    }

    private Map<String, Object> shareTimelineV4(Request r) {
        List<State.Post> all = postsNewestFirst();
        List<Object> data = new ArrayList<>();
        for (State.Post p : page(all, r, 20)) data.add(timelineItem(p));
        List<Object> banners = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (State.Banner b : s.banners) {
            long expire = b.expireTime == null || b.expireTime.isEmpty() ? Long.MAX_VALUE : Long.parseLong(b.expireTime);
            if (now < expire) {
                banners.add(obj("id", b.id, "picUrl", b.picUrl, "redirectUrl", b.redirectUrl, "bannerName", b.bannerName,
                        "createdTime", b.createdTime, "order", b.order, "expireTime", b.expireTime, "remark", b.remark));
            }
        }
        Map<String, Object> out = ok("totalCount", all.size());
        out.put("bannerList", banners);
        out.put("data", data);
        return out;
    }

    // ================= common writes =================

    private Map<String, Object> like(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        int type = r.intParam("correlationType", 0);
        String id = r.param("correlationId");
        String owner = s.ownerOf(type, id);
        if (owner == null) return fail(UNKNOWN_ID, "no such item");
        int action = r.intParam("action", 1);
        State.Like existing = null;
        for (State.Like l : s.likes) {
            if (l.correlationType == type && l.correlationId.equals(id) && l.account.equals(me.account)) existing = l;
        }
        if (action == 0) {
            if (existing != null) s.likes.remove(existing);
            return ok("data", obj("id", existing == null ? 0 : existing.id));
        }
        if (existing == null) {
            existing = new State.Like();
            existing.id = s.newId();
            existing.correlationType = type;
            existing.correlationId = id;
            existing.account = me.account;
            existing.localId = r.param("localId");
            existing.createTime = System.currentTimeMillis();
            s.likes.add(existing);
            s.notify(me.account, owner, 2, type, id, "liked your work");
        }
        return ok("data", obj("id", existing.id));
    }

    private Map<String, Object> likeAccount(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        String other = r.param("correlationAccount");
        if (s.user(other) == null) return fail(UNKNOWN_ID, "no such user");
        boolean on = r.intParam("action", 1) == 1;
        s.praises.removeIf(p -> p.get(0).equals(me.account) && p.get(1).equals(other));
        if (on) {
            List<String> p = new ArrayList<>();
            p.add(me.account);
            p.add(other);
            s.praises.add(p);
        }
        return ok("data", obj("likes", s.praiseCount(other)));
    }

    private Map<String, Object> comment(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        int type = r.intParam("correlationType", 0);
        String id = r.param("correlationId");
        String owner = s.ownerOf(type, id);
        if (owner == null) return fail(UNKNOWN_ID, "no such item");
        String content = r.param("content").trim();
        if (content.isEmpty()) return fail(BAD_PARAMS, "empty comment");
        State.Comment c = new State.Comment();
        c.id = s.newId();
        c.correlationType = type;
        c.correlationId = id;
        c.account = me.account;
        c.content = content;
        c.toAccount = "null".equals(r.param("toAccount")) ? "" : r.param("toAccount");
        c.parentCommentId = Math.max(0, r.intParam("parentCommentId", 0));
        c.localId = r.param("localId");
        c.createTime = System.currentTimeMillis();
        s.comments.add(c);
        s.notify(me.account, owner, 1, type, id, content);
        if (!c.toAccount.isEmpty() && !c.toAccount.equals(owner)) {
            s.notify(me.account, c.toAccount, 1, type, id, content);
        }
        return ok("data", obj("id", c.id, "localId", c.localId));
    }

    private Map<String, Object> deleteComment(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        int id = r.intParam("id", -1);
        String localId = r.param("localId");
        for (State.Comment c : s.comments) {
            // id 0: a comment the app has not reloaded yet, known by the localId its poster sent
            if (id == 0 ? !localId.isEmpty() && localId.equals(c.localId) && c.account.equals(me.account)
                    : c.id == id) {
                String owner = s.ownerOf(c.correlationType, c.correlationId);
                if (!c.account.equals(me.account) && !me.account.equals(owner)) {
                    return fail(REFUSED, "not your comment");
                }
                s.comments.remove(c);
                return ok();
            }
        }
        return fail(UNKNOWN_ID, "no such comment");
    }

    private Map<String, Object> collect(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        boolean add = r.intParam("action", 1) == 1;
        List<String[]> items = new ArrayList<>();
        for (String pair : splitIds(r.param("batch"))) {
            String[] p = pair.split("\\*");
            if (p.length != 2) return fail(BAD_PARAMS, "batch entries are id*type");
            int type;
            try {
                type = Integer.parseInt(p[1].trim());
            } catch (NumberFormatException e) {
                return fail(BAD_PARAMS, "batch entries are id*type");
            }
            if (add && s.ownerOf(type, p[0].trim()) == null) return fail(UNKNOWN_ID, "no such item");
            items.add(new String[] {p[0].trim(), String.valueOf(type)});
        }
        if (items.isEmpty()) return fail(BAD_PARAMS, "empty batch");
        for (String[] it : items) {
            int type = Integer.parseInt(it[1]);
            s.collects.removeIf(c -> c.account.equals(me.account) && c.correlationType == type
                    && c.correlationId.equals(it[0]));
            if (add) {
                State.Collect c = new State.Collect();
                c.account = me.account;
                c.correlationType = type;
                c.correlationId = it[0];
                c.createTime = System.currentTimeMillis();
                s.collects.add(c);
            }
        }
        return ok();
    }

    private Map<String, Object> report(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        int type = r.intParam("correlationType", 0);
        if (s.ownerOf(type, r.param("correlationId")) == null) return fail(UNKNOWN_ID, "no such item");
        State.Report rep = new State.Report();
        rep.account = me.account;
        rep.correlationId = r.param("correlationId");
        rep.correlationType = r.param("correlationType");
        rep.content = r.param("content");
        s.reports.add(rep);
        return ok();
    }

    private Map<String, Object> deleteMyWorks(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        List<String> ids = splitIds(r.param("batch"));
        if (ids.isEmpty()) return fail(BAD_PARAMS, "empty batch");
        for (String id : ids) {
            State.Recipe x = s.recipe(id);
            State.Post p = s.post(id);
            if ((x == null || !x.account.equals(me.account)) && (p == null || !p.account.equals(me.account))) {
                return fail(UNKNOWN_ID, "no such work: " + id);
            }
        }
        for (String id : ids) {
            State.Recipe x = s.recipe(id);
            if (x != null) s.recipes.remove(x);
            State.Post p = s.post(id);
            if (p != null) {
                s.posts.remove(p);
                if (p.videoId > 0) s.videos.remove(s.video(String.valueOf(p.videoId)));
            }
        }
        return ok();
    }

    // ================= account =================

    private Map<String, Object> login(Request r) {
        String token = r.param("ssoToken").isEmpty() ? r.param("token") : r.param("ssoToken");
        String owner = s.tokens.get(token);
        String name = r.param("userName");
        if (owner == null || (!name.isEmpty() && !name.equals(owner))) {
            Map<String, Object> m = fail(REFUSED, "sign-in token not accepted");
            m.put("count", 0);
            return m;
        }
        State.User u = s.user(owner);
        u.lastLoginTime = System.currentTimeMillis();
        Map<String, Object> a = account(u);
        a.put("ssoToken", token);
        List<Object> data = new ArrayList<>();
        data.add(a);
        return counted("count", 1, data);
    }

    private Map<String, Object> accountInfo(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(NO_SESSION, "not signed in");
        Map<String, Object> a = account(me);
        a.put("ssoToken", r.param("token"));
        List<Object> data = new ArrayList<>();
        data.add(a);
        return ok("data", data);
    }

    private Map<String, Object> relation(State.User u, String viewer) {
        boolean iFollow = viewer != null && s.follows(viewer, u.account);
        boolean followsMe = viewer != null && s.follows(u.account, viewer);
        return obj("nickName", u.nickName, "signature", u.signature, "image", u.image,
                "fans", s.fans(u.account).size(), "attention", s.following(u.account).size(),
                "isAttention", flag(iFollow), "isFans", flag(followsMe), "gender", u.gender, "city", u.city,
                "job", u.job, "emotion", u.emotion, "hobby", u.hobby, "attentionType", iFollow && followsMe ? 2 : 1,
                "age", u.age, "isPraise", flag(viewer != null && s.praised(viewer, u.account)),
                "likes", s.praiseCount(u.account));
    }

    private Map<String, Object> otherAccountInfo(Request r) {
        State.User u = s.user(r.param("correlationAccount"));
        if (u == null) {
            Map<String, Object> m = fail(UNKNOWN_ID, "no such user");
            m.put("totalCount", 0);
            return m;
        }
        State.User me = viewer(r);
        Map<String, Object> rel = relation(u, me == null ? null : me.account);
        rel.remove("isFans");
        rel.put("attentionAccount", u.account);
        rel.put("attention", String.valueOf(rel.get("attention")));
        rel.put("fans", String.valueOf(rel.get("fans")));
        rel.put("attentionType", String.valueOf(rel.get("attentionType")));
        List<Map<String, Object>> all = works(u.account);
        List<Object> works = new ArrayList<>();
        for (Map<String, Object> w : page(all, r, 20)) {
            String videoId = (String) w.get("videoId");
            works.add(obj("id", Integer.parseInt((String) w.get("id")), "name", w.get("name"), "img", w.get("img"),
                    "recipeId", w.get("recipeId"), "videoId", videoId.isEmpty() ? 0 : Integer.parseInt(videoId),
                    "thumbnail", w.get("thumbnail"), "type", w.get("type")));
        }
        List<Object> data = new ArrayList<>();
        data.add(obj("totalCount", all.size(), "works", works, "correlationAccount", rel));
        return counted("totalCount", all.size(), data);
    }

    private String target(Request r, State.User me) {
        String t = r.param("correlationAccount");
        return t.isEmpty() && me != null ? me.account : t;
    }

    private Map<String, Object> attentionList(Request r) {
        State.User me = viewer(r);
        State.User who = s.user(target(r, me));
        if (who == null) return fail(UNKNOWN_ID, "no such user");
        List<String> all = s.following(who.account);
        List<Object> data = new ArrayList<>();
        for (String a : page(all, r, 20)) {
            Map<String, Object> m = relation(s.user(a), me == null ? null : me.account);
            m.remove("isFans");
            m.put("attentionAccount", a);
            data.add(m);
        }
        return counted("totalCount", all.size(), data);
    }

    private Map<String, Object> fansList(Request r) {
        State.User me = viewer(r);
        State.User who = s.user(target(r, me));
        if (who == null) return fail(UNKNOWN_ID, "no such user");
        List<String> all = s.fans(who.account);
        List<Object> data = new ArrayList<>();
        for (String a : page(all, r, 20)) {
            Map<String, Object> m = relation(s.user(a), me == null ? null : me.account);
            m.put("fansAccount", a);
            data.add(m);
        }
        return counted("totalCount", all.size(), data);
    }

    private Map<String, Object> searchNick(Request r) {
        String text = r.param("nickName");
        List<Object> all = new ArrayList<>();
        for (State.User u : s.users) {
            if (matches(text, u.nickName, u.account)) all.add(account(u));
        }
        return counted("count", all.size(), page(all, r, 20));
    }

    private Map<String, Object> updateAccount(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        Map<String, String> p = r.params;
        if (p.containsKey("gender") && !p.get("gender").matches("[012]")) return fail(BAD_PARAMS, "gender is 0, 1 or 2");
        if (p.containsKey("age") && !p.get("age").matches("-?\\d+")) return fail(BAD_PARAMS, "age is a number");
        if (p.containsKey("nickName")) me.nickName = p.get("nickName");
        if (p.containsKey("signature")) me.signature = p.get("signature");
        if (p.containsKey("hobby")) me.hobby = p.get("hobby");
        if (p.containsKey("emotion")) me.emotion = p.get("emotion");
        if (p.containsKey("job")) me.job = p.get("job");
        if (p.containsKey("gender")) me.gender = p.get("gender");
        if (p.containsKey("city")) me.city = p.get("city");
        if (p.containsKey("age")) me.age = p.get("age");
        return ok();
    }

    private Map<String, Object> updateLastLogin(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        me.lastLoginTime = System.currentTimeMillis();
        return ok();
    }

    private Map<String, Object> updatePush(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        me.pushId = r.intParam("action", 1) == 1 ? r.param("pushId") : "";
        return ok();
    }

    private Map<String, Object> uploadHead(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) return fail(BAD_PARAMS, "no file part");
        return ok("data", obj("image", s.storeHead(me, file)));
    }

    private Map<String, Object> attention(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        String other = r.param("correlationAccount");
        if (s.user(other) == null) return fail(UNKNOWN_ID, "no such user");
        if (other.equals(me.account)) return fail(BAD_PARAMS, "cannot follow oneself");
        boolean on = r.intParam("action", 1) == 1;
        boolean was = s.follows(me.account, other);
        s.follows.removeIf(f -> f.get(0).equals(me.account) && f.get(1).equals(other));
        if (on) {
            List<String> f = new ArrayList<>();
            f.add(me.account);
            f.add(other);
            s.follows.add(f);
            if (!was) s.notify(me.account, other, 3, 0, "0", "started following you");
        }
        return ok();
    }

    private Map<String, Object> activate(Request r) {
        String who = r.param("imei").isEmpty() ? r.param("account") : r.param("imei");
        if (!s.activations.contains(who)) s.activations.add(who);
        return ok();
    }

    // ================= shopping =================

    private Map<String, Object> foodView(State.ShopItem i) {
        return obj("type", i.type, "item", i.item, "dosage", i.dosage, "id", String.valueOf(i.id),
                "recipeId", i.recipeId, "recipeName", i.recipeName, "isBought", i.isBought);
    }

    private Map<String, Object> shoppingList(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(NO_SESSION, "not signed in");
        List<Object> data = new ArrayList<>();
        for (State.ShopItem i : s.shopping) {
            if (i.account.equals(me.account)) data.add(foodView(i));
        }
        return ok("data", data);
    }

    private Map<String, Object> addRecipeToList(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        State.Recipe x = s.recipe(r.param("id"));
        if (x == null) return fail(UNKNOWN_ID, "no such recipe");
        String id = String.valueOf(x.id);
        s.shopping.removeIf(i -> i.account.equals(me.account) && i.recipeId.equals(id));
        for (State.Ingredient ing : x.ingredients) {
            State.ShopItem i = new State.ShopItem();
            i.id = s.newId();
            i.account = me.account;
            i.type = ing.type;
            i.item = ing.item;
            i.dosage = ing.dosage;
            i.recipeId = id;
            i.recipeName = r.param("name").isEmpty() ? x.name : r.param("name");
            s.shopping.add(i);
        }
        return ok();
    }

    private Map<String, Object> addOther(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        List<State.ShopItem> items;
        try {
            items = parseList(r.param("otherIngredient"), State.ShopItem.class);
        } catch (RuntimeException e) {
            return fail(BAD_PARAMS, "otherIngredient is not a JSON list");
        }
        if (items.isEmpty()) return fail(BAD_PARAMS, "no ingredient");
        for (State.ShopItem i : items) {
            i.id = s.newId();
            i.account = me.account;
            i.type = "2";
            i.recipeId = "-1";
            if (i.recipeName == null) i.recipeName = "";
            if (i.item == null) i.item = "";
            if (i.dosage == null) i.dosage = "";
            s.shopping.add(i);
        }
        return ok();
    }

    private Map<String, Object> deleteRecipeInList(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        List<String> ids = splitIds(r.param("batch"));
        if (ids.isEmpty()) return fail(BAD_PARAMS, "empty batch");
        s.shopping.removeIf(i -> i.account.equals(me.account) && ids.contains(i.recipeId));
        return ok();
    }

    private Map<String, Object> updateBuyState(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        int changed = 0;
        for (String pair : splitIds(r.param("batch"))) {
            String[] p = pair.split("\\*");
            if (p.length != 2) return fail(BAD_PARAMS, "batch entries are id*isBuy");
            for (State.ShopItem i : s.shopping) {
                if (i.account.equals(me.account) && String.valueOf(i.id).equals(p[0].trim())) {
                    i.isBought = "1".equals(p[1].trim()) ? 1 : 0;
                    changed++;
                }
            }
        }
        return ok("data", obj("count", changed));
    }

    // ================= video =================

    private Map<String, Object> videoList(Request r) {
        State.User me = viewer(r);
        List<Object> data = new ArrayList<>();
        int location = 0;
        for (String group : r.param("id").split("\\*")) {
            List<Integer> ids = s.videoGroups.get(group.trim());
            if (ids == null) continue;
            List<Object> obj = new ArrayList<>();
            for (Integer id : ids) {
                State.Video v = s.video(String.valueOf(id));
                if (v != null) obj.add(videoEntity(v, me == null ? null : me.account, group.trim()));
            }
            data.add(obj("id", Integer.parseInt(group.trim()), "location", location++, "obj", obj));
        }
        return ok("data", data);
    }

    private Map<String, Object> videoInfo(Request r) {
        State.Video v = s.video(r.param("id"));
        if (v == null) {
            Map<String, Object> m = fail(UNKNOWN_ID, "no such video");
            m.remove("data");
            return m;
        }
        State.User me = viewer(r);
        return ok("data", videoEntity(v, me == null ? null : me.account, ""));
    }

    private Map<String, Object> videoInfoV4(Request r) {
        State.Video v = s.video(r.param("id"));
        if (v == null) return fail(UNKNOWN_ID, "no such video");
        State.User me = viewer(r);
        String id = String.valueOf(v.id);
        State.Post p = s.postOfVideo(v.id);
        if (p != null) p.visitNumber++;
        Map<String, Object> o = obj("id", id, "duration", v.duration, "address", v.address,
                "superVideoUrls", v.sourceUrl, "highVideoUrls", v.sourceUrl, "videoUrls", v.sourceUrl,
                "description", v.description, "sourceUrl", v.sourceUrl, "lowVideoUrls", v.sourceUrl, "name", v.name,
                "source", "", "status", "1", "createTime", v.createTime, "tags", v.tags, "ingredients", v.ingredients,
                "account", v.account, "picUrl", v.picUrl);
        List<Object> data = new ArrayList<>();
        data.add(obj("likeTotalCount", s.likesOf(2, id).size(),
                "isLike", flag(me != null && s.liked(me.account, 2, id)),
                "isCollect", flag(me != null && s.collected(me.account, 2, id)), "obj", o, "like", likes(2, id)));
        Map<String, Object> out = ok("share", shareUrl(2));
        out.put("account", account(s.user(v.account)));
        out.put("data", data);
        return out;
    }

    private Map<String, Object> uploadVideo(Request r) {
        State.User me = viewer(r);
        if (me == null) return fail(REFUSED, "not signed in");
        String source = r.param("sourceUrl");
        if (!VideoStorage.isStored(s, source)) return fail(UNKNOWN_ID, "no uploaded video at sourceUrl");
        State.Video v = new State.Video();
        v.id = s.newId();
        v.account = me.account;
        v.name = r.param("name");
        v.description = r.param("description");
        v.duration = r.param("duration");
        v.sourceUrl = source;
        v.picUrl = r.param("picUrl");
        v.address = r.param("location");
        v.createTime = System.currentTimeMillis();
        s.videos.add(v);
        State.Post p = new State.Post();
        p.id = s.newId();
        p.account = me.account;
        p.name = v.name;
        p.description = v.description;
        p.address = v.address;
        if (!v.picUrl.isEmpty()) p.img.add(v.picUrl);
        p.videoId = v.id;
        p.type = 1;
        p.createTime = v.createTime;
        s.posts.add(p);
        return ok("data", obj("id", String.valueOf(p.id), "simpleRecipeId", String.valueOf(p.id),
                "videoId", String.valueOf(v.id)));
    }
}
