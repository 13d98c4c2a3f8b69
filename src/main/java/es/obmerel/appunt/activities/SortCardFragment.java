/*
 * Favorites tab. onCreate puts a new empty list in Manejador.listaFavs and starts
 * ObtenerFavoritosAsyncTask. onCreateView then builds a vertical RecyclerView whose
 * SortItemAdapter wraps that same list. Because the fragment lifecycle runs onCreate before
 * onCreateView, the list exists when the adapter is built. The adapter is published in
 * Manejador.adaptadorSort for other code to reach.
 */
package es.obmerel.appunt.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import es.obmerel.appunt.R;
import es.obmerel.appunt.adapters.SortItemAdapter;
import es.obmerel.appunt.asynctask.ObtenerFavoritosAsyncTask;
import es.obmerel.appunt.beans.Manejador;

import java.util.ArrayList;

public class SortCardFragment extends Fragment {

    public SortCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] args = {};
        // The list is replaced on each creation, so an adapter that wrapped the previous list no
        // longer sees this one.
        Manejador.instance().listaFavs = new ArrayList<>();
        ObtenerFavoritosAsyncTask ofvAsyncTask = new ObtenerFavoritosAsyncTask(getActivity(), args);
        ofvAsyncTask.execute(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout layout =
                (LinearLayout) inflater.inflate(R.layout.fragment_card_sort, container, false);

        RecyclerView mRecyclerView =
                (RecyclerView) layout.findViewById(R.id.rv_fragment_card_sort);

        RecyclerView.LayoutManager mLayoutManager;

        mLayoutManager = new LinearLayoutManager(getActivity());

        Manejador handler = Manejador.instance();


        // layoutCentral ends up true here whatever its earlier value.
        if (handler.layoutCentral == false) {
            //si esta en sortlayout
            handler.layoutCentral = true;
        }


        RecyclerView.Adapter<SortItemAdapter.DataObjectHolder> mAdapter;

        mAdapter = new SortItemAdapter(Manejador.instance().listaFavs, getActivity());


        mRecyclerView.setLayoutManager(mLayoutManager);
        // MainActivity's page-0 handler checks this field and listaFavs for null before using
        // them.
        Manejador.instance().adaptadorSort = mAdapter;
        mRecyclerView.setAdapter(mAdapter);
        return layout;
    }
}
