/*
 * Shows followed companies as rows read from Manejador.instance().listaFavs. Each bind starts
 * ObtenerImagenesFavAsyncTask for the row icon, fills the title and, for followed items, a bell
 * with a notification count. A tap stores the row position in Manejador and opens
 * DialogDetalleFavs. Every count query also toggles between the list and an empty-state text.
 */
package es.obmerel.appunt.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.obmerel.appunt.R;
import es.obmerel.appunt.asynctask.ObtenerImagenesFavAsyncTask;
import es.obmerel.appunt.beans.Manejador;
import es.obmerel.appunt.beans.SortItem;
import es.obmerel.appunt.dialogs.DialogDetalleFavs;

import java.util.ArrayList;

public class SortItemAdapter extends RecyclerView.Adapter<SortItemAdapter.DataObjectHolder> {

    private ArrayList<SortItem> lista;
    private Activity activity;

    public SortItemAdapter(ArrayList<SortItem> myDataset, Activity activity) {
        this.activity = activity;
        this.lista = myDataset;
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        TextView titulo, notificaciones;
        ImageView icono, campana;

        public DataObjectHolder(View item) {
            super(item);

            titulo = (TextView) item.findViewById(R.id.tv_item_sort_titulo);
            notificaciones = (TextView) item.findViewById(R.id.tv_item_sort_not);
            icono = (ImageView) item.findViewById(R.id.iv_item_sort_icono);
            campana = (ImageView) item.findViewById(R.id.iv_item_sort_corazon);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_main_list_sort, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        // Read up front but only shown when the item is followed.
        int notificaciones = Manejador.instance().listaFavs.get(position).getnNotificaciones();
        String numNotif;
        String[] params = {};

        // A new icon task starts on every bind with mode 0 and the row position. There is no cache
        // check here.
        ObtenerImagenesFavAsyncTask oifTask = new ObtenerImagenesFavAsyncTask(holder.icono, position,
                0,
                activity
        );
        oifTask.execute(params);

        if (Manejador.instance().listaFavs.get(position).isSeguido()) {
            holder.campana.setImageResource(R.drawable.icono_notificaciones);
            // The count maps to text as follows. Zero gives empty text, 1 to 9 shows the digit at
            // size 20, and anything above 9 shows "+9" at size 14. For example, 12 becomes "+9".
            if (notificaciones == 0) {
                holder.notificaciones.setText("");
            } else if (notificaciones > 9) {
                numNotif = "+9";
                holder.notificaciones.setText(numNotif);
                holder.notificaciones.setTextSize(14);
            } else {
                numNotif = String.valueOf(notificaciones);
                holder.notificaciones.setText(numNotif);
                holder.notificaciones.setTextSize(20);
            }
        }

        holder.titulo.setText(Manejador.instance().listaFavs.get(position).getNombreEmpresa());
        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set at bind time gives the tapped position. The dialog's fragment tag
                // also includes it, so "Detalle3" is used for row 3.
                Manejador.instance().posicionListaFavs = Integer.valueOf(v.getTag().toString());
                DialogFragment dialogDetalle = new DialogDetalleFavs();
                FragmentManager fm = activity.getFragmentManager();
                dialogDetalle.show(fm, "Detalle" + v.getTag());
            }
        });
    }


    @Override
    public int getItemCount() {
        // Unlike LargeItemAdapter there is no one-shot flag, so the empty-state views are
        // rechecked on every count query while listaFavs is not null.
        int size = 0;
        if(Manejador.instance().listaFavs!=null) {
            cambiarListaVacia(activity);
            size = Manejador.instance().listaFavs.size();
        }
        return size;
    }

    /**
     * Makes the list visible and hides the empty text when listaFavs has items, and does the
     * reverse otherwise. It does nothing if either view is missing from the activity.
     */
    public void cambiarListaVacia(Activity activity) {
        if (Manejador.instance().listaFavs.size() > 0 && activity.findViewById(R.id.rv_fragment_card_sort) != null
                && activity.findViewById(R.id.tv_vacio_sort) != null) {
            activity.findViewById(R.id.rv_fragment_card_sort).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.tv_vacio_sort).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.rv_fragment_card_sort) != null &&
                activity.findViewById(R.id.tv_vacio_sort) != null) {
            activity.findViewById(R.id.rv_fragment_card_sort).setVisibility(View.GONE);
            activity.findViewById(R.id.tv_vacio_sort).setVisibility(View.VISIBLE);
        }
    }


}
