/*
 * Robolectric tests of the app's rules behind the offers screens, each run on the state that
 * Entorno prepares before every test. They cover the province and category filters, name search
 * and paging, registration ids, redeeming and following with failing server answers, the
 * favourites badge, the stored places and the Crypter round trip. Most checks read the shared
 * Manejador singleton, whose lista holds the shown offers and listaFavs the followed shops, or the
 * TinyDB values ip and Registrado. Entorno.esperar follows each UI action so that queued work ends
 * before results are read.
 */
package es.obmerel.appunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import es.obmerel.appunt.activities.MainActivity;
import es.obmerel.appunt.asynctask.ObtenerImagenesFavAsyncTask;
import es.obmerel.appunt.asynctask.ObtenerImagenesNetAsyncTask;
import es.obmerel.appunt.bbdd.InterfazSqlLugares;
import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.LargeItem;
import es.obmerel.appunt.beans.LugaresItem;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.beans.SortItem;
import es.obmerel.appunt.servicios.crypto.Crypter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's rules: query types, paging, the server's answers, badges, icons. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Entorno.preparar();
        main = Entorno.arrancar();
    }

    /**
     * Types into the toolbar search box and sends only an Enter key-down, so the search must start
     * on that event alone.
     */
    private void buscar(String texto) {
        EditText cuadro = main.findViewById(R.id.action_cuadro_lupa);
        cuadro.setText(texto);
        cuadro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Entorno.esperar();
    }

    /**
     * Gathers the distinct company ids of the shown offers, so a test can check which shops a
     * filter let through.
     */
    private Set<Integer> empresas() {
        Set<Integer> ids = new HashSet<>();
        for (LargeItem oferta : Manejador.instance().lista) ids.add(oferta.getIdEmp());
        return ids;
    }

    @Test
    public void categoriaAmbosYNingunFiltro() {
        Spinner provincia = main.findViewById(R.id.spinner), categoria = main.findViewById(R.id.spinner2);
        // Category index 2 must leave three offers, all from company 2.
        categoria.setSelection(2);
        Entorno.esperar();
        assertEquals(Set.of(2), empresas());
        assertEquals(3, Manejador.instance().lista.size());
        // offers of shops that nobody follows keep where their pictures go too
        for (LargeItem oferta : new InterfazSqlOfertas(main).getListaOfertas(0, null)) {
            assertEquals("APPUNT_ID2LOGO", oferta.getUriIcon());
            assertEquals("oferta" + oferta.getId() + ".png", oferta.getNombreImagen());
        }

        // Province 16 combined with category 2 matches nothing, so the list empties and the
        // empty-list label shows.
        provincia.setSelection(16);
        Entorno.esperar();
        assertEquals(0, Manejador.instance().lista.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_vacio_large).getVisibility());

        // Changing the category keeps the province filter: category 3 has offers in province 16,
        // and the label hides again.
        categoria.setSelection(3);
        Entorno.esperar();
        assertEquals(Set.of(3), empresas());
        assertEquals(View.GONE, main.findViewById(R.id.tv_vacio_large).getVisibility());

        // Clearing only the province still keeps category 3; resetting both spinners to 0 brings
        // back a full first page of 10.
        provincia.setSelection(0);
        Entorno.esperar();
        assertEquals(Set.of(3), empresas());
        categoria.setSelection(0);
        Entorno.esperar();
        assertEquals(10, Manejador.instance().lista.size());
    }

    @Test
    public void unaBusquedaPorNombreSiguePorNombreEnLaPaginaSiguiente() {
        // The first page holds 10 offers and hayMas is set. Scrolling to the last row must load
        // the next page with the same name query, reaching 14 distinct ids with no further page.
        buscar("a");
        assertEquals(10, Manejador.instance().lista.size());
        assertTrue(Manejador.instance().hayMas);
        Entorno.ofertas(main).scrollToPosition(9);
        Entorno.esperar();
        Set<Integer> ids = new HashSet<>();
        for (LargeItem oferta : Manejador.instance().lista) ids.add(oferta.getId());
        assertEquals(14, ids.size());
        assertFalse(Manejador.instance().hayMas);

        // A name search can narrow the list to one company, and a text that matches nothing gives
        // an empty list.
        buscar("Lucía");
        assertEquals(Set.of(2), empresas());
        buscar("99");
        assertEquals(0, Manejador.instance().lista.size());
    }

    @Test
    public void elMismoCorreoRecibeElMismoId() {
        Entorno.registrar(main, "repetido@example.com");
        int id = new TinyDB(main).getInt("ip", -1);
        // The stored id is wiped before registering again, so the same id can only come back from
        // the server's answer for the same e-mail.
        new TinyDB(main).putInt("ip", -1);
        Entorno.registrar(main, "repetido@example.com");
        assertEquals(id, new TinyDB(main).getInt("ip", -1));
        assertTrue(new TinyDB(main).getBoolean("Registrado", false));
    }

    @Test
    public void unaRespuestaSinIdNoRegistra() throws Exception {
        // Neither body carries an id. Reading with a default of true makes a missing Registrado
        // key fail as well as a true one.
        for (String respuesta : new String[]{"e", "ee"}) {
            Entorno.conRespuesta(respuesta, () -> Entorno.registrar(main, "sin.id@example.com"));
            assertFalse(new TinyDB(main).getBoolean("Registrado", true));
        }
    }

    @Test
    public void canjearSinRespuestaDelServidorNoDaLaOfertaPorCanjeada() throws Exception {
        Entorno.registrar(main, "sin.respuesta@example.com");
        AlertDialog detalle = Entorno.pulsar(main, Entorno.ofertas(main), 1, "Detalle ");
        // An empty server body while redeeming offer 1 must leave it unredeemed and show the
        // connection error toast.
        Entorno.conRespuesta("", () -> Entorno.boton(detalle, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(Manejador.instance().lista.get(1).isCanjeado());
        assertTrue(ShadowToast.showedToast("Hubo un error al intentar canjear la oferta, comprueba tu conexión y reinténtalo de nuevo."));
    }

    @Test
    public void variosFavoritosDeUnaVez() {
        SortItem farmacia = new SortItem(), panaderia = new SortItem();
        farmacia.setIdEmp(5);
        panaderia.setIdEmp(2);
        // Both shops are inserted in one call, and offer lookups for company 5 must then come back
        // marked as followed.
        new InterfazSqlOfertas(main).insertarFavorito(new ArrayList<>(List.of(farmacia, panaderia)));
        assertEquals(2, new InterfazSqlOfertas(main).getFavoritos(0, null).size());
        assertTrue(new InterfazSqlOfertas(main).getListaOfertas(1, new String[]{"5"}).get(0).isSeguido());
    }

    @Test
    public void unaImagenParaUnaFilaQueYaNoEstaNoRompe() {
        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(1);
        Entorno.esperar();
        ImageView icono = new ImageView(main);
        // These tasks point at rows that the filtered lists no longer hold; they must finish
        // without throwing and leave the first view showing the default logo.
        new ObtenerImagenesNetAsyncTask(icono, 9, 0, "http://servidor.example/APPUNT/EMPRESAS/ID1/LOGO/logo.png", main, 1).execute();
        new ObtenerImagenesFavAsyncTask(new ImageView(main), 0, 0, main).execute();
        Entorno.esperar();
        assertEquals(R.drawable.icono_logo_default, shadowOf(icono.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void elServidorRechazaAUnaPersonaQueNoConoce() {
        // The app believes it is registered, while the server does not know this id.
        new TinyDB(main).putInt("ip", 99999);
        new TinyDB(main).putBoolean("Registrado", true);
        // Following offer 0 must fail with the follow error toast and store no favourite.
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle "), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hubo un error al intentar hacer el follow"));
        assertEquals(0, new InterfazSqlOfertas(main).getFavoritos(0, null).size());

        // Redeeming with the same unknown id still marks offer 1 as redeemed in the list, but the
        // Oferta canjeada fragment must not appear.
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 1, "Detalle "), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, main.getFragmentManager().findFragmentByTag("Oferta canjeada"));
        assertTrue(Manejador.instance().lista.get(1).isCanjeado());
    }

    @Test
    public void unaOfertaYaCanjeadaEnOtraSesion() {
        Entorno.registrar(main, "otra.sesion@example.com");
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle "), DialogInterface.BUTTON_NEGATIVE);
        // A new main activity stands for a later session; redeeming the same offer there must give
        // the already-redeemed toast.
        main = Entorno.arrancar();
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle "), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oferta ya canjeada anteriormente"));
    }

    @Test
    public void elContadorDeAvisosDeFavoritos() {
        Entorno.registrar(main, "contador@example.com");
        // Following offer 0 puts its shop in listaFavs. The loop then sets each count on the first
        // favourite and rebinds the row before reading the badge: 0 gives an empty badge, 1 and 9
        // show as they are, and 10 shows +9.
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle "), DialogInterface.BUTTON_POSITIVE);
        RecyclerView favoritos = Entorno.favoritos(main);
        String[] esperado = {"", "1", "9", "+9"};
        int[] avisos = {0, 1, 9, 10};
        for (int i = 0; i < avisos.length; i++) {
            Manejador.instance().listaFavs.get(0).setnNotificaciones(avisos[i]);
            favoritos.getAdapter().notifyItemChanged(0);
            Entorno.esperar();
            TextView insignia = Entorno.vista(favoritos.getChildAt(0), R.id.tv_item_sort_not);
            assertEquals(esperado[i], insignia.getText().toString());
        }
    }

    @Test
    public void cadaLugarTieneSuIcono() {
        String[][] lugares = {{"Gasolina", "icono_gasolina"}, {"El Tiempo", "icono_tiempo"}, {"Farmacias", "icono_farmacias"},
                {"C.Comerciales", "icono_comerciales"}, {"Museo", "icono_museo"}, {"Cines", "icono_cines"},
                {"Cajeros", "icono_cajeros"}, {"Transporte Público", "icono_transporte"}};
        // The eight places must be stored in this order, each with the drawable whose resource
        // entry name is listed beside it.
        List<LugaresItem> guardados = new InterfazSqlLugares(main).getListaLugares();
        assertEquals(lugares.length, guardados.size());
        for (int i = 0; i < lugares.length; i++) {
            assertEquals(lugares[i][0], guardados.get(i).getTitulo());
            assertEquals(lugares[i][1], main.getResources().getResourceEntryName(guardados.get(i).getIcon()));
        }
    }

    @Test
    public void crypterCifraTextosConTildesYEñes() throws Exception {
        Crypter crypter = new Crypter();
        // Texts with accents and ñ must decrypt back to themselves, and every ciphertext length
        // must be a multiple of 32 characters.
        for (String texto : new String[]{"Panadería Martínez", "ñandú", "0123456789abcdef", "árbol de ocho á"}) {
            String cifrado = crypter.encrypt(texto);
            assertEquals(0, cifrado.length() % 32);
            assertEquals(texto, crypter.decrypt(cifrado));
        }
    }
}
