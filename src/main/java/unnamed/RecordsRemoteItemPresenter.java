/*
 * Binds the rows of a list of processing tasks and turns row buttons and menu picks into file
 * actions. Every file action goes through runWithLocalFile, which first checks the task's status
 * and then hands the first output's file to a callback. The file comes either straight from the
 * local cache or from a download shown with a progress dialog. The callbacks check the file with
 * rejectInvalidFile, and with rejectNonVideo or rejectNonAudio where needed, then save, share,
 * open or describe it, or start an editing screen and finish the host activity. The pendingFile
 * field carries a file from showFileActionDialog to onPickResult, so a folder pick only saves
 * something after a dialog choice has set it.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.garrolix.vcompress.activity.CRecordsRemoteActivity;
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
import java.util.List;

/**
 * The context used in several methods is not declared in this class, so it comes from
 * BaseItemAdapter; activity holds the same screen with its concrete type.
 */
public class RecordsRemoteItemPresenter extends BaseItemAdapter
{
    /**
     * Host screen used for dialogs, toasts, progress display, app state and starting other
     * screens; each editing action finishes it after launching its target.
     */
    public CRecordsRemoteActivity activity;
    /**
     * Square thumbnail size in pixels, filled in by the constructor and null until then.
     */
    public ImageLoader.ThumbSize thumbSize = null;
    /**
     * File waiting for a save location; set when the user asks to choose a location and read later
     * by onPickResult. It stays null until the first such choice and is overwritten by the next
     * one.
     */
    public File pendingFile = null;

    public RecordsRemoteItemPresenter(CRecordsRemoteActivity activity)
    {
        super(activity);
        this.activity = activity;

        // 46 dp converted to pixels for the current density, for example about 138 px on a screen
        // with density 3.0; the same value is used for width and height.
        int ts = DimenUtils.dpToPx(activity, 46.0F);
        thumbSize = new ImageLoader.ThumbSize(ts, ts);
    }

    /**
     * Gets a usable local copy of the task's first output and passes it to the callback together
     * with the output's local flag. The status check runs first; then the cache is tried, then a
     * download, and the callback runs only when a file is in hand. Every toolbar button and most
     * tool menu entries go through here, so the actions they call can assume a file exists unless
     * it is removed in between.
     */
    public void runWithLocalFile(TaskInfo taskInfo, FileCallback callback)
    {
        // checkTaskResult has already shown the matching error toast when it returns true, so
        // nothing else is reported here.
        if (checkTaskResult(taskInfo))
        {
            return;
        }

        // Only the first output is used; checkTaskResult returns false only for a successful task
        // with at least one output, so this index is present.
        TaskOutput taskOutput = taskInfo.getOutputs().get(0);

        // 若已经缓存到本地，则直接使用
        File localFile = CacheUtils.getCachedFile(activity.getApp(), taskOutput.getPath());

        // A cache hit skips the progress dialog completely, and the callback is posted through
        // runOnSafeUiThread like the download paths.
        if (localFile != null)
        {
            activity.runOnSafeUiThread(() -> callback.onFileReady(localFile, taskOutput.isLocal()));
            return;
        }

        // A local output that is not in the cache cannot be fetched from anywhere, so the action
        // ends with a missing-file error instead of a download.
        if (taskOutput.isLocal())
        {
            activity.toastError(StringRes.local_file_missing);
            return;
        }

        // Keeps only the last path segment for the cache file name, for example "jobs/42/out.mp4"
        // becomes "out.mp4"; a path with no slash is used as is.
        String fileName = taskOutput.getPath();
        if (fileName.contains("/"))
        {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        // The key is derived from the short file name and passed with it when the cache file is
        // created.
        String fileKey = FileTypes.getFileKey(fileName);

        // The dialog is shown before either download starts; progress updates later replace its
        // text through the same method.
        activity.showProgressDialog(StringRes.downloading);
        File cacheFile = AppFileUtils.createCacheFile(activity.getApp(), fileName, fileKey, null);

        // A non-empty download URL on the output takes priority; otherwise the file is fetched by
        // its stored path through CacheUtils.
        if (StringUtils.isNotEmpty(taskOutput.getDownloadUrl()))
        {
            // Downloads from the explicit URL into the cache file. On failure this branch ends
            // with an error toast.
            Downloader.download(taskOutput.getDownloadUrl(), cacheFile, true, false, new DownloadCallback<File>()
            {
                // Left empty because the dialog was already shown before the download began.
                @Override
                public void onStart(long totalSize)
                {
                }

                @Override
                public void onSuccess(File cacheFileContent)
                {
                    // The dialog is closed before the callback is posted, so actions that open
                    // their own dialog do not find this one still showing.
                    activity.hideProgressDialog();
                    // 下载成功
                    activity.runOnSafeUiThread(() -> callback.onFileReady(cacheFileContent, taskOutput.isLocal()));
                }

                @Override
                public void onProgress(long currentSize, long totalSize)
                {
                    // Percentage uses long arithmetic before dividing, for example 2,500,000 of
                    // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25, shown as "25%".
                    String text = activity.getString(StringRes.downloading_progress, (currentSize * 100 / totalSize) + "%");
                    // Calling showProgressDialog again with new text updates the open dialog
                    // rather than requiring a hide first.
                    activity.showProgressDialog(text);
                }

                @Override
                public void onFailure(int errorCode, String message, File cacheFileContent)
                {
                    // 下载远程文件失败
                    taskOutput.setLocalPath(null);
                    // Clears the local path, closes the progress dialog and reports the failure.
                    activity.hideProgressDialog();
                    activity.toastError(StringRes.download_failed);
                }
            });
        }
        else
        {
            // Fetches by the output's stored path into the same cache file; unlike the URL branch,
            // a failure here leaves the output's local path untouched.
            CacheUtils.download(activity.getApp(), taskOutput.getPath(), cacheFile, new DownloadCallback<File>()
            {
                @Override
                public void onStart(long totalSize)
                {
                    // Repeats the earlier dialog with the same text when the transfer actually
                    // begins.
                    activity.showProgressDialog(StringRes.downloading);
                }

                @Override
                public void onSuccess(File cacheFileContent)
                {
                    // Same success handling as the URL branch: close the dialog, then hand the
                    // downloaded file to the callback.
                    activity.hideProgressDialog();
                    // 下载成功
                    activity.runOnSafeUiThread(() -> callback.onFileReady(cacheFileContent, taskOutput.isLocal()));
                }

                @Override
                public void onProgress(long currentSize, long totalSize)
                {
                    // Same percentage formula as the URL branch, for example 3 of 4 MB gives 75%.
                    String text = activity.getString(StringRes.downloading_progress, (currentSize * 100 / totalSize) + "%");
                    activity.showProgressDialog(text);
                }

                @Override
                public void onFailure(int errorCode, String message, File cacheFileContent)
                {
                    // 下载远程文件失败
                    activity.hideProgressDialog();
                    activity.toastError(StringRes.download_failed);
                }
            });
        }
    }

    /**
     * Shows a one-button alert with a text description built from the file's absolute path by
     * ErrorUtils.describeFile.
     */
    public final void showFileInfo(File file, boolean isLocal)
    {
        // The event is logged before the file check, so it is counted even when the file is then
        // rejected.
        Analytics.getInstance().logEvent(activity, "point_173");

        if (rejectInvalidFile(file))
        {
            return;
        }

        String filePath = file.getAbsolutePath();
        String description = ErrorUtils.describeFile(activity, filePath);
        activity.alert(activity.getString(StringRes.file_info), description, activity.getString(StringRes.confirm));
    }

    /**
     * Returns true when FileTypes judges the file invalid, after logging an event and showing a
     * toast; callers return at once on true, so the toast is the only feedback the user gets.
     */
    public boolean rejectInvalidFile(File file)
    {
        boolean ret = FileTypes.isInvalid(file);
        if (ret)
        {
            Analytics.getInstance().logEvent(activity.getApp(), "point_168");
            activity.toast(StringRes.invalid_file);
        }
        return ret;
    }

    /**
     * Offers where to save the file; the list has two or three entries depending on whether a save
     * location has already been chosen in the app.
     */
    public final void showFileActionDialog(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        // The remembered location decides only which labels are listed; the click handler below
        // checks it again.
        MediaSource mediaSource = activity.getApp().getSelectedSource();

        String[] items;

        // No remembered location: index 0 opens the location chooser and index 1 is cancel.
        if (mediaSource == null)
        {
            items = new String[] {
                context.getString(StringRes.choose_save_location),
                context.getString(StringRes.cancel)
            };
        }
        else
        {
            // With a remembered location: index 0 saves there directly, index 1 opens the chooser
            // and index 2 is cancel.
            items = new String[] {
                context.getString(StringRes.save_to_selected_location),
                context.getString(StringRes.choose_save_location),
                context.getString(StringRes.cancel)
            };

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringRes.save_to);
        // The handler reads the selected source again at click time, so indices are mapped by the
        // current state; cancel and any other index fall through without doing anything.
        builder.setItems(items, (d, w) -> {
            if (activity.getApp().getSelectedSource() == null)
            {
                if (w == 0)
                {
                    // The file is stored before the chooser opens because the chosen folder comes
                    // back later through onPickResult with request code 1, which saves
                    // pendingFile.
                    pendingFile = file;
                    activity.setFilterType(1);
                }
            }
            else
            {
                if (w == 0)
                {
                    // Saves straight into the remembered location without touching pendingFile.
                    MediaListAdapter.saveFile(activity, file, activity.getApp().getSelectedSource());
                }
                else if (w == 1)
                {
                    pendingFile = file;
                    activity.setFilterType(1);
                }
            }
        });
        // The dialog has no explicit buttons; choosing an item closes it.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles the folder chooser's result: only request code 1 with a successful, non-empty result
     * saves anything, and only the first element of the list is read, as a Uri.
     */
    public void onPickResult(int requestCode, boolean success, boolean hasResult, List list)
    {
        if (success && hasResult && list.size() > 0)
        {
            Uri uri = (Uri) list.get(0);
            // 选择保存目录后，保存待处理的文件
            if (requestCode == 1)
            {
                MediaSource mediaSource;
                // A file Uri is turned into a source through its path, any other Uri through the
                // context; either may yield null.
                if (UriUtils.isFileUri(uri))
                {
                    mediaSource = MediaSource.fromFile(new File(uri.getPath()));
                }
                else
                {
                    mediaSource = MediaSource.fromUri(context, uri);
                }
                // When no source can be built, nothing is saved, the remembered location stays as
                // it was and pendingFile is kept.
                if (mediaSource != null)
                {
                    // Remembering the choice makes the next showFileActionDialog offer the
                    // three-entry menu with a direct save.
                    activity.getApp().setSelectedSource(mediaSource);
                    MediaSource selectedSource = mediaSource;
                    // pendingFile is read when the posted task runs, not when it is posted, so a
                    // newer value set in between would be the one saved.
                    activity.runOnSafeUiThread(() -> MediaListAdapter.saveFile(activity, pendingFile, selectedSource));
                }
            }
        }
    }

    /**
     * Opens the playlist-making screen for a video or audio file; the file is checked, then its
     * existence is confirmed off the calling path before the screen starts.
     */
    public final void openMakeM3U8(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        // 只判断是不是视频或音频文件
        if (!FileTypes.isVideo(file.getName()))
        {
            // Reached only for non-video files, so a video passes without this check, an audio
            // file passes through it, and anything else is rejected with a warning toast.
            if(rejectNonAudio(file))
            {
                return;
            }
        }

        // The dialog covers the gap until the background task below runs.
        activity.showProgressDialog();
        // The dialog is hidden first in every case; if the file no longer exists nothing else
        // happens and no message is shown.
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                // The path is passed as a single string under "KVFP", and the records screen is
                // finished right after the new screen starts.
                Intent it = new Intent(activity, CMakeM3U8Activity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Asks before deleting the task's record; deleteRecord runs only from the confirm button, and
     * cancel just closes the alert.
     */
    public final void showConfirmAlert(TaskInfo taskInfo)
    {
        Analytics.getInstance().logEvent(activity.getApp(), "point_169");
        activity.alert(StringRes.delete_record_title, StringRes.delete_record_message, StringRes.confirm, (d, w) -> activity.deleteRecord(taskInfo), StringRes.cancel);
    }

    /**
     * Opens the transcoding screen for a video file; unlike the other editors it receives the path
     * inside a one-element String array.
     */
    public final void openTranscode(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CTranscodeActivity.class);
                // The array extra uses the key "KSFPS", so the receiving screen reads a list of
                // paths even for one file.
                it.putExtra("KSFPS", new String[]{file.getAbsolutePath()});
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the duration clipping screen for a video file, with the same check, background
     * existence test and finish as the other editors.
     */
    public final void openClipDuration(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CClipDurationActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the cropping screen for a video file; non-video files stop at rejectNonVideo with a
     * warning toast.
     */
    public final void openCropView(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CCropViewActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the add-watermark screen for a video file, passing its absolute path under "KVFP".
     */
    public final void openWatermarkAdd(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CWatermarkAddActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the watermark removal screen for a video file; reached from tool menu index 7.
     */
    public final void openWatermarkRemove(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CWatermarkRemoveActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the split screen for a video file; a file deleted between download and launch is
     * skipped without a message.
     */
    public final void openSplit(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CSplitActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the merge screen with this video as its starting file.
     */
    public final void openVideoMerge(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CVideoMergeActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the audio mixing screen; despite working on sound it requires a video file, so a pure
     * audio file is rejected here.
     */
    public final void openAudioMix(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CAudioMixActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the audio track screen for a video file; reached from tool menu index 8.
     */
    public final void openAudioTracks(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CAudioTracksActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the sync screen for a video file, finishing the records screen once it starts.
     */
    public final void openSync(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CSyncActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the fade screen for a video file; reached from tool menu index 20.
     */
    public final void openFade(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CFadeActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }



    /**
     * Opens the aspect ratio screen for a video file; reached from tool menu index 9.
     */
    public final void openAspectRatio(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CAspectRatioActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the mosaic screen for a video file; reached from tool menu index 17.
     */
    public final void openMosaic(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CMosaicActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the subtitle screen for a video file; reached from tool menu index 22.
     */
    public final void openSubtitle(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CSubtitleActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the reverse screen for a video file; reached from tool menu index 13.
     */
    public final void openReverse(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CReverseActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the video-to-image screen for a video file; reached from tool menu index 16.
     */
    public final void openVideoToImage(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CVideoToImageActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the rotation screen for a video file; reached from tool menu index 11.
     */
    public final void openRotation(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CRotationActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the tempo screen for a video file; reached from tool menu index 12.
     */
    public final void openTempo(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CTempoActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the flip screen for a video file; reached from tool menu index 10.
     */
    public final void openFlip(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CFlipActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the cover screen for a video file; reached from tool menu index 23.
     */
    public final void openVideoCover(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (rejectNonVideo(file))
        {
            return;
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CVideoCoverActivity.class);
                it.putExtra("KVFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the speech-to-text screen for a video or audio file, passing the path as a single
     * string under "KSFP" rather than "KVFP".
     */
    public final void openSpeechToText(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        // Video files skip the audio check; other files must be audio or the action stops with a
        // warning toast.
        if (!FileTypes.isVideo(file.getName()))
        {
            if(rejectNonAudio(file))
            {
                return;
            }
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CSTTActivity.class);
                it.putExtra("KSFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Opens the CMd5ChangeActivity screen for a video or audio file, using the same "KSFP" extra
     * and the same video-or-audio check as speech to text.
     */
    public final void openMd5Change(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        if (!FileTypes.isVideo(file.getName()))
        {
            if(rejectNonAudio(file))
            {
                return;
            }
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            activity.hideProgressDialog();
            if (FileTypes.exists(file))
            {
                Intent it = new Intent(activity, CMd5ChangeActivity.class);
                it.putExtra("KSFP", file.getAbsolutePath());
                activity.startActivity(it);
                activity.finish();
            }
        });
    }

    /**
     * Returns false only when the task can supply a file; every true result has already shown one
     * error toast, so callers simply return. Status names are compared ignoring case, for example
     * "success" and "Success" both pass.
     */
    public boolean checkTaskResult(TaskInfo taskInfo)
    {
        // A missing task is reported separately from a failed one.
        if (taskInfo == null)
        {
            activity.toastError(StringRes.task_not_found);
            return true;
        }

        // Success alone is not enough: an empty or null output list falls through to the checks
        // below and finally to the generic failure toast.
        if ("SUCCESS".equalsIgnoreCase(taskInfo.getStatus()) && taskInfo.getOutputs() != null && taskInfo.getOutputs().size() > 0)
        {
            return false;
        }

        if ("CANCEL".equalsIgnoreCase(taskInfo.getStatus()))
        {
            activity.toastError(StringRes.task_canceled);
            return true;
        }

        if ("DELETED".equalsIgnoreCase(taskInfo.getStatus()))
        {
            activity.toastError(StringRes.task_deleted);
            return true;
        }

        // These four statuses all share the not-finished message.
        if ("CREATING".equalsIgnoreCase(taskInfo.getStatus()) || "READY".equalsIgnoreCase(taskInfo.getStatus())
            || "PROCESSING".equalsIgnoreCase(taskInfo.getStatus()) || "DONE".equalsIgnoreCase(taskInfo.getStatus()))
        {
            activity.toastError(StringRes.task_not_finished);
            return true;
        }

        if ("FAILD".equalsIgnoreCase(taskInfo.getStatus()))
        {
            activity.toastError(StringRes.task_failed);
            return true;
        }

        // Any status not listed above, including a null status, ends with the same failure
        // message.
        activity.toastError(StringRes.task_failed);
        return true;
    }

    /**
     * Chooses how to open the file by name: text and lyric files go to the built-in reader, video
     * and audio to the built-in player, and anything else to an outside app.
     */
    public final void openTextOrMedia(File file, boolean isLocal)
    {
        // When the file falls through to openWithExternalApp, that method logs this event again,
        // so such opens are counted twice.
        Analytics.getInstance().logEvent(activity, "point_171");

        if (rejectInvalidFile(file))
        {
            return;
        }

        String fileName = file.getName();
        // The match ignores case and surrounding spaces, so "Notes.TXT" opens in the reader.
        if (fileName.toLowerCase().trim().endsWith(".txt") || fileName.toLowerCase().trim().endsWith(".lrc"))
        {
            TextReaderLauncher.open(activity, file.getAbsolutePath(), fileName, AdTxtReaderActivity.class);
            return;
        }

        if (FileTypes.isVideo(fileName) || FileTypes.isAudio(fileName))
        {
            activity.showProgressDialog();
            // The player is started from the background task and the dialog is hidden after that
            // call returns.
            AsyncExecutor.execute(() -> {
                XgmPlayerActivity.play(activity, file.getAbsolutePath(), file.getName());
                activity.hideProgressDialog();
            });
            return;
        }

        openWithExternalApp(file, isLocal);
    }

    /**
     * Hands the file to another app through a FileProvider Uri with a MIME type chosen from its
     * extension.
     */
    public final void openWithExternalApp(File file, boolean isLocal)
    {
        Analytics.getInstance().logEvent(activity, "point_171");

        if (rejectInvalidFile(file))
        {
            return;
        }

        // getUriForFile sits outside the try block, so any exception it throws reaches the caller
        // instead of being printed.
        Uri uri = FileProvider.getUriForFile(context, activity.getString(StringRes.file_provider_authority), file);

        try
        {
            String ext = FileTypes.getExtension(file.getName());

            if (FileTypes.videoExtensions.contains(ext))
            {
                AppUtils.openFile(activity, uri, "video/*");
            }
            else if (FileTypes.audioExtensions.contains(ext))
            {
                AppUtils.openFile(activity, uri, "audio/*");
            }
            else if (FileTypes.imageExtensions.contains(ext))
            {
                AppUtils.openFile(activity, uri, "image/*");
            }
            else if (StringUtils.isNotEmpty(ext) && ext.trim().toLowerCase().endsWith(".zip"))
            {
                AppUtils.openFile(activity, uri, "application/zip");
            }
            else if (StringUtils.isNotEmpty(ext) && ext.trim().toLowerCase().endsWith(".txt"))
            {
                AppUtils.openFile(activity, uri, "text/plain");
            }
            else
            {
                AppUtils.openFile(activity, uri, "*/*");
            }
        }
        catch (Exception e)
        {
            // A failure to open is only printed to the log, and the interstitial is still
            // scheduled below.
            e.printStackTrace();
        }

        activity.showInterstitialNextResume();
    }

    /**
     * Saves the file through the activity's phone storage saver, updating the dialog with the
     * reported percentage.
     */
    public final void saveToPhoneStorage(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        activity.showProgressDialog();
        activity.saveFileToPhoneStorage(file, new FileSaver.Callback() {
            @Override
            public void onProgress(int percent) {
                activity.showProgressDialog(percent + "%");
            }

            @Override
            public void onResult(int code, String message, Uri uri) {
                // Result code 0 is success and 2 is failure with its message appended; any other
                // code shows no toast, but the dialog is still closed.
                if (code == 0)
                {
                    activity.toastSuccess(StringRes.save_success);
                }
                else if (code == 2)
                {
                    activity.toastError(activity.getString(StringRes.save_failed) + " " + message);
                }
                activity.hideProgressDialog();
            }
        });
    }

    /**
     * Shares the file either through the app's own share dialog or through the system share sheet,
     * depending on size and type.
     */
    public final void shareFile(File file, String remoteUrl, boolean isLocal)
    {
        Analytics.getInstance().logEvent(activity, "point_170");

        if (rejectInvalidFile(file))
        {
            return;
        }

        // The own dialog is used only for existing video, audio, image or .txt files under 20 *
        // 1024 * 1024 = 20,971,520 bytes; for example a 15 MB clip uses it and a 25 MB clip goes
        // to the system sheet.
        if (FileTypes.exists(file) && file.length() < 20 * 1024 * 1024L && (FileTypes.isVideo(file.getName()) || FileTypes.isAudio(file.getName()) || FileTypes.isImage(file.getName()) || file.getName().strip().toLowerCase().endsWith(".txt")))
        {
            // The remote URL is passed only for files that are not local.
            ShareDialog.open(activity, file, isLocal ? null : remoteUrl);
            return;
        }

        // Same MIME choice as openWithExternalApp, but without a try block, so errors from
        // building the Uri or sharing reach the caller.
        Uri uri = FileProvider.getUriForFile(context, activity.getString(StringRes.file_provider_authority), file);
        String ext = FileTypes.getExtension(file.getName());
        if (FileTypes.videoExtensions.contains(ext))
        {
            ShareUtils.shareUri(activity, uri, "video/*");
        }
        else if (FileTypes.audioExtensions.contains(ext))
        {
            ShareUtils.shareUri(activity, uri, "audio/*");
        }
        else if (FileTypes.imageExtensions.contains(ext))
        {
            ShareUtils.shareUri(activity, uri, "image/*");
        }
        else if (StringUtils.isNotEmpty(ext) && ext.trim().toLowerCase().endsWith(".zip"))
        {
            ShareUtils.shareUri(activity, uri, "application/zip");
        }
        else if (StringUtils.isNotEmpty(ext) && ext.trim().toLowerCase().endsWith(".txt"))
        {
            ShareUtils.shareUri(activity, uri, "text/plain");
        }
        else
        {
            ShareUtils.shareUri(activity, uri, "*/*");
        }

        // The interstitial is scheduled only on the system share path, not after the app's own
        // dialog.
        activity.showInterstitialNextResume();
    }

    /**
     * Copies an audio or video file into the gallery on a background task and reports which kind
     * was saved.
     */
    public final void exportToGallery(File file, boolean isLocal)
    {
        if (rejectInvalidFile(file))
        {
            return;
        }

        // Audio files skip the video check; everything else must be video.
        if (!FileTypes.isAudio(file.getName()))
        {
            if (rejectNonVideo(file))
            {
                return;
            }
        }

        activity.showProgressDialog();
        AsyncExecutor.execute(() -> {
            try
            {
                // A null result from copyToGallery is treated as failure without any toast, and no
                // interstitial is scheduled.
                if (AppUtils.copyToGallery(activity.getApp(), file) != null)
                {
                    activity.toastSuccess(FileTypes.isAudio(file.getName()) ? StringRes.audio_saved_to_gallery : StringRes.video_saved_to_gallery);
                    activity.showInterstitialNextResume();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Placed after the try/catch so the dialog closes whether the copy succeeded, returned
            // null or threw.
            activity.hideProgressDialog();
        });
    }

    /**
     * Returns true to reject the file, showing a warning toast in that case; the local named valid
     * holds that reject result, so true means not a video. A null file is rejected as well.
     */
    public boolean rejectNonVideo(File file)
    {
        boolean valid;

        if (file == null)
        {
            activity.toastWarning(StringRes.unsupported_file_type);
            valid = true;
        }
        else
        {
            valid = !FileTypes.isVideo(file.getName());
            if (valid) activity.toastWarning(StringRes.unsupported_file_type);
        }

        return valid;
    }

    /**
     * Same rule as rejectNonVideo but for audio: true means the file is null or not audio, and a
     * warning has been shown.
     */
    public boolean rejectNonAudio(File file)
    {
        boolean valid;

        if (file == null)
        {
            activity.toastWarning(StringRes.unsupported_file_type);
            valid = true;
        }
        else
        {
            valid = !FileTypes.isAudio(file.getName());
            if (valid) activity.toastWarning(StringRes.unsupported_file_type);
        }

        return valid;
    }

    /**
     * Shows the tool list; each index must line up with the order of ToolMenuItems.items. Most
     * entries first fetch the file with runWithLocalFile, index 3 only shows a not-available
     * message, and index 6 deletes without needing the file. Indices beyond 25 do nothing.
     */
    public final void showToolMenu(TaskInfo taskInfo)
    {
        new AlertDialog.Builder(activity)
            .setItems(ToolMenuItems.items, (d, w) -> {
                switch (w)
                {
                    // Entries 0 to 2 save, export to the gallery or open in another app once the
                    // file is ready.
                    case 0:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            saveToPhoneStorage(file, isLocal);
                        });
                        break;
                    case 1:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            exportToGallery(file, isLocal);
                        });
                        break;

                    case 2:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openWithExternalApp(file, isLocal);
                        });
                        break;

                    // This entry never downloads anything; it only reports that the feature is not
                    // available.
                    case 3:
                        activity.toastInfo(StringRes.not_available);
                        break;

                    // Save location choice; needs the local file because the chosen save is made
                    // from it.
                    case 4:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            showFileActionDialog(file, isLocal);
                        });
                        break;

                    case 5:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            showFileInfo(file, isLocal);
                        });
                        break;

                    // Deletion works on the task record itself, so no download is triggered.
                    case 6:
                        showConfirmAlert(taskInfo);
                        break;

                    case 7:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openWatermarkRemove(file, isLocal);
                        });
                        break;

                    case 8:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openAudioTracks(file, isLocal);
                        });
                        break;

                    case 9:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openAspectRatio(file, isLocal);
                        });
                        break;

                    case 10:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openFlip(file, isLocal);
                        });
                        break;

                    case 11:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openRotation(file, isLocal);
                        });
                        break;

                    case 12:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openTempo(file, isLocal);
                        });
                        break;

                    case 13:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openReverse(file, isLocal);
                        });
                        break;

                    case 14:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openSplit(file, isLocal);
                        });
                        break;

                    case 15:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openMakeM3U8(file, isLocal);
                        });
                        break;

                    case 16:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openVideoToImage(file, isLocal);
                        });
                        break;

                    case 17:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openMosaic(file, isLocal);
                        });
                        break;

                    case 18:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openAudioMix(file, isLocal);
                        });
                        break;

                    case 19:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openVideoMerge(file, isLocal);
                        });
                        break;

                    case 20:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openFade(file, isLocal);
                        });
                        break;

                    case 21:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openSync(file, isLocal);
                        });
                        break;

                    case 22:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openSubtitle(file, isLocal);
                        });
                        break;

                    case 23:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openVideoCover(file, isLocal);
                        });
                        break;

                    case 24:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openMd5Change(file, isLocal);
                        });
                        break;

                    case 25:
                        runWithLocalFile(taskInfo, (file, isLocal) -> {
                            openSpeechToText(file, isLocal);
                        });
                        break;
                }
            })
            .setNegativeButton(StringRes.cancel, null).show();
    }

    /**
     * Casts every list item to TaskInfo, so this adapter expects only task items, whatever the row
     * type.
     */
    @Override
    public void bindView(ListHolder holder, ListItem listItem, int position, int itemType)
    {
        bindItemViews(holder, (TaskInfo) listItem, position, itemType);
    }

    /**
     * Fills one row by its item type: 0 is a task record with its buttons, 1 a progress tip, 2 an
     * ad container and 3 an empty-list tip. Other types are left untouched.
     */
    public void bindItemViews(ListHolder holder, TaskInfo taskInfo, int position, int itemType)
    {
        switch (itemType)
        {
            case 0:
            {
                TextView tvDuration = (TextView) holder.findView(R.id.tvDuration);
                TextView tvMessage = (TextView) holder.findView(R.id.tvMessage);
                TextView tvDate = (TextView) holder.findView(R.id.tvDate);
                TextView tvVideoInfo = (TextView) holder.findView(R.id.tvVideoInfo);
                TextView tvAudioInfo = (TextView) holder.findView(R.id.tvAudioInfo);


                View btnClipDuration = holder.findView(R.id.btnClipDuration);
                View btnCrop = holder.findView(R.id.btnCrop);
                View btnAddWatermark = holder.findView(R.id.btnAddWatermark);
                View btnExportOne = holder.findView(R.id.btnExportOne);
                View btnShare = holder.findView(R.id.btnShare);
                View btnOpen = holder.findView(R.id.viwOpen);
                View btnMore = holder.findView(R.id.btnMore);

                View tvVIPFlag = holder.findView(R.id.tvVIPFlag);
                View vipElement = holder.findView(R.id.vipElement);

                TextView tvExt = (TextView) holder.findView(R.id.tvExt);
                TextView tvName = (TextView) holder.findView(R.id.tvName);
                TextView tvSize = (TextView) holder.findView(R.id.tvSize);
                TextView tvStatus = (TextView) holder.findView(R.id.tvStatus);
                ImageView ivThumb = (ImageView) holder.findView(R.id.ivThumb);


                // Listeners are set again on every bind and capture this row's task, so a reused
                // holder always acts on the task it currently shows.
                btnClipDuration.setOnClickListener((v) -> {
                    runWithLocalFile(taskInfo, (file, isLocal) -> {
                        openClipDuration(file, isLocal);
                    });
                });

                btnCrop.setOnClickListener((v) -> {
                    runWithLocalFile(taskInfo, (file, isLocal) -> {
                        openCropView(file, isLocal);
                    });
                });

                btnAddWatermark.setOnClickListener((v) -> {
                    runWithLocalFile(taskInfo, (file, isLocal) -> {
                        openWatermarkAdd(file, isLocal);
                    });
                });

                btnExportOne.setOnClickListener((v) -> {
                    runWithLocalFile(taskInfo, (file, isLocal) -> {
                        openTranscode(file, isLocal);
                    });
                });

                // Shares the downloaded or cached file and, for remote outputs, the remote URL of
                // the first output.
                btnShare.setOnClickListener((v) -> {
                    runWithLocalFile(taskInfo, (file, isLocal) -> {
                        String remoteUrl;

                        // By the time this callback runs, checkTaskResult has required a non-empty
                        // output list, so the first branch is the one normally taken.
                        if (taskInfo.getOutputs() != null && taskInfo.getOutputs().size() > 0)
                        {
                            TaskOutput taskOutput = taskInfo.getOutputs().get(0);
                            remoteUrl = taskOutput.getRemoteUrl();
                        }
                        else
                        {
                            remoteUrl = null;
                        }

                        shareFile(file, remoteUrl, isLocal);
                    });

                });

                btnOpen.setOnClickListener((v) -> {
                    runWithLocalFile(taskInfo, (file, isLocal) -> {
                        openTextOrMedia(file, isLocal);
                    });
                });

                btnMore.setOnClickListener(v -> {
                   showToolMenu(taskInfo);
                });


                // Both VIP views are shown or hidden together from the same flag.
                boolean isVip = taskInfo.isVip();
                tvVIPFlag.setVisibility(isVip ? View.VISIBLE : View.GONE);
                vipElement.setVisibility(isVip ? View.VISIBLE : View.GONE);

                // Defaults shown when a task has neither output nor input: a bracketed no-name
                // label, "<nil>" text fields and a gray extension badge.
                String name = "[" + context.getString(StringRes.no_name) + "]";
                String ext = "--";
                String extText = "<nil>";
                Integer extColor = Color.GRAY;
                String duration = "<nil>";
                String date = "<nil>";
                String videoInfo = "<nil>";
                String audioInfo = "<nil>";
                String size = "<nil>";
                // Only the first output and the first input are used; a null or empty list counts
                // as none.
                TaskOutput taskOutput = taskInfo.getOutputs() == null || taskInfo.getOutputs().size() <= 0 ? null : taskInfo.getOutputs().get(0);
                TaskInput taskInput = taskInfo.getInputs() == null || taskInfo.getInputs().size() <= 0 ? null : taskInfo.getInputs().get(0);

                // An output wins over an input; the input branch fills only name, extension, color
                // and date, so the media fields stay "<nil>".
                if (taskOutput != null)
                {
                    // The name is the last path segment and the extension is what follows its last
                    // dot, for example "out/clip.final.mp4" gives "clip.final.mp4" and "mp4"; a
                    // name without a dot keeps the extension "--".
                    name = taskOutput.getPath();
                    if (name.contains("/"))
                    {
                        name = name.substring(name.lastIndexOf("/") + 1);
                    }
                    if (name.contains("."))
                    {
                        ext = name.substring(name.lastIndexOf(".") + 1);
                    }

                    if (ext.trim().toLowerCase().endsWith("txt"))
                    {

                    }
                    // Colors are looked up by the upper-case extension, for example "mp4" becomes
                    // "MP4"; with no entry the color becomes 0, which is Color.TRANSPARENT, not
                    // the gray default.
                    extColor = AppFileUtils.extensionColors.get(ext.toUpperCase().trim());
                    if (extColor == null)
                    {
                        extColor = 0;
                    }
                    extText = ext;

                    // Each missing media value falls back to "<nil>" on its own, so one missing
                    // field does not hide the others.
                    size = taskOutput.getSize() != null ? FileTypes.formatSize(taskOutput.getSize()) : "<nil>";
                    duration = taskOutput.getDuration() != null ? FormatUtils.formatDuration(taskOutput.getDuration()) : "<nil>";
                    String videoCodec = StringUtils.hasText(taskOutput.getVideoCodec()) ? taskOutput.getVideoCodec() : "<nil>";

                    String width = "<nil>";
                    if (taskOutput.getWidth() != null)
                    {
                        width = taskOutput.getWidth() + "";
                    }

                    String height = "<nil>";
                    if (taskOutput.getHeight() != null)
                    {
                        height = taskOutput.getHeight() + "";
                    }

                    // Frame rate is shown with two decimals, for example 29.97003 becomes "29.97".
                    String fps = taskOutput.getFps() != null ? StringUtils.format("%.2f", taskOutput.getFps()) : "<nil>";
                    String videoBitrate = "<nil>";

                    if (taskOutput.getVideoBitrate() != null)
                    {
                        // The stored bitrate is divided by 1000 to be shown in kbps.
                        videoBitrate = taskOutput.getVideoBitrate() / 1000 + "";
                    }

                    // Produces text such as "h264, 1920x1080, 29.97fps, 4500 kbps", with "<nil>"
                    // in place of any missing part.
                    videoInfo = videoCodec + ", " + width + "x" + height + ", " + fps + "fps, " + videoBitrate + " kbps";

                    String audioCodec = StringUtils.hasText(taskOutput.getAudioCodec()) ? taskOutput.getAudioCodec() : "<nil>";

                    String sampleRate = "<nil>";
                    if (taskOutput.getSampleRate() != null)
                    {
                        sampleRate = taskOutput.getSampleRate() + "";
                    }

                    String audioBitrate = "<nil>";
                    if (taskOutput.getAudioBitrate() != null)
                    {
                        audioBitrate = taskOutput.getAudioBitrate() / 1000 + "";
                    }

                    String channelLayout = "<nil>";
                    if (taskOutput.getChannelLayout() != null)
                    {
                        channelLayout = Format.getChannelLayoutString(activity, taskOutput.getChannelLayout());
                    }

                    // Produces text such as "aac, 44100 HZ, 128kbps, " followed by the layout name
                    // from Format.getChannelLayoutString.
                    audioInfo = audioCodec + ", " + sampleRate + " HZ, " + audioBitrate + "kbps, " + channelLayout;

                    // Duration is written here and again for every row below, so reused holders
                    // never keep the text set last.
                    tvDuration.setText(duration);
                    // Only the time of day is shown; the date part of the creation time is left
                    // out.
                    date = StringUtils.formatDate(taskOutput.getCreatedAt(), "HH:mm:ss");

                }
                else if (taskInput != null)
                {
                    name = taskInput.getPath();
                    if (name.contains("/"))
                    {
                        name = name.substring(name.lastIndexOf("/") + 1);
                    }
                    if (name.contains("."))
                    {
                        ext = name.substring(name.lastIndexOf(".") + 1);
                    }

                    extColor = AppFileUtils.extensionColors.get(ext.toUpperCase().trim());
                    if (extColor == null)
                    {
                        extColor = 0;
                    }
                    extText = ext;

                    // With no output, the task's own creation time is shown instead of an output
                    // time.
                    date = StringUtils.formatDate(taskInfo.getCreatedTime(), "HH:mm:ss");
                }

                // Every view is set on each bind, with defaults when data is missing, so a reused
                // holder never shows values from an earlier task.
                tvExt.setText(extText);
                tvExt.setBackgroundColor(extColor);
                tvName.setText(name);
                tvSize.setText(size);
                tvDuration.setText(duration);
                tvVideoInfo.setText(videoInfo);
                tvAudioInfo.setText(audioInfo);
                tvDate.setText(date);
                // The status line depends only on the VIP flag, not on the task's processing
                // status.
                tvStatus.setText(taskInfo.isVip() ? StringRes.vip_task : StringRes.normal_task);

                // Both buttons are made visible on every bind, so a holder reused from a row where
                // they were hidden shows them again.
                btnShare.setVisibility(View.VISIBLE);
                btnOpen.setVisibility(View.VISIBLE);

                break;
            }

            case 1:
            {
                // Progress rows show only the task's progress text.
                holder.setText(R.id.tvTip, taskInfo.getProgressText());
                break;
            }

            case 2:
            {
                // Old children are removed first so ads do not pile up in a container that is
                // bound again.
                ViewGroup container = (ViewGroup) holder.getItemView();
                container.removeAllViews();
                activity.showFlowAd(container);
                break;
            }

            case 3:
            {
                // Shown when the list has nothing to display.
                holder.setTextRes(R.id.tvTip, StringRes.no_data);
                break;
            }
        }

    }
}
