/*
 * Tests for joining iterators and for tree traversals. drain empties an iterator into a list and
 * then checks that one more next throws NoSuchElementException, so every use also tests the
 * iterator's end. Traversals run over a fixed tree, A with children B and C and B with children D
 * and E, plus F as a childless second root.
 */
package io.ichor.commons.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class CollectTest {

    private static final Map<String, List<String>> KIDS = Map.of(
            "A", List.of("B", "C"), "B", List.of("D", "E"));
    /**
     * Nodes missing from KIDS get an empty iterator, which makes them leaves.
     */
    private static final Function<String, Iterator<String>> CHILDREN = node -> KIDS
            .getOrDefault(node, List.of()).iterator();

    private static <T> List<T> drain(final Iterator<T> iterator) {
        final List<T> all = new ArrayList<>();
        iterator.forEachRemaining(all::add);
        assertThrows(NoSuchElementException.class, iterator::next);
        return all;
    }

    @Test
    void concatYieldsEveryElementInOrder() {
        assertEquals(List.of("a", "b", "c", "d"),
                drain(IteratorElf.concat(List.of(IteratorElf.of("a"),
                        IteratorElf.of("b", "c"), IteratorElf.of("d")))));
        // Empty iterators at the start or in the middle are skipped without ending concat early.
        assertEquals(List.of("a", "b"), drain(IteratorElf.concat(List.of(List.<String>of().iterator(),
                IteratorElf.of("a"), List.<String>of().iterator(), IteratorElf.of("b")))));
        assertFalse(IteratorElf.concat(List.<Iterator<String>>of()).hasNext());
    }

    @Test
    void mainPrintsTheJoinedIterators() {
        final PrintStream original = System.out;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out goes to a buffer and is restored in finally, so a failing main cannot leave
        // later output in the buffer.
        System.setOut(new PrintStream(bytes, true));
        try {
            IteratorElf.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        assertEquals(List.of("1.1", "1.2", "1.3", "1.4", "2.1", "2.2", "3.1",
                "3.2", "4.1", "4.2", "5.1", "5.2"),
                bytes.toString().lines().toList());
    }

    @Test
    void traversalsOverATreeAForestAndNothing() {
        // DEPTH_FIRST is the same constant as DEPTH_FIRST_PRE, so plain depth-first means
        // pre-order.
        assertSame(Traversal.DEPTH_FIRST_PRE, Traversal.DEPTH_FIRST);
        final List<String> forest = List.of("A", "F");
        final ITraverser<String> breadth = Traversal.BREADTH_FIRST.using(CHILDREN);
        final ITraverser<String> pre = Traversal.DEPTH_FIRST.using(CHILDREN);
        final ITraverser<String> post = Traversal.DEPTH_FIRST_POST.using(CHILDREN);

        assertEquals(List.of("A", "B", "C", "D", "E"), drain(breadth.iterator("A")));
        // With several roots, breadth-first lists every root before any child, while both
        // depth-first orders finish one root's whole tree before the next root.
        assertEquals(List.of("A", "F", "B", "C", "D", "E"), drain(breadth.iterator(forest)));
        assertEquals(List.of("A", "B", "D", "E", "C"), drain(pre.iterator("A")));
        assertEquals(List.of("A", "B", "D", "E", "C", "F"), drain(pre.iterator(forest)));
        assertEquals(List.of("D", "E", "B", "C", "A"), drain(post.iterator("A")));
        assertEquals(List.of("D", "E", "B", "C", "A", "F"), drain(post.iterator(forest)));
        for (final ITraverser<String> traverser : List.of(breadth, pre, post)) {
            assertFalse(traverser.iterator(List.<String>of()).hasNext());
        }
    }

}
