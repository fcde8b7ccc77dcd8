/*
 * Returns the creation extras an owner supplies through HasDefaultViewModelProviderFactory, or the
 * shared empty extras when the owner does not implement that interface.
 */
package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;

public abstract class ViewModelExtrasUtil {
    public static final CreationExtras getCreationExtras(ViewModelStoreOwner viewModelStoreOwner) {
        if (!(viewModelStoreOwner instanceof HasDefaultViewModelProviderFactory)) {
            return CreationExtras.Empty.INSTANCE;
        }
        return ((HasDefaultViewModelProviderFactory) viewModelStoreOwner).getDefaultViewModelCreationExtras();
    }
}
