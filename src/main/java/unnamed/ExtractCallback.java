package unnamed;

import java.util.List;

/**
 * View side of an Extractor; called on the extractor's worker thread.
 */
public interface ExtractCallback {

    void onInfoReady(FileInfo info);

    void onFilesReady(List list);

    void onStateChanged(ExtractState state);

    void onItemChanged(ExtractItem item);

    void onItemsReady(List list);

    void onExtractStarted();

    void onExtractFinished(int successTask);
}
