/*
 * Looks up enum constants by name and lists the supertypes of a class. Three lazy iterators walk
 * the class hierarchy in different ways, and each rejects arrays and primitives. The matching all*
 * methods drain an iterator into an insertion-ordered set. Only the interfaces a class declares
 * directly are visited; superinterfaces of those interfaces are never followed.
 */
package io.ichor.commons.reflect;

import io.ichor.commons.Args;
import io.ichor.commons.collect.AbstractIterator;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class Types {

	private Types() { throw new IllegalStateException(); }

	/**
	 * Falls back to defaultValue when no constant has that exact name.
	 */
	public static <E extends Enum<E>> E getEnum(Class<E> type, String value, E defaultValue) {
		return getEnum(type, value).orElse(defaultValue);
	}

	public static <E extends Enum<E>> Optional<E> getEnum(Class<E> type, String value) {
		Args.notNull(type, "type");
		Args.check(type.isEnum(), "type");
		// Matching is case-sensitive against name(). A null value matches nothing and yields an
		// empty Optional.
		for(E constant : type.getEnumConstants()) {
			if(Objects.equals(value, constant.name()))
				return Optional.of(constant);
		}
		return Optional.empty();
	}

	public static <T> Set<Class<? super T>> allTypes(final Class<T> type) {
		return toSet(iterator(type));
	}

	public static <T> Set<Class<? super T>> allDirect(final Class<T> type) {
		return toSet(iteratorDirect(type));
	}

	public static <T> Set<Class<? super T>> allInterfaces(final Class<T> type) {
		return toSet(iteratorInterfaces(type));
	}

	/**
	 * LinkedHashSet keeps the order of first appearance and drops repeats, so an interface
	 * declared by both a class and its superclass appears once.
	 */
	private static <T> Set<T> toSet(Iterator<? extends T> it) {
		final Set<T> data = new LinkedHashSet<>();
		while(it.hasNext()) data.add(it.next());
		return data;
	}

	public static Class<?> componentType(Class<?> type) {
		// Strips every array level: int[][] becomes int[], then int. A non-array type is returned
		// unchanged.
		if(type.isArray()) while((type = type.getComponentType()).isArray());
		return type;
	}

	public static <T> Iterator<Class<? super T>> iterator(final Class<T> type) {
		if(type.isArray()) throw new IllegalStateException("Cannot iterate over array. If you wish to do so, call componentType() first.");
		if(type.isPrimitive()) throw new IllegalStateException("Cannot iterate over a primitive type.");
		return new AbstractIterator<Class<? super T>>() {

			private Class<? super T> head = type;
			private final Deque<Class<? super T>> deque = new ArrayDeque<>();

			@Override
			protected Class<? super T> computeNext() {
				// Once the deque holds entries, they are drained one per call before climbing
				// further. When head is null, draining the rest ends the iteration.
				if(head == null || !deque.isEmpty()) {
					Class<? super T> pop = deque.pollFirst();
					return pop != null ? pop : endOfData();
				}
				// The class itself is always added, so one pass queues a single class and its
				// declared interfaces. For B extends A implements I, the order is B, I, A, then
				// A's interfaces, then Object.
				do {
					deque.addLast(head);
					for(Class<?> iType : head.getInterfaces())
						deque.addLast((Class<? super T>) iType);
				} while((head = head.getSuperclass()) != null && deque.isEmpty());
				Class<? super T> pop = deque.pollFirst();
				return pop != null ? pop : endOfData();
			}

		};
	}

	/**
	 * Walks only the superclass chain, starting with type itself and ending at Object. For an
	 * interface it yields just the interface, since getSuperclass() is null.
	 */
	public static <T> Iterator<Class<? super T>> iteratorDirect(final Class<T> type) {
		if(type.isArray()) throw new IllegalStateException("Cannot iterate over array. If you wish to do so, call componentType() first.");
		if(type.isPrimitive()) throw new IllegalStateException("Cannot iterate over a primitive type.");
		return new AbstractIterator<Class<? super T>>() {

			private Class<? super T> head = type;

			@Override
			protected Class<? super T> computeNext() {
				Class<? super T> head = this.head;
				if(head == null) return endOfData();
				this.head = head.getSuperclass();
				return head;
			}

		};
	}

	public static <T> Iterator<Class<? super T>> iteratorInterfaces(final Class<T> type) {
		if(type.isArray()) throw new IllegalStateException("Cannot iterate over array. If you wish to do so, call componentType() first.");
		if(type.isPrimitive()) throw new IllegalStateException("Cannot iterate over a primitive type.");
		return new AbstractIterator<Class<? super T>>() {

			private Class<? super T> head = type;
			private final Deque<Class<? super T>> deque = new ArrayDeque<>();

			@Override
			protected Class<? super T> computeNext() {
				if(head == null || !deque.isEmpty()) {
					Class<? super T> pop = deque.pollFirst();
					return pop != null ? pop : endOfData();
				}
				// Climbs past classes that declare no interfaces until one is found or the chain
				// ends. The class itself is never queued.
				do {
					for(Class<?> iType : head.getInterfaces())
						deque.addLast((Class<? super T>) iType);
				} while((head = head.getSuperclass()) != null && deque.isEmpty());
				Class<? super T> pop = deque.pollFirst();
				return pop != null ? pop : endOfData();
			}

		};
	}

}
