package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of the picker: a folder of media (or all of them), its items and the cover shown for
 * it, the first item.
 */
public class AlbumInfo {
    private final String name;
    private final List<MediaItem> items = new ArrayList<>();

    public AlbumInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public Object getCover() {
        return items.isEmpty() ? null : items.get(0).getUri();
    }
}
