package unnamed;

import android.app.Activity;

/**
 * The launcher screen as WelcomePresenter drives it.
 */
public interface IWelcomeView {
    Activity getActivity();

    void onVersionAhead();

    void showUpgrade(String tips, String apkUrl);

    void onStartupFinished();

    void showErrorDialogAndExit(int messageRes);
}
