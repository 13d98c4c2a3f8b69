package es.obmerel.appunt.asynctask;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.dialogs.DialogoCodigo;
import es.obmerel.appunt.servicios.crypto.Crypter;
import es.obmerel.appunt.servicios.net.ConexionNet;

import java.net.URL;

public class EnviarCanjeAsyncTask extends AsyncTask <Void, Void, Void> {

    private Activity activity;

    private int idEmp;
    private int idPer;
    private int idOfe;
    //-2 mientras el servidor no haya dado una respuesta válida
    private int codigo = -2;

    private Toast t;
    private ProgressDialog pDialog;


    public EnviarCanjeAsyncTask( Activity act, int idEmpresa, int idPersona, int idOferta, Toast toast){
        this.activity = act;
        this.idEmp = idEmpresa;
        this.idPer = idPersona;
        this.idOfe = idOferta;
        this.t = toast;

    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.pDialog = new ProgressDialog(this.activity);
        this.pDialog.setMessage("Cargando");
        this.pDialog.setCancelable(true);
        this.pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.pDialog.show();

    }

    @Override
    protected Void doInBackground(Void... params) {

        try{

            //Encripto ID'S
            Crypter c = new Crypter();
            String a = c.encrypt(String.valueOf(this.idEmp));
            String b = c.encrypt(String.valueOf(this.idPer));
            String c1 = c.encrypt(String.valueOf(this.idOfe));

            //Mandar datos por GET
            ConexionNet conexionNet = new ConexionNet(new URL("http://server.example/APPUNT/SCRIPT/IFM.php?op=C_u_O&a=" + a + "&b=" + b + "&c=" + c1));

            //Guardo la respuesta
            String resultado = conexionNet.enviarCanjeo();

            /*------------Si se canjea el servidor devuelve un código numérico, si ya estaba canjeada devuelve 1, si no existe la oferta, empresa o persona devuelve 0------------*/

            if (resultado != null){
                if (resultado.trim().length() > 0 ) {

                    //Lo desencriptamos
                    resultado = c.decrypt(resultado);

                    //Un código es numérico y de más de un dígito, así no se confunde con el 1
                    if (resultado.matches("[0-9]*") && resultado.length() > 1) {
                        //es que es un código, lo guardamos
                        this.codigo = Integer.parseInt(resultado);
                    } else if (resultado.trim().equals("1")) {
                        //Si el resultado es 1 ya lo ha canjeado anteriormente
                        this.codigo = -1;
                    } else {
                        //Cualquier otra respuesta (como el 0) indica que no existía la oferta, persona o empresa
                        this.codigo = 0;
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        if (this.codigo == -2){
            //Sin respuesta válida del servidor la oferta no se marca como canjeada
            this.t.setText("Hubo un error al intentar canjear la oferta, comprueba tu conexión y reinténtalo de nuevo.");
            this.t.show();

        } else if (this.codigo == -1){
            //Esto se ejecuta si la oferta ya fue canjeada previamente

            Manejador.instance().lista.get(Manejador.instance().posicionListaPulsada).setCanjeado(true);

            //Me dice que ya canjeé la oferta y que el código previo está en el mail
            this.t.setText("Oferta ya canjeada anteriormente, revisa tu mail para ver el código que se generó");
            this.t.show();

        } else if (this.codigo == 0){
            //Esto se ejecuta si el servidor no pudo realizar el canje

            Manejador.instance().lista.get(Manejador.instance().posicionListaPulsada).setCanjeado(true);

            //Muestro el mensaje del Toast recibido
            this.t.show();

        } else {
            //Esto se ejecuta si la oferta se canjeó por primera vez

            Manejador.instance().lista.get(Manejador.instance().posicionListaPulsada).setCanjeado(true);


            Manejador.instance().codigo = "Has canjeado una oferta, apúntate el siguiente código:\n\n" + String.valueOf(this.codigo) + ".\n\nTambién te lo hemos enviado a tu mail, deberás ir al comercio emisor o seguir las instrucciones en la propia oferta para poder finalizar el proceso.\n\n¡¡¡Disfrútala!!!";
            DialogFragment dialogoCanje = new DialogoCodigo();
            FragmentManager fragmentManager = this.activity.getFragmentManager();
            dialogoCanje.show(fragmentManager, "Oferta canjeada");

        }

        pDialog.dismiss();

        super.onPostExecute(aVoid);
    }

}
