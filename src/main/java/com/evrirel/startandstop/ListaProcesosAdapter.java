/*
 * Renders each Proceso of a list owned by the caller as a row showing its icon, app name and time
 * since its recorded start. The start time is read from the GestionProcesos.APP_PREFERENCES store,
 * keyed by the process's package value, and turned into hours and minutes on every draw. Row views
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.evrirel.startandstop;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrirel.app.startandstop.R;

import java.util.ArrayList;

public class ListaProcesosAdapter extends BaseAdapter{
	
	private static String TAG = "ListaProcesosAdapter";
	/**Contexto global */
	private Context context;
	/**Lista de procesos activos */
	private ArrayList<Proceso> listaProcesos;
	/** Fuente de letra*/
	private Typeface audiTypeExtendedNormal;
	
	public ListaProcesosAdapter(Context _context, ArrayList<Proceso> _listaProcesos) {
		this.context = _context;
		// The list is kept by reference, so the owner can change it and call notifyDataSetChanged
		// to redraw the rows.
		this.listaProcesos = _listaProcesos;
		//Obtener la fuente de letra
		this.audiTypeExtendedNormal = Typeface.createFromAsset(context.getAssets(), 
				"AudiTypeExtendedNormal.ttf");
	}

	@Override
	public int getCount() {
		return this.listaProcesos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
		
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		/** Vista de un proceso*/
		ViewHolder viewHolder;
		
		// Inflates a row only when no recycled view is offered, and caches its child views in the
		// tag so the lookups run once per view.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflator.inflate(R.layout.list_row_proceso, null);
			viewHolder.iconoProceso = (ImageView) convertView.findViewById(R.id.imgIcono);
			viewHolder.nombreProceso = (TextView) convertView.findViewById(R.id.txtNombreProceso);
			viewHolder.tiempoProceso = (TextView) convertView.findViewById(R.id.txtTiempoProceso);
			
			//Agregar FUENTE DE LETRA !!!
			viewHolder.nombreProceso.setTypeface(audiTypeExtendedNormal);
			viewHolder.tiempoProceso.setTypeface(audiTypeExtendedNormal);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//Modificar el contenido de cada fila
		Proceso proceso = listaProcesos.get(position);
		
		viewHolder.iconoProceso.setImageDrawable(proceso.getIcono());
		viewHolder.nombreProceso.setText(proceso.getNombreApp());
		
		//Mostrar tiempo de crecion del proceso 
		SharedPreferences preferencias = context.getSharedPreferences(GestionProcesos.APP_PREFERENCES, 
				Context.MODE_PRIVATE);
		long tiempoArranque = preferencias.getLong(
				String.valueOf(proceso.getPaqueteApp()), 0)
				;
		long tiempoVida = System.currentTimeMillis() - tiempoArranque;
		// Elapsed time is truncated to whole hours and minutes; for example 5,400,000 ms gives
		// 5400 s, so hours is 1 and minutes is (5400 - 3600) / 60 = 30.
		int hours = (int) ((tiempoVida / 1000) / 3600);
		int minutes = (int) ((tiempoVida / 1000 - hours * 3600) / 60);
		
		if(hours > 0){
			// Once hours are shown, minutes are padded to two digits, so 2 hours 5 minutes reads
			// 2h 05'.
			if(minutes < 10){
				viewHolder.tiempoProceso.setText(hours+"h 0"+minutes+"\'");
			}else{
				viewHolder.tiempoProceso.setText(hours+"h "+minutes+"\'");
			}
			
		}else{
			// Under one hour only minutes are shown, so 59 seconds displays as 0'.
			viewHolder.tiempoProceso.setText(minutes+"\'");
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView iconoProceso;
		TextView nombreProceso;
		TextView tiempoProceso;
	}

}
