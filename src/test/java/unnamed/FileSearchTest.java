/*
 * Checks that FileSearch walks into subfolders, matches extensions regardless of case and skips
 * folders passed as excluded absolute paths; results arrive in a callback, so a latch holds the
 * test until it runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FileSearchTest {
    @Test
    public void deepSearchFindsMatchingFilesAndSkipsExcludedFolders() throws Exception {
        File root = Files.createTempDirectory("search").toFile();
        new File(root, "a/b").mkdirs();
        new File(root, "skip").mkdirs();
        new File(root, "a/b/clip.MP4").createNewFile();
        new File(root, "a/note.txt").createNewFile();
        new File(root, "skip/other.mp4").createNewFile();
        List<String> names = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        FileSearch.search(root, new String[]{new File(root, "skip").getAbsolutePath()}, new String[]{".mp4"}, results -> {
            for (File f : results) names.add(f.getName());
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        // note.txt fails the extension filter and other.mp4 sits in the excluded folder.
        assertEquals(List.of("clip.MP4"), names);
    }
}
