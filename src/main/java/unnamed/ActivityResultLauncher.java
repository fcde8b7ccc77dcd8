package unnamed;

/**
 * Starts a request registered with ComponentActivityBase.registerForActivityResult; androidx's
 * launcher does the work and hands the answer to the callback given at registration.
 */
public class ActivityResultLauncher<I> {

    private final androidx.activity.result.ActivityResultLauncher<I> launcher;

    public ActivityResultLauncher(androidx.activity.result.ActivityResultLauncher<I> launcher) {
        this.launcher = launcher;
    }

    public void launch(I input) {
        launcher.launch(input);
    }
}
