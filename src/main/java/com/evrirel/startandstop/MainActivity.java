package com.evrirel.startandstop;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrirel.app.startandstop.R;

import java.util.Locale;

/**
 * Main screen. It toggles the start/stop and super save modes and keeps each one as a 0/1 int in
 * the GestionProcesos.APP_PREFERENCES file. It also shows the battery time remaining and the
 * battery time saved.
 */
public class MainActivity extends Activity {

	private static String TAG = "MainActivity";
	
	private Context context;
	private TextView txtSuperSave, txtBatterySaved, txtRemaining, txtTimeBatterySave, txtTimeRemaining;
	private TableRow btnSuperSave;
	
	private ImageView imgRayo;
	private Button btnStartStop;
	private Typeface audiTypeNormal, audiTypeExtendedNormal;
	
	private AlarmManager alarmManager;
	private PendingIntent pendingIntentNotificaciones;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// establecemos el layout de la app
		setContentView(R.layout.activity_main);
		
		// Kept so the anonymous listeners and runnables can reach the activity.
		context = this;
		
		txtSuperSave = (TextView) findViewById(R.id.txtSuperSave);
		txtBatterySaved = (TextView) findViewById(R.id.txtBatterySaved);
		txtRemaining = (TextView) findViewById(R.id.txtRmaining);
		txtTimeBatterySave = (TextView) findViewById(R.id.timeBatterySaved);
		txtTimeRemaining = (TextView) findViewById(R.id.timeRemaining);
		btnStartStop = (Button) findViewById(R.id.btnStartStop);
		btnSuperSave = (TableRow) findViewById(R.id.btnSuperSave);
		imgRayo = (ImageView) findViewById(R.id.imgRayo);
		ImageView imgGestor = (ImageView) findViewById(R.id.imgGestor);
		LinearLayout imgInfo = (LinearLayout) findViewById(R.id.imgInfo);
		LinearLayout imgGestorProcesos = (LinearLayout) findViewById(R.id.imgLista);
		
		// procedemos a iniciar el servicio android cada X tiempo
		// para mostrar la notificacion, ver ServicioNotificaciones
		Intent intentService = new Intent(context, ServicioNotificaciones.class);
		// Request code 0 with the same intent gives an equal PendingIntent each time. Because of
		// that, setRepeating replaces the existing alarm when the activity is created again
		// instead of adding a second one.
		pendingIntentNotificaciones = PendingIntent.getService(context, 0, intentService, 0);
		
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// The first run comes one period from now, not immediately. RTC_WAKEUP wakes the device
		// for it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + GestionProcesos.SERVICE_UPDATE_PREIOD,
				GestionProcesos.SERVICE_UPDATE_PREIOD, pendingIntentNotificaciones);
		
		audiTypeNormal = Typeface.createFromAsset(getAssets(), "AudiTypeNormal.ttf");
		audiTypeExtendedNormal = Typeface.createFromAsset(getAssets(), "AudiTypeExtendedNormal.ttf");
		
		// establecemos las fuentes manualmente
		txtSuperSave.setTypeface(audiTypeExtendedNormal);
		txtBatterySaved.setTypeface(audiTypeExtendedNormal);
		txtRemaining.setTypeface(audiTypeExtendedNormal);
		txtTimeBatterySave.setTypeface(audiTypeExtendedNormal);
		txtTimeRemaining.setTypeface(audiTypeExtendedNormal);
		
		// establecemos el estado de los botones con lo guardado en las SharedPreferences
		estadoBotones();
		
		// segun la densidad de la pantalla cambiamos el tamaño del texto a medida
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    // setTextSize uses sp units. Low and medium densities use 15. Every other density keeps
	    // the size set in the layout.
	    switch (metrics.densityDpi) {
	    case DisplayMetrics.DENSITY_LOW:
	      // modificar por la densidad baja
	      txtSuperSave.setTextSize(15);
	      txtBatterySaved.setTextSize(15);
	      txtRemaining.setTextSize(15);
	      txtTimeBatterySave.setTextSize(15);
	      txtTimeRemaining.setTextSize(15);
	      break;
	    case DisplayMetrics.DENSITY_MEDIUM:
	      // modificar por la densidad media
	    	txtSuperSave.setTextSize(15);
		     txtBatterySaved.setTextSize(15);
		     txtRemaining.setTextSize(15);
		     txtTimeBatterySave.setTextSize(15);
		     txtTimeRemaining.setTextSize(15);
	      break;
	    case DisplayMetrics.DENSITY_HIGH:
	      // modificar por la densidad alta
	    	
	      // dejamos por defecto para no modificarlo.
	      break;

	    case DisplayMetrics.DENSITY_XHIGH:
	      // modificar por la densidad xhigh
	    	
	      // dejamos por defecto para no modificarlo.
	      break;

	    }
		
	    // establecemos el icono en espaniol por si la app esta en este idioma
	    if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("spanish") || 
	    		Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("es") || 
	    		Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("español")){
	    	
	    	Log.d(TAG, Locale.getDefault().getDisplayLanguage());
	    	imgGestor.setImageDrawable(getResources().getDrawable(R.drawable.icono_lista_es));
	    }
	    
	    // procedemos a establecer el metodo onClick() de cada uno de los botones de la app
	    
	    // boton START/STOP
	    btnStartStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startAndStop();
			}
		});
	    
	    // boton SUPERSAVE
	    btnSuperSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					superSave(txtTimeBatterySave);
			}
		});
	    
	    // icono 'i' informacion
	    imgInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mostrarDialogoInfo();
			}
		});
	    
	    // acceso rapido a la lista de procesos
	    imgGestorProcesos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ListaProcesos.class);
					startActivity(intent);
			}
		});
		
	}
	
	
	/**
	 * establecemos el estado inicial de los botones segun su
	 * estado con el que finalizo la app anteriormente.
	 */
	private void estadoBotones(){
		
		SharedPreferences preferencias = context.getSharedPreferences(
				GestionProcesos.APP_PREFERENCES, Context.MODE_PRIVATE);
		
		// A missing key reads as 0, meaning off.
		int startStop = preferencias.getInt(GestionProcesos.START_STOP_ACTIVATED, 0);
		
		// el modo start/stop se encontraba activo
		if(startStop == 1){
			btnStartStop.setBackgroundResource(R.drawable.boton_on);
        	txtTimeBatterySave.setTextColor(getResources().getColor(R.color.rojo_texto));
        	txtTimeBatterySave.setShadowLayer(1, 1, 1, getResources().getColor(R.color.rojo_texto_shadow));
        	txtTimeRemaining.setTextColor(getResources().getColor(R.color.rojo_texto));
        	txtTimeRemaining.setShadowLayer(1, 1, 1, getResources().getColor(R.color.rojo_texto_shadow));
        	
        	int superSave = preferencias.getInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 0);
        	// supersaver activo
        	if(superSave == 1){
        		imgRayo.setImageDrawable(getResources().getDrawable(R.drawable.rayo_rojo));
        	}else{
        		imgRayo.setImageDrawable(getResources().getDrawable(R.drawable.rayo_gris));
        	}
		}else{
			// start/stop inactivo
			btnStartStop.setBackgroundResource(R.drawable.boton_off);
		}
	}
	
	
	/**
	 * The pressed image is shown at once. The saved state is read now, but it is flipped and the
	 * view updated 300 ms later, so the press stays visible.
	 */
	private void startAndStop(){

		btnStartStop.setBackgroundResource(R.drawable.boton_push);
		
		final SharedPreferences preferencias = context.getSharedPreferences(
				GestionProcesos.APP_PREFERENCES, Context.MODE_PRIVATE);
		
		int startStop = preferencias.getInt(GestionProcesos.START_STOP_ACTIVATED, 0);
		
		// hemos pulsado el boton letendo que estaba activado
		if(startStop == 1){
			// simplemente lo desactivamos
		
			btnStartStop.postDelayed(new Runnable() {
		           public void run() {
		        	   
		        	   // Turning start/stop off also clears SUPER_SAVER_ACTIVATED, so super save
		        	   // is never left marked on while start/stop is off.
		        	   SharedPreferences.Editor editor = preferencias.edit();
		        	   editor.putInt(GestionProcesos.START_STOP_ACTIVATED, 0);
		        	   editor.commit();
		        	   
		        	   btnStartStop.setBackgroundResource(R.drawable.boton_off);
		        	   
		        	   // establecemos tambien en off el supersave
		        	   editor.putInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 0);
		        	   editor.commit();
		        	   btnSuperSave.setBackgroundResource(R.drawable.boton_super_save_on);
		        	   
		        	   imgRayo.setImageDrawable(getResources().getDrawable(R.drawable.rayo_gris));
		        	   
		        	   txtTimeBatterySave.setTextColor(getResources().getColor(R.color.gris_texto_btn));
		        	   txtTimeBatterySave.setShadowLayer(1, 1, 1, getResources().getColor(R.color.gris_texto_shadow_btn));
		        	   txtTimeRemaining.setTextColor(getResources().getColor(R.color.gris_texto_btn));
		        	   txtTimeRemaining.setShadowLayer(1, 1, 1, getResources().getColor(R.color.gris_texto_shadow_btn));
		           }
		     }, 300);
	   
		}else{
			
			// el modo start and stop se encontraba en off y especificamos tambien
			// en las sharedpreferences que ahora esta activado
				
			btnStartStop.postDelayed(new Runnable() {

				public void run() {
					
					// especificamos en la preferencia de compartir que esta activado
		        	   
		        	 SharedPreferences.Editor editor = preferencias.edit();
		        	 // The info dialog is only shown when the mode is switched on.
		        	 editor.putInt(GestionProcesos.START_STOP_ACTIVATED, 1);
		        	 editor.commit();
		        	   
		        	 btnStartStop.setBackgroundResource(R.drawable.boton_on);
		        	 txtTimeBatterySave.setTextColor(getResources().getColor(R.color.rojo_texto));
		        	 txtTimeBatterySave.setShadowLayer(1, 1, 1, getResources().getColor(R.color.rojo_texto_shadow));
		        	 txtTimeRemaining.setTextColor(getResources().getColor(R.color.rojo_texto));
		        	 txtTimeRemaining.setShadowLayer(1, 1, 1, getResources().getColor(R.color.rojo_texto_shadow));
		        	 mostrarDialogoInfoStartStop();
					}
			}, 300);
		}
	}
	
	
	/**
	 * Does nothing unless start/stop is on. txtTimeAlive is passed on to the super save dialog.
	 */
	private void superSave(final TextView txtTimeAlive){

		final SharedPreferences preferencias = context.getSharedPreferences(
				GestionProcesos.APP_PREFERENCES, Context.MODE_PRIVATE);
		
		int startStop = preferencias.getInt(GestionProcesos.START_STOP_ACTIVATED, 0);
		if(startStop == 1){
			btnSuperSave.setBackgroundResource(R.drawable.boton_super_save_pushed);
			// The bolt turns red while the press is shown. The dialog's close button and the back
			// key turn it grey again.
			imgRayo.setImageDrawable(getResources().getDrawable(R.drawable.rayo_rojo));
			
			// Comprobamos si el supersaver estaba ya activado
			int superSave = preferencias.getInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 0);
			// super save esta activado, procedemos a desactivarlo
			if(superSave == 1){
				btnSuperSave.postDelayed(new Runnable() {
			           public void run() {
			        	   btnSuperSave.setBackgroundResource(R.drawable.boton_super_save_on);
			        	   imgRayo.setImageDrawable(getResources().getDrawable(R.drawable.rayo_gris));
			        		
			        	   // establecemos en las shared preferences el estado a desactivado
			        	  SharedPreferences.Editor editor = preferencias.edit();
			        	  editor.putInt(GestionProcesos.SUPER_SAVER_ACTIVATED, 0);
			        	  editor.commit();
			       		}
			     }, 200);
			}
			// supersave inactivo
			else{
			
				// procedemos a mostrar el dialogo informativo con las instrucciones
				// y permitiendo matar todos los procesos
				btnSuperSave.postDelayed(new Runnable() {
				           public void run() {
				        	   // This path only opens the dialog. It does not write
				        	   // SUPER_SAVER_ACTIVATED.
				        	   btnSuperSave.setBackgroundResource(R.drawable.boton_super_save_on);
				        	   mostrarDialogoSuperSave(txtTimeAlive);
				       		}
				     }, 200);	
			}
		}
	}
	
	/**
	 * Metodo que calcula el estado de la bateria
	 */
	private void calculoEstadoBateria(){
		
		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
		    public void onReceive(Context context, Intent intent) {
		        // The receiver is removed on its first delivery, so each call to this method reads
		        // the battery once. ACTION_BATTERY_CHANGED is sticky, so that delivery comes right
		        // after registering.
		        context.unregisterReceiver(this);
		        
		        // obtenemos la informacion actual de la bateria
		        int rawlevel = intent.getIntExtra("level", -1);
		        int scale = intent.getIntExtra("scale", -1);
		        int level = -1;
		        // level stays -1 if either extra is missing or scale is 0, which avoids a division
		        // by zero.
		        if (rawlevel >= 0 && scale > 0) {
		            level = (rawlevel * 100) / scale;
		        }
		        
		        Log.d(TAG, "Battery Level Remaining: " + level + "% , rawLevel: " + rawlevel);

		        // calculamos el tiempo que le queda a la bateria
		        int segundos = GestionProcesos.BATTERY_LIFE*level/100;
				
				int horas = segundos/3600;
				int minutos = (segundos-horas*3600)/60;
				
				txtTimeRemaining.setText(String.valueOf(horas)+"h "+minutos+"'");
				
				// Minutes get a leading zero only when hours are shown. So 1 hour 5 minutes reads
				// "1h 05'", and under one hour only the minutes are shown, as "45'".
				if(horas>0){
					if(minutos<10){
						txtTimeRemaining.setText(String.valueOf(horas)+"h 0"+minutos+"'");
					}else{
						txtTimeRemaining.setText(String.valueOf(horas)+"h "+minutos+"'");
					}
				}else{
					txtTimeRemaining.setText(String.valueOf(minutos)+"'");
				}
				
				// recuperamos de las preferencias compartidas, el tiempo de bateria ahorrada
				SharedPreferences preferencias = context.getSharedPreferences(
						GestionProcesos.APP_PREFERENCES, Context.MODE_PRIVATE);
		    	
				int batterySaved = preferencias.getInt(GestionProcesos.BATTERY_SAVED, 0);
			
				Log.d(TAG, String.valueOf(batterySaved));
				
				// BATTERY_SAVED is read as minutes. Example: 75 gives "1h 15'", 63 gives "1h 03'"
				// and 5 gives "5'".
				horas = batterySaved/60;
				minutos = batterySaved-horas*60;
					
				txtTimeBatterySave.setText(String.valueOf(horas)+"h "+minutos+"'");		
	
				if(horas>0){
					if(minutos<10){
						txtTimeBatterySave.setText(String.valueOf(horas)+"h 0"+minutos+"'");
					}else{
						txtTimeBatterySave.setText(String.valueOf(horas)+"h "+minutos+"'");
					}
				}else{
					txtTimeBatterySave.setText(String.valueOf(minutos)+"'");
				}
		    }
		};
		
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);
		
	}
	
	
	/**
	 * 
	 * Metodo que muestra el dialogo informativo despues de activar
	 * la opcion star and stop
	 */
	private void mostrarDialogoInfoStartStop(){
		final Dialog dialogoInfo = new Dialog(context);
		dialogoInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogoInfo.setContentView(R.layout.dialogo_info_start_stop);
		dialogoInfo.setCancelable(true);
		
		// The dialog fills the screen width and is only as tall as its content.
		dialogoInfo.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogoInfo.show();
		
		TextView txtP1 = (TextView) dialogoInfo.findViewById(R.id.txtP1);
		TextView copyright = (TextView) dialogoInfo.findViewById(R.id.copyright);
		LinearLayout btnClose = (LinearLayout) dialogoInfo.findViewById(R.id.btnClose);

		txtP1.setTypeface(audiTypeNormal);
		copyright.setTypeface(audiTypeNormal);
	
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogoInfo.dismiss();
			}
		});
	}
	
	
	/**
	 * metodo que muestra el dialogo informativo
	 */
	private void mostrarDialogoInfo(){
		final Dialog dialogoInfo = new Dialog(context);
		dialogoInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogoInfo.setContentView(R.layout.dialogo_info);
		dialogoInfo.setCancelable(true);
		
		dialogoInfo.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogoInfo.show();
		
		TextView txtNombreApp = (TextView) dialogoInfo.findViewById(R.id.txtAppName);
		TextView txtP1 = (TextView) dialogoInfo.findViewById(R.id.txtP1);
		TextView txtP2 = (TextView) dialogoInfo.findViewById(R.id.txtP2);
		TextView txtP3 = (TextView) dialogoInfo.findViewById(R.id.txtP3);
		TextView txtP4 = (TextView) dialogoInfo.findViewById(R.id.txtP4);
		TextView txtP5 = (TextView) dialogoInfo.findViewById(R.id.txtP5);
		TextView txtP6 = (TextView) dialogoInfo.findViewById(R.id.txtP6);
		TextView copyright = (TextView) dialogoInfo.findViewById(R.id.copyright);
		LinearLayout btnClose = (LinearLayout) dialogoInfo.findViewById(R.id.btnClose);

		txtNombreApp.setTypeface(audiTypeExtendedNormal);
		txtP1.setTypeface(audiTypeNormal);
		txtP2.setTypeface(audiTypeNormal);
		txtP3.setTypeface(audiTypeNormal);
		txtP4.setTypeface(audiTypeNormal);
		txtP5.setTypeface(audiTypeNormal);
		txtP6.setTypeface(audiTypeNormal);
		copyright.setTypeface(audiTypeNormal);
		
		// The movement method is what makes the link in the HTML text clickable.
		txtP6.setMovementMethod(LinkMovementMethod.getInstance());
		txtP6.setText(Html.fromHtml("<a href=" + 
				getResources().getString(R.string.urlAudi) +
				">"+ getResources().getString(R.string.dialogoInfoStartStop3)+"</a>"));
		
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogoInfo.dismiss();
			}
		});		
	}
	
	
	/**
	 * Metodo que muestra el dialogo de super save
	 * y permite la eliminacion de todos los procesos
	 * @param txtTimeAlive TextView textview donde se encuentra el tiempo de vida util
	 * @return boolean
	 */
	private boolean mostrarDialogoSuperSave(final TextView txtTimeAlive){
		final Dialog dialogoSuperSave = new Dialog(context);
		dialogoSuperSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogoSuperSave.setContentView(R.layout.dialogo_super_save);
		dialogoSuperSave.setCancelable(true);

		dialogoSuperSave.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogoSuperSave.show();

		TextView txtDialogo = (TextView) dialogoSuperSave.findViewById(R.id.txtdialogoSuperSave);
		txtDialogo.setTypeface(audiTypeExtendedNormal);
		
		final Button btnStop = (Button) dialogoSuperSave.findViewById(R.id.btnStop);
		LinearLayout btnClose = (LinearLayout) dialogoSuperSave.findViewById(R.id.btnClose);
		
		btnStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnStop.setBackgroundResource(R.drawable.boton_stop_push);
				
					btnStop.postDelayed(new Runnable() {
			           public void run() {
			        	   btnStop.setBackgroundResource(R.drawable.boton_stop_on);
			        	   dialogoSuperSave.dismiss();
			        	   
			        	   // killAllApps runs in doInBackground, off the main thread.
			        	   // onPostExecute runs on the main thread and refreshes the saved-time
			        	   // text from BATTERY_SAVED.
			        	   final GestionProcesos gestionProcesos = new GestionProcesos(context);
			        	   
			        	   // procedemos a realizar la muerte de los procesos en background
			        	   new AsyncTask<Void, Void, Void>(){

								@Override
								protected Void doInBackground(Void... params) {
									gestionProcesos.killAllApps(txtTimeAlive);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// From superSave, txtTimeAlive is txtTimeBatterySave, so this updates
									// the same view that was passed in.
									updateTxtTimeAlive(txtTimeBatterySave);
								}
			        		   
			        	   }.execute();
			       		}
			     }, 300);	
			}
		});
		
		// The back key is consumed here. This is needed so the bolt is set back to grey as the
		// dialog closes; any other key is handled normally.
		dialogoSuperSave.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface arg0, int keyCode,
		            KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	// Back key pressed.
		        	imgRayo.setImageDrawable(getResources().getDrawable(R.drawable.rayo_gris));
		        	dialogoSuperSave.dismiss();
		            return true;
		        } else {
		            return false;
		        }
		    }
		});
		
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgRayo.setImageDrawable(getResources().getDrawable(R.drawable.rayo_gris));
				dialogoSuperSave.dismiss();
			}
		});	
		
		// Always returns false.
		return false;
	}
	
	
	/**
	 * metodo que se encarga de actualizar el texto de la vida util
	 * @param txtTimeAlive TextView el textview donde se muestra la vida util
	 */
	public void updateTxtTimeAlive(TextView txtTimeAlive){
		// Uses the same minutes format as calculoEstadoBateria, for example 63 gives "1h 03'".
		SharedPreferences preferencias = context.getSharedPreferences(
				GestionProcesos.APP_PREFERENCES, Context.MODE_PRIVATE);
		
		int batterySaved = preferencias.getInt(GestionProcesos.BATTERY_SAVED, 0);
		
		Log.d(TAG, "Actualizando batterySaved con: " + String.valueOf(batterySaved));

		int horas = batterySaved/60;
		int minutos = batterySaved-horas*60;				
		if(horas>0){
			if(minutos<10){
				txtTimeAlive.setText(String.valueOf(horas)+"h 0"+minutos+"'");
			}else{
				txtTimeAlive.setText(String.valueOf(horas)+"h "+minutos+"'");
			}
		}else{
			txtTimeAlive.setText(String.valueOf(minutos)+"'");
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// Runs on every resume, so the battery texts are refreshed each time the screen comes
		// back.
		calculoEstadoBateria();
		
		// comprobamos si han pasado 12 horas desde la ultima vez que
		// ejecuto el superSave si es que estaba activado 
		SharedPreferences preferencias = context.getSharedPreferences(
				GestionProcesos.APP_PREFERENCES, Context.MODE_PRIVATE);
		
		// start & stop activado
		if(preferencias.getInt(GestionProcesos.START_STOP_ACTIVATED, 0) == 1){
			// procedemos a comprobar el tiempo desde el ultimo supersaver
			if((System.currentTimeMillis() - preferencias.getLong(GestionProcesos.LAST_SUPER_SAVE, 0)) > GestionProcesos.NOTFICATION_12_HOURS){
				// han pasado 12 horas, mostramos el rayo en gris
				imgRayo.setImageDrawable(getResources().getDrawable(R.drawable.rayo_gris));
			}
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated into the menu.
		return true;
	}

}
