/*
 * Mutable holder for one company. Each field starts at the Java default, 0 for the ints and null
 * for the Strings, and is filled through its setter. Only the implicit no-argument constructor is
 * available, so a getter called before its setter returns that default, and nothing checks that
 * provincia lies inside the array it indexes.
 */
package es.obmerel.appunt.beans;

/**
 * Company shown by DialogDetalleFavs, as the server sends it. provincia is a position in
 * provincias_array; noa is the company's count of active offers.
 */
public class EmpresaItem {
	private int id;
	private String nombre;
	private String telefono;
	private String mail;
	private String direccion;
	private int categoria;
	private int provincia;
	private String urlAsociada;
	private String descripcion;
	/**
	 * Kept as text, unlike the int id and provincia, so any numeric use of it needs parsing first.
	 */
	private String noa;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}
	public int getProvincia() {
		return provincia;
	}
	public void setProvincia(int provincia) {
		this.provincia = provincia;
	}
	public String getUrlAsociada() {
		return urlAsociada;
	}
	public void setUrlAsociada(String urlAsociada) {
		this.urlAsociada = urlAsociada;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getNoa() {
		return noa;
	}
	public void setNoa(String noa) {
		this.noa = noa;
	}
	
}
