package unnamed;

import com.garrolix.vcompress.CApp;

import java.util.function.Consumer;

/**
 * Keeps the watermark templates in the app database (WatermarkDao) off the UI thread; after each
 * change the whole list goes to the view again.
 */
public class TemplatePresenter implements TemplateContract {
    private final BaseApp app;
    private final TemplateView view;
    // One change at a time, so the lists reach the view in the order of the changes.
    private final Object lock = new Object();

    public TemplatePresenter(BaseApp app, TemplateView view) {
        this.app = app;
        this.view = view;
    }

    /** Runs the change on the database, then hands the templates to the view. */
    private void change(Consumer<WatermarkDao> change) {
        AsyncExecutor.execute(() -> {
            synchronized (lock) {
                WatermarkDao dao = new WatermarkDao(((CApp) app).getDatabase());
                change.accept(dao);
                view.onTemplatesLoaded(dao.queryAll());
            }
        });
    }

    @Override
    public void load() {
        change(dao -> {
        });
    }

    @Override
    public void create(String name, int type) {
        change(dao -> {
            Template t = new Template();
            t.name = name;
            t.type = type;
            t.text = type == 1 ? name : null;
            t.createTime = System.currentTimeMillis();
            dao.insert(t);
        });
    }

    @Override
    public void save(Template template) {
        change(dao -> dao.update(template));
    }

    @Override
    public void delete(Template template) {
        change(dao -> dao.delete(template.id));
    }
}
