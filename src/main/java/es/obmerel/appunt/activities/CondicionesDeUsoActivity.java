/*
 * Shows the terms of use, read from a file through LectorFicheros into a single text view. The
 * options menu switches to the configuration or about screen and then finishes this one. The entry
 * for this same screen is accepted but does nothing.
 */
package es.obmerel.appunt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import es.obmerel.appunt.R;
import es.obmerel.appunt.servicios.inoutfile.LectorFicheros;

/**
 * muestra las condiciones de uso de la aplicación
 *
 */
public class CondicionesDeUsoActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condiciones_de_uso);
        TextView tvCondiciones = (TextView) findViewById(R.id.tv_condiciones_texto_condiciones);
        LectorFicheros lectorFicheros = new LectorFicheros(this);
        // The whole file comes back as one StringBuffer and is shown as a single block of text.
        StringBuffer sb = lectorFicheros.leer("condiciones_de_uso.txt");
        tvCondiciones.setText(sb.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_condiciones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Known menu ids leave this true, so the event is reported as consumed. Only unknown ids
        // fall back to the superclass result.
        boolean eventoConsumido = true;

        if (id == R.id.action_configuracion) {
            Intent nuevaActividad = new Intent(this, ConfigurationActivity.class);
            startActivity(nuevaActividad);
            finish();
        } else if (id == R.id.action_acercade) {
            Intent nuevaActividad = new Intent(this, AcercaDeActivity.class);
            startActivity(nuevaActividad);
            // Calling finish after startActivity removes this screen, so Back from the about
            // screen skips it.
            finish();
        } else if (id == R.id.action_condeuso) {

        } else {
            eventoConsumido = super.onOptionsItemSelected(item);
        }

        return eventoConsumido;
    }
    /**
     * This has the public void (View) signature that a layout's onClick attribute requires.
     */
    public void onClickVolver(View view) {
        finish();
    }
}
