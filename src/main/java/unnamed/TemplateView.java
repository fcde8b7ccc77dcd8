package unnamed;

import java.util.List;

/**
 * View side of TemplatePresenter: the saved watermark templates, after every load or change.
 */
public interface TemplateView extends ReverseCallback {

    void onTemplatesLoaded(List templates);
}
