/*
 * Robolectric tests of following shops, redeeming offers and the Favoritos tab, driven through the
 * real dialogs. Each test starts from Entorno.preparar and a fresh MainActivity, so the Manejador
 * singleton holds nothing from an earlier test. Most tests register a user first, because
 * following and redeeming need it. Checks read both the local database through InterfazSqlOfertas
 * and the in-memory lists in Manejador.
 */
package es.obmerel.appunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.obmerel.appunt.activities.ConfigurationActivity;
import es.obmerel.appunt.activities.MainActivity;
import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.beans.Manejador;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Following shops, redeeming offers, the favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Entorno.preparar();
        main = Entorno.arrancar();
    }

    /**
     * Returns the resource id that the heart of the card at this position was created from, which
     * tells the red heart from the grey one. The card must be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    private int corazon(int posicion) {
        ImageView corazon = Entorno.vista(Entorno.ofertas(main).findViewHolderForAdapterPosition(posicion).itemView,
                R.id.iv_item_large_corazon);
        return shadowOf(corazon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void seguirYDejarDeSeguirUnComercio() {
        Entorno.registrar(main, "seguir@example.com");
        AlertDialog detalle = Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle ");
        Entorno.boton(detalle, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, new InterfazSqlOfertas(main).getFavoritos(0, null).size());
        assertEquals(R.drawable.corazon_rojo_tarjeta, corazon(0));
        // Cards 0 and 1 both turn red after following from card 0, because both offers come from
        // the same shop.
        assertEquals(R.drawable.corazon_rojo_tarjeta, corazon(1));
        assertEquals(1, Entorno.favoritos(main).getAdapter().getItemCount());

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        Entorno.esperar();
        detalle = Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle ");
        // With the shop already followed, the positive button's label changes, and pressing it
        // unfollows.
        assertEquals("Dejar de seguir", detalle.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Entorno.boton(detalle, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new InterfazSqlOfertas(main).getFavoritos(0, null).size());
        assertEquals(R.drawable.corazon_gris_tarjeta, corazon(0));
        // Unfollowing clears both the database row and the favourites list held in Manejador.
        assertEquals(0, Manejador.instance().listaFavs.size());
    }

    @Test
    public void sinRegistroSeguirYCanjearLlevanAConfiguracion() {
        AlertDialog detalle = Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle ");
        Entorno.boton(detalle, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Debes estar registrado"));
        // getNextStartedActivity removes each started intent as it returns it, so the next check
        // sees only the start caused by the redeem button.
        assertEquals(ConfigurationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        detalle = Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle ");
        Entorno.boton(detalle, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ConfigurationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Nothing is stored locally while the user is unregistered.
        assertEquals(0, new InterfazSqlOfertas(main).getFavoritos(0, null).size());
    }

    @Test
    public void canjearMuestraElCodigoYSigueAlComercio() {
        Entorno.registrar(main, "canjear@example.com");
        AlertDialog detalle = Entorno.pulsar(main, Entorno.ofertas(main), 1, "Detalle ");
        Entorno.boton(detalle, DialogInterface.BUTTON_NEGATIVE);
        // The code dialog is found by its fragment tag once the redemption reply has been handled.
        AlertDialog codigo = Entorno.dialogo(main, "Oferta canjeada");
        String mensaje = ((TextView) codigo.findViewById(android.R.id.message)).getText().toString();
        // The code, two or more digits and a full stop, must sit between blank lines; (?s) lets .*
        // match across the line breaks around it.
        assertTrue(mensaje, mensaje.matches("(?s).*\\n\\n[0-9]{2,}\\.\\n\\n.*"));
        // Redeeming also follows the shop.
        assertEquals(1, new InterfazSqlOfertas(main).getFavoritos(0, null).size());
        Entorno.boton(codigo, DialogInterface.BUTTON_POSITIVE);
        assertFalse(codigo.isShowing());

        detalle = Entorno.pulsar(main, Entorno.ofertas(main), 1, "Detalle ");
        // Reopening the same offer shows the redeem button as already used, and pressing it only
        // shows a toast.
        assertEquals("Ya Canjeada", detalle.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Entorno.boton(detalle, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ya estaba canjeada esta oferta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laPestanaFavoritosMuestraLosComerciosSeguidos() {
        Entorno.registrar(main, "favoritos@example.com");
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 1, "Detalle "), DialogInterface.BUTTON_POSITIVE);
        View fila = Entorno.favoritos(main).getChildAt(0);
        assertEquals("Farmacia Central", ((TextView) Entorno.vista(fila, R.id.tv_item_sort_titulo)).getText().toString());
        // The unread counter text stays empty while the favourite has no notices; the icon has
        // been loaded as a bitmap.
        assertEquals("", ((TextView) Entorno.vista(fila, R.id.tv_item_sort_not)).getText().toString());
        assertTrue(((ImageView) Entorno.vista(fila, R.id.iv_item_sort_icono)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, main.findViewById(R.id.tv_vacio_sort).getVisibility());
    }

    @Test
    public void elDetalleDelComercioSeguidoYSusOfertas() {
        Entorno.registrar(main, "comercio@example.com");
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle "), DialogInterface.BUTTON_POSITIVE);
        // Gives shop 5 three unread notices, both in the database and in the in-memory favourite,
        // so that their reset when the shop's offers are opened can be checked.
        new InterfazSqlOfertas(main).updateFavoritoNotificacion("5", 3);
        Manejador.instance().listaFavs.get(0).setnNotificaciones(3);

        // The tag of a favourite's detail is Detalle followed by the row position, unlike the tag
        // of an offer's detail, which ends in a space.
        AlertDialog comercio = Entorno.pulsar(main, Entorno.favoritos(main), 0, "Detalle0");
        assertEquals("Farmacia Central", ((TextView) comercio.findViewById(R.id.tv_popup_fav_nombre)).getText().toString());
        assertEquals("Dirección: Paseo de la Libertad 8, Albacete", ((TextView) comercio.findViewById(R.id.tv_popup_fav_direccion)).getText().toString());
        assertEquals("Teléfono: 967 24 00 11", ((TextView) comercio.findViewById(R.id.tv_popup_fav_telefono)).getText().toString());
        assertEquals("Mail: farmacia@central.example", ((TextView) comercio.findViewById(R.id.tv_popup_fav_mail)).getText().toString());
        assertEquals("Provincia: Albacete", ((TextView) comercio.findViewById(R.id.tv_popup_fav_provincia)).getText().toString());
        assertEquals("Ofertas activas: 2", ((TextView) comercio.findViewById(R.id.tv_popup_fav_noa)).getText().toString());
        assertEquals("Descripción:\nFarmacia y parafarmacia con servicio de guardia.", ((TextView) comercio.findViewById(R.id.tv_popup_fav_desc)).getText().toString());
        ImageView portada = comercio.findViewById(R.id.iv_popup_fav_imagen);
        assertTrue(portada.getDrawable() instanceof BitmapDrawable);
        // Tapping the cover opens the company's web address through an ACTION_VIEW intent.
        portada.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://farmaciacentral.example/", web.getDataString());

        // The negative button shows the shop's offers: the pager returns to the Ofertas tab, the
        // list holds two offers, the one checked from shop 5, and the shop's unread count drops to
        // zero.
        Entorno.boton(comercio, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, Manejador.instance().lista.size());
        assertEquals(5, Manejador.instance().lista.get(1).getIdEmp());
        assertEquals(0, new InterfazSqlOfertas(main).getNNotsFavPorIdEmp(new String[]{"5"}));

        comercio = Entorno.pulsar(main, Entorno.favoritos(main), 0, "Detalle0");
        Entorno.boton(comercio, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new InterfazSqlOfertas(main).getFavoritos(0, null).size());
    }
}
