/*
 * Stands in for the device in the app's tests: a Robolectric shadow of ActivityManager that
 * reports memory for any pid, plus static helpers that the test classes import. Tests fill the
 * running-process list with setProcesses before the code under test reads it through the same
 * manager. await polls a condition while draining the main looper, and awaitThreads joins worker
 * threads until none remain.
 */
package com.evrirel.startandstop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Debug;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device's part that Robolectric 4.18.1 lacks: getProcessMemoryInfo. Each process is given
 * pid * 1000 kB of PSS, so a test picks a process's memory by its pid.
 */
@Implements(ActivityManager.class)
public class DeviceShadow extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] memoryInfo = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			memoryInfo[i] = new Debug.MemoryInfo();
			// Only otherPss is set, so pid 250 reports 250000 kB.
			memoryInfo[i].otherPss = pids[i] * 1000;
		}
		return memoryInfo;
	}

	static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	static RunningAppProcessInfo process(String name, int pid) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, null);
		info.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return info;
	}

	static void setProcesses(RunningAppProcessInfo... processes) {
		shadowOf(activityManager()).setProcesses(Arrays.asList(processes));
	}

	/** Waits for the app's background threads, running the main looper, until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// There are up to 500 checks 10 ms apart, so about 5 seconds pass before the test fails;
		// the looper runs before each check, so results posted back to the UI thread are counted.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("the background work did not finish");
	}

	/**
	 * Waits for the app's own worker threads (plain new Thread(...), named Thread-N). A thread joins
	 * its group when it starts, so one that a worker starts is seen before that worker ends.
	 */
	static void awaitThreads() throws InterruptedException {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		// Whole passes repeat until one finds no live worker, so a thread started by a worker that
		// was just joined is joined on the next pass.
		for (boolean running = true; running; ) {
			running = false;
			// Eight spare slots are added because enumerate drops threads that do not fit, and
			// more may start after activeCount is read.
			Thread[] threads = new Thread[group.activeCount() + 8];
			for (int i = group.enumerate(threads) - 1; i >= 0; i--) {
				if (threads[i].getName().startsWith("Thread-") && threads[i].isAlive()) {
					threads[i].join();
					running = true;
				}
			}
		}
	}
}
