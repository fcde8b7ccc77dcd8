/*
 * Base for filters that accept an input only if a precondition holds and a timestamped check then
 * also passes; subclasses supply both steps.
 */
package unnamed;

public abstract class TwoStepFilter {
    public final FilterOptions options;

    public TwoStepFilter(FilterOptions options) {
        this.options = options;
    }

    public abstract boolean checkAt(FilterInput input, long timestamp) throws FilterException;

    public abstract boolean checkPrecondition(FilterInput input) throws PreconditionException;

    public final boolean accept(FilterInput input, long timestamp) throws FilterException {
        // The && short-circuits, so checkAt never runs when the precondition fails.
        return checkPrecondition(input) && checkAt(input, timestamp);
    }

    public static final class PreconditionException extends FilterException {
        public PreconditionException(String message) {
            super(message, (Throwable)null, false, 1);
        }
    }
}
