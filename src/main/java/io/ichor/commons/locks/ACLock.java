package io.ichor.commons.locks;

import io.ichor.commons.function.AC;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * An auto closeable Lock wrapper
 */
public final class ACLock
{
	/**
	 * The wrapped lock. If the {@link #lockOnObject(Object)} method is used, it also synchronizes the lazy creation of
	 * the {@link #lockCache} and the access to it.
	 */
	private final Lock delegate;

	/**
	 * The cache for the object based locks.
	 */
	private transient ReferenceCache<Object, ACLock> lockCache;

	/**
	 * @param delegate see {@link #delegate}
	 */
	public ACLock(Lock delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * Delegates to {@link #with(Lock)}
	 * 
	 * @return the ac
	 */
	public AC lock()
	{
		// The returned AC unlocks the delegate, so it must be closed exactly once by the thread
		// that locked.
		return with(delegate);
	}

	/**
	 * Locks the instance and returns an {@link AC} that executes a task before unlocking (flushing data to disk for
	 * example).
	 * 
	 * @param beforeUnlock the before unlock
	 * @return the ac
	 */
	public AC lock(final Runnable beforeUnlock)
	{
		// The lock is taken here, before the AC exists; the caller must close the AC or the lock
		// stays held.
		delegate.lock();
		return () -> {
			try
			{
				// Runs while the lock is still held; if it throws, the finally still unlocks and
				// the exception reaches the closer.
				beforeUnlock.run();
			}
			finally
			{
				delegate.unlock();
			}
		};
	}

	/**
	 * Runs the task while holding the lock.
	 * 
	 * @param runThisWithLock the run this with lock
	 * @see #delegate
	 */
	public void runLocked(final Runnable runThisWithLock)
	{
		try
		{
			// If lock() itself throws, the finally calls unlock() on a lock this thread does not
			// hold.
			delegate.lock();
			runThisWithLock.run();
		}
		finally
		{
			delegate.unlock();
		}
	}

	/**
	 * Calls the supplier while holding the lock.
	 * 
	 * @param <T> the generic type of the return value
	 * @param callThisWithLock The supplier to return the desired value. Is executed with the lock held
	 * @return the value the task produces
	 */
	public <T> T callLocked(final Supplier<T> callThisWithLock)
	{
		try
		{
			delegate.lock();
			return callThisWithLock.get();
		}
		finally
		{
			delegate.unlock();
		}
	}

	/**
	 * Tests the boolean supplier while holding the lock.
	 * 
	 * @param testThisWithLock The boolean supplier to execute. Is executed with the lock held
	 * @return the boolean value the task produces
	 */
	public boolean testLocked(final BooleanSupplier testThisWithLock)
	{
		try
		{
			delegate.lock();
			return testThisWithLock.getAsBoolean();
		}
		finally
		{
			delegate.unlock();
		}
	}

	/**
	 * Locks the lock associated with the passed object. If the lock was never used before, it is created lazily.
	 *
	 * @param object the object
	 * @return the ac
	 */
	public final AC lockOnObject(final Object object)
	{
		// A threshold of zero makes the cache drop each object's lock as soon as its last user
		// closes it.
		return lockOnObject(object, 0);
	}

	/**
	 * @param object see {@link #lockOnObject(Object)}
	 * @param mapClearThreshold the cleanup threshold of the {@link ReferenceCache} holding the object locks
	 * @return the ac
	 */
	public final AC lockOnObject(final Object object, final int mapClearThreshold)
	{
		return lockOnObject(object, mapClearThreshold, CASLock::new);
	}

	/**
	 * @param object see {@link #lockOnObject(Object)}
	 * @param mapClearThreshold the cleanup threshold of the {@link ReferenceCache} holding the object locks
	 * @param objectLockSupplier called to create the {@link Lock} for an object that has no lock yet
	 * @return the ac
	 */
	public final AC lockOnObject(final Object object, final int mapClearThreshold, final Supplier<Lock> objectLockSupplier)
	{
		// Double-checked creation: only the first call's threshold and lock supplier are used,
		// later arguments are ignored.
		if (lockCache == null)
		{
			try
			{
				delegate.lock();
				if (lockCache == null)
					lockCache = new ReferenceCache<>(delegate, mapClearThreshold, key -> new ACLock(objectLockSupplier.get()));
			}
			finally
			{
				delegate.unlock();
			}
		}
		// Counts a reference before locking, so the entry cannot be removed while this thread
		// waits for the object lock.
		final ReferenceCache.Ref<ACLock> lockReference = lockCache.get(object);
		// Closing the AC first closes the cache reference, then unlocks the object lock, which
		// keeps the entry alive until the unlock.
		return lockReference.get().lock(lockReference::close);
	}

	/**
	 * Returns the mapped value if present, otherwise synchronizes the computeIfAbsent call on the {@link #delegate}
	 * lock.
	 * 
	 * @param <K> the key type
	 * @param <V> the value type
	 * @param map the map
	 * @param key the key
	 * @param mappingFunction the mapping function
	 * @return the value
	 */
	public <K, V> V safeComputeIfAbsent(final Map<K, V> map, final K key, final Function<K, V> mappingFunction)
	{
		// Fast path without the lock; the map must tolerate an unlocked get concurrent with a
		// locked computeIfAbsent.
		V value = map.get(key);
		if (value == null)
			try
			{
				delegate.lock();
				// A null result from the mapping function is returned as null and a later call
				// will compute again.
				value = map.computeIfAbsent(key, mappingFunction);
			}
			finally
			{
				delegate.unlock();
			}
		return value;
	}

	/**
	 * Locks the passed lock instance.
	 *
	 * @param lock the lock
	 * @return the ac
	 * @see AutoCloseable
	 */
	public static AC with(final Lock lock)
	{
		// Locks first, so if lock() throws no AC is returned and nothing needs unlocking.
		lock.lock();
		return lock::unlock;
	}
}
