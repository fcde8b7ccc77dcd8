/*
 * Static string helpers: blank and empty tests, hashing, gzip plus Base64 packing, date formatting
 * and parsing in Locale.US, URL coding and UTF-8 byte conversion. Most methods map null or failing
 * input to a fixed fallback such as null, "" or the input itself instead of throwing. Several
 * names are aliases that delegate to one implementation.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public abstract class StringUtils {

  /**
   * Captures the same text that printStackTrace prints, including causes.
   */
  public static String stackTraceToString(Throwable t) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    return sw.toString();
  }

  /**
   * A key mapped to null also gives defaultValue, the same as a missing key or a null map.
   */
  public static String getOrDefault(Map<String, String> map, String key, String defaultValue) {
    if (map != null) {
      String v = map.get(key);
      if (v != null) {
        return v;
      }
    }
    return defaultValue;
  }

  /**
   * Null, empty and whitespace-only strings are blank; Character.isWhitespace also counts tabs and
   * line breaks.
   */
  public static boolean isBlank(String s) {
    if (s == null || s.length() == 0) {
      return true;
    }
    for (int i = 0; i < s.length(); i++) {
      if (!Character.isWhitespace(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }

  public static boolean isNotBlank(String s) {
    return !isBlank(s);
  }


  /**
   * Two nulls are equal; a null and a non-null are not.
   */
  public static boolean equalsSafe(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Reads an Android system property through reflection; any failure, such as the class being
   * absent off Android, returns def.
   */
  public static String getSystemProperty(String key, String def) {
    try {
      return (String) Class.forName("android.os.SystemProperties")
        .getMethod("get", String.class, String.class)
        .invoke(null, key, def);
    } catch (Exception e) {
      return def;
    }
  }

  /**
   * Encodes with the platform default charset. Bytes 32 to 126 pass, and so do negative bytes,
   * which multi-byte UTF-8 characters produce; control bytes 0 to 31 and 127 fail. Example: a
   * string holding a tab is false because tab is byte 9.
   */
  public static boolean isPrintable(String s) {
    for (byte c : s.getBytes()) {
      if (c < 0 || c > 31 && c < 127) {
        continue;
      }
      return false;
    }
    return true;
  }

  /**
   * Blank input or any exception gives null; otherwise the 20-byte SHA-1 digest of the UTF-8 bytes
   * becomes 40 lowercase hex characters.
   */
  public static String sha1(String str) {
    try {
      if (isBlank(str)) {
        return null;
      }

      MessageDigest md5 = MessageDigest.getInstance("SHA-1");
      md5.update(str.getBytes("UTF-8"));
      byte[] bytes = md5.digest();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
        sb.append(String.format("%02x", bytes[i]));
      }
      return sb.toString();
    } catch (Exception e) {
      return null;
    }
  }

  public static String gzipBase64WithLength(String str) {
    try {
      // The prefix holds str.length(), which is the char count rather than the UTF-8 byte count,
      // in little-endian order; for example, length 5 becomes bytes 05 00 00 00.
      byte[] lenbs = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(str.length()).array();
      ByteArrayOutputStream bos = new ByteArrayOutputStream(str.length());
      GZIPOutputStream gzip = new GZIPOutputStream(bos);
      gzip.write(str.getBytes("UTF-8"));
      gzip.close();
      bos.close();
      byte[] gzbs = new byte[lenbs.length + bos.toByteArray().length];
      System.arraycopy(lenbs, 0, gzbs, 0, lenbs.length);
      System.arraycopy(bos.toByteArray(), 0, gzbs, lenbs.length, bos.toByteArray().length);
      // URL_SAFE without NO_WRAP keeps padding and line breaks in the output.
      return Base64.encodeToString(gzbs, Base64.URL_SAFE);
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Unlike the method above, this adds no length prefix and uses the standard alphabet on one
   * line; blank input or a failure gives "".
   */
  public static String gzipBase64(String str) {
    if (isBlank(str)) return "";
    try {
      ByteArrayInputStream inputStream = new ByteArrayInputStream(str.getBytes("utf-8"));
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(byteOut);
      byte[] buf = new byte[1024];
      int num;
      while ((num = inputStream.read(buf, 0, buf.length)) != -1) {
        gzip.write(buf, 0, num);
      }
      gzip.flush();
      gzip.close();
      byte[] gzipBuff = byteOut.toByteArray();
      byteOut.flush();
      byteOut.close();
      inputStream.close();
      return new String(Base64.encode(gzipBuff, Base64.NO_WRAP));
    } catch (Exception e) {
      return "";
    }
  }

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(CharSequence s) {
    return !isEmpty(s);
  }

  public static boolean notEmpty(CharSequence s) {
    return !isEmpty(s);
  }

  /**
   * True when s holds a character other than whitespace.
   */
  public static boolean hasText(String s) {
    return !StringUtils.isBlank(s);
  }

  /**
   * True when no value is null or empty; an empty or null list counts as all set.
   */
  public static boolean allNotEmpty(CharSequence... values) {
    return !isAnyEmpty(values);
  }

  /**
   * Same result as allNotEmpty, including the null-array rule.
   */
  public static boolean isAllNotEmpty(CharSequence... values) {
    return !isAnyEmpty(values);
  }

  public static boolean isNoneEmpty(CharSequence... values) {
    return !isAnyEmpty(values);
  }

  public static boolean anyEmpty(CharSequence... values) {
    return isAnyEmpty(values);
  }

  /**
   * A null array is false, but a null element is true; isAnyEmpty() is false and isAnyEmpty("a",
   * "") is true.
   */
  public static boolean isAnyEmpty(CharSequence... values) {
    if (values == null) {
      return false;
    }
    for (CharSequence v : values) {
      if (isEmpty(v)) {
        return true;
      }
    }
    return false;
  }

  /**
   * String.format in Locale.US, so numbers in media commands keep a dot as decimal separator.
   */
  public static String format(String format, Object... args) {
    if (format == null) {
      return null;
    }
    return String.format(Locale.US, format, args);
  }

  public static String format(Date date, String pattern) {
    return formatDate(date, pattern);
  }

  public static String format(long time, String pattern) {
    return formatDate(new Date(time), pattern);
  }

  /**
   * A null date gives "".
   */
  public static String formatDate(Date date, String pattern) {
    if (date == null) {
      return "";
    }
    // A new SimpleDateFormat for each call avoids sharing the class, which is not thread-safe.
    return new SimpleDateFormat(pattern, Locale.US).format(date);
  }

  public static String formatDate(long time, String pattern) {
    return formatDate(new Date(time), pattern);
  }

  public static String formatDate(Date date) {
    return formatDate(date, "yyyy-MM-dd HH:mm");
  }

  public static String formatDateTime(Date date) {
    return formatDate(date, "yyyy-MM-dd HH:mm:ss");
  }

  /**
   * Returns null for empty or unparsable text.
   */
  public static Date parseDate(String text, String pattern) {
    if (isEmpty(text)) {
      return null;
    }
    try {
      return new SimpleDateFormat(pattern, Locale.US).parse(text);
    } catch (ParseException e) {
      return null;
    }
  }

  public static String urlEncode(String s) {
    try {
      // Null encodes as ""; spaces become +, following form encoding.
      return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  /**
   * Text that does not decode is returned as it is.
   */
  public static String urlDecode(String s, String charset) {
    if (s == null) {
      return null;
    }
    try {
      return URLDecoder.decode(s, charset);
    } catch (Exception e) {
      return s;
    }
  }

  /**
   * Null items give ""; null elements are appended as the text null. Example: items a and b with
   * "," give a,b.
   */
  public static String join(Iterable<?> items, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    if (items != null) {
      for (Object o : items) {
        if (!first) {
          sb.append(separator);
        }
        first = false;
        sb.append(o);
      }
    }
    return sb.toString();
  }

  /**
   * Converts with UTF-8 in both directions, passing null through as null.
   */
  public static byte[] toBytes(String s) {
    return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
  }

  public static byte[] getBytes(String s) {
    return toBytes(s);
  }

  public static String fromBytes(byte[] bytes) {
    return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
  }

  public static String toString(byte[] bytes) {
    return fromBytes(bytes);
  }
}
