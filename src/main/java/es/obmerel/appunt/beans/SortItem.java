/*
 * A plain mutable record for one company row in the favourites list: company id and name, counts
 * of active offers and of notifications, province and category codes, an expiry date, image and
 * icon URIs, two weakly held bitmaps and a follow flag. Each field is read and written only
 * through its own getter and setter, with no checks. The favourites dialog reads entries from
 * Manejador.listaFavs to pick its labels, and resets the notification count after the company's
 * offers are opened.
 */
package es.obmerel.appunt.beans;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class SortItem {

	private int idEmp;
	private String nombreEmpresa;
	private int nOfertasActivas;
	/**
	 * Set to 0 by the favourites dialog's "Ver Ofertas" button, after which the matching row is
	 * redrawn.
	 */
	private int nNotificaciones;
	private int provincia;
	private int categoria;
	private String uriIcono;
	private String uriImagen;
	private String fCaducidad;
	/**
	 * Weak references let the bitmaps be collected when nothing else holds them, so get() can
	 * return null.
	 */
	private WeakReference<Bitmap> ReferenceIcono;
	private WeakReference<Bitmap> ReferenceImagen;
	/**
	 * Picks the favourites dialog's first button label and whether tapping it inserts or removes a
	 * favourite.
	 */
	private boolean seguido;
	
	
	public String getNombreEmpresa() {
		return nombreEmpresa;
	}
	public void setNombreEmpresa(String nombreEmpresa) {
		this.nombreEmpresa = nombreEmpresa;
	}
	public int getnNotificaciones() {
		return nNotificaciones;
	}
	public void setnNotificaciones(int nNotificaciones) {
		this.nNotificaciones = nNotificaciones;
	}
	public int getIdEmp() {
		return idEmp;
	}
	public void setIdEmp(int idEmp) {
		this.idEmp = idEmp;
	}
	public int getnOfertasActivas() {
		return nOfertasActivas;
	}
	public void setnOfertasActivas(int nOfertasActivas) {
		this.nOfertasActivas = nOfertasActivas;
	}
	public int getProvincia() {
		return provincia;
	}
	public void setProvincia(int provincia) {
		this.provincia = provincia;
	}
	public int getCategoria() {
		return categoria;
	}
	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}
	public String getUriIcono() {
		return uriIcono;
	}
	public void setUriIcono(String uriIcono) {
		this.uriIcono = uriIcono;
	}
	public String getUriImagen() {
		return uriImagen;
	}
	public void setUriImagen(String uriImagen) {
		this.uriImagen = uriImagen;
	}
	public String getfCaducidad() {
		return fCaducidad;
	}
	public void setfCaducidad(String fCaducidad) {
		this.fCaducidad = fCaducidad;
	}
	public boolean isSeguido() {
		return seguido;
	}
	public void setSeguido(boolean seguido) {
		this.seguido = seguido;
	}
	public WeakReference<Bitmap> getReferenceIcono() {
		return ReferenceIcono;
	}
	/**
	 * Assigns the capitalised field ReferenceIcono; the parameter differs from it only by case.
	 */
	public void setReferenceIcono(WeakReference<Bitmap> referenceIcono) {
		ReferenceIcono = referenceIcono;
	}
	public WeakReference<Bitmap> getReferenceImagen() {
		return ReferenceImagen;
	}
	/**
	 * Assigns the capitalised field ReferenceImagen in the same way.
	 */
	public void setReferenceImagen(WeakReference<Bitmap> referenceImagen) {
		ReferenceImagen = referenceImagen;
	}
	
	
	
	
}
