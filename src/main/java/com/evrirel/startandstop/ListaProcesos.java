package com.evrirel.startandstop;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrirel.app.startandstop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes of installed apps, minus the names in arrayProcesosFiltrados, and
 * lets the user kill one by tapping its row.
 */
public class ListaProcesos extends Activity{

	private static String TAG = "ListaProcesos";
	
	private ListView listaProcesos;
	private ListaProcesosAdapter adapter;
	private ArrayList<Proceso> arrayProcesos;
	private ArrayList<String> arrayProcesosFiltrados;
	private ActivityManager activityManager;
	private List<ActivityManager.RunningAppProcessInfo> procInfo;
	private List<PackageInfo> applications;
	private Debug.MemoryInfo[] memInfo;
	/**
	 * True until the first load has built the adapter; onResume and the result callback use it to
	 * tell the first load from a refresh.
	 */
	private boolean primerInicio = true;
	/** Contexto global */
	private Context context;
	/** Dialogo con barra de progreso circular*/
	private ProgressDialog progressDialog;
	/** Fuente de letra que se aplica a la aplicación*/
	private Typeface audiTypeExtendedNormal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_procesos);
		context = this;
		listaProcesos = (ListView) findViewById(R.id.listaProcesos);
		TextView txtAppName = (TextView) findViewById(R.id.txtAppName);
		ImageView btnRefresh = (ImageView) findViewById(R.id.imgRefresh);
		ImageView btnBack = (ImageView) findViewById(R.id.imgIcono);
		
		//Asignar fuente de letra
		audiTypeExtendedNormal = Typeface.createFromAsset(getAssets(),
			"AudiTypeExtendedNormal.ttf");
		txtAppName.setTypeface(audiTypeExtendedNormal);
		
		arrayProcesos = new ArrayList<Proceso>();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		//Filtrado de procesos
        arrayProcesosFiltrados = new ArrayList<String>();
        // Checked against the package name with an exact, case-sensitive contains(), so each entry
        // must be spelled as the package name.
        arrayProcesosFiltrados.add("com.evrirel.startandstop");
        arrayProcesosFiltrados.add("com.evrirel.startandstop:my_process");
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
        
        consultarProcesosActivos();
        
        listaProcesos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The position indexes arrayProcesos directly, because the adapter is backed
					// by this same list.
					Proceso proceso = arrayProcesos.get(position);
					mostrarDialogoKilApp(proceso, position);
			}
		});
        
        btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				consultarProcesosActivos();
			}
		});
        
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * <p>Consultar todos los procesos a nivel de sistema y mostrarlos en un
	 * listado con estilo</p>
	 */
	private void consultarProcesosActivos(){
		// Mostrando dialogo de espera
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(
			context.getResources().getString(R.string.espere));
		progressDialog.setTitle(
			context.getResources().getString(R.string.cargando));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user waits until the background thread dismisses it on the UI
		// thread.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// Both snapshots are taken on the UI thread before the worker starts, and the worker only
		// reads them.
		procInfo = activityManager.getRunningAppProcesses();
		memInfo = null;


		//Obtener todas las aplicaciones instaladas en el dispositivo
		applications = getPackageManager().getInstalledPackages(0);
		
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The rows are gathered in a new list and handed to arrayProcesos on the UI thread
				// below, because the adapter holds a reference to it and is never rebuilt on refresh.
				final ArrayList<Proceso> procesos = new ArrayList<Proceso>();
				
				//Recorrer los procesos activos
				for(int i=0; i<procInfo.size(); i++){
					String nombreApp = null;
					Drawable iconoApp = null;
					
					//Consultar si el proceso actual existe dentro de la lista de 
					//aplicaciones instaladas
					for(PackageInfo app : applications){
						// A process is only matched when its name equals a package name, ignoring
						// case. The loop does not break, so if several packages match, the last
						// one wins.
						if(app.applicationInfo.packageName.equalsIgnoreCase(procInfo.get(i).processName)
								&& !arrayProcesosFiltrados.contains(app.applicationInfo.packageName)){
							iconoApp = app.applicationInfo.loadIcon(getPackageManager());
							nombreApp = app.applicationInfo.loadLabel(getPackageManager()).toString();
						}
					}

					/**
					 * <p>Si se encontro algún proceso de aplicación instalada a nivel de usuario
					 * se muestra en la lista</p>
					 */
					if(nombreApp != null){
						//Obtener la memoria PSS en Kb de un proceso específico
						memInfo = activityManager.getProcessMemoryInfo(new int[] {procInfo.get(i).pid});
						
						//Crear un objeto proceso con el PID, nombre de la app, paquete, ocupacion en memoria e icono 
						Proceso proceso = new Proceso(procInfo.get(i).pid, 
								procInfo.get(i).processName, nombreApp, memInfo[0].getTotalPss(), iconoApp);
						
						//Agregar objeto proceso a la lista
						procesos.add(proceso);
						
						//Almacenar tiempo de arranque del proceso -- Valor en milisegundos
						SharedPreferences preferencias = context.getSharedPreferences(GestionProcesos.APP_PREFERENCES, 
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferencias.edit();
						// Written only while the key is absent, so the first time the process was
						// seen is kept across refreshes. The adapter reads the start time back
						// from the same preferences file.
						if(!preferencias.contains(String.valueOf(procInfo.get(i).processName))){
							editor.putLong(
								String.valueOf(procInfo.get(i).processName), 
								System.currentTimeMillis());
							editor.commit();
						}
						
						Log.d("proceso "+i, proceso.getPid()+" -- "+proceso.getNombreApp()
								+" -- "+proceso.getPaqueteApp()+" -- "+proceso.getMemoriaEnUso()+ 
								" -- "+proceso.getIcono());
					}
					
				}
				
				// Adapter and view changes must run on the UI thread, so the list is handed over
				// here after the worker loop finishes.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(!arrayProcesos.isEmpty())
							arrayProcesos.clear();
						arrayProcesos.addAll(procesos);
						// The adapter is created once on the first load. Later loads only notify
						// it, since it already wraps arrayProcesos.
						if(primerInicio){
							//Asignar el adaptador personalizado
							adapter = new ListaProcesosAdapter(context, arrayProcesos);
							listaProcesos.setAdapter(adapter);
							//Cerrar dialogo de espera
							progressDialog.dismiss();
							primerInicio = false;
						}else{
							adapter.notifyDataSetChanged(); //Notificar cambios en los datos
							progressDialog.dismiss(); //Cerrar dialogo de espera
						}
					}
				});
				
			}
		}).start();
	}
	
	/**
	 * <p>Se redirige al usuario a una pantalla emergente para cerrar un proceso
	 * si así lo decide.</p>
	 */
	private void mostrarDialogoKilApp(final Proceso proceso, final int position){
		final Dialog dialogoKillApp = new Dialog(context);
		dialogoKillApp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogoKillApp.setContentView(R.layout.dialogo_kill_app);
		dialogoKillApp.setCancelable(true);
		dialogoKillApp.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dialogoKillApp.show();
		
		TextView txtDialogo = (TextView) dialogoKillApp.findViewById(R.id.txtDialogoKillApp);
		txtDialogo.setTypeface(audiTypeExtendedNormal);
		final Button btnStop = (Button) dialogoKillApp.findViewById(R.id.btnStop);
		LinearLayout btnClose = (LinearLayout) dialogoKillApp.findViewById(R.id.btnClose);
		
		btnStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Cambiar gráficos
				btnStop.setBackgroundResource(R.drawable.boton_stop_push);
				// The 300 ms delay lets the pressed background show before the kill runs and the
				// dialog closes.
				btnStop.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//RegresoOriginal
						btnStop.setBackgroundResource(R.drawable.boton_stop_on);
						//Aniquilar el proceso
						GestionProcesos gestionProcesos = new GestionProcesos(context);
						if(gestionProcesos.killApp(proceso)){
							//Remover elemento de la lista
							arrayProcesos.remove(position);
							adapter.notifyDataSetChanged();
						}else{
							Log.d(TAG, "-- CANNOT KILL "+proceso.getPaqueteApp()+" --");
						}
						dialogoKillApp.dismiss();	
					}
				}, 300);
				
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogoKillApp.dismiss();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Skipped on the first resume, because onCreate has already started the initial load.
		if(!primerInicio)
			consultarProcesosActivos();
	}
	
}
