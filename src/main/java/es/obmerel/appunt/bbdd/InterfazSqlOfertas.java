package es.obmerel.appunt.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.obmerel.appunt.beans.LargeItem;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.beans.SortItem;

import java.util.ArrayList;

public class InterfazSqlOfertas {


    // object that will manage database creation and version management
    private BDSqlHelper bdh;
    // database connection
    private SQLiteDatabase bd;


    /**
     * Constructor
     *
     * @param context :  Activity context
     */
    public InterfazSqlOfertas(Context context) {

        // The helper owns table creation and version management; this class only borrows database
        // handles from it.
        bdh = new BDSqlHelper(context, null);

    }


    // connect database
    private void conectarEscritura() {

        // Any earlier handle is only dropped here, not closed; the helper hands back its own
        // cached database.
        if (bd != null) {
            bd = null;
        }

        bd = bdh.getWritableDatabase();

    }

    // connect database
    private void conectarLectura() {

        // Any earlier handle is only dropped here, not closed; the helper hands back its own
        // cached database.
        if (bd != null) {
            bd = null;
        }


        bd = bdh.getReadableDatabase();

    }

    // disconnect database
    public void desconectar() {

        // The field keeps pointing at the closed handle afterwards, so a later call on bd without
        // reconnecting works on a closed database.
        if (bd != null) {
            bd.close();
        }

    }

    /**
     * Method used to insert offers into database
     *
     * @param lista : List of {@link LargeItem}
     */
    public void insertarOfertas(ArrayList<LargeItem> lista) {

        // A null list fails at size(); an empty list just opens and closes the connection.
        conectarEscritura();

        int tam = lista.size();
        ContentValues itemLarge;

        for (int i = 0; i < tam; i++) {
            itemLarge = new ContentValues();

            itemLarge.put("id", lista.get(i).getId());
            itemLarge.put("idemp", lista.get(i).getIdEmp());
            itemLarge.put("titulo", lista.get(i).getTitulo());
            itemLarge.put("descripcion", lista.get(i).getDescripcion());
            itemLarge.put("provincia", lista.get(i).getProvincia());
            itemLarge.put("categoria", lista.get(i).getCategoria());
            itemLarge.put("notificaciones", lista.get(i).getnNotificaciones());
            // ContentValues stores booleans as 1 or 0 in SQLite, which is why the readers below
            // compare these columns with 1.
            itemLarge.put("seguido", lista.get(i).isSeguido());
            itemLarge.put("uriimagen", lista.get(i).getUriImagen());
            itemLarge.put("uriicon", lista.get(i).getUriIcon());
            itemLarge.put("urlimagen", lista.get(i).getUrlImagen());
            itemLarge.put("urlicon", lista.get(i).getUrlIcon());
            itemLarge.put("nombreArchivoIcon", lista.get(i).getNombreIcono());
            itemLarge.put("nombreArchivoImagen ", lista.get(i).getNombreImagen());
            itemLarge
                    .put("fcaducidad", lista.get(i).getfCaducidad());
            itemLarge.put("nombreEmpresa", lista.get(i).getNombreEmpresa());
            itemLarge.put("canjeado", lista.get(i).isCanjeado());

            // A failing row is skipped and the loop goes on. SQLiteDatabase.insert already reports
            // constraint errors by returning -1 rather than throwing, so this catch only sees
            // other exceptions.
            try {
                bd.insert("Ofertas", null, itemLarge);
            } catch (Exception e) {
                /**
                 * No se inserta la oferta
                 */
            }

        }

        desconectar();

    }

    /**
     * Insert bookmark into database
     *
     * @param lista : List of {@link SortItem}
     * @return : Vector of integers containing the positions of the offers of
     * the company in Manejador.lista
     */
    public ArrayList<Integer> insertarFavorito(ArrayList<SortItem> lista) {

        boolean existe = false;
        // The list must hold at least one item. Its first item's company id is what is checked for
        // duplicates and matched against the offers.
        SortItem item = lista.get(0);
        int idEmpresa = item.getIdEmp();
        ArrayList<Integer> resultado = new ArrayList<>();

        // comprobar que no existe el favorito
        int tamListaFavs = Manejador.instance().listaFavs.size();
        int i = 0;
        // Setting i to the size ends the scan at the first match. If the company is already a
        // favorite, nothing is written and an empty list is returned.
        while (i < tamListaFavs) {

            int idEmpresaAux = Manejador.instance().listaFavs.get(i).getIdEmp();
            if (idEmpresa == idEmpresaAux) {
                i = tamListaFavs;
                existe = true;
                continue;
            }

            i++;
        }

        if (!existe) {
            int tam = lista.size();
            ContentValues itemSort;

            for (i = 0; i < tam; i++) {
                // conexion: updateSeguidoLargeItem below closes it, so each item opens it again
                conectarEscritura();
                itemSort = new ContentValues();

                itemSort.put("idemp", lista.get(i).getIdEmp());
                itemSort.put("nombre", lista.get(i).getNombreEmpresa());
                itemSort.put("provincia", lista.get(i).getProvincia());
                itemSort.put("categoria", lista.get(i).getCategoria());
                itemSort.put("notificaciones", 0);
                itemSort.put("ofertasact", lista.get(i).getnOfertasActivas());
                itemSort.put("uriimagen", lista.get(i).getUriImagen());
                itemSort.put("uriicon", lista.get(i).getUriIcono());
                itemSort.put("fcaducidad", lista.get(i).getfCaducidad());
                itemSort.put("seguido", true);

                bd.insert("Favoritos", null, itemSort);

                // add new bookmark to bookmark's list
                if (Manejador.instance().listaFavs != null)
                    Manejador.instance().listaFavs.add(lista.get(i));

                // get positions in offers list
                int tamListaLarge = Manejador.instance().lista.size();
                // Positions are indexes into Manejador.lista. For example, if offers of company 7
                // sit at positions 2 and 5, resultado becomes [2, 5] for each item inserted.
                for (int j = 0; j < tamListaLarge; j++) {

                    // compare the bookmarked company to the company of each offer
                    if (Manejador.instance().lista.get(j).getIdEmp() == item.getIdEmp()) {
                        Manejador.instance().lista.get(j).setSeguido(true); // change its state
                        resultado.add(j); // save position
                        updateSeguidoLargeItem(true, Manejador.instance().lista.get(j).getIdEmp());
                    }
                }
            }
            // Close database
            desconectar();
        }


        return resultado;

    }


    /**
     * This method opens and closes its own connection, so a connection the caller had open is
     * closed once it returns.
     */
    private void updateSeguidoLargeItem(boolean seguido, int idEmp) {

        conectarEscritura();


        ContentValues valores = new ContentValues();

        // Written as 0 or 1 to match how getListaOfertas reads the seguido column.
        int seguidoInt = 0;
        if (seguido)
            seguidoInt = 1;

        valores.put("seguido", seguidoInt);

        // SQLite column names are case-insensitive, so idEmp matches the idemp column. The id is
        // an int, so it is concatenated without quoting.
        bd.update("Ofertas", valores, "idEmp=" + String.valueOf(idEmp), null);
        desconectar();

    }


    /**
     * Update the Notifications counter of a bookmark.
     *
     * @param idEmp : Id of the company
     * @param nots  : Number of notifications
     */
    public void updateFavoritoNotificacion(String idEmp, int nots) {
        conectarEscritura();

        ContentValues valores = new ContentValues();
        valores.put("notificaciones", nots);

        // The company id is bound as a string argument rather than concatenated.
        bd.update("Favoritos", valores, "idEmp=?", new String[]{idEmp});

        desconectar();
    }

    /**
     * Delete from database a given bookmark ID
     *
     * @param idEmpresa : ID of company
     * @return Vector of integers containing position of bookmark in
     * Manejador.listaFavs, positions in Manejador.lista
     */
    public ArrayList<Integer> deleteFavorito(int idEmpresa) {

        // Index 0 holds the removed entry's position in listaFavs, if one matched; the following
        // entries are positions in Manejador.lista. For example, a favorite at 3 with offers at 0
        // and 4 gives [3, 0, 4].
        ArrayList<Integer> result = new ArrayList<>();
        // connection
        conectarEscritura();
        bd.delete("Favoritos", "idEmp=" + String.valueOf(idEmpresa), null);

        updateSeguidoLargeItem(false, idEmpresa);

        // delete from favorites list
        int i = 0;
        int tam = Manejador.instance().listaFavs.size();
        int idEmp;

        // The favorites entry removed is chosen by the currently selected row, not by idEmpresa.
        // esDialogo decides whether that row comes from the offers list or the favorites list.
        if (Manejador.instance().esDialogo == false) {
            idEmp = Manejador.instance().lista
                    .get(Manejador.instance().posicionListaPulsada).getIdEmp();
        } else {
            idEmp = Manejador.instance().listaFavs
                    .get(Manejador.instance().posicionListaFavs).getIdEmp();
        }

        while (i < tam) {

            int idEmpAux = Manejador.instance().listaFavs.get(i).getIdEmp();
            if (idEmp == idEmpAux) {
                Manejador.instance().listaFavs.remove(i);

                // save position in favorites list
                result.add(i);
                i = tam;
                continue;
            }

            i++;
        }

        // check if the removed favorite exist in Manejador.lista
        int tamListaLarge = Manejador.instance().lista.size();

        // Unlike the scan above, this loop matches on idEmpresa and collects every offer of that
        // company.
        for (int j = 0; j < tamListaLarge; j++) {

            int idEmp2 = Manejador.instance().lista.get(j).getIdEmp();
            if (idEmp2 == idEmpresa) {
                Manejador.instance().lista.get(j).setSeguido(false);
                result.add(j);
                updateSeguidoLargeItem(false, Manejador.instance().lista.get(j).getIdEmp());
            }

        }

        desconectar();

        return result;

    }

    /**
     * Get the number of notices, filtering by provider id.
     *
     * @param id : Provider `s id
     * @return number of notices
     */
    public int getNNotsFavPorIdEmp(String[] id) {
        conectarLectura();

        String[] campos = new String[]{"notificaciones"};

        Cursor c = bd.query("Favoritos", campos, "idemp=?", id, null, null, null);

        int nots = 0;
        // Keeps the value from the last matching row; it returns 0 when no row matches.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    nots = c.getInt(0);
                } while (c.moveToNext());
            }
            c.close();
        }
        return nots;
    }

    /**
     * Get list of bookmarks from DB.
     *
     * @param consulta : Type of query (0: get All, otherwise: by ID)
     * @param arg      : Arguments for the SQL query
     * @return : List of {@link SortItem}
     */
    public ArrayList<SortItem> getFavoritos(int consulta, String[] arg) {

        String where = "idemp=?";

        // A query type of 0 ignores arg and returns every favorite.
        if (consulta == 0) {
            where = null;
            arg = null;
        }

        ArrayList<SortItem> results = new ArrayList<>();

        // conectar a la base de datos
        conectarLectura();

        // The getInt and getString indexes below follow this column order, so both must change
        // together.
        String[] campos = new String[]{"idemp", "nombre", "provincia", "categoria",
                "notificaciones", "ofertasact", "uriimagen", "uriicon", "fcaducidad",
                "seguido"};

        Cursor c = bd.query("Favoritos", campos, where, arg, null, null,
                null);

        if (c != null) {
            if (c.moveToFirst()) {

                do {
                    // provider id
                    int idEmp = c.getInt(0);

                    // company name
                    String nombre = c.getString(1);

                    // province
                    int provincia = c.getInt(2);

                    // category
                    int categoria = c.getInt(3);

                    // number of notifications
                    int notificaciones = c.getInt(4);


                    // number of active offers
                    int nofertasact = c.getInt(5);

                    // image uri
                    String uriimagen = c.getString(6);

                    // Icon uri
                    String uriicon = c.getString(7);

                    String fcaducidad = c.getString(8);

                    boolean seguido = false;

                    int seguidobd = c.getInt(9);
                    if (seguidobd == 1) {
                        seguido = true;
                    }

                    SortItem item = new SortItem();

                    item.setIdEmp(idEmp);
                    item.setNombreEmpresa(nombre);
                    item.setProvincia(provincia);
                    item.setCategoria(categoria);
                    item.setnNotificaciones(notificaciones);
                    item.setnOfertasActivas(nofertasact);
                    item.setUriImagen(uriimagen);
                    item.setUriIcono(uriicon);
                    item.setfCaducidad(fcaducidad);
                    item.setSeguido(seguido);

                    results.add(item);

                } while (c.moveToNext());

            }

            c.close();

        }

        // Close connection
        desconectar();

        return results;
    }


    /**
     * Get list of offers from DB, newest first.
     *
     * @param consulta : Type of query (0: all, 1: by company id, 2: by
     *                 province and category, 3: by province, 4: by category,
     *                 5: by company name LIKE)
     * @param arg      : Arguments for the SQL query
     * @return : List of {@link LargeItem}
     */
    public ArrayList<LargeItem> getListaOfertas(int consulta, String[] arg) {

        ArrayList<LargeItem> results = new ArrayList<>();

        // conectar a la base de datos
        conectarLectura();

        // The cursor indexes 0 to 16 below follow this order.
        String[] campos = new String[]{"id", "idemp", "titulo", "descripcion",
                "provincia", "categoria", "notificaciones", "seguido", "uriimagen",
                "uriicon", "urlimagen", "urlicon", "nombreArchivoIcon",
                "nombreArchivoImagen", "fcaducidad", "nombreEmpresa", "canjeado"};

        Cursor c = null;

        // Offers are returned highest id first. An unknown query type leaves c null, which yields
        // an empty list.
        if (consulta == 0) {
            c = bd.query("Ofertas", campos, null, null, null, null, "id DESC");
        } else if (consulta == 1) {
            c = bd.query("Ofertas", campos, "idemp=?", arg, null, null, "id DESC");
        } else if (consulta == 2) {
            c = bd.query("Ofertas", campos, "provincia=? AND categoria=?", arg, null, null, "id DESC");
        } else if (consulta == 3) {
            c = bd.query("Ofertas", campos, "provincia=?", arg, null, null, "id DESC");
        } else if (consulta == 4) {
            c = bd.query("Ofertas", campos, "categoria=?", arg, null, null, "id DESC");
        } else if (consulta == 5) {
            // SELECT * returns the columns in table declaration order, not in campos order. The
            // fixed indexes below therefore rely on the table declaring its columns in the same
            // order as campos. LIKE only matches partially when arg contains wildcards such as %.
            c = bd.rawQuery("SELECT * FROM Ofertas WHERE nombreEmpresa LIKE ? ORDER BY id DESC", arg);
        }


        if (c != null) {
            if (c.moveToFirst()) {

                do {
                    LargeItem item = null;

                    // id base de datos
                    int id = c.getInt(0);

                    // provider id
                    int idEmp = c.getInt(1);

                    // titulo
                    String titulo = c.getString(2);
                    // description
                    String descripcion = c.getString(3);
                    // province
                    int provincia = c.getInt(4);

                    // category
                    int categoria = c.getInt(5);

                    // number of notifications
                    int notificaciones = c.getInt(6);

                    boolean seguido = false;

                    int seguidobd = c.getInt(7);
                    if (seguidobd == 1)
                        seguido = true;

                    String uriimagen = c.getString(8);
                    String uriicon = c.getString(9);
                    String urlimagen = c.getString(10);
                    String urlicon = c.getString(11);
                    String nombreArchivoIcon = c.getString(12);
                    String nombreArchivoImagen = c.getString(13);
                    String fcaducidad = c.getString(14);
                    String nombreEmpresa = c.getString(15);

                    boolean canjeado = false;
                    int canjeadobd = c.getInt(16);
                    if (canjeadobd == 1) {
                        canjeado = true;
                    }


                    item = new LargeItem();
                    item.setId(id);
                    item.setIdEmp(idEmp);
                    item.setTitulo(titulo);
                    item.setDescripcion(descripcion);
                    item.setProvincia(provincia);
                    item.setCategoria(categoria);
                    item.setnNotificaciones(notificaciones);
                    item.setSeguido(seguido);
                    item.setUriImagen(uriimagen);
                    item.setUriIcon(uriicon);
                    item.setUrlIcon(urlicon);
                    item.setUrlImagen(urlimagen);
                    item.setNombreIcono(nombreArchivoIcon);
                    item.setNombreImagen(nombreArchivoImagen);
                    item.setfCaducidad(fcaducidad);
                    item.setNombreEmpresa(nombreEmpresa);
                    item.setCanjeado(canjeado);

                    results.add(item);

                } while (c.moveToNext());

            }

            c.close();

        }

        // Records the size of whatever list was just loaded, filtered or not.
        Manejador.instance().tamListaActual = results.size();

        // Close connection
        desconectar();
        return results;
    }


    // drop and recreate the offers table
    public void flushTabla() {

        conectarEscritura();

        // This deletes every stored offer; Favoritos is untouched. The table is rebuilt from the
        // helper's createOfertas statement, so the schema comes from there.
        bd.execSQL("DROP TABLE IF EXISTS Ofertas");
        bd.execSQL(bdh.createOfertas);

        desconectar();

    }


}
