/*
 * Converts JSON strings to and from Date, Timestamp or java.sql.Date values using a list of
 * DateFormat objects built in the constructor. Reading tries each format in list order, falls back
 * to ISO 8601 parsing, then wraps the result in the requested type. Writing always uses the first
 * format. Both paths lock the list, because DateFormat instances keep mutable state and are not
 * safe for concurrent use.
 */
package unnamed;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class DefaultDateTypeAdapter extends TypeAdapter {
    /**
     * Ordered from most to least preferred. The US-locale format is always first and is the only
     * one used for output.
     */
    public final List formats = new ArrayList();
    public final Class valueType;

    public DefaultDateTypeAdapter(Class dateType, int dateStyle, int timeStyle) {
        this.valueType = validateDateType(dateType);
        Locale locale = Locale.US;
        formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale));
        // The default-locale format is added only when that locale differs from US, so the list
        // holds no duplicate entry.
        if (!Locale.getDefault().equals(locale)) {
            formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
        }
        if (Platform.isJava9OrLater()) {
            formats.add(Java9DateFormats.getDateTimeInstance(dateStyle, timeStyle));
        }
    }

    /**
     * Uses identity comparison, so only these three exact classes pass. Any other class, including
     * a subclass of Date, throws.
     */
    public static Class validateDateType(Class dateType) {
        if (dateType == Date.class || dateType == Timestamp.class || dateType == java.sql.Date.class) {
            return dateType;
        }
        throw new IllegalArgumentException("Date type must be one of " + Date.class + ", " + Timestamp.class + ", or " + java.sql.Date.class + " but was " + dateType);
    }

    @Override // unnamed.TypeAdapter
    public Date read(JsonReader jsonReader) throws IOException {
        // A JSON null is consumed and returns null without reaching the parsers.
        if (jsonReader.peek() != JsonToken.NULL) {
            Date date = parseDate(jsonReader.nextString());
            Class type = this.valueType;
            if (type == Date.class) {
                return date;
            }
            // Timestamp and java.sql.Date results are rebuilt from the parsed millisecond value.
            if (type == Timestamp.class) {
                return new Timestamp(date.getTime());
            }
            if (type == java.sql.Date.class) {
                return new java.sql.Date(date.getTime());
            }
            AssertionErrors.fail();
            return null;
        }
        jsonReader.nextNull();
        return null;
    }

    @Override // unnamed.TypeAdapter
    public void write(JsonWriter jsonWriter, Object obj) throws IOException {
        writeDate(jsonWriter, (Date) obj);
    }

    /**
     * Shows the first format's pattern when it is a SimpleDateFormat, and otherwise the format's
     * class name.
     */
    public String toString() {
        DateFormat dateFormat = (DateFormat) formats.get(0);
        if (dateFormat instanceof SimpleDateFormat) {
            return "DefaultDateTypeAdapter(" + ((SimpleDateFormat) dateFormat).toPattern() + ")";
        }
        return "DefaultDateTypeAdapter(" + dateFormat.getClass().getSimpleName() + ")";
    }

    public DefaultDateTypeAdapter(Class dateType, String pattern) {
        this.valueType = validateDateType(dateType);
        Locale locale = Locale.US;
        formats.add(new SimpleDateFormat(pattern, locale));
        if (!Locale.getDefault().equals(locale)) {
            formats.add(new SimpleDateFormat(pattern));
        }
    }

    public final Date parseDate(String str) {
        synchronized (formats) {
            Iterator it = formats.iterator();
            // The first format that parses without an exception wins. For example, a string the US
            // format rejects is tried next with the default-locale format.
            while (it.hasNext()) {
                try {
                    return ((DateFormat) it.next()).parse(str);
                } catch (ParseException ignored) {
                }
            }
            // ISO 8601 is tried from position 0 only after every format has failed. If that also
            // fails, the error is rethrown as JsonSyntaxException carrying the input string.
            try {
                return ISO8601Utils.parse(str, new ParsePosition(0));
            } catch (ParseException e) {
                throw new JsonSyntaxException(str, e);
            }
        }
    }

    public void writeDate(JsonWriter jsonWriter, Date date) throws IOException {
        // A null date is written as JSON null without taking the lock.
        if (date == null) {
            jsonWriter.nullValue();
            return;
        }
        synchronized (formats) {
            jsonWriter.value(((DateFormat) formats.get(0)).format(date));
        }
    }
}
