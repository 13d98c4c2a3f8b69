package es.obmerel.appunt.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.parse.ParseInstallation;

import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.PersonaItem;
import es.obmerel.appunt.servicios.crypto.Crypter;
import es.obmerel.appunt.servicios.net.ConexionNet;
import es.obmerel.appunt.servicios.net.ConversorJSON;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EnviarPersonaAsyncTask extends AsyncTask <Void, Void, Void> {

    private PersonaItem persona;
    private Activity activity;

    private int id = -1;

    public EnviarPersonaAsyncTask(PersonaItem personaItem, Activity act){
        this.activity = act;
        this.persona = personaItem;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {

        //Convierto la persona a enviar a JSON
        ConversorJSON conversorJSON = new ConversorJSON();

        //En la cadena json meto el resultado de convertir el objeto PersonaItem que es una persona a formato json
        String json = conversorJSON.convertirPersonaAJSON(persona);


        //Si está relleno el json procedo a enviarlo al servidor si no hubiera dejado el valor por defecto asignado en un principio
        if (json.trim().length() > 0) {
            try {

                //Se encripta justo antes de enviarlo
                Crypter c = new Crypter();
                json = c.encrypt(json);

                //Mando mi info al servidor para que me registre y me devuelva una ID
                ConexionNet conexionNet = new ConexionNet(new URL("http://server.example/APPUNT/SCRIPT/IFSQL.php?op=I_a_P&a=" + json));

                //Obtengo la respuesta del servidor
                String resultado = conexionNet.enviarJsonPersona();

                if (resultado.trim().length() > 0) {

                    if (resultado.substring(1).matches("[0-9]+")) {
                        //Si tras el primer carácter viene la id, me la guardo
                        this.id = Integer.parseInt(resultado.substring(1));

                        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                        installation.put("uid", this.id);
                        installation.saveInBackground();

                    } else if (resultado.trim().length() > 1) {
                        //Si la id viene a partir del tercer carácter es porque ya existía
                        if (resultado.substring(2).matches("[0-9]+")) {
                            //Y si el resultado esta compuesto por números lo es
                            this.id = Integer.parseInt(resultado.substring(2));
                        }
                    } else {
                        //La respuesta no trae id, no se registró
                        this.id = 0;
                    }

                }

            } catch (MalformedURLException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException e) {
                this.id = 0;
                e.printStackTrace();
            }


        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        TinyDB tinyDB = new TinyDB(this.activity);

        if(this.id != 0 && this.id != -1) {
            tinyDB.putBoolean("Registrado", true);
            tinyDB.putInt("ip",this.id);
        }else{
            tinyDB.putBoolean("Registrado", false);
        }

        super.onPostExecute(aVoid);
    }



}
