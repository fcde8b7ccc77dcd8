package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LazyValue implements LazyProvider, Serializable {

    public volatile ValueFactory initializer;
    public volatile Object b;
    public final Object initialValue;

    /**
     * @param initializer an lambda returning an initial value for the lazy value
     */
    public LazyValue(ValueFactory initializer) {
        this.initializer = initializer;
        b = UninitializedValue.INSTANCE;
        initialValue = b;
    }

    public boolean isInitialized() {
        return b != UninitializedValue.INSTANCE;
    }

    /**
     * @return value of the lazy value, it will be initialized automatically at the first access.
     * Under concurrent access the initializer may run more than once, but only the first
     * published value is kept.
     */
    @Override
    public Object getValue() {
        final Object _value = b;
        if (_value != UninitializedValue.INSTANCE) {
            return _value;
        }
        final ValueFactory initializerFunc = initializer;
        if (initializerFunc != null) {
            final Object newValue = initializerFunc.invoke();
            // concurrent-safe initialization
            if (VALUE_UPDATER.compareAndSet(this, UninitializedValue.INSTANCE, newValue)) {
                initializer = null;
                return newValue;
            }
        }
        return b;
    }

    @Override
    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    public static final AtomicReferenceFieldUpdater<LazyValue, Object> VALUE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(LazyValue.class, Object.class, "b");

    public static final class Companion {
    }

    public static final Companion Companion = new Companion();
}
