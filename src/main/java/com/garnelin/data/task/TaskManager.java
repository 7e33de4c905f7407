/*
 * First-in, first-out queue of tasks whose subclasses decide whether a task may run now and how it
 * is run. submitTask and updateTaskState are synchronized, and each ends by dispatching at most
 * one task from the head of the list. A queued task therefore starts only when one of these two
 * methods is called and canTaskBeExecuted returns true.
 */
package com.garnelin.data.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class TaskManager {
	static Logger log = Logger.getLogger(TaskManager.class);

	private int maxTasksInQue;

	private List<Task> taskList = new ArrayList<Task>();

	public TaskManager(int maxTasks) {
		this.maxTasksInQue = maxTasks;
	}
	
	public synchronized void submitTask(Task task) {
		// A limit of -1 disables the check. With a limit of 5 and five queued tasks, a sixth is
		// marked REJECTED_OVERLOAD and dropped, but a dispatch is still attempted.
		if (this.taskList.size() >= this.maxTasksInQue && this.maxTasksInQue != -1) {
			log.warn("Maximum tasks supported in Que is :" + this.maxTasksInQue + " rejecting new task:" + task);
			task.setTaskState(TaskState.REJECTED_OVERLOAD);
		} else {
			this.taskList.add(task);
		}

		executeTaskIfPossible();
	}

	private void executeTaskIfPossible() {
		if (canTaskBeExecuted() && !this.taskList.isEmpty()) {
			Task task = this.taskList.remove(0);
			executeTask(task);
		}
	}

	public synchronized void updateTaskState() {
		// Only tasks still waiting in the list are checked; a task with a null state stays queued.
		for (Iterator<Task> iterator = this.taskList.iterator(); iterator.hasNext();) {
			Task task = (Task) iterator.next();
			if (task.getTaskState() != null && task.getTaskState().equals(TaskState.CANCELLED)) {
				iterator.remove();
				log.info("Removing cancelled task:" + task);
			}
		}
		executeTaskIfPossible();
	}

	public abstract boolean canTaskBeExecuted();

	public abstract void executeTask(Task task);

	/**
	 * Returns the live list, not a copy, so changes made through it bypass the synchronized
	 * methods.
	 */
	public List<Task> getTaskList() {
		return taskList;
	}
}
