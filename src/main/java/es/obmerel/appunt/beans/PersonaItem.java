/*
 * Mutable four-field bean, filled through setters before it is sent. Each field is null until set,
 * and no setter checks its value, so an empty mail or address passes through unchanged.
 */
package es.obmerel.appunt.beans;

/**
 * Profile sent to the server on registration: name, mail, gender and address.
 */
public class PersonaItem {
	private String nombre;
	private String mail;
	private String sexo;
	private String direccion;
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getSexo() {
		return sexo;
	}
	public void setSexo(String sexo) {
		this.sexo = sexo;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	
}
