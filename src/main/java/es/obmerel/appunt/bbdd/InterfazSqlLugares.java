/*
 * Reads every row of the Lugares table into LugaresItem objects. It opens a readable database for
 * each call and closes both the cursor and the database before returning.
 */
package es.obmerel.appunt.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.obmerel.appunt.beans.LugaresItem;

import java.util.ArrayList;

public class InterfazSqlLugares{
    private SQLiteDatabase bd;
    private BDSqlHelper bdh;

    public InterfazSqlLugares(Activity a){
        bdh = new BDSqlHelper(a, null);
    }

    /**
     * Drops any earlier handle without closing it, then asks the helper for a readable database;
     * on first access this triggers onCreate or onUpgrade.
     */
    private void conectarLectura(){
        if(bd!=null)
            bd =null;

        bd = bdh.getReadableDatabase();
    }
    /**
     * Does nothing when no database was opened.
     */
    public void desconectar(){
        if (bd!=null)
            bd.close();
    }

    public ArrayList<LugaresItem> getListaLugares(){
        conectarLectura();
        String[] campos= new String[]{"id","titulo","icono","url"};
        Cursor c = bd.query("Lugares",campos,null,null,null,null, null);
        ArrayList<LugaresItem> results = new ArrayList<LugaresItem>();

        // Column indexes follow the order of campos; an empty table skips the loop and yields an
        // empty list.
        if(c.moveToFirst()) {
            do {
                int id = c.getInt(0);
                String titulo = c.getString(1);
                int ico = c.getInt(2);
                String url = c.getString(3);
                LugaresItem item = new LugaresItem(titulo, ico, url, id);
                results.add(item);
            }while (c.moveToNext());
        }
        c.close();
        desconectar();
        return results;
    }




}
