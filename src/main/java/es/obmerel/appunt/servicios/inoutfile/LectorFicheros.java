/*
 * Loads one of three bundled raw text resources, chosen by file name, into a StringBuffer one line
 * at a time. Unknown names and read errors throw nothing. They give an empty or partial buffer,
 * and errors are only logged.
 */
package es.obmerel.appunt.servicios.inoutfile;

import android.app.Activity;
import android.util.Log;

import es.obmerel.appunt.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LectorFicheros {

    Activity activity;

    public LectorFicheros(Activity act){
        activity = act;
    }

    public StringBuffer leer(String nombreFichero) {
        BufferedReader br = null;
        StringBuffer out = new StringBuffer();
        InputStream is = null;

        // Only these exact names map to a resource. Any other name leaves is null, and the method
        // returns an empty buffer.
        switch (nombreFichero) {
            case "condiciones_de_uso.txt":
                is = activity.getResources().openRawResource(R.raw.condiciones_de_uso);
                break;
            case "quienes_somos.txt":
                is = activity.getResources().openRawResource(R.raw.quienes_somos);
                break;
            case "creditos.txt":
                is = activity.getResources().openRawResource(R.raw.creditos);
                break;
            default:
                break;
        }

        try {
            if (is != null) {
                try {
                    br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line terminators, so each line gets "\n" back, including
                        // the last one.
                        out.append(line).append("\n");
                    }
                } catch (IOException e) {
                    Log.e("appunt", "Error leyendo el documento");
                }
            }
        } finally {
            if (br != null) {
                try {
                    // Closing the reader also closes the resource stream it wraps.
                    br.close();
                } catch (IOException e) {
                    Log.e("appunt", "Error cerrando el lector de documentos");
                }
            }
        }
        return out;
    }
}
