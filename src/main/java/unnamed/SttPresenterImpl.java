/*
 * Runs speech to text against the app's server for the speech-to-text screen. init fetches the
 * config, loadFile reads local media info, convert uploads the whole file Base64-encoded and
 * stores the returned task id, and saveResult posts the edited text, option and title with that
 * id. The task id is the only state shared between calls, so saveResult depends on a convert
 * having succeeded before it. init and saveResult route errors through showError; convert reports
 * its failures to the ConversionCallback except the two statuses that showError turns into points
 * or VIP alerts.
 */
package unnamed;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Speech to text through the app's server: the config comes from /api/audioextractor/sttcfg, the
 * picked file is sent to /api/audioextractor/stt, which recognises it and keeps the text as a
 * task, and saving the result names that task (/api/audioextractor/stt/save).
 */
public class SttPresenterImpl implements SttPresenter {

    public final BaseApp app;
    public final SttView view;
    /**
     * Set by the last successful convert and sent by saveResult; null until then.
     */
    private Long taskId = null;

    public SttPresenterImpl(BaseApp app, SttView view) {
        this.app = app;
        this.view = view;
    }

    private Map<String, Object> params(LoginApiClient client) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceInfo", client.getDeviceInfo());
        return params;
    }

    /**
     * Hides the progress dialog and shows what a failed status means: points or VIP needed, or the
     * given failure text with the server's message.
     */
    private void showError(int status, String msg, int failedText) {
        view.hideProgressDialog();
        if (status == 100003) {
            view.alertNeedScore();
        } else if (status == 100012) {
            view.alertNeedVip();
        } else {
            String s = app.getString(failedText);
            if (StringUtils.isNotEmpty(msg)) {
                s = s + "(" + msg + ")";
            }
            view.alert(app.getString(StringRes.alert_title), s, app.getString(StringRes.ok));
        }
    }

    @Override
    public void init() {
        // Without consent no request is made and no dialog is shown.
        if (app.isConsentMissing()) {
            return;
        }
        LoginApiClient client = new LoginApiClient(app, null);
        view.showProgressDialog();
        Downloader.postJson(app.resolveBaseUrl() + "/api/audioextractor/sttcfg", client.getHeaders(), params(client), new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json.getIntValue("status") == 0) {
                    view.hideProgressDialog();
                    // The dialog is hidden here on success; error paths hide it inside showError.
                    view.onMediaInfoLoaded(new SttConfig(json.getJSONObject("data")));
                } else {
                    showError(json.getIntValue("status"), json.getString("msg"), StringRes.stt_config_failed);
                }
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                // A transport failure code goes through the same status mapping as server
                // statuses.
                showError(code, msg, StringRes.stt_config_failed);
            }
        });
    }

    @Override
    public void loadFile(String path) {
        // MediaHelper reads the file's media info through AsyncExecutor and the view gets it as
        // returned.
        AsyncExecutor.execute(() -> view.onFileInfoLoaded(MediaHelper.loadFileInfo(path)));
    }

    /**
     * Sends the whole file; the server answers with the recognised text and the task that keeps it.
     */
    @Override
    public void convert(File file, ConversionCallback callback) {
        LoginApiClient client = new LoginApiClient(app, null);
        // The client is built before the task and captured by it; reading, encoding and posting
        // all run inside AsyncExecutor.
        AsyncExecutor.execute(() -> {
            // At least 1 so an empty file still reports a non-zero total; progress is only
            // reported as 0 before the upload and as the full total on success.
            long total = Math.max(1, file.length());
            callback.onProgress(0, total);
            Map<String, Object> params = params(client);
            params.put("fileName", file.getName());
            try {
                // The file is read whole into memory and encoded without line breaks; a read error
                // ends the conversion through the callback with the exception message.
                params.put("data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
            } catch (Exception e) {
                callback.onResult(false, null, e.getMessage());
                return;
            }
            Downloader.postJson(app.resolveBaseUrl() + "/api/audioextractor/stt", client.getHeaders(), params, new JsonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    int status = json.getIntValue("status");
                    if (status == 0) {
                        JSONObject data = json.getJSONObject("data");
                        taskId = data.getLong("taskId");
                        callback.onProgress(total, total);
                        callback.onResult(true, data.getString("text"), null);
                    } else if (status == 100003 || status == 100012) {
                        showError(status, null, StringRes.convertFailed);
                    } else {
                        callback.onResult(false, null, json.getString("msg"));
                    }
                }

                @Override
                public void onFailure(int code, String msg, JSONObject data) {
                    callback.onResult(false, null, msg);
                }
            });
        });
    }

    @Override
    public void saveResult(String text, Long optionValue, boolean saveInputAudio, String title) {
        LoginApiClient client = new LoginApiClient(app, null);
        Map<String, Object> params = params(client);
        // Links the saved text to the task the server created during convert.
        params.put("taskId", taskId);
        params.put("text", text);
        params.put("option", optionValue);
        params.put("saveInputAudio", saveInputAudio);
        params.put("title", title);
        Downloader.postJson(app.resolveBaseUrl() + "/api/audioextractor/stt/save", client.getHeaders(), params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json.getIntValue("status") == 0) {
                    view.hideProgressDialog();
                    view.onConversionDone();
                } else {
                    showError(json.getIntValue("status"), json.getString("msg"), StringRes.save_failed);
                }
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                showError(code, msg, StringRes.save_failed);
            }
        });
    }
}
