/*
 * A bottom-sheet dialog offers three actions for one local file: a mini-program share through the
 * upload button, a mini-program share through the share button, or opening the file through the
 * system share flow. Callers set the file and its remote file code before show(), usually through
 * open(). Both mini-program paths need a file code first. When the code is missing, they require a
 * login, upload the file, store the returned code in remoteUrl and then choose a per-type builder
 * from the file name. Each builder puts the code and a title into an encoded landing path for
 * AccountManager to share.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.garrolix.vcompress.CApp;

import java.io.File;

public class ShareDialog extends BaseDialog {
    /**
     * Holds a file code rather than a full URL. It is passed as fileCode to every builder and is
     * overwritten with the upload result's code. An empty or null value means the file still has
     * to be uploaded.
     */
    public String remoteUrl = null;
    /**
     * The type checks in both click paths call getName() on this without a null check, so it must
     * be set before any mini-program action runs.
     */
    public File file = null;
    public View uploadButton = null;
    public View shareButton = null;
    public View openButton = null;

    public AppBaseActivity activity;
    /**
     * Set from the plugin 1 check. It only controls the upload button's visibility, and show()
     * displays the dialog when either flag is set.
     */
    public boolean videoEnabled = false;
    /**
     * Set from the plugin 2 check. It only controls the share button's visibility.
     */
    public boolean audioEnabled = false;
    public FileUploader uploader = null;

    /**
     * The plugin flags are read during construction, while file and remoteUrl are still null. Both
     * must be set afterwards through the setters, before show() or any click.
     */
    public ShareDialog(AppBaseActivity activity) {
        super(activity);
        this.activity = activity;
        initView(activity);
        // Each dialog gets its own upload task, which both click paths reuse for every upload they
        // start.
        this.uploader = new UploadTask(activity.getApp(), null);
    }

    /**
     * Inflates the layout, binds the three buttons to their handlers, and hides the upload or
     * share button when its plugin check fails.
     */
    private void initView(Context context) {
        setContentView(R.layout.dialog_share);
        uploadButton = findView(R.id.upload_button);
        shareButton = findView(R.id.share_button);
        openButton = findView(R.id.open_button);

        uploadButton.setOnClickListener((event) -> onUploadClicked());
        shareButton.setOnClickListener((event) -> onShareClicked());
        openButton.setOnClickListener((event) -> onOpenClicked());

        videoEnabled = AccountManager.getInstance().hasPlugin(1);
        uploadButton.setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
        audioEnabled = AccountManager.getInstance().hasPlugin(2);
        shareButton.setVisibility(audioEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * show() reads both file and remoteUrl to decide between displaying the dialog and opening the
     * file, so both setters have to run before it.
     */
    public static void open(AppBaseActivity activity, File file, String remoteUrl) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setFile(file);
        dialog.setRemoteUrl(remoteUrl);
        dialog.show();
    }

    /**
     * The title is the file name when the file exists, otherwise a fixed default. A progress
     * dialog covers the brand-image load, and the share with that bitmap as thumbnail runs on the
     * UI thread, then dismisses the dialog.
     */
    public final void uploadAudio(String fileCode) {
        BaseApp app = activity.getApp();
        String title = null;
        if (FileTypes.isExistingFile(file)) {
            title = file.getName();
        } else {
            title = "我制作了一个音频，快来帮我听一下吧^_^";
        }
        // This builder encodes fileCode and title before nesting them and then encodes the whole
        // inner path as the toUrl value. The other builders append both raw and rely on the single
        // outer pass.
        String uniUrl = "/lib-uniapp-common3/pages/welcome/Welcome?toUrl=" + StringUtils.urlEncode("/lib-uniapp-common3/pages/sharelanding/AudioLanding?fileCode=" + StringUtils.urlEncode(fileCode) + "&filename=" + StringUtils.urlEncode(title));
        activity.showProgressDialog();
        String finalTitle = title;
        // The progress dialog stays up until the loader calls back. It is hidden in the callback
        // itself, and only the share and dismiss are posted to the UI thread.
        ImageLoader.loadBitmap(app.getAudioBrandImageUrl(), (bitmap) -> {
            activity.hideProgressDialog();
            activity.runOnSafeUiThread(() -> {
                AccountManager.getInstance().shareMiniProgramWithThumb(activity, activity.getApp().getWxMiniOriginId(), uniUrl, "https://www.share-portal.example", finalTitle, bitmap, null);
                dismiss();
            });
        });
    }

    /**
     * Shares at once, with no progress dialog and no bitmap load. The title fills two arguments,
     * the image is passed as a parsed URI, and the dialog is not dismissed here.
     */
    public final void shareVideo(String fileCode) {
        BaseApp app = activity.getApp();
        String title = null;
        if (FileTypes.isExistingFile(file)) {
            title = file.getName();
        } else {
            title = "我给你发了一个视频，快来看看吧^_^";
        }
        // fileCode and title are appended without encoding, so only the outer urlEncode escapes
        // them.
        String uniUrl = "/lib-uniapp-common3/pages/welcome/Welcome?toUrl=" + StringUtils.urlEncode("/lib-uniapp-common3/pages/sharelanding/VideoLanding?fileCode=" + fileCode + "&filename=" + title);
        AccountManager.getInstance().shareMiniProgram(activity, activity.getApp().getQqMiniAppId(), uniUrl, "https://www.share-portal.example", title, title, Uri.parse(app.getSessionIdRaw()), null);
    }

    /**
     * Same flow as uploadAudio, using the video landing page and a thumbnail loaded from the
     * string returned by getSessionIdRaw().
     */
    public final void uploadVideo(String fileCode) {
        BaseApp app = activity.getApp();
        String title = null;
        if (FileTypes.isExistingFile(file)) {
            title = file.getName();
        } else {
            title = "我制作了一个视频，快来帮我看一下吧^_^";
        }
        String uniUrl = "/lib-uniapp-common3/pages/welcome/Welcome?toUrl=" + StringUtils.urlEncode("/lib-uniapp-common3/pages/sharelanding/VideoLanding?fileCode=" + fileCode + "&filename=" + title);
        activity.showProgressDialog();
        String finalTitle = title;
        ImageLoader.loadBitmap(app.getSessionIdRaw(), (bitmap) -> {
            activity.hideProgressDialog();
            activity.runOnSafeUiThread(() -> {
                AccountManager.getInstance().shareMiniProgramWithThumb(activity, activity.getApp().getWxMiniOriginId(), uniUrl, "https://www.share-portal.example", finalTitle, bitmap, null);
                dismiss();
            });
        });
    }

    /**
     * Shares the text landing path with the text brand image URI. Like the other direct share
     * builders, it leaves the dialog open.
     */
    public final void shareTxt(String fileCode) {
        BaseApp app = activity.getApp();
        String title = null;
        if (FileTypes.isExistingFile(file)) {
            title = file.getName();
        } else {
            title = "我给你发了个txt文件，快来看看吧 ^_^";
        }
        String uniUrl = "/lib-uniapp-common3/pages/welcome/Welcome?toUrl=" + StringUtils.urlEncode("/lib-uniapp-common3/pages/sharelanding/TxtLanding?fileCode=" + fileCode + "&filename=" + title);
        AccountManager.getInstance().shareMiniProgram(activity, activity.getApp().getQqMiniAppId(), uniUrl, "https://www.share-portal.example", title, title, Uri.parse(app.getTextBrandImageUrl()), null);
    }

    /**
     * Same pattern as shareTxt, using the audio landing page and the audio brand image URI.
     */
    public final void shareAudio(String fileCode) {
        BaseApp app = activity.getApp();
        String title = null;
        if (FileTypes.isExistingFile(file)) {
            title = file.getName();
        } else {
            title = "我给你发了一个音频，快来听听吧^_^";
        }
        String uniUrl = "/lib-uniapp-common3/pages/welcome/Welcome?toUrl=" + StringUtils.urlEncode("/lib-uniapp-common3/pages/sharelanding/AudioLanding?fileCode=" + fileCode + "&filename=" + title);
        AccountManager.getInstance().shareMiniProgram(activity, activity.getApp().getQqMiniAppId(), uniUrl, "https://www.share-portal.example", title, title, Uri.parse(app.getAudioBrandImageUrl()), null);
    }

    /**
     * Same loading, thumbnail and dismiss flow as uploadAudio, using the text landing page and the
     * text brand image.
     */
    public final void uploadTxt(String fileCode) {
        BaseApp app = activity.getApp();
        String title = null;
        if (FileTypes.isExistingFile(file)) {
            title = file.getName();
        } else {
            title = "我给你发了个txt文件，快来看看吧 ^_^";
        }
        String uniUrl = "/lib-uniapp-common3/pages/welcome/Welcome?toUrl=" + StringUtils.urlEncode("/lib-uniapp-common3/pages/sharelanding/TxtLanding?fileCode=" + fileCode + "&filename=" + title);
        activity.showProgressDialog();
        String finalTitle = title;
        ImageLoader.loadBitmap(app.getTextBrandImageUrl(), (bitmap) -> {
            activity.hideProgressDialog();
            activity.runOnSafeUiThread(() -> {
                AccountManager.getInstance().shareMiniProgramWithThumb(activity, activity.getApp().getWxMiniOriginId(), uniUrl, "https://www.share-portal.example", finalTitle, bitmap, null);
                dismiss();
            });
        });
    }

    /**
     * Same pattern as shareTxt, using the image landing page and the image brand image URI.
     */
    public final void shareImage(String fileCode) {
        BaseApp app = activity.getApp();
        String title = null;
        if (FileTypes.isExistingFile(file)) {
            title = file.getName();
        } else {
            title = "👉 我发了张图，快来围观 👈  ^_^";
        }
        String uniUrl = "/lib-uniapp-common3/pages/welcome/Welcome?toUrl=" + StringUtils.urlEncode("/lib-uniapp-common3/pages/sharelanding/ImageLanding?fileCode=" + fileCode + "&filename=" + title);
        AccountManager.getInstance().shareMiniProgram(activity, activity.getApp().getQqMiniAppId(), uniUrl, "https://www.share-portal.example", title, title, Uri.parse(app.getImageBrandImageUrl()), null);
    }

    /**
     * Same loading, thumbnail and dismiss flow as uploadAudio, using the image landing page and
     * the image brand image.
     */
    public final void uploadImage(String fileCode) {
        BaseApp app = activity.getApp();
        String title = null;
        if (FileTypes.isExistingFile(file)) {
            title = file.getName();
        } else {
            title = "我给你发了一张图片，快来看看吧^_^";
        }
        String uniUrl = "/lib-uniapp-common3/pages/welcome/Welcome?toUrl=" + StringUtils.urlEncode("/lib-uniapp-common3/pages/sharelanding/ImageLanding?fileCode=" + fileCode + "&filename=" + title);
        activity.showProgressDialog();
        String finalTitle = title;
        ImageLoader.loadBitmap(app.getImageBrandImageUrl(), (bitmap) -> {
            activity.hideProgressDialog();
            activity.runOnSafeUiThread(() -> {
                AccountManager.getInstance().shareMiniProgramWithThumb(activity, activity.getApp().getWxMiniOriginId(), uniUrl, "https://www.share-portal.example", finalTitle, bitmap, null);
                dismiss();
            });
        });
    }

    /**
     * With a file code already present, the type choice runs at once. Otherwise a logged-in user's
     * existing file is uploaded first, and the choice runs on the UI thread with the new code. A
     * user who is not logged in is sent to the login screen, and the click has to be repeated
     * afterwards.
     */
    public final void onUploadClicked() {
        CApp app = activity.getApp();
        // The file must be non-null here because its name picks the target. Image is tested before
        // video. A video goes on to the later tests when video sharing is unsupported. Anything
        // unmatched, or an empty WeChat mini-program origin id, opens the file instead.
        Runnable run = () -> {
            if (StringUtils.isEmpty(app.getWxMiniOriginId())) {
                onOpenClicked();
            } else if (FileTypes.isImage(this.file.getName())) {
                uploadImage(this.remoteUrl);
            } else if (FileTypes.isVideo(this.file.getName()) && app.isCanShareMiniVideo()) {
                uploadVideo(this.remoteUrl);
            } else if (FileTypes.isAudio(this.file.getName())) {
                uploadAudio(this.remoteUrl);
            } else if (this.file.getName().strip().toLowerCase().endsWith(".txt")) {
                uploadTxt(this.remoteUrl);
            } else {
                onOpenClicked();
            }
        };

        if (StringUtils.isNotEmpty(remoteUrl)) {
            run.run();
        } else {
            if (app.isNotLoggedIn()) {
                AccountManager.getInstance().openLoginActivity(activity);
                return;
            }
            // A missing or deleted file is reported as an upload failure without calling the
            // uploader. onShareClicked does not make this check.
            if (this.file != null && this.file.exists()) {
                activity.showProgressDialog(activity.getString(R.string.uploading_with_progress, ""));
                this.uploader.upload(this.file, (success, result) -> {
                    activity.hideProgressDialog();
                    if (success) {
                        // The stored code persists on the dialog, so a later tap on either button
                        // skips the upload.
                        remoteUrl = result.getFileCode();
                        activity.runOnSafeUiThread(run);
                    } else {
                        activity.toastError(R.string.upload_failed);
                    }
                });
            } else {
                activity.toastError(R.string.upload_failed);
            }
        }
    }

    /**
     * Passes a FileProvider URI and a MIME type chosen from the extension to ShareUtils.shareUri,
     * then dismisses the dialog and asks the activity to show an interstitial on its next resume.
     */
    public final void launchViewer() {
        String ext = FileTypes.getExtension(file);

        Uri uri = null;

        // When the file does not exist, uri stays null and shareUri is still called with it.
        if (FileTypes.isExistingFile(file)) {
            uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file);
        }

        if (FileTypes.videoExtensions.contains(ext)) {
            ShareUtils.shareUri(activity, uri, "video/*");
        } else if (FileTypes.audioExtensions.contains(ext)) {
            ShareUtils.shareUri(activity, uri, "audio/*");
        } else if (FileTypes.imageExtensions.contains(ext)) {
            ShareUtils.shareUri(activity, uri, "image/*");
        } else if (StringUtils.isNotEmpty(ext) && ext.trim().toLowerCase().endsWith(".zip")) {
            ShareUtils.shareUri(activity, uri, "application/zip");
        } else {
            ShareUtils.shareUri(activity, uri, "*/*");
        }
        dismiss();
        activity.showInterstitialNextResume();
    }

    /**
     * Serves as the fallback for both type choices, for empty mini-program ids, and for show()
     * when the dialog is skipped.
     */
    public final void onOpenClicked() {
        launchViewer();
    }

    /**
     * Unlike onUploadClicked, this uploads without checking that the file exists and shows a
     * different progress message.
     */
    public final void onShareClicked() {
        CApp app = activity.getApp();
        // This follows the same order as the upload choice, but it is gated on the QQ mini-program
        // app id instead of the WeChat origin id.
        Runnable run = () -> {
            if (StringUtils.isEmpty(app.getQqMiniAppId())) {
                onOpenClicked();
            } else if (FileTypes.isImage(this.file.getName())) {
                shareImage(this.remoteUrl);
            } else if (FileTypes.isVideo(this.file.getName()) && app.isCanShareMiniVideo()) {
                shareVideo(this.remoteUrl);
            } else if (FileTypes.isAudio(this.file.getName())) {
                shareAudio(this.remoteUrl);
            } else if (this.file.getName().strip().toLowerCase().endsWith(".txt")) {
                shareTxt(this.remoteUrl);
            } else {
                onOpenClicked();
            }
        };

        if (StringUtils.isNotEmpty(remoteUrl)) {
            run.run();
        } else {
            if (app.isNotLoggedIn()) {
                AccountManager.getInstance().openLoginActivity(activity);
                return;
            }
            activity.showProgressDialog(R.string.uploading);
            this.uploader.upload(this.file, (success, result) -> {
                activity.hideProgressDialog();
                if (success) {
                    remoteUrl = result.getFileCode();
                    activity.runOnSafeUiThread(run);
                } else {
                    activity.toastError(R.string.upload_failed);
                }
            });
        }
    }


    /**
     * Either skips the dialog and opens the file, or styles the window as a full-width bottom
     * sheet over a translucent black background before showing it.
     */
    @Override
    public void show() {
        // With no share option, or a file over 20 MB still to be uploaded, the file is opened directly
        boolean fsEnabled = audioEnabled || videoEnabled;
        // For example, with remoteUrl empty and a 25 MB file, 26214400 exceeds 20971520, so the
        // dialog is skipped. The length is read only when remoteUrl is empty, so file must be
        // non-null in that case.
        if (StringUtils.isEmpty(remoteUrl) && this.file.length() > 20 * 1024 * 1024) {
            fsEnabled = false;
        }
        if (!fsEnabled) {
            onOpenClicked();
            return;
        }
        Window window = getWindow();
        if (window != null) {
            // An alpha of 0x8c is 140 of 255, roughly 55% opacity.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0x8c, 0, 0, 0)));
        }
        // The window is fetched again and used for gravity and width without a null check.
        window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        super.show();
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * A non-empty code lets both click paths skip the upload and bypasses the size limit in
     * show().
     */
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
