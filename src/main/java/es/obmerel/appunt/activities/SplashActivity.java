/*
 * Launch screen that stores the application context, display height and width, and an esEntrando
 * flag in the Manejador singleton. It then starts loading all offers.
 */
package es.obmerel.appunt.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;

import es.obmerel.appunt.R;
import es.obmerel.appunt.asynctask.ObtenerTodasLasOfertasAsyncTask;
import es.obmerel.appunt.beans.Manejador;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Display display = getWindowManager().getDefaultDisplay();
        Manejador.instance().context = getApplicationContext();
        Manejador.instance().screenHeight = display.getHeight();
        Manejador.instance().screenWidth = display.getWidth();
        Manejador.instance().esEntrando = true;


        cargarDatos();


    }


    /**
     * Starts the all-offers query as type 0 with null arguments, passing this activity to both the
     * constructor and execute.
     */
    private void cargarDatos() {
        ObtenerTodasLasOfertasAsyncTask obtenerTodasLasOfertasAsyncTask =
                new ObtenerTodasLasOfertasAsyncTask(this, 0, null);
        obtenerTodasLasOfertasAsyncTask.execute(this);
    }

}
