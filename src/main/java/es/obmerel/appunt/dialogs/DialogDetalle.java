/*
 * Builds a detail dialog for the offer at Manejador.posicionListaPulsada in Manejador.lista: it
 * fills title, expiry and description, starts a task to load the image, and sets three buttons.
 * The first follows or unfollows the offer's company, the second redeems the offer, and the third
 * closes the dialog. Both action buttons first check the registration flag stored in TinyDB and
 * send unregistered users to the configuration screen. The shared index must point to a valid
 * entry both when the dialog is built and when a button is tapped, because the listeners read it
 * again at click time.
 */
package es.obmerel.appunt.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.obmerel.appunt.R;
import es.obmerel.appunt.activities.ConfigurationActivity;
import es.obmerel.appunt.asynctask.EliminarFavsAsyncTask;
import es.obmerel.appunt.asynctask.EnviarCanjeAsyncTask;
import es.obmerel.appunt.asynctask.InsertarFavoritosAsyncTask;
import es.obmerel.appunt.asynctask.ObtenerImagenesNetAsyncTask;
import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.LargeItem;
import es.obmerel.appunt.beans.Manejador;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class DialogDetalle extends DialogFragment {
    @SuppressLint("InflateParams") @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// Read once here to fill the views; the listeners read the shared index again on each
    	// click.
    	int posicionListaPulsada=Manejador.instance().posicionListaPulsada;
		ArrayList<LargeItem> lista=Manejador.instance().lista;
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View vista=inflater.inflate(R.layout.fragment_popup_info,null);
       
        
		// Loads the image into the popup's ImageView in the background, passing the row index, the
		// constant 1, the image URI and the offer id.
		new ObtenerImagenesNetAsyncTask(((ImageView)vista.findViewById(R.id.iv_popup_imagen)),posicionListaPulsada,1, lista.get(posicionListaPulsada).getUriImagen(), getActivity(),lista.get(posicionListaPulsada).getId()).execute();
         ((TextView)vista.findViewById(R.id.tv_popup_titulo)).setText(lista.get(posicionListaPulsada).getTitulo());
         ((TextView)vista.findViewById(R.id.tv_popup_fecha)).setText("Caduca el: "+(lista.get(posicionListaPulsada).getfCaducidad()));
         ((TextView)vista.findViewById(R.id.tv_popup_descripcion)).setText(lista.get(posicionListaPulsada).getDescripcion());
        
        // "Dejar de seguir" when the entry is already followed, otherwise "Seguir".
        String tituloBoton;
        if(Manejador.instance().lista.get(posicionListaPulsada).isSeguido()){
        	tituloBoton="Dejar de seguir";
        }else{
        	tituloBoton="Seguir";
        }
        // Defaults to "Canjear" and becomes "Ya Canjeada" for an entry already redeemed.
        String titulo2Boton="Canjear";
        if(Manejador.instance().lista.get(posicionListaPulsada).isCanjeado()){
        	titulo2Boton="Ya Canjeada";
        }
        
        builder.setView(vista);
        
        
                // Add action buttons
        builder.setTitle(Manejador.instance().lista.get(Manejador.instance().posicionListaPulsada).getNombreEmpresa())
        
        	   .setPositiveButton(tituloBoton, new DialogInterface.OnClickListener() {
               // Acts only when a user id is stored under "ip" (default -1) and the "Registrado"
               // flag is true; both must hold.
               public void onClick(DialogInterface dialog, int id) {
            	   
            		   TinyDB tinyDB=new TinyDB(getActivity());
            		   int idUsu=tinyDB.getInt("ip", -1);
   					   boolean registrado=tinyDB.getBoolean("Registrado", false);
   					
   						if(idUsu!=-1 && registrado){
   							int posicionListaPulsada=Manejador.instance().posicionListaPulsada;
   							// Toggles the follow state: an entry not followed gets an insert task
   							// for this row, a followed one gets a remove task, which is built from
   							// the activity alone.
   							if(!(Manejador.instance().lista.get(posicionListaPulsada).isSeguido())){
   			            	   InsertarFavoritosAsyncTask ifavTask=new InsertarFavoritosAsyncTask(getActivity(),posicionListaPulsada);
   			            	   ifavTask.execute(getActivity());
   			               }else{
   			            	   new EliminarFavsAsyncTask(getActivity()).execute(getActivity());
   			               }
   						}else{
   							// Unregistered users see a long toast and are taken to
   							// ConfigurationActivity instead.
   							Toast.makeText(getActivity(), "Debes estar registrado para poder canjear una oferta, dirígete a la pantalla de configuración y regístrate", Toast.LENGTH_LONG).show();
   							Intent intent=new Intent(getActivity(), ConfigurationActivity.class);
    						startActivity(intent);
   						}
            	   
               
                   // Runs after every branch, so the dialog closes whether or not a task started.
                   dialog.cancel();
               }
           }).setNegativeButton(titulo2Boton, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
            	   int pos=Manejador.instance().posicionListaPulsada;
            	   // A redeemed entry only produces a toast; no task is started.
            	   if(Manejador.instance().lista.get(pos).isCanjeado()){
            		   Toast.makeText(getActivity(), "Ya estaba canjeada esta oferta", Toast.LENGTH_LONG).show();
            	   }else{
            		   TinyDB tinyDB=new TinyDB(getActivity());
            		   boolean registrado=tinyDB.getBoolean("Registrado", false);
            		   // Only the "Registrado" flag is checked here; idPer is read from "ip" with
            		   // -1 as its default.
            		   if(registrado){
            			   int idEmp=Manejador.instance().lista.get(pos).getIdEmp();
            			   int idPer=tinyDB.getInt("ip", -1);
            			   int idOfe=Manejador.instance().lista.get(pos).getId(); 
            			   // This toast is built but not shown here; it is handed to the redeem
            			   // task.
            			   Toast t=Toast.makeText(getActivity(), "Ya estaba canjeada esta oferta", Toast.LENGTH_LONG);
                       	
                       	// Sends the company id, person id and offer id of the tapped entry to the
                       	// redeem task.
                       	EnviarCanjeAsyncTask ecTask=new EnviarCanjeAsyncTask(getActivity(),idEmp, idPer, idOfe,t);
                       	ecTask.execute();
                   
                       	// Redeeming also follows the company when the entry is not followed yet.
                       	if(!(Manejador.instance().lista.get(pos).isSeguido())){
                       		InsertarFavoritosAsyncTask ifavTask=new InsertarFavoritosAsyncTask(getActivity(),pos);
           	            	ifavTask.execute(getActivity());
           	            	
                       	}
            		   }else{
            			   Toast.makeText(getActivity(), "Debes estar registrado para poder canjear una oferta, dirígete a la pantalla de configuración y regístrate", Toast.LENGTH_LONG).show();
            			   Intent intent=new Intent(getActivity(), ConfigurationActivity.class);
        					startActivity(intent);
            		   }
                       }
            	   }
           }).setNeutralButton("Volver", new DialogInterface.OnClickListener() {
               // Only closes the dialog; no shared state changes.
               public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
               }
           });                
        
        return builder.create();
    }
	
	
}
