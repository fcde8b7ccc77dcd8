/*
 * Backs a list of recorded media entries by binding each row, header or ad slot and turning taps
 * into actions on the entry's file. Each entry carries a local File, a MediaFile, or both.
 * isInvalidItem gates most actions. When the local file is missing, the tool launchers convert the
 * MediaFile to a local file on AsyncExecutor and then start an editing activity with its absolute
 * path. Saving to a chosen directory takes two steps: showRecordMenu stores pendingFile, then
 * handleSelectedUris stores the picked directory on the app and passes both to saveFile. saveFile
 * settles name clashes and hands off to writeFileToTarget for the background copy.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.garrolix.libs.android.plugins.activity.AdTxtReaderActivity;
import com.garrolix.media.activity.XgmPlayerActivity;
import com.garrolix.vcompress.activity.CAspectRatioActivity;
import com.garrolix.vcompress.activity.CAudioMixActivity;
import com.garrolix.vcompress.activity.CAudioTracksActivity;
import com.garrolix.vcompress.activity.CClipDurationActivity;
import com.garrolix.vcompress.activity.CCropViewActivity;
import com.garrolix.vcompress.activity.CFadeActivity;
import com.garrolix.vcompress.activity.CFlipActivity;
import com.garrolix.vcompress.activity.CMakeM3U8Activity;
import com.garrolix.vcompress.activity.CMd5ChangeActivity;
import com.garrolix.vcompress.activity.CMosaicActivity;
import com.garrolix.vcompress.activity.CRecordActivity;
import com.garrolix.vcompress.activity.CReverseActivity;
import com.garrolix.vcompress.activity.CRotationActivity;
import com.garrolix.vcompress.activity.CSTTActivity;
import com.garrolix.vcompress.activity.CSplitActivity;
import com.garrolix.vcompress.activity.CSubtitleActivity;
import com.garrolix.vcompress.activity.CSyncActivity;
import com.garrolix.vcompress.activity.CTempoActivity;
import com.garrolix.vcompress.activity.CTranscodeActivity;
import com.garrolix.vcompress.activity.CVideoCoverActivity;
import com.garrolix.vcompress.activity.CVideoMergeActivity;
import com.garrolix.vcompress.activity.CVideoToImageActivity;
import com.garrolix.vcompress.activity.CWatermarkAddActivity;
import com.garrolix.vcompress.activity.CWatermarkRemoveActivity;
import com.garrolix.vcompress.entity.Format;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Works with the items list and context inherited from BaseItemAdapter alongside its own activity
 * reference.
 */
public class MediaListAdapter
extends BaseItemAdapter {
    /**
     * Host activity used for dialogs, toasts, the progress dialog, the app object and starting
     * activities; getHost exposes it to SaveProgressCallback and the anonymous rename callback.
     */
    public AppBaseActivity activity;
    /**
     * File waiting for a destination directory. showRecordMenu sets it when the user chooses to
     * pick a directory, and handleSelectedUris reads it once a directory comes back, so it must be
     * set before that result arrives. While it is still null, saveFile reports invalid_parameter.
     */
    public File pendingFile = null;

    public MediaListAdapter(AppBaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Checks the source and the target directory in order; the first check that fails shows a
     * toast and ends the call. It then works out the display name and MIME type and writes into a
     * new or existing document in the directory. If the name already exists, a dialog offers
     * create new, overwrite or cancel; otherwise the document is created directly.
     */
    public static void saveFile(AppBaseActivity host, File srcFile, MediaSource treeUri) {
        if (srcFile == null) {
            host.toastError(StringRes.invalid_parameter);
            return;
        }
        if (!FileUtils.exists(srcFile)) {
            host.toastError(StringRes.file_not_exist);
            return;
        }
        if (treeUri == null) {
            host.toastError(StringRes.invalid_parameter);
            return;
        }
        if (!treeUri.exists()) {
            host.toast(StringRes.dir_not_exist);
            return;
        }
        if (!treeUri.isDirectory()) {
            host.toastError(StringRes.not_directory);
            return;
        }
        if (!treeUri.canWrite()) {
            host.toastError(StringRes.dir_not_writable);
            return;
        }
        String suffix = null;
        String displayName = srcFile.getName();
        String mimeType = FileUtils.getMimeType(srcFile);
        // A name with a dot keeps its own suffix including the dot, e.g. "clip.mp4" gives ".mp4".
        // A name without a dot takes an extension from its MIME type, added after a new dot, so
        // "clip" becomes "clip." plus that extension.
        if (displayName.contains(".")) {
            suffix = displayName.substring(displayName.lastIndexOf("."));
        } else {
            if (StringUtils.isNotEmpty(mimeType)) {
                suffix = FileUtils.getExtensionFromMimeType(mimeType);
            }
            if (StringUtils.isNotEmpty(suffix)) {
                displayName = displayName + "." + suffix;
            }
        }
        // With no suffix from either the name or the MIME type, the save stops here with
        // missing_file_type.
        if (StringUtils.isEmpty(suffix)) {
            host.toastError(StringRes.missing_file_type);
            return;
        }
        // The MIME type is looked up from the name only when the file gave none, so an extension
        // appended above also feeds this lookup.
        if (StringUtils.isEmpty(mimeType)) {
            mimeType = FileUtils.getMimeTypeFromName(displayName);
        }
        // findFile matches by display name; only a match that still exists leads to the clash
        // dialog.
        MediaSource existedFile = treeUri.findFile(displayName);
        if (existedFile != null && existedFile.exists()) {
            // A file with the same name already exists: create a new one or overwrite it
            AlertDialog.Builder builder = new AlertDialog.Builder(host);
            builder.setTitle(StringRes.file_exists);
            builder.setMessage(StringRes.file_exists_message);
            // displayName and mimeType are reassigned above, so they are not effectively final;
            // these copies are what the button lambdas can capture.
            String savedDisplayName = displayName;
            String savedMimeType = mimeType;
            // Create new asks the directory for a fresh document with the same name and type; if
            // createFile returns null, nothing is written and no message appears.
            builder.setPositiveButton(StringRes.create_new, (dialog, which) -> {
                MediaSource outFile = treeUri.createFile(savedMimeType, savedDisplayName);
                if (outFile != null) {
                    MediaListAdapter.writeFileToTarget(host, srcFile, outFile);
                }
            });
            // Overwrite writes into the existing document, which writeFileToTarget checks again
            // before copying.
            builder.setNegativeButton(StringRes.overwrite, (dialog, which) -> MediaListAdapter.writeFileToTarget(host, srcFile, existedFile));
            // Cancel has no listener, so it only closes the dialog.
            builder.setNeutralButton(StringRes.cancel, null);
            builder.create().show();
        } else {
            // If createFile returns null, the name is looked up again so an existing document can
            // still receive the data; if both calls give null, the method ends without a message.
            MediaSource outFile = treeUri.createFile(mimeType, displayName);
            if (outFile == null) {
                outFile = treeUri.findFile(displayName);
            }
            if (outFile != null) {
                MediaListAdapter.writeFileToTarget(host, srcFile, outFile);
            }
        }
    }

    /**
     * Checks the source and target again, shows the saving dialog, then copies on AsyncExecutor.
     * CopyStreamCallback replaces the dialog text with a running percentage during the copy.
     */
    public static void writeFileToTarget(AppBaseActivity host, File srcFile, MediaSource outFile) {
        if (srcFile == null) {
            host.toastError(StringRes.invalid_parameter);
            return;
        }
        if (!FileUtils.exists(srcFile)) {
            host.toastError(StringRes.file_not_exist);
            return;
        }
        if (outFile == null) {
            host.toastError(StringRes.invalid_parameter);
            return;
        }
        if (!outFile.exists()) {
            host.toast(StringRes.file_not_exist);
            return;
        }
        if (outFile.isDirectory()) {
            host.toastError(StringRes.target_is_directory);
            return;
        }
        if (!outFile.canWrite()) {
            host.toastError(StringRes.file_not_writable);
            return;
        }
        host.showProgressDialog(StringRes.saving);
        AsyncExecutor.execute(() -> {
            boolean flag;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // Any exception while opening either stream or copying counts as a failure; the
            // finally block closes both streams whether the copy succeeded or threw.
            try {
                inputStream = new FileInputStream(srcFile);
                outputStream = host.getContentResolver().openOutputStream(outFile.getUri());
                flag = StreamCopier.copy(inputStream, outputStream, new CopyStreamCallback(host));
            }
            catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
            finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(outputStream);
            }
            // flag is true only when StreamCopier.copy returned true without throwing.
            if (flag) {
                host.alert(StringRes.success, StringRes.save_success_message, StringRes.ok);
            } else {
                // Remove the partially written target
                if (outFile.exists()) {
                    outFile.delete();
                }
                host.alert(StringRes.failed, StringRes.save_failed_message, StringRes.ok);
            }
            // These run after either outcome, so the progress dialog shown before the copy is
            // hidden here in every case.
            host.showInterstitialNextResume();
            host.hideProgressDialog();
        });
    }

    /**
     * Despite its name, returns only the file name, preferring the local file over the media file.
     * It does not check that the file exists, and returns an empty string for a null entry or when
     * neither file is set. Callers use it for suffix and type checks.
     */
    public static String getFilePath(RecordItem recordItem) {
        if (recordItem == null) {
            return "";
        }
        if (recordItem.getFile() != null) {
            return recordItem.getFile().getName();
        }
        if (recordItem.getMediaFile() != null) {
            return recordItem.getMediaFile().getName();
        }
        return "";
    }

    /**
     * Option 0 removes the database record, the local file and the media file; option 1 removes
     * only the record and leaves the files. Both drop the entry from the list, and the list
     * refreshes after any choice. No validity check runs first, so entries whose files are gone
     * can still be removed.
     */
    public final void deleteItem(RecordListEntry rItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setItems(ToolMenuItems.delete_options, (d, which) -> {
            // A fresh RecordDao over the app database is built each time an option is picked.
            RecordDao rStore = new RecordDao(this.activity.getApp().getDatabase());
            if (which == 0) {
                rStore.delete(rItem);
                File outFile = rItem.getFile();
                if (outFile != null && outFile.exists()) {
                    outFile.delete();
                }
                MediaFile mediaFile = rItem.getMediaFile();
                // The media file is deleted only when it still exists, as checked through the
                // activity.
                if (mediaFile != null && mediaFile.exists(this.activity)) {
                    mediaFile.delete(this.activity);
                }
                this.items.remove(rItem);
                this.activity.toast(StringRes.deleted);
            } else if (which == 1) {
                rStore.delete(rItem);
                this.items.remove(rItem);
                this.activity.toast(StringRes.deleted);
            }
            this.notifyDataSetChanged();
        });
        builder.show();
    }

    /**
     * Opens an input dialog prefilled with the current name minus its last suffix, then renames to
     * the typed base plus that suffix. The media file is renamed when present, otherwise the local
     * file inside its own directory. On success the record is saved through RecordDao. A failure
     * shows a toast and refreshes the list without touching the record.
     */
    public final void renameItem(RecordListEntry rItem) {
        Analytics.getInstance().onEvent(this.activity, "point_0012");
        if (this.isInvalidItem(rItem)) {
            return;
        }
        File outFile = rItem.getFile();
        MediaFile inFile = rItem.getMediaFile();
        // isInvalidItem guarantees that the media file exists whenever the local file is missing,
        // so inFile can be used here in that case.
        String fileName = FileUtils.exists(outFile) ? outFile.getName() : inFile.getName();
        String ext = FileUtils.getSuffix(fileName);
        // Only the text after the last dot is cut, e.g. "take.1.mp4" prefills "take.1"; a name
        // without a dot is shown whole.
        int dotIndex = fileName.lastIndexOf(".");
        String baseFileName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        InputDialog.show(this.activity, StringRes.rename, baseFileName, new InputDialog.Callback(){

            @Override
            public void onInput(String text) {
                // The media file takes priority whenever it is set, even if a local file also
                // exists and supplied the prefilled name.
                if (inFile != null) {
                    if (!inFile.rename(MediaListAdapter.getHost(MediaListAdapter.this), text + ext)) {
                        MediaListAdapter.getHost(MediaListAdapter.this).toast(StringRes.failure);
                        MediaListAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    rItem.setMediaFile(inFile);
                } else {
                    File newFile;
                    if (!FileUtils.exists(outFile)) {
                        MediaListAdapter.getHost(MediaListAdapter.this).toast(StringRes.failure);
                        MediaListAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    // The new file stays in the same parent directory. renameTo reports failure by
                    // returning false, and in that case the record keeps its old file.
                    if (!outFile.renameTo(newFile = new File(outFile.getParentFile().getAbsolutePath() + File.separator + text + ext))) {
                        MediaListAdapter.getHost(MediaListAdapter.this).toast(StringRes.failure);
                        MediaListAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    rItem.setFile(newFile);
                }
                // The record is updated only after a rename succeeds, so the stored file matches
                // what is on disk.
                new RecordDao(MediaListAdapter.getHost(MediaListAdapter.this).getApp().getDatabase()).update(rItem);
                MediaListAdapter.getHost(MediaListAdapter.this).toast(StringRes.success);
                MediaListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A local file under 20971520 bytes (20 MiB) with a video, audio, image or .txt name goes
     * through ShareDialog. A larger local file, or an entry with only a media file, is shared as a
     * uri with a MIME pattern chosen from its suffix.
     */
    public final void shareItem(RecordListEntry rItem) {
        Analytics.getInstance().onEvent(this.activity, "point_0009");
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        Uri fileUri = null;
        // Small local files are shared directly, larger ones through a content uri
        if (FileUtils.exists(rItem.getFile()) && rItem.getFile().length() < 20971520L) {
            if (FileUtils.isVideo(fileName) || FileUtils.isAudio(fileName) || FileUtils.isImage(fileName) || fileName.strip().toLowerCase().endsWith(".txt")) {
                ShareDialog.open(this.activity, rItem.getFile(), null);
            }
        } else {
            if (FileUtils.exists(rItem.getFile())) {
                // A local file is wrapped in a FileProvider content uri under the app's authority
                // string so another app can receive it; an entry with only a media file already
                // has its own uri.
                fileUri = FileProvider.getUriForFile(this.context, this.activity.getString(StringRes.file_provider_authority), rItem.getFile());
            } else {
                fileUri = rItem.getMediaFile().getUri();
            }
            String ext = FileUtils.getSuffix(fileName);
            if (FileUtils.VIDEO_SUFFIXES.contains(ext)) {
                IntentUtils.shareUri(this.activity, fileUri, "video/*");
            } else if (FileUtils.AUDIO_SUFFIXES.contains(ext)) {
                IntentUtils.shareUri(this.activity, fileUri, "audio/*");
            } else if (FileUtils.IMAGE_SUFFIXES.contains(ext)) {
                IntentUtils.shareUri(this.activity, fileUri, "image/*");
            } else if (StringUtils.isNotEmpty(ext) && ext.trim().toLowerCase().endsWith(".zip")) {
                IntentUtils.shareUri(this.activity, fileUri, "application/zip");
            } else if (StringUtils.isNotEmpty(ext) && ext.trim().toLowerCase().endsWith(".txt")) {
                IntentUtils.shareUri(this.activity, fileUri, "text/plain");
            } else {
                IntentUtils.shareUri(this.activity, fileUri, "*/*");
            }
            // The interstitial flag is set only on the uri path, not after ShareDialog.
            this.activity.showInterstitialNextResume();
        }
    }

    /**
     * Prefers the local file's absolute path, otherwise the media file's uri string. The result is
     * URL-decoded as UTF-8 before Utils.getMediaInfo reads it, so escapes such as %20 become the
     * characters they encode.
     */
    public final void showInfoDialog(RecordListEntry rItem) {
        Analytics.getInstance().onEvent(this.activity, "point_0013");
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String filePath = FileUtils.exists(rItem.getFile()) ? rItem.getFile().getAbsolutePath() : rItem.getMediaFile().getUri().toString();
        filePath = StringUtils.urlDecode(filePath, "UTF-8");
        String infoText = Utils.getMediaInfo(this.activity, filePath);
        AppBaseActivity host = this.activity;
        host.alert(host.getString(StringRes.file_info), infoText, this.activity.getString(StringRes.ok));
    }

    /**
     * Offers to save the entry into the stored save directory or to choose another one. It runs
     * only inside CRecordActivity, because it switches that activity's filter type. Without a
     * stored directory the menu is [select, cancel]; with one it is [save, select, cancel], so the
     * same index means different things.
     */
    public final void showRecordMenu(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        if (!(this.activity instanceof CRecordActivity)) {
            return;
        }
        String[] menuItems = this.activity.getApp().getSaveDirectory() == null ? new String[]{this.context.getString(StringRes.select_directory), this.context.getString(StringRes.cancel)} : new String[]{this.context.getString(StringRes.save_to_directory), this.context.getString(StringRes.select_directory), this.context.getString(StringRes.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(StringRes.save_to);
        builder.setItems(menuItems, (dialog, which) -> {
            // A missing local file is replaced by a local file made from the media file, inside
            // the dialog click handler.
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            // The same null check that built the menu decides how which is read. Example: with a
            // directory set, index 1 is select directory and stores pendingFile; with none set,
            // index 0 is. The cancel index has no branch.
            if (this.activity.getApp().getSaveDirectory() == null) {
                if (which == 0) {
                    this.pendingFile = outFile;
                    ((CRecordActivity)this.activity).setFilterType(1);
                }
            } else if (which == 0) {
                MediaListAdapter.saveFile(this.activity, outFile, this.activity.getApp().getSaveDirectory());
            } else if (which == 1) {
                this.pendingFile = outFile;
                ((CRecordActivity)this.activity).setFilterType(1);
            }
        });
        builder.create().show();
    }

    /**
     * Sends the chosen index of ToolMenuItems.item_actions to one action. The case numbers must
     * stay in step with that array's order, and an index past 25 does nothing.
     */
    public final void showActionMenu(RecordListEntry rItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setItems(ToolMenuItems.item_actions, (dialog, which) -> {
            switch (which) {
                case 0: {
                    this.saveToPhoneStorage(rItem);
                    break;
                }
                case 1: {
                    this.exportToGallery(rItem);
                    break;
                }
                case 2: {
                    this.openWithExternalApp(rItem);
                    break;
                }
                case 3: {
                    this.renameItem(rItem);
                    break;
                }
                case 4: {
                    this.showRecordMenu(rItem);
                    break;
                }
                case 5: {
                    this.showInfoDialog(rItem);
                    break;
                }
                case 6: {
                    this.deleteItem(rItem);
                    break;
                }
                case 7: {
                    this.openWatermarkRemoveActivity(rItem);
                    break;
                }
                case 8: {
                    this.openAudioTracksActivity(rItem);
                    break;
                }
                case 9: {
                    this.openAspectRatioActivity(rItem);
                    break;
                }
                case 10: {
                    this.openFlipActivity(rItem);
                    break;
                }
                case 11: {
                    this.openRotationActivity(rItem);
                    break;
                }
                case 12: {
                    this.openTempoActivity(rItem);
                    break;
                }
                case 13: {
                    this.openReverseActivity(rItem);
                    break;
                }
                case 14: {
                    this.openSplitActivity(rItem);
                    break;
                }
                case 15: {
                    this.openM3U8Activity(rItem);
                    break;
                }
                case 16: {
                    this.openVideoToImageActivity(rItem);
                    break;
                }
                case 17: {
                    this.openMosaicActivity(rItem);
                    break;
                }
                case 18: {
                    this.openAudioMixActivity(rItem);
                    break;
                }
                case 19: {
                    this.openMergeActivity(rItem);
                    break;
                }
                case 20: {
                    this.openFadeActivity(rItem);
                    break;
                }
                case 21: {
                    this.openSyncActivity(rItem);
                    break;
                }
                case 22: {
                    this.openSubtitleActivity(rItem);
                    break;
                }
                case 23: {
                    this.openCoverActivity(rItem);
                    break;
                }
                case 24: {
                    this.openMd5ChangeActivity(rItem);
                    break;
                }
                case 25: {
                    this.openSttActivity(rItem);
                }
            }
        });
        builder.setNegativeButton(StringRes.cancel, null);
        builder.show();
    }

    /**
     * Acts only on a started, successful result with at least one uri, and only for request code
     * 1, which uses the first uri as the new save directory. A file uri becomes a file-backed
     * MediaSource and anything else a tree uri. The directory is stored on the app before saveFile
     * runs with pendingFile.
     */
    public void handleSelectedUris(int requestCode, boolean isStart, boolean isOK, List uriList) {
        if (!isStart) {
            return;
        }
        if (!isOK) {
            return;
        }
        if (uriList.size() > 0) {
            Uri uri = (Uri)uriList.get(0);
            if (requestCode == 1) {
                MediaSource ts = null;
                if (UriUtils.isFileUri(uri)) {
                    ts = MediaSource.fromFile(new File(uri.getPath()));
                } else {
                    ts = MediaSource.fromTreeUri(this.context, uri);
                }
                if (ts != null) {
                    this.activity.getApp().setSaveDirectory(ts);
                    // ts is assigned twice, so this copy is what the lambda can capture.
                    MediaSource selectedDir = ts;
                    // saveFile may build an AlertDialog, so it is posted through
                    // runOnSafeUiThread. pendingFile is read when the runnable runs, not when it
                    // is posted.
                    this.activity.runOnSafeUiThread(() -> MediaListAdapter.saveFile(this.activity, this.pendingFile, selectedDir));
                }
            }
        }
    }

    /**
     * Exports the entry's file to the gallery in the background; the success toast names music for
     * an audio file name and the gallery otherwise. A null result from AppUtils.exportToGallery
     * shows nothing. The progress dialog is hidden after any outcome because the hide follows the
     * try block.
     */
    public final void exportToGallery(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            try {
                File outFile = rItem.getFile();
                if (FileUtils.notExists(outFile)) {
                    outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
                }
                if (AppUtils.exportToGallery(this.activity.getApp(), outFile) != null) {
                    this.activity.toastSuccess(FileUtils.isAudio(outFile.getName()) ? StringRes.saved_to_music : StringRes.saved_to_gallery);
                    this.activity.showInterstitialNextResume();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.activity.hideProgressDialog();
        });
    }

    /**
     * Passes the local file, or one made from the media file, to the activity's save routine with
     * a SaveProgressCallback. That callback hides the progress dialog when its result arrives, so
     * here the dialog is hidden only when an exception is caught.
     */
    public final void saveToPhoneStorage(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            try {
                File outFile = rItem.getFile();
                File sfile = FileUtils.notExists(outFile) ? AppFileUtils.toLocalFile(this.context, rItem.getMediaFile()) : outFile;
                this.activity.saveFileToPhoneStorage(sfile, new SaveProgressCallback(this));
            }
            catch (Exception e) {
                e.printStackTrace();
                this.activity.hideProgressDialog();
            }
        });
    }

    /**
     * Accepts video and audio names plus .txt and .lrc, and checks the name before the progress
     * dialog appears. Text and lyric files open in the text reader; everything else opens in the
     * player, which also sets the interstitial flag.
     */
    public final void openPlayer(RecordListEntry rItem) {
        Analytics.getInstance().onEvent(this.activity, "point_0010");
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        // The suffix tests lower-case and trim the name, so "Song.LRC " still counts as a lyric
        // file.
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName) && !fileName.toLowerCase().trim().endsWith(".txt") && !fileName.toLowerCase().trim().endsWith(".lrc")) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            if (!(fileName.toLowerCase().trim().endsWith(".txt") || fileName.toLowerCase().trim().endsWith(".lrc"))) {
                XgmPlayerActivity.play(this.activity, outFile.getAbsolutePath(), outFile.getName());
                this.activity.showInterstitialNextResume();
                this.activity.hideProgressDialog();
                return;
            }
            TextReaderLauncher.open(this.activity, outFile.getAbsolutePath(), fileName, AdTxtReaderActivity.class);
            this.activity.hideProgressDialog();
        });
    }

    public final void openWithExternalApp(RecordListEntry rItem) {
        Analytics.getInstance().onEvent(this.activity, "point_0011");
        if (this.isInvalidItem(rItem)) {
            return;
        }
        Uri fileUri = null;
        if (FileUtils.exists(rItem.getFile())) {
            fileUri = Uri.fromFile(rItem.getFile());
        } else {
            fileUri = rItem.getMediaFile().getUri();
        }
        if (UriUtils.isFileUri(fileUri)) {
            fileUri = FileProvider.getUriForFile(this.context, this.activity.getString(StringRes.file_provider_authority), new File(fileUri.getPath()));
        }
        try {
            String ext = FileUtils.getSuffix(MediaListAdapter.getFilePath(rItem));
            if (FileUtils.VIDEO_SUFFIXES.contains(ext)) {
                AppUtils.openUri(this.activity, fileUri, "video/*");
            } else if (FileUtils.AUDIO_SUFFIXES.contains(ext)) {
                AppUtils.openUri(this.activity, fileUri, "audio/*");
            } else if (FileUtils.IMAGE_SUFFIXES.contains(ext)) {
                AppUtils.openUri(this.activity, fileUri, "image/*");
            } else if (StringUtils.isNotEmpty(ext) && ext.trim().toLowerCase().endsWith(".zip")) {
                AppUtils.openUri(this.activity, fileUri, "application/zip");
            } else {
                AppUtils.openUri(this.activity, fileUri, "*/*");
            }
            this.activity.showInterstitialNextResume();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // An item is invalid when neither its local file nor its media file exists
    public boolean isInvalidItem(RecordListEntry rItem) {
        // A null entry is invalid without a toast. Otherwise file_invalid is shown whenever the
        // result is true, so callers only need to return.
        if (rItem == null) {
            return true;
        }
        // The media file counts only when it is non-null and present according to the activity; an
        // existing local file is enough on its own.
        boolean isInvalid = FileUtils.notExists(rItem.getFile()) && !(rItem.getMediaFile() != null && rItem.getMediaFile().exists(this.activity));
        if (isInvalid) {
            this.activity.toast(StringRes.file_invalid);
        }
        return isInvalid;
    }

    /**
     * Each tool launcher follows the same pattern. It validates the entry and requires a video or
     * audio name. Then, on AsyncExecutor, it resolves a local file, converting the media file when
     * the local one is missing. Finally it hides the progress dialog and starts the tool with the
     * absolute path as an extra. This one is reached from action menu index 15 and passes the path
     * under "KVFP".
     */
    public final void openM3U8Activity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            // The dialog is hidden before the existence check, so a conversion that yields no file
            // still closes it and nothing starts.
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CMakeM3U8Activity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow, reached from menu index 22, passing the path to CSubtitleActivity under "KVFP".
     */
    public final void openSubtitleActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CSubtitleActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 24; this target receives the path under "KSFP" rather than "KVFP".
     */
    public final void openMd5ChangeActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CMd5ChangeActivity.class);
                intent.putExtra("KSFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 25, also passing the path under "KSFP".
     */
    public final void openSttActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CSTTActivity.class);
                intent.putExtra("KSFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 23, with the path under "KVFP".
     */
    public final void openCoverActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CVideoCoverActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Reached from the row's transcode button rather than the menu; the path is passed under
     * "KSFPS" as a one-element String array, not a single string.
     */
    public final void openTranscodeActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                String[] fileArray = new String[]{outFile.getAbsolutePath()};
                Intent intent = new Intent(this.activity, CTranscodeActivity.class);
                intent.putExtra("KSFPS", fileArray);
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 8, with the path under "KVFP".
     */
    public final void openAudioTracksActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CAudioTracksActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 18, with the path under "KVFP".
     */
    public final void openAudioMixActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CAudioMixActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 16, with the path under "KVFP".
     */
    public final void openVideoToImageActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CVideoToImageActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Reached from the row's crop button; same flow with the path under "KVFP".
     */
    public final void openCropViewActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CCropViewActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 13, with the path under "KVFP".
     */
    public final void openReverseActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CReverseActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 10, with the path under "KVFP".
     */
    public final void openFlipActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CFlipActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 11, with the path under "KVFP".
     */
    public final void openRotationActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CRotationActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 12, with the path under "KVFP".
     */
    public final void openTempoActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CTempoActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 9, with the path under "KVFP".
     */
    public final void openAspectRatioActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CAspectRatioActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 17, with the path under "KVFP".
     */
    public final void openMosaicActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CMosaicActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 7, with the path under "KVFP".
     */
    public final void openWatermarkRemoveActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CWatermarkRemoveActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 20, with the path under "KVFP".
     */
    public final void openFadeActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CFadeActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Reached from the row's add-watermark button; same flow with the path under "KVFP".
     */
    public final void openWatermarkAddActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CWatermarkAddActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Reached from the row's clip button; same flow with the path under "KVFP".
     */
    public final void openClipDurationActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CClipDurationActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 14, with the path under "KVFP".
     */
    public final void openSplitActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CSplitActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 19, with the path under "KVFP".
     */
    public final void openMergeActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CVideoMergeActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Same flow from menu index 21, with the path under "KVFP".
     */
    public final void openSyncActivity(RecordListEntry rItem) {
        if (this.isInvalidItem(rItem)) {
            return;
        }
        String fileName = MediaListAdapter.getFilePath(rItem);
        if (!FileUtils.isVideo(fileName) && !FileUtils.isAudio(fileName)) {
            this.activity.toastError(StringRes.unsupported_format);
            return;
        }
        this.activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            File outFile = rItem.getFile();
            if (FileUtils.notExists(outFile)) {
                outFile = AppFileUtils.toLocalFile(this.context, rItem.getMediaFile());
            }
            this.activity.hideProgressDialog();
            if (outFile != null && outFile.exists()) {
                Intent intent = new Intent(this.activity, CSyncActivity.class);
                intent.putExtra("KVFP", outFile.getAbsolutePath());
                this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Every item in this adapter is expected to be a RecordListEntry; the cast fails for any other
     * ListItem.
     */
    @Override
    public void bindView(ListHolder holder, BaseItemAdapter.ListItem listItem, int position, int viewType) {
        this.bindItemView(holder, (RecordListEntry)listItem, position, viewType);
    }

    /**
     * View type 0 is a full media row, 1 a group header and 2 an ad slot; any other type binds
     * nothing. Listeners are set again on every bind and capture this row's entry, so a recycled
     * holder acts on the entry it currently shows.
     */
    public void bindItemView(ListHolder holder, RecordListEntry rItem, int position, int viewType) {
        switch (viewType) {
            case 0: {
                TextView tvDuration = (TextView)holder.findView(ResIds.tv_duration);
                TextView tvTime = (TextView)holder.findView(ResIds.tv_time);
                TextView tvVideoInfo = (TextView)holder.findView(ResIds.tv_video_info);
                TextView tvAudioInfo = (TextView)holder.findView(ResIds.tv_audio_info);
                View btnClip = holder.findView(ResIds.btn_clip);
                View btnCrop = holder.findView(ResIds.btn_crop);
                View btnWatermarkAdd = holder.findView(ResIds.btn_watermark_add);
                View btnTranscode = holder.findView(ResIds.btn_transcode);
                View btnShare = holder.findView(ResIds.btn_share);
                View btnPlay = holder.findView(ResIds.btn_play);
                View btnMore = holder.findView(ResIds.btn_more);
                View btnEdit = holder.findView(ResIds.btn_edit);
                View btnMerge = holder.findView(ResIds.btn_merge);
                TextView tvExt = (TextView)holder.findView(ResIds.tv_ext);
                TextView tvName = (TextView)holder.findView(ResIds.tv_name);
                TextView tvSize = (TextView)holder.findView(ResIds.tv_size);
                TextView tvStatus = (TextView)holder.findView(ResIds.tv_status);
                btnClip.setOnClickListener(view -> this.openClipDurationActivity(rItem));
                btnCrop.setOnClickListener(view -> this.openCropViewActivity(rItem));
                btnWatermarkAdd.setOnClickListener(view -> this.openWatermarkAddActivity(rItem));
                btnTranscode.setOnClickListener(view -> this.openTranscodeActivity(rItem));
                btnMore.setOnClickListener(view -> this.showActionMenu(rItem));
                btnShare.setOnClickListener(view -> this.shareItem(rItem));
                btnPlay.setOnClickListener(view -> this.openPlayer(rItem));
                // 0 and 8 are View.VISIBLE and View.GONE, so edit and merge appear only for
                // finished entries.
                btnEdit.setVisibility(rItem.isFinished() ? 0 : 8);
                btnMerge.setVisibility(rItem.isFinished() ? 0 : 8);
                File outFile = rItem.getFile();
                MediaFile inFile = rItem.getMediaFile();
                // When neither file exists, the name falls back to the deleted label in square
                // brackets and the size to 0.
                String fileName = "[" + this.context.getString(StringRes.deleted) + "]";
                long fileSize = 0L;
                if (FileUtils.exists(outFile)) {
                    fileName = outFile.getName();
                    fileSize = outFile.length();
                } else if (inFile != null && inFile.exists(this.activity)) {
                    fileName = inFile.getName();
                    fileSize = inFile.length();
                }
                // The colour is looked up by the upper-cased, trimmed extension, then by the map's
                // empty-string key, then falls back to 0.
                String fileType = FileUtils.getExtension(fileName);
                Map colorMap = AppFileUtils.typeColors;
                Integer bgColor = (Integer)colorMap.get(fileType.toUpperCase().trim());
                if (bgColor == null) {
                    bgColor = (Integer)colorMap.get("");
                }
                if (bgColor == null) {
                    bgColor = 0;
                }
                tvExt.setText(fileType);
                tvExt.setBackgroundColor(bgColor);
                tvName.setText(fileName);
                tvSize.setText(FileUtils.formatSize(fileSize));
                tvStatus.setText(rItem.isFinished() ? StringRes.status_finished : StringRes.status_processing);
                // Each missing field shows the not-available label in angle brackets; empty is
                // rebuilt with the same text before each use.
                String empty = "<" + this.activity.getString(StringRes.not_available) + ">";
                String value = StringUtils.isNotBlank(rItem.getVideoCodec()) ? rItem.getVideoCodec() : empty;
                String width = "<" + this.activity.getString(StringRes.not_available) + ">";
                if (rItem.getWidth() > 0) {
                    width = "" + rItem.getWidth();
                }
                empty = "<" + this.activity.getString(StringRes.not_available) + ">";
                String height = "" + empty;
                if (rItem.getHeight() > 0) {
                    height = "" + rItem.getHeight();
                }
                empty = "<" + this.activity.getString(StringRes.not_available) + ">";
                String fps = "" + empty;
                // The frame rate keeps two decimals, e.g. 29.97 stays "29.97" and 30 becomes
                // "30.00".
                if (rItem.getFrameRate() > 0.0) {
                    fps = StringUtils.format("%.2f", rItem.getFrameRate());
                }
                empty = "<" + this.activity.getString(StringRes.not_available) + ">";
                String bitrate = "" + empty;
                if (rItem.getVideoBitrate() > 0) {
                    // Bitrates use integer division by 1000, e.g. 2500500 becomes "2500".
                    bitrate = "" + rItem.getVideoBitrate() / 1000;
                }
                // Example line: "h264, 1920x1080, 30.00fps, 2500 kbps".
                tvVideoInfo.setText(value + ", " + width + "x" + height + ", " + fps + "fps, " + bitrate + " kbps");
                empty = "<" + this.activity.getString(StringRes.not_available) + ">";
                String sampleFmt = "" + empty;
                if (StringUtils.isNotBlank(rItem.getAudioCodec())) {
                    sampleFmt = rItem.getAudioCodec();
                }
                empty = "<" + this.activity.getString(StringRes.not_available) + ">";
                String sampleRate = "" + empty;
                if (rItem.getSampleRate() > 0) {
                    sampleRate = "" + rItem.getSampleRate();
                }
                empty = "<" + this.activity.getString(StringRes.not_available) + ">";
                String abitrate = "" + empty;
                if (rItem.getAudioBitrate() > 0) {
                    abitrate = "" + rItem.getAudioBitrate() / 1000;
                }
                // Joins codec, sample rate, kbps and the channel layout text from Format, e.g.
                // "aac, 44100 HZ, 128kbps, " followed by that text.
                tvAudioInfo.setText(sampleFmt + ", " + sampleRate + " HZ, " + abitrate + "kbps, " + Format.getChannelLayoutString(this.activity, rItem.getChannelLayout()));
                tvDuration.setText(FormatUtils.formatDuration(rItem.getDuration()));
                // createTime is passed to Date as milliseconds, and only the time of day is shown.
                tvTime.setText(StringUtils.formatDate(new Date(rItem.getCreateTime()), "HH:mm:ss"));
                btnShare.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                holder.setText(ResIds.tv_header, rItem.getGroupName());
                break;
            }
            case 2: {
                ViewGroup viewGroup = (ViewGroup)holder.getItemView();
                // The ad container is emptied before showFlowAd so views from an earlier bind of
                // this holder do not remain.
                viewGroup.removeAllViews();
                this.activity.showFlowAd(viewGroup);
            }
        }
    }

    /**
     * Static accessor used by the anonymous rename callback and SaveProgressCallback; it reads the
     * field on each call.
     */
    public static AppBaseActivity getHost(MediaListAdapter mediaListAdapter) {
        return mediaListAdapter.activity;
    }
}
