/*
 * Shows the offers in the shared Manejador.instance().lista as large cards in a RecyclerView. The
 * adapter keeps no list of its own, so every count and bind reads that singleton list. Binding a
 * row animates it, shows cached icon and background bitmaps or starts ObtenerImagenesNetAsyncTask
 * to fetch them, sets the heart and title, and wires a tap that stores the position in Manejador
 * and opens DialogDetalle. Binding the last row can also request the next page through
 * ObtenerOfertasAsyncTask. Shared flags in Manejador (botonFlotantePulsado, isCambio, hayMas)
 * steer animation, the empty-state toggle and paging.
 */
package es.obmerel.appunt.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import es.obmerel.appunt.R;
import es.obmerel.appunt.asynctask.ObtenerImagenesNetAsyncTask;
import es.obmerel.appunt.asynctask.ObtenerOfertasAsyncTask;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.dialogs.DialogDetalle;

public class LargeItemAdapter extends RecyclerView.Adapter<LargeItemAdapter.DataObjectHolder> {

    /**
     * Used to load animations, start the image and offer tasks, get the FragmentManager and look
     * up the list and empty-state views.
     */
    public Activity activity;
    /**
     * Position bound most recently, starting at -1 so the first bind counts as moving down the
     * list.
     */
    private int lastPosition = -1;

    public LargeItemAdapter(Activity activity) {
        this.activity = activity;
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        TextView titulo;
        public ImageView icono;
        ImageView corazon;
        ImageView fondo;

        public DataObjectHolder(View item) {
            super(item);

            titulo = (TextView) item.findViewById(R.id.tv_item_large_titulo);
            icono = (ImageView) item.findViewById(R.id.iv_item_large_icono);
            corazon = (ImageView) item.findViewById(R.id.iv_item_large_corazon);
            fondo = (ImageView) item.findViewById(R.id.iv_item_large_fondo);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_main_list_large, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        if (Manejador.instance().lista.size() > 0) {

            // While botonFlotantePulsado is set, rows bind without animation. Binding row 0 clears
            // it so later binds animate again. For example, with the flag set, binding rows 3 and
            // then 0 animates neither and clears the flag at 0.
            if (!Manejador.instance().botonFlotantePulsado) {
                // cargamos la animacion dependiendo de la posicion, si es mayor a la ultima lugar ascendemos, sino se desciende
                Animation animation = AnimationUtils.loadAnimation(activity,
                        (position > lastPosition) ? R.anim.arriba_desde_abajo : R.anim.abajo_desde_arriba);
                holder.itemView.startAnimation(animation);
            } else if (position == 0) {
                Manejador.instance().botonFlotantePulsado = false;
            }

            Bitmap bitmapIcono;
            Bitmap bitmapImagen;
            // Empty because each task gets its inputs through its constructor.
            String[] params = {};
            ObtenerImagenesNetAsyncTask oiTask;

            // comprobamos si ya se ha sacado de net el bitmap anteriormente y si es asi seguimos
            // en otro caso nos lo sacamos auxiliandonos del asyntask correspondiente
            if (Manejador.instance().lista.get(position).getReferenceIcono() == null) {
                // The third argument is 0 for the icon view and icon URL, and 1 for the background
                // view and image URL further down.
                oiTask = new ObtenerImagenesNetAsyncTask(holder.icono, position,
                        0,
                        Manejador.instance().lista.get(position).getUrlIcon(), activity,
                        Manejador.instance().lista.get(position).getId());
                oiTask.execute(params);
            } else {
                bitmapIcono = Manejador.instance().lista.get(position).getReferenceIcono().get();
                // The stored reference exists but yields no bitmap, so the default logo fills the
                // view while the task fetches the icon again.
                if (bitmapIcono == null) {
                    holder.icono.setImageResource(R.drawable.icono_logo_default);
                    oiTask = new ObtenerImagenesNetAsyncTask(holder.icono, position,
                            0,
                            Manejador.instance().lista.get(position).getUrlIcon(), activity,
                            Manejador.instance().lista.get(position).getId());
                    oiTask.execute(params);
                } else {
                    holder.icono.setImageBitmap(null);
                    holder.icono.setImageBitmap(bitmapIcono);
                }
            }

            if (Manejador.instance().lista.get(position).getReferenceImagen() == null) {
                oiTask = new ObtenerImagenesNetAsyncTask(holder.fondo, position,
                        1,
                        Manejador.instance().lista.get(position).getUrlImagen(), activity,
                        Manejador.instance().lista.get(position).getId());
                oiTask.execute(params);
            } else {
                bitmapImagen = Manejador.instance().lista.get(position).getReferenceImagen().get();
                // Same fallback for the background: the default card image shows until the task
                // delivers a new bitmap.
                if (bitmapImagen == null) {
                    holder.fondo.setImageResource(R.drawable.img_tarjeta_default);
                    oiTask = new ObtenerImagenesNetAsyncTask(holder.fondo, position,
                            1,
                            Manejador.instance().lista.get(position).getUrlImagen(), activity,
                            Manejador.instance().lista.get(position).getId());
                    oiTask.execute(params);
                } else {
                    holder.fondo.setImageBitmap(null);
                    holder.fondo.setImageBitmap(bitmapImagen);
                }
            }

            // Both branches set a drawable, so a recycled holder never keeps the heart of the row
            // it showed before.
            if (Manejador.instance().lista.get(position).isSeguido()) {
                holder.corazon.setImageResource(R.drawable.corazon_rojo_tarjeta);
            } else {
                holder.corazon.setImageResource(R.drawable.corazon_gris_tarjeta);
            }

            holder.titulo.setText(Manejador.instance().lista.get(position).getTitulo());
            // The click listener reads the position back from this tag rather than from the method
            // parameter.
            holder.itemView.setTag(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogFragment dialogDetalle = new DialogDetalle();
                    FragmentManager fm = activity.getFragmentManager();

                    // The tag set at bind time is parsed back to an int and stored before the
                    // dialog is shown.
                    Manejador.instance().posicionListaPulsada = Integer.parseInt(v.getTag().toString());

                    dialogDetalle.show(fm, "Detalle ");

                }
            });

            // Recorded after binding so the next bind compares against it. For example, binding 5
            // then 6 picks the upward animation, and 6 then 4 the downward one.
            lastPosition = position;

            // A name search (type 5) goes on with the searched name, any other with idEmpFiltro.
            String[] id = {Manejador.instance().tipoUltimaConsulta == 5 ? Manejador.instance().nombreEmpresaFiltro
                    : String.valueOf(Manejador.instance().idEmpFiltro)};

            // Binding the last row starts the next load when hayMas is set. It repeats the last
            // query type with that argument. hayMas is cleared until that page comes, so binding
            // the last row again meanwhile starts no second task.
            if (position == Manejador.instance().lista.size() - 1) {
                if (Manejador.instance().hayMas) {
                    Manejador.instance().hayMas = false;
                    new ObtenerOfertasAsyncTask(activity,
                            Manejador.instance().tipoUltimaConsulta, id).execute();
                }
            }
        }
    }

    /**
     * Shows the RecyclerView and hides the empty text when the shared list has items, and does the
     * reverse when it is empty. If either view is not found in the activity, nothing changes.
     */
    public void cambiarListaVacia() {
        if (Manejador.instance().lista.size() > 0 && activity.findViewById(R.id.rv_fragment_card_large) != null
                && activity.findViewById(R.id.tv_vacio_large) != null) {
            activity.findViewById(R.id.rv_fragment_card_large).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.tv_vacio_large).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.rv_fragment_card_large) != null &&
                activity.findViewById(R.id.tv_vacio_large) != null) {
            activity.findViewById(R.id.rv_fragment_card_large).setVisibility(View.GONE);
            activity.findViewById(R.id.tv_vacio_large).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // isCambio is a one-shot flag. The first count query after it is set toggles the views and
        // clears it, so later queries skip the view lookups.
        if (Manejador.instance().isCambio) {
            Manejador.instance().isCambio = false;
            cambiarListaVacia();
        }
        // A null list counts as zero rows.
        if (Manejador.instance().lista != null) {
            size = Manejador.instance().lista.size();
        }
        return size;
    }

}
