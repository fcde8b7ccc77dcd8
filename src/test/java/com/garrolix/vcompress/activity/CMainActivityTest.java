/*
 * Launches the app from its launcher entry against the backend started by AppDriver and checks
 * where the main screen leads. A tool tile opens the file picker and then the tool with the picked
 * path. The toolbar's VIP and account entries open their screens, and a copied link is offered for
 * detection. A refused config ends in the error dialog, and a logged-out user is sent to login.
 * The After method puts back the server switches that some tests change, so they do not carry into
 * the next test.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.libs.android.plugins.activity.AdFileLibraryActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyLoginActivity;
import com.garrolix.libs.android.plugins.pay.activity.UnifyPayVipActivity;
import com.garrolix.server.BackendServer;
import com.garrolix.vcompress.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import unnamed.FeatureItem;
import unnamed.R2;
import unnamed.ResourceIds;

/** The start as Android runs it: launcher, config from the backend replacement, main screen tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp") // every tile laid out
public class CMainActivityTest {
    /**
     * Feature id of the tile that leads, through the picker, to the flip screen.
     */
    private static final int FLIP = 7;

    @After
    public void resetServer() {
        AppDriver.server.setRefuseConfig(false);
        AppDriver.server.setCustomValue("auto_annm_login", true);
    }

    @Test
    public void tileOpensPickerThenItsScreenWithThePickedVideo() throws Exception {
        AppDriver.startBackend();
        CMainActivity main = (CMainActivity) AppDriver.launchToMain();
        File video = Tools.video("pick.mp4", "160x120", 1, false);

        tap(main, FLIP);
        // The tile must start the picker for a result, in mode 1.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AdFileLibraryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.intent.getIntExtra("KEY_MODE", 0));

        // the picker confirms one file and hands its result back to the main screen
        AdFileLibraryActivity picker = Robolectric.buildActivity(AdFileLibraryActivity.class, pick.intent).setup().get();
        picker.finishWithFiles(Collections.singletonList(video.getAbsolutePath()));
        // The picker's own result code and intent are handed to the main screen unchanged, so it
        // handles exactly what the picker set.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The flip screen opens only after the picked file is handled, so startNext may wait up to
        // a minute; the screen must carry the picked path under KVFP.
        CFlipActivity flip = AppDriver.startNext(CFlipActivity.class, 60000);
        assertEquals(video.getAbsolutePath(), flip.getIntent().getStringExtra("KVFP"));
    }

    @Test
    public void toolbarVipAndAccountEntriesOpenTheirScreens() throws Exception {
        AppDriver.startBackend();
        CMainActivity main = (CMainActivity) AppDriver.launchToMain();
        // The toolbar's action views exist only after the menu has been built on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        main.toolbar.getMenu().findItem(ResourceIds.menuVip).getActionView().performClick();
        // Each click is followed at once by reading the next started activity, so the two checks
        // never see each other's start.
        assertEquals(UnifyPayVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.toolbar.getMenu().findItem(ResourceIds.menuAccount).getActionView().performClick();
        assertEquals(CAccountCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copiedLinkOfferedForDetection() throws Exception {
        AppDriver.startBackend();
        String link = "http://127.0.0.1:9/media/clip.mp4";
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is embedded in other text, and the offer must show just the URL.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "watch " + link));
        // The clip is set before launch so the check after resume already finds it.
        CMainActivity main = (CMainActivity) AppDriver.launchToMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the check waits a second after resume

        AlertDialog offer = AppDriver.latestAlert();
        assertEquals("Detect the media at the copied link " + link + "?", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Accepting the offer must open the detect screen with the link under KVUL.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(COnlineDetectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("KVUL"));
    }

    @Test
    public void refusedConfigEndsInTheErrorDialog() throws Exception {
        // This test launches through the launcher activity and not launchToMain, because with the
        // config refused the main screen is never reached.
        AppDriver.startBackend().setRefuseConfig(true);
        Activity welcome = launch();
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(welcome.getString(R2.config_error), message.getText().toString());
        // After the error nothing further is started from the application, so the start path stops
        // at the dialog.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loggedOutUserTappingAToolLandsOnLogin() throws Exception {
        BackendServer server = AppDriver.startBackend();
        server.setCustomValue("auto_annm_login", false); // no anonymous sign-in at start: logged out
        CMainActivity main = (CMainActivity) AppDriver.launchToMain();

        tap(main, FLIP);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UnifyLoginActivity.class.getName(), next.getComponent().getClassName()); // not the picker
        // Once built, the login screen must stay open rather than finish straight away.
        assertFalse(Robolectric.buildActivity(UnifyLoginActivity.class, next).setup().get().isFinishing());
    }

    /**
     * Builds whichever activity the package manager names as the launch entry, so the test follows
     * the same start path as a real launch.
     */
    private static Activity launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the laid-out grid tile of that feature id. */
    private static void tap(CMainActivity main, int featureId) {
        // Walks the adapter until the item id matches, so the id must belong to some tile.
        int pos = 0;
        while (((FeatureItem) main.gridAdapter.getItem(pos)).getId() != featureId) pos++;
        // The grid has child views only for visible tiles, so the child index is the adapter
        // position minus the first visible position; the tall screen config keeps every tile laid
        // out.
        main.gridView.performItemClick(main.gridView.getChildAt(pos - main.gridView.getFirstVisiblePosition()), pos, pos);
        // Idling runs the click's posted work before the caller looks at started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
