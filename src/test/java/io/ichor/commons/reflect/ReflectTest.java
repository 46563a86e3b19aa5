/*
 * Tests for stack-frame lookups, iteration over class annotations up the superclass chain, and
 * type helpers for enums, supertypes and array components.
 */
package io.ichor.commons.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

public class ReflectTest {

	static final class Asker {
		static List<Object> ask() {
			// Asker is called from the test method, so each lookup must report that method and its
			// class, not Asker.
			return List.of(StackFrames.callerClassName(), StackFrames.callerClass(), StackFrames.callerMethodName(), StackFrames.callerMethod());
		}
	}

	@Test
	public void stackFramesDescribeTheCaller() throws NoSuchMethodException {
		final Method self = ReflectTest.class.getMethod("stackFramesDescribeTheCaller");
		assertEquals(List.of(ReflectTest.class.getName(), ReflectTest.class, self.getName(), self), Asker.ask());
	}

	@Retention(RetentionPolicy.RUNTIME)
	@interface Mark {
		String value();
	}

	@Mark("base")
	static class Base {
	}

	static class Middle extends Base {
	}

	@Mark("top")
	static class Top extends Middle {
	}

	private static List<String> values(Iterator<Mark> marks) {
		final List<String> values = new ArrayList<>();
		marks.forEachRemaining(mark -> values.add(mark.value()));
		return values;
	}

	@Test
	void annotationsComeNearestFirstAndInheritCanStop() {
		// Annotations come nearest class first; Middle has none of its own, so it yields only
		// base.
		assertEquals(List.of("top", "base"), values(new TypeAnnotationIterator<>(Mark.class, Top.class)));
		assertEquals(List.of("base"), values(new TypeAnnotationIterator<>(Mark.class, Middle.class)));
		// inherit returns false for any annotation found, so the walk stops after the first,
		// leaving only top.
		assertEquals(List.of("top"), values(new TypeAnnotationIterator<>(Mark.class, Top.class) {
			@Override
			protected boolean inherit(Mark annotation) {
				return annotation == null;
			}
		}));
	}

	enum Color {
		RED, GREEN
	}

	interface I1 {
	}

	interface I2 {
	}

	interface I3 extends I1 {
	}

	static class A implements I1 {
	}

	static class B extends A implements I2, I3 {
	}

	@Test
	void typesHelpers() {
		assertEquals(Optional.of(Color.RED), Types.getEnum(Color.class, "RED"));
		// Name lookup is case-sensitive: "red" misses RED, so the default GREEN comes back.
		assertEquals(Color.GREEN, Types.getEnum(Color.class, "red", Color.GREEN));
		// I1 is reachable through both A and I3 but appears once.
		assertEquals(List.of(B.class, I2.class, I3.class, A.class, I1.class, Object.class), List.copyOf(Types.allTypes(B.class)));
		assertEquals(List.of(B.class, A.class, Object.class), List.copyOf(Types.allDirect(B.class)));
		assertEquals(List.of(I2.class, I3.class, I1.class), List.copyOf(Types.allInterfaces(B.class)));
		assertSame(int.class, Types.componentType(int[][].class));
		assertSame(String.class, Types.componentType(String.class));
		// Array and primitive types are refused, while componentType strips every array level and
		// returns a non-array class unchanged.
		assertThrows(IllegalStateException.class, () -> Types.allTypes(int[].class));
		assertThrows(IllegalStateException.class, () -> Types.allDirect(int.class));
		assertThrows(IllegalStateException.class, () -> Types.allInterfaces(String[].class));
	}

}
