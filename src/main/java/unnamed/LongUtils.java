/*
 * Static helpers for long values: joining arrays, taking a maximum, parsing signed text in a given
 * radix, and hashing. The parser returns null instead of throwing on malformed or out-of-range
 * text. The nested table turns ASCII characters into digit values for the parser.
 */
package unnamed;

import java.util.Arrays;

public abstract class LongUtils {
    /**
     * Lengths are summed as a long so that a combined length beyond the int range is caught by
     * toIntExact before allocation. Arrays are then copied back to back in argument order.
     */
    public static long[] concat(long[]... arrays) {
        int length = arrays.length;
        long total = 0;
        int i = 0;
        for (int k = 0; k < length; k++) {
            total += arrays[k].length;
        }
        long[] result = new long[LongUtils.toIntExact(total)];
        int count = arrays.length;
        int position = 0;
        while (i < count) {
            long[] array = arrays[i];
            System.arraycopy(array, 0, result, position, array.length);
            position += array.length;
            i++;
        }
        return result;
    }

    /**
     * Narrowing and widening back changes the value only when it lies outside the int range. For
     * example, 2147483648 narrows to -2147483648 and fails the check.
     */
    public static int toIntExact(long value) {
        int i = (int) value;
        if (((long) i) != value) throw new IllegalArgumentException("the total number of elements (" + value + ") in the arrays must fit in an int");
        return i;
    }

    public static long max(long... values) {
        // At least one value is required; the first value is the starting maximum.
        if (values.length == 0) throw new IllegalArgumentException();
        long max = values[0];
        for (int i = 1; i < values.length; i++) {
            long value = values[i];
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public static Long parseLong(String str, int radix) {
        java.util.Objects.requireNonNull(str);
        // Empty input returns null before the radix is checked, so an empty string with a bad
        // radix does not throw.
        if (str.isEmpty()) {
            return null;
        }
        if (radix < 2 || radix > 36) {
            throw new IllegalArgumentException("radix must be between MIN_RADIX and MAX_RADIX but was " + radix);
        }
        // A leading minus is the only sign accepted, and "-" alone returns null.
        int start = str.charAt(0) == '-' ? 1 : 0;
        if (start == str.length()) {
            return null;
        }
        int index = start + 1;
        int firstDigit = DigitLookup.digitOf(str.charAt(start));
        if (firstDigit < 0 || firstDigit >= radix) {
            return null;
        }
        // Accumulate negatively to cover Long.MIN_VALUE without overflow.
        long accum = -firstDigit;
        long longRadix = radix;
        // cap is the lowest accumulator value that can be multiplied by the radix without passing
        // Long.MIN_VALUE. An accumulator below it returns null.
        long cap = Long.MIN_VALUE / longRadix;
        while (index < str.length()) {
            int digit = DigitLookup.digitOf(str.charAt(index));
            index++;
            if (digit < 0 || digit >= radix || accum < cap) {
                return null;
            }
            long multiplied = accum * longRadix;
            long digitValue = digit;
            // Returns null when subtracting the digit would go below Long.MIN_VALUE.
            if (multiplied < digitValue + Long.MIN_VALUE) {
                return null;
            }
            accum = multiplied - digitValue;
        }
        // Trace of "-12" in radix 10: accum starts at -1, then becomes -10 - 2 = -12. The minus
        // sign means it is returned as it stands.
        if (start != 0) {
            return Long.valueOf(accum);
        }
        // Unsigned input 9223372036854775808 accumulates to Long.MIN_VALUE, whose negation does
        // not fit in a long, so null is returned.
        if (accum == Long.MIN_VALUE) {
            return null;
        }
        return Long.valueOf(-accum);
    }

    /**
     * Folds the high 32 bits into the low 32 with XOR, giving the same value as Long.hashCode.
     */
    public static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }

    public abstract static class DigitLookup {
        public static final byte[] DIGITS;

        static {
            // Every entry defaults to -1. Code points 48 to 57 then get 0 to 9, and both letter
            // cases A to Z and a to z get 10 to 35.
            byte[] digits = new byte[128];
            DIGITS = digits;
            Arrays.fill(digits, (byte) -1);
            for (int i = 0; i < 10; i++) {
                DIGITS[i + 48] = (byte) i;
            }
            for (int i = 0; i < 26; i++) {
                byte[] table = DIGITS;
                byte b = (byte) (i + 10);
                table[i + 65] = b;
                table[i + 97] = b;
            }
        }

        public static int digitOf(char c) {
            // Characters at or above 128 are never treated as digits.
            if (c < '\u0080') {
                return DIGITS[c];
            }
            return -1;
        }
    }
}
