package es.obmerel.appunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import es.obmerel.appunt.activities.MainActivity;
import es.obmerel.appunt.bbdd.InterfazSqlLugares;
import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.LargeItem;
import es.obmerel.appunt.beans.LugaresItem;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.servicios.crypto.Crypter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules that the jobs rest on: query types, paging, the server's answers, badges, icons. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Entorno.preparar();
        main = Entorno.arrancar();
    }

    private void buscar(String texto) {
        EditText cuadro = main.findViewById(R.id.action_cuadro_lupa);
        cuadro.setText(texto);
        cuadro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Entorno.esperar();
    }

    private Set<Integer> empresas() {
        Set<Integer> ids = new HashSet<>();
        for (LargeItem oferta : Manejador.instance().lista) ids.add(oferta.getIdEmp());
        return ids;
    }

    @Test
    public void categoriaAmbosYNingunFiltro() {
        Spinner provincia = main.findViewById(R.id.spinner), categoria = main.findViewById(R.id.spinner2);
        categoria.setSelection(2);
        Entorno.esperar();
        assertEquals(Set.of(2), empresas());
        assertEquals(3, Manejador.instance().lista.size());

        provincia.setSelection(16);
        Entorno.esperar();
        assertEquals(0, Manejador.instance().lista.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_vacio_large).getVisibility());

        categoria.setSelection(3);
        Entorno.esperar();
        assertEquals(Set.of(3), empresas());
        assertEquals(View.GONE, main.findViewById(R.id.tv_vacio_large).getVisibility());

        provincia.setSelection(0);
        Entorno.esperar();
        assertEquals(Set.of(3), empresas());
        categoria.setSelection(0);
        Entorno.esperar();
        assertEquals(10, Manejador.instance().lista.size());
    }

    @Test
    public void unaBusquedaPorNombreSiguePorNombreEnLaPaginaSiguiente() {
        buscar("a");
        assertEquals(10, Manejador.instance().lista.size());
        assertTrue(Manejador.instance().hayMas);
        Entorno.ofertas(main).scrollToPosition(9);
        Entorno.esperar();
        Set<Integer> ids = new HashSet<>();
        for (LargeItem oferta : Manejador.instance().lista) ids.add(oferta.getId());
        assertEquals(14, ids.size());
        assertFalse(Manejador.instance().hayMas);

        buscar("Lucía");
        assertEquals(Set.of(2), empresas());
        buscar("99");
        assertEquals(0, Manejador.instance().lista.size());
    }

    @Test
    public void elMismoCorreoRecibeElMismoId() {
        Entorno.registrar(main, "repetido@example.com");
        int id = new TinyDB(main).getInt("ip", -1);
        new TinyDB(main).putInt("ip", -1);
        Entorno.registrar(main, "repetido@example.com");
        assertEquals(id, new TinyDB(main).getInt("ip", -1));
        assertTrue(new TinyDB(main).getBoolean("Registrado", false));
    }

    @Test
    public void elServidorRechazaAUnaPersonaQueNoConoce() {
        new TinyDB(main).putInt("ip", 99999);
        new TinyDB(main).putBoolean("Registrado", true);
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle "), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hubo un error al intentar hacer el follow"));
        assertEquals(0, new InterfazSqlOfertas(main).getFavoritos(0, null).size());

        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 1, "Detalle "), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, main.getFragmentManager().findFragmentByTag("Oferta canjeada"));
        assertTrue(Manejador.instance().lista.get(1).isCanjeado());
    }

    @Test
    public void unaOfertaYaCanjeadaEnOtraSesion() {
        Entorno.registrar(main, "otra.sesion@example.com");
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle "), DialogInterface.BUTTON_NEGATIVE);
        main = Entorno.arrancar();
        Entorno.boton(Entorno.pulsar(main, Entorno.ofertas(main), 0, "Detalle "), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oferta ya canjeada anteriormente"));
    }

    @Test
    public void elContadorDeAvisosDeFavoritos() {
        Entorno.registrar(main, "contador@example.com");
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
        for (String texto : new String[]{"Panadería Martínez", "ñandú", "0123456789abcdef", "árbol de ocho á"}) {
            String cifrado = crypter.encrypt(texto);
            assertEquals(0, cifrado.length() % 32);
            assertEquals(texto, crypter.decrypt(cifrado));
        }
    }
}
