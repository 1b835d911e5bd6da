// Backend stand-in for the image uploads (task/UploadImageTask: multipart parts "file", optional "userId"):
// ImageApp id/upload, avatar/upload, dl/au/upload; PhoneGameBoxImageApp dl/upload; PortalImageApp kj/upload.
// PhoneGameBoxImageApp android/upload takes the app's crash logs: kept by name in crashLogs, the names sent back.
// Files go to store.images under a new name; Backend serves them back by GET at <imageRoot>/<name>.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadService implements Backend.Service {
    private static final int MAX_BYTES = 2 * 1024 * 1024;
    private Store store;
    private int next = 1;
    /** The crash logs received, by file name: their text. */
    public final Map<String, String> crashLogs = new ConcurrentHashMap<>();

    @Override
    public void register(Backend backend) {
        store = backend.store;
        backend.route("id/upload", c -> single(c, "name"));
        backend.route("avatar/upload", c -> single(c, "name"));
        backend.route("dl/au/upload", c -> single(c, "auth"));
        backend.route("dl/upload", c -> list(c, "dlImages"));
        backend.route("kj/upload", c -> list(c, "kjImages"));
        backend.route("android/upload", c -> {
            ObjectNode data = Backend.json();
            ArrayNode names = data.putArray("fileNames");
            for (Backend.Upload upload : c.files) {
                String name = new File(upload.fileName).getName();
                crashLogs.put(name, new String(upload.bytes, StandardCharsets.UTF_8));
                System.out.println("backend: crash log " + name + " (" + upload.bytes.length + " bytes)");
                names.add(name);
            }
            return data;
        });
    }

    private ObjectNode single(Backend.Call call, String key) throws Exception {
        ObjectNode data = Backend.json();
        data.put(key, save(call).get(0));
        return data;
    }

    private ObjectNode list(Backend.Call call, String key) throws Exception {
        ObjectNode data = Backend.json();
        ArrayNode names = data.putArray(key);
        for (String name : save(call)) {
            names.add(name);
        }
        return data;
    }

    /** Stores every file part; refuses 98 (the app's "image too large") for none or an oversized one, 1 for an unknown user. */
    private List<String> save(Backend.Call call) throws Exception {
        String userId = call.fields.get("userId");
        if (userId != null) {
            store.user(userId);
        }
        if (call.files.isEmpty()) {
            throw Backend.refuse(98);
        }
        for (Backend.Upload upload : call.files) {
            if (upload.bytes.length == 0 || upload.bytes.length > MAX_BYTES) {
                throw Backend.refuse(98);
            }
        }
        List<String> names = new ArrayList<>();
        for (Backend.Upload upload : call.files) {
            String original = new File(upload.fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
            String name = "up" + System.currentTimeMillis() + "_" + next++ + "_" + original;
            Files.write(new File(store.images, name).toPath(), upload.bytes);
            store.uploads.put(name, userId);
            names.add(name);
        }
        return names;
    }
}
