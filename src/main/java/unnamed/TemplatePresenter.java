package unnamed;

import com.garrolix.vcompress.CApp;

/**
 * Keeps the watermark templates in the app database (WatermarkDao) off the UI thread; after each
 * change the whole list goes to the view again.
 */
public class TemplatePresenter implements TemplateContract {
    private final BaseApp app;
    private final TemplateView view;

    public TemplatePresenter(BaseApp app, TemplateView view) {
        this.app = app;
        this.view = view;
    }

    private WatermarkDao dao() {
        return new WatermarkDao(((CApp) app).getDatabase());
    }

    @Override
    public void load() {
        AsyncExecutor.execute(() -> view.onTemplatesLoaded(dao().queryAll()));
    }

    @Override
    public void create(String name, int type) {
        AsyncExecutor.execute(() -> {
            Template t = new Template();
            t.name = name;
            t.type = type;
            t.text = type == 1 ? name : null;
            t.createTime = System.currentTimeMillis();
            WatermarkDao dao = dao();
            dao.insert(t);
            view.onTemplatesLoaded(dao.queryAll());
        });
    }

    @Override
    public void save(Template template) {
        AsyncExecutor.execute(() -> {
            WatermarkDao dao = dao();
            dao.update(template);
            view.onTemplatesLoaded(dao.queryAll());
        });
    }

    @Override
    public void delete(Template template) {
        AsyncExecutor.execute(() -> {
            WatermarkDao dao = dao();
            dao.delete(template.id);
            view.onTemplatesLoaded(dao.queryAll());
        });
    }
}
