package es.obmerel.appunt.beans;

/**
 * One row of the Lugares table. icon is a drawable resource id.
 */
public class LugaresItem {
	private String titulo;
	private int icon;
	private String url;
	private int id;
	
	public LugaresItem(String titulo, int icon, String url, int id) {
		this.titulo = titulo;
		this.icon = icon;
		this.url = url;
		this.id = id;
	}
	
	public String getTitulo() {
		return titulo;
	}
	public int getIcon() {
		return icon;
	}
	public String getUrl() {
		return url;
	}
	
}
