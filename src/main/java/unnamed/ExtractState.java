package unnamed;

/**
 * Where an extraction run is: started, or finished with every selected item tried.
 */
public enum ExtractState {
    STARTED,
    FINISHED
}
