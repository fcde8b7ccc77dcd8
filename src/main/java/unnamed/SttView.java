package unnamed;

import java.util.List;

/**
 * What SttPresenter reports to the speech-to-text screen: the config, the picked file's media
 * info and the saved result, with the alerts around the requests.
 */
public interface SttView extends ToastAlertHost {

    void onMediaInfoLoaded(SttConfig config);

    void onFileInfoLoaded(FileInfo fileInfo);

    void onFilesLoaded(List<FileInfo> files);

    void onListLoaded(List<RecordItem> items);

    void onConversionDone();

    void alertNeedScore();

    void alertNeedVip();
}
