package unnamed;

/**
 * What TtsPresenter reports to the text-to-speech screen: the loaded config, a submitted task and
 * the alerts and progress dialog around both requests. The media callbacks come from MediaPresenter.
 */
public interface TtsViewCallback extends ReverseCallback {

    void onVoiceInfoLoaded(TtsConfig ttsConfig);

    void showRecordsSnackbar();

    void alertNeedLogin();

    void alertNeedScore();

    void alertNeedVip();

    void alert(String title, String message, String confirm);

    void showProgressDialog();

    void hideProgressDialog();
}
