/*
 * Keeps one process-wide list of weak references to activities, so listing a screen never keeps a
 * closed one alive. add drops cleared entries before appending, and finishAll finishes each live
 * activity that is not already finishing, then empties the list. add and finishAll lock the
 * instance while they touch the list.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens created so far, weakly held, so the app can close them all on exit.
 */
public class ActivityStack
{
    private static ActivityStack instance = null;
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void add(Activity activity)
    {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = activities.size() - 1; i >= 0; i--)
        {
            if (activities.get(i).get() == null)
            {
                activities.remove(i);
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void finishAll()
    {
        for (WeakReference<Activity> ref : activities)
        {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing())
            {
                activity.finish();
            }
        }
        activities.clear();
    }
}
