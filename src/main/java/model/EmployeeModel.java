/*
 * Wraps an EmployeeDao with an observable selection flag that views can bind to.
 */
package model;

import entity.EmployeeDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class EmployeeModel {

	private EmployeeDao dao;
	private BooleanProperty selected = new SimpleBooleanProperty(false);
	
	public EmployeeModel() {
		this.dao = new EmployeeDao();
	}
	
	public EmployeeModel(EmployeeDao dao) {
		this.dao = dao;
	}
	
	public EmployeeDao getDao() {
		return dao;
	}

	public void setDao(EmployeeDao dao) {
		this.dao = dao;
	}	
	
	/**
	 * Yields an empty string when no DAO is set; otherwise the first and last names are joined by
	 * one space.
	 */
	public String getEmployeeName() {
		if (dao == null) {
			return "";
		}
		return dao.getFirstName() + " " + dao.getLastName();
	}
	
	public ObservableBooleanValue isSelected() {
		return selected;
	}
	
	public void setSelected(Boolean b) {
		this.selected.set(b);
	}
}
