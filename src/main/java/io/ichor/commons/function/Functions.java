/*
 * Static helpers for composing functions: caching results per input or per derived key, applying
 * wrappers in sequence, and fixing one argument of a two-argument function.
 */
package io.ichor.commons.function;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public final class Functions {

    private Functions() {
        throw new IllegalStateException();
    }

    public static <IN, OUT> Function<IN, OUT> memoise(
            final Function<? super IN, ? extends OUT> function) {
        // Every call to the returned function shares one HashMap that is never evicted, and a null
        // result is not stored, so it is computed again next time.
        final Map<IN, OUT> cache = new HashMap<>();
        return (final IN input) -> cache.computeIfAbsent(input, function);
    }

    public static <IN, KEY, OUT> Function<IN, OUT> memoise(
            final Function<? super IN, KEY> keyExtractor,
            final Function<? super IN, ? extends OUT> function) {
        final Map<KEY, OUT> cache = new HashMap<>();
        // Inputs with the same key share the first result; keying strings by length, "ab" then
        // "cd" both return function("ab").
        return (final IN input) -> cache
                .computeIfAbsent(keyExtractor.apply(input),
                        (k) -> function.apply(input));
    }

    @SafeVarargs
    public static <T> T wrap(T t, final UnaryOperator<T>... wrappers) {
        // Wrappers apply in argument order, so the last one ends up outermost, and with none, t
        // comes back unchanged.
        for (final UnaryOperator<T> wrapper : wrappers) {
            t = wrapper.apply(t);
        }
        return t;
    }

    public static <T1, T2, R> Function<T2, R> partialLeft(
            final BiFunction<T1, ? super T2, ? extends R> fun,
            final T1 firstArg) {
        return secondArg -> fun.apply(firstArg, secondArg);
    }

    public static <T1, T2, R> Function<T1, R> partialRight(
            final BiFunction<? super T1, T2, ? extends R> fun,
            final T2 secondArg) {
        return firstArg -> fun.apply(firstArg, secondArg);
    }

}
