/*
 * Static helpers over iterators: concat lazily flattens an iterator of iterators into one
 * sequence, and each inner iterator is pulled only when the one before it is drained.
 * ConcatIterator supplies elements through computeNext and signals the end with endOfData. The of
 * helpers wrap values as an iterator, and main prints a five-iterator example.
 */
package io.ichor.commons.collect;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public final class IteratorElf {

    /**
     * Throwing here means that even a reflective call cannot create an instance.
     */
    private IteratorElf() {
        throw new IllegalStateException();
    }

    public static <T> Iterator<T> concat(
            final Iterable<? extends Iterator<T>> iterable) {
        return concat(iterable.iterator());
    }

    public static <T> Iterator<T> concat(
            final Iterator<? extends Iterator<T>> iterator) {
        return new ConcatIterator<>(iterator);
    }

    private static final class ConcatIterator<T> extends AbstractIterator<T> {

        /**
         * Once the outer iterator reports no more elements it is set to null, so its hasNext is
         * not called again.
         */
        private Iterator<? extends Iterator<T>> iterator;
        /**
         * This holds the inner iterator being drained, and it is null between inner iterators.
         */
        private Iterator<T> current;

        ConcatIterator(final Iterator<? extends Iterator<T>> iterator) {
            this.iterator = iterator;
        }

        @Override
        protected T computeNext() {
            // A null or drained current means the next inner iterator must be pulled from the
            // outer; empty ones are passed over until one has an element or the outer runs dry.
            while (current == null || !current.hasNext()) {
                if (iterator == null || !iterator.hasNext()) {
                    return endOfData();
                } else {
                    current = iterator.next();
                    if (!iterator.hasNext()) {
                        iterator = null;
                    }
                }
            }

            final T next = current.next();
            // Clearing a drained inner iterator here makes the next call move straight to the
            // outer one.
            if (!current.hasNext()) {
                current = null;
            }
            return next;
        }

    }

    public static void main(final String[] args) {
        Iterator<String> i1 = of("1.1", "1.2", "1.3", "1.4");
        Iterator<String> i2 = of("2.1", "2.2");
        Iterator<String> i3 = of("3.1", "3.2");
        Iterator<String> i4 = of("4.1", "4.2");
        Iterator<String> i5 = of("5.1", "5.2");

        // With five arguments, the varargs of is chosen, and the loop prints 1.1 to 1.4, 2.1, 2.2
        // and so on up to 5.2, in order.
        Iterator<String> all = concat(of(i1, i2, i3, i4, i5));
        while (all.hasNext()) {
            System.out.println(all.next());
        }
    }

    /**
     * A single argument selects this overload, which yields an iterator over exactly that one
     * value.
     */
    public static <T> Iterator<T> of(final T data) {
        return Collections.singleton(data).iterator();
    }

    /**
     * The iterator runs over a fixed-size list view of the array, so calling remove throws
     * UnsupportedOperationException.
     */
    public static <T> Iterator<T> of(final T... data) {
        return Arrays.asList(data).iterator();
    }

}
