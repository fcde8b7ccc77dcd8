package unnamed;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTCustomController;

/**
 * What the Bytedance ad SDK may collect in this app: nothing beyond its defaults.
 */
public class PluginCustomController extends TTCustomController
{
    public PluginCustomController(Context context)
    {
    }
}
