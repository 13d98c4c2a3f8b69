/*
 * Wraps one HttpURLConnection to a URL. The constructor opens it with POST, and every public
 * method pulls the server's response body through LeerBufferIn and returns it as a string.
 * Requesting the input stream is what sends the request, so nothing goes out until one of those
 * methods runs. All public methods except leerJsonOfertas return the body unchanged, and failures
 * are logged and give null.
 */
package es.obmerel.appunt.servicios.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class ConexionNet {
    private HttpURLConnection connection;

    //Constructor de la clase. Crea la conexion a través de la URL pasada y la envía por
    //POST.
    public ConexionNet(URL url) {
        try {
            connection = (HttpURLConnection) url.openConnection();
            // If openConnection fails, connection stays null and only the error message is logged.
            connection.setRequestMethod("POST");
        } catch (IOException e) {
            Log.e("Appunt", e.getMessage());
        }
    }

    //Método interno para leer el bufer de entrada.
    private InputStream LeerBufferIn() {
        BufferedInputStream bufferedInputStream = null;
        try {
            // getInputStream connects if needed and throws IOException for HTTP error statuses;
            // that exception is logged here and becomes a null return.
            bufferedInputStream = new BufferedInputStream(connection.getInputStream());
        } catch (IOException e) {
            Log.e("Appunt", e.getMessage());
        }
        return bufferedInputStream;
    }

    //Método para leer el TXT que devuelve el servidor con el conjunto de ofertas.
    public String leerJsonOfertas() {
        String json = null;
        try {
            InputStream inputStream = LeerBufferIn();
            // substring(1) drops the first character of the body, unlike the other methods, so the
            // returned text starts at the second character.
            if (inputStream != null) json = IOUtils.toString(inputStream).substring(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }


    public String enviarJsonPersona() {
        String json = null;
        try {
            InputStream inputStream = LeerBufferIn();
            // None of these methods writes a request body, so which server operation runs depends
            // only on the URL given to the constructor.
            if (inputStream != null) json = IOUtils.toString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String enviarJsonSeguimiento() {
        String json = null;
        try {
            InputStream inputStream = LeerBufferIn();
            if (inputStream != null) json = IOUtils.toString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String enviarCanjeo() {
        String json = null;
        try {
            InputStream inputStream = LeerBufferIn();
            if (inputStream != null) json = IOUtils.toString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }


    public String obtenerEmpresaPorId() {
        String json = null;
        try {
            InputStream inputStream = LeerBufferIn();
            if (inputStream != null) json = IOUtils.toString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }


}
