package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The text helpers that unnamed.StringUtils lacks; StringUtils extends this class, so both names
 * reach every member.
 */
public abstract class StringUtils2 {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean notEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return !StringUtils.isBlank(s);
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

    public static boolean isAllNotEmpty(CharSequence... values) {
        return !isAnyEmpty(values);
    }

    public static boolean isNoneEmpty(CharSequence... values) {
        return !isAnyEmpty(values);
    }

    public static boolean anyEmpty(CharSequence... values) {
        return isAnyEmpty(values);
    }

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
