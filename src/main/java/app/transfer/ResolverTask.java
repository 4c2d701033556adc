/*
 * Runs one of two jobs on a worker thread, picked by mode: 0 drains queue.pending into
 * queue.completed, and any other value hands queue.input to TaskQueue.readInput. Both set
 * queue.done and wake waiters at the end, even after an exception, but on different monitors:
 * completed for draining and lock for reading.
 */
package app.transfer;

import android.content.ContentResolver;

import model.QueueEntry;

public final class ResolverTask implements Runnable {

	public final TaskQueue queue;
	public final ContentResolver resolver;
	public final int mode;

	public ResolverTask(TaskQueue queue, ContentResolver resolver, int mode) {
		this.mode = mode;
		this.queue = queue;
		this.resolver = resolver;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0:
				drainQueue();
				break;
			default:
				readInput();
				break;
		}
	}

	/**
	 * Moves entries from the pending queue to the completed list while processEntry returns false,
	 * then always marks the queue done and wakes up waiting threads.
	 */
	private void drainQueue() {
		try {
			while (true) {
				QueueEntry entry = this.queue.pending.peek();
				// processEntry runs while the entry is still at the head, so when it returns true
				// the loop stops and that entry stays in pending.
				if (entry == null || TaskQueue.processEntry(entry, this.resolver)) break;
				synchronized (this.queue.completed) {
					this.queue.pending.pop();
					this.queue.completed.add(entry);
					this.queue.completed.notifyAll();
				}
			}
		} catch (Exception ignore) {
		} finally {
			synchronized (this.queue.completed) {
				this.queue.done = true;
				this.queue.completed.notifyAll();
			}
		}
	}

	private void readInput() {
		try {
			TaskQueue.readInput(this.queue.input, this.resolver);
		} catch (Exception ignore) {
		} finally {
			synchronized (this.queue.lock) {
				this.queue.done = true;
				this.queue.lock.notifyAll();
			}
		}
	}

}
