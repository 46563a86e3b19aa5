package io.ichor.commons;

import org.slf4j.helpers.MessageFormatter;

public final class Strings {

    private Strings() {
	throw new IllegalStateException();
    }

    /**
     * Each "{}" in turn takes the string form of the next argument; the rest of the pattern stays
     * as written.
     */
    public static String format(String pattern, Object... args) {
	return MessageFormatter.basicArrayFormat(pattern, args);
    }

    /**
     * False for null, for empty and for whitespace only.
     */
    public static boolean useable(CharSequence s) {
	if (s == null)
	    return false;
	for (int i = 0; i < s.length(); i++)
	    if (!Character.isWhitespace(s.charAt(i)))
		return true;
	return false;
    }

}
