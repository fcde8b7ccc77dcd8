package unnamed;

import java.util.List;

/**
 * The album picker as its presenter sees it. Albums arrive off the UI thread; the first one holds
 * every item.
 */
public interface ImagePickerView {

    void onAlbumsLoaded(List albums);
}
