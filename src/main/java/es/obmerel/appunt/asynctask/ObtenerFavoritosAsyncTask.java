/*
 * Loads the favourite offers from the local database on a background thread and copies them into
 * Manejador's shared listaFavs, showing a spinner dialog while it works. onPreExecute shows the
 * dialog, doInBackground queries InterfazSqlOfertas with the stored arguments, and onPostExecute
 * refills the list, refreshes the adapter if one is registered, then dismisses the dialog. The
 * activity given to the constructor is both the dialog's owner and the database context; the
 * Context values passed to execute are not read.
 */
package es.obmerel.appunt.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.beans.SortItem;

import java.util.ArrayList;

public class ObtenerFavoritosAsyncTask extends AsyncTask<Context, Integer, Void>
{
    /**
     * Passed unchanged to getFavoritos, after the fixed first argument 0.
     */
    private String[] args;
    private ProgressDialog pDialog;
    private Activity activity;
    /**
     * Hands the query result from doInBackground to onPostExecute; it stays null until the query
     * returns.
     */
    private ArrayList<SortItem> favoritos;

    public ObtenerFavoritosAsyncTask(Activity act, String[] argumentos)
    {
        args=argumentos;
        activity=act;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Cargando");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Context... params)
    {

        InterfazSqlOfertas ofe=new InterfazSqlOfertas(activity);
        // Only read here; the shared list, which the favourites tab shows, changes in
        // onPostExecute on the main thread.
        favoritos=ofe.getFavoritos(0,args);

        return null;
    }

    @Override
    protected void onPostExecute(Void un)
    {
        // The existing list object is cleared and refilled rather than replaced, so anything
        // holding a reference to listaFavs sees the new contents.
        Manejador.instance().listaFavs.clear();
        Manejador.instance().listaFavs.addAll(favoritos);
        // With no adapter registered, only the list is updated.
        if (Manejador.instance().adaptadorSort!=null)
        {
            Manejador.instance().adaptadorSort.notifyDataSetChanged();
            Manejador.instance().adaptadorSort.notifyItemRangeChanged(0,Manejador.instance().listaFavs.size());
            Manejador.instance().adaptadorSort.getItemCount();
        }
        pDialog.dismiss();
        super.onPostExecute(un);
    }
}
