package com.dalleza;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTool {

	private Timer timer;
	private TimerTask task;
	private boolean isStart = false;
	private OnScheduleListener listener;

	/**
	 * Ticks run on the Timer's own thread, first after delayTime ms, then every intervalTime ms
	 * with fixed delay; a negative delay or a non-positive interval throws. A timer started
	 * before is stopped first.
	 */
	public void startTimer(long delayTime, long intervalTime) {
		exit();
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// The listener is read on each tick, so one set after start still gets later
				// ticks.
				if (listener != null) listener.onSchedule();
			}
		};
		timer.schedule(task, delayTime, intervalTime);
		isStart = true;
	}

	public void putDelay(long time, TimerTask task) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(task, time);
	}

	public void exit() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		isStart = false;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setOnScheduleListener(OnScheduleListener l) {
		this.listener = l;
	}

	public interface OnScheduleListener {
		void onSchedule();
	}
}
