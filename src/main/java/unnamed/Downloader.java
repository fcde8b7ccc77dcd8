/*
 * Runs its HTTP work on AsyncExecutor: JSON POSTs go through postNow, text GETs through request,
 * and file downloads through download. All three use open for timeouts and headers, and the two
 * text paths use readBody for the body. Success means a 2xx status. Other statuses, exceptions
 * and, for POSTs, a body that is not a JSON object go to onFailure, with code -1 when no status
 * was read.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The app's HTTP client over HttpURLConnection. Every call runs on a background thread and reports
 * to its callback there. API calls post the parameters as a JSON body and hand back the JSON
 * answer (the backend's {status, msg, data} envelope; the status inside is for the caller).
 */
public class Downloader {

    /**
     * Connect timeout of 15 s; failing to connect in that time throws and ends in onFailure.
     */
    static final int CONNECT_TIMEOUT_MS = 15000;
    /**
     * Read timeout of 30 s, applied to each blocking read rather than to the whole transfer.
     */
    static final int READ_TIMEOUT_MS = 30000;

    public static void post(String url, Map<String, ?> headers, Map<String, ?> params, JsonCallback<? super JSONObject> callback) {
        AsyncExecutor.execute(() -> postNow(url, headers, params, callback));
    }

    /**
     * Another name for post; it sends the same JSON POST.
     */
    public static void postJson(String url, Map<String, ?> headers, Map<String, ?> params, JsonCallback<? super JSONObject> callback) {
        post(url, headers, params, callback);
    }

    /**
     * Another name for post; the overload with a text callback does a GET instead.
     */
    public static void request(String url, Map<String, ?> headers, Map<String, ?> params, JsonCallback<? super JSONObject> callback) {
        post(url, headers, params, callback);
    }

    /**
     * GET with the parameters in the query string; the callback gets the answer as text.
     */
    public static void request(String url, Map<String, ?> params, HttpCallback<? super String> callback) {
        AsyncExecutor.execute(() -> {
            StringBuilder sb = new StringBuilder(url);
            if (params != null) {
                // Adds to an existing query with & rather than starting a new one with ?; for
                // example "a?x=1" with {y: 2} becomes "a?x=1&y=2".
                char sep = url.contains("?") ? '&' : '?';
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    // Null values are dropped rather than sent as the text null.
                    if (e.getValue() == null) continue;
                    sb.append(sep).append(StringUtils.urlEncode(e.getKey())).append('=').append(StringUtils.urlEncode(String.valueOf(e.getValue())));
                    sep = '&';
                }
            }
            try {
                HttpURLConnection conn = open(sb.toString(), null);
                int code = conn.getResponseCode();
                String text = readBody(conn, code);
                // Dividing by 100 makes every status from 200 to 299 a success.
                if (code / 100 == 2) {
                    if (callback != null) callback.onSuccess(text);
                } else if (callback != null) {
                    callback.onFailure(code, conn.getResponseMessage(), text);
                }
            } catch (Exception e) {
                // Exceptions such as a bad URL, a timeout or an I/O error report code -1 and no
                // body; String.valueOf turns a null message into the text null.
                if (callback != null) callback.onFailure(-1, String.valueOf(e.getMessage()), null);
            }
        });
    }

    /**
     * Does the POST on the calling thread. It succeeds only when the status is 2xx and the body
     * parses as a JSON object; otherwise it makes one onFailure call with whatever status, message
     * and parsed body it reached.
     */
    private static void postNow(String url, Map<String, ?> headers, Map<String, ?> params, JsonCallback<? super JSONObject> callback) {
        int code = -1;
        String msg;
        JSONObject body = null;
        try {
            HttpURLConnection conn = open(url, headers);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            // Null params are sent as an empty JSON object, so the request always has a body.
            byte[] out = JSON.toJSONString(params == null ? Collections.emptyMap() : params).getBytes(StandardCharsets.UTF_8);
            // The body must be written before getResponseCode, which sends the request and reads
            // the answer.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(out);
            }
            code = conn.getResponseCode();
            msg = conn.getResponseMessage();
            String text = readBody(conn, code);
            // A non-2xx answer may still carry a JSON error body, which then goes to onFailure as
            // its third argument.
            body = parse(text);
            if (code / 100 == 2 && body != null) {
                if (callback != null) callback.onSuccess(body);
                return;
            }
            // For a 2xx answer that is not a JSON object, the message includes the raw text, so
            // the caller sees what came back.
            if (code / 100 == 2) {
                msg = "not a JSON object: " + text;
            }
        } catch (Exception e) {
            msg = String.valueOf(e.getMessage());
        }
        if (callback != null) callback.onFailure(code, msg, body);
    }

    /**
     * Any parse error becomes null, which postNow treats as not a JSON object.
     */
    private static JSONObject parse(String text) {
        try {
            return JSON.parseObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets both timeouts and the given headers but does not connect yet, so callers can still set
     * the method and add headers.
     */
    static HttpURLConnection open(String url, Map<String, ?> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, ?> e : headers.entrySet()) {
                // Entries with a null key or value are skipped; other values are sent as their
                // String.valueOf text.
                if (e.getKey() != null && e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return conn;
    }

    static String readBody(HttpURLConnection conn, int code) throws IOException {
        // For statuses of 400 and up, the body is on the error stream; getInputStream throws for
        // those statuses.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        // getErrorStream can return null when there is no body; that case becomes the empty
        // string.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileTypes.copy(in, bos);
            // The body is always decoded as UTF-8, whatever charset the answer declares.
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The same as the full download, with no extra headers.
     */
    public static void download(String url, File dest, boolean overwrite, boolean resume, DownloadCallback<File> callback) {
        download(url, null, dest, overwrite, resume, callback);
    }

    /**
     * Downloads url into dest through dest.part, so dest only ever holds a whole file. Without
     * overwrite an existing non-empty dest counts as already downloaded. resume is accepted for
     * the callers' sake; every download starts from the first byte.
     */
    public static void download(String url, Map<String, ?> headers, File dest, boolean overwrite, boolean resume, DownloadCallback<File> callback) {
        AsyncExecutor.execute(() -> {
            // An existing non-empty file counts as done and no request is made; an empty file is
            // fetched again.
            if (!overwrite && dest.isFile() && dest.length() > 0) {
                callback.onSuccess(dest);
                return;
            }
            // For example, /sdcard/a.mp4 downloads into /sdcard/a.mp4.part, and that side file is
            // deleted on any exception.
            File part = new File(dest.getAbsolutePath() + ".part");
            int code = -1;
            try {
                File dir = dest.getParentFile();
                if (dir != null && !dir.exists()) dir.mkdirs();
                HttpURLConnection conn = open(url, headers);
                code = conn.getResponseCode();
                // A non-2xx answer fails before the part file is created, and the connection is
                // closed first.
                if (code / 100 != 2) {
                    String message = conn.getResponseMessage();
                    conn.disconnect();
                    callback.onFailure(code, message, dest);
                    return;
                }
                // This is -1 when the server sends no length; onStart then gets -1 and no
                // onProgress calls follow.
                long total = conn.getContentLengthLong();
                callback.onStart(total);
                long done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) callback.onProgress(done, total);
                    }
                }
                // dest is removed first so the rename can take its place; if the rename still
                // fails, the thrown exception deletes the part file.
                if (dest.exists()) dest.delete();
                if (!part.renameTo(dest)) {
                    throw new IOException("can not write " + dest);
                }
            } catch (Exception e) {
                // This also catches exceptions thrown by the callback's own onStart or onProgress,
                // so those end in onFailure too.
                part.delete();
                callback.onFailure(code, String.valueOf(e.getMessage()), dest);
                return;
            }
            // onSuccess is called outside the try, so an exception it throws does not turn into an
            // onFailure call.
            callback.onSuccess(dest);
        });
    }
}
