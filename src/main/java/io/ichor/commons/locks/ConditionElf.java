package io.ichor.commons.locks;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

/**
 * A handy Condition wrapper. Each method locks the lock, awaits or signals the condition and unlocks again in a single
 * method call.
 */
public final class ConditionElf
{
	private final ReentrantLock lock;
	private final Condition condition;

	public ConditionElf()
	{
		this(new ReentrantLock());
	}

	/**
	 * @param lock the lock used to lock the {@link #condition}
	 */
	public ConditionElf(final ReentrantLock lock)
	{
		this.lock = lock;
		// Binding the condition to the given lock lets other code sharing that lock coordinate
		// with these waits.
		this.condition = lock.newCondition();
	}

	/**
	 * Locks, awaits, unlocks
	 */
	public void await()
	{
		lock.lock();
		try
		{
			// Waits without a predicate, so a spurious wakeup returns early; awaitWhile or
			// awaitUntil rechecks state.
			condition.awaitUninterruptibly();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Locks, runs the preparation, awaits, unlocks
	 * 
	 * @param preparation the runnable
	 */
	public void await(final Runnable preparation)
	{
		lock.lock();
		try
		{
			// Runs under the lock before waiting, so a signaller taking the same lock cannot slip
			// in between.
			preparation.run();
			condition.awaitUninterruptibly();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Locks, awaits while the isTrue function returns true, unlocks
	 * 
	 * @param isTrue the {@link BooleanSupplier} to test
	 */
	public void awaitWhile(final BooleanSupplier isTrue)
	{
		lock.lock();
		try
		{
			// The predicate is rechecked after each wakeup, which handles spurious wakeups and
			// missed intermediate states.
			while (isTrue.getAsBoolean())
				condition.awaitUninterruptibly();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Locks, awaits while the isTrue function returns false, unlocks
	 * 
	 * @param isTrue the {@link BooleanSupplier} to test
	 */
	public void awaitUntil(final BooleanSupplier isTrue)
	{
		lock.lock();
		try
		{
			while (!isTrue.getAsBoolean())
				condition.awaitUninterruptibly();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Locks, awaits while the isTrue function returns false, unlocks. Returns early if a wait times out or the thread
	 * is interrupted.
	 * 
	 * @param isTrue the {@link BooleanSupplier} to test
	 * @param timeoutMillis the timeout in millis
	 */
	public void awaitUntil(final BooleanSupplier isTrue, final long timeoutMillis)
	{
		lock.lock();
		try
		{
			// The predicate is tested before the first wait, so a condition already met returns
			// without waiting.
			do
			{
				if (isTrue.getAsBoolean())
					return;
			} while (condition.await(timeoutMillis, TimeUnit.MILLISECONDS));
		}
		catch (final InterruptedException e)
		{
			// Interruption ends the wait early; the exception is printed rather than rethrown, and the
			// interrupt flag is set again for the caller.
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Locks, signals all threads awaiting signaling, unlocks
	 */
	public void signal()
	{
		lock.lock();
		try
		{
			condition.signalAll();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Locks, runs preparation, signals all, unlocks
	 * 
	 * @param preparation the runnable
	 */
	public void signal(final Runnable preparation)
	{
		lock.lock();
		try
		{
			// State changed here is visible to waiters because they recheck their predicate under
			// the same lock.
			preparation.run();
			condition.signalAll();
		}
		finally
		{
			lock.unlock();
		}
	}
}
