package com.evrirel.startandstop;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartServicioNotificacionesReceiver extends BroadcastReceiver {
	
	private static String TAG = "StartServicioNotificacionesReceiver";
	/**
	 * 60 * 1000 = 60000 ms, one minute between runs.
	 */
	private static int NOTIFICATION_PERIOD = 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive BoradcastReceiver Notificaciones");
        
        //Configuramos el servicio para las notificaciones
    	Intent serviceNotificaciones = new Intent( context, ServicioNotificaciones.class );
    	// crea un pending intent
    	PendingIntent pintNotificaciones = PendingIntent.getService( context, 0, serviceNotificaciones, 0 );
    	// obtiene el servicio de alarma
    	AlarmManager alarmManagerNotificaciones = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
    	// programa el servicio para que se ejecute cada minuto
    	alarmManagerNotificaciones.setRepeating(
    		AlarmManager.RTC_WAKEUP,
    		System.currentTimeMillis() + NOTIFICATION_PERIOD,
    		NOTIFICATION_PERIOD, 
    			pintNotificaciones);
		
	}

}
