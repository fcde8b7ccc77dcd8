/*
 * extract runs one background task. It first marks every selected file row as waiting, then
 * handles those rows in list order, each one blocking until its download or recording ends.
 * Downloads go through Downloader and are awaited with a latch. Recordings run a script through
 * MediaHelper into a temp file, which is then copied out. All row states and progress reach
 * ExtractCallback from that thread, and the finish call carries the number of saved files.
 */
package unnamed;

import com.garrolix.media.listeners.OnProcessingListener;
import com.garrolix.vcompress.CApp;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Fetches the selected file rows one after another on a worker thread: a file is downloaded into
 * the save folder, a stream is recorded by the media engine (copied as it comes). Each saved file
 * becomes a record of type 14 (live recording).
 */
public class ExtractorImpl implements Extractor {
    private final CApp app;
    private final ExtractCallback callback;

    public ExtractorImpl(CApp app, ExtractCallback callback) {
        this.app = app;
        this.callback = callback;
    }

    @Override
    public void extract(List<ExtractItem> list) {
        AsyncExecutor.execute(() -> {
            callback.onExtractStarted();
            callback.onStateChanged(ExtractState.STARTED);
            // Marking every row as waiting before any work starts lets the view show the whole
            // queue at once.
            for (ExtractItem item : list) {
                if (item.getType() == 0 && item.isSelected()) {
                    item.setState(1);
                    callback.onItemChanged(item);
                }
            }
            int success = 0;
            for (ExtractItem item : list) {
                // Dividers, titles and unselected files are skipped, so success counts only
                // selected file rows.
                if (item.getType() != 0 || !item.isSelected()) continue;
                item.setState(2);
                callback.onItemChanged(item);
                File file = item.isRecord() ? record(item) : download(item);
                if (file != null) {
                    RecordItem record = new RecordItem();
                    record.setType(14);
                    record.setFile(file);
                    record.setCreateTime(System.currentTimeMillis());
                    // A row counts as a success only after its record has been inserted.
                    new RecordDao(app.getDatabase()).insert(record);
                    success++;
                }
                // 3 means done and 4 means failed, matching the status text in ExtractAdapter.
                item.setState(file != null ? 3 : 4);
                callback.onItemChanged(item);
            }
            callback.onStateChanged(ExtractState.FINISHED);
            callback.onExtractFinished(success);
        });
    }

    /** The saved file, or null when the download failed. */
    private File download(ExtractItem item) {
        // The download below passes overwrite true and resume false, so any existing file at dest
        // is fetched again and replaced.
        File dest = AppFileUtils.createOutputFile(app, item.getName(), null, null);
        File[] result = new File[1];
        CountDownLatch done = new CountDownLatch(1);
        Downloader.download(item.getUrl(), dest, true, false, new DownloadCallback<File>() {
            @Override
            public void onProgress(long downloadedSize, long totalSize) {
                // Downloader calls this only when the total size is positive, so the division is
                // safe; for example, 512 of 2048 bytes shows 25%.
                item.setProgress(downloadedSize * 100 / totalSize + "%");
                callback.onItemChanged(item);
            }

            @Override
            public void onSuccess(File file) {
                result[0] = file;
                done.countDown();
            }

            // Failures arrive here through the default onFailure and onFailed chain, releasing the
            // latch with the result still null.
            @Override
            public void onError(int code, String msg, File file) {
                done.countDown();
            }
        });
        try {
            // Blocks this worker until the download's own background task calls back, which keeps
            // files to one at a time.
            done.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the current result is returned, which is null
            // if the download has not finished.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /** The recorded file, or null when the engine failed. */
    private File record(ExtractItem item) {
        // The engine writes into a temp file first; only a finished recording is copied to the
        // save folder.
        File temp = AppFileUtils.createTempFile(app, new File(item.getName()), null, ".mp4");
        // Fills the live_record_script_1 template with the stream address and the temp path, then
        // hands it to processVideo through encryptCmd.
        String cmd = StringUtils.format(AppFileUtils.getScript("live_record_script_1"), item.getUrl(), temp.getAbsolutePath());
        boolean ok = MediaHelper.processVideo(AppBaseActivity.encryptCmd(cmd), new OnProcessingListener() {
            @Override
            public void onProcessBegin(String cmd) {
            }

            @Override
            public void onProcessEnd(String cmd, boolean success, String log) {
            }

            @Override
            public void onProcessUpdated(String cmd, double time) {
                // The engine's reported time becomes the row's progress text.
                item.setProgress(FormatUtils.formatTime(time));
                callback.onItemChanged(item);
            }

            @Override
            public boolean wantToStop(String cmd) {
                // Never asks to stop, so a recording runs until the engine ends it.
                return false;
            }
        });
        File dest = null;
        if (ok) {
            dest = AppFileUtils.createOutputFile(app, item.getName(), null, ".mp4");
            // A failed copy deletes the partial output, and the row counts as failed.
            if (!FileTypes.copyFile(temp, dest)) {
                dest.delete();
                dest = null;
            }
        }
        // The temp file is deleted whether the recording and copy succeeded or not.
        temp.delete();
        return dest;
    }
}
