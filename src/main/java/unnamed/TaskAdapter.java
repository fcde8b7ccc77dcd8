/*
 * Binds a Task to one row of the tasks list. The row shows a name, a status string chosen from the
 * task's state, and a progress bar.
 */
package unnamed;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * Rows of the tasks screen: the input's name, the state (1 waiting, 2 running, 3 failed, 4 done)
 * and the progress of the running task.
 */
public class TaskAdapter extends AlbumListAdapter {

    public TaskAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(ListHolder holder, Object item, int position) {
        Task task = (Task) item;
        TextView nameText = holder.getView(ResIds.tv_name);
        TextView statusText = holder.getView(ResIds.tv_status);
        ProgressBar progressBar = holder.getView(ResIds.d2);

        // A task with no input path shows its command as the name. Otherwise the row shows only
        // the input's file name, without its folders.
        nameText.setText(task.inputPath == null ? task.command : new File(task.inputPath).getName());
        int status;
        // Any state other than 2, 3 or 4 reads as waiting, including Task's initial 1.
        switch (task.getState()) {
            case 2:
                status = StringRes.status_processing;
                break;
            case 3:
                status = StringRes.status_failed;
                break;
            case 4:
                status = StringRes.status_done;
                break;
            default:
                status = StringRes.status_waiting;
                break;
        }
        statusText.setText(status);
        // A done task fills the bar to 100 whatever it last reported. Other states show the stored
        // percent, so a failed task keeps the point where it stopped.
        progressBar.setProgress(task.getState() == 4 ? 100 : task.progress);
    }
}
