/*
 * Tests for memoisation, applying functions in turn, partial application and chaining closeable
 * actions.
 */
package io.ichor.commons.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class FunctionTest {

    @Test
    void memoiseCallsOncePerInputOrKey() {
        final AtomicInteger calls = new AtomicInteger();
        final Function<Integer, Integer> square = Functions.memoise(x -> {
            calls.incrementAndGet();
            return x * x;
        });
        // Inputs 3, 3, 4 cost two calls, since the repeated 3 comes from the cache.
        assertEquals(9, square.apply(3));
        assertEquals(9, square.apply(3));
        assertEquals(16, square.apply(4));
        assertEquals(2, calls.get());

        // With a key function, inputs sharing a key share a result: "cd" has the length of "ab",
        // gets "AB" without a call, so the count only reaches 4.
        final Function<String, String> byLength = Functions.memoise(String::length, s -> {
            calls.incrementAndGet();
            return s.toUpperCase();
        });
        assertEquals("AB", byLength.apply("ab"));
        assertEquals("AB", byLength.apply("cd"));
        assertEquals("XYZ", byLength.apply("xyz"));
        assertEquals(4, calls.get());
    }

    @Test
    void wrapAppliesInOrderAndPartialsBindTheirSide() {
        // wrap feeds the value through the functions left to right.
        assertEquals("x12", Functions.<String>wrap("x", s -> s + "1", s -> s + "2"));
        final BiFunction<String, String, String> concat = String::concat;
        assertEquals("Lr", Functions.partialLeft(concat, "L").apply("r"));
        assertEquals("lR", Functions.partialRight(concat, "R").apply("l"));
    }

    @Test
    void andClosesBothEvenWhenTheFirstThrows() {
        final List<String> closed = new ArrayList<>();
        final AC a = () -> {
            closed.add("a");
            throw new IllegalStateException("a");
        };
        final AC b = () -> closed.add("b");
        // a throws on close, yet b still closes and the exception still escapes; NOOP on either
        // side of and yields the other side itself.
        assertThrows(IllegalStateException.class, () -> a.and(b).close());
        assertEquals(List.of("a", "b"), closed);
        assertSame(b, AC.NOOP.and(b));
        assertSame(a, a.and(AC.NOOP));
    }

}
