/*
 * Creates a new android.window.SurfaceSyncGroup with the given name on each call.
 */
package unnamed;

import android.window.SurfaceSyncGroup;

public abstract class SurfaceSyncGroups
{
    public static SurfaceSyncGroup createSurfaceSyncGroup(String name)
    {
        return new SurfaceSyncGroup(name);
    }
}
