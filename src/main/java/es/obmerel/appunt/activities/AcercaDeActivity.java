/*
 * Shows the app's "about" screen: two text views are filled with the contents of two files read
 * through LectorFicheros. The options menu opens the configuration or terms-of-use screen and then
 * finishes this one. Choosing this screen's own menu entry does nothing.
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
 * Muestra la informacion del grupo de desarrollo y
 * los autores del contenido utilizado en la
 * aplicacion
 *
 */
public class AcercaDeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acercade);
        TextView tvSobre = (TextView) findViewById(R.id.tv_acercade_texto_sobre_appunt);
        TextView tvCred = (TextView) findViewById(R.id.tv_acercade_texto_creditos);
        LectorFicheros lectorFicheros = new LectorFicheros(this);
        // The reader returns a StringBuffer, so it is turned into a String before it is put in the
        // view. The credits text below is read the same way, with the same reader.
        StringBuffer sb = lectorFicheros.leer("quienes_somos.txt");
        tvSobre.setText(sb.toString());
        tvCred.setText(lectorFicheros.leer("creditos.txt").toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_acercade, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This starts as true, so every known entry counts as handled, even the empty one for this
        // screen. Only unknown ids are passed to the superclass.
        boolean eventoConsumido = true;

        if (id == R.id.action_configuracion) {
            Intent nuevaActividad = new Intent(this, ConfigurationActivity.class);
            startActivity(nuevaActividad);
            // Finishing right after starting the other screen means Back from there does not come
            // back here.
            finish();
        } else if (id == R.id.action_acercade) {

        } else if (id == R.id.action_condeuso) {
            Intent nuevaActividad = new Intent(this, CondicionesDeUsoActivity.class);
            startActivity(nuevaActividad);
            finish();
        } else {
            eventoConsumido = super.onOptionsItemSelected(item);
        }

        return eventoConsumido;
    }

    /**
     * This method has the signature a layout's onClick attribute needs: public, void, one View
     * argument.
     */
    public void onClickVolver(View view) {
        finish();
    }
}
