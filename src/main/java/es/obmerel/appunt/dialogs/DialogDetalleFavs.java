/*
 * Builds a dialog for the company at Manejador.posicionListaFavs in Manejador.listaFavs: a task
 * fetches the company's details into the popup's views while the dialog sets three buttons. The
 * first follows or unfollows the company for registered users. "Volver" closes the dialog. "Ver
 * Ofertas" clears the local offers table, resets the company's notification count, starts an
 * offers query filtered by the company id and switches the pager to its second page. The shared
 * esDialogo flag is raised on creation and lowered by "Volver" and "Ver Ofertas".
 */
package es.obmerel.appunt.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import es.obmerel.appunt.R;
import es.obmerel.appunt.asynctask.EliminarFavsAsyncTask;
import es.obmerel.appunt.asynctask.InsertarFavoritosAsyncTask;
import es.obmerel.appunt.asynctask.ObtenerEmpresaAsyncTask;
import es.obmerel.appunt.asynctask.ObtenerOfertasAsyncTask;
import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.Manejador;

public class DialogDetalleFavs extends DialogFragment {
    @SuppressWarnings("unused")
	@SuppressLint({ "InflateParams", "DefaultLocale" }) @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Raised here; the follow button closes the dialog without clearing it.
    	Manejador.instance().esDialogo=true;
    	// Final so that the "Ver Ofertas" listener can use the id captured when the dialog was
    	// built.
    	final int idEmp=Manejador.instance().listaFavs.get(Manejador.instance().posicionListaFavs).getIdEmp();
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        ScrollView vista=(ScrollView)inflater.inflate(R.layout.fragment_popup_favos,null);
        ImageView imagen=(ImageView)vista.findViewById(R.id.iv_popup_fav_imagen);
        TextView nombre=(TextView)vista.findViewById(R.id.tv_popup_fav_nombre);
        TextView direccion=(TextView)vista.findViewById(R.id.tv_popup_fav_direccion);
        TextView mail=(TextView)vista.findViewById(R.id.tv_popup_fav_mail);
        TextView provincia=(TextView)vista.findViewById(R.id.tv_popup_fav_provincia);
        TextView telefono=(TextView)vista.findViewById(R.id.tv_popup_fav_telefono);
        TextView desc=(TextView)vista.findViewById(R.id.tv_popup_fav_desc);
        TextView noa=(TextView)vista.findViewById(R.id.tv_popup_fav_noa);

		
		// Fills the image and all text views in the background from the company id.
		new ObtenerEmpresaAsyncTask(getActivity(), idEmp, imagen, nombre, telefono, mail, direccion, provincia, desc, noa).execute();
        
        String tituloBoton;
        // "Dejar de seguir" for a followed company, otherwise "Seguir".
        if(Manejador.instance().listaFavs.get(Manejador.instance().posicionListaFavs).isSeguido()){
        	tituloBoton="Dejar de seguir";
        }else{
        	tituloBoton="Seguir";
        }
        
        builder.setView(vista)
        	   // Add action buttons
        	   .setPositiveButton(tituloBoton, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   TinyDB tinyDB=new TinyDB(getActivity());
        		   int idUsu=tinyDB.getInt("ip", -1);
				   boolean registrado=tinyDB.getBoolean("Registrado", false);
				
					// Same gate as in the offer dialog: a stored "ip" id other than -1 and the
					// "Registrado" flag.
					if(idUsu!=-1 && registrado){
						// The index into listaFavs, not lista, is the one passed to the insert
						// task here.
						int posicionListaPulsada=Manejador.instance().posicionListaFavs;
						if(!(Manejador.instance().listaFavs.get(posicionListaPulsada).isSeguido())){
		            	   InsertarFavoritosAsyncTask ifavTask=new InsertarFavoritosAsyncTask(getActivity(),posicionListaPulsada);
		            	   ifavTask.execute(getActivity());
		            	}else{
		            	   new EliminarFavsAsyncTask(getActivity()).execute(getActivity());
		               }
					}else{
						// A short toast only; unlike the offer dialog, this does not open the
						// configuration screen.
						Toast.makeText(getActivity(), "Debes estar registrado para poder canjear una oferta, dirígete a la pantalla de configuración y regístrate", Toast.LENGTH_SHORT).show();
						
					}
            	   
                   
            	   new Thread(new Runnable(){
				            	public void run() {
				            		try {
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
				            }
				    ).start();
				     dialog.cancel();  
                   
               }
           })
           .setNeutralButton("Volver", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   // Lowers the shared flag before closing.
            	   Manejador.instance().esDialogo=false;
                   dialog.cancel();
               }
           }).setNegativeButton("Ver Ofertas", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   // A one-element array, because the SQL update reads element 0 and the offers
            	   // task takes the whole array.
            	   String[] idemp={String.valueOf(idEmp)};
            	   // Records the filter so that shared state shows the last query was for one
            	   // company.
            	   Manejador.instance().idEmpFiltro=idEmp;
            	   Manejador.instance().tipoUltimaConsulta=1;
            	   InterfazSqlOfertas interfazSqlOfertas=new InterfazSqlOfertas(getActivity());
                   // Clears the local offers table before the new query fills it.
                   interfazSqlOfertas.flushTabla();
                   // Resets the stored notification count for this company to 0 in the local
                   // table.
                   interfazSqlOfertas.updateFavoritoNotificacion(idemp[0], 0);
            	   // The in-memory row is reset too, and the adapter then redraws only that row.
            	   Manejador.instance().listaFavs.get(Manejador.instance().posicionListaFavs).setnNotificaciones(0);
            	   Manejador.instance().adaptadorSort.notifyItemChanged(Manejador.instance().posicionListaFavs);
            	   // Built with the constant 1 and the company id; it runs only after the page
            	   // counter is reset below.
            	   ObtenerOfertasAsyncTask obtenerOfertasAsyncTask=new ObtenerOfertasAsyncTask(getActivity(), 1, idemp);
            	   TinyDB tinyDB=new TinyDB (getActivity());
            	   // Page 0 is stored before execute(), so the filtered query begins at its first
            	   // page.
            	   tinyDB.putInt("pagina", 0);
            	   obtenerOfertasAsyncTask.execute();
            	   Manejador.instance().esDialogo=false;
            	   ViewPager viewPager=(ViewPager)getActivity().findViewById(R.id.viewpager);
            	   // Moves the pager to its page at index 1.
            	   viewPager.setCurrentItem(1);
            	   dialog.cancel();
               }
           })
           .setTitle(Manejador.instance().listaFavs.get(Manejador.instance().posicionListaFavs).getNombreEmpresa());
        
        return builder.create();
    }
}
