/*
 * Handles push broadcasts whose extras carry a JSON payload. For the receive action it adds one to
 * the stored notification counter of the company named in the payload. It then posts a system
 * notification that opens SplashActivity when tapped. The payload's "message" becomes both the
 * short and the expanded text, and the counter is read and then written back through
 * InterfazSqlOfertas.
 */
package es.obmerel.appunt.reciever;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import es.obmerel.appunt.R;
import es.obmerel.appunt.activities.SplashActivity;
import es.obmerel.appunt.bbdd.InterfazSqlOfertas;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            // The payload is parsed before the action is checked, so a malformed payload is logged
            // by the catch below for any action and nothing is posted.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            if (action.equalsIgnoreCase("com.parse.push.intent.RECEIVE")) {
                String idEmp = "";
                String message = "";
                // Missing keys keep the empty defaults. An empty idEmp skips the counter update,
                // and an empty message gives a notification with only the title.
                if (json.has("item")) idEmp = json.getString("item");
                if (json.has("message"))
                    message = json.getString("message");

                //Incrementa el contador de notificaciones del favorito de la empresa
                if (!idEmp.equals("")) {
                    InterfazSqlOfertas interfazSqlOfertas = new InterfazSqlOfertas(context);
                    // Read, increment, write: the company's current count is fetched and stored
                    // back plus one, so 3 becomes 4.
                    int nots = interfazSqlOfertas.getNNotsFavPorIdEmp(new String[]{idEmp});
                    nots = nots + 1;
                    interfazSqlOfertas.updateFavoritoNotificacion(idEmp, nots);
                }

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.icono_app)
                                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.icono_app)).getBitmap())
                                .setContentTitle("Se acaba de publicar una oferta en Appunt, corre a verla")
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setContentText(message);


                Intent notIntent = new Intent(context, SplashActivity.class);
                PendingIntent contIntent = PendingIntent.getActivity(context, 0, notIntent, 0);

                mBuilder.setContentIntent(contIntent);
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id 10 makes each new push replace the previous notification instead of
                // stacking, so only the latest message stays visible.
                mNotificationManager.notify(10, mBuilder.build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
