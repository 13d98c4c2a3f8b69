/*
 * Robolectric tests of the Ofertas tab: loading at start-up, pull-to-refresh, the two spinner
 * filters, search by name or company number, paging at the last card, the scroll-to-top button and
 * the offer detail. Each test gets a fresh MainActivity from Entorno.arrancar with the first page
 * already loaded. It then drives the UI and checks the Manejador singleton's list, the adapter and
 * the local database.
 */
package es.obmerel.appunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import es.obmerel.appunt.activities.MainActivity;
import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.beans.LargeItem;
import es.obmerel.appunt.beans.Manejador;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The offers. */
@RunWith(RobolectricTestRunner.class)
public class OfertasTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Entorno.preparar();
        main = Entorno.arrancar();
    }

    @Test
    public void arrancarCargaLasOfertasDelServidorEnLaPestanaOfertas() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Favoritos", tabs.getTabAt(0).getText());
        assertEquals("Ofertas", tabs.getTabAt(1).getText());
        assertEquals("En tu ciudad", tabs.getTabAt(2).getText());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The first page of ten offers is stored locally as well as shown.
        assertEquals(10, new InterfazSqlOfertas(main).getListaOfertas(0, null).size());
        View tarjeta = Entorno.ofertas(main).getChildAt(0);
        assertEquals("Tensión arterial gratis", ((TextView) Entorno.vista(tarjeta, R.id.tv_item_large_titulo)).getText().toString());
        assertTrue(((ImageView) Entorno.vista(tarjeta, R.id.iv_item_large_fondo)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) Entorno.vista(tarjeta, R.id.iv_item_large_icono)).getDrawable() instanceof BitmapDrawable);
        // Offers start unfollowed, so the heart is the grey resource.
        assertEquals(R.drawable.corazon_gris_tarjeta, shadowOf(((ImageView) Entorno.vista(tarjeta, R.id.iv_item_large_corazon)).getDrawable()).getCreatedFromResId());
        // Downloaded images are cached in this private app directory, which must not be empty
        // after the first load.
        assertTrue(main.getDir("APPUNT_ID5IMAGEN", 0).listFiles().length > 0);
    }

    @Test
    public void deslizarHaciaAbajoRecargaLasOfertasDelServidor() throws Exception {
        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(1);
        // Entry 1 of the second spinner narrows the list to four offers, which the refresh below
        // must undo.
        Entorno.esperar();
        assertEquals(4, Manejador.instance().lista.size());
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);

        SwipeRefreshLayout deslizar = main.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is a private field, so it is read by reflection and called
        // directly, as a finished swipe would call it.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(deslizar)).onRefresh();
        Entorno.esperar();

        // Refreshing drops the filter, reloads the full first page of ten, moves the pager from
        // tab 2 back to Ofertas and stops the refresh indicator.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(10, Manejador.instance().lista.size());
        assertEquals(10, Entorno.ofertas(main).getAdapter().getItemCount());
        assertFalse(deslizar.isRefreshing());
    }

    @Test
    public void laProvinciaFiltraLasOfertas() {
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(2);
        Entorno.esperar();
        // Province entry 2 keeps only offers whose provincia is 2, and the adapter's count matches
        // Manejador's list.
        assertEquals(9, Manejador.instance().lista.size());
        for (LargeItem oferta : Manejador.instance().lista) {
            assertEquals(2, oferta.getProvincia());
        }
        assertEquals(9, Entorno.ofertas(main).getAdapter().getItemCount());
    }

    @Test
    public void buscarPorNombreConIntroYPorNumeroConLaLupa() {
        EditText cuadro = main.findViewById(R.id.action_cuadro_lupa);
        cuadro.setText("panadería");
        // Pressing Enter in the search box runs the search, as the magnifier menu item does.
        cuadro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Entorno.esperar();
        assertEquals(4, Manejador.instance().lista.size());
        assertEquals("Panadería Martínez", Manejador.instance().lista.get(0).getNombreEmpresa());

        // A short all-digit text is taken as a company id, so the results are offers of company 2.
        cuadro.setText("2");
        shadowOf(main).clickMenuItem(R.id.action_lupa);
        Entorno.esperar();
        assertEquals(3, Manejador.instance().lista.size());
        assertEquals(2, Manejador.instance().lista.get(0).getIdEmp());

        cuadro.setText(" ");
        shadowOf(main).clickMenuItem(R.id.action_lupa);
        // Blank text and text with a disallowed character are refused with a toast and send no
        // query, so the previous three results stay.
        assertEquals(main.getString(R.string.toast_adv_no_texto), ShadowToast.getTextOfLatestToast());
        cuadro.setText("pan%");
        cuadro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(main.getString(R.string.info_caracteres_no_validos), ShadowToast.getTextOfLatestToast());
        assertEquals(3, Manejador.instance().lista.size());

        // more digits than a company id can have: a search by name, by either way
        cuadro.setText("12345678901");
        cuadro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Entorno.esperar();
        assertEquals(5, Manejador.instance().tipoUltimaConsulta);
        assertEquals(0, Manejador.instance().lista.size());
        // Reset between the two runs, so the second check shows that the magnifier path sets the
        // value itself.
        Manejador.instance().tipoUltimaConsulta = 0;
        shadowOf(main).clickMenuItem(R.id.action_lupa);
        Entorno.esperar();
        assertEquals(5, Manejador.instance().tipoUltimaConsulta);
    }

    @Test
    public void laUltimaTarjetaCargaLaPaginaSiguiente() {
        RecyclerView lista = Entorno.ofertas(main);
        List<Integer> insertadas = new ArrayList<>();
        // Records each range the adapter reports as inserted, as start and count pairs.
        lista.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int desde, int cuantas) {
                insertadas.add(desde);
                insertadas.add(cuantas);
            }
        });
        lista.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // the last card is bound again before its page has come
        lista.getAdapter().notifyItemChanged(9);
        Entorno.esperar();
        // A single inserted range shows that binding card 9 twice while its page was pending
        // fetched that page once: four offers at position 10, making fourteen, after which hayMas
        // turns false.
        assertEquals(List.of(10, 4), insertadas);
        assertEquals(14, Manejador.instance().lista.size());
        assertEquals("Pan de pueblo 2x1", Manejador.instance().lista.get(13).getTitulo());
        assertFalse(Manejador.instance().hayMas);
    }

    @Test
    public void elBotonFlotanteApareceAlBajarYVuelveALaPrimeraTarjeta() {
        RecyclerView lista = Entorno.ofertas(main);
        FloatingActionButton subir = main.findViewById(R.id.fab);
        assertFalse(subir.isShown());
        // The button is hidden at the top. A 600-pixel scroll, followed by one second of looper
        // time for its show animation, makes it visible.
        lista.scrollBy(0, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(subir.isShown());

        // Clicking scrolls back to the first card, after which the list cannot scroll further up
        // and the button hides. Three seconds covers the smooth scroll and the hide animation.
        subir.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(lista.canScrollVertically(-1));
        assertFalse(subir.isShown());
    }

    @Test
    public void recrearLaActividadNoPierdeElBotonFlotante() {
        // A separate MainActivity is built so that it can be recreated through its controller; the
        // new instance's button must still have its click listener.
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        Entorno.esperar();
        controlador.recreate();
        Entorno.esperar();
        assertTrue(controlador.get().findViewById(R.id.fab).hasOnClickListeners());
    }

    @Test
    public void pulsarUnaTarjetaAbreSuDetalle() {
        AlertDialog detalle = Entorno.pulsar(main, Entorno.ofertas(main), 1, "Detalle ");
        // Card 1's detail shows the offer's title, expiry, description, a loaded image, and the
        // shop's name as the dialog title.
        assertEquals("Protector solar -25%", ((TextView) detalle.findViewById(R.id.tv_popup_titulo)).getText().toString());
        assertEquals("Caduca el: 2027-08-31", ((TextView) detalle.findViewById(R.id.tv_popup_fecha)).getText().toString());
        assertEquals("En toda la gama de protección solar.", ((TextView) detalle.findViewById(R.id.tv_popup_descripcion)).getText().toString());
        assertEquals("Farmacia Central", ((TextView) detalle.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((ImageView) detalle.findViewById(R.id.iv_popup_imagen)).getDrawable() instanceof BitmapDrawable);
        // A shop that is not followed and an offer that is not redeemed give the Seguir and
        // Canjear labels.
        assertEquals("Seguir", detalle.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Canjear", detalle.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The neutral button only closes the dialog.
        Entorno.boton(detalle, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(detalle.isShowing());
    }
}
