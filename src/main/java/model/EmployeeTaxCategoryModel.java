/*
 * Wraps an EmployeeTaxCategoryDao with a tax title and an observable selection flag. The
 * one-argument constructor starts a new DAO carrying the company category's tax id, while the
 * two-argument constructor adopts an existing DAO and takes only the title from the company
 * record.
 */
package model;

import entity.CompanyTaxCategoryDao;
import entity.EmployeeTaxCategoryDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class EmployeeTaxCategoryModel {

	private EmployeeTaxCategoryDao dao;
	private String taxTitle;
	/**
	 * No constructor sets this flag, so it starts false even when an existing DAO is adopted.
	 */
	private BooleanProperty selected = new SimpleBooleanProperty(false);
	
	public EmployeeTaxCategoryModel() {
		this.dao = new EmployeeTaxCategoryDao();
		this.taxTitle = "";
	}
	
	public EmployeeTaxCategoryModel(CompanyTaxCategoryDao ctc) {
		this.dao = new EmployeeTaxCategoryDao();
		this.dao.setTaxId(ctc.getTaxId());
		this.taxTitle = ctc.getTaxTitle();
	}	

	public EmployeeTaxCategoryModel(CompanyTaxCategoryDao ctc, EmployeeTaxCategoryDao dao) {
		this.dao = dao;		
		this.taxTitle = ctc.getTaxTitle();
	}	
	public EmployeeTaxCategoryDao getDao() {
		return dao;
	}

	public void setDao(EmployeeTaxCategoryDao dao) {
		this.dao = dao;
	}	
	
	public Integer getTaxId() {
		return dao.getTaxId();
	}

	public void setTaxId(Integer taxId) {
		Integer orig = dao.getTaxId();
		// The id is written through unless both ids are non-null and equal.
		if (orig == null || taxId == null || !taxId.equals(orig)) {
			dao.setTaxId(taxId);
		}
	}
	
	public Integer getEmployeeId() {
		return dao.getEmployeeId();
	}

	public void setEmployeeId(Integer employeeId) {
		Integer orig = dao.getEmployeeId();
		if (orig == null || employeeId == null || !employeeId.equals(orig)) {
			dao.setEmployeeId(employeeId);
		}
	}
	
	public String getTaxTitle() {
		return taxTitle;
	}

	public void setTaxTitle(String taxTitle) {
		this.taxTitle = taxTitle;
	}
	
	public ObservableBooleanValue isTaxSelected() {
		return selected;
	}
	
	public void setTaxSelected(Boolean b) {
		this.selected.set(b);
	}	

	@Override
	public String toString() {
		return dao.toString() + ", " + taxTitle;
	}
}
