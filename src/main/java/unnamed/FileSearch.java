/*
 * Recursively collects files under a root directory whose lowercased paths end in one of the given
 * extensions, skipping paths that start with an excluded prefix. It runs one task per directory on
 * a shared six-thread pool. All tasks of one search share a single results list and a single
 * pending counter. search counts the root task before submitting it, each task counts its
 * subdirectory tasks before submitting them, and each task decrements the counter once when it
 * finishes. The task that brings the counter to zero calls the callback, on a pool thread, with
 * the complete list.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FileSearch {
    /**
     * Shared by every search, so searches running at the same time compete for the same six
     * threads.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(6);

    public interface ResultCallback {
        void onResult(List<File> results);
    }

    public static class SearchTask implements Runnable {

        public File directory;
        public Set<String> extensions;
        public Set<String> excludedPrefixes;
        public List<File> results;
        public AtomicInteger pending;
        public ResultCallback callback;

        public SearchTask(File directory, Set<String> excludedPrefixes, Set<String> extensions, List<File> results, AtomicInteger pending, ResultCallback callback) {
            this.excludedPrefixes = excludedPrefixes;
            this.extensions = extensions;
            this.directory = directory;
            this.results = results;
            this.pending = pending;
            this.callback = callback;
        }

        public final boolean isExcluded(File file) {
            String path = file.getAbsolutePath().toLowerCase().trim();
            for (String exclude : excludedPrefixes) {
                // Both the path and the prefixes are lowercased and trimmed, so matching ignores
                // case. A matching prefix skips the directory and everything under it.
                if (path.startsWith(exclude)) return true;
            }
            return false;
        }

        @Override
        public void run() {
            File[] files = directory.listFiles();

            // listFiles returns null for a non-directory or on an I/O error. The task then finds
            // nothing but still decrements the counter below.
            if (files != null) {
                for (File file : files) {
                    if (isExcluded(file)) continue;

                    if (file.isDirectory()) {
                        // Incrementing before submitting, and before this task's own decrement,
                        // keeps the counter above zero while any subtask is still outstanding.
                        pending.incrementAndGet();
                        executor.submit(new SearchTask(file, excludedPrefixes, extensions, results, pending, callback));
                    }

                    String filePath = file.toString().toLowerCase().trim();
                    // Directories pass through this check too, so a directory whose name matches
                    // is also added. Through search the set is never null, so an empty extensions
                    // array matches nothing, while "*" matches everything.
                    boolean isAll = extensions == null || extensions.contains("*");
                    boolean checkExt = isAll || extensions.stream().anyMatch(filePath::endsWith);

                    if (checkExt) {
                        // Tasks on several threads add to the same list, so each add locks on it;
                        // the order of results depends on thread timing.
                        synchronized (results) {
                            results.add(file);
                        }
                    }
                }
            }

            if (pending.decrementAndGet() == 0) {
                if (callback != null) callback.onResult(results);
            }
        }
    }

    public static void search(File root, String [] excludedPrefixes, String [] extensions, ResultCallback callback) {
        AtomicInteger pending = new AtomicInteger(0);
        Set<String> extensionsSet = new HashSet<>();
        if (extensions != null) {
            for (String ext : extensions) extensionsSet.add(ext.toLowerCase().trim());
        }
        Set<String> excludedPrefixesSet = new HashSet<>();
        if (excludedPrefixes != null) {
            for (String ext : excludedPrefixes) excludedPrefixesSet.add(ext.toLowerCase().trim());
        }
        pending.incrementAndGet();
        executor.submit(new SearchTask(root, excludedPrefixesSet, extensionsSet, new ArrayList<>(), pending, callback));
    }
}
