package unnamed;

/**
 * The watermark template operations a screen asks for; the results come back through
 * TemplateView.onTemplatesLoaded.
 */
public interface TemplateContract {

    void load();

    void create(String name, int type);

    void save(Template template);

    void delete(Template template);
}
