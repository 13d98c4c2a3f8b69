/*
 * Lists the saved places. Each time its view is created, the list is read through
 * InterfazSqlLugares and given to a LugaresItemAdapter inside a vertical RecyclerView. The list is
 * read only in onCreateView, so changes to the saved places show up only when the view is built
 * again.
 */
package es.obmerel.appunt.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.obmerel.appunt.R;
import es.obmerel.appunt.adapters.LugaresItemAdapter;
import es.obmerel.appunt.bbdd.InterfazSqlLugares;
import es.obmerel.appunt.beans.LugaresItem;

import java.util.ArrayList;

/**
 * Gestion de la lista con los lugares guardados
 */
public class LugaresCardFragment extends Fragment {

    /**
     * This only calls the superclass; the fragment keeps no state between view creations.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The interface is opened, read and disconnected before returning. A null list becomes an
     * empty list, so the adapter always gets a non-null list.
     */
    private ArrayList<LugaresItem> getDataSet() {
        InterfazSqlLugares ifLugares = new InterfazSqlLugares(getActivity());
        ArrayList<LugaresItem> lista = ifLugares.getListaLugares();
        ifLugares.desconectar();
        if(lista == null){
            lista = new ArrayList<>();
        }
        return lista;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so it is cast directly. attachToRoot is
        // false because the fragment manager adds the view to the container.
        RecyclerView mRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_card_lugares, container, false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ArrayList<LugaresItem> lista = getDataSet();
        // The adapter holds the list read just above. Places saved later are not shown until the
        // view is created again.
        RecyclerView.Adapter<LugaresItemAdapter.DataObjectHolder> mAdapter = new LugaresItemAdapter(lista,getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        return mRecyclerView;
    }
}
