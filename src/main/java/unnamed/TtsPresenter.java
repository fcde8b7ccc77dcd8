/*
 * Presenter for text-to-speech requests to the app's backend. speak and loadConfig follow the same
 * path: they stop with a login alert when consent is missing, build a JSON body holding device
 * info, send the login client's headers, show the progress dialog and post the request. An inline
 * callback handles the reply. Status 0 is success, while any other status and any HTTP failure go
 * to handleError, which hides the dialog and picks an alert by code.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TtsPresenter extends MediaPresenter implements TtsView {

    /**
     * The same object passed to super, kept here under its TtsViewCallback type for the view calls
     * below.
     */
    public TtsViewCallback view = null;

    public TtsPresenter(BaseApp app, TtsViewCallback view) {
        super(app, view);
        this.view = view;
    }

    @Override
    public void speak(final String text, final double speed, final double volume, Long voiceId, String targetName) {
        // Returns before any network work, so no progress dialog appears.
        if (app.isConsentMissing()) {
            view.alertNeedLogin();
            return;
        }

        String ub = app.resolveBaseUrl();

        String url = ub + "/api/audioextractor/tts";
        // In this method the login client only supplies device info and request headers.
        LoginApiClient loginApiClient = new LoginApiClient(app, null);

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("deviceInfo", loginApiClient.getDeviceInfo());
        postParams.put("accountId", app.getConsent().getAccountId());
        postParams.put("text", text);
        postParams.put("voiceId", voiceId);
        postParams.put("volume", volume);
        postParams.put("speed", speed);
        postParams.put("saveFileName", targetName);

        Map<String, String> requestHeader = loginApiClient.getHeaders();

        view.showProgressDialog();
        // onFailure passes the HTTP code and message where handleResponse passes the body's status
        // and msg, so both kinds of failure share one error path.
        Downloader.postJson(
                url,
                requestHeader,
                postParams,
                new JsonCallback() {

                    @Override
                    public void onFailure(int httpRespCode, String httpRespMsg, Object data) {
                        handleError(httpRespCode, httpRespMsg, (JSONObject) data);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((JSONObject) data);
                    }

                    public void handleResponse(final JSONObject json) {
                        int status = json.getIntValue("status");
                        // Status 0 shows the records snackbar. The dialog is hidden after both
                        // branches, which on failure hides it a second time after handleError.
                        if (status == 0) {
                            view.showRecordsSnackbar();
                        } else {
                            String msg = json.getString("msg");
                            handleError(status, msg, null);
                        }
                        view.hideProgressDialog();
                    }

                    public void handleError(int status, String msg, JSONObject r) {
                        view.hideProgressDialog();
                        // Only 100003 and 100012 get their own alerts, need-score and need-VIP.
                        // Any other code shows the failure text with the message appended in
                        // brackets when one is present, so a message of quota gives the text
                        // followed by (quota).
                        if (status == 100003) {
                            view.alertNeedScore();
                        } else if (status == 100012) {
                            view.alertNeedVip();
                        } else {
                            String s = app.getString(StringRes.tts_failed);
                            if (StringUtils.isNotEmpty(msg)) {
                                s = s + "(" + msg + ")";
                            }
                            view.alert(
                                    app.getString(StringRes.alert_title),
                                    s,
                                    app.getString(StringRes.ok));
                        }
                    }
                });
    }

    @Override
    public void loadConfig() {
        if (app.isConsentMissing()) {
            view.alertNeedLogin();
            return;
        }

        String ub = app.resolveBaseUrl();

        // Only device info is sent here; unlike speak, no account id goes with the request.
        String url = ub + "/api/audioextractor/ttscfg";
        LoginApiClient loginApiClient = new LoginApiClient(app, null);

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("deviceInfo", loginApiClient.getDeviceInfo());

        Map<String, String> requestHeader = loginApiClient.getHeaders();

        view.showProgressDialog();
        // The analytics event fires before the request, whatever the outcome.
        Analytics.getInstance().onEvent(app, "point_265");
        Downloader.postJson(
                url,
                requestHeader,
                postParams,
                new JsonCallback() {

                    @Override
                    public void onFailure(int httpRespCode, String httpRespMsg, Object data) {
                        handleError(httpRespCode, httpRespMsg, (JSONObject) data);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((JSONObject) data);
                    }

                    public void handleResponse(final JSONObject json) {
                        int status = json.getIntValue("status");
                        if (status == 0) {
                            // Reads the character limit and the two per-character rates into
                            // TtsConfig, then builds one VoiceInfo for each entry of voices in
                            // array order, and only then passes the config to the view.
                            JSONObject data = json.getJSONObject("data");
                            TtsConfig ttsCfg = new TtsConfig();
                            ttsCfg.setMaxLength(data.getInteger("maxCharCount"));
                            ttsCfg.setNormalRate(data.getDouble("scorePerChar"));
                            ttsCfg.setPremiumRate(data.getDouble("scorePerCharAdvanced"));

                            JSONArray voiceArray = data.getJSONArray("voices");

                            List<VoiceInfo> voiceList = new ArrayList<>();
                            for (int i = 0; i < voiceArray.size(); i++) {
                                VoiceInfo voice = new VoiceInfo(voiceArray.getJSONObject(i));
                                voiceList.add(voice);
                            }

                            ttsCfg.setVoices(voiceList);

                            view.onVoiceInfoLoaded(ttsCfg);
                        } else {
                            String msg = json.getString("msg");
                            handleError(status, msg, null);
                        }
                        view.hideProgressDialog();
                    }

                    public void handleError(int status, String msg, JSONObject r) {
                        view.hideProgressDialog();
                        // The same status handling as in speak, but with the config failure text.
                        if (status == 100003) {
                            view.alertNeedScore();
                        } else if (status == 100012) {
                            view.alertNeedVip();
                        } else {
                            String s = app.getString(StringRes.tts_config_failed);
                            if (StringUtils.isNotEmpty(msg)) {
                                s = s + "(" + msg + ")";
                            }
                            view.alert(
                                    app.getString(StringRes.alert_title),
                                    s,
                                    app.getString(StringRes.ok));
                        }
                    }
                });
    }
}
