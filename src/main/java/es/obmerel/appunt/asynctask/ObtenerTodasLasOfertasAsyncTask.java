/*
 * Loads the offer list into the shared Manejador state on a background thread, behind a blocking
 * spinner. On entry or when a refresh is requested, it fetches the encrypted list from the server.
 * If that list differs from the copy cached in TinyDB, it decrypts it, annotates each offer and
 * rewrites the local table; otherwise offers come from the local database. onPostExecute then
 * either launches MainActivity on entry or stops the refresh spinner, and it notifies the shared
 * adapter.
 */
package es.obmerel.appunt.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import es.obmerel.appunt.R;
import es.obmerel.appunt.activities.MainActivity;
import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.servicios.crypto.Crypter;
import es.obmerel.appunt.servicios.net.ConexionNet;
import es.obmerel.appunt.servicios.net.ConversorJSON;

import java.net.MalformedURLException;
import java.net.URL;

public class ObtenerTodasLasOfertasAsyncTask extends AsyncTask<Context, Integer, Void> {
	
	/**
	 * Holds the raw server response and then its decrypted text; onPostExecute checks it for null
	 * before notifying the adapter.
	 */
	private String cadena= "";
	private Activity activity;
	private int tipoConsulta;
	private ProgressDialog pDialog;
	private String[] args;
	
	private SwipeRefreshLayout swipeLayout = null;
	
	/**
	 * tipCons and argumentos are used only when offers are read from the local database. The swipe
	 * layout is looked up only when not entering, so during the entry launch it stays null and
	 * onPostExecute skips it.
	 */
	public ObtenerTodasLasOfertasAsyncTask(Activity act, int tipCons, String[] argumentos){
		tipoConsulta = tipCons;
		args = argumentos;
		activity = act;
		if(!Manejador.instance().esEntrando){
			swipeLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
		}
	}
	
	protected void onPreExecute() {
        super.onPreExecute();
        
        // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        // dismisses it.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Cargando");
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
    }
 

	@Override

	protected Void doInBackground(Context ...params) {	
		
		// The varargs contexts are ignored; the activity given to the constructor serves as the
		// context.
		Context context = activity;
		URL url;
		String uriFinalLogo;
		String uriFinalImagen;
		String nombreImagen;
		String ext= ".png";
		String uriImagen1= "APPUNT_ID";
		String uriImagen2= "IMAGEN";
		String uriLogo1= "APPUNT_ID";
		String uriLogo2= "LOGO";
		String nombreLogo="logo.png";
		 
		try {
			// Al entrar o al refrescar se consulta el servidor; si no, la base de datos local
			if(Manejador.instance().esEntrando || Manejador.instance().refrescar){
			url= new URL("http://appunt-server.example/APPUNT/SCRIPT/IFSQL.php?op=G_a_O&a=a");
			ConexionNet cv= new ConexionNet(url);
			
			try {
				cadena= cv.leerJsonOfertas();
				
				TinyDB tinyDB = new TinyDB(context);
				// The cached value is the still-encrypted response, so the change check compares
				// ciphertext before any decryption.
				String cadenaAux = tinyDB.getString("listaOfertas");
				
				Crypter crypter = new Crypter();
				

				
				// Precedence groups this as (non-null and (changed or refresh)) or entering, so on
				// entry the server data is always reprocessed. An unchanged response with no
				// refresh falls through to the local read below.
				if(cadena!=null && ( !cadenaAux.equals(cadena) || Manejador.instance().refrescar)|| Manejador.instance().esEntrando){
					Manejador.instance().refrescar = false;
					InterfazSqlOfertas isq = new InterfazSqlOfertas(activity);

					tinyDB.putString("listaOfertas", cadena);
					tinyDB.putInt("pagina", 1);
					cadena = crypter.decrypt(cadena);
					ConversorJSON cj= new ConversorJSON();
					Manejador.instance().lista = cj.getOfertasConsulta(cadena);
					int tam= Manejador.instance().lista.size();
					
					// Only a size of exactly 10 sets hayMas here; any other size leaves its
					// previous value.
					if(tam==10)
						Manejador.instance().hayMas = true;
					
					for (int i = 0; i < tam; i++) {
						
						int idEmpInt= Manejador.instance().lista.get(i).getIdEmp();
						int idOfeInt= Manejador.instance().lista.get(i).getId();
						// For idEmp 7 this yields "APPUNT_ID7LOGO"; the image URI follows the same
						// pattern with "IMAGEN", and offer 42 gets the file name "oferta42.png".
						uriFinalLogo= uriLogo1+idEmpInt+uriLogo2;
						Manejador.instance().lista.get(i).setUriIcon(uriFinalLogo);
						Manejador.instance().lista.get(i).setNombreIcono(nombreLogo);
						uriFinalImagen= uriImagen1+idEmpInt+uriImagen2;
						Manejador.instance().lista.get(i).setUriImagen(uriFinalImagen);
						nombreImagen= "oferta";
						Manejador.instance().lista.get(i).setNombreImagen(nombreImagen+idOfeInt+ext);
						
						String idemp = Manejador.instance().lista.get(i).getIdEmp()+"";
						String[] args = {idemp};
		
						
						// An offer is marked followed when its company id returns at least one row
						// from the favourites query of type 1.
						if(isq.getFavoritos(1, args).size()>0){
							Manejador.instance().lista.get(i).setSeguido(true);
						}
						else{
							Manejador.instance().lista.get(i).setSeguido(false);
						}			
						
					}
					// Local storage is written only after the loop, so the stored rows carry the
					// URIs, file names and followed flags set above.
					isq.flushTabla();
					isq.insertarOfertas(Manejador.instance().lista);
					Manejador.instance().tamListaActual = Manejador.instance().lista.size();
					
				}
				else{
					InterfazSqlOfertas isq = new InterfazSqlOfertas(activity);
					Manejador.instance().lista = isq.getListaOfertas(tipoConsulta, args);
			    	
			    	Manejador.instance().tamListaActual = Manejador.instance().lista.size();
			    	// A multiple of 10 is treated as a full last page: 20 rows gives true, 13
			    	// gives false, and an empty list also gives true.
			    	if(Manejador.instance().lista.size()%10 == 0)
						Manejador.instance().hayMas = true;
					else
						Manejador.instance().hayMas = false;
				}
			} catch (Exception e) {
				// Any failure while fetching, decrypting or storing is only logged; the task still
				// completes, so onPostExecute runs.
				Log.e("Appunt", e.getMessage());
			}
			}
			
			
			else{
				InterfazSqlOfertas isq = new InterfazSqlOfertas(activity);
				Manejador.instance().lista = isq.getListaOfertas(tipoConsulta, args);
		    	
		    	Manejador.instance().tamListaActual = Manejador.instance().lista.size();
			}
		}catch(MalformedURLException e){
			Log.e("Appunt", e.getMessage());
		}
		return null;
	}
	
	
	protected void onPostExecute(Void un) {
		
		// On first entry, MainActivity replaces the loading activity and the flag is cleared, so
		// later runs take the refresh path.
		if(Manejador.instance().esEntrando){
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
			Manejador.instance().esEntrando = false;
		}else{
			if(swipeLayout!= null)
				swipeLayout.setRefreshing(false);
		}
		if(cadena!=null && Manejador.instance().adaptadorLarge!=null){
			Manejador.instance().adaptadorLarge.notifyDataSetChanged();
			Manejador.instance().adaptadorLarge.notifyItemRangeChanged(0, Manejador.instance().lista.size());
        }
		if(Manejador.instance().adaptadorLarge!=null){
			if(Manejador.instance().lista!=null){
				Manejador.instance().isCambio = true;
				Manejador.instance().adaptadorLarge.getItemCount();
			}
		}
		pDialog.dismiss();
		super.onPostExecute(un);

		
	}
	
	
	
}
