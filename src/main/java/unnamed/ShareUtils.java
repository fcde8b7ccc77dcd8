/*
 * Opens the system share chooser for text, a file or a Uri. shareFile and shareText go through
 * shareWithProvider, which turns a file into a FileProvider content Uri under the app's configured
 * authority. Past that authority check, each path ends in startShare, which builds the ACTION_SEND
 * intent. Methods report failure by returning false instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class ShareUtils {

  public static final Logger LOG = Logger.forClass(ShareUtils.class);

  public static boolean shareFile(Context context, File file) {
    return shareWithProvider(context, null, null, null, file, FileTypes.getMimeType(file));
  }

  public static boolean shareText(Context context, String text) {
    return shareWithProvider(context, null, null, text, null, "text/plain");
  }

  public static boolean shareWithProvider(Context context, String chooserTitle, String subject, String text, File file, String mimeType) {
    String authority = context.getString(StringRes.file_provider_authorities);
    // The library's default authority must be replaced by the app
    if (authority.equalsIgnoreCase("com.example.libs.android.file_provider")) {
      Toaster.show("you must set the unique file_provider_authorities to your strings.xml");
      return false;
    }
    try {
      // A null or absent file yields a null Uri, so only the text is shared; getUriForFile throws
      // for files outside the provider's configured paths, and the catch turns that into false.
      return startShare(context, chooserTitle, subject, text, (file == null || !file.exists()) ? null : FileProvider.getUriForFile(context, authority, file), mimeType);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public static boolean shareUri(Context context, Uri uri, String mimeType) {
    return startShare(context, null, null, null, uri, mimeType);
  }

  /**
   * A missing MIME type is guessed from the Uri string, then normalised to trimmed lower case, and
   * finally defaults to text/plain.
   */
  public static boolean startShare(Context context, String chooserTitle, String subject, String text, Uri uri, String mimeType) {
    if (uri != null && StringUtils.isEmpty(mimeType)) {
      mimeType = FileTypes.getMimeTypeFromPath(uri.toString());
    }
    if (StringUtils.isNotEmpty(mimeType)) {
      mimeType = mimeType.trim().toLowerCase();
    }
    try {
      Intent intent = new Intent("android.intent.action.SEND");
      if (StringUtils.isEmpty(mimeType)) {
        mimeType = "text/plain";
      }
      intent.setType(mimeType);
      if (uri != null) {
        intent.putExtra("android.intent.extra.STREAM", uri);
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the content
        // Uri.
        intent.addFlags(1);
      }
      if (StringUtils.hasText(subject)) {
        intent.putExtra("android.intent.extra.SUBJECT", subject);
      }
      if (StringUtils.hasText(text)) {
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra("Kdescription", text);
      }
      Intent createChooser = Intent.createChooser(intent, StringUtils.isEmpty(chooserTitle) ? context.getString(StringRes.share_chooser_title) : chooserTitle);
      // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed when context is not an Activity.
      createChooser.addFlags(268435456);
      context.startActivity(createChooser);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
