/*
 * Tests the settings, about, complaint, feedback, share, recommended-apps and update screens
 * against the backend replacement in AppDriver.server. The server's counters of stats, feedbacks
 * and uploads show what reached it. Started screens are read from the application's shadow through
 * nextStarted(), which consumes them one at a time, so each test reads them in the order they were
 * launched. PostKeepingWebView is a shadow that only the feedback test installs: it really posts
 * the form and keeps the body and the returned page in static fields for the test to check.
 * Several tests set server config and restore it in finally, because later tests use the same
 * server.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.plugins.activity.AdComplaintActivity;
import com.garrolix.libs.android.plugins.activity.AdFeedbackTucaoActivity;
import com.garrolix.libs.android.plugins.activity.AdWebViewActivity;
import com.garrolix.libs.android.plugins.ad.activity.AppRecommendActivity;
import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.AppFileUtils;
import unnamed.AppUtils;
import unnamed.R;
import unnamed.R2;
import unnamed.ShareDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndInfoScreensTest {

    /**
     * Removes and returns the oldest activity start that has not yet been read, or null when there
     * is none.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A 32x32 red single-frame PNG in the cache, made by ffmpeg through Tools.run.
     */
    static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Tools.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=red:s=32x32", "-frames:v", "1", file.getAbsolutePath());
        return file;
    }

    @Test
    public void storageAndFileNameSettingsAreReadBackByFileUtils() throws Exception {
        CApp app = Tools.startApp();
        COtherSettingActivity screen = Robolectric.buildActivity(COtherSettingActivity.class).setup().get();
        // The current value is read first so the test holds whichever way the storage switch
        // starts.
        boolean before = AppFileUtils.isUseInAppStorage(app);
        assertEquals(before, screen.useInAppStorageSwitch.isChecked());
        screen.useInAppStorageSwitch.performClick();
        assertEquals(!before, AppFileUtils.isUseInAppStorage(app));

        // Output names lose their time stamp once the user confirms turning it off.
        screen.fileNameTimestampSwitch.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted to the main thread before the file name is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the time stamp off, the name is the base name, the suffix and the extension: "clip"
        // + "_x" + ".mp4".
        assertEquals("clip_x.mp4", AppFileUtils.createOutputFile(app, "clip.mp4", "_x", null).getName());
    }

    @Test
    public void autoSaveToAlbumTurnedOffKeepsAToolsOutputOutOfTheGallery() throws Exception {
        // The flip screen is opened before the setting changes; the switch is then turned off
        // before start is tapped.
        CFlipActivity flip = Tools.open(CFlipActivity.class, Tools.video());
        COtherSettingActivity settings = Robolectric.buildActivity(COtherSettingActivity.class).setup().get();
        assertTrue(settings.autoSaveToAlbumSwitch.isChecked()); // on unless turned off
        settings.autoSaveToAlbumSwitch.performClick();
        Tools.waitUntil(() -> flip.mediaInfo != null && flip.viewWidth > 0);
        flip.flipHorizontalCheck.setChecked(true);
        flip.startButton.performClick();
        // Waits for one record of type 7 and takes its file.
        File made = Tools.awaitRecords(7, 1).get(0).getFile();
        assertNull(Tools.inGallery(made.getName()));
    }

    @Test
    public void languagePickedInSettingsIsAppliedAndShown() throws Exception {
        CApp app = Tools.startApp();
        COtherSettingActivity screen = Robolectric.buildActivity(COtherSettingActivity.class).setup().get();
        screen.languageItem.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the list entry at position 3.
        picker.getListView().performItemClick(null, 3, 3); // Japanese
        assertEquals("ja", app.getCurrentLanguage());
        // A fresh screen reads the language again, so the label checks what was stored rather than
        // the first screen's own state.
        COtherSettingActivity reopened = Robolectric.buildActivity(COtherSettingActivity.class).setup().get();
        assertEquals("Japanese", reopened.languageText.getText().toString());
    }

    @Test
    public void legacySettingsScreenOpensRecordsAndLogsOut() throws Exception {
        CApp app = Tools.startApp();
        CSettingActivity screen = Robolectric.buildActivity(CSettingActivity.class).setup().get();
        screen.findViewById(R.id.tv_records).performClick();
        assertEquals(CRecordActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logging out needs the confirmation. Afterwards the app reports no login and the logout
        // row is hidden.
        screen.findViewById(R.id.tv_login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(app.isNotLoggedIn());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.tv_login_out).getVisibility());
    }

    @Test
    public void legacySettingsFormatTemplatesRowAndContactMailCounted() throws Exception {
        Tools.startApp();
        CSettingActivity screen = Robolectric.buildActivity(CSettingActivity.class).setup().get();
        TextView formats = screen.findViewById(R.id.tv_format_templates);
        assertEquals("Format templates", formats.getText().toString());
        formats.performClick();
        assertEquals(CFormatFormatTemplateActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The address the customer service page lists; the tap is counted on this machine.
        int counted = AppDriver.server.statCount("contact_us");
        screen.findViewById(R.id.tv_lxwm).performClick();
        // The tap starts a mailto intent to the support address.
        assertEquals("mailto:support@example.com", nextStarted().getDataString());
        AppDriver.waitUntil(() -> AppDriver.server.statCount("contact_us") == counted + 1, 10000);
    }

    @Test
    public void clearCacheEmptiesCacheFolder() throws Exception {
        CApp app = Tools.startApp();
        // The parent folder is created in case the app's cache folder does not yet exist, so the
        // write cannot fail.
        File junk = new File(AppFileUtils.getCacheDir(app), "junk.bin");
        junk.getParentFile().mkdirs();
        Files.write(junk.toPath(), new byte[4096]);
        COtherSettingActivity screen = Robolectric.buildActivity(COtherSettingActivity.class).setup().get();
        screen.clearCacheItem.performClick();
        // Polled, so clearing may finish after the click returns.
        AppDriver.waitUntil(() -> !junk.exists(), 10000);
    }

    @Test
    public void aboutOpensTermsPageInWebView() throws Exception {
        CApp app = Tools.startApp();
        CAboutUsActivity screen = Robolectric.buildActivity(CAboutUsActivity.class).setup().get();
        assertTrue(screen.versionText.getText().toString().startsWith("v"));
        screen.termsRow.performClick();
        Intent next = nextStarted();
        assertEquals(AdWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The web page is built from the intent the about screen sent, so the URL it loads comes
        // through that intent's extras.
        AdWebViewActivity page = Robolectric.buildActivity(AdWebViewActivity.class, next).setup().get();
        assertEquals(app.getTermsUrl(), shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void complaintWithScreenshotReachesServer() throws Exception {
        Tools.startApp();
        File shot = png("shot.png");
        AdComplaintActivity screen = Robolectric.buildActivity(AdComplaintActivity.class).setup().get();
        screen.addImageButton.performClick();
        // the file picker answers with the chosen file, as FileLibraryActivity does
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's answer is a file holding a JSON array of paths; its location goes in the
        // KEY_SELECTED_FILES extra.
        File list = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.js");
        Files.write(list.toPath(), JSON.toJSONString(Arrays.asList(shot.getAbsolutePath())).getBytes());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("KEY_SELECTED_FILES", list.getAbsolutePath()));
        AppDriver.waitUntil(() -> screen.selectedImages.size() == 1, 5000);

        // The feedback count taken before submitting marks the index where this complaint will
        // appear.
        int before = AppDriver.server.getFeedbacks().size();
        screen.contentEdit.setText("The ad covers the save button");
        screen.accountEdit.setText("12345");
        screen.contactEdit.setText("me@example.com");
        screen.submitButton.performClick();
        AppDriver.waitUntil(() -> AppDriver.server.getFeedbacks().size() > before, 10000);
        JSONObject fb = AppDriver.server.getFeedbacks().get(before);
        // The screenshot's upload is the newest upload, and its URL has to appear inside the
        // feedback content.
        String uploaded = AppDriver.server.getUploads().get(AppDriver.server.getUploads().size() - 1).getString("url");
        assertTrue(fb.getString("content").contains("The ad covers the save button"));
        assertTrue(fb.getString("content").contains("12345"));
        assertTrue(fb.getString("content").contains(uploaded));
        assertEquals("me@example.com", fb.getString("contact"));
    }

    @Test
    public void emptyComplaintGetsScreensMessage() throws Exception {
        CApp app = Tools.startApp();
        AdComplaintActivity screen = Robolectric.buildActivity(AdComplaintActivity.class).setup().get();
        int before = AppDriver.server.getFeedbacks().size();
        screen.submitButton.performClick();
        AppDriver.waitUntil(() -> AppDriver.lastToast() != null, 5000);
        // The screen shows its own message, and the unchanged count shows no request was stored.
        assertEquals(app.getString(R2.please_input_complaint_content), AppDriver.lastToast());
        assertEquals(before, AppDriver.server.getFeedbacks().size());
    }

    /** Robolectric's WebView loads nothing; this one posts the form body as a browser does and keeps it and the page. */
    @Implements(WebView.class)
    public static class PostKeepingWebView extends ShadowWebView {
        /**
         * Static, because the shadow instance is made by Robolectric and the test reads them after
         * postUrl. They keep the last values across tests in the same JVM.
         */
        static String lastPost, lastPage;

        @Implementation
        protected void postUrl(String url, byte[] postData) throws java.io.IOException {
            lastPost = new String(postData, StandardCharsets.UTF_8);
            lastPage = post(url, lastPost);
            // Loading the URL as well lets getLastLoadedUrl report the form page.
            loadUrl(url);
        }

        /**
         * A plain form POST: setDoOutput makes the request a POST, the form is written as UTF-8,
         * and the whole response body is read back as text. A non-2xx answer throws from
         * getInputStream.
         */
        static String post(String url, String form) throws java.io.IOException {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(shadows = PostKeepingWebView.class)
    public void feedbackPostsItsFieldsToConfiguredFormPage() throws Exception {
        CApp app = Tools.startApp();
        int before = AppDriver.server.getFeedbacks().size();
        COtherSettingActivity screen = Robolectric.buildActivity(COtherSettingActivity.class).setup().get();
        // feedback() is called directly instead of through a row tap.
        screen.feedback();
        Intent next = nextStarted();
        assertEquals(AdFeedbackTucaoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppDriver.server.getUrl() + "/feedback", next.getStringExtra("KEY_URL"));
        AdFeedbackTucaoActivity page = Robolectric.buildActivity(AdFeedbackTucaoActivity.class, next).setup().get();
        assertEquals(AppDriver.server.getUrl() + "/feedback", shadowOf(page.webView).getLastLoadedUrl());
        String body = PostKeepingWebView.lastPost;
        assertTrue(body, body.contains("clientVersion=" + AppUtils.getVersionName(app) + "&os=android&"));
        // The regex keeps the value between the last "customInfo=" and the trailing "&". The body
        // must end in "&" or nothing is replaced and parsing fails. The value is URL-decoded and
        // read as JSON.
        String customInfo = java.net.URLDecoder.decode(body.replaceAll(".*customInfo=([^&]*)&$", "$1"), "UTF-8");
        assertEquals(app.getPackageName(), JSON.parseObject(customInfo).getString("pkgName"));

        // The opening POST gets the form, which keeps the fields; only the sent form is stored.
        String form = PostKeepingWebView.lastPage;
        assertTrue(form, form.contains("<textarea name=\"content\"") && form.contains("name=\"clientVersion\" value=\"" + AppUtils.getVersionName(app) + "\""));
        assertEquals(before, AppDriver.server.getFeedbacks().size());
        // body already ends in "&", so appending a field gives a valid form. "+" decodes to a
        // space, giving "Works well".
        PostKeepingWebView.post(AppDriver.server.getUrl() + "/feedback", body + "content=Works+well");
        JSONObject fb = AppDriver.server.getFeedbacks().get(before);
        assertEquals("Works well", fb.getString("content"));
        assertEquals(AppUtils.getVersionName(app), fb.getString("clientVersion"));
    }

    @Test
    public void fileIsSharedAsSendIntent() throws Exception {
        // FileProvider keeps its roots in a static cache; an earlier test's data folder must not stay in it.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        Tools.startApp();
        File shot = png("share.png");
        COtherSettingActivity screen = Robolectric.buildActivity(COtherSettingActivity.class).setup().get();
        // Opens the share dialog for the PNG from the settings screen.
        ShareDialog.open(screen, shot, null);
        // WeChat is set up, so the dialog offers it beside opening the file in another app.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_button).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send, which carries the image as a content URI rather than
        // a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
    }

    @Test
    public void moreAppsListedFromConfig() throws Exception {
        Tools.startApp();
        AppRecommendActivity screen = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
        // The config lists two apps, and the adapter's items are their names.
        assertEquals(2, screen.listView.getAdapter().getCount());
        assertEquals("Audio Toolbox", screen.listView.getAdapter().getItem(0));
        // Tapping the second entry opens its page in a viewer.
        screen.listView.performItemClick(null, 1, 1);
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(AppDriver.server.getUrl() + "/app/tutorial", open.getDataString());
    }

    @Test
    public void updateOfferedAndApkDownloaded() throws Exception {
        // A minimum version above the app's own makes the welcome screen offer an update. The
        // finally block puts it back so later launches are not offered one.
        AppDriver.startBackend().setConfigValue("min_version", "9.9.9");
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Starts the welcome screen with the launcher's intent, as a normal app start would.
            Robolectric.buildActivity(CWelcomeActivity.class, launch).setup();
            // An earlier test's dialog may still be the latest one: wait for this offer itself.
            AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("A new version"), 20000);
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("A new version is available.", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The server's copy gives the size that a finished download must reach.
            File served = new File(AppDriver.server.getFileDir(), "app.apk");
            // The download may land in the app's files folder or in the public Downloads folder,
            // so both are searched.
            File[] dirs = {new File(RuntimeEnvironment.getApplication().getFilesDir(), "vendor/apks"),
                    new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "vendor/apks")};
            AppDriver.waitUntil(() -> downloaded(dirs, served.length()) != null, 20000);
        } finally {
            AppDriver.server.setConfigValue("min_version", "1.0.0");
        }
    }

    /**
     * Returns the first file in the given folders whose length equals size and whose name does not
     * end in ".dat", or null. A folder that does not exist lists as null and is skipped.
     */
    static File downloaded(File[] dirs, long size) {
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files == null) continue;
            for (File f : files) {
                if (f.length() == size && !f.getName().endsWith(".dat")) return f;
            }
        }
        return null;
    }
}
