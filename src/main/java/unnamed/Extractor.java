package unnamed;

import java.util.List;

/**
 * Downloads or records the selected file rows of an extract list.
 */
public interface Extractor {

    void extract(List<ExtractItem> list);
}
