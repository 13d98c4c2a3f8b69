/*
 * Robolectric test of the push path. After registering and following the first offer's shop, it
 * broadcasts a push intent whose JSON payload names company 5. It then checks that the favourite
 * gains one unread notice and that one notification is posted with the payload's message, opening
 * SplashActivity.
 */
package es.obmerel.appunt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import es.obmerel.appunt.activities.MainActivity;
import es.obmerel.appunt.activities.SplashActivity;
import es.obmerel.appunt.bbdd.InterfazSqlOfertas;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push notice of a followed shop. */
@RunWith(RobolectricTestRunner.class)
public class AvisosTest {

    @Before
    public void setUp() throws Exception {
        Entorno.preparar();
    }

    @Test
    public void unAvisoSumaEnFavoritosYMuestraUnaNotificacion() {
        MainActivity main = Entorno.arrancar();
        Entorno.registrar(main, "push@example.com");
        // Following comes first: the notice count is read from the favourite row that the detail
        // dialog's positive button creates.
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle "), DialogInterface.BUTTON_POSITIVE);

        Intent aviso = new Intent("com.parse.push.intent.RECEIVE");
        aviso.putExtra("com.parse.Data", "{\"item\": \"5\", \"message\": \"Nueva oferta en Farmacia Central\"}");
        main.sendBroadcast(aviso);
        // Drains the main looper and the paused AsyncTask executor, so the receiver and any work
        // it queues finish before the checks.
        Entorno.esperar();

        assertEquals(1, new InterfazSqlOfertas(main).getNNotsFavPorIdEmp(new String[]{"5"}));
        List<Notification> notificaciones = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notificaciones.size());
        assertEquals("Nueva oferta en Farmacia Central", shadowOf(notificaciones.get(0)).getContentText().toString());
        // The notification's PendingIntent is unwrapped to the Intent it was built from, so
        // tapping it restarts the app at the splash screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notificaciones.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
