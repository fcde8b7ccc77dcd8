/*
 * Static helpers over ItemSequence: wrap it as an Iterable, take its first n elements, join its
 * elements into text, or collect them into a List. joinToString builds on joinTo with a
 * StringBuilder. joinToString$default replaces each argument whose mask bit is set with a default,
 * then calls joinToString.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequencesKt extends SequenceBase
{
	public static Iterable asIterable(final ItemSequence sequence)
	{
		return new Iterable()
		{

			@Override
			public Iterator iterator()
			{
				// Each iterator() call asks the sequence for a new iterator, so every for-each
				// loop starts from the beginning.
				return sequence.iterator();
			}
		};
	}

	public static ItemSequence take(ItemSequence sequence, int n)
	{
		// A negative n goes to ArgumentChecks.failNegativeCount.
		if (n >= 0)
		{
			if (n == 0)
			{
				return new LimitedSequence(sequence, 0);
			}
			// A TakeableSequence handles take itself; any other sequence is wrapped in a
			// LimitedSequence.
			return ((sequence instanceof TakeableSequence ? ((TakeableSequence) sequence)
					: null) != null)
					? ((TakeableSequence) sequence).take(n)
					: new LimitedSequence(sequence, n);
		}
		ArgumentChecks.failNegativeCount("Requested element count ", n);
		return null;
	}

	public static final Appendable joinTo(ItemSequence sequence, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, ElementTransform transform) {
		try {
			buffer.append(prefix);
			int n = 0;
			final Iterator iterator = sequence.iterator();
			while (iterator.hasNext()) {
				final Object next = iterator.next();
				++n;
				// The separator comes before the limit check, so for [a,b,c] with limit 2, ", "
				// and "..." the result is "a, b, ...".
				if (n > 1) {
					buffer.append(separator);
				}
				if (limit >= 0 && n > limit) {
					break;
				}
				Appendables.appendElement(buffer, next, transform);
			}
			// The truncated text is added only when there are more elements than limit; a negative
			// limit means no limit.
			if (limit >= 0 && n > limit) {
				buffer.append(truncated);
			}
			buffer.append(postfix);
			return buffer;
		} catch (Throwable thrown) {
			// Any throwable, including an IOException from the Appendable, is rethrown as it is,
			// without wrapping.
			throw sneakyThrow(thrown);
		}
	}

	public static final String joinToString(ItemSequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, ElementTransform transform) {
		// The cast is sound because joinTo returns the StringBuilder it was given.
		return ((StringBuilder)joinTo(sequence, new StringBuilder(), separator, prefix, postfix, limit, truncated, transform)).toString();
	}

	/**
	 * Mask bits 0x1 to 0x20 cover separator, prefix, postfix, limit, truncated and transform in
	 * that order; mask 0x3E keeps only the caller's separator.
	 */
	public static String joinToString$default(ItemSequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, ElementTransform transform, int mask, Object unused) {
		if ((mask & 0x1) != 0x0) {
			separator = ", ";
		}
		if ((mask & 0x2) != 0x0) {
			prefix = "";
		}
		if ((mask & 0x4) != 0x0) {
			postfix = "";
		}
		if ((mask & 0x8) != 0x0) {
			limit = -1;
		}
		if ((mask & 0x10) != 0x0) {
			truncated = "...";
		}
		if ((mask & 0x20) != 0x0) {
			transform = null;
		}
		return joinToString(sequence, separator, prefix, postfix, limit, truncated, transform);
	}

	public static List toList(ItemSequence sequence) {
		final Iterator iterator = sequence.iterator();
		// Only two or more elements produce a new ArrayList; zero or one element come from
		// EmptyLists and SingletonLists.
		if (!iterator.hasNext()) {
			return EmptyLists.get();
		}
		final Object next = iterator.next();
		if (!iterator.hasNext()) {
			return SingletonLists.of(next);
		}
		final ArrayList<Object> list = new ArrayList<Object>();
		list.add(next);
		do {
			list.add(iterator.next());
		} while (iterator.hasNext());
		return list;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure means this cast is not checked at run time, so the throwable passes through
		// unchanged and the method never returns; its return type only lets callers write throw.
		throw (T) thrown;
	}
}
