/*
 * Loads one page of offers on a background thread, enriches each offer, stores the page in the
 * local database and then appends it to a shared list and adapter on the UI thread. The tip value
 * picks one of six server queries: tips 1 and 5 read args[0], tips 2 to 4 read the category and
 * province selections held in the Manejador singleton, and tip 0 sends only the page number. Each
 * query sends the page number kept in TinyDB under "pagina"; after a load, onPostExecute clears
 * the list when that number is 0 and advances it only after a full page of 10, guided by
 * Manejador.hayMas. A non-cancelable spinner shown in onPreExecute stays up until onPostExecute
 * dismisses it.
 */
package es.obmerel.appunt.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.LargeItem;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.beans.SortItem;
import es.obmerel.appunt.servicios.crypto.Crypter;
import es.obmerel.appunt.servicios.net.ConexionNet;
import es.obmerel.appunt.servicios.net.ConversorJSON;

import java.net.URL;
import java.util.ArrayList;

public class ObtenerOfertasAsyncTask extends AsyncTask<Void, Void, Void>{

    /**
     * Serves as the Context for the dialog, TinyDB and InterfazSqlOfertas, and is held until the
     * task finishes.
     */
    private Activity activity;
    private ProgressDialog pDialog;
    /**
     * Selects the query branch; a value outside 0 to 5 runs no branch, so resultados stays null
     * and onPostExecute only dismisses the dialog.
     */
    private int tip;
    /**
     * Only the tip 0 branch assigns this; tips 1 to 5 read into a local jsonAux instead, so for
     * them it keeps "" and the null check in onPostExecute passes.
     */
    private String cadena="";
    /**
     * Stays null when the response is empty, when an exception occurs before parsing, or for an
     * unknown tip, and onPostExecute then skips the list update; an exception after parsing leaves
     * the parsed, possibly half-enriched list in place.
     */
    private ArrayList<LargeItem> resultados;
    /**
     * Only tips 1 and 5 read index 0; each loop below declares its own local args that hides this
     * field.
     */
    private String[] args;

    /**
     * Only stores its arguments; nothing runs until the task is executed.
     */
    public ObtenerOfertasAsyncTask(Activity act, int tipo, String[] arguments) {
        this.activity = act;
        this.tip = tipo;
        this.args=arguments;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(this.activity);
        pDialog.setMessage("Cargando");
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context c=this.activity;
        try {
            if(tip == 0){
                final TinyDB tinyDB=new TinyDB(c);
                // A missing key defaults to 0, so the very first load requests the first page.
                int pagina=tinyDB.getInt("pagina", 0);
                // Unlike the other branches, this one sends the page number unencrypted to
                // IFSQL.php and reads with leerJsonOfertas; tips 1 to 5 encrypt every parameter
                // and call IFSQLM.php through obtenerEmpresaPorId.
                ConexionNet cn = new ConexionNet(new URL("http://servidor.example/APPUNT/SCRIPT/IFSQL.php?op=G_a_O_m&a="+String.valueOf(pagina)));
                cadena = cn.leerJsonOfertas();
                Crypter crypter = new Crypter();
                // An empty response skips parsing and storing, clears hayMas and leaves resultados
                // null, so nothing is appended to the list.
                if(!cadena.equals("")){
                    InterfazSqlOfertas isql = new InterfazSqlOfertas(this.activity);
                    // The response arrives encrypted and must be decrypted before ConversorJSON
                    // can parse it.
                    cadena = crypter.decrypt(cadena);
                    ConversorJSON cj = new ConversorJSON();
                    resultados = cj.getOfertasConsulta(cadena);
                    int tam=resultados.size();
                    // The server pages by 10, so exactly 10 items means another page may exist; 7
                    // items sets hayMas false and the page number is then not advanced, and any
                    // count other than 10, larger ones included, also sets it false.
                    if(tam==10){
                        Manejador.instance().hayMas=true;
                    }
                    else{
                        Manejador.instance().hayMas=false;
                    }
                    // Builds each offer's image keys from its ids; for company 42 and offer 7 this
                    // gives uriIcon "APPUNT_ID42LOGO", nombreIcono "logo.png", uriImagen
                    // "APPUNT_ID42IMAGEN" and nombreImagen "oferta7.png", so every offer from the
                    // same company shares one logo name while image names differ per offer.
                    for(int i=0;i<tam;i++) {
                        final String uriLogo1 = "APPUNT_ID";
                        final String uriLogo2 = "LOGO";
                        final String nombreLogo = "logo.png";
                        final String uriImagen1 = "APPUNT_ID";
                        final String uriImagen2 = "IMAGEN";
                        final String nombreImagen = "oferta";
                        final String ext = ".png";
                        int idEmpInt = resultados.get(i).getIdEmp();
                        int idOfeInt = resultados.get(i).getId();
                        String uriFinalLogo = uriLogo1 + idEmpInt + uriLogo2;
                        resultados.get(i).setUriIcon(uriFinalLogo);
                        resultados.get(i).setNombreIcono(nombreLogo);
                        String uriFinalImagen = uriImagen1 + idEmpInt + uriImagen2;
                        resultados.get(i).setUriImagen(uriFinalImagen);
                        resultados.get(i).setNombreImagen(nombreImagen + idOfeInt + ext);
                        // Looks up the company in the local favourites; when at least one row
                        // comes back, the first row's follow state is copied onto the offer,
                        // otherwise the offer keeps whatever state the parser gave it.
                        String[] args = {String.valueOf(resultados.get(i).getIdEmp())};
                        ArrayList<SortItem> fav = isql.getFavoritos(1, args);
                        if (fav.size() > 0) {
                            resultados.get(i).setSeguido(fav.get(0).isSeguido());
                        }
                    }
                    // Stores the whole page in one call, only after every offer has been enriched,
                    // so the saved rows carry the derived names and follow state.
                    isql.insertarOfertas(resultados);
                }
                else{
                    Manejador.instance().hayMas=false;
                }
            }else if(tip == 1){
                Crypter crypter = new Crypter();
                String empresa = this.args[0];
                // A null or missing args[0] fails here, and the exception handler below then
                // leaves resultados null.
                empresa = crypter.encrypt(empresa);
                final TinyDB tinyDB=new TinyDB(c);
                String pagina= String.valueOf(tinyDB.getInt("pagina", 0));
                pagina = crypter.encrypt(pagina);
                ConexionNet cn = new ConexionNet(new URL("http://servidor.example/APPUNT/SCRIPT/IFSQLM.php?op=G_a_O_e_M&a="+empresa+"&b="+pagina+"&c=0&d=0"));
                String jsonAux = cn.obtenerEmpresaPorId();
                if(!jsonAux.equals("")){
                    InterfazSqlOfertas isql = new InterfazSqlOfertas(this.activity);
                    jsonAux = crypter.decrypt(jsonAux);
                    ConversorJSON cj = new ConversorJSON();
                    resultados = cj.getOfertasConsulta(jsonAux);
                    int tam=resultados.size();
                    if(tam==10){
                        Manejador.instance().hayMas=true;
                    }
                    else{
                        Manejador.instance().hayMas=false;
                    }
                    for(int i=0;i<tam;i++) {
                        final String uriLogo1 = "APPUNT_ID";
                        final String uriLogo2 = "LOGO";
                        final String nombreLogo = "logo.png";
                        final String uriImagen1 = "APPUNT_ID";
                        final String uriImagen2 = "IMAGEN";
                        final String nombreImagen = "oferta";
                        final String ext = ".png";
                        int idEmpInt = resultados.get(i).getIdEmp();
                        int idOfeInt = resultados.get(i).getId();
                        String uriFinalLogo = uriLogo1 + idEmpInt + uriLogo2;
                        resultados.get(i).setUriIcon(uriFinalLogo);
                        resultados.get(i).setNombreIcono(nombreLogo);
                        String uriFinalImagen = uriImagen1 + idEmpInt + uriImagen2;
                        resultados.get(i).setUriImagen(uriFinalImagen);
                        resultados.get(i).setNombreImagen(nombreImagen + idOfeInt + ext);
                        String[] args = {String.valueOf(resultados.get(i).getIdEmp())};
                        ArrayList<SortItem> fav = isql.getFavoritos(1, args);
                        if (fav.size() > 0) {
                            resultados.get(i).setSeguido(fav.get(0).isSeguido());
                        }
                    }
                    isql.insertarOfertas(resultados);
                }
                else{
                    Manejador.instance().hayMas=false;
                }
            }
            else if(tip == 2){
                Crypter crypter = new Crypter();
                String cat = String.valueOf(Manejador.instance().categoriaCombo);
                String prov = String.valueOf(Manejador.instance().provinciaCombo);
                cat = crypter.encrypt(cat);
                prov = crypter.encrypt(prov);
                final TinyDB tinyDB=new TinyDB(c);
                String pagina= String.valueOf(tinyDB.getInt("pagina", 0));
                pagina = crypter.encrypt(pagina);
                ConexionNet cn = new ConexionNet(new URL("http://servidor.example/APPUNT/SCRIPT/IFSQLM.php?op=G_a_O_pv_M&a="+cat+"&b="+prov+"&c="+pagina+"&d=0"));
                String jsonAux = cn.obtenerEmpresaPorId();
                if(!jsonAux.equals("")) {
                    InterfazSqlOfertas isql = new InterfazSqlOfertas(this.activity);
                    jsonAux = crypter.decrypt(jsonAux);
                    ConversorJSON cj = new ConversorJSON();
                    resultados = cj.getOfertasConsulta(jsonAux);
                    int tam=resultados.size();
                    if(tam==10){
                        Manejador.instance().hayMas=true;
                    }
                    else{
                        Manejador.instance().hayMas=false;
                    }
                    for(int i=0;i<tam;i++) {
                        final String uriLogo1 = "APPUNT_ID";
                        final String uriLogo2 = "LOGO";
                        final String nombreLogo = "logo.png";
                        final String uriImagen1 = "APPUNT_ID";
                        final String uriImagen2 = "IMAGEN";
                        final String nombreImagen = "oferta";
                        final String ext = ".png";
                        int idEmpInt = resultados.get(i).getIdEmp();
                        int idOfeInt = resultados.get(i).getId();
                        String uriFinalLogo = uriLogo1 + idEmpInt + uriLogo2;
                        resultados.get(i).setUriIcon(uriFinalLogo);
                        resultados.get(i).setNombreIcono(nombreLogo);
                        String uriFinalImagen = uriImagen1 + idEmpInt + uriImagen2;
                        resultados.get(i).setUriImagen(uriFinalImagen);
                        resultados.get(i).setNombreImagen(nombreImagen + idOfeInt + ext);
                        String[] args = {String.valueOf(resultados.get(i).getIdEmp())};
                        ArrayList<SortItem> fav = isql.getFavoritos(1, args);
                        if (fav.size() > 0) {
                            resultados.get(i).setSeguido(fav.get(0).isSeguido());
                        }
                    }
                    isql.insertarOfertas(resultados);
                }
                else{
                    Manejador.instance().hayMas=false;
                }
            }
            else if(tip == 3){
                Crypter crypter = new Crypter();
                String prov = String.valueOf(Manejador.instance().provinciaCombo);
                prov = crypter.encrypt(prov);
                final TinyDB tinyDB=new TinyDB(c);
                String pagina= String.valueOf(tinyDB.getInt("pagina", 0));
                pagina = crypter.encrypt(pagina);
                ConexionNet cn = new ConexionNet(new URL("http://servidor.example/APPUNT/SCRIPT/IFSQLM.php?op=G_a_O_p_M&a="+prov+"&b="+pagina+"&c=0"+"&d=0"));
                String jsonAux = cn.obtenerEmpresaPorId();
                if(!jsonAux.equals("")) {
                    InterfazSqlOfertas isql = new InterfazSqlOfertas(this.activity);
                    jsonAux = crypter.decrypt(jsonAux);
                    ConversorJSON cj = new ConversorJSON();
                    resultados = cj.getOfertasConsulta(jsonAux);
                    int tam=resultados.size();
                    if(tam==10){
                        Manejador.instance().hayMas=true;
                    }
                    else{
                        Manejador.instance().hayMas=false;
                    }
                    for(int i=0;i<tam;i++) {
                        final String uriLogo1 = "APPUNT_ID";
                        final String uriLogo2 = "LOGO";
                        final String nombreLogo = "logo.png";
                        final String uriImagen1 = "APPUNT_ID";
                        final String uriImagen2 = "IMAGEN";
                        final String nombreImagen = "oferta";
                        final String ext = ".png";
                        int idEmpInt = resultados.get(i).getIdEmp();
                        int idOfeInt = resultados.get(i).getId();
                        String uriFinalLogo = uriLogo1 + idEmpInt + uriLogo2;
                        resultados.get(i).setUriIcon(uriFinalLogo);
                        resultados.get(i).setNombreIcono(nombreLogo);
                        String uriFinalImagen = uriImagen1 + idEmpInt + uriImagen2;
                        resultados.get(i).setUriImagen(uriFinalImagen);
                        resultados.get(i).setNombreImagen(nombreImagen + idOfeInt + ext);
                        String[] args = {String.valueOf(resultados.get(i).getIdEmp())};
                        ArrayList<SortItem> fav = isql.getFavoritos(1, args);
                        if (fav.size() > 0) {
                            resultados.get(i).setSeguido(fav.get(0).isSeguido());
                        }
                    }
                    isql.insertarOfertas(resultados);
                }
                else{
                    Manejador.instance().hayMas=false;
                }
            }
            else if(tip == 4){
                Crypter crypter = new Crypter();
                String cat = String.valueOf(Manejador.instance().categoriaCombo);
                cat = crypter.encrypt(cat);
                final TinyDB tinyDB=new TinyDB(c);
                String pagina= String.valueOf(tinyDB.getInt("pagina", 0));
                pagina = crypter.encrypt(pagina);
                ConexionNet cn = new ConexionNet(new URL("http://servidor.example/APPUNT/SCRIPT/IFSQLM.php?op=G_a_O_c_M&a="+cat+"&b="+pagina+"&c=0"+"&d=0"));
                String jsonAux = cn.obtenerEmpresaPorId();
                if(!jsonAux.equals("")) {
                    InterfazSqlOfertas isql = new InterfazSqlOfertas(this.activity);
                    jsonAux = crypter.decrypt(jsonAux);
                    ConversorJSON cj = new ConversorJSON();
                    resultados = cj.getOfertasConsulta(jsonAux);
                    int tam=resultados.size();
                    if(tam==10){
                        Manejador.instance().hayMas=true;
                    }
                    else{
                        Manejador.instance().hayMas=false;
                    }
                    for(int i=0;i<tam;i++) {
                        String[] args = {String.valueOf(resultados.get(i).getIdEmp())};
                        ArrayList<SortItem> fav = isql.getFavoritos(1, args);
                        final String uriLogo1 = "APPUNT_ID";
                        final String uriLogo2 = "LOGO";
                        final String nombreLogo = "logo.png";
                        final String uriImagen1 = "APPUNT_ID";
                        final String uriImagen2 = "IMAGEN";
                        final String nombreImagen = "oferta";
                        final String ext = ".png";
                        int idEmpInt = resultados.get(i).getIdEmp();
                        int idOfeInt = resultados.get(i).getId();
                        String uriFinalLogo = uriLogo1 + idEmpInt + uriLogo2;
                        resultados.get(i).setUriIcon(uriFinalLogo);
                        resultados.get(i).setNombreIcono(nombreLogo);
                        String uriFinalImagen = uriImagen1 + idEmpInt + uriImagen2;
                        resultados.get(i).setUriImagen(uriFinalImagen);
                        resultados.get(i).setNombreImagen(nombreImagen + idOfeInt + ext);
                        if (fav.size() > 0) {
                            resultados.get(i).setSeguido(fav.get(0).isSeguido());
                        }
                    }
                    isql.insertarOfertas(resultados);
                }
                else{
                    Manejador.instance().hayMas=false;
                }
            }
            else if(tip == 5){
                Crypter crypter = new Crypter();
                String nombre = this.args[0];
                nombre = crypter.encrypt(nombre);
                final TinyDB tinyDB=new TinyDB(c);
                String pagina= String.valueOf(tinyDB.getInt("pagina", 0));
                pagina = crypter.encrypt(pagina);
                ConexionNet cn = new ConexionNet(new URL("http://servidor.example/APPUNT/SCRIPT/IFSQLM.php?op=G_a_O_n_M&a="+nombre+"&b="+pagina+"&c=0"+"&d=0"));
                String jsonAux = cn.obtenerEmpresaPorId();
                if(!jsonAux.equals("")) {
                    InterfazSqlOfertas isql = new InterfazSqlOfertas(this.activity);
                    jsonAux = crypter.decrypt(jsonAux);
                    ConversorJSON cj = new ConversorJSON();
                    resultados = cj.getOfertasConsulta(jsonAux);
                    int tam=resultados.size();
                    if(tam==10){
                        Manejador.instance().hayMas=true;
                    }
                    else{
                        Manejador.instance().hayMas=false;
                    }
                    for(int i=0;i<tam;i++) {
                        final String uriLogo1 = "APPUNT_ID";
                        final String uriLogo2 = "LOGO";
                        final String nombreLogo = "logo.png";
                        final String uriImagen1 = "APPUNT_ID";
                        final String uriImagen2 = "IMAGEN";
                        final String nombreImagen = "oferta";
                        final String ext = ".png";
                        int idEmpInt = resultados.get(i).getIdEmp();
                        int idOfeInt = resultados.get(i).getId();
                        String uriFinalLogo = uriLogo1 + idEmpInt + uriLogo2;
                        resultados.get(i).setUriIcon(uriFinalLogo);
                        resultados.get(i).setNombreIcono(nombreLogo);
                        String uriFinalImagen = uriImagen1 + idEmpInt + uriImagen2;
                        resultados.get(i).setUriImagen(uriFinalImagen);
                        resultados.get(i).setNombreImagen(nombreImagen + idOfeInt + ext);
                        String[] args = {String.valueOf(resultados.get(i).getIdEmp())};
                        ArrayList<SortItem> fav = isql.getFavoritos(1, args);
                        if (fav.size() > 0) {
                            resultados.get(i).setSeguido(true);
                        }
                        else{
                            resultados.get(i).setSeguido(false);
                        }
                    }
                    isql.insertarOfertas(resultados);
                }
                else{
                    Manejador.instance().hayMas=false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void un) {
        // Requires an adapter registered in Manejador; without one the results are not shown and
        // the page number is not saved.
        if(cadena!= null && resultados != null && Manejador.instance().adaptadorLarge != null){
            final TinyDB tinyDB=new TinyDB(this.activity);
            int pagina=tinyDB.getInt("pagina", 0);
            // Page 0 means a fresh query, so the previous results are dropped before the new ones
            // are added.
            if(pagina==0){
                Manejador.instance().lista.clear();
                Manejador.instance().adaptadorLarge.notifyDataSetChanged();
            }
            Manejador.instance().lista.addAll(resultados);
            // The insert position assumes every earlier page held 10 items; on page 2 with 4
            // results the adapter is told that 4 items were inserted starting at position 20.
            Manejador.instance().adaptadorLarge.notifyItemRangeInserted(pagina*10, resultados.size());
            // The page number advances only after a full page, so the next load requests the
            // following page, while a short page leaves the number where it was.
            if(Manejador.instance().hayMas){
                pagina++;
            }
            // Saves the page number so the next task, of any tip, starts from it.
            tinyDB.putInt("pagina", pagina);
            // Records in the shared singleton that the list contents have changed.
            Manejador.instance().isCambio=true;
            Manejador.instance().adaptadorLarge.getItemCount();
        }
        // The dialog is dismissed outside the check above, so the spinner closes even when nothing
        // was loaded.
        pDialog.dismiss();
        super.onPostExecute(un);
    }

}
