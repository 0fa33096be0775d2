// Part of the stand-in for CloudRail's services (com.cloudrail.si, the cloud-storage SDK; the cloud servers
// can't be reached here): what the stand-in Dropbox and GoogleDrive share. Each service keeps its account on
// this device: its files in the app's files folder under cloudrail/<service>/ (the remote path "/a/b" is
// cloudrail/<service>/a/b), its unfinished upload sessions under cloudrail/<service>-sessions/ (so they outlive
// the app's process, as on a server), a quota of QUOTA bytes. The sign-in happens without a browser: the
// first call that needs it signs a local user in with a new token; saveAsString/loadAsString carry the token.
package com.cloudrail.si.services;

import android.content.Context;

import com.cloudrail.si.exceptions.ParseException;
import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.types.AdvancedRequestResponse;
import com.cloudrail.si.types.SpaceAllocation;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

abstract class LocalCloudService implements CloudStorage {

    /** Each account's space: 2 GiB. */
    static final long QUOTA = 2L * 1024 * 1024 * 1024;

    static final Object LOCK = new Object();

    final String serviceName;
    final File root;
    final File sessions;
    private String token;

    LocalCloudService(Context context, String serviceName) {
        this.serviceName = serviceName;
        root = new File(context.getFilesDir(), "cloudrail/" + serviceName);
        sessions = new File(context.getFilesDir(), "cloudrail/" + serviceName + "-sessions");
        root.mkdirs();
        sessions.mkdirs();
    }

    /** The sign-in completes on this device; there is no browser step to choose. */
    public void useAdvancedAuthentication() {
    }

    void signIn() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
    }

    @Override
    public String getUserLogin() {
        signIn();
        return "user@" + serviceName + ".local";
    }

    @Override
    public void logout() {
        token = null;
    }

    @Override
    public String saveAsString() {
        JSONObject saved = new JSONObject();
        try {
            saved.put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return saved.toString();
    }

    @Override
    public void loadAsString(String saved) throws ParseException {
        try {
            token = new JSONObject(saved).optString("token", null);
        } catch (JSONException e) {
            throw new ParseException("not a saved sign-in: " + saved);
        }
    }

    @Override
    public SpaceAllocation getAllocation() {
        signIn();
        synchronized (LOCK) {
            return new SpaceAllocation(sizeOf(root), QUOTA);
        }
    }

    @Override
    public void upload(String path, InputStream stream, long size, boolean overwrite) {
        signIn();
        synchronized (LOCK) {
            File file = file(path);
            if (file.exists() && !overwrite) {
                throw new IllegalArgumentException("File already exists: " + path);
            }
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                if (copy(stream, out) != size) {
                    file.delete();
                    throw new IllegalArgumentException("upload of " + path + " did not bring " + size + " bytes");
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    File file(String path) {
        return new File(root, path);
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    // Upload sessions: <id>.data holds the bytes received, <id>.json what the session was opened with.

    String newSession(JSONObject meta) {
        String id = UUID.randomUUID().toString().replace("-", "");
        writeMeta(id, meta);
        new File(sessions, id + ".data").delete();
        return id;
    }

    /** The session's data, or null for an unknown (finished or never opened) session. */
    JSONObject readMeta(String id) {
        File meta = new File(sessions, id + ".json");
        if (id.isEmpty() || id.contains("/") || !meta.isFile()) {
            return null;
        }
        try (InputStream in = new java.io.FileInputStream(meta)) {
            return new JSONObject(readAll(in));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void writeMeta(String id, JSONObject meta) {
        try (OutputStream out = new FileOutputStream(new File(sessions, id + ".json"))) {
            out.write(meta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes received in the session. */
    long received(String id) {
        return new File(sessions, id + ".data").length();
    }

    /** Writes body at offset (offset <= received), dropping what followed; returns the bytes received. */
    long writeAt(String id, long offset, InputStream body) {
        File data = new File(sessions, id + ".data");
        try (RandomAccessFile file = new RandomAccessFile(data, "rw")) {
            file.setLength(offset);
            file.seek(offset);
            if (body != null) {
                byte[] buffer = new byte[65536];
                for (int n; (n = body.read(buffer)) > 0; ) {
                    file.write(buffer, 0, n);
                }
            }
            return file.length();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the session: its bytes become the file at path. */
    void commit(String id, String path) {
        File file = file(path);
        file.getParentFile().mkdirs();
        file.delete();
        if (!new File(sessions, id + ".data").renameTo(file)) {
            throw new IllegalStateException("can't store " + path);
        }
        new File(sessions, id + ".json").delete();
    }

    static AdvancedRequestResponse answer(int status, Map<String, String> headers, String body) {
        return new AdvancedRequestResponse(status, headers == null ? new HashMap<String, String>() : headers, body);
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, out);
        }
        return out.toString("UTF-8");
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        long total = 0;
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
