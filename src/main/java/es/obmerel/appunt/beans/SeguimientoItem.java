/*
 * Pairs a company id with a person id in a plain mutable holder.
 */
package es.obmerel.appunt.beans;

public class SeguimientoItem {
	private int idEmp;
	private int idPer;
	
	public int getIdEmp() {
		return idEmp;
	}
	public void setIdEmp(int idEmp) {
		this.idEmp = idEmp;
	}
	public int getIdPer() {
		return idPer;
	}
	public void setIdPer(int idPer) {
		this.idPer = idPer;
	}
	
}
