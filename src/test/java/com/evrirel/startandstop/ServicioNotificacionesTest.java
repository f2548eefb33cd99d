/*
 * Tests the notification service and its boot scheduling. Each case seeds preferences and a
 * process list, starts the service as its alarm would, waits for its worker threads, and then
 * reads the posted notifications and stored times. The cases step through the conditions under
 * which a notification is posted: start-stop on, no recent notification or super save, and either
 * ten unfiltered processes or one first seen over a day ago.
 */
package com.evrirel.startandstop;

import static com.evrirel.startandstop.DeviceShadow.awaitThreads;
import static com.evrirel.startandstop.DeviceShadow.process;
import static com.evrirel.startandstop.DeviceShadow.setProcesses;
import static com.evrirel.startandstop.MainActivityTest.assertServiceAlarmEvery;
import static com.evrirel.startandstop.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrirel.app.startandstop.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShadow.class)
public class ServicioNotificacionesTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600 * 1000;

	/** Gives the host count unfiltered processes, plus one in the filter list. */
	private static void runningApps(int count) {
		// One slot more than count, for the filtered phone process that the app leaves out of the
		// count.
		RunningAppProcessInfo[] processes = new RunningAppProcessInfo[count + 1];
		for (int i = 0; i < count; i++) {
			// Pids start at 10, so each process reports at least 10000 kB.
			processes[i] = process("com.example.app" + i, 10 + i);
		}
		processes[count] = process("com.android.phone", 5);
		setProcesses(processes);
	}

	/** Starts the service as the alarm does, and waits for its bookkeeping threads. */
	private static List<Notification> startService() throws InterruptedException {
		// Calls create, then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(ServicioNotificaciones.class).create().startCommand(0, 1);
		// The service's bookkeeping runs on plain threads, so they are joined before the results
		// are read.
		awaitThreads();
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void serviceNotifiesWhenTenProcessesRunAndRecordsThem() throws Exception {
		long now = System.currentTimeMillis();
		prefs().edit().putInt(GestionProcesos.START_STOP_ACTIVATED, 1)
				.putInt(GestionProcesos.BATTERY_SAVED, 42).commit();
		runningApps(10);

		List<Notification> notifications = startService();

		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.descripcionNotificacion),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.superSave), notification.actions[0].title.toString());
		assertEquals(ListaProcesos.class.getName(), shadowOf(notification.actions[0].actionIntent)
				.getSavedIntent().getComponent().getClassName());
		assertTrue(prefs().getLong(GestionProcesos.LAST_NOTIFICATION_TIME, 0) >= now);
		// Processes seen for the first time get their start time recorded.
		assertTrue(prefs().getLong("com.example.app9", 0) >= now);
		assertEquals(1, prefs().getInt(GestionProcesos.START_STOP_ACTIVATED, 0));
		// Notifying leaves the saved battery time untouched.
		assertEquals(42, prefs().getInt(GestionProcesos.BATTERY_SAVED, 0));
	}

	@Test
	public void serviceNotifiesOnlyWhenOnNotRecentlyNotifiedOrSuperSavedAndEnoughProcesses() throws Exception {
		long now = System.currentTimeMillis();
		runningApps(10);
		// Start-stop is off by default, so ten processes post nothing.
		assertEquals(0, startService().size());

		prefs().edit().putInt(GestionProcesos.START_STOP_ACTIVATED, 1)
				.putLong(GestionProcesos.LAST_NOTIFICATION_TIME, now - 5 * HOUR).commit();
		runningApps(11);
		// A notification 5 hours ago is too recent, even with 11 processes.
		assertEquals(0, startService().size());

		prefs().edit().putLong(GestionProcesos.LAST_NOTIFICATION_TIME, now - 7 * HOUR)
				.putLong(GestionProcesos.LAST_SUPER_SAVE, now - 11 * HOUR).commit();
		runningApps(12);
		// 7 hours since the last notification passes that check, but a super save 11 hours ago
		// still blocks.
		assertEquals(0, startService().size());

		prefs().edit().putLong(GestionProcesos.LAST_SUPER_SAVE, now - 13 * HOUR).commit();
		runningApps(9);
		// 13 hours after the super save, that check passes too, but 9 processes are too few.
		assertEquals(0, startService().size());

		prefs().edit().putLong("com.example.app8", now - 25 * HOUR).commit();
		// App8 first seen 25 hours ago makes the one-day rule hold, so 9 processes are now enough.
		assertEquals(1, startService().size());
	}

	@Test
	public void processesOpen24HoursOnlyWhenOneWasFirstSeenOverADayAgo() {
		long now = System.currentTimeMillis();
		runningApps(2);
		// app1 is not recorded yet; a filtered process does not count, however old.
		prefs().edit().putLong("com.example.app0", now - 23 * HOUR)
				.putLong("com.android.phone", now - 25 * HOUR).commit();
		GestionProcesos gestionProcesos = new GestionProcesos(RuntimeEnvironment.getApplication());
		// App0 is under a day old and app1 has no record, so the result is false.
		assertFalse(gestionProcesos.procesosAbiertos24Horas());

		prefs().edit().putLong("com.example.app1", now - 25 * HOUR).commit();
		// Now app1 is over a day old.
		assertTrue(gestionProcesos.procesosAbiertos24Horas());
	}

	@Test
	public void bootReceiverSchedulesTheServiceEveryMinute() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Delivers the broadcast to the boot receiver through the main looper.
		ShadowLooper.idleMainLooper();

		// The boot receiver schedules the service every 60000 ms.
		assertServiceAlarmEvery(60 * 1000);
	}
}
