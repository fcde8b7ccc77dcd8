package com.garrolix.vcompress.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garrolix.media.listeners.OnProcessingListener;
import com.garrolix.vcompress.CApp;

import java.io.File;
import java.util.List;

import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.MediaHelper;
import unnamed.RecordDao;
import unnamed.RecordItem;
import unnamed.Task;

/**
 * Runs the app's task list through the media engine, one task after another, off the main thread.
 * While it runs the app state is 1; tasks left waiting or running (an interrupted batch) are run
 * again on the next start. A task's output is copied from its temp file to the save folder and
 * recorded under the task's type.
 */
public class ProccessService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CApp app = CApp.getInstance();
        if (app.getStatus() != 1) {
            app.setStatus(1);
            AsyncExecutor.execute(() -> runTasks(app));
        }
        return START_NOT_STICKY;
    }

    public final void runTasks(CApp app) {
        List<Task> tasks = app.getTasksCopy();
        for (Task task : tasks) {
            if (task.getState() != 1 && task.getState() != 2) continue;
            task.setState(2);
            task.progress = 0;
            FileInfo info = task.inputPath == null ? null : MediaHelper.loadFileInfo(task.inputPath);
            double duration = info == null ? 0 : info.getDuration();
            boolean ok = MediaHelper.processVideo(task.command, new OnProcessingListener() {
                @Override
                public void onProcessBegin(String cmd) {
                }

                @Override
                public void onProcessUpdated(String msg, double time) {
                    // Seconds of output done against the input's duration, clamped to 0..100.
                    if (duration > 0) task.progress = (int) Math.max(0, Math.min(100, time * 100 / duration));
                }

                @Override
                public void onProcessEnd(String msg, boolean success, String cmd) {
                }

                @Override
                public boolean wantToStop(String cmd) {
                    return false;
                }
            });
            if (ok && task.outputPath != null) {
                File tmpFile = new File(task.outputPath);
                File outFile = AppFileUtils.createOutputFile(app, tmpFile.getName(), null, null);
                ok = FileTypes.copyFile(tmpFile, outFile);
                if (ok) {
                    RecordItem ri = new RecordItem();
                    ri.setType(task.type);
                    ri.setFile(outFile);
                    ri.setCreateTime(System.currentTimeMillis());
                    new RecordDao(app.getDatabase()).insert(ri);
                } else if (outFile.exists()) {
                    outFile.delete();
                }
                tmpFile.delete();
            }
            task.setState(ok ? 4 : 3);
        }
        app.setStatus(0);
        stopSelf();
    }
}
