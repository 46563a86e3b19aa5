package io.ichor.commons.locks;

import io.ichor.commons.Args;
import io.ichor.commons.function.AC;

import java.util.HashMap;
import java.util.function.Function;
import java.util.concurrent.locks.Lock;

/**
 * A reference counting cache that creates one instance per key and hands out {@link Ref}s to it. Once all refs of a
 * key are closed, the entry is removed from the cache, either directly or once the cache reaches its cleanup
 * threshold.
 * 
 * @param <K> the generic type for the keys
 * @param <V> the value type of the references
 */
public final class ReferenceCache<K, V>
{
	/**
	 * The lock used to ensure thread safety when accessing the map or the reference's counter.
	 */
	private final Lock cacheLock;

	/**
	 * The map size from which on unreferenced entries are removed. If zero, entries are removed as soon as they are
	 * unreferenced.
	 */
	private final int cleanupThreshold;

	/**
	 * The map saving all keys and their references.
	 */
	private final HashMap<K, Ref<V>> refMap;

	private final Function<K, V> creation;

	/**
	 * @param lock the lock used to guard the map and the reference counters. If null, {@link CASLock} is used!
	 * @param cleanupThreshold the map size from which on unreferenced entries are removed. May be zero, it will then
	 *            remove the corresponding entry directly after the reference counter changes to zero.
	 * @param creation a function to create the instances for the keys
	 */
	public ReferenceCache(final Lock lock, final int cleanupThreshold, final Function<K, V> creation)
	{
		// Negative thresholds are rejected; zero selects immediate removal.
		Args.check(cleanupThreshold >= 0, "cleanupThreshold must be >= 0");
		this.cacheLock = lock != null ? lock : new CASLock();
		this.cleanupThreshold = cleanupThreshold;
		// Sized to about 1.5 times the threshold, for example 100 gives 150, to reduce rehashing
		// before cleanup triggers.
		this.refMap = cleanupThreshold == 0 ? new HashMap<>() : new HashMap<>((int) (cleanupThreshold * 1.5 + .5));
		this.creation = creation;
	}

	/**
	 * @param key the key to lock
	 * @return the reference with the instance for that key
	 */
	public final Ref<V> get(final K key)
	{
		try
		{
			cacheLock.lock();
			// The instance is created under the cache lock, so each key gets exactly one instance
			// at a time.
			final Ref<V> ref = refMap.computeIfAbsent(key, k -> new Ref<>(k, creation.apply(k), this));
			// The counter is only changed under cacheLock, which is why it is a plain int.
			++ref.referenceCounter;
			return ref;
		}
		finally
		{
			cacheLock.unlock();
		}
	}

	/**
	 * Returns the instance associated with the passed key. The instance is required to be an {@link RefAware}.
	 * 
	 * @param key the key to lock
	 * @return the instance for that key
	 */
	public final V getRefAware(final K key)
	{
		final Ref<V> ref = get(key);
		final V object = ref.get();
		// On failure the reference counted by the get above is closed again.
		if (!(object instanceof RefAware))
			ref.close();
		Args.check(object instanceof RefAware, "the object associated to the Ref with the key '{}' must be an instance of RefAware!", key);
		return object;
	}

	/**
	 * Called when a {@link Ref} is closed. Decrements its counter and removes unreferenced entries.
	 * 
	 * @param ref the reference that was closed
	 */
	void remove(final Ref<V> ref)
	{
		try
		{
			cacheLock.lock();
			// With threshold zero only this key is removed; otherwise the whole map is swept once
			// it reaches the threshold size.
			if (--ref.referenceCounter <= 0)
				if (cleanupThreshold == 0)
					refMap.remove(ref.key);
				else if (refMap.size() >= cleanupThreshold)
					refMap.values().removeIf(entry -> entry.referenceCounter <= 0);
		}
		finally
		{
			cacheLock.unlock();
		}
	}

	/**
	 * The interface that wants to notify a corresponding {@link Ref} that it is unused.
	 */
	public interface RefAware
	{
		/**
		 * @param task closes the corresponding {@link Ref} when run
		 */
		void registerDecrement(final Runnable task);
	}

	/**
	 * The reference handle. Must be {@link #close()}d when it is not used anymore, otherwise the reference counting
	 * does not work.
	 *
	 * @param <T> the value type of the reference
	 */
	public static final class Ref<T> implements AC
	{
		/**
		 * The unique key of this reference
		 */
		final Object key;

		/**
		 * The instance this reference is for
		 */
		private final T instance;

		/**
		 * The cache this reference belongs to. Used to trigger the unregistering of this ref when {@link #close()}ing
		 * it.
		 */
		private final ReferenceCache<?, T> myCache;

		/**
		 * how many references to this instance are currently open
		 */
		int referenceCounter;

		Ref(final Object key, final T instance, final ReferenceCache<?, T> myCache)
		{
			this.key = key;
			this.instance = instance;
			// Runs in the constructor, so the instance can close this ref before myCache is
			// assigned.
			if (instance instanceof RefAware)
				((RefAware) instance).registerDecrement(this::close);
			this.myCache = myCache;
		}

		/**
		 * @return the instance this ref is for
		 */
		public T get()
		{
			return instance;
		}

		/**
		 * Decrements the reference counter of this ref in its cache. For {@link RefAware} instances it is also called
		 * by the task passed to {@link RefAware#registerDecrement(Runnable)}.
		 */
		@Override
		public void close()
		{
			// Each close decrements once; closing more than once lowers the count for other
			// holders of the same ref.
			myCache.remove(this);
		}

		@Override
		public String toString()
		{
			return "Ref(" + referenceCounter + ", " + instance + ")";
		}
	}

}
