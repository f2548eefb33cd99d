/*
 * Tests the main screen and the shared process bookkeeping through the launcher activity: saved
 * state on start, the start-stop switch, the super-save button and its dialog, the credit rules of
 * killAllApps, and the info dialog. Every test writes its own preferences and then calls start,
 * which sends a battery broadcast at level 50 of 100 before launching. The other test classes
 * reuse the static helpers here: prefs gives the app's preference file, press clicks and runs the
 * delayed posts, and assertServiceAlarmEvery checks the single repeating alarm that starts
 * ServicioNotificaciones.
 */
package com.evrirel.startandstop;

import static com.evrirel.startandstop.DeviceShadow.activityManager;
import static com.evrirel.startandstop.DeviceShadow.await;
import static com.evrirel.startandstop.DeviceShadow.process;
import static com.evrirel.startandstop.DeviceShadow.setProcesses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrirel.app.startandstop.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShadow.class)
public class MainActivityTest {

	/**
	 * Captured when the test instance is created, before any test changes the default locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		// Locale.setDefault is global to the JVM, so without this the Spanish locale would carry
		// over into later tests.
		Locale.setDefault(locale);
	}

	static SharedPreferences prefs() {
		// Uses the same name and mode as the app, so a test can seed or read its state directly.
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				GestionProcesos.APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Gives the battery level, then starts the manifest's launcher activity as the launcher does. */
	static Activity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast is sticky, so it stays available to a receiver registered later; a level
		// of 50 on a scale of 100 is half charge.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 50).putExtra("scale", 100));
		// Resolving the launch intent through the package manager checks the manifest's launcher
		// entry instead of naming MainActivity directly.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	static int resId(android.graphics.drawable.Drawable drawable) {
		// Returns the resource id the drawable was inflated from, which lets a test compare
		// backgrounds and icons with R.drawable values.
		return shadowOf(drawable).getCreatedFromResId();
	}

	static int bolt(Activity activity) {
		return resId(((ImageView) activity.findViewById(R.id.imgRayo)).getDrawable());
	}

	/** Presses a view and lets the app's delayed posts (200 and 300 ms) run. */
	static void press(android.view.View view) {
		view.performClick();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** One repeating alarm is scheduled, and it starts ServicioNotificaciones. */
	static void assertServiceAlarmEvery(long interval) {
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		// Exactly one alarm is expected, so a second scheduling of the service makes this fail.
		assertEquals(1, alarms.size());
		assertEquals(interval, alarms.get(0).getIntervalMs());
		// The alarm's PendingIntent is read back to its saved intent to check which service it
		// targets.
		assertEquals(ServicioNotificaciones.class.getName(), shadowOf(alarms.get(0).operation)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void mainScreenStartsWithSavedStateBatteryTimesAndAlarm() throws Exception {
		// Start-stop on, super saver on, super-saved just now, and 63 minutes saved.
		prefs().edit().putInt(GestionProcesos.START_STOP_ACTIVATED, 1)
				.putInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 1)
				.putLong(GestionProcesos.LAST_SUPER_SAVE, System.currentTimeMillis())
				.putInt(GestionProcesos.BATTERY_SAVED, 63).commit();

		Activity activity = start();

		assertEquals(MainActivity.class, activity.getClass());
		// This is the expected remaining time at half charge with both modes on.
		assertEquals("8h 00'", text(activity, R.id.timeRemaining));
		// 63 minutes shows as "1h 03'": the hours, then the minutes padded to two digits.
		assertEquals("1h 03'", text(activity, R.id.timeBatterySaved));
		assertEquals(R.drawable.boton_on, resId(activity.findViewById(R.id.btnStartStop).getBackground()));
		assertEquals(R.drawable.rayo_rojo, bolt(activity));
		assertEquals(activity.getResources().getColor(R.color.rojo_texto),
				((TextView) activity.findViewById(R.id.timeRemaining)).getCurrentTextColor());

		assertServiceAlarmEvery(GestionProcesos.SERVICE_UPDATE_PREIOD);
	}

	@Test
	public void mainScreenOffStateShowsMinutesOnlyAndSpanishIcon() throws Exception {
		Locale.setDefault(new Locale("es", "ES"));
		// Five saved minutes with both modes left at their off defaults.
		prefs().edit().putInt(GestionProcesos.BATTERY_SAVED, 5).commit();

		Activity activity = start();

		// Under an hour, only the minutes appear, with no leading zero.
		assertEquals("5'", text(activity, R.id.timeBatterySaved));
		assertEquals(R.drawable.boton_off, resId(activity.findViewById(R.id.btnStartStop).getBackground()));
		// With the Spanish locale, the list icon comes from the Spanish resource.
		assertEquals(R.drawable.icono_lista_es, resId(((ImageView) activity.findViewById(R.id.imgGestor)).getDrawable()));
	}

	@Test
	public void startStopSwitchesOnWithItsDialogAndOffClearingSuperSave() throws Exception {
		Activity activity = start();
		android.view.View btnStartStop = activity.findViewById(R.id.btnStartStop);

		btnStartStop.performClick();
		// Checked right after the click, before the delayed posts run: the button shows its pushed
		// image first.
		assertEquals(R.drawable.boton_push, resId(btnStartStop.getBackground()));
		// The state is stored and the explanation dialog shown only after these delayed posts.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(1, prefs().getInt(GestionProcesos.START_STOP_ACTIVATED, 0));
		assertEquals(R.drawable.boton_on, resId(btnStartStop.getBackground()));
		assertEquals(activity.getResources().getColor(R.color.rojo_texto),
				((TextView) activity.findViewById(R.id.timeBatterySaved)).getCurrentTextColor());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialogoInfoStartStop1), text(dialog, R.id.txtP1));
		dialog.findViewById(R.id.btnClose).performClick();
		assertFalse(dialog.isShowing());

		// Turning start-stop off must also clear super saver, so super saver is set first in order
		// to see it cleared.
		prefs().edit().putInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 1).commit();
		press(btnStartStop);
		assertEquals(0, prefs().getInt(GestionProcesos.START_STOP_ACTIVATED, 1));
		assertEquals(0, prefs().getInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 1));
		assertEquals(R.drawable.boton_off, resId(btnStartStop.getBackground()));
		assertEquals(R.drawable.rayo_gris, bolt(activity));
		assertEquals(activity.getResources().getColor(R.color.gris_texto_btn),
				((TextView) activity.findViewById(R.id.timeRemaining)).getCurrentTextColor());
	}

	@Test
	public void superSaveStopKillsUnfilteredProcessesAndShowsTheSavedTime() throws Exception {
		long now = System.currentTimeMillis();
		// mail: 250000 kB, seen 150 minutes ago: 2 * 2 hours = 4; game: under 100000 kB: 1.
		setProcesses(process("com.example.mail", 250), process("com.example.game", 50),
				process("com.android.phone", 400));
		// Mail's first-seen time is 150 minutes old; game has none.
		prefs().edit().putInt(GestionProcesos.START_STOP_ACTIVATED, 1)
				.putLong("com.example.mail", now - 150 * 60 * 1000).commit();
		Activity activity = start();

		press(activity.findViewById(R.id.btnSuperSave));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Stop starts the kill in the background, and the saved-time label changes only when it
		// finishes, so the test polls for it.
		press(dialog.findViewById(R.id.btnStop));
		assertFalse(dialog.isShowing());
		// 4 for mail plus 1 for game gives 5.
		await(() -> "5'".equals(text(activity, R.id.timeBatterySaved)));

		// Game was killed last.
		assertEquals("com.example.game", shadowOf(activityManager()).getBackgroundPackage());
		// Mail's first-seen entry is removed after the kill.
		assertFalse(prefs().contains("com.example.mail"));
		assertEquals(5, prefs().getInt(GestionProcesos.BATTERY_SAVED, 0));
		assertEquals(1, prefs().getInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 0));
		// LAST_SUPER_SAVE is moved to the time of the kill.
		assertTrue(prefs().getLong(GestionProcesos.LAST_SUPER_SAVE, 0) >= now);
	}

	@Test
	public void superSaveIsIdleWhileOffAndItsDialogCloseBackAndSecondPressTurnItOff() throws Exception {
		Activity activity = start();
		android.view.View btnSuperSave = activity.findViewById(R.id.btnSuperSave);

		// With start-stop off, the press shows no dialog and only changes the button image.
		press(btnSuperSave);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(R.drawable.boton_super_save_on, resId(btnSuperSave.getBackground()));

		prefs().edit().putInt(GestionProcesos.START_STOP_ACTIVATED, 1).commit();
		btnSuperSave.performClick();
		// The pushed image and the red bolt appear at once; the dialog comes after the delay.
		assertEquals(R.drawable.boton_super_save_pushed, resId(btnSuperSave.getBackground()));
		assertEquals(R.drawable.rayo_rojo, bolt(activity));
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnClose).performClick();
		assertFalse(dialog.isShowing());
		// Closing the dialog without stopping sets the bolt back to grey.
		assertEquals(R.drawable.rayo_gris, bolt(activity));

		press(btnSuperSave);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.rayo_rojo, bolt(activity));
		// Back cancels the dialog the same way Close does and leaves super saver off.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.rayo_gris, bolt(activity));
		assertEquals(0, prefs().getInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 0));

		prefs().edit().putInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 1).commit();
		// With super saver already on, a press just turns it off.
		press(btnSuperSave);
		assertEquals(0, prefs().getInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 1));
		assertEquals(R.drawable.rayo_gris, bolt(activity));
		// No new dialog appears: the latest is still the one cancelled above.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void superSaveCreditsNothingWithin30MinutesAndAtMost15AProcess() {
		long now = System.currentTimeMillis();
		// 900000 kB and never seen before: far over the 15 minute cap.
		setProcesses(process("com.example.video", 900));
		// The last super save was 10 minutes ago, inside the 30 minute window.
		long recent = now - 10 * 60 * 1000;
		prefs().edit().putLong(GestionProcesos.LAST_SUPER_SAVE, recent)
				.putInt(GestionProcesos.BATTERY_SAVED, 7).commit();
		GestionProcesos gestionProcesos = new GestionProcesos(RuntimeEnvironment.getApplication());

		// Called directly with a null argument, without the screen.
		gestionProcesos.killAllApps(null);
		assertEquals("com.example.video", shadowOf(activityManager()).getBackgroundPackage());
		// The kill still happens, but nothing is credited, LAST_SUPER_SAVE keeps its old value and
		// super saver stays off.
		assertEquals(7, prefs().getInt(GestionProcesos.BATTERY_SAVED, 0));
		assertEquals(recent, prefs().getLong(GestionProcesos.LAST_SUPER_SAVE, 0));
		assertEquals(0, prefs().getInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 0));

		prefs().edit().putLong(GestionProcesos.LAST_SUPER_SAVE, now - 31 * 60 * 1000).commit();
		gestionProcesos.killAllApps(null);
		// 31 minutes ago is outside the window, so 7 plus the 15 minute cap gives 22.
		assertEquals(22, prefs().getInt(GestionProcesos.BATTERY_SAVED, 0));
	}

	@Test
	public void infoDialogShowsItsTextsAndLinkAndCloses() throws Exception {
		Activity activity = start();

		press(activity.findViewById(R.id.imgInfo));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialogoInfoP1), text(dialog, R.id.txtP1));
		TextView txtP6 = dialog.findViewById(R.id.txtP6);
		assertEquals(activity.getString(R.string.dialogoInfoStartStop3), txtP6.getText().toString());
		// The paragraph text carries a URLSpan whose target must equal the urlAudi string.
		URLSpan[] links = ((Spanned) txtP6.getText()).getSpans(0, txtP6.length(), URLSpan.class);
		assertEquals(activity.getString(R.string.urlAudi), links[0].getURL());
		dialog.findViewById(R.id.btnClose).performClick();
		assertFalse(dialog.isShowing());
	}
}
