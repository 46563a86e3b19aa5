/*
 * An AutoCloseable whose close declares no checked exception. The and method chains two closers so
 * both run: this one first, then the other even if this one throws, and NOOP is folded away by
 * identity.
 */
package io.ichor.commons.function;

import io.ichor.commons.Args;

@FunctionalInterface
public interface AC extends AutoCloseable {

    AC NOOP = () -> {
        // No-op
    };

    @Override
    public abstract void close();

    default AC and(final AC other) {
        Args.notNull(other, "other");
        if (this == NOOP) {
            return other;
        }
        else if (other == NOOP) {
            return this;
        }
        else {
            return () -> {
                try {
                    close();
                } finally {
                    other.close();
                }
            };
        }
    }
}
