package io.ichor.commons.locks;

import io.ichor.commons.function.AC;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * Enforces sequential access to a single resource by giving out IDs that can be awaited to keep track of their order.
 * </p>
 * <p>
 * <code>
 * 			final long transactionID = { @link #request()};
 * 			{ @link #await(long)} <- before accessing the resource
 * 			// access the resource, then close the returned AC
 * 			// or skip the ID with { @link #release(long)}
 * </code>
 * </p>
 */
public final class SequentialAccess
{
	/**
	 * The next ID to be handed out. Every ID request gets a unique ID.
	 */
	private final AtomicLong next;

	/**
	 * The ID that is currently allowed to be processed.
	 */
	private long current;

	/**
	 * The singleton Condition marking an ID that was skipped by {@link #release(long)} before its turn came.
	 */
	private static final Condition SKIP = new DummyCondition();

	/**
	 * The lock used for accessing the {@link #pool}
	 */
	private final ReentrantLock lock;

	/**
	 * The pool with waiting/skipped IDs.
	 * 
	 * @see SequentialAccess
	 */
	private final HashMap<Long, Condition> pool;

	/**
	 * @param firstId the first id to be processed
	 */
	public SequentialAccess(final long firstId)
	{
		this.next = new AtomicLong(firstId);
		this.current = firstId;
		this.lock = new ReentrantLock();
		this.pool = new HashMap<>();
	}

	/**
	 * Creates a new id that can be processed.
	 * 
	 * @return the request id
	 */
	public long request()
	{
		// IDs are handed out in increasing order without the lock; the atomic counter keeps them
		// unique.
		return next.getAndIncrement();
	}

	/**
	 * Behaves like a {@link Condition}. Waits until it is allowed to process this id. Closing the returned {@link AC}
	 * lets the next id continue.
	 * 
	 * @param id the id to wait for for signalling
	 * @return the AC that must be closed by the caller of this method
	 */
	public AC await(final long id)
	{
		// Read without the lock, so this check may see a stale current.
		if (id < current)
			throw new IllegalStateException("Attempted to wait for an ID that was already processed! Current: " + current + ", ID: " + id);
		final ReentrantLock lock = this.lock;
		lock.lock();
		try
		{
			// If the ID is current it proceeds at once; otherwise it parks its own condition in
			// the pool.
			if (id > current)
			{
				final Condition c = lock.newCondition();
				pool.put(id, c);
				// Waits uninterruptibly; only signalNextId wakes it by removing and signalling its
				// condition.
				c.awaitUninterruptibly();
			}
		}
		finally
		{
			lock.unlock();
		}
		// Closing the AC advances current, so it must be closed exactly once per awaited ID.
		return this::signalNextId;
	}

	/**
	 * Thread safely increases the {@link #current} counter, skips released ids and signals the next waiting id to
	 * continue by removing it from the {@link #pool} map.
	 */
	private void signalNextId()
	{
		final ReentrantLock lock = this.lock;
		lock.lock();
		try
		{
			// Example: current 4 becomes 5; if 5 and 6 are skipped, the loop below advances
			// current to 7.
			++current;
			final HashMap<Long, Condition> pool = this.pool;
			// An empty pool means nobody waits or skipped, so current just advances by one.
			if (!pool.isEmpty())
			{
				Condition next;
				// Skipped IDs are consumed in order; the loop stops at a waiting condition or at a
				// missing ID.
				for (Long currentObj = current; (next = pool.remove(currentObj)) == SKIP; currentObj = ++current)
				{
				}
				// A missing ID means its thread has not called await yet; it will see id ==
				// current and pass.
				if (next != null)
					next.signal();
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Is used to skip an ID. It behaves as if {@link #await(long)} was called with the ID and the returned {@link AC}
	 * was closed directly.
	 *
	 * @param id the id
	 */
	public void release(final long id)
	{
		if (id < current)
			throw new IllegalStateException("Attempted to release an ID that was already processed! Current: " + current + ", ID: " + id);
		final ReentrantLock lock = this.lock;
		lock.lock();
		try
		{
			// Releasing the current ID advances at once, which also wakes the next waiter.
			if (id == current)
				signalNextId();
			else if (pool.put(id, SKIP) != null)
				throw new IllegalStateException("Attempted to release an ID that is already waiting to be processed! Current: " + current + ", ID: "
						+ id);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * An empty {@link Condition}.
	 */
	private static class DummyCondition implements Condition
	{

		DummyCondition()
		{
		}

		@Override
		public void await() throws InterruptedException
		{
			throw new UnsupportedOperationException("Just a dummy!");
		}

		@Override
		public void awaitUninterruptibly()
		{
			throw new UnsupportedOperationException("Just a dummy!");
		}

		@Override
		public long awaitNanos(final long nanosTimeout) throws InterruptedException
		{
			throw new UnsupportedOperationException("Just a dummy!");
		}

		@Override
		public boolean await(final long time, final TimeUnit unit) throws InterruptedException
		{
			throw new UnsupportedOperationException("Just a dummy!");
		}

		@Override
		public boolean awaitUntil(final Date deadline) throws InterruptedException
		{
			throw new UnsupportedOperationException("Just a dummy!");
		}

		@Override
		public void signal()
		{
			throw new UnsupportedOperationException("Just a dummy!");
		}

		@Override
		public void signalAll()
		{
			throw new UnsupportedOperationException("Just a dummy!");
		}

	}
}
