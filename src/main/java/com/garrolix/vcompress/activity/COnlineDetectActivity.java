/*
 * Takes a web address from the input field, or from extra "KVUL", and asks its server what it
 * holds. startDetect checks for http or https and runs detect on the background executor. detect
 * tries HEAD, falls back to GET on a non-2xx reply, and reads the content type and length. It then
 * sorts the address by type and path extension into at most one ExtractItem. If that item exists,
 * its name is shown and it is passed on as JSON; if not, a "no media" message is shown.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppBaseActivity;
import unnamed.AsyncExecutor;
import unnamed.ExtractItem;
import unnamed.FileTypes;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Online detect: asks the server of a media address what it holds (content type and size) and
 * hands what can be fetched to CVideoExtractActivity ("KEIJ"): a media file to download, or a
 * stream (HLS playlist) to record.
 */
public class COnlineDetectActivity extends AppBaseActivity {
    public static final Logger LOG = Logger.getLogger(COnlineDetectActivity.class);

    public EditText urlInput = null;
    public TextView infoView = null;
    public View detectButton = null;
    public ViewGroup bannerContainer = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.activity_online_detect);
        initToolbar();
        setTitle(StringRes.online_detect);

        urlInput = getView(ResIds.url_input);
        infoView = getView(ResIds.tv_info);
        detectButton = getView(ResIds.btn_start);
        bannerContainer = getView(ResIds.banner_container);

        // Detection starts on the UI thread through runOnVersionSafeUiThread.
        detectButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startDetect));

        // The main screen's prompt hands the address it found under "KVUL"; it is detected at once.
        String url = getIntent().getStringExtra("KVUL");
        // Only an http or https address starts detection at once; any other text just fills the
        // field.
        if (StringUtils.isNotEmpty(url)) {
            urlInput.setText(url);
            if (isWebUrl(url)) {
                runOnVersionSafeUiThread(this::startDetect);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    private static boolean isWebUrl(String url) {
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public void startDetect() {
        String url = urlInput.getText().toString().trim();
        if (!isWebUrl(url)) {
            toastError(StringRes.invalid_input);
            return;
        }
        // The progress dialog is hidden from the background thread once detect returns, before the
        // UI update is posted.
        infoView.setText(StringRes.detecting);
        showProgressDialog();
        AsyncExecutor.execute(() -> {
            List<ExtractItem> items = detect(url);
            hideProgressDialog();
            runOnSafeUiThread(() -> {
                // An empty result shows the message in the info view and as a toast, and opens no
                // further screen.
                if (items.isEmpty()) {
                    infoView.setText(StringRes.no_media_found);
                    toastError(StringRes.no_media_found);
                    return;
                }
                // Each item is turned into JSON, and the whole array goes to the next screen as
                // one string extra.
                JSONArray array = new JSONArray();
                StringBuilder names = new StringBuilder();
                for (ExtractItem item : items) {
                    array.add(item.toJson());
                    names.append(item.getName()).append('\n');
                }
                infoView.setText(names.toString().trim());
                Intent intent = new Intent(this, CVideoExtractActivity.class);
                intent.putExtra("KEIJ", array.toJSONString());
                startActivity(intent);
            });
        });
    }

    /**
     * What the address offers, from the content type the server sends (HEAD, or GET where HEAD is
     * refused) and else the extension of the path: a video, audio or image file, or an HLS
     * stream. Empty when the server can't be reached or sends something else.
     */
    public List<ExtractItem> detect(String url) {
        List<ExtractItem> items = new ArrayList<>();
        String mime = "";
        long size = -1;
        try {
            HttpURLConnection conn = open(url, "HEAD");
            // Any non-2xx reply to HEAD, such as 405, is retried with GET. The second check then
            // judges the GET, or judges the same successful HEAD again.
            if (conn.getResponseCode() / 100 != 2) {
                conn.disconnect();
                conn = open(url, "GET");
            }
            if (conn.getResponseCode() / 100 != 2) {
                conn.disconnect();
                return items;
            }
            // Parameters after ';' are dropped and case is folded, so "Video/MP4; charset=x"
            // becomes "video/mp4"; a missing type becomes "".
            mime = conn.getContentType() == null ? "" : conn.getContentType().split(";")[0].trim().toLowerCase(Locale.US);
            // -1 when the server sends no length.
            size = conn.getContentLengthLong();
            conn.disconnect();
        } catch (Exception e) {
            LOG.w("detect failed", url, e);
            return items;
        }

        String path = Uri.parse(url).getPath();
        // The last path segment: "/v/clip.mp4" gives "clip.mp4", and a path ending in '/' gives
        // "".
        String fileName = StringUtils.isEmpty(path) ? "" : path.substring(path.lastIndexOf('/') + 1);
        String ext = FileTypes.getExtension(fileName).toLowerCase(Locale.US);
        // A type containing "mpegurl" (such as application/vnd.apple.mpegurl) or a ".m3u8" path
        // marks a stream.
        boolean stream = mime.contains("mpegurl") || ".m3u8".equals(ext);
        boolean media = mime.startsWith("video/") || mime.startsWith("audio/") || mime.startsWith("image/")
                || FileTypes.PICKABLE_TYPES.contains(ext) || FileTypes.IMAGES.contains(ext);
        if (!stream && !media) {
            return items;
        }
        String host = Uri.parse(url).getHost();
        // Without a usable name or extension, the host names the file. Streams get ".mp4" and
        // files get an extension from the type, so host h with video/webm gives "h.webm".
        if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(ext)) {
            fileName = host + (stream ? ".mp4" : extensionOf(mime));
        }

        ExtractItem item = new ExtractItem();
        item.setType(0);
        // A stream's extension is replaced by ".mp4", so "index.m3u8" is named "index.mp4".
        item.setName(stream ? fileName.substring(0, fileName.lastIndexOf('.')) + ".mp4" : fileName);
        item.setUrl(url);
        item.setMime(mime);
        // Streams get size 0 and the record flag. Files keep the reported length, which is -1 when
        // unknown.
        item.setSize(stream ? 0 : size);
        item.setRecord(stream);
        items.add(item);
        return items;
    }

    /** A file extension for a content type without one in the address, e.g. video/mp4 gives .mp4. */
    private static String extensionOf(String mime) {
        // "video/mp4" gives ".mp4". "audio/x-wav" and "" give ".bin", because a hyphen or an empty
        // subtype fails the pattern.
        int slash = mime.indexOf('/');
        String sub = slash >= 0 ? mime.substring(slash + 1) : "";
        return sub.matches("[a-z0-9]+") ? "." + sub : ".bin";
    }

    private static HttpURLConnection open(String url, String method) throws Exception {
        // No connection is made here; getResponseCode in detect opens it. Connecting and reading
        // each time out after 15 s, and redirects are followed.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }
}
