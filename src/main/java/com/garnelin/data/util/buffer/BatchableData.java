/*
 * Items a BatchingBuffer holds, each reporting a size that is summed into the buffer's total.
 */
package com.garnelin.data.util.buffer;

public interface BatchableData {
	 long getMemorySize();
}
