package unnamed;

import java.util.Comparator;

/**
 * Orders files by length in bytes, smallest first when ascending.
 */
public class SizeSort implements Comparator<FileItem> {
    private final boolean ascending;

    public SizeSort(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(FileItem a, FileItem b) {
        int c = Long.compare(a.getSize(), b.getSize());
        return ascending ? c : -c;
    }
}
