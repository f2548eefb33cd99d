/*
 * Drives the process list screen end to end. Each test installs three packages and a
 * running-process list, opens the list from the main screen, and then checks the rows, a refresh,
 * and the kill dialog's two buttons. The helpers read row text by laying out the list, and they
 * wait until the loading dialog has closed before reading. Each process's memory comes from its
 * pid through DeviceShadow, and the first-seen times live in the same preferences that
 * MainActivityTest reads.
 */
package com.evrirel.startandstop;

import static com.evrirel.startandstop.DeviceShadow.activityManager;
import static com.evrirel.startandstop.DeviceShadow.await;
import static com.evrirel.startandstop.DeviceShadow.awaitThreads;
import static com.evrirel.startandstop.DeviceShadow.process;
import static com.evrirel.startandstop.DeviceShadow.setProcesses;
import static com.evrirel.startandstop.MainActivityTest.prefs;
import static com.evrirel.startandstop.MainActivityTest.press;
import static com.evrirel.startandstop.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evrirel.app.startandstop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShadow.class)
public class ListaProcesosTest {

	/**
	 * nonLocalizedLabel makes the package's label exactly the given text, which the rows then
	 * show.
	 */
	private static void install(String packageName, String label) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = packageName;
		packageInfo.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
	}

	@Before
	public void device() {
		install("com.example.mail", "Mail");
		install("com.example.game", "Game");
		install("com.android.phone", "Phone");
		// mail has run for 65 minutes; game is seen for the first time; the daemon is no app.
		prefs().edit().putLong("com.example.mail", System.currentTimeMillis() - 65 * 60 * 1000).commit();
		// The pids give memory of 250000, 400000, 30000 and 50000 kB. Phone is installed but
		// expected to stay out of the list, and the daemon has no installed package, so only Mail
		// and Game get rows.
		setProcesses(process("com.example.mail", 250), process("com.android.phone", 400),
				process("com.example.daemon", 30), process("com.example.game", 50));
	}

	/** Opens the list from the main screen's list icon and waits for its first load. */
	private static Activity openList() throws Exception {
		Activity main = MainActivityTest.start();
		press(main.findViewById(R.id.imgLista));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ListaProcesos.class.getName(), intent.getComponent().getClassName());
		Activity lista = Robolectric.buildActivity(ListaProcesos.class, intent).setup().get();
		ListView listView = lista.findViewById(R.id.listaProcesos);
		// Done when the adapter is set and the latest dialog, the loading one, has been dismissed.
		await(() -> listView.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		return lista;
	}

	private static String row(Activity lista, int position, int id) {
		ListView listView = lista.findViewById(R.id.listaProcesos);
		// Lays out the list's children so getChildAt can reach a row; without this the list has no
		// child views.
		shadowOf(listView).populateItems();
		return ((TextView) listView.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static int rows(Activity lista) {
		return ((ListView) lista.findViewById(R.id.listaProcesos)).getAdapter().getCount();
	}

	@Test
	public void listShowsInstalledUnfilteredProcessesWithTimeAliveRefreshesAndGoesBack() throws Exception {
		Activity lista = openList();

		assertEquals(2, rows(lista));
		assertEquals("Mail", row(lista, 0, R.id.txtNombreProceso));
		// 65 minutes since first seen shows as hours followed by zero-padded minutes.
		assertEquals("1h 05'", row(lista, 0, R.id.txtTiempoProceso));
		assertEquals("Game", row(lista, 1, R.id.txtNombreProceso));
		assertEquals("0'", row(lista, 1, R.id.txtTiempoProceso));
		// Loading records a start time for a process seen for the first time.
		assertTrue(prefs().contains("com.example.game"));

		install("com.example.music", "Music");
		setProcesses(process("com.example.mail", 250), process("com.example.game", 50),
				process("com.example.music", 60));
		lista.findViewById(R.id.imgRefresh).performClick();
		// The worker leaves the shown rows alone; they change only on the UI thread.
		awaitThreads();
		assertEquals(2, rows(lista));
		// Idling the main looper applies the refreshed rows and closes the loading dialog.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, rows(lista));
		assertEquals("Music", row(lista, 2, R.id.txtNombreProceso));

		lista.findViewById(R.id.imgIcono).performClick();
		assertTrue(lista.isFinishing());
	}

	@Test
	public void stopInTheKillDialogKillsThatAppAndRemovesItsRow() throws Exception {
		Activity lista = openList();
		ListView listView = lista.findViewById(R.id.listaProcesos);

		// Row 0 is Mail.
		shadowOf(listView).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(lista.getString(R.string.dialogoKillApp), text(dialog, R.id.txtDialogoKillApp));
		press(dialog.findViewById(R.id.btnStop));

		assertFalse(dialog.isShowing());
		// The shadow records the last package passed to killBackgroundProcesses.
		assertEquals("com.example.mail", shadowOf(activityManager()).getBackgroundPackage());
		// 250000 kB alive for an hour: over the cap, so 15 minutes.
		assertEquals(15, prefs().getInt(GestionProcesos.BATTERY_SAVED, 0));
		// Killing an app drops its first-seen time, so the next sighting starts from zero.
		assertFalse(prefs().contains("com.example.mail"));
		assertEquals(1, rows(lista));
		assertEquals("Game", row(lista, 0, R.id.txtNombreProceso));
	}

	@Test
	public void closeInTheKillDialogLeavesTheApp() throws Exception {
		Activity lista = openList();

		shadowOf((ListView) lista.findViewById(R.id.listaProcesos)).performItemClick(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnClose).performClick();

		assertFalse(dialog.isShowing());
		// Nothing was killed, so no background package was recorded.
		assertNull(shadowOf(activityManager()).getBackgroundPackage());
		assertEquals(2, rows(lista));
	}
}
