// Stands in for the video file host (innerstorage.example, base.utils.UrlConfig.FILE_PROTOCOL_HOST)
// that the app's UploadTask sends a video to in blocks: uploadVideoInfo opens (or finds) an upload
// by its file id, getUploadFileInfo tells how far it got, uploadVideoBlock appends one block at
// its offset; the last block stores the file, served from then on at domain + key.
package com.ralsadex.stub.server;

import java.io.IOException;
import java.util.Map;

final class VideoStorage implements StubServer.Route {

    static final String DOMAIN = "http://innerstorage.example/";

    private final State s;

    VideoStorage(State state) {
        this.s = state;
    }

    /** Whether `url` names a video whose upload finished. */
    static boolean isStored(State s, String url) {
        for (State.VideoUpload u : s.videoUploads.values()) {
            if (u.done && url.equals(DOMAIN + u.key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handle(Request r) throws IOException {
        String last = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (!last.equals("uploadVideoInfo") && !last.equals("getUploadFileInfo") && !last.equals("uploadVideoBlock")) {
            return false;
        }
        Map<String, Object> out;
        synchronized (s) {
            out = answer(last, r);
        }
        r.json(out);
        return true;
    }

    private Map<String, Object> answer(String name, Request r) {
        if (s.session(r.param("account"), r.param("token")) == null) {
            return RecipeApi.fail(RecipeApi.REFUSED, "not signed in");
        }
        String fileId = r.param("fileUniqueId");
        if (fileId.isEmpty()) {
            return RecipeApi.fail(RecipeApi.BAD_PARAMS, "fileUniqueId missing");
        }
        State.VideoUpload u = s.videoUploads.get(fileId);
        if (name.equals("uploadVideoInfo")) {
            long total;
            try {
                total = Long.parseLong(r.param("totalSize").trim());
            } catch (NumberFormatException e) {
                return RecipeApi.fail(RecipeApi.BAD_PARAMS, "totalSize is a number");
            }
            if (u == null || u.totalSize != total) {
                u = new State.VideoUpload();
                u.fileUniqueId = fileId;
                u.totalSize = total;
                s.videoUploads.put(fileId, u);
            }
            u.name = r.param("name");
            return view(u);
        }
        if (u == null) {
            return RecipeApi.fail(RecipeApi.UNKNOWN_ID, "no such upload");
        }
        if (name.equals("getUploadFileInfo")) {
            return view(u);
        }
        byte[] block = r.files.get("file");
        long offset;
        try {
            offset = Long.parseLong(r.param("offset").trim());
        } catch (NumberFormatException e) {
            offset = -1;
        }
        if (block == null || u.done || offset != u.data.size() || u.data.size() + block.length > u.totalSize) {
            Map<String, Object> m = view(u);
            m.put("code", RecipeApi.BAD_PARAMS);
            m.put("msg", "block does not fit at offset " + offset);
            return m;
        }
        u.data.write(block, 0, block.length);
        if (u.data.size() == u.totalSize) {
            int id = s.newId();
            u.done = true;
            u.key = "video/" + id + ".mp4";
            s.files.put("/" + u.key, u.data.toByteArray());
            s.files.put("/video/" + id + ".png", Pictures.png(64, 48, fileId.hashCode()));
        }
        return view(u);
    }

    private Map<String, Object> view(State.VideoUpload u) {
        Map<String, Object> m = RecipeApi.ok();
        m.put("fileUniqueId", u.fileUniqueId);
        m.put("currentProgress", (long) u.data.size());
        m.put("contentLenth", (int) u.totalSize);
        m.put("uploadStatus", u.done ? 1 : 0);
        m.put("status", u.done ? 1 : 0);
        if (u.done) {
            String id = u.key.substring("video/".length(), u.key.length() - 4);
            m.put("key", u.key);
            m.put("domain", DOMAIN);
            // one second a 100 KiB, in ms: a stand-in has no decoder to read the real length
            m.put("videoTime", Math.max(1000L, u.totalSize * 1000 / (100 * 1024)));
            m.put("picUrl", "http://pic.example/video/" + id + ".png");
        }
        return m;
    }
}
