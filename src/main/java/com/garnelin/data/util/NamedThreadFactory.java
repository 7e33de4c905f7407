/*
 * Builds threads named after the factory, such as "worker-1", "worker-2"; the atomic counter gives
 * concurrent calls distinct numbers.
 */
package com.garnelin.data.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

	private final String name;
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	public NamedThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, name + "-" + threadNumber.getAndIncrement());
	}
}
