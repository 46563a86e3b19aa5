package io.ichor.commons.collect;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.Queue;
import java.util.function.Function;

public enum Traversal {

    /**
     * <p>
     * Traverses a forest of trees, breadth-first. This corresponds to a simple
     * queue-based algorithm.
     * </p>
     * 
     * <p>
     * The root nodes are expected in the order they should be traversed. Child
     * nodes are traversed in the order they are returned from the relevant
     * {@link Iterator} for their parent.
     * </p>
     */
    BREADTH_FIRST {
        @Override
        public <T> ITraverser<T> using(
                final Function<T, ? extends Iterator<? extends T>> transform) {
            return (nodes) -> {
                // An empty forest is answered at once, so the queue never holds an iterator with
                // nothing left.
                if (!nodes.hasNext()) {
                    return Collections.emptyIterator();
                }
                final Queue<Iterator<? extends T>> queue = new ArrayDeque<>();
                queue.add(nodes);
                return new AbstractIterator<T>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected T computeNext() {
                        if (queue.isEmpty()) {
                            return endOfData();
                        }

                        Iterator<? extends T> it = queue.peek();
                        final T child = it.next();
                        // An iterator stays at the head until it is drained, so siblings come out
                        // before any of their children.
                        if (!it.hasNext()) {
                            queue.poll();
                        }

                        final Iterator<? extends T> childIt = transform
                                .apply(child);
                        // Only iterators that still have elements are queued, which keeps the
                        // "head always has a next" rule that computeNext relies on.
                        if (childIt.hasNext()) {
                            queue.add(childIt);
                        }

                        return child;
                    }
                };
            };
        }
    },

    /**
     * <p>
     * Traverses a forest of trees, pre-order, depth-first. Conceptually this
     * corresponds to a recursive algorithm: visit the root node(s) then
     * recursively apply the same to each of their child node(s).
     * </p>
     * 
     * <p>
     * The root nodes are expected in the order they should be traversed. Child
     * nodes are traversed in the order they are returned from the relevant
     * {@link Iterator} for their parent.
     * </p>
     */
    DEPTH_FIRST_PRE {
        @Override
        public <T> ITraverser<T> using(
                final Function<T, ? extends Iterator<? extends T>> transform) {
            return (nodes) -> {
                if (!nodes.hasNext()) {
                    return Collections.emptyIterator();
                }
                final Deque<Iterator<? extends T>> stack = new ArrayDeque<>();
                stack.addLast(nodes);
                return new AbstractIterator<T>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected T computeNext() {
                        if (stack.isEmpty()) {
                            return endOfData();
                        }

                        Iterator<? extends T> it = stack.getLast();
                        final T node = it.next();
                        // The parent iterator is popped before its node's children are pushed, so
                        // a child runs to completion before the next sibling is taken from below
                        // it.
                        if (!it.hasNext()) {
                            stack.removeLast();
                        }

                        it = transform.apply(node);
                        // Leaves push nothing, so every iterator on the stack always has a next
                        // element.
                        if (it.hasNext()) {
                            stack.addLast(it);
                        }

                        return node;
                    }
                };
            };
        }
    },

    /**
     * <p>
     * Traverses a forest of trees, post-order, depth-first.
     * </p>
     * 
     * <p>
     * The root nodes are expected in the order they should be traversed. Child
     * nodes are traversed in the order they are returned from the relevant
     * {@link Iterator} for their parent.
     * </p>
     */
    DEPTH_FIRST_POST {
        @Override
        public <T> ITraverser<T> using(
                final Function<T, ? extends Iterator<? extends T>> transform) {
            return (nodes) -> {
                if (!nodes.hasNext()) {
                    return Collections.emptyIterator();
                }
                final Deque<PostOrderNode<? extends T>> stack = new ArrayDeque<>();
                // The sentinel with a null root stands for the forest itself; when its iterator
                // drains, the traversal ends rather than emitting a node.
                stack.addLast(new PostOrderNode<>(null, nodes));
                return new AbstractIterator<T>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected T computeNext() {
                        // Descends by pushing each child with its own child iterator until it
                        // reaches a frame with no children left, then emits that frame's root. For
                        // a tree A(B, C), this gives B, C, A.
                        while (!stack.isEmpty()) {
                            final PostOrderNode<? extends T> top = stack
                                    .getLast();
                            if (!top.childIterator.hasNext()) {
                                stack.removeLast();
                                // A real node whose value is null would be read as the sentinel
                                // and end the traversal early.
                                return (top.root != null) ? top.root
                                        : endOfData();
                            }
                            final T child = top.childIterator.next();
                            stack.addLast(new PostOrderNode<>(child,
                                    transform.apply(child)));
                        }
                        return endOfData();
                    }
                };
            };
        }
    };

    /**
     * The default implementation is pre-order.
     * 
     * @see #DEPTH_FIRST_PRE
     */
    public static final Traversal DEPTH_FIRST = DEPTH_FIRST_PRE;

    private static class PostOrderNode<T> {

        final T root;
        final Iterator<? extends T> childIterator;

        PostOrderNode(final T root,
                final Iterator<? extends T> childIterator) {
            this.root = root;
            this.childIterator = childIterator;
        }
    }

    public abstract <T> ITraverser<T> using(
            final Function<T, ? extends Iterator<? extends T>> transform);

}
