package unnamed;

import android.widget.TextView;

/**
 * Numbers typed into fields; empty or malformed text gives the default.
 */
public final class InputUtils {

    private InputUtils() {
    }

    public static int getInt(TextView input, int def) {
        try {
            return Integer.parseInt(input.getText().toString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double getDouble(TextView input, double def) {
        try {
            return Double.parseDouble(input.getText().toString().trim());
        } catch (Exception e) {
            return def;
        }
    }
}
