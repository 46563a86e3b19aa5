package io.ichor.commons.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Subclasses compute each element in computeNext and call endOfData when nothing is left.
 */
public abstract class AbstractIterator<T> implements Iterator<T> {

    private boolean ready;
    private boolean done;
    private T next;

    protected abstract T computeNext();

    protected final T endOfData() {
        done = true;
        return null;
    }

    @Override
    public final boolean hasNext() {
        // The next element is computed once and kept until next hands it over.
        if (!ready && !done) {
            next = computeNext();
            ready = !done;
        }
        return ready;
    }

    @Override
    public final T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        final T result = next;
        next = null;
        return result;
    }

}
