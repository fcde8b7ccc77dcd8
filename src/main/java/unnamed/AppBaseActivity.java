/*
 * Base activity for the app's screens, built on the library BaseActivity. It opens file, font,
 * feedback and account screens, and onActivityResult sends each result on by request code: picked
 * files go to the overridable onFilePickResult, online fonts go to the callback stored by
 * pickOnlineFont, and any other code goes first to the FileSaver and then to the superclass. On
 * resume, every screen except the welcome screen sends a non-premium user there.
 * processWithProgress runs a media command and turns its time updates into a percentage in the
 * progress dialog.
 */
package unnamed;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.garrolix.libs.android.common.activity.FileLibraryActivity;
import com.garrolix.libs.android.plugins.activity.AdComplaintActivity;
import com.garrolix.libs.android.plugins.activity.AdFeedbackTucaoActivity;
import com.garrolix.libs.android.plugins.activity.AdFileLibraryActivity;
import com.garrolix.libs.android.plugins.activity.AdMediaMaterialLibrayActivity;
import com.garrolix.libs.android.plugins.activity.BaseActivity;
import com.garrolix.libs.android.plugins.pay.activity.UnifyPayVipActivity;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;
import com.garrolix.media.listeners.OnProcessingListener;
import com.garrolix.vcompress.CApp;
import com.garrolix.vcompress.activity.CAccountCenterActivity;
import com.garrolix.vcompress.activity.CWelcomeActivity;

import java.io.File;
import java.util.List;
import java.util.Set;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public abstract class AppBaseActivity extends BaseActivity {

    /**
     * Holds the callback given to pickOnlineFont until the REQUEST_CODE_PICK_ONLINE_FONT result
     * arrives; a second call replaces the first callback.
     */
    private OnLoadDataCallback onLoadOnlineFontCallback = null;

    /**
     * Both codes are matched in onActivityResult before the FileSaver gets its chance, so the
     * FileSaver's own request codes must differ from these two.
     */
    public static final int REQUEST_CODE_PICK_FILES = 101;
    public static final int REQUEST_CODE_PICK_ONLINE_FONT = 102;

    /**
     * Starts saves through saveFileToPhoneStorage and finishes them in onActivityResult when it
     * recognises the request code.
     */
    private FileSaver fileSaver = new FileSaver();

    public SQLiteDatabase getDb() {
        return getApp().getDatabase();
    }

    public boolean recordAfterDone() {
        return app.getExtras().getBooleanValue("record_after_done");
    }

    public void pickFiles(String[] mimeTypes, int maxCount) {
        // The picker opens at the app's root directory, and its result returns under
        // REQUEST_CODE_PICK_FILES to reach onFilePickResult.
        AdFileLibraryActivity.startPicker(this, AppFileUtils.getRootDir(getApp()), mimeTypes, maxCount, REQUEST_CODE_PICK_FILES);
    }

    public void pickFiles(Set<String> mimeTypes, int maxCount) {
        // The MIME types keep the set's iteration order.
        pickFiles(mimeTypes.toArray(new String[0]), maxCount);
    }

    public void pickOnlineFont(OnLoadDataCallback onLoadOnlineFontCallback) {
        this.onLoadOnlineFontCallback = onLoadOnlineFontCallback;
        AdMediaMaterialLibrayActivity.startWithType(this, 5, REQUEST_CODE_PICK_ONLINE_FONT);
    }

    public void feedback() {
        // Nothing happens when the feedback URL is blank.
        if (StringUtils.isNotBlank(app.getFeedbackUrl())) {
            // The channel id becomes a string through concatenation with an empty string.
            AdFeedbackTucaoActivity.start(this, app.getFeedbackUrl(), getString(StringRes.feedback_title), "" + getApp().getChannelId());
        }
    }

    public void sendEmail() {
        super.sendEmail(getString(StringRes.contact_email), getString(StringRes.app_name), "");
    }

    @Override
    public void onAccountCenter() {
        startActivity(new Intent(this, CAccountCenterActivity.class));
        Analytics.getInstance().onEvent(getApp(), "point_116");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The welcome screen is left out so that it does not restart and finish itself on every
        // resume. A non-premium user on any other screen is redirected and that screen is
        // finished, so the interstitial shows only for premium users or on the welcome screen.
        if (!getApp().isPremium() && !getClass().equals(CWelcomeActivity.class)) {
            startActivity(new Intent(this, CWelcomeActivity.class));
            finish();
        } else {
            showInterstitial();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id is passed to the superclass.
        if (item.getItemId() == ResIds.action_account) {
            onAccountCenter();
        } else if (item.getItemId() == ResIds.action_vip) {
            startActivity(new Intent(this, UnifyPayVipActivity.class));
        } else if (item.getItemId() == ResIds.action_complaint) {
            Intent intent = new Intent(this, AdComplaintActivity.class);
            intent.putExtra("SAVE_PATH_ROOT", AppFileUtils.getRootDir(app));
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void saveFileToPhoneStorage(File file, FileSaver.Callback callback) {
        fileSaver.saveFile(this, file, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_FILES) {
            // Success needs both RESULT_OK and non-null data. Otherwise the override gets false
            // with a null array, so subclasses must accept null.
            if (resultCode == RESULT_OK && data != null) {
                List<String> files = FileLibraryActivity.getSelectedFiles(data);
                onFilePickResult(true, files.toArray(new String[0]));
            } else {
                onFilePickResult(false, null);
            }
        } else if (requestCode == REQUEST_CODE_PICK_ONLINE_FONT) {
            // With no stored callback the font result is dropped; the callback is not cleared
            // after use.
            if (onLoadOnlineFontCallback != null) {
                if (resultCode == RESULT_OK && data != null) {
                    List<String> paths = AdMediaMaterialLibrayActivity.parseSelectedFiles(data);
                    onLoadOnlineFontCallback.onLoadData(true, paths.toArray(new String[0]));
                } else {
                    onLoadOnlineFontCallback.onLoadData(false, null);
                }
            }
        } else if (!fileSaver.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public CApp getApp() {
        // The cast assumes the application object is a CApp.
        return (CApp) super.getApp();
    }

    public View getContentRootView() {
        return getView(ResIds.content_root);
    }

    // Receives the picked file paths; does nothing by default.
    public void onFilePickResult(boolean success, String[] filePathsArray) {

    }

    @Override
    public void toGetMorePoints() {
        onAccountCenter();
    }

    public boolean isGoogleChannel() {
        String str = String.valueOf(getApp().getChannelId());
        // Checks only the decimal text of the channel id: 12001 and 1001 both give true, and 1002
        // gives false.
        return str.endsWith("001");
    }

    public static String encryptCmd(String originalCmd) {
        return CommandEncryptor.encrypt(originalCmd);
    }

    /**
     * Runs a media command while the progress dialog shows, in messageRes, how much of duration
     * (seconds of output) is done, 0 to 100 %. With stopOnClose the run ends once the screen is
     * finished. True when the command succeeded.
     */
    public boolean processWithProgress(String cmd, double duration, int messageRes, boolean stopOnClose) {
        // The command is encrypted before the media helper receives it; the helper's result is
        // returned as is.
        return MediaHelper.processVideo(encryptCmd(cmd), new OnProcessingListener() {
            @Override
            public void onProcessBegin(String id) {
            }

            @Override
            public void onProcessUpdated(String id, double time) {
                // Elapsed output time over total duration, clamped to 0 to 100: time 30 with
                // duration 120 gives 25, shown as 25.00%, and time 150 is held at 100.
                double progress = Math.max(0, Math.min(100, time * 100 / duration));
                showProgressDialog(getString(messageRes, StringUtils.format("%.2f%%", progress)));
            }

            @Override
            public void onProcessEnd(String id, boolean succeed, String errorMessage) {
            }

            @Override
            public boolean wantToStop(String id) {
                // The processor polls this, and a run stops once the screen is finished, but only
                // when the caller passed stopOnClose.
                return stopOnClose && isFinished;
            }
        });
    }
}
