/*
 * Wraps a company deduction category record for the UI. Every getter and setter except the
 * selection ones passes straight through to the record. An observable selection flag mirrors the
 * record's active flag.
 */
package model;

import entity.CompanyDeductionCategoryDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class CompanyDeductionCategoryModel {
	private CompanyDeductionCategoryDao dao;
	/**
	 * Starts false; only the record constructor and setDeductionSelected sync it, so setDao leaves
	 * it holding the previous record's state.
	 */
	private BooleanProperty deductionSelected = new SimpleBooleanProperty(false);
		
	public CompanyDeductionCategoryModel() {
		// The new empty record's active flag is not read, so the selection flag stays false.
		dao = new CompanyDeductionCategoryDao();
	}

	public CompanyDeductionCategoryModel(CompanyDeductionCategoryDao dao) {
		this.dao = dao;
		this.deductionSelected.setValue(dao.getIsDeductionActive());
	}

	public CompanyDeductionCategoryDao getDao() {
		return dao;
	}

	public void setDao(CompanyDeductionCategoryDao dao) {
		this.dao = dao;
	}

	public Integer getDeductionId() {
		return dao.getDeductionId();
	}

	public void setDeductionId(Integer deductionId) {
		Integer oldDeductionId = dao.getDeductionId();
		// Writes only when the id changes or either side is null; for example, old 5 and new 5
		// skips the write, while old 5 and new null clears it.
		if (oldDeductionId == null || deductionId == null || !deductionId.equals(oldDeductionId)) {
			dao.setDeductionId(deductionId);
		}
	}

	public String getDeductionTitle() {
		return dao.getDeductionTitle();
	}

	public void setDeductionTitle(String deductionTitle) {
		dao.setDeductionTitle(deductionTitle);
	}

	public String getPaidBy() {
		return dao.getPaidBy();
	}

	public void setPaidBy(String paidBy) {
		dao.setPaidBy(paidBy);
	}

	public String getAbbreviation() {
		return dao.getAbbreviation();
	}

	public void setAbbreviation(String abbreviation) {
		dao.setAbbreviation(abbreviation);
	}

	public String getDeductionMethod() {
		return dao.getDeductionMethod();
	}

	public void setDeductionMethod(String deductionMethod) {
		dao.setDeductionMethod(deductionMethod);		
	}
		
	/**
	 * Returns the property itself, so a table cell can bind to it or listen for changes.
	 */
	public ObservableBooleanValue isDeductionSelected() {
		return deductionSelected;
	}

	/**
	 * Updates the property first, then the record, keeping the two in step.
	 */
	public void setDeductionSelected(Boolean selected) {
		this.deductionSelected.set(selected);
		dao.setIsDeductionActive(selected);
	}
	
	@Override
	public String toString() {
		return dao.toString() + ", selected=" + deductionSelected;
	}
	
}
