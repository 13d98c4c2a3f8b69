/*
 * Robolectric tests that drive the app's main activity: they move the view pager to the
 * city-places list and tap a row to reach the web screen, and they open the about, terms and
 * configuration screens from the options menu. Each test starts from Entorno.preparar and
 * Entorno.arrancar in setUp. The menu helper checks the class of the activity that each menu click
 * starts. The volver helper presses a screen's Volver button and checks that the screen finishes,
 * so the two can be chained to walk from screen to screen.
 */
package es.obmerel.appunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import es.obmerel.appunt.activities.AcercaDeActivity;
import es.obmerel.appunt.activities.ConfigurationActivity;
import es.obmerel.appunt.activities.CondicionesDeUsoActivity;
import es.obmerel.appunt.activities.MainActivity;
import es.obmerel.appunt.activities.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The places of the city, the menus and the info screens. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Entorno.preparar();
        main = Entorno.arrancar();
    }

    @Test
    public void losLugaresDeLaCiudadAbrenSuPagina() {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Lets the queued work run so that the page at index 2 is laid out before the pager's
        // children are searched.
        Entorno.esperar();
        ViewPager paginas = main.findViewById(R.id.viewpager);
        RecyclerView lugares = null;
        for (int i = 0; i < paginas.getChildCount(); i++) {
            if (paginas.getChildAt(i) instanceof RecyclerView) lugares = (RecyclerView) paginas.getChildAt(i);
        }
        // Eight places are expected, the same eight that ReglasTest.cadaLugarTieneSuIcono lists in
        // order, with Gasolina first.
        assertEquals(8, lugares.getAdapter().getItemCount());
        View fila = lugares.getChildAt(0);
        assertEquals("Gasolina", ((TextView) Entorno.vista(fila, R.id.tv_item_lugares_titulo)).getText().toString());
        assertEquals(R.drawable.icono_gasolina,
                shadowOf(((ImageView) Entorno.vista(fila, R.id.iv_item_lugares_icono)).getDrawable()).getCreatedFromResId());

        // Tapping the first row starts the web activity, and the WebView is read as the first
        // child of its content view.
        fila.performClick();
        WebActivity web = (WebActivity) Entorno.abrir(main);
        assertEquals("http://www.elpreciodelagasolina.com/gasolineras/albacete:34240",
                shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    /**
     * Clicks the menu item on the given screen, then takes the activity it started and checks its
     * class; returning it lets calls nest, so a step can start from the screen the previous step
     * opened.
     */
    private Activity menu(Activity desde, int item, Class<?> pantalla) {
        shadowOf(desde).clickMenuItem(item);
        Activity abierta = Entorno.abrir(desde);
        assertEquals(pantalla, abierta.getClass());
        return abierta;
    }

    /**
     * Clicks each touchable Button whose text is Volver; a screen without such a button fails the
     * finishing check below.
     */
    private void volver(Activity pantalla) {
        for (View v : pantalla.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && "Volver".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void losMenusAbrenLasPantallasDeInformacion() {
        Activity acercaDe = menu(main, R.id.action_acercade, AcercaDeActivity.class);
        assertTrue(((TextView) acercaDe.findViewById(R.id.tv_acercade_texto_sobre_appunt)).getText().toString().startsWith("Quiénes somos"));
        assertTrue(((TextView) acercaDe.findViewById(R.id.tv_acercade_texto_creditos)).getText().toString().startsWith("Créditos"));
        volver(acercaDe);

        Activity condiciones = menu(main, R.id.action_condeuso, CondicionesDeUsoActivity.class);
        assertTrue(((TextView) condiciones.findViewById(R.id.tv_condiciones_texto_condiciones)).getText().toString().startsWith("Condiciones de uso"));
        Activity configuracion = menu(condiciones, R.id.action_configuracion, ConfigurationActivity.class);
        // Going to configuration from the terms screen must also finish the terms screen.
        assertTrue(condiciones.isFinishing());
        volver(configuracion);

        // Reverse chain: configuration is opened from main, then about is opened from
        // configuration, and only the about screen is closed with Volver.
        volver(menu(menu(main, R.id.action_configuracion, ConfigurationActivity.class), R.id.action_acercade, AcercaDeActivity.class));
    }
}
