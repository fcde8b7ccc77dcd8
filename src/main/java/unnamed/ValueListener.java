package unnamed;

/**
 * Receives the value SeekBarDialog hands back: the progress on confirm, null on cancel.
 */
public interface ValueListener {
    void accept(Integer value);
}
