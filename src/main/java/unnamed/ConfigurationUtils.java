/*
 * Writes a color mode value straight into a given Configuration's colorMode field.
 */
package unnamed;

import android.content.res.Configuration;

public abstract class ConfigurationUtils {
    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
}
