/*
 * Tests for locks whose acquisitions return AC handles that unlock on close, per-object locks, a
 * stamped lock with optimistic reads, a reentrant CASLock, a condition helper, a reference-counted
 * cache and ordered turns. start runs a task on a new thread, elsewhere waits up to five seconds
 * for its result, and awaitParked waits until a thread is blocked, so tests know another thread is
 * really waiting before they act.
 */
package io.ichor.commons.locks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.ichor.commons.function.AC;
import io.ichor.commons.locks.ReferenceCache.Ref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class LocksTest
{
	private static <T> FutureTask<T> start(final Callable<T> task)
	{
		final FutureTask<T> future = new FutureTask<>(task);
		new Thread(future).start();
		return future;
	}

	private static <T> T elsewhere(final Callable<T> task) throws Exception
	{
		return start(task).get(5, TimeUnit.SECONDS);
	}

	/**
	 * Waits, at most a few seconds, until the thread is parked.
	 */
	private static void awaitParked(final Thread thread) throws InterruptedException
	{
		// Polling stops at the deadline and the assertion then fails, so a thread that never parks
		// cannot hang the test.
		final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
		while (thread.getState() != Thread.State.WAITING && System.nanoTime() < deadline)
			Thread.sleep(1);
		assertEquals(Thread.State.WAITING, thread.getState());
	}

	@Test
	void acLockUnlocksOnCloseAndRunsTasksLocked()
	{
		final ReentrantLock delegate = new ReentrantLock();
		final ACLock lock = new ACLock(delegate);
		try (AC held = lock.lock())
		{
			assertTrue(delegate.isHeldByCurrentThread());
		}
		final List<Boolean> heldBeforeUnlock = new ArrayList<>();
		// The task runs while the lock is held, before the returned handle is closed.
		lock.lock(() -> heldBeforeUnlock.add(delegate.isHeldByCurrentThread())).close();
		assertEquals(List.of(true), heldBeforeUnlock);
		lock.runLocked(() -> assertTrue(delegate.isHeldByCurrentThread()));
		assertEquals("held", lock.callLocked(() -> delegate.isHeldByCurrentThread() ? "held" : "free"));
		assertTrue(lock.testLocked(delegate::isHeldByCurrentThread));
		try (AC held = ACLock.with(delegate))
		{
			assertTrue(delegate.isHeldByCurrentThread());
		}
		final Map<String, Integer> map = new HashMap<>();
		// The second call finds k present and returns 1 without using its function; the last check
		// shows every helper released the delegate.
		assertEquals(1, lock.safeComputeIfAbsent(map, "k", k -> 1));
		assertEquals(1, lock.safeComputeIfAbsent(map, "k", k -> 2));
		assertFalse(delegate.isLocked());
	}

	@Test
	void lockOnObjectExcludesPerObjectAndDropsClosedEntries() throws Exception
	{
		final ACLock lock = new ACLock(new ReentrantLock());
		final Object one = new Object();
		final Object two = new Object();
		final AtomicInteger created = new AtomicInteger();
		final Supplier<Lock> counting = () -> {
			created.incrementAndGet();
			return new CASLock();
		};
		final CountDownLatch inOne = new CountDownLatch(1);
		final FutureTask<Void> waiter;
		try (AC held = lock.lockOnObject(one, 0, counting))
		{
			// While one is held, another thread still locks and releases two, so distinct objects
			// do not block each other.
			elsewhere(() -> {
				lock.lockOnObject(two).close();
				return null;
			});
			waiter = start(() -> {
				try (AC other = lock.lockOnObject(one))
				{
					inOne.countDown();
				}
				return null;
			});
			assertFalse(inOne.await(200, TimeUnit.MILLISECONDS));
		}
		waiter.get(5, TimeUnit.SECONDS);
		// Once every handle on one is closed, locking it again calls the factory again, so the
		// closed entry was dropped rather than kept.
		final int before = created.get();
		lock.lockOnObject(one).close();
		assertEquals(before + 1, created.get());
	}

	@Test
	void stampedLockACsAndHelpersReturnTheSuppliersValue()
	{
		final ACStampedLock lock = new ACStampedLock();
		try (AC write = lock.writeLockAC())
		{
			assertTrue(lock.isWriteLocked());
		}
		try (AC read = lock.readLockAC(); AC again = lock.readLockAC())
		{
			assertEquals(2, lock.getReadLockCount());
		}
		final AtomicBoolean wrote = new AtomicBoolean();
		lock.write(() -> wrote.set(lock.isWriteLocked()));
		assertTrue(wrote.get());
		assertEquals("read", lock.read(() -> lock.isReadLocked() ? "read" : "free"));
		assertTrue(lock.readb(lock::isReadLocked));
		assertEquals("o", lock.optimisticRead(() -> "o"));
		assertTrue(lock.optimisticReadb(() -> true));
		assertFalse(lock.isReadLocked() || lock.isWriteLocked());
	}

	@Test
	void optimisticReadRunsAgainLockedAfterAWrite()
	{
		final ACStampedLock lock = new ACStampedLock();
		final AtomicInteger calls = new AtomicInteger();
		// The first run takes the write lock, which spoils the optimistic read, so the supplier
		// runs again and returns 2; the second case shows that rerun holds a real read lock.
		assertEquals(2, lock.optimisticRead(() -> {
			if (calls.incrementAndGet() == 1)
				lock.write(() -> {});
			return calls.get();
		}));
		assertTrue(lock.optimisticReadb(() -> {
			if (calls.incrementAndGet() == 3)
				lock.write(() -> {});
			return lock.isReadLocked();
		}));
	}

	@Test
	void casLockIsReentrantForTheOwnerAndExclusiveForOthers() throws Exception
	{
		final CASLock lock = new CASLock();
		lock.lock();
		// The owner takes it twice, so after one unlock other threads still fail and only the
		// second unlock frees it; a non-owner's unlock throws.
		assertTrue(lock.tryLock());
		assertFalse(elsewhere(() -> lock.tryLock()));
		final long start = System.nanoTime();
		assertFalse(elsewhere(() -> lock.tryLock(20, TimeUnit.MILLISECONDS)));
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(20));
		elsewhere(() -> assertThrows(IllegalMonitorStateException.class, lock::unlock));
		lock.unlock();
		assertFalse(elsewhere(() -> lock.tryLock()));

		// The waiter blocks because this thread still holds the lock, and the interrupt ends its
		// wait with InterruptedException.
		final FutureTask<InterruptedException> interrupted = new FutureTask<>(
				() -> assertThrows(InterruptedException.class, lock::lockInterruptibly));
		final Thread waiter = new Thread(interrupted);
		waiter.start();
		waiter.interrupt();
		interrupted.get(5, TimeUnit.SECONDS);

		lock.unlock();
		assertTrue(elsewhere(() -> {
			lock.lockInterruptibly();
			lock.unlock();
			return lock.tryLock(1, TimeUnit.SECONDS);
		}));
		assertThrows(UnsupportedOperationException.class, lock::newCondition);
	}

	@Test
	void conditionWaitersWakeOnSignalAndTimeOut() throws Exception
	{
		// awaitUntil waits for the supplier to turn true and awaitWhile while it stays true; both
		// are parked before signal sets ready and wakes them.
		final ConditionElf condition = new ConditionElf();
		final AtomicBoolean ready = new AtomicBoolean();
		final Thread until = new Thread(() -> condition.awaitUntil(ready::get));
		final Thread whileNot = new Thread(() -> condition.awaitWhile(() -> !ready.get()));
		until.start();
		whileNot.start();
		awaitParked(until);
		awaitParked(whileNot);
		condition.signal(() -> ready.set(true));
		until.join(5000);
		whileNot.join(5000);
		assertFalse(until.isAlive() || whileNot.isAlive());

		final long start = System.nanoTime();
		// A condition that never holds makes the timed form return after at least 50 ms instead of
		// blocking.
		condition.awaitUntil(() -> false, 50);
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(50));
	}

	/**
	 * Keeps the decrement task the cache hands over, so the test can drop its reference by running
	 * it.
	 */
	static final class Handle implements ReferenceCache.RefAware
	{
		Runnable decrement;

		@Override
		public void registerDecrement(final Runnable task)
		{
			decrement = task;
		}
	}

	@Test
	void referenceCacheKeepsOneInstancePerKeyWhileReferenced()
	{
		// Each factory call makes a new Object, so identity shows whether an instance was reused.
		final ReferenceCache<String, Object> cache = new ReferenceCache<>(null, 0, key -> new Object());
		final Ref<Object> a = cache.get("k");
		final Ref<Object> b = cache.get("k");
		assertSame(a.get(), b.get());
		a.close();
		final Ref<Object> c = cache.get("k");
		assertSame(b.get(), c.get());
		b.close();
		c.close();
		// Closing a leaves b holding the entry, so c gets the same instance; only when every Ref
		// is closed does the next get build a new one.
		assertNotSame(a.get(), cache.get("k").get());
	}

	@Test
	void referenceCacheThresholdRefAwareAndRefusals()
	{
		// With threshold 2, x is still reused right after its close; after a second release, from
		// y, getting x again builds a new instance.
		final ReferenceCache<String, Object> swept = new ReferenceCache<>(new ReentrantLock(), 2, key -> new Object());
		final Ref<Object> x = swept.get("x");
		x.close();
		final Ref<Object> again = swept.get("x");
		assertSame(x.get(), again.get());
		again.close();
		swept.get("y").close();
		assertNotSame(x.get(), swept.get("x").get());

		final ReferenceCache<String, Handle> aware = new ReferenceCache<>(null, 0, key -> new Handle());
		// getRefAware returns the instance itself; running its decrement task drops that
		// reference, so the next call creates a new Handle.
		final Handle handle = aware.getRefAware("h");
		handle.decrement.run();
		assertNotSame(handle, aware.getRefAware("h"));

		// A cache whose values are not RefAware refuses getRefAware, and a negative threshold is
		// refused at construction.
		assertThrows(IllegalArgumentException.class, () -> swept.getRefAware("x"));
		assertThrows(IllegalArgumentException.class, () -> new ReferenceCache<String, Object>(null, -1, key -> key));
	}

	@Test
	void sequentialAccessRunsIdsInRequestOrder() throws Exception
	{
		final SequentialAccess access = new SequentialAccess(0);
		final long first = access.request();
		final long second = access.request();
		final long third = access.request();
		final List<Long> order = Collections.synchronizedList(new ArrayList<>());
		final Thread last = new Thread(() -> {
			try (AC turn = access.await(third))
			{
				order.add(third);
			}
		});
		final Thread middle = new Thread(() -> {
			try (AC turn = access.await(second))
			{
				order.add(second);
			}
		});
		// The later ids start first and park before the first id runs, so the recorded order comes
		// from the ids, not from thread start order.
		last.start();
		middle.start();
		awaitParked(last);
		awaitParked(middle);
		try (AC turn = access.await(first))
		{
			order.add(first);
		}
		last.join(5000);
		middle.join(5000);
		assertEquals(List.of(first, second, third), order);
	}

	@Test
	void sequentialAccessSkipsReleasedIdsAndRefusesProcessedOnes()
	{
		final SequentialAccess access = new SequentialAccess(5);
		final long a = access.request();
		final long b = access.request();
		final long c = access.request();
		// A released id is skipped; releasing or awaiting an id already released or done throws
		// IllegalStateException.
		access.release(b);
		assertThrows(IllegalStateException.class, () -> access.release(b));
		access.await(a).close();
		assertThrows(IllegalStateException.class, () -> access.await(b));
		access.release(c);
		assertThrows(IllegalStateException.class, () -> access.await(c));
		assertThrows(IllegalStateException.class, () -> access.release(a));
	}
}
