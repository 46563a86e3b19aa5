/*
 * Thread helpers: an unchecked rethrow, a ThreadFactory that takes threads from the platform
 * default factory and optionally names them and makes them daemons, and an executor shutdown
 * bounded by a timeout.
 */
package io.ichor.commons;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreadElf {

    private static final Logger log = LoggerFactory.getLogger(ThreadElf.class);

    private ThreadElf() {
	throw new IllegalStateException();
    }

    // Throws any throwable unchecked; the return type only lets callers write "throw rethrow(e)"
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
	throw (T) throwable;
    }

    public static ThreadFactory threadFactory(String nameFormat, boolean daemon) {
	final ThreadFactory factory = Executors.defaultThreadFactory();
	// Without a useable format no counter exists and threads keep the default factory's names.
	// Otherwise names take the counter starting at 0, so 'pool-{}' gives 'pool-0', then 'pool-1'.
	final AtomicLong count = Strings.useable(nameFormat) ? new AtomicLong(0) : null;
	return r -> {
	    Thread thread = factory.newThread(r);
	    if (daemon)
		thread.setDaemon(daemon);
	    if (count != null)
		thread.setName(Strings.format(nameFormat, count.getAndIncrement()));
	    return thread;
	};
    }

    public static void shutdown(ExecutorService service, long timeout, TimeUnit unit) {
	service.shutdown();
	try {
	    // Shuts down gracefully first, and interrupts running tasks through shutdownNow only if
	    // they have not finished within the timeout.
	    if (!service.awaitTermination(timeout, unit))
		service.shutdownNow();
	} catch (InterruptedException e) {
	    log.error("Interrupted while waiting for a service to shutdown", e);
	    service.shutdownNow();
	    // Restores the interrupt flag cleared by the exception, so callers further up still see
	    // the interruption.
	    Thread.currentThread().interrupt();
	}
    }

}
