/*
 * Compiles simple '*' wildcard expressions into regular expressions, returned either as a Pattern
 * or as a Predicate that is true when a match is found anywhere in the string, because asPredicate
 * uses find rather than a full match.
 */
package io.ichor.commons;

import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Patterns {

    private static final String COMPILER_PATTERN = "[^*]+|(\\*)";
    private static final Pattern COMPILER = Pattern.compile(COMPILER_PATTERN);

    private Patterns() {
	throw new IllegalStateException();
    }

    public static Predicate<String> searchPredicate(String input) {
	return searchPredicate(input, 0);
    }

    public static Predicate<String> searchPredicate(String input, int flags) {
	return buildPattern(input, flags).asPredicate();
    }

    public static Pattern buildPattern(String input) {
	return buildPattern(input, 0);
    }

    // Turns a '*' wildcard expression into a regex: literal parts are quoted, runs of '*' become a single lazy ".*?"
    public static Pattern buildPattern(String input, int flags) {
	Matcher m = COMPILER.matcher(input);
	var b = new StringBuilder();
	// Records whether the previous token was a star, so 'a**b' yields one .*? instead of two.
	var last = 0;
	// For 'a*b' the tokens are 'a', '*' and 'b', which gives \Qa\E.*?\Qb\E.
	while (m.find())
	    if (m.group(1) != null) {
		if (last != 1) {
		    last = 1;
		    b.append(".*?");
		}
	    } else {
		last = 0;
		b.append("\\Q").append(m.group(0)).append("\\E");
	    }
	return Pattern.compile(b.toString(), flags);
    }
}
