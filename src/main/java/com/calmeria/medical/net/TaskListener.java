/*
 * Notifies about a Task starting, completing with a result, or failing.
 */
package com.calmeria.medical.net;

public interface TaskListener {
	public void taskStarted(Task<?> task);

	public void taskCompleted(Task<?> task, Object result);

	public void taskFailed(Task<?> task, boolean cancelled,
			boolean connectPoolFullErr, Throwable t);
}
