package es.obmerel.appunt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import es.obmerel.appunt.activities.MainActivity;
import es.obmerel.appunt.activities.SplashActivity;
import es.obmerel.appunt.asynctask.EnviarPersonaAsyncTask;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.beans.PersonaItem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servidor.ServidorOfertas;

/** What the tests share: the server stand-in, a fresh Manejador, AsyncTasks that can be awaited. */
public class Entorno {

    private static PausedExecutorService ejecutor;

    public static void preparar() throws Exception {
        ServidorOfertas.arrancar();
        // Manejador is a JVM-wide singleton; a new app run starts without it
        Field obj = Manejador.class.getDeclaredField("obj");
        obj.setAccessible(true);
        obj.set(null, null);
        ejecutor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(ejecutor);
    }

    /** Runs the AsyncTasks' background work and the main thread until neither has more. */
    public static void esperar() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (ejecutor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity, then the MainActivity that it starts. */
    public static MainActivity arrancar() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        esperar();
        MainActivity main = (MainActivity) abrir(splash);
        esperar();
        return main;
    }

    /** Builds the activity that the given one started, as Android would. */
    public static Activity abrir(Activity desde) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a person at the server through the app, as the sign-in ends. */
    public static void registrar(Activity activity, String mail) {
        PersonaItem persona = new PersonaItem();
        persona.setNombre("Ana");
        persona.setMail(mail);
        persona.setSexo("Femenino");
        persona.setDireccion("Calle Mayor 1");
        new EnviarPersonaAsyncTask(persona, activity).execute();
        esperar();
    }

    /** Runs the step with the app's hosts answered by a server that replies the given text to everything. */
    public static void conRespuesta(String texto, Runnable paso) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", intercambio -> {
            byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_8);
            intercambio.sendResponseHeaders(200, cuerpo.length == 0 ? -1 : cuerpo.length);
            intercambio.getResponseBody().write(cuerpo);
            intercambio.close();
        });
        servidor.start();
        String puerto = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
        try {
            paso.run();
        } finally {
            System.setProperty("http.proxyPort", puerto);
            servidor.stop(0);
        }
    }

    public static RecyclerView ofertas(Activity main) {
        return (RecyclerView) main.findViewById(R.id.rv_fragment_card_large);
    }

    /** The Favoritos tab's list, once that tab is shown. */
    public static RecyclerView favoritos(Activity main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        esperar();
        return (RecyclerView) main.findViewById(R.id.rv_fragment_card_sort);
    }

    /** Taps the row at the given position and returns the dialog that it opens. */
    public static AlertDialog pulsar(Activity activity, RecyclerView lista, int posicion, String etiqueta) {
        lista.findViewHolderForAdapterPosition(posicion).itemView.performClick();
        return dialogo(activity, etiqueta);
    }

    public static AlertDialog dialogo(Activity activity, String etiqueta) {
        activity.getFragmentManager().executePendingTransactions();
        esperar();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(etiqueta)).getDialog();
    }

    public static void boton(AlertDialog dialogo, int cual) {
        dialogo.getButton(cual).performClick();
        esperar();
    }

    public static <T extends View> T vista(View raiz, int id) {
        return raiz.findViewById(id);
    }

    /** The device's geocoder: the addresses that a test gives it. */
    @Implements(Geocoder.class)
    public static class GeocoderDelDispositivo {
        public static List<Address> direcciones = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            return direcciones;
        }
    }
}
