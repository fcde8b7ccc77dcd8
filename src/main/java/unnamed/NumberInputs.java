package unnamed;

import android.widget.TextView;

public final class NumberInputs {

    private NumberInputs() {
    }

    /**
     * The number in the field, or def when it holds none.
     */
    public static Double parseNumber(TextView input, Double def) {
        try {
            return Double.valueOf(input.getText().toString().trim());
        } catch (Exception e) {
            return def;
        }
    }
}
