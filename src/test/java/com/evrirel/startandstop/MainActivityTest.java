package com.evrirel.startandstop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrirel.app.startandstop.R;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				GestionProcesos.APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Gives the battery level, then starts the manifest's launcher activity as the launcher does. */
	static Activity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 50).putExtra("scale", 100));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	static int resId(android.graphics.drawable.Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenStartsWithSavedStateBatteryTimesAndAlarm() throws Exception {
		prefs().edit().putInt(GestionProcesos.START_STOP_ACTIVATED, 1)
				.putInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 1)
				.putLong(GestionProcesos.LAST_SUPER_SAVE, System.currentTimeMillis())
				.putInt(GestionProcesos.BATTERY_SAVED, 63).commit();

		Activity activity = start();

		assertEquals(MainActivity.class, activity.getClass());
		assertEquals("8h 00'", text(activity, R.id.timeRemaining));
		assertEquals("1h 03'", text(activity, R.id.timeBatterySaved));
		assertEquals(R.drawable.boton_on, resId(activity.findViewById(R.id.btnStartStop).getBackground()));
		assertEquals(R.drawable.rayo_rojo, resId(((ImageView) activity.findViewById(R.id.imgRayo)).getDrawable()));
		assertEquals(activity.getResources().getColor(R.color.rojo_texto),
				((TextView) activity.findViewById(R.id.timeRemaining)).getCurrentTextColor());

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(GestionProcesos.SERVICE_UPDATE_PREIOD, alarms.get(0).getIntervalMs());
		assertEquals(ServicioNotificaciones.class.getName(), shadowOf(alarms.get(0).operation)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void mainScreenOffStateShowsMinutesOnlyAndSpanishIcon() throws Exception {
		Locale.setDefault(new Locale("es", "ES"));
		prefs().edit().putInt(GestionProcesos.BATTERY_SAVED, 5).commit();

		Activity activity = start();

		assertEquals("5'", text(activity, R.id.timeBatterySaved));
		assertEquals(R.drawable.boton_off, resId(activity.findViewById(R.id.btnStartStop).getBackground()));
		assertEquals(R.drawable.icono_lista_es, resId(((ImageView) activity.findViewById(R.id.imgGestor)).getDrawable()));
	}
}
