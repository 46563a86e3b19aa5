/*
 * Wraps a supplier so that its value is computed on the first get and then served from a cache on
 * every later call. The primitive variants for boolean, int, long and double do this without
 * boxing. The static lazy factories reject a null supplier and choose the variant by the
 * supplier's functional type. In each holder the supplier field marks the state: non-null means
 * the value is still pending, and null means the value field is settled.
 */
package io.ichor.commons;

import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

public final class Lazy<T> implements Supplier<T> {

	private Supplier<T> supplier;
	private T value;

	private Lazy(Supplier<T> supplier) {
		this.supplier = supplier;
	}

	@Override
	public T get() {
		// The check is on the supplier rather than on the value, so a null result is cached too.
		// Clearing the supplier also drops the reference, which lets whatever it captured be
		// collected.
		if (supplier != null) {
			value = supplier.get();
			supplier = null;
		}
		return value;
	}

	/**
	 * Without this check a null supplier would not fail, because get would see no supplier and
	 * quietly return null, or false, 0 or 0.0 for the primitive variants.
	 */
	public static <T> Lazy<T> lazy(Supplier<T> supplier) {
		Args.notNull(supplier, "supplier");
		return new Lazy<>(supplier);
	}

	public static LazyBoolean lazy(BooleanSupplier supplier) {
		Args.notNull(supplier, "supplier");
		return new LazyBoolean(supplier);
	}

	public static LazyInt lazy(IntSupplier supplier) {
		Args.notNull(supplier, "supplier");
		return new LazyInt(supplier);
	}

	public static LazyLong lazy(LongSupplier supplier) {
		Args.notNull(supplier, "supplier");
		return new LazyLong(supplier);
	}

	public static LazyDouble lazy(DoubleSupplier supplier) {
		Args.notNull(supplier, "supplier");
		return new LazyDouble(supplier);
	}

	public static final class LazyBoolean implements BooleanSupplier {

		private BooleanSupplier supplier;
		private boolean value;

		LazyBoolean(BooleanSupplier supplier) {
			this.supplier = supplier;
		}

		/**
		 * Uses the same compute-once scheme as Lazy.get, and getAsBoolean delegates here so both
		 * entry points share one cached value.
		 */
		public boolean get() {
			if (supplier != null) {
				value = supplier.getAsBoolean();
				supplier = null;
			}
			return value;
		}

		@Override
		public boolean getAsBoolean() {
			return get();
		}

	}

	public static final class LazyInt implements IntSupplier {

		private IntSupplier supplier;
		private int value;

		LazyInt(IntSupplier supplier) {
			this.supplier = supplier;
		}

		public int get() {
			if (supplier != null) {
				value = supplier.getAsInt();
				supplier = null;
			}
			return value;
		}

		@Override
		public int getAsInt() {
			return get();
		}

	}

	public static final class LazyLong implements LongSupplier {

		private LongSupplier supplier;
		private long value;

		LazyLong(LongSupplier supplier) {
			this.supplier = supplier;
		}

		public long get() {
			if (supplier != null) {
				value = supplier.getAsLong();
				supplier = null;
			}
			return value;
		}

		@Override
		public long getAsLong() {
			return get();
		}

	}

	public static final class LazyDouble implements DoubleSupplier {

		private DoubleSupplier supplier;
		private double value;

		LazyDouble(DoubleSupplier supplier) {
			this.supplier = supplier;
		}

		public double get() {
			if (supplier != null) {
				value = supplier.getAsDouble();
				supplier = null;
			}
			return value;
		}

		@Override
		public double getAsDouble() {
			return get();
		}

	}

}
