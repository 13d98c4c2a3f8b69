package es.obmerel.appunt.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import es.obmerel.appunt.R;
import es.obmerel.appunt.adapters.LargeItemAdapter;
import es.obmerel.appunt.beans.Manejador;

/**
 * Fragment que muestra en una lista los elementos del LargeItemAdapter
 *
 */
public class LargeCardFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private FloatingActionButton buttonSubir;
    private boolean llave = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The button lives in the host activity's layout. A fragment restored with its activity is
        // created before that layout is set, so the button is looked up here, once it is there.
        buttonSubir = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_card_large, container, false);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_fragment_card_large);

        // The listener is set only on this instance's first onCreateView. It reads the
        // mRecyclerView field, so after the view is recreated it scrolls the newest list.
        if (!llave) {
            llave = true;
            buttonSubir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls the list back to the first item.
                    LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    llm.smoothScrollToPosition(mRecyclerView, null, 0);
                    //indica que se ha pulsado el boton flotante
                    Manejador.instance().botonFlotantePulsado = true;
                }
            });
        }

        // The button shows once the list is scrolled down and hides again at its top.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.canScrollVertically(-1)) {
                    buttonSubir.show();
                } else {
                    buttonSubir.hide();
                }
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.Adapter<LargeItemAdapter.DataObjectHolder> mAdapter = new LargeItemAdapter(getActivity());
        // Each new view replaces the adapter kept in Manejador with its own.
        Manejador.instance().adaptadorLarge = mAdapter;
        mRecyclerView.setAdapter(mAdapter);

        return layout;
    }

}
