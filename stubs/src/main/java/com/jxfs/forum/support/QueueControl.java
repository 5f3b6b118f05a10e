/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: a device
 * service's queue. It registers the controls with their event delegates, hands the
 * device to one control at a time (claim, release), and runs the queued jobs in
 * order on one worker thread; each job fires its completion event through
 * getControl. A control is open once its open job completed with result 0.
 */
package com.jxfs.forum.support;

import com.jxfs.events.IJxfsEventNotification;
import com.jxfs.events.JxfsException;
import com.jxfs.events.OperationCompleteEvent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueueControl {

	private final Map<Integer, Control> controls = new ConcurrentHashMap<>();
	private final LinkedList<IJxfsServiceJob> jobs = new LinkedList<>();
	private int nextControlId = 1;
	private int nextIdentificationId = 1;
	private int claimedBy;                                   // 0: the device is free
	private boolean running = true;

	/**
	 * @param devices the number of devices the queue serves; this stand-in serves one
	 */
	public QueueControl(int devices) {
		Thread worker = new Thread(this::work, "QueueControl");
		worker.setDaemon(true);
		worker.start();
	}

	public synchronized int registerControl(IJxfsEventNotification delegate, String deviceControlType) {
		int controlId = nextControlId++;
		controls.put(controlId, new Control(delegate));
		return controlId;
	}

	public synchronized void deregisterControl(int controlId) {
		controls.remove(controlId);
		if (claimedBy == controlId) {
			claimedBy = 0;
			notifyAll();
		}
	}

	public boolean isRegistered(int controlId) {
		return controls.containsKey(controlId);
	}

	public boolean isOpen(int controlId) {
		Control control = controls.get(controlId);
		return control != null && control.open;
	}

	/**
	 * The control's event delegate, through which the jobs fire their completion events.
	 * @exception JxfsException 1001 for a control that is not registered
	 */
	public IJxfsEventNotification getControl(int controlId) throws JxfsException {
		Control control = controls.get(controlId);
		if (control == null) {
			throw new JxfsException(1001);
		}
		return control;
	}

	public int open(OpenJob job) throws JxfsException {
		Control control = (Control) getControl(job.getControlId());
		synchronized (jobs) {                                // the job cannot start before openId is set
			return control.openId = addJob(job);
		}
	}

	public int close(CloseJob job) throws JxfsException {
		Control control = (Control) getControl(job.getControlId());
		synchronized (jobs) {
			return control.closeId = addJob(job);
		}
	}

	/**
	 * Queues the job under the next identification id and returns that id.
	 */
	public int addJob(IJxfsServiceJob job) throws JxfsException {
		synchronized (jobs) {
			int id = nextIdentificationId++;
			job.setIdentificationID(id);
			jobs.add(job);
			jobs.notifyAll();
			return id;
		}
	}

	/**
	 * Removes the job with that identification id if it has not started yet.
	 * @param notify whether the control hears of the cancel; this stand-in fires no event for it
	 */
	public boolean cancelJob(int identificationId, boolean notify) {
		synchronized (jobs) {
			for (Iterator<IJxfsServiceJob> i = jobs.iterator(); i.hasNext();) {
				if (i.next().getIdentificationID() == identificationId) {
					i.remove();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Hands the device to the control, waiting up to the timeout (ms) while another holds it.
	 */
	public synchronized boolean claim(int timeout, int controlId, IQueueResponse service) throws JxfsException {
		long deadline = System.currentTimeMillis() + timeout;
		while (claimedBy != 0 && claimedBy != controlId) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				return false;
			}
		}
		claimedBy = controlId;
		service.claimInternal(controlId);
		return true;
	}

	/**
	 * Frees the device if this control holds it.
	 */
	public synchronized boolean release(int timeout, int controlId, IQueueResponse service) throws JxfsException {
		if (claimedBy != controlId) {
			return false;
		}
		claimedBy = 0;
		notifyAll();
		service.releaseInternal(controlId);
		return true;
	}

	/**
	 * Stops the worker; the queued jobs are dropped and the controls are no longer registered.
	 * @param wait whether to wait for the running job; the worker stops after it in any case
	 */
	public void shutdown(boolean wait) {
		synchronized (jobs) {
			running = false;
			jobs.clear();
			jobs.notifyAll();
		}
		controls.clear();
	}

	private void work() {
		while (true) {
			IJxfsServiceJob job;
			synchronized (jobs) {
				while (running && jobs.isEmpty()) {
					try {
						jobs.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!running) {
					return;
				}
				job = jobs.removeFirst();
			}
			try {
				job.execute();
			} catch (Exception e) {
				System.err.println("Job " + job.getIdentificationID() + " failed: " + e);
			}
		}
	}

	/** A registered control: its delegate, and its open state as its open and close jobs end. */
	private static class Control implements IJxfsEventNotification {
		private final IJxfsEventNotification delegate;
		private volatile boolean open;
		private int openId;
		private int closeId;

		Control(IJxfsEventNotification delegate) {
			this.delegate = delegate;
		}

		public void fireOperationCompleteEvent(OperationCompleteEvent event) {
			if (event.getIdentificationID() == openId) {
				open = event.getResult() == 0;
			} else if (event.getIdentificationID() == closeId) {
				open = false;
			}
			delegate.fireOperationCompleteEvent(event);
		}
	}
}
