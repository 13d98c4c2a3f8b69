/*
 * Lists LugaresItem entries as rows with an icon resource and a title. Tapping a row opens
 * WebActivity with that item's URL in the "url" extra. The adapter holds the list passed to its
 * constructor, so later changes to that list are what it binds.
 */
package es.obmerel.appunt.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.obmerel.appunt.R;
import es.obmerel.appunt.activities.WebActivity;
import es.obmerel.appunt.beans.LugaresItem;

import java.util.ArrayList;

public class LugaresItemAdapter extends RecyclerView.Adapter<LugaresItemAdapter.DataObjectHolder> {

    private ArrayList<LugaresItem> lista;
    private Activity activity;

    /**
     * The list is kept by reference, not copied. It must not be null, since getItemCount calls
     * size() on it.
     */
    public LugaresItemAdapter(ArrayList<LugaresItem> myDataset, Activity activity) {
        lista = myDataset;
        this.activity = activity;
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        TextView titulo;
        ImageView icono;

        public DataObjectHolder(View item) {
            super(item);

            titulo = (TextView) item.findViewById(R.id.tv_item_lugares_titulo);
            icono = (ImageView) item.findViewById(R.id.iv_item_lugares_icono);

        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_main_list_lugares, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        // getIcon() is passed to setImageResource, so it must be a drawable resource id.
        holder.icono.setImageResource(lista.get(position).getIcon());
        holder.titulo.setText(lista.get(position).getTitulo());
        // The listener reads the position back from this tag when tapped and looks up the URL at
        // that moment, using the list as it is then.
        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebActivity.class);
                int pos = Integer.parseInt(v.getTag().toString());
                intent.putExtra("url", lista.get(pos).getUrl());
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return lista.size();
    }
}
