/*
 * Tracks how long app processes have been alive, kills background processes and keeps a running
 * total of estimated battery saved, all in one private SharedPreferences file. Each non-filtered
 * process name is a key holding the millisecond time it was first seen, next to the settings keys
 * declared below. updateAppsTimeAlive adds keys for new processes and then calls
 * resetTimeAliveDeadApps, which rewrites the file so only settings and running processes remain.
 * The kill methods pass a memory-based rate and the stored start time to calculoAhorraBateria,
 * which adds a capped amount to BATTERY_SAVED, and then delete the process key.
 */
package com.evrirel.startandstop;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GestionProcesos {
	private static String TAG = "GestionProcesos";
	public static int BATTERY_LIFE = 57600;
	public static int SERVICE_UPDATE_PREIOD = 300000;
	public static int NOTFICATION_6_HOURS = 21600000;
	public static int NOTFICATION_12_HOURS = 43200000;
	/**
	 * Milliseconds: 1,800,000 ms is 30 minutes, compared in killAllApps with the time since
	 * LAST_SUPER_SAVE.
	 */
	public static int MINIUM_SUPER_SAVE_TIME = 1800000;
	public static String BATTERY_SAVED = "BatterySaved";
	public static String START_STOP_ACTIVATED = "startStopActivated";
	public static String SUPER_SAVER_ACTIVATED = "superSaverActivated";
	public static String APP_PREFERENCES = "AudiStartAndStopPrefs";
	public static String LAST_SUPER_SAVE = "LastSuperSave";
	public static String LAST_NOTIFICATION_TIME = "LastNotificationTime";
	
	private Context context;
	/**
	 * Process names that are never counted, timed or killed here; matching is an exact string
	 * comparison against processName.
	 */
	private ArrayList<String> arrayProcesosFiltrados;
	
	//Guarda si el usuario realizó un SuperSave recientemente.
	private boolean superSaveReciente;
	
	public GestionProcesos(Context _context){
		//Inicializando variables en el constructor.
		context = _context;
		arrayProcesosFiltrados = new ArrayList<String>();
		
			//Aplicacion propia
			arrayProcesosFiltrados.add("com.evrirel.startandstop");	//app
			arrayProcesosFiltrados.add("com.evrirel.startandstop:my_process");	//app
			
			//Default Android apps
			arrayProcesosFiltrados.add("com.android.launcher");
			arrayProcesosFiltrados.add("com.android.mms");
			arrayProcesosFiltrados.add("com.google.android.gsf.login");
			arrayProcesosFiltrados.add("com.android.systemui");
			arrayProcesosFiltrados.add("com.android.location.fused");
			arrayProcesosFiltrados.add("com.android.vending");
			arrayProcesosFiltrados.add("com.google.android.partnersetup");
			arrayProcesosFiltrados.add("com.google.android.gms");
			arrayProcesosFiltrados.add("com.android.keychain");
			arrayProcesosFiltrados.add("com.android.defcontainer");
			arrayProcesosFiltrados.add("com.android.providers.calendar");
			arrayProcesosFiltrados.add("com.android.phone");
			arrayProcesosFiltrados.add("com.android.nfc");
	}
	
	/**
	 * Counts running processes that are neither in the filter list nor reported with
	 * IMPORTANCE_SERVICE.
	 */
	public int getCantidadProcesosAbiertos(){
		int cantidadProcesos = 0;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
		for (int i = 0; i < procInfo.size(); i++){
			if(!arrayProcesosFiltrados.contains(procInfo.get(i).processName) && procInfo.get(i).importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE){
				cantidadProcesos = cantidadProcesos + 1;
			}
		}
		return cantidadProcesos;
	}
	
	public void updateAppsTimeAlive(){
		Log.d(TAG, "----\nGESTOR PROCESOS\nBuscando nuevos procesos...\n----");
		final SharedPreferences preferencias = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
		
		// The work runs on a new thread, so this method returns before any key is written.
		// resetTimeAliveDeadApps is called inside that thread after the commits, so its snapshot
		// already includes the keys just added.
		new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	for (int i = 0; i < procInfo.size(); i++){
	        		// Only the first sighting is stored: a process that already has a key keeps
	        		// its old time, so the value measures time since first seen, not since the
	        		// last check.
	        		if((!arrayProcesosFiltrados.contains(procInfo.get(i).processName)) && (!preferencias.contains(procInfo.get(i).processName))){
	        			//Guardar tiempo de vida.
	        			SharedPreferences.Editor editor = preferencias.edit();
	        			editor.putLong(procInfo.get(i).processName, System.currentTimeMillis());
	        			editor.commit();
	        			Log.d(TAG, "-- Added new proccess: " + procInfo.get(i).processName + " --");
	        		}
	    		}
	        	//----- Elimina los procesos que han muerto de la memoria.
	        	resetTimeAliveDeadApps();
	        }
	    }).start();
	}
	
	/**
	 * Settings are read here on the calling thread; the rewrite that drops keys of processes no
	 * longer running happens on a new thread.
	 */
	public void resetTimeAliveDeadApps(){
		Log.d(TAG, "----\nGESTOR PROCESOS\nEliminando time alive procesos muertos...\n----");
		final SharedPreferences preferencias = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		//Valores a guardar en Shared Preferences.
		final int estadoSuperSave = preferencias.getInt(SUPER_SAVER_ACTIVATED, 0);
		final int estadoStartStop = preferencias.getInt(START_STOP_ACTIVATED, 0);
		final long lastSuperSave = preferencias.getLong(LAST_SUPER_SAVE, 0);
		final long lastNotification = preferencias.getLong(LAST_NOTIFICATION_TIME, 0);
		final int batterySaved = preferencias.getInt(BATTERY_SAVED, 0);
		
		// Parallel lists: entry i of arrayProcesos pairs with entry i of arrayTiempos.
		final ArrayList<String> arrayProcesos = new ArrayList<String>();
		final ArrayList<Long> arrayTiempos = new ArrayList<Long>();
		
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
		
		new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	String processName ="";
	        	long timeAlive = 0;
	        	for (int i = 0; i < procInfo.size(); i++){
	    			//Guardar el proceso
	        		processName = procInfo.get(i).processName;
	        		arrayProcesos.add(processName);
	        		//Guarda el tiempo del proceso.
	    			timeAlive = preferencias.getLong(processName, System.currentTimeMillis());
	    			arrayTiempos.add(timeAlive);
	    		}
	        	//Borrando Shared Preferences
	        	final SharedPreferences.Editor editor = preferencias.edit();
	        	// Clear is committed together with the puts, so any key not written back below is
	        	// lost. A new preference key must be copied here or it is wiped on every run.
	        	editor.clear();
        		Log.d(TAG, "-- CLEAR SHARED PREFERENCES --");
        		
        		editor.putInt(START_STOP_ACTIVATED, estadoStartStop);
        		editor.putInt(SUPER_SAVER_ACTIVATED, estadoSuperSave);
        		editor.putLong(LAST_SUPER_SAVE, lastSuperSave);
        		editor.putLong(LAST_NOTIFICATION_TIME, lastNotification);
        		editor.putInt(BATTERY_SAVED, batterySaved);
        		
        		//Nuevamente guarda los procesos en memoria.
        		for (int i = 0; i < arrayProcesos.size(); i++){
        			editor.putLong(arrayProcesos.get(i), arrayTiempos.get(i));
        		}
        		//Aplicando cambios.
    	        editor.commit();
	        }
	    }).start();
	}
	
	/**
	 * Returns true if any non-filtered running process has a stored time at least 24 whole hours
	 * old.
	 */
	public boolean procesosAbiertos24Horas(){
		boolean proceso24Horas = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
		for (int i = 0; i < procInfo.size(); i++){
			//Guardar el proceso
			String processName = procInfo.get(i).processName;
			//Rescatar tiempo de vida
			SharedPreferences preferencias = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
			long time = preferencias.getLong(processName, System.currentTimeMillis());
			// The difference is divided as a long before becoming a float, so horas is whole
			// hours: 95 minutes gives 1.0. A process without a key defaults to now and gives 0.
			float horas = (System.currentTimeMillis() - time) / 1000 / 3600;
			
			// With whole hours, horas > 23 means 24 or more.
			if (!arrayProcesosFiltrados.contains(processName) && horas > 23){
				proceso24Horas = true;
			}
		}
		return proceso24Horas;
	}
	
	/**
	 * Always returns true. The stored time is read for the battery credit before the key is
	 * removed; a missing key reads as 0.
	 */
	public boolean killApp(Proceso proceso){
		SharedPreferences preferencias = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		//Sacando valor en bytes.
		int ahorroBateria = proceso.getMemoriaEnUso() / 1000;
		
		//Dice el tamaño aproximado del proceso y lo compara con el tiempo de vida.
		calculoAhorraBateria(ahorroBateria, preferencias.getLong(proceso.getPaqueteApp(), 0));
		
		//Mata Proceso
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.killBackgroundProcesses(proceso.getPaqueteApp());
		Log.d(TAG, "-- Killed proccess: " + proceso.getPaqueteApp() + " --");
		
		//Eliminado de shared preferences.
		SharedPreferences.Editor editor = preferencias.edit();
		editor.remove(proceso.getPaqueteApp());
        editor.commit();
		
		return true;
	}
	
	/**
	 * Kills every non-filtered running process and removes its key; always returns true.
	 */
	public boolean killAllApps(TextView txtTimeAlive){
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
		String paqueteApp;
		// Taken once, this time serves both the 30-minute gate below and the new LAST_SUPER_SAVE
		// value.
		long currentTime = System.currentTimeMillis();
		SharedPreferences preferencias = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		//------------------
		//Verificando si hubo SuperSave recientemente
		if (currentTime - preferencias.getLong(LAST_SUPER_SAVE, 0) < MINIUM_SUPER_SAVE_TIME){
			//No calcula la bateria ahorrada.
			superSaveReciente = true;
			Log.d(TAG, "SuperSave reciente = true");
		}else{
			//Sucede el proceso normalmente.
			superSaveReciente = false;
			// Only a run outside the window restamps LAST_SUPER_SAVE, so runs inside it do not
			// extend it: a run 20 minutes after the stamp adds no credit and keeps the stamp,
			// while one 31 minutes after adds credit and restamps.
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putInt(SUPER_SAVER_ACTIVATED, 1);
			editor.putLong(LAST_SUPER_SAVE, currentTime);
			editor.commit();
		}
		//------------------
		for (int i = 0; i < procInfo.size(); i++){
			//Rescatando paquete
			paqueteApp = procInfo.get(i).processName;
			
			if (arrayProcesosFiltrados.contains(paqueteApp)){
				Log.d(TAG, "Proceso filtrado: " + paqueteApp);
			}else{
				//------------------
				if (superSaveReciente == false){
					//Dice el tamaño aproximado del proceso y lo compara con el tiempo de vida.
					Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[] { procInfo.get(i).pid });
					
					// getTotalPss is in kilobytes, so the rate counts whole 100,000 kB units:
					// 250,000 kB gives 2, and anything under 100,000 kB gives 0, which
					// calculoAhorraBateria still credits as 1.
					int ahorroBateria = memoryInfo[0].getTotalPss() / 100000;
					
					calculoAhorraBateria(ahorroBateria, preferencias.getLong(paqueteApp, 0));
				}
				//------------------
				
				//Mata proceso ------------------
				activityManager.killBackgroundProcesses(paqueteApp);
				
				Log.d(TAG, "-- Killed proccess: " + paqueteApp + " --");
				
				//Eliminado de shared preferences.
				SharedPreferences.Editor editor = preferencias.edit();
				editor.remove(paqueteApp);
		        editor.commit();
			}
		}
		return true;
	}
	
	/**
	 * Adds tasaAhorro times the whole hours alive to BATTERY_SAVED, clamped so each call adds
	 * between 1 and 15, and returns the new total. Example: rate 3 and a start time 150 minutes
	 * ago give minutesAlive 150, horasCompletas 2, consumo 6, so the total grows by 6; rate 20 for
	 * one hour gives 20, capped to 15.
	 */
	private int calculoAhorraBateria(int tasaAhorro, Long time){
		//Al tiempo actual le resta el tiempo de vida del proceso y lo dice como variable minutesAlive
		long currentTime = System.currentTimeMillis();
		int batterySaved;
		
		SharedPreferences preferencias = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		batterySaved = preferencias.getInt(BATTERY_SAVED, 0);

		// When the stored time is 0 the elapsed time counts from the epoch, so horasCompletas
		// becomes very large.
		int minutesAlive = (int) ((currentTime - time)/1000/60);
		//Calcula horas completas.
		int horasCompletas = minutesAlive / 60;
		
		//Se multiplica el tiempo de vida por el consumo aproximado.
		int consumo = tasaAhorro * horasCompletas;
		
		if(consumo < 1){
			//Entrega valor mínimo.
	    	batterySaved = batterySaved + 1;
	    }else if(consumo > 15){
	    	//Máximos 15 minutos.
	    	batterySaved = batterySaved + 15;
	    }else{
	    	//Valor normal.
	    	batterySaved = batterySaved + consumo;
	    }
    	
		//Actualizando tiempo ahorrado en SharePreferences.
		SharedPreferences.Editor editor = preferencias.edit();
		Log.d(TAG, "Battery saved: " + batterySaved);
		// commit writes synchronously; BATTERY_SAVED is one of the keys resetTimeAliveDeadApps
		// copies back, so the total survives later rewrites.
		editor.putInt(BATTERY_SAVED, batterySaved);
        editor.commit();
        
        return batterySaved;
	}

}
