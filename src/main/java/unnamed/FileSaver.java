/*
 * Saves a file or stream to a location the user picks through the system create-document screen.
 * saveFile or saveFileWithName open the file, and startCreateDocument stores the stream, callback,
 * context and size in fields and launches the picker. onActivityResult then matches the returned
 * request code and hands the chosen Uri to copyStreamTo through AsyncExecutor. These fields are
 * shared across the calls, so starting a second save before the first ends overwrites them; each
 * path finishes in reset. Callback result codes are 0 for success, 1 for cancel and 2 for errors.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class FileSaver {

  public static final Random RANDOM = new Random();

  /**
   * Stays -1 until a picker is launched; onActivityResult handles only the code stored here.
   */
  public int requestCode = -1;
  public Context context = null;
  public InputStream inputStream = null;
  /**
   * reset closes the stream only while this is true; saveFileWithName sets it for the file it
   * opens itself.
   */
  public boolean ownsStream = false;
  public Callback callback = null;
  /**
   * Total size, used as the divisor for the progress percent.
   */
  public long totalBytes = Long.MAX_VALUE;

  /**
   * Returns true whenever the request code is ours, even on cancel or error, so a true return
   * means the result belonged to this saver. On success the copy starts and reset runs when it
   * finishes; on every other outcome the callback hears code 1 or 2 and reset runs here.
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean isSucc = false;
    if (requestCode == this.requestCode) {
      isSucc = true;
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          Uri uri = data.getData();
          if (uri != null) {
            AsyncExecutor.execute(() -> copyStreamTo(uri));
          } else {
            Callback cb = callback;
            if (cb != null) {
              cb.onResult(2, "uri is null", null);
            }
            reset();
          }
        } else {
          Callback cb = callback;
          if (cb != null) {
            cb.onResult(2, "data is null", null);
          }
          reset();
        }
      } else {
        Callback cb = callback;
        if (resultCode == Activity.RESULT_CANCELED) {
          if (cb != null) {
            cb.onResult(1, "cancel", null);
          }
        } else {
          if (cb != null) {
            cb.onResult(2, "save faild", null);
          }
        }
        reset();
      }
    }
    return isSucc;
  }

  /**
   * Clears per-save state and nulls the callback field, so callers read the callback into a local
   * before calling this, as the failure paths do.
   */
  public final void reset() {
    callback = null;
    totalBytes = -1;
    if (ownsStream) {
      IoUtils.closeQuietly(inputStream);
    }
    ownsStream = false;
    inputStream = null;
  }

  public void saveFile(Activity activity, File file, Callback callback) {
    String fileName = file.getName();
    String mimeTyp = FileTypes.getMimeType(file);
    saveFileWithName(activity, fileName, mimeTyp, file, callback);
  }

  /**
   * On open failure the passed callback is used directly, since the field may be unset or still
   * hold a previous save's callback.
   */
  public void saveFileWithName(Activity activity, String fileName, String mimeType, File file, Callback callback) {
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(file);
    } catch (Exception e) {
      e.printStackTrace();
      reset();
      if (callback != null) {
        callback.onResult(2, "open file error", null);
      }
      return;
    }
    // Marked before handing off so that the reset ending the save closes this file.
    ownsStream = true;
    startCreateDocument(activity, fileName, mimeType, inputStream, file.length(), callback);
  }

  /**
   * An explicit fileSize wins; a null size is measured only when the stream is a FileInputStream.
   */
  public void startCreateDocument(Activity activity, String fileName, String mimeType, InputStream inputStream, Long fileSize, Callback callback) {
    if (activity == null || StringUtils.isEmpty(mimeType) || inputStream == null) {
      if (callback != null) {
        callback.onResult(2, "param error", null);
      }
      reset();
      return;
    }
    this.context = activity.getApplicationContext();
    this.inputStream = inputStream;
    this.callback = callback;
    totalBytes = -1;
    if (fileSize != null) {
      totalBytes = fileSize;
    } else {
      if (inputStream instanceof FileInputStream) {
        try {
          totalBytes = ((FileInputStream) inputStream).getChannel().size();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // A 0-byte file or an unmeasurable stream ends up as Long.MAX_VALUE, so progress reads 0
    // instead of dividing by zero.
    if (totalBytes <= 0) totalBytes = Long.MAX_VALUE;
    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType(mimeType);
    intent.putExtra(Intent.EXTRA_TITLE, fileName);
    // A fresh code for each launch lets onActivityResult tell this save's result apart from other
    // activity results.
    requestCode = RequestCodes.next();
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Needs context and inputStream set by startCreateDocument first. Copies in 4 KiB chunks, closes
   * the output in finally, then reports 0 with the Uri or 2, and always resets; a null output
   * stream from the resolver counts as a write error.
   */
  public final void copyStreamTo(Uri uri) {
    boolean ok = true;
    byte[] buff = new byte[1024 * 4];
    OutputStream os = null;
    try {
      os = context.getContentResolver().openOutputStream(uri);
      if (os == null) {
        ok = false;
      } else {
        long copyTotalBytes = 0;
        int len = 0;
        long startTime = 0;
        while ((len = inputStream.read(buff)) != -1) {
          copyTotalBytes += len;
          os.write(buff, 0, len);
          Callback cb = callback;
          if (cb != null) {
            // Report progress at most once per second
            if (System.currentTimeMillis() - startTime > 1000) {
              // startTime begins at 0, so the first chunk reports at once. Example: 2,000,000 of
              // 8,000,000 bytes gives 100 * 2,000,000 / 8,000,000 = 25; multiplying first in long
              // keeps integer precision.
              cb.onProgress((int) (100 * copyTotalBytes / totalBytes));
              startTime = System.currentTimeMillis();
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      ok = false;
    } finally {
      IoUtils.closeQuietly(os);
    }
    Callback cb = callback;
    if (ok) {
      if (cb != null) {
        cb.onResult(0, "ok", uri);
      }
    } else {
      if (cb != null) {
        cb.onResult(2, "write file error", null);
      }
    }
    reset();
  }

  /**
   * onResult receives a Uri only with code 0.
   */
  public static abstract class Callback {

    public abstract void onProgress(int percent);

    public abstract void onResult(int code, String str, Uri uri);
  }
}
