/*
 * Its one abstract method maps an iterator of start nodes to an iterator of results, and the two
 * defaults adapt an iterable or a single node to it.
 */
package io.ichor.commons.collect;

import java.util.Collections;
import java.util.Iterator;

@FunctionalInterface
public interface ITraverser<T> {

    default Iterator<T> iterator(final Iterable<T> nodes) {
        return iterator(nodes.iterator());
    }

    default Iterator<T> iterator(final T node) {
        return iterator(Collections.singleton(node).iterator());
    }

    public Iterator<T> iterator(Iterator<T> nodes);
}
