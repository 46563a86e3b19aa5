package io.ichor.commons;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Supplier;

/**
 * Contains methods to check for arguments validity and throws an {@link IllegalArgumentException} if the arguments are invalid.
 */
public final class Args {

	/**
	 * The constructor throws so that even reflective instantiation of this static-only class
	 * fails.
	 */
	private Args() {
		throw new IllegalStateException();
	}

	public static void check(boolean expression) {
		if (!expression)
			throw new IllegalArgumentException();
	}

	public static void check(boolean expression, String message) {
		if (!expression)
			throw new IllegalArgumentException(message);
	}

	/**
	 * The supplier is called only when the check fails, which keeps an expensive message off the
	 * passing path.
	 */
	public static void check(boolean expression, Supplier<String> message) {
		if (!expression)
			throw new IllegalArgumentException(message.get());
	}

	/**
	 * The message is formatted only on failure, so passing arguments costs no string building when
	 * the check holds.
	 */
	public static void check(boolean expression, String message, Object... args) {
		if (!expression)
			throw new IllegalArgumentException(Strings.format(message, args));
	}

	/**
	 * Checks if the argument is positive.
	 *
	 * @param n
	 *            - the value to check
	 * @param name - the name of the argument to be displayed in the exception message
	 * @throws IllegalArgumentException
	 *             if the argument is either negative or zero
	 * @return the int value passed in as the {@code n} parameter
	 */
	public static int positive(int n, String name) {
		// Zero is rejected here, unlike notNegative; the returned value lets a call wrap an
		// assignment.
		if (n <= 0)
			throw new IllegalArgumentException(Strings.format("Argument '{}' may not be negative or zero.", name));
		return n;
	}

	/**
	 * Checks if the argument is positive.
	 *
	 * @param n
	 *            - the value to check
	 * @param name - the name of the argument to be displayed in the exception message
	 * @throws IllegalArgumentException
	 *             if the argument is either negative or zero
	 * @return the long value passed in as the {@code n} parameter
	 */
	public static long positive(long n, String name) {
		if (n <= 0)
			throw new IllegalArgumentException(Strings.format("Argument '{}' may not be negative or zero.", name));
		return n;
	}

	/**
	 * Checks if the argument is positive or zero.
	 *
	 * @param n
	 *            - the value to check
	 * @param name - the name of the argument to be displayed in the exception message
	 * @throws IllegalArgumentException
	 *             if the argument is negative
	 * @return the int value passed in as the {@code n} parameter
	 */
	public static int notNegative(int n, String name) {
		// Zero passes; only values below zero throw.
		if (n < 0)
			throw new IllegalArgumentException(Strings.format("Argument '{}' may not be negative.", name));
		return n;
	}

	/**
	 * Checks if the argument is positive or zero.
	 *
	 * @param n
	 *            - the value to check
	 * @param name - the name of the argument to be displayed in the exception message
	 * @throws IllegalArgumentException
	 *             if the argument is negative
	 * @return the long value passed in as the {@code n} parameter
	 */
	public static long notNegative(long n, String name) {
		if (n < 0)
			throw new IllegalArgumentException(Strings.format("Argument '{}' may not be negative.", name));
		return n;
	}

	/**
	 * Checks if the argument is null.
	 *
	 * @param argument
	 *            - the argument to check
	 * @param name
	 *            - the name of the argument to be included in the exception message
	 * @throws IllegalArgumentException
	 *             if the entering argument is {@code null}
	 * @return the object reference passed in as the {@code argument} parameter
	 */
	public static <T> T notNull(T argument, String name) {
		if (argument == null)
			throw new IllegalArgumentException(Strings.format("Argument '{}' may not be null.", name));
		return argument;
	}

	/**
	 * What counts as useable is decided by Strings.useable, and the check does not report null
	 * separately from other unusable values.
	 */
	public static String useable(String argument, String name) {
		if (!Strings.useable(argument))
			throw new IllegalArgumentException(Strings.format("Argument '{}' must be useable.", name));
		return argument;
	}

	/**
	 * Checks if the argument is not null and not empty.
	 *
	 * @param argument
	 *            - the argument to check
	 * @param name
	 *            - the name of the argument to be included in the exception message
	 * 
	 * @throws IllegalArgumentException
	 *             if the entering argument is {@code null} or empty
	 * @return the array reference passed in as the {@code argument} parameter
	 */
	public static <T> T[] notEmpty(T[] argument, String name) {
		if (argument == null)
			throw new IllegalArgumentException(Strings.format("Argument '{}' may not be null.", name));
		if (argument.length == 0)
			throw new IllegalArgumentException(Strings.format("Argument '{}' may not be empty.", name));
		return argument;
	}

	/**
	 * Checks if the argument is not null, not empty and useable.
	 *
	 * @param argument
	 *            - the argument to check
	 * @param name
	 *            - the name of the argument used to build the exception message
	 * 
	 * @throws IllegalArgumentException
	 *             if the entering argument is {@code null}, empty or not useable
	 * @return the argument reference passed in as the {@code argument} parameter
	 */
	public static <T extends CharSequence> T notEmpty(T argument, String name) {
		// Null, empty and unusable input each get their own message, and the order matters: the
		// length and class-name calls would fail on null.
		if (argument == null)
			throw new IllegalArgumentException(Strings.format("Argument '{}' may not be null.", name));
		// The message names the runtime class, so a StringBuilder argument reports "StringBuilder"
		// rather than "Argument".
		if (argument.length() == 0)
			throw new IllegalArgumentException(Strings.format("{} '{}' may not be empty.", argument.getClass().getSimpleName(), name));
		if (!Strings.useable(argument))
			throw new IllegalArgumentException(Strings.format("{} '{}' must be useable.", argument.getClass().getSimpleName(), name));
		return argument;
	}

	/**
	 * Checks if the argument is not null and not empty.
	 *
	 * @param collection
	 *            - the collection to check
	 * @param name
	 *            - the name of the argument used to build the exception message
	 * 
	 * @throws IllegalArgumentException
	 *             if the entering argument is {@code null} or empty
	 * @return the collection reference passed in as the {@code collection} parameter
	 */
	public static <E, T extends Collection<E>> T notEmpty(T collection, String name) {
		if (collection == null)
			throw new IllegalArgumentException(Strings.format("Argument '{}' may not be null.", name));
		// An empty collection fails even if its type allows null elements; only emptiness is
		// checked here, not element content.
		if (collection.isEmpty())
			throw new IllegalArgumentException(Strings.format("{} '{}' may not be empty.", collection.getClass().getSimpleName(), name));
		return collection;
	}

	/**
	 * Both bounds are inclusive, so min and max themselves pass, for example 5 within [1,5].
	 */
	public static <T extends Comparable<? super T>> T withinRange(T min, T max, T value, String name) {
		// Both bounds are checked under the argument's own name, so a null bound reports as that
		// argument being null.
		notNull(min, name);
		notNull(max, name);
		// The value itself is not null-checked; a null value fails here with a
		// NullPointerException rather than an IllegalArgumentException.
		if (value.compareTo(min) >= 0 && value.compareTo(max) <= 0)
			return value;
		throw new IllegalArgumentException(Strings.format("Argument '{}' must have a value within [{},{}], but was {}", name, min, max, value));
	}

	@SafeVarargs
	public static <T> T oneOf(T value, String name, T... validValues) {
		// A null value may still match a null entry, because the identity test runs before equals.
		notNull(validValues, "validValues");
		for (var valid : validValues)
			if (value == valid || value != null && value.equals(valid))
				return value;
		throw new IllegalArgumentException(Strings.format("Argument '{}' must have one of the values [{}], but was {}", name, Arrays.toString(validValues), value));
	}

}
