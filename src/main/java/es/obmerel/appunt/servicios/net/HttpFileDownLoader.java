/*
 * Downloads an image from one URL fixed at construction; a badly formed address throws
 * MalformedURLException there. obtenerImagen opens a new connection on every call and disconnects
 * in finally, even when reading or decoding throws.
 */
package es.obmerel.appunt.servicios.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpFileDownLoader {
    private URL url;

    public HttpFileDownLoader(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    //Descarga la imagen de la URL. Devuelve null si lo recibido no es una imagen.
    public Bitmap obtenerImagen() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            // decodeStream reads the whole stream before the finally block disconnects.
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            connection.disconnect();
        }
    }
}
