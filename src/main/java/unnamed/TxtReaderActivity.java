/*
 * Screen that reads the file named by the launcher's path extra on a background thread and shows
 * its whole contents. The name extra becomes the title, or the path when the name is empty. A
 * missing path closes the screen at once with an error.
 */
package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Shows a text file (TextReaderLauncher's "path" and "name" extras) read as UTF-8 in a scrolling
 * TextView.
 */
public class TxtReaderActivity extends BaseActivity {
    public ViewGroup bannerContainer = null;
    public TextView contentText = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_txt_reader);
        initToolbar();

        bannerContainer = getView(ViewIds.banner_container);
        contentText = getView(ViewIds.tv_content);

        String path = getIntent().getStringExtra(TextReaderLauncher.EXTRA_PATH);
        String name = getIntent().getStringExtra(TextReaderLauncher.EXTRA_NAME);
        if (StringUtils.isEmpty(path)) {
            toastError(StringRes.invalid_parameter);
            finish();
            return;
        }
        setTitle(StringUtils.isEmpty(name) ? path : name);

        // Reading runs off the UI thread and the result is set back on it. A null from readText
        // shows an error instead of text.
        AsyncExecutor.execute(() -> {
            String text = readText(path);
            runOnSafeUiThread(() -> {
                if (text == null) {
                    toastError(StringRes.file_open_failed);
                } else {
                    contentText.setText(text);
                }
            });
        });
    }

    /**
     * Collects every byte before decoding, so a UTF-8 character split across two 8192-byte reads
     * still decodes whole. It returns null on any exception, such as a missing file.
     */
    public static String readText(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
