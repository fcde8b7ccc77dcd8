package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream with start, progress and result callbacks (on the copying thread). The total
 * is what the input reports as available at the start; progress is reported only when it is
 * known.
 */
public final class StreamCopier {

    public interface Callback {
        void onStart(Object input, Object output);

        void onProgressUpdate(Object input, Object output, long progress, long total);

        void onResult(boolean result, Object input, Object output);
    }

    private StreamCopier() {
    }

    public static boolean copy(InputStream in, OutputStream out, Callback callback) {
        boolean ok = false;
        try {
            long total = in.available();
            if (callback != null) callback.onStart(in, out);
            byte[] buf = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (callback != null && total > 0) callback.onProgressUpdate(in, out, Math.min(done, total), total);
            }
            out.flush();
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) callback.onResult(ok, in, out);
        return ok;
    }
}
