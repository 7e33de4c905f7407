package com.garnelin.data.task;

/**
 * Represents valid states that a Task can be in.
 * 
 */
public enum TaskState {
	/**
	 * TaskManager only checks for CANCELLED and sets REJECTED_OVERLOAD.
	 */
	IN_QUEUE, IN_THREAD_POOL, RUNNING, PAUSED, DEPENDANCY_PAUSED, COMPLETE, CANCELLED, ERROR, REJECTED_OVERLOAD
}
