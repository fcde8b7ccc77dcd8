package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a text file (.txt, .lrc) in the given reader screen.
 */
public class TextReaderLauncher
{
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_NAME = "name";

    public static void open(Activity activity, String path, String name, Class<?> reader)
    {
        Intent intent = new Intent(activity, reader);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_NAME, name);
        activity.startActivity(intent);
    }
}
