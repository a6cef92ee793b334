package model;

import base.DeductionMethod;

import entity.CompanyDeductionCategoryDao;
import entity.EmployeeDeductionCategoryDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;

import math.Decimal;

import util.Utils;

public class EmployeeDeductionCategoryModel {
	private EmployeeDeductionCategoryDao deductionDao;
	private String deductionTitle;
	private String deductionType;
	private BooleanProperty selected = new SimpleBooleanProperty(false);
	private String lastValue = "0.0000";
	private StringProperty deductionValue = new SimpleStringProperty("0.0000");

	private void addSelectedListener() {
		// The listener only affects the displayed text. The DAO value is left alone when the row
		// is deselected.
		selected.addListener((obj, oldValue, newValue) -> {
			// if its a variable deduction, skip the listener
			if (deductionType == null || deductionType.equals(DeductionMethod.Variable.desc))
				return;
			
			// if not selected, reset the value so it will indicate an invalid entry
			if (!newValue) {
				// The value to restore is taken from the DAO, not from the text shown, so an
				// unsaved edit is replaced when the row is selected again.
				lastValue = deductionDao.getDeductionValueQ1() == null ? "0.0000" 
						: deductionDao.getDeductionValueQ1().toString();
				deductionValue.set("0.0000");
			} else {// restore the value to last setting
				deductionValue.set(lastValue);
			}
		});
	}
	
	/**
	 * A selected row whose type is not Variable must hold positive numeric text. An empty type
	 * counts as not Variable.
	 */
	public boolean isDeductionValueValid() {
		// if its not selected, return valid
		if (!selected.get())
			return true;
		// a variable deduction needs no numeric value
		if (deductionType != null && !deductionType.equals(DeductionMethod.Variable.desc)) {
			if (!Utils.isNumericPositive(deductionValue.get())) {
				return false;
			}
			return true;
		}
		return true;
	}

	public EmployeeDeductionCategoryModel() {
		this.deductionDao = new EmployeeDeductionCategoryDao();
		this.deductionTitle = "";
		this.deductionType = "";
		addSelectedListener();
	}

	public EmployeeDeductionCategoryModel(CompanyDeductionCategoryDao cf) {
		this.deductionDao = new EmployeeDeductionCategoryDao();
		this.deductionDao.setDeductionId(cf.getDeductionId());
		this.deductionTitle = cf.getDeductionTitle();
		this.deductionType = cf.getDeductionMethod();
		this.deductionValue.set(deductionDao.getDeductionValueQ1() == null ? "0.0000"
				: deductionDao.getDeductionValueQ1().toString());
		addSelectedListener();
	}

	public EmployeeDeductionCategoryModel(CompanyDeductionCategoryDao cf, EmployeeDeductionCategoryDao dao) {
		this.deductionDao = dao;
		this.deductionTitle = cf.getDeductionTitle();
		this.deductionType = cf.getDeductionMethod();
		this.deductionValue.set(deductionDao.getDeductionValueQ1() == null ? "0.0000"
				: deductionDao.getDeductionValueQ1().toString());
		// selected is set before the listener is added, so no change event fires during
		// construction.
		this.selected.set(true);
		addSelectedListener();
	}

	/**
	 * @return the dao
	 */
	public EmployeeDeductionCategoryDao getDao() {
		return deductionDao;
	}

	/**
	 * @param dao the dao to set
	 */
	public void setDao(EmployeeDeductionCategoryDao dao) {
		this.deductionDao = dao;
	}

	/**
	 * @return the deductionId
	 */
	public Integer getDeductionId() {
		return this.deductionDao.getDeductionId();
	}

	/**
	 * @param deductionId the deductionId to set
	 */
	public void setDeductionId(Integer deductionId) {
		Integer id = deductionDao.getDeductionId();
		// Equal non-null ids skip the write.
		if (id == null || deductionId == null || !deductionId.equals(id))
			this.deductionDao.setDeductionId(deductionId);
	}

	/**
	 * @return the employeeId
	 */
	public Integer getEmployeeId() {
		return this.deductionDao.getEmployeeId();
	}

	/**
	 * @param employeeId the employeeId to set
	 */
	public void setEmployeeId(Integer employeeId) {
		Integer id = deductionDao.getEmployeeId();
		if (id == null || employeeId == null || !employeeId.equals(id))
			this.deductionDao.setEmployeeId(employeeId);
	}

	/**
	 * @return the deductionTitle
	 */
	public String getDeductionTitle() {
		return deductionTitle;
	}

	/**
	 * @param deductionTitle the deductionTitle to set
	 */
	public void setDeductionTitle(String deductionTitle) {
		this.deductionTitle = deductionTitle;
	}

	/**
	 * @return the deductionType
	 */
	public String getDeductionType() {
		return deductionType;
	}

	/**
	 * @param deductionType the deductionType to set
	 */
	public void setDeductionType(String deductionType) {
		this.deductionType = deductionType;
	}

	/**
	 * @return the deductionValue
	 */
	public String getDeductionValue() {
		return Utils.DecimalToString(this.deductionDao.getDeductionValueQ1());
	}

	/**
	 * @param deductionValue the deductionValue to set
	 */
	public void setDeductionValue(Decimal deductionValue) {
		Decimal d = deductionDao.getDeductionValueQ1();
		// The values are compared with compareTo, so 1.50 and 1.5 count as equal and nothing is
		// written. This overload never updates the displayed text.
		if (d == null || deductionValue == null || deductionValue.compareTo(d) != 0)
			this.deductionDao.setDeductionValueQ1(deductionValue);
	}

	public void setDeductionValue(String value) {
		// "Percentage" types are parsed as rates and every other type as amounts. Both the
		// displayed text and the DAO are updated.
		Decimal d = "Percentage".equalsIgnoreCase(deductionType) ? Utils.stringToRate(value) : Utils.stringToAmount(value);
		deductionValue.set(value);
		this.deductionDao.setDeductionValueQ1(d);
	}

	public StringProperty deductionValueProperty() {
		return this.deductionValue;
	}

	/**
	 * @return the selected boolean property
	 */
	public BooleanProperty selectedProperty() {
		return this.selected;
	}

	/**
	 * @return the selected state as an observable value
	 */
	public ObservableBooleanValue isSelected() {
		return this.selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(Boolean selected) {
		this.selected.set(selected);
	}

	@Override
	public String toString() {
		return deductionDao.toString() + ", " + deductionTitle + ", " + deductionType;
	}
}
