/*
 * Removes a company the user follows from their favourites, first on the server and then in the
 * local database. doInBackground picks the company id from Manejador, using the main list or the
 * favourites list depending on esDialogo. It takes the user id from TinyDB and sends both as an
 * encrypted JSON seguimiento. Only if the server accepts does it delete the favourite locally. The
 * outcome reaches onPostExecute through the correcto and resultadosBorrados fields; onPostExecute
 * then notifies the shared adapters and resets the dialog state, or shows an error Toast.
 */
package es.obmerel.appunt.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.beans.SeguimientoItem;
import es.obmerel.appunt.servicios.crypto.Crypter;
import es.obmerel.appunt.servicios.net.ConexionNet;
import es.obmerel.appunt.servicios.net.ConversorJSON;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EliminarFavsAsyncTask extends AsyncTask <Context, Integer, Void> {

    private Activity activity;
    private ProgressDialog pDialog;
    private boolean correcto = false;
    /**
     * Positions returned by deleteFavorito: index 0 is the row removed from adaptadorSort, and the
     * remaining entries are rows to refresh in adaptadorLarge. The list starts empty and is
     * replaced only on success.
     */
    private ArrayList<Integer> resultadosBorrados;


    public EliminarFavsAsyncTask(Activity act){
        this.activity = act;
        this.resultadosBorrados = new ArrayList<>();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.pDialog = new ProgressDialog(this.activity);
        this.pDialog.setMessage("Cargando");
        this.pDialog.setCancelable(true);
        this.pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.pDialog.show();
    }

    @Override
    protected Void doInBackground(Context... params) {

        InterfazSqlOfertas interfazSqlOfertas = new InterfazSqlOfertas(this.activity);

        int idemp;
        int idper;

        // esDialogo selects the source: false uses the pressed row of the main list, true uses row
        // posicionListaFavs of the favourites list. Both branches read the user id stored under
        // "ip", with -1 when nothing is stored.
        if (!Manejador.instance().esDialogo) {
            //La empresa se toma de la lista principal en la posición pulsada
            idemp = Manejador.instance().lista.get(Manejador.instance().posicionListaPulsada).getIdEmp();
            //Obtengo la id de usuario con la que me registre de mi base de datos de SharedPreferences
            TinyDB tinyDB = new TinyDB(this.activity);
            idper = tinyDB.getInt("ip", -1);
        }else{
            idemp = Manejador.instance().listaFavs.get(Manejador.instance().posicionListaFavs).getIdEmp();
            TinyDB tinyDB = new TinyDB(this.activity);
            idper = tinyDB.getInt("ip", -1);
        }

            //Creo un SeguimientoItem con la idEmp de la empresa seguida y la idPer que sigue a la empresa
            SeguimientoItem seguimientoItem = new SeguimientoItem();
            seguimientoItem.setIdEmp(idemp);
            seguimientoItem.setIdPer(idper);

            //Y lo convierto a JSON
            ConversorJSON conversorJSON = new ConversorJSON();
        String json = conversorJSON.convertirSeguimientoAJSON(seguimientoItem);

            // Nothing is sent when the conversion gives a blank string, so correcto stays false
            // and the user sees the error Toast.
            if (json.trim().length() > 0) {
                try {

                    //Se encripta justo antes de enviarlo
                    Crypter c = new Crypter();
                    json = c.encrypt(json);

                    //Mando el seguimiento al servidor para que lo elimine
                    ConexionNet conexionNet = new ConexionNet(new URL("http://server.example/APPUNT/SCRIPT/IFSQL.php?op=D_a_F&a=" + json));

                    //Obtengo la respuesta del servidor
                    String resultado = conexionNet.enviarJsonSeguimiento();

                    //El servidor responde ok si se ha eliminado

                    if(resultado != null) {
                        if (resultado.trim().length() > 0) {
                            // The first character of the reply is skipped, and the rest may
                            // contain only 'o' and 'k' characters. For " ok" the remainder "ok"
                            // matches, while " error" does not. A one-character reply leaves an
                            // empty remainder, which also matches because * allows zero
                            // characters.
                            if (resultado.substring(1).matches("[ok]*")) {

                                // The local favourite is deleted only after the server's reply
                                // passed the check above, so a failed request leaves the local row
                                // in place.
                                this.resultadosBorrados = interfazSqlOfertas.deleteFavorito(idemp);
                                this.correcto = true;

                            }

                        }
                    }

                } catch (MalformedURLException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException e) {

                    e.printStackTrace();
                }

            }


        return null;
    }



    @Override
    protected void onPostExecute(Void un) {

        if (this.correcto) {
            int tam = this.resultadosBorrados.size();
            // Adapters are notified only when both exist and the delete reported at least one
            // position, because index 0 is read next.
            if (Manejador.instance().adaptadorSort!=null && Manejador.instance().listaFavs != null && tam > 0) {
                    Manejador.instance().adaptadorSort.getItemCount();
                    // Example: a result of [2, 5, 7] removes row 2 from adaptadorSort, and the
                    // loop below refreshes rows 5 and 7 of adaptadorLarge.
                    Manejador.instance().adaptadorSort.notifyItemRemoved(resultadosBorrados.get(0));
                    if (Manejador.instance().adaptadorLarge != null) {
                        for (int i = 1; i < tam; i++) {
                            Manejador.instance().adaptadorLarge.notifyItemChanged(resultadosBorrados.get(i));
                        }
                    }

            }

            // After a removal started from the dialog, the flag and the favourites position are
            // reset, so the next run reads from the main list again.
            if (Manejador.instance().esDialogo) {
                Manejador.instance().esDialogo = false;
                Manejador.instance().posicionListaFavs = -1;
            }
        } else {
            //Si el resultado es un error se informa mediante un Toast
            if (Manejador.instance().adaptadorSort != null) {
                Manejador.instance().adaptadorSort.getItemCount();
            }
            Toast t = Toast.makeText(this.activity, "Hubo un error al intentar deshacer el follow, comprueba tu conexión y reinténtalo de nuevo.", Toast.LENGTH_SHORT);
            t.show();
        }

        pDialog.dismiss();
        super.onPostExecute(un);
    }

}
