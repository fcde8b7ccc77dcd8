/*
 * Pins the helpers that write numbers and times into ffmpeg command text and display durations and
 * sizes, along with the extension, directory-clearing and emptiness helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

public class FormatRulesTest {

    @Test
    public void commandNumbersKeepADotWhateverTheLocale() {
        Locale old = Locale.getDefault();
        // German formatting uses a comma as the decimal mark; the outputs must still use a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 62.5 s becomes 00:01:02.500: hours, minutes, then seconds with three decimals.
            assertEquals("-ss 1.50 -t 00:01:02.500", StringUtils.format("-ss %.2f -t %s", 1.5, FormatUtils.formatTime(62.5)));
            assertEquals("12.500", FormatUtils.formatDouble(12.5));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void timesAndSizes() {
        // Negative times clamp to zero.
        assertEquals("00:00:00.000", FormatUtils.formatTime(-3));
        assertEquals("01:00:00.001", FormatUtils.formatSeconds(3600.001));
        // Display durations drop fractions (59.9 shows 00:59); from one hour on an unpadded hour
        // field is added, so 3725.2 s shows 1:02:05.
        assertEquals("00:59", FormatUtils.formatDuration(59.9));
        assertEquals("1:02:05", FormatUtils.formatDuration(3725.2));
        assertEquals("1023 B", FileTypes.formatSize(1023));
        // Below 1024 sizes show as whole bytes; above that they use two decimals in base 1024, so
        // 1536 / 1024 = 1.50 KB.
        assertEquals("1.50 KB", FileTypes.formatSize(1536));
        assertEquals("2.00 GB", FileTypes.formatSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void extensionsKeepTheDotAndMatchIgnoringCase() {
        // The extension starts at the last dot of the last path part and keeps its case; a dot in
        // a folder name does not count, and a URL query is ignored.
        assertEquals(".MP4", FileTypes.getExtension("a/clip.v2.MP4"));
        assertEquals("", FileTypes.getExtension("dir.d/README"));
        assertEquals(".mp4", FileTypes.getExtension("https://h/x/y.mp4?sig=a.b"));
        assertTrue(FileTypes.isVideo("CLIP.MKV"));
        assertTrue(FileTypes.AUDIO_SUFFIXES.contains(".M4A"));
        assertFalse(FileTypes.isAudio("clip.mp4"));
        assertFalse(FileTypes.isValidName("a/b"));
    }

    @Test
    public void clearingADirectoryKeepsItAndCountsFreedBytes() throws Exception {
        File root = Files.createTempDirectory("clr").toFile();
        FileTypes.writeText("abc", new File(root, "a.txt"));
        FileTypes.writeText("12345", new File(root, "sub/b.txt"));
        // The return value is the number of bytes freed, nested files included: 3 + 5 = 8.
        assertEquals(8, FileTypes.clearDirectory(root));
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
    }

    @Test
    public void emptinessChecksOverSeveralValues() {
        assertTrue(StringUtils.isAnyEmpty("a", null));
        assertFalse(StringUtils.allNotEmpty("a", ""));
        assertTrue(StringUtils.isAllNotEmpty("a", "b"));
        assertEquals("2024-03-05", StringUtils.formatDate(StringUtils.parseDate("2024-03-05 10:11:12", "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd"));
    }
}
