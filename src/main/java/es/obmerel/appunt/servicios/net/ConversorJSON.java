/*
 * Converts between the server's JSON and the app's bean classes. An offer list and a company
 * object are parsed from response text, while a person and a follow relation are turned into
 * request text. Parsing uses opt getters for most fields, so missing ones become 0 or empty
 * strings rather than errors. Errors are printed and give a partial list, an incomplete string or
 * null, depending on the method.
 */
package es.obmerel.appunt.servicios.net;

import es.obmerel.appunt.beans.EmpresaItem;
import es.obmerel.appunt.beans.LargeItem;
import es.obmerel.appunt.beans.PersonaItem;
import es.obmerel.appunt.beans.SeguimientoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversorJSON {

    public ArrayList<LargeItem> getOfertasConsulta(String json) {
        // Base address put in front of the relative logo and image paths sent by the server.
        String servidor = "http://servidor.example/";
        ArrayList<LargeItem> resultado = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            // Expects a top-level object with an "ofertas" array. If the array is missing or the
            // text is malformed, the empty list is returned.
            JSONArray jsonArray = object.getJSONArray("ofertas");

            // An element that is not an object ends the loop through the exception, leaving only
            // the items already added.
            for (int i = 0; i < jsonArray.length(); i++) {
                LargeItem item = new LargeItem();

                JSONObject jitem = jsonArray.getJSONObject(i);
                item.setId(jitem.optInt("id"));
                item.setIdEmp(jitem.optInt("idEmp"));
                item.setTitulo(jitem.optString("nombre"));
                item.setDescripcion(jitem.optString("descripcion"));
                // A missing urilogo or uriImg still yields the base address alone, because
                // optString returns an empty string.
                item.setUrlIcon(servidor + jitem.optString("urilogo"));
                item.setUrlImagen(servidor + jitem.optString("uriImg"));
                item.setCategoria(jitem.optInt("categoria"));
                item.setProvincia(jitem.optInt("provincia"));
                item.setfCaducidad(jitem.optString("fCaducidad"));
                item.setNombreEmpresa(jitem.optString("nombreEmpresa"));
                // Offers parsed from the server always start as not redeemed.
                item.setCanjeado(false);
                resultado.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultado;
    }

    public String convertirPersonaAJSON(PersonaItem personaItem) {
        JSONObject personaJSON = new JSONObject();
        try {
            //Reemplaza vocales con tilde y eñes por su equivalente sin tilde
            String nombre = personaItem.getNombre();
            nombre = nombre.replaceAll("[\u00E1]", "a");
            nombre = nombre.replaceAll("[\u00C1]", "A");
            nombre = nombre.replaceAll("[\u00E9]", "e");
            nombre = nombre.replaceAll("[\u00C9]", "E");
            nombre = nombre.replaceAll("[\u00ED]", "i");
            nombre = nombre.replaceAll("[\u00CD]", "I");
            nombre = nombre.replaceAll("[\u00F3]", "o");
            nombre = nombre.replaceAll("[\u00D3]", "O");
            nombre = nombre.replaceAll("[\u00FA]", "u");
            nombre = nombre.replaceAll("[\u00DA]", "U");
            nombre = nombre.replaceAll("[\u00F1]", "n");
            nombre = nombre.replaceAll("[\u00D1]", "N");
            personaJSON.put("nombre", nombre);
            personaJSON.put("mail", personaItem.getMail());
            personaJSON.put("sexo", personaItem.getSexo());
            //Reemplaza vocales con tilde y eñes por su equivalente sin tilde
            String direc = personaItem.getDireccion();
            direc = direc.replaceAll("[\u00E1]", "a");
            direc = direc.replaceAll("[\u00C1]", "A");
            direc = direc.replaceAll("[\u00E9]", "e");
            direc = direc.replaceAll("[\u00C9]", "E");
            direc = direc.replaceAll("[\u00ED]", "i");
            direc = direc.replaceAll("[\u00CD]", "I");
            direc = direc.replaceAll("[\u00F3]", "o");
            direc = direc.replaceAll("[\u00D3]", "O");
            direc = direc.replaceAll("[\u00FA]", "u");
            direc = direc.replaceAll("[\u00DA]", "U");
            direc = direc.replaceAll("[\u00F1]", "n");
            direc = direc.replaceAll("[\u00D1]", "N");
            personaJSON.put("direccion", direc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException leaves the object with only the keys put before it, so the returned text
        // can be incomplete.
        return personaJSON.toString().trim();
    }


    public String convertirSeguimientoAJSON(SeguimientoItem seguimientoItem) {
        JSONObject seguimientoJSON = new JSONObject();
        try {
            // Produces an object with exactly the two keys idEmp and idPer.
            seguimientoJSON.put("idEmp", seguimientoItem.getIdEmp());
            seguimientoJSON.put("idPer", seguimientoItem.getIdPer());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return seguimientoJSON.toString();
    }


    public EmpresaItem convertirJSONAEmpresa(String json) {
        EmpresaItem item = new EmpresaItem();
        try {
            JSONObject jitem = new JSONObject(json);
            // The company id comes from the "idEmp" key. Missing numeric or text fields default to
            // 0 or an empty string.
            item.setId(jitem.optInt("idEmp"));
            item.setNombre(jitem.optString("nombre"));
            item.setTelefono(jitem.optString("telefono"));
            item.setMail(jitem.optString("mail"));
            item.setDireccion(jitem.optString("direccion"));
            item.setCategoria(jitem.optInt("categoria"));
            item.setProvincia(jitem.optInt("provincia"));
            // Unlike the fields above, url, desc and noa use getString, so if any of them is
            // missing the exception makes the result null.
            item.setUrlAsociada(jitem.getString("url"));
            item.setDescripcion(jitem.getString("desc"));
            item.setNoa(jitem.getString("noa"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null both for malformed text and for a missing url, desc or noa.
            item = null;
        }
        return item;
    }
}
