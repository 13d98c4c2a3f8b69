/*
 * Loads one company's details and logo for a dialog. doInBackground sends the encrypted company
 * id, drops the first character of the reply, decrypts the rest and parses it into the shared
 * Manejador.empresaItemDialog. It then downloads the logo and stretches it to the screen width and
 * 35% of the screen height. onPostExecute fills the views passed to the constructor from that
 * shared item, or shows an error Toast when the item or the bitmap is missing. A non-cancelable
 * spinner stays up from onPreExecute until onPostExecute.
 */
package es.obmerel.appunt.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.obmerel.appunt.R;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.servicios.crypto.Crypter;
import es.obmerel.appunt.servicios.net.ConexionNet;
import es.obmerel.appunt.servicios.net.ConversorJSON;
import es.obmerel.appunt.servicios.net.HttpFileDownLoader;

import java.lang.ref.WeakReference;
import java.net.URL;

public class ObtenerEmpresaAsyncTask extends AsyncTask <Void, Integer, Bitmap> {

    /**
     * The views are held through weak references, so this task does not keep them alive by itself;
     * get() returns a view only while it still exists.
     */
    private final WeakReference<ImageView> imagenReference;
    private final WeakReference<TextView> nombreReference;
    private final WeakReference<TextView> telefonoReference;
    private final WeakReference<TextView> mailReference;
    private final WeakReference<TextView> direccionReference;
    private final WeakReference<TextView> provinciaReference;
    private final WeakReference<TextView> descReference;
    private final WeakReference<TextView> noaReference;

    private Activity activity;
    private int idEmp;
    private ProgressDialog pDialog;



    public ObtenerEmpresaAsyncTask(Activity act, int idEmpresa, ImageView imagen, TextView nom, TextView tel, TextView mail, TextView direccion, TextView provincia, TextView desc,  TextView noac){
        this.imagenReference = new WeakReference<>(imagen);
        this.nombreReference = new WeakReference<>(nom);
        this.telefonoReference = new WeakReference<>(tel);
        this.mailReference = new WeakReference<>(mail);
        this.direccionReference = new WeakReference<>(direccion);
        this.provinciaReference = new WeakReference<>(provincia);
        this.descReference = new WeakReference<>(desc);
        this.noaReference = new WeakReference<>(noac);
        this.idEmp = idEmpresa;
        this.activity = act;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.pDialog = new ProgressDialog(this.activity);
        this.pDialog.setMessage("Cargando");
        this.pDialog.setCancelable(false);
        this.pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.pDialog.show();

    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        // Stays null unless the company parses, the logo downloads and the scaling finishes;
        // onPostExecute treats null as failure.
        Bitmap resultAux = null;

        try{
            // Any failure in encrypting, requesting or decrypting lands in the catch below,
            // including a null reply, where substring throws.
            Crypter c = new Crypter();
            String idencrypted =  c.encrypt(String.valueOf(this.idEmp));

            //Mandar datos por GET
            ConexionNet conexionNet = new ConexionNet(new URL("http://server.example/APPUNT/SCRIPT/IFSQL.php?op=G_a_C&a=" + idencrypted));

            //Obtengo la respuesta del servidor y la desencripto sin el primer carácter
            String resultado = c.decrypt(conexionNet.obtenerEmpresaPorId().substring(1));

            //Convierto el JSON recibido en la empresa
            ConversorJSON conversorJSON = new ConversorJSON();

            // The parsed company goes into the singleton instead of being returned, because
            // onPostExecute and the image click listener read it from there later.
            Manejador.instance().empresaItemDialog = conversorJSON.convertirJSONAEmpresa(resultado);
            if (Manejador.instance().empresaItemDialog!=null) {
                // The logo path is built from the id of the parsed company, not from idEmp.
                String urlImagen = "http://server.example/APPUNT/EMPRESAS/ID"+Manejador.instance().empresaItemDialog.getId()+"/LOGO/"+"portada.png";
                HttpFileDownLoader httpFileDownLoader = new HttpFileDownLoader(urlImagen);
                Bitmap result = httpFileDownLoader.obtenerImagen();
                if (result != null) {
                    int width = result.getWidth();
                    int height = result.getHeight();

                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // RESIZE THE BIT MAP: ancho de pantalla y 35% del alto
                    float wDef = Manejador.instance().screenWidth;
                    // Example: on a 1080 x 1920 screen the target is 1080 x 672, since 1920 * 35 /
                    // 100 = 672.
                    float hDef = Manejador.instance().screenHeight * 35 / 100;

                    // Each axis is scaled separately, so the aspect ratio is not kept: a 540 x 300
                    // logo gets factors 2.0 and 2.24 and ends up about 1080 x 672.
                    float scaleWidth = wDef / width;
                    float scaleHeight = hDef / height;

                    matrix.postScale(scaleWidth, scaleHeight);

                    // "RECREATE" THE NEW BITMAP
                    resultAux = Bitmap.createBitmap(result, 0, 0, width, height, matrix, true);
                }

            }



        }catch(Exception e){
            // Any exception forces a null result, which sends onPostExecute to the error Toast.
            e.printStackTrace();
            resultAux = null;
        }

        return resultAux;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Success needs both the parsed company and the scaled logo, so a company whose logo could
        // not be loaded still ends in the error Toast.
        super.onPostExecute(bitmap);


            //-----------------------ÉXITO--------------------------
            if (Manejador.instance().empresaItemDialog != null && bitmap!=null) {


                //Poner imagen
                ImageView imageView = imagenReference.get();
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read from the singleton when the image is clicked, so the
                        // browser opens whatever empresaItemDialog holds at that moment.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Manejador.instance().empresaItemDialog.getUrlAsociada()));
                        activity.startActivity(browserIntent);
                    }
                });

                //Obtengo el TextView del Dialog
                TextView tv = nombreReference.get();
                tv.setText(Manejador.instance().empresaItemDialog.getNombre());

                TextView tv1 = direccionReference.get();
                tv1.setText("Dirección: " + Manejador.instance().empresaItemDialog.getDireccion());

                TextView tv2 = telefonoReference.get();
                tv2.setText("Teléfono: " + Manejador.instance().empresaItemDialog.getTelefono());

                TextView tv3 = mailReference.get();
                tv3.setText("Mail: " + Manejador.instance().empresaItemDialog.getMail());

                TextView tv4 = provinciaReference.get();


                String[] array_provincias = activity.getResources().getStringArray(R.array.provincias_array);
                // getProvincia is used as an index into the provincias_array resource, so it must
                // fall within that array's bounds.
                tv4.setText("Provincia: " + array_provincias[Manejador.instance().empresaItemDialog.getProvincia()]);

                TextView tv5 = noaReference.get();
                tv5.setText("Ofertas activas: " + Manejador.instance().empresaItemDialog.getNoa());


                TextView tv6 = descReference.get();
                tv6.setText("Descripción:\n" + Manejador.instance().empresaItemDialog.getDescripcion());

            } else {
                Toast.makeText(activity, "Error obteniendo empresa", Toast.LENGTH_LONG).show();
            }



        // The user cannot cancel the spinner, so this dismissal, reached on both paths, is what
        // closes it.
        pDialog.dismiss();

    }
}
