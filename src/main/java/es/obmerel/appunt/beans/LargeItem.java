/*
 * A plain mutable record for one offer-style entry: its id, title, description, company id and
 * name, notification count, follow and redeemed flags, category and province codes, an expiry date
 * and two parallel sets of image data (URI, URL, file name and a cached bitmap) for a main image
 * and an icon. Each field is read and written only through its own getter and setter, with no
 * checks or conversion. The detail dialog reads these entries from the shared list in Manejador to
 * fill its views and to choose its button labels and actions.
 */
package es.obmerel.appunt.beans;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

@SuppressWarnings("unused")
public class LargeItem {
	
	/**
	 * Passed to the image task and, as the offer id, to the redeem task in the detail dialog.
	 */
	private int id;
    private String titulo;
    private String descripcion;
    /**
     * Passed as the company id to the redeem task when the entry is redeemed.
     */
    private int idEmp;
	private String nombreEmpresa;
    private int nNotificaciones;
    /**
     * Picks the detail dialog's first button label and decides whether tapping it inserts or
     * removes a favourite.
     */
    private boolean seguido;
    private int categoria;
    private int provincia;
    private String uriImagen;
    private String uriIcon;
    /**
     * Kept as text and shown as-is after "Caduca el: ", so it is never parsed as a date here.
     */
    private String fCaducidad;
    /**
     * When true, the detail dialog labels its redeem button "Ya Canjeada" and only shows a toast
     * on tap.
     */
    private boolean canjeado;
    private String urlImagen;
    private String nombreImagen;
    private String urlIcon;
    private String nombreIcono;
    /**
     * The weak reference lets the bitmap be collected when nothing else holds it, so get() can
     * return null; the field itself is null until a setter runs.
     */
    private WeakReference<Bitmap> referenceImagen;
    private WeakReference<Bitmap> referenceIcono;
    
    
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public int getIdEmp() {
		return idEmp;
	}
	public void setIdEmp(int idEmp) {
		this.idEmp = idEmp;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public boolean isSeguido() {
		return seguido;
	}
	public void setSeguido(boolean seguido) {
		this.seguido = seguido;
	}
	public int getnNotificaciones() {
		return nNotificaciones;
	}
	public void setnNotificaciones(int nNotificaciones) {
		this.nNotificaciones = nNotificaciones;
	}
	public String getUriImagen() {
		return uriImagen;
	}
	public void setUriImagen(String uriImagen) {
		this.uriImagen = uriImagen;
	}
	public String getUriIcon() {
		return uriIcon;
	}
	public void setUriIcon(String uriIcon) {
		this.uriIcon = uriIcon;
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
	public String getfCaducidad() {
		return fCaducidad;
	}
	public void setfCaducidad(String fCaducidad) {
		this.fCaducidad = fCaducidad;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNombreImagen() {
		return nombreImagen;
	}
	public void setNombreImagen(String nombreImagen) {
		this.nombreImagen = nombreImagen;
	}
	public String getNombreIcono() {
		return nombreIcono;
	}
	public void setNombreIcono(String nombreIcono) {
		this.nombreIcono = nombreIcono;
	}
	public String getUrlImagen() {
		return urlImagen;
	}
	public void setUrlImagen(String urlImagen) {
		this.urlImagen = urlImagen;
	}
	public String getUrlIcon() {
		return urlIcon;
	}
	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}
	public WeakReference<Bitmap> getReferenceImagen() {
		return referenceImagen;
	}
	public void setReferenceImagen(WeakReference<Bitmap> referenceImagen) {
		this.referenceImagen = referenceImagen;
	}
	public WeakReference<Bitmap> getReferenceIcono() {
		return referenceIcono;
	}
	public void setReferenceIcono(WeakReference<Bitmap> referenceIcono) {
		this.referenceIcono = referenceIcono;
	}
	public String getNombreEmpresa() {
		return nombreEmpresa;
	}
	public void setNombreEmpresa(String nombreEmpresa) {
		this.nombreEmpresa = nombreEmpresa;
	}
	public boolean isCanjeado() {
		return canjeado;
	}
	public void setCanjeado(boolean canjeado) {
		this.canjeado = canjeado;
	}
	
	
}
