/*
 * Models one pairing of a company deduction with a tax in an exemption list. The pair's ids are
 * kept in the record, and the two display titles are kept in the model itself. Constructors either
 * wrap an existing record with both titles or create a new record from one id plus a tax or
 * deduction record.
 */
package model;

import entity.CompanyDeductionCategoryDao;
import entity.CompanyDeductionTaxExemptionDao;
import entity.CompanyTaxCategoryDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class CompanyDeductionTaxExemptionModel {
	private CompanyDeductionTaxExemptionDao dao;
	private String taxTitle;
	private String deductionTitle;
	/**
	 * Unlike the deduction category model, this flag is never copied to or from the record; it
	 * lives only here.
	 */
	private BooleanProperty selected = new SimpleBooleanProperty(false);
	
	public CompanyDeductionTaxExemptionModel() {
		this.dao = new CompanyDeductionTaxExemptionDao();
		taxTitle = "";
		deductionTitle ="";
	}
	
	/**
	 * Sets only taxTitle; deductionTitle stays null, unlike the no-argument constructor, which
	 * sets both titles to empty strings.
	 */
	public CompanyDeductionTaxExemptionModel(int deductionId, CompanyTaxCategoryDao c) {
		dao = new CompanyDeductionTaxExemptionDao(deductionId, c.getTaxId());
		taxTitle = c.getTaxTitle();
	}
	
	/**
	 * Mirror of the constructor above: only deductionTitle is set and taxTitle stays null; the two
	 * overloads differ only in the second parameter's type.
	 */
	public CompanyDeductionTaxExemptionModel(int taxId, CompanyDeductionCategoryDao d) {
		dao = new CompanyDeductionTaxExemptionDao(d.getDeductionId(), taxId);
		deductionTitle = d.getDeductionTitle();
	}
	
	public CompanyDeductionTaxExemptionModel(CompanyDeductionTaxExemptionDao dao, String deductionTitle, String taxTitle) {
		this.dao = dao;
		this.deductionTitle = deductionTitle;
		this.taxTitle = taxTitle;
	}

	public CompanyDeductionTaxExemptionDao getDao() {
		return dao;
	}

	public void setDao(CompanyDeductionTaxExemptionDao dao) {
		this.dao = dao;
	}

	public Integer getDeductionId() {
		return dao.getDeductionId();
	}

	public void setDeductionId(Integer deductionId) {
		Integer oldDeductionId = dao.getDeductionId();
		// Writes only when the ids differ or either one is null.
		if (oldDeductionId == null || deductionId == null || !deductionId.equals(oldDeductionId)) {
			dao.setDeductionId(deductionId);
		}
	}

	public String getTaxTitle() {
		return taxTitle;
	}

	public void setTaxTitle(String taxTitle) {
		this.taxTitle = taxTitle;
	}	
		
	public String getDeductionTitle() {
		return deductionTitle;
	}

	public void setDeductionTitle(String deductionTitle) {
		this.deductionTitle = deductionTitle;
	}

	public ObservableBooleanValue isSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected.set(selected);;
	}

	@Override
	public String toString() {
		// Only the tax title is appended; the deduction title is left out.
		return dao.toString() +", tax="+taxTitle;
	}
	
}
