package unnamed;

import android.app.Application;

/**
 * Base of BaseApp: the hooks the plain library screens reach through getApp() without knowing the
 * app's own subclass.
 */
public abstract class MyApplication extends Application {

    /**
     * Start-up work the launcher triggers once; subclasses extend it and keep the result.
     */
    public boolean initialize() {
        return true;
    }

    public abstract String getImportFileUrl();

    public abstract boolean isAdEnabled();

    /**
     * The folder where the app keeps its files, offered for opening in a file manager.
     */
    public abstract String getAppType();

    /**
     * The system document picker is offered beside the app's own file library.
     */
    public boolean isFilePickerEnabled() {
        return true;
    }
}
