package io.ichor.commons.locks;

import io.ichor.commons.function.AC;

import java.util.concurrent.locks.StampedLock;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * An auto closeable StampedLock Wrapper
 */
public final class ACStampedLock extends StampedLock
{
	private static final long serialVersionUID = -2604054164317029860L;

	/**
	 * Locks and returns a {@link AC}
	 *
	 * @return the ac
	 * @see AutoCloseable
	 */
	public AC writeLockAC()
	{
		// The stamp is captured in the AC; closing it twice passes a stale stamp to unlockWrite.
		final long stamp = writeLock();
		return () -> unlockWrite(stamp);
	}

	/**
	 * Locks and returns a {@link AC}
	 *
	 * @return the ac
	 * @see AutoCloseable
	 */
	public AC readLockAC()
	{
		// Each AC releases exactly the read hold it acquired, so several readers may hold ACs at
		// once.
		final long stamp = readLock();
		return () -> unlockRead(stamp);
	}

	/**
	 * Locks the mutex and executes the {@link Runnable}
	 * 
	 * @param writeOperation the {@link Runnable} to execute
	 */
	public void write(final Runnable writeOperation)
	{
		final long stamp = writeLock();
		try
		{
			writeOperation.run();
		}
		finally
		{
			unlockWrite(stamp);
		}
	}

	/**
	 * Locks the mutex and executes the {@link Supplier}. Returns the value the supplier returns
	 * 
	 * @param <T> the return type of the supplier
	 * @param readOperation the {@link Supplier} to execute
	 * @return the object the {@link Supplier} returns
	 */
	public <T> T read(final Supplier<T> readOperation)
	{
		final long stamp = readLock();
		try
		{
			return readOperation.get();
		}
		finally
		{
			unlockRead(stamp);
		}
	}

	/**
	 * Locks the mutex and executes the {@link BooleanSupplier}. Returns the boolean value the supplier returns
	 * 
	 * @param readOperation the {@link BooleanSupplier} to execute
	 * @return the boolean value the {@link BooleanSupplier} returns
	 */
	public boolean readb(final BooleanSupplier readOperation)
	{
		final long stamp = readLock();
		try
		{
			return readOperation.getAsBoolean();
		}
		finally
		{
			unlockRead(stamp);
		}
	}

	/**
	 * Tries an optimistic read and executes the {@link Supplier}. If that fails, delegates to {@link #read(Supplier)}.
	 * The supplied function should not do any destructive updates to variables or collections!
	 * 
	 * @param <T> the return type of the function to execute
	 * @param readOperation the operation to execute
	 * @return the object the {@link Supplier} returns
	 */
	public <T> T optimisticRead(final Supplier<T> readOperation)
	{
		// A zero stamp means a writer holds the lock, so the optimistic attempt is skipped and a
		// full read lock is taken.
		long stamp = tryOptimisticRead();
		if (stamp == 0)
			return read(readOperation);
		else
		{
			// Runs without any lock; it may see inconsistent state, which is why its result is
			// discarded when validation fails.
			final T result = readOperation.get();
			if (validate(stamp))
				return result;
			// Validation failed because a writer intervened, so the supplier runs a second time
			// under the read lock.
			return read(readOperation);
		}
	}

	/**
	 * Tries an optimistic read and executes the {@link BooleanSupplier}. If that fails, delegates to
	 * {@link #readb(BooleanSupplier)}. The supplied function should not do any destructive updates to variables or
	 * collections!
	 * 
	 * @param readOperation the operation to execute
	 * @return the boolean value the {@link BooleanSupplier} returns
	 */
	public boolean optimisticReadb(final BooleanSupplier readOperation)
	{
		long stamp = tryOptimisticRead();
		if (stamp == 0)
			return readb(readOperation);
		else
		{
			// Same scheme as optimisticRead: the result is trusted only if no write happened since
			// the stamp.
			final boolean result = readOperation.getAsBoolean();
			if (validate(stamp))
				return result;
			return readb(readOperation);
		}
	}

}
