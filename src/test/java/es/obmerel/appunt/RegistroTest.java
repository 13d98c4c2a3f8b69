package es.obmerel.appunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.parse.ParseInstallation;

import es.obmerel.appunt.activities.ConfigurationActivity;
import es.obmerel.appunt.bbdd.TinyDB;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Google sign-in, sign-out, the notices setting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Entorno.GeocoderDelDispositivo.class)
public class RegistroTest {

    @Before
    public void setUp() throws Exception {
        Entorno.preparar();
        System.setProperty("gms.account.name", "Ana López");
        System.setProperty("gms.account.email", "ana.lopez@example.com");
        System.setProperty("gms.account.gender", "female");
        Address direccion = new Address(Locale.getDefault());
        direccion.setAddressLine(0, "Calle Mayor 1");
        direccion.setAddressLine(1, "02001 Albacete");
        direccion.setAddressLine(2, "España");
        // A three-line address is the usual case; unaDireccionEnUnaSolaLineaTambienRegistra swaps
        // in a single comma-separated line.
        Entorno.GeocoderDelDispositivo.direcciones = Collections.singletonList(direccion);
    }

    @After
    public void tearDown() {
        System.clearProperty("gms.account.email");
    }

    private ConfigurationActivity abrirConfiguracion() {
        // setup() runs the activity through to resumed, so the last known location exists only for
        // work that reads it after this point, during Entorno.esperar.
        ConfigurationActivity configuracion = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        Location lugar = new Location(LocationManager.NETWORK_PROVIDER);
        lugar.setLatitude(38.99);
        lugar.setLongitude(-1.86);
        shadowOf((LocationManager) configuracion.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lugar);
        Entorno.esperar();
        return configuracion;
    }

    private void iniciarSesion(ConfigurationActivity configuracion) {
        configuracion.findViewById(R.id.bt_sign_in_button_configuration).performClick();
        // The terms dialog is found with an empty title. Its message must start with the terms
        // heading, and sign-in goes on only after the positive button accepts it.
        AlertDialog condiciones = Entorno.dialogo(configuracion, "");
        assertTrue(((TextView) condiciones.findViewById(android.R.id.message)).getText().toString().startsWith("Condiciones de uso"));
        Entorno.boton(condiciones, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The connected state must agree in three places: the stored flag, a hidden sign-in button and
     * a shown disconnect button, or the reverse of all three when not connected.
     */
    private void assertConectado(ConfigurationActivity configuracion, boolean conectado) {
        assertEquals(conectado, new TinyDB(configuracion).getBoolean("Registrado", false));
        assertEquals(conectado ? View.GONE : View.VISIBLE, configuracion.findViewById(R.id.bt_sign_in_button_configuration).getVisibility());
        assertEquals(conectado ? View.VISIBLE : View.GONE, configuracion.findViewById(R.id.bt_desconectar_configuration).getVisibility());
    }

    @Test
    public void iniciarSesionEnviaElPerfilYGuardaElId() {
        ConfigurationActivity configuracion = abrirConfiguracion();
        assertConectado(configuracion, false);
        iniciarSesion(configuracion);
        assertConectado(configuracion, true);
        // A positive id means the server's answer was stored under ip; -1 is only the default
        // returned when nothing was stored.
        assertTrue(new TinyDB(configuracion).getInt("ip", -1) > 0);
    }

    @Test
    public void unaDireccionEnUnaSolaLineaTambienRegistra() {
        Address direccion = new Address(Locale.getDefault());
        direccion.setAddressLine(0, "Calle Mayor 1, 02001 Albacete, España");
        Entorno.GeocoderDelDispositivo.direcciones = Collections.singletonList(direccion);
        ConfigurationActivity configuracion = abrirConfiguracion();
        iniciarSesion(configuracion);
        assertConectado(configuracion, true);
    }

    @Test
    public void desconectarseYReabrirLaPantallaSigueDesconectado() {
        ConfigurationActivity configuracion = abrirConfiguracion();
        iniciarSesion(configuracion);
        configuracion.findViewById(R.id.bt_desconectar_configuration).performClick();
        Entorno.esperar();
        assertConectado(configuracion, false);

        // A fresh activity reads the same stored preferences, so the disconnected state must
        // survive a new screen and not just the current one.
        assertConectado(abrirConfiguracion(), false);
    }

    @Test
    public void lasNotificacionesGuardanElIdEnLaInstalacionDeParse() {
        ConfigurationActivity configuracion = abrirConfiguracion();
        // Registers through Entorno rather than through the sign-in button, then reads the id this
        // stored.
        Entorno.registrar(configuracion, "avisos@example.com");
        int id = new TinyDB(configuracion).getInt("ip", -1);
        CheckBox notificaciones = configuracion.findViewById(R.id.cb_notificaiones_configuration);
        // Checking the box must copy the stored id into the Parse installation's uid, and
        // unchecking it must leave -1 there.
        notificaciones.performClick();
        assertEquals(id, ParseInstallation.getCurrentInstallation().getInt("uid"));
        notificaciones.performClick();
        assertEquals(-1, ParseInstallation.getCurrentInstallation().getInt("uid"));
    }

    @Test
    public void sinCuentaOSinDireccionNoSeEnviaNada() {
        System.clearProperty("gms.account.email");
        ConfigurationActivity configuracion = abrirConfiguracion();
        iniciarSesion(configuracion);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error de conexión"));
        assertConectado(configuracion, false);
        assertEquals(-1, new TinyDB(configuracion).getInt("ip", -1));

        System.setProperty("gms.account.email", "ana.lopez@example.com");
        // With an account but an empty geocoder answer, sign-in must fail on location instead,
        // still storing no id.
        Entorno.GeocoderDelDispositivo.direcciones = Collections.emptyList();
        configuracion = abrirConfiguracion();
        iniciarSesion(configuracion);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error de localizacion"));
        assertConectado(configuracion, false);
        assertEquals(-1, new TinyDB(configuracion).getInt("ip", -1));
    }
}
