/*
 * Loads one favourite's icon or large image from local storage for a list row, scales it on a
 * background thread and sets it on the row's ImageView. The row position indexes Manejador's
 * listaFavs, which is read both in doInBackground and again in onPostExecute. tipo 0 selects the
 * icon and any other value the image. The ImageView is held through a WeakReference, so the task
 * does not keep it reachable. On success the bitmap is also stored weakly on the favourite item;
 * on a null or cancelled result, the stored file is read again on the main thread and set
 * unscaled.
 */
package es.obmerel.appunt.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.servicios.inoutfile.GestorImagenes;

import java.lang.ref.WeakReference;

public class ObtenerImagenesFavAsyncTask extends AsyncTask<String, Integer, Bitmap>
{
    private int position;
    private int tipo;
    private final WeakReference<ImageView> imagenReference;
    private Context context;

    public ObtenerImagenesFavAsyncTask(ImageView imagen, int pos, int tip, Context con)
    {
        tipo=tip;
        imagenReference=new WeakReference<>(imagen);
        position=pos;
        context=con;
    }

    @Override
    protected Bitmap doInBackground(String... params)
    {
        Bitmap bitmapReturn = null;

        // The favourites may have been reloaded with fewer items since the row was bound.
        if(position>=Manejador.instance().listaFavs.size())
            return null;

        // tipo 0 reads the icon URI; every other value reads the image URI.
        if(tipo==0)
        {
            GestorImagenes gestor = new GestorImagenes(context);
            bitmapReturn = gestor.leerImagenes(Manejador.instance().listaFavs.get(position).getUriIcono(), tipo, 0);
        }
        else
        {
            GestorImagenes gestor = new GestorImagenes(context);
            bitmapReturn = gestor.leerImagenes(Manejador.instance().listaFavs.get(position).getUriImagen(), tipo, 0);
        }

        if (bitmapReturn!=null)
        {
            int width = bitmapReturn.getWidth();
            int height = bitmapReturn.getHeight();
            int newWidth=0;
            int newHeight=0;
            // With incremento 4, tipo 1 targets 1472 by 860 pixels and tipo 0 targets 200 by 200.
            int incremento=4;
            if(tipo==1)
            {
                newHeight = incremento*215;
                newWidth=incremento*368;
            }
            else if (tipo==0)
            {
                newHeight = incremento*50;
                newWidth=incremento*50;
            }
            // Each axis is scaled on its own, so aspect ratio is not kept: a 736 by 860 image gets
            // 2.0 across and 1.0 down to reach 1472 by 860.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // CREAR LA MATRIZ DE TRANSFORMACION PARA EL ESCALADO
            Matrix matrix = new Matrix();
            // REDIMENSIONAR LA IMAGEN DE MAPA DE BITS
            matrix.postScale(scaleWidth, scaleHeight);
            // RECREAR EL NUEVO MAPA DE BITS
            bitmapReturn = Bitmap.createBitmap(bitmapReturn, 0, 0, width,
                                               height, matrix, true);
        }
        return bitmapReturn;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // A cancelled task drops its scaled result and falls through to the reload branch below.
        if (isCancelled())
        {
            bitmap = null;
        }
        final ImageView imageView = imagenReference.get();

        // The position is checked again because the list can shrink between the background read
        // and this callback.
        if (imageView != null && position<Manejador.instance().listaFavs.size())
        {
            if(bitmap!=null)
            {
                imageView.setImageBitmap(bitmap);

                if(tipo==0)
                {
                    // Only a weak reference is kept, so the item does not stop the bitmap from
                    // being reclaimed.
                    Manejador.instance().listaFavs.get(position).setReferenceIcono(new WeakReference<>(bitmap));
                }
                else
                {
                    Manejador.instance().listaFavs.get(position).setReferenceImagen(new WeakReference<>(bitmap));
                }
            }
            else
            {
                // Reads the same file again here, without scaling, and sets whatever comes back,
                // even null, which leaves the view with no image.
                GestorImagenes gestor=new GestorImagenes(context);

                if(tipo==0)
                {
                    bitmap=gestor.leerImagenes(Manejador.instance().listaFavs.get(position).getUriIcono(), tipo, 0);
                    imageView.setImageBitmap(bitmap);
                }
                else
                {
                    bitmap=gestor.leerImagenes(Manejador.instance().listaFavs.get(position).getUriImagen(), tipo, 0);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
