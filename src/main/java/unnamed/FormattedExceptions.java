/*
 * Formats a message and throws it as an IOException without the method declaring it, by rethrowing
 * through an unchecked generic cast; the method never returns normally.
 */
package unnamed;

import java.io.IOException;

public final class FormattedExceptions
{
    public static void throwFormatted(String str, Object[] objArr)
    {
        try
        {
            String formatted = String.format(str, objArr);
            throw new IOException(formatted);
        }
        catch (Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }
}
