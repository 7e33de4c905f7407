/*
 * Contract for a unit of work held in a TaskManager's queue: an id, a mutable TaskState, pause,
 * cancel and resume controls, start and end times, and a memory footprint estimate.
 */
package com.garnelin.data.task;

public interface Task {

	public String getTaskId();

	public TaskState getTaskState();

	public void setTaskState(TaskState state);
	
	public String getErrorMessageKey();
	
	public long taskObjectMemoryFootprint();
	
	public void pauseTask();
	
	public void cancelTask();
	
	public void resumeTask();
	
	public long getTaskStartTime();
	
	public long getTaskEndTime();
}
