/*
 * Decides, each time the service is started, whether to post a reminder notification, then stops
 * itself. onStartCommand reads the GestionProcesos preferences and the open-process count to make
 * that choice. createNotification picks a builder path by API level and stores the notification
 * time, which holds back the next reminder. Then updateAppsTimeAlive runs and the service ends its
 * run.
 */
package com.evrirel.startandstop;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.evrirel.app.startandstop.R;

public class ServicioNotificaciones extends Service {
	
	private static String TAG = "ServicioNotificaciones";
	
	private static final int REQUEST_CODE = 0;
	private static final int NOTIFICATION_ID = 12345;
	
    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	//Instancia para gestionar los servicios en segundo plano
    	GestionProcesos gestionProcesos = new GestionProcesos(this);
    	
    	//Damos aviso al usuario para forzar en mantener limpia la memoria
    	SharedPreferences preferencias = getSharedPreferences(GestionProcesos.APP_PREFERENCES,MODE_PRIVATE);
    	// All three conditions must hold. A missing activation key reads as 0, so nothing is
    	// posted until it is set to 1. Missing timestamps read as 0, so their elapsed times are
    	// huge and those two checks pass.
    	if(preferencias.getInt(GestionProcesos.START_STOP_ACTIVATED, 0) == 1 && 
    			System.currentTimeMillis() - preferencias.getLong(GestionProcesos.LAST_NOTIFICATION_TIME, 0) > 
    			GestionProcesos.NOTFICATION_6_HOURS &&
    			System.currentTimeMillis() - preferencias.getLong(GestionProcesos.LAST_SUPER_SAVE, 0) >
    			GestionProcesos.NOTFICATION_12_HOURS){
	    	// Ten or more open processes are enough on their own. Between five and nine,
	    	// procesosAbiertos24Horas must also be true, so seven processes without it post
	    	// nothing.
	    	if (gestionProcesos.getCantidadProcesosAbiertos() >= 10){
	    		Log.d(TAG,"Lanzamos notificacion, procesos abiertos >= 10");
	    		createNotification();
	    	}else if (gestionProcesos.getCantidadProcesosAbiertos() >= 5 && 
	    			gestionProcesos.procesosAbiertos24Horas()){
	    		Log.d(TAG,"Lanzamos notificacion, procesos abiertos >= 5 y time alive >= 24 horas");
	    		createNotification();
	    	}else
	    		Log.d(TAG,"No lanzamos notificacion, procesos abiertos < 5");
    	}else{
    		//No lanzamos la lista de procesos porque la aplicacion esta detenida
    		Log.d(TAG,"Servicio en espera, Start & Stop detenido");
    	}
    	// Runs after the checks above: its background clean-up rewrites the settings keys, so
    	// it must start after createNotification has stored LAST_NOTIFICATION_TIME.
    	gestionProcesos.updateAppsTimeAlive();
    	
		Log.d(TAG,"onStartCommand");
    	// stopSelf with this startId does nothing if a newer start request has arrived.
    	// START_NOT_STICKY means a killed service is not recreated; the repeating alarm in
    	// StartServicioNotificacionesReceiver starts it again.
    	stopSelf(startId);
    	return START_NOT_STICKY;
    }
    
    /**
     * commit writes synchronously, so LAST_NOTIFICATION_TIME is stored before updateAppsTimeAlive
     * runs.
     */
    public void createNotification() {
    	int currentapiVersion = Build.VERSION.SDK_INT;
    	Log.d(TAG,"API Version: "+String.valueOf(currentapiVersion));
    	if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN ) {
    		notificacionOldApis();
        } else {
        	notificacionNewApis();
        }
    	
		//Actualizamos marca del tiempo de la notificacion
		SharedPreferences preferencias = getSharedPreferences(GestionProcesos.APP_PREFERENCES,MODE_PRIVATE);
		SharedPreferences.Editor editor = preferencias.edit();
		editor.putLong(GestionProcesos.LAST_NOTIFICATION_TIME,System.currentTimeMillis());
		editor.commit();
    }
    
	@SuppressLint("NewApi")
	private void notificacionNewApis(){
		
    	Intent lista = new Intent(this, ListaProcesos.class);
    	Intent gestor = new Intent(this, MainActivity.class);
    	// Both PendingIntents share REQUEST_CODE but target different activities, so Android
    	// treats them as distinct and neither overwrites the other.
    	PendingIntent pendingListaProcesos = PendingIntent.getActivity(this, REQUEST_CODE, lista, 0);
    	PendingIntent pendingGestorProcesos = PendingIntent.getActivity(this, REQUEST_CODE, gestor, 0);
         
    	// Tapping the body opens MainActivity, while the action button opens ListaProcesos.
    	Notification notification = new Notification.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.descripcionNotificacion))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingGestorProcesos)
                .addAction(R.drawable.ic_launcher, getResources().getString(R.string.superSave), pendingListaProcesos)
                .build();
    	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// Plain assignment replaces any flags the builder set, leaving only auto-cancel, so a tap
    	// dismisses the notice.
    	notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Reusing NOTIFICATION_ID replaces an earlier reminder instead of stacking a second one.
		notificationManager.notify( NOTIFICATION_ID, notification );		
	}
	
	/**
	 * This older path has no action button, so its single intent opens ListaProcesos directly.
	 */
	private void notificacionOldApis(){
		Intent notifyIntent = new Intent(this, ListaProcesos.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, notifyIntent, 0);
        
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
 
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = getResources().getString(R.string.app_name);
        long when = System.currentTimeMillis();
 
        Notification notification = new Notification(icon, tickerText, when);
        
        CharSequence contentTitle = getResources().getString(R.string.app_name);
        CharSequence contentText = getResources().getString(R.string.descripcionNotificacion);
 
        notification.setLatestEventInfo(this, contentTitle, contentText, pendingIntent);
        
        // Here |= keeps the constructor's existing flags and adds auto-cancel.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify( NOTIFICATION_ID, notification );
	}
	
}
