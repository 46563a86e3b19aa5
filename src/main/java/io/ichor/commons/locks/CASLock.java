package io.ichor.commons.locks;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.LockSupport;

/**
 * A simple spinning, reentrant mutex that can be used as a replacement for Locks that are only locked for a short
 * duration. Ownership is tracked with {@link Thread#currentThread()}.
 */
public final class CASLock implements Lock
{
	private static final AtomicLongFieldUpdater<CASLock> UPDATER = AtomicLongFieldUpdater.newUpdater(CASLock.class, "holdCount");

	private Thread owner;
	/**
	 * Number of nested holds; zero means free. Only the owning thread changes it once it is
	 * nonzero.
	 */
	private volatile long holdCount = 0;

	/**
	 * Blocks until this thread holds the lock. Can handle recursive lock entries from a single thread, no dead lock
	 * will occur then.
	 */
	@Override
	public void lock()
	{
		final Thread t = Thread.currentThread();
		// Reentrant path: only the owner can see itself in owner, so the increment needs no
		// compare.
		if (t == owner)
			UPDATER.incrementAndGet(this);
		else
		{
			// Spins with short parks of about one microsecond instead of queueing, so waiting
			// threads keep waking.
			while (!UPDATER.compareAndSet(this, 0, 1))
				LockSupport.parkNanos(1024);
			// Set after the CAS wins; until then another thread may briefly see the lock held with
			// no owner.
			owner = t;
		}
	}

	/**
	 * May only be called if the calling thread owns the Lock!
	 */
	@Override
	public void unlock()
	{
		if (owner != Thread.currentThread())
			throw new IllegalMonitorStateException("Attempted to unlock a lock without owning it!");
		else
		{
			// clear the owner before the last hold is released, so the next owner is not overwritten
			final long val = UPDATER.get(this);
			// For a count of 2 the owner stays set and the count drops to 1; only the last release
			// clears owner.
			if (val == 1)
				owner = null;
			UPDATER.decrementAndGet(this);
		}
	}

	/**
	 * Like {@link #lock()}, but aborts if the thread is interrupted.
	 * 
	 * @throws InterruptedException if the thread is or becomes interrupted while waiting for the lock
	 */
	@Override
	public void lockInterruptibly() throws InterruptedException
	{
		if (Thread.interrupted())
			throw new InterruptedException("Thread already interrupted at method entry");
		// Covers reentry and an uncontended lock before the interruptible spin.
		if (tryLock())
			return;
		// Interruption is checked after each park, so an interrupt is noticed within about one
		// park interval.
		while (!UPDATER.compareAndSet(this, 0, 1))
		{
			LockSupport.parkNanos(1024);
			if (Thread.interrupted())
				throw new InterruptedException("Thread interrupted while aquiring the lock!");
		}
		owner = Thread.currentThread();
	}

	/**
	 * Attempts to aquire the lock. If this fails, the calling thread continues immediately.
	 */
	@Override
	public boolean tryLock()
	{
		final Thread t = Thread.currentThread();
		if (t == owner)
		{
			UPDATER.incrementAndGet(this);
			return true;
		}
		if (!UPDATER.compareAndSet(this, 0, 1))
			return false;
		owner = t;
		return true;
	}

	/**
	 * See {@link #tryLock()}. Waits for the duration of the timeout before returning false, if the thread has not
	 * received the lock so far.
	 */
	@Override
	public boolean tryLock(final long time, final TimeUnit unit) throws InterruptedException
	{
		if (Thread.interrupted())
			throw new InterruptedException("Thread already interrupted at method entry");
		// A zero or negative time reduces this to a single tryLock attempt without waiting.
		return tryLock() || time > 0 && tryAcquire(unit.toNanos(time));
	}

	/**
	 * The inner method called when acquiring the lock if the calling thread does not already own the lock
	 * 
	 * @param timeoutNanos the timeout in nanos
	 * @return true if the lock was acquired
	 * @throws InterruptedException if the calling thread was interrupted while waiting for the lock
	 */
	private boolean tryAcquire(final long timeoutNanos) throws InterruptedException
	{
		// Deadline example: a 5 ms timeout gives the current nanoTime plus 5,000,000.
		final long deadline = System.nanoTime() + timeoutNanos;

		while (!UPDATER.compareAndSet(this, 0, 1))
		{
			LockSupport.parkNanos(1024);
			if (Thread.interrupted())
				throw new InterruptedException("Thread interrupted while aquiring the lock!");
			// Checked after parking, so the wait may exceed the deadline by about one park
			// interval.
			if (System.nanoTime() > deadline)
				return false;
		}
		// otherwise we received the lock, thus we own it!
		owner = Thread.currentThread();
		return true;
	}

	/**
	 * Not supported in this version
	 * 
	 * @return nothing, the method always throws an exception!
	 */
	@Override
	public Condition newCondition()
	{
		throw new UnsupportedOperationException();
	}

}
