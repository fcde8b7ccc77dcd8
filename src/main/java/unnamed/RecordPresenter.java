package unnamed;

/**
 * Presenter of the local records screen.
 */
public interface RecordPresenter {

    /** Loads the records off the UI thread and hands them to the view. */
    void load();
}
