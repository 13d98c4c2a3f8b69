/*
 * Holds one process-wide instance whose public fields carry state between screens and dialogs: the
 * offer and favourites lists, their adapters, the index of the row last tapped in each list, and
 * filter and paging flags. Dialogs read the list and its index at creation and again at click
 * time, so an index must still be valid for its list when either happens.
 */
package es.obmerel.appunt.beans;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import es.obmerel.appunt.adapters.LargeItemAdapter;
import es.obmerel.appunt.adapters.SortItemAdapter;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Manejador {

	private static Manejador obj = null;
	
	public ArrayList<LargeItem> lista;
	public RecyclerView.Adapter<LargeItemAdapter.DataObjectHolder> adaptadorLarge;
	public RecyclerView.Adapter<SortItemAdapter.DataObjectHolder> adaptadorSort;
	public ArrayList<SortItem> listaFavs;
	/**
	 * Index into lista that the detail dialog reads to pick its entry.
	 */
	public int posicionListaPulsada;
	/**
	 * Index into listaFavs that the favourites dialog reads, and the row it refreshes in
	 * adaptadorSort.
	 */
	public int posicionListaFavs;
	/**
	 * Set true while the favourites dialog is open; its "Volver" and "Ver Ofertas" buttons set it
	 * back to false.
	 */
	public EmpresaItem empresaItemDialog;
	public boolean isCambio=false;
	public boolean refrescar=false;
	public int tamListaActual=0;
	public boolean esDialogo;
	public int screenWidth;
	public int screenHeight;
	public int categoriaCombo;
	public int provinciaCombo;
	public boolean esEntrando;
	public boolean hayMas=false;
	/**
	 * Set to 1 together with idEmpFiltro when "Ver Ofertas" loads a single company's offers.
	 */
	public int tipoUltimaConsulta=0;
	public int idEmpFiltro=0;
	public String nombreEmpresaFiltro="";
	public  String codigo="";	
	public Context context;
	public boolean botonFlotantePulsado=false;
	public boolean layoutCentral;
	

	private Manejador(){
		categoriaCombo=0;
		provinciaCombo=0;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * all callers share one set of fields.
	 */
	public static Manejador instance() {
		if (obj == null) {
			obj = new Manejador();
		}
		return obj;
	}
	
}
