/*
 * Supplies the icon or offer image for one row of the main offer list. It shows a default drawable
 * at once, then on a background thread tries the locally stored file, downloads from urlImagen if
 * that yields nothing, and scales the result. After a download it saves the bitmap locally and
 * records the new location on the list item. position indexes Manejador's shared lista, which is
 * written in the background and read on the main thread; tipo 0 means icon and 1 means image.
 * onPostExecute sets the bitmap on the weakly held ImageView and keeps a weak reference on the
 * item, or else rereads the stored file.
 */
package es.obmerel.appunt.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import es.obmerel.appunt.R;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.servicios.inoutfile.GestorImagenes;
import es.obmerel.appunt.servicios.net.HttpFileDownLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ObtenerImagenesNetAsyncTask extends AsyncTask<String, Integer, Bitmap>
{
    private int position;
    private int tipo;
    private final WeakReference<ImageView> imagenReference;
    private Context context;
    private String urlImagen;
    /**
     * Passed to leerImagenes as its third argument; in the tipo 1 save branch a local idOfe taken
     * from the list item shadows this field.
     */
    private int idOfe;

    public ObtenerImagenesNetAsyncTask(ImageView imagen, int pos, int tip, String url, Context con, int idOferta)
    {
        idOfe = idOferta;
        urlImagen = url;
        tipo = tip;
        imagenReference = new WeakReference<>(imagen);
        position = pos;
        context = con;

        // Runs before execute, so the row shows a placeholder while loading; any tipo other than 0
        // gets the card placeholder.
        if(tipo==0)
            imagen.setImageResource(R.drawable.icono_logo_default);
        else
            imagen.setImageResource(R.drawable.img_tarjeta_default);
    }

    @Override
    protected Bitmap doInBackground(String... params)
    {
        Bitmap bitmapReturn = null;

        // With a null list, or one that no longer reaches position, nothing is loaded and null is
        // returned.
        if ((Manejador.instance().lista != null) && (Manejador.instance().lista.size()>position) )
        {
            // A tipo other than 0 or 1 reads nothing locally and goes straight to the download.
            if(tipo==0)
            {
                GestorImagenes gestor = new GestorImagenes(context);
                bitmapReturn = gestor.leerImagenes(Manejador.instance().lista.get(position).getUriIcon(), tipo, idOfe);
            }
            else if(tipo==1)
            {
                GestorImagenes gestor = new GestorImagenes(context);
                bitmapReturn = gestor.leerImagenes(Manejador.instance().lista.get(position).getUriImagen(), tipo, idOfe);
            }

            if (bitmapReturn!=null)
            {
                bitmapReturn = getImagenResized(bitmapReturn);
            }
            else
            {
                // Nothing came from local storage, so the image is fetched from urlImagen.
                HttpFileDownLoader downloader = null;
                try
                {
                    downloader = new HttpFileDownLoader(urlImagen);

                    bitmapReturn = downloader.obtenerImagen();
                    if(bitmapReturn!=null)
                    {
                        // Scaling happens before saving, so the stored file holds the resized
                        // bitmap and later local reads return that size.
                        bitmapReturn=getImagenResized(bitmapReturn);
                        GestorImagenes gestor = new GestorImagenes(context);
                        // The icon goes to logo.png under a path built from the company id, e.g.
                        // id 12 gives APPUNT_ID12LOGO; the item's URI and name are updated so
                        // later reads find the file.
                        if(tipo==0)
                        {
                            String path = "APPUNT_ID";
                            String path2 = "LOGO";
                            String nombre = "logo.png";
                            int id=Manejador.instance().lista.get(position).getIdEmp();
                            path=path+id+path2;
                            Manejador.instance().lista.get(position).setUriIcon(path);
                            Manejador.instance().lista.get(position).setNombreIcono(nombre);
                            gestor.guardarImagenes(nombre,bitmapReturn,path);
                        }
                        else if(tipo==1)
                        {
                            // The image is stored per offer: company 12 and offer 7 give path
                            // APPUNT_ID12IMAGEN and file oferta7.png.
                            String path = "APPUNT_ID";
                            String path2 = "IMAGEN";
                            String nombre = "oferta";
                            String png = ".png";
                            int idEmp=Manejador.instance().lista.get(position).getIdEmp();
                            int idOfe=Manejador.instance().lista.get(position).getId();
                            path=path+idEmp+path2;
                            Manejador.instance().lista.get(position).setUriImagen(path);
                            Manejador.instance().lista.get(position).setNombreImagen(nombre+idOfe+png);
                            gestor.guardarImagenes(nombre+idOfe+png,bitmapReturn,path);
                        }
                    }
                }
                catch (IOException e)
                {
                    // A failed download is logged and treated as no image.
                    e.printStackTrace();
                    bitmapReturn=null;
                }
            }
        }
        return bitmapReturn;
    }

    /**
     * Scales to a target fixed by tipo: tipo 1 spans the full screen width at 35% of screen
     * height, e.g. a 1080 by 1920 screen gives 1080 by 672 (integer division); tipo 0 gives 50 by
     * 50. Width and height scale separately, so aspect ratio is not kept, and both screen sizes
     * must already be set in Manejador.
     */
    private Bitmap getImagenResized(Bitmap bitmapReturn)
    {
        int width = bitmapReturn.getWidth();
        int height = bitmapReturn.getHeight();
        int newWidth=0;
        int newHeight=0;
        int incremento=1;
        if(tipo==1)
        {
            newHeight = (Manejador.instance().screenHeight*35)/100;
            newWidth=Manejador.instance().screenWidth;
        }
        else if (tipo==0)
        {
            newHeight = incremento*50;
            newWidth=incremento*50;
        }
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREAR LA MATRIZ DE TRANSFORMACION PARA EL ESCALADO
        Matrix matrix = new Matrix();
        // REDIMENSIONAR LA IMAGEN DE MAPA DE BITS
        matrix.postScale(scaleWidth, scaleHeight);
        // RECREAR EL NUEVO MAPA DE BITS
        return Bitmap.createBitmap(bitmapReturn, 0, 0, width,
                                    height, matrix, true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        super.onPostExecute(bitmap);
        // With a null or empty list, the result is dropped and the view keeps its placeholder.
        if((Manejador.instance().lista!=null) && (Manejador.instance().lista.size()>0))
        {
            // A cancelled task leaves the view as it is.
            if (isCancelled())
            {
                bitmap = null;
            }
            else
            {
                final ImageView imageView = imagenReference.get();
                if (imageView != null)
                {
                    // The list may have shrunk since doInBackground read it.
                    if(position<Manejador.instance().lista.size())
                    {
                        if(bitmap!=null)
                        {
                            imageView.setImageBitmap(bitmap);

                            if(tipo==0)
                            {
                                // Only a weak reference is stored, so the item does not stop the
                                // bitmap from being reclaimed.
                                Manejador.instance().lista.get(position).setReferenceIcono(new WeakReference<>(bitmap));
                            }
                            else
                            {
                                Manejador.instance().lista.get(position).setReferenceImagen(new WeakReference<>(bitmap));
                            }
                        }
                        else
                        {
                            // With no bitmap, the stored file is read again here, unscaled, and
                            // set even if this read also gives null, which removes the
                            // placeholder.
                            GestorImagenes gestor=new GestorImagenes(context);

                            if(tipo==0)
                            {
                                bitmap=gestor.leerImagenes(Manejador.instance().lista.get(position).getUriIcon(), tipo, idOfe);
                                imageView.setImageBitmap(bitmap);
                            }
                            else
                            {
                                bitmap=gestor.leerImagenes(Manejador.instance().lista.get(position).getUriImagen(), tipo, idOfe);
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
            }
            }
        }
    }
}
