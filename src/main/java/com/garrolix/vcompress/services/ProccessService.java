package com.garrolix.vcompress.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garrolix.media.listeners.OnProcessingListener;
import com.garrolix.vcompress.CApp;

import java.util.List;

import unnamed.AsyncExecutor;
import unnamed.MediaHelper;
import unnamed.Task;

/**
 * Runs the app's task list through the media engine, one task after another, off the main thread.
 * While it runs the app state is 1; tasks left waiting or running (an interrupted batch) are run
 * again on the next start.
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
            boolean ok = MediaHelper.processVideo(task.command, new OnProcessingListener() {
                @Override
                public void onProcessBegin(String cmd) {
                }

                @Override
                public void onProcessUpdated(String msg, double percent) {
                }

                @Override
                public void onProcessEnd(String msg, boolean success, String cmd) {
                }

                @Override
                public boolean wantToStop(String cmd) {
                    return false;
                }
            });
            task.setState(ok ? 4 : 3);
        }
        app.setStatus(0);
        stopSelf();
    }
}
