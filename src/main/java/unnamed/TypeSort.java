package unnamed;

import java.util.Comparator;

/**
 * Orders files by extension, then by name within one extension, both ignoring case.
 */
public class TypeSort implements Comparator<FileItem> {
    private final boolean ascending;

    public TypeSort(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(FileItem a, FileItem b) {
        int c = FileTypes.getExtension(a.getName()).compareToIgnoreCase(FileTypes.getExtension(b.getName()));
        if (c == 0) {
            c = a.getName().compareToIgnoreCase(b.getName());
        }
        return ascending ? c : -c;
    }
}
