package io.ichor.commons.reflect;

import io.ichor.commons.Args;
import io.ichor.commons.collect.AbstractIterator;

import java.lang.annotation.Annotation;

/**
 * Walks a class and its superclasses, returning the annotationType annotation of each class that
 * carries one, nearest class first.
 */
public class TypeAnnotationIterator<T extends Annotation> extends AbstractIterator<T> {
	
	public final Class<T> annotationType;
	
	private Class<?> next;
	private T         last;
	
	public TypeAnnotationIterator(Class<T> annotationType, Class<?> start) {
		this.annotationType = Args.notNull(annotationType, "annotationType");
		this.next           = Args.notNull(start, "start");
	}
	
	@Override
	protected final T computeNext() {
		// inherit(last) is asked before each step, so an override can stop after any annotation.
		// Object itself is never inspected.
		if(inherit(last) && next != null && next != Object.class) {
			T current; while((current = next.getDeclaredAnnotation(annotationType)) == null) {
				// Classes without the annotation are skipped. Reaching Object, or the null above an
				// interface, ends the iteration.
				if((next = next.getSuperclass()) == null || next == Object.class) return this.endOfData();
			}
			last = current;
			// Advances past the class just matched so the next call starts above it.
			next = next.getSuperclass();
			return current;
		}
		return this.endOfData();
	}
	
	/**
	 * Overwrite this method to stop iteration.<br>
	 * Returning false will stop the iteration.
	 * 
	 * @param annotation the last annotation found, or {@code null} before the first one
	 * @return {@code true} to continue iterating, {@code false} to stop execution.
	 */
	protected boolean inherit(T annotation) {
		// Default keeps walking all the way to Object.
		return true;
	}
	
}
