/*
 * Stores and loads PNG images in the app's private storage. guardarImagenes writes into a
 * directory obtained with getDir, which Android names with an "app_" prefix under the app data
 * directory. leerImagenes rebuilds that same path by hand, so a folder saved with a given ruta is
 * read back by passing the same value as uri. Read failures are logged and reported as a null
 * bitmap.
 */
package es.obmerel.appunt.servicios.inoutfile;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GestorImagenes {

    private Context context;

    public GestorImagenes(Context context){
        this.context = context;
    }

    //Permite guardar una imagen en local. Si ya existe la sobreescribe. Devuelve true si se ha guardado.
    public boolean guardarImagenes(String nombre, Bitmap imagen, String ruta) {
        boolean guardado = false;
        if (nombre != null && ruta != null) {
            ContextWrapper cw = new ContextWrapper(context);
            // getDir creates the directory when it does not exist yet.
            File dirImages = cw.getDir(ruta, Context.MODE_PRIVATE);
            File myPath = new File(dirImages, nombre);

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(myPath);
                // PNG is lossless, so compress ignores the quality value 10 here.
                imagen.compress(Bitmap.CompressFormat.PNG, 10, fos);
                fos.flush();
                fos.close();
                guardado = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return guardado;
    }

    //Devuelve un bitMap de en una ruta pasada y un tipo. Si no hay imagen el return = null
    public Bitmap leerImagenes(String uri, int tipo, int idOfe) {
        Bitmap bitmap = null;
        if (uri != null) {
            String ruta = context.getFilesDir().getParent() + "/app_" + uri;
            // tipo 0 selects the company logo file logo.png. Any other value selects the offer
            // image named after idOfe, so 7 reads oferta7.png.
            if (tipo == 0) {
                File logoOferta = new File(ruta, "logo.png");
                try {
                    FileInputStream entrada = new FileInputStream(logoOferta);
                    // A missing file throws FileNotFoundException, which is an IOException, so the
                    // method returns null. decodeStream also yields null for data it cannot
                    // decode.
                    bitmap = BitmapFactory.decodeStream(entrada);
                    entrada.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                File imagenOferta = new File(ruta, "oferta" + idOfe + ".png");
                try {
                    FileInputStream entrada = new FileInputStream(imagenOferta);
                    bitmap = BitmapFactory.decodeStream(entrada);
                    entrada.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return bitmap;
    }
}
