package unnamed;

import java.util.List;

/**
 * The material library screen as its presenter sees it.
 */
public interface MaterialView {

    void onLoaded(List data, List filters);

    void onError(int code, String msg);
}
