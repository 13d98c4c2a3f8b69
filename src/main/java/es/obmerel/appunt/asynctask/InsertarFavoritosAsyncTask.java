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
import es.obmerel.appunt.beans.SortItem;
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

public class InsertarFavoritosAsyncTask extends AsyncTask <Context, Integer, Void> {

    private Activity activity;
    private ProgressDialog pDialog;
    private int posicion;
    private boolean correcto = false;
    private ArrayList<Integer> modificadosListaLarge;


    public InsertarFavoritosAsyncTask (Activity act, int pos){
        this.activity = act;
        this.posicion = pos;
        this.modificadosListaLarge = new ArrayList<>();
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

        //Copio los datos de la oferta pulsada en un SortItem seguido
        SortItem subscrita = new SortItem();
        subscrita.setSeguido(true);
        subscrita.setnOfertasActivas(0);
        subscrita.setProvincia(Manejador.instance().lista.get(posicion).getProvincia());
        subscrita.setCategoria(Manejador.instance().lista.get(posicion).getCategoria());
        subscrita.setfCaducidad(Manejador.instance().lista.get(posicion).getfCaducidad());
        subscrita.setIdEmp(Manejador.instance().lista.get(posicion).getIdEmp());
        subscrita.setNombreEmpresa(Manejador.instance().lista.get(posicion).getNombreEmpresa());
        subscrita.setnNotificaciones(Manejador.instance().lista.get(posicion).getnNotificaciones());
        subscrita.setUriIcono(Manejador.instance().lista.get(posicion).getUriIcon());
        subscrita.setUriImagen(Manejador.instance().lista.get(posicion).getUriImagen());

        ArrayList<SortItem> listaSuscritas = new ArrayList<>();
        listaSuscritas.add(subscrita);

        //-----------------Mandar la información de mi suscrito al servidor, así me apunta------------------------------



        //Inicializamos el convertidor a json
        ConversorJSON conversorJSON = new ConversorJSON();

        //Acceso a las preferencias donde se guardó la ID del usuario que me devolvió el servidor
        TinyDB tinyDB = new TinyDB(this.activity);

        //Obtengo la id de la empresa a seguir
        int idemp = subscrita.getIdEmp();

        //Obtengo la id de usuario con la que me registre de mi base de datos de SharedPreferences
        int idper = tinyDB.getInt("ip", -1);

        //Creo un SeguimientoItem con la idEmp de la empresa a seguir y la idPer que sigue a la empresa
        SeguimientoItem seguimientoItem = new SeguimientoItem();
        seguimientoItem.setIdEmp(idemp);
        seguimientoItem.setIdPer(idper);

        //Y lo convierto a JSON
        String json = conversorJSON.convertirSeguimientoAJSON(seguimientoItem);

        if (json.trim().length() > 0) {
            try {

                //Se encripta justo antes de enviarlo
                Crypter c = new Crypter();
                json = c.encrypt(json);

                //Mando el seguimiento al servidor para que lo registre
                ConexionNet conexionNet = new ConexionNet(new URL("http://server.example/APPUNT/SCRIPT/IFSQL.php?op=I_a_F&a=" + json));

                //Obtengo la respuesta del servidor
                String resultado = conexionNet.enviarJsonSeguimiento();

                if(resultado != null) {
                    if (resultado.length() > 0) {
                        if (resultado.substring(1).matches("[0-9]*") || resultado.substring(1).trim().length() == 0) {

                            //Si la respuesta es numérica o vacía tras el primer carácter, se guarda el favorito en local

                            this.modificadosListaLarge = interfazSqlOfertas.insertarFavorito(listaSuscritas);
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

        if(this.correcto) {

            if (Manejador.instance().adaptadorSort!=null && Manejador.instance().listaFavs!= null) {
                Manejador.instance().adaptadorSort.getItemCount();
                Manejador.instance().adaptadorSort.notifyItemInserted(Manejador.instance().listaFavs.size() - 1);

                if (Manejador.instance().adaptadorLarge != null) {
                    int tam = modificadosListaLarge.size();

                    for (int i = 0; i < tam; i++) {
                        Manejador.instance().adaptadorLarge.notifyItemChanged(modificadosListaLarge.get(i));
                    }
                }
            }
        }else{
            //Si el resultado es un error se informa mediante un Toast
            if (Manejador.instance().adaptadorSort != null) {
                Manejador.instance().adaptadorSort.getItemCount();
            }
            Toast t = Toast.makeText(this.activity, "Hubo un error al intentar hacer el follow, comprueba tu conexión y reinténtalo de nuevo.", Toast.LENGTH_SHORT);
            t.show();
        }

        pDialog.dismiss();
        super.onPostExecute(un);
    }

}
