package unnamed;

import java.util.Comparator;

/**
 * Orders files by last-modified time, oldest first when ascending.
 */
public class ModifiedSort implements Comparator<FileItem> {
    private final boolean ascending;

    public ModifiedSort(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(FileItem a, FileItem b) {
        int c = Long.compare(a.getLastModified(), b.getLastModified());
        return ascending ? c : -c;
    }
}
