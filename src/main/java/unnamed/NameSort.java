/*
 * A FileItem comparator whose direction is fixed by the flag given at construction.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders files by name, ignoring case.
 */
public class NameSort implements Comparator<FileItem> {
    private final boolean ascending;

    public NameSort(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(FileItem a, FileItem b) {
        int c = a.getName().compareToIgnoreCase(b.getName());
        // Descending just negates the case-insensitive result, so equal names still compare as 0.
        return ascending ? c : -c;
    }
}
