/*
 * Finds the stack frame a fixed number of levels above the call to caller() and reads from it the
 * calling class name, Class object, method name or public Method. Each method reads the stack anew
 * at every call.
 */
package io.ichor.commons.reflect;

import java.lang.reflect.Method;

/**
 * Provides meta-data about the caller of a certain method.
 */
public final class StackFrames {

	private static final int STACK_FRAME_DEPTH = 4;

	private StackFrames() {
		throw new IllegalStateException();
	}

	public static StackTraceElement caller() {
		final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// The depth is fixed, so calling caller() directly reports a frame one level higher than
		// calling it through the wrappers below. Math.min clamps a short stack to its outermost
		// frame.
		return elements[Math.min(StackFrames.STACK_FRAME_DEPTH, elements.length - 1)];
	}

	public static String callerClassName() {
		return StackFrames.caller().getClassName();
	}

	public static Class<?> callerClass() {
		final String callingClass = StackFrames.caller().getClassName();
		try {
			return Class.forName(callingClass);
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException("Failed to retrieve calling class! Something is seriously wrong!", e);
		}
	}

	public static String callerMethodName() {
		return StackFrames.caller().getMethodName();
	}

	/**
	 * @return The Method object for the calling method
	 */
	public static Method callerMethod() {
		final StackTraceElement stackFrame = StackFrames.caller();
		try {
			final Class<?> callingClass = Class.forName(stackFrame.getClassName());
			// getMethods() searches only public methods, including inherited ones. The first one
			// with a matching name wins, so overloads are not told apart. Returns null when
			// nothing matches.
			for (final Method method : callingClass.getMethods()) {
				if (method.getName().equals(stackFrame.getMethodName())) {
					return method;
				}
			}
			return null;
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException("Failed to retrieve calling class! Something is seriously wrong!", e);
		}
	}
}
