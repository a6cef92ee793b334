/*
 * Pairs an EmployeePayTypeDao with the pay type name and rate type copied from a
 * CompanyPayTypeDao, an observable selected flag and the rate as editable text. For per-hour rate
 * types, a listener blanks the rate text when the row is deselected and restores the saved value
 * when it is selected again. setPayRate is the path that updates the text and the DAO rate
 * together.
 */
package model;

import base.Consts;
import base.PayRateTypeEnum;

import entity.CompanyPayTypeDao;
import entity.EmployeePayTypeDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import math.Decimal;

import util.Utils;

public class EmployeePayTypeModel {

	private EmployeePayTypeDao dao;
	private String payTypeName;
	private String rateType;
	
	private static Decimal zeroRate = Consts.ZeroDollar;
	
	private String prevRate = "0.0000";
	private BooleanProperty selected = new SimpleBooleanProperty(false);
	private StringProperty rate = new SimpleStringProperty(prevRate);
	
	/**
	 * Unselected rows pass, as do rows whose rate type is null or Variable; every other row needs
	 * rate text that Utils.isNumericPositive accepts.
	 */
	public boolean isRateValid() {
		if (!selected.get()) {
			return true;
		} else if (rateType == null || rateType.equals(PayRateTypeEnum.Variable.desc)) {
			return true;
		} else {
			return Utils.isNumericPositive(rate.get());  
		}
	}
	
	private void initListeners() {
		selected.addListener((observable, oldVal, newVal) -> {
            // Only per-hour pay types react, so other types keep their rate text when toggled.
            if (rateType == null || !rateType.equals(PayRateTypeEnum.PerHour.desc)) {
            	return;
            }
            if (newVal) {
            	rate.set(prevRate);
            } else {
            	// The saved value comes from the DAO's stored rate, not from the edited text, so
            	// reselecting restores whatever the DAO last held.
            	prevRate = dao.getPayRate() ==  null ? "0.0000" : dao.getPayRate().toString();
            	rate.set("0.0000");
            }
        });		
	}
	
	public EmployeePayTypeModel() {
		this.dao = new EmployeePayTypeDao();
		// A new assignment starts with a zero rate and empty name and rate type.
		dao.setPayRate(zeroRate);
		this.payTypeName = "";
		this.rateType = "";
		initListeners();
	}
	
	public EmployeePayTypeModel(CompanyPayTypeDao csp) {
		this.dao = new EmployeePayTypeDao();
		this.dao.setPayTypeId(csp.getPayTypeId());
		this.dao.setPayRate(zeroRate);
		this.payTypeName = csp.getPayTypeName();
		this.rateType = csp.getRateType();
		initListeners();		
	}	

	public EmployeePayTypeModel(CompanyPayTypeDao csp, EmployeePayTypeDao dao) {
		this.dao = dao;		
		this.payTypeName = csp.getPayTypeName();
		this.rateType = csp.getRateType();
		// Rate text mirrors the stored rate, or 0.0000 when it is null, and the row starts
		// selected; these sets run before initListeners, so the listener does not fire for them.
		this.rate.set(this.dao.getPayRate() ==  null ? "0.0000" : this.dao.getPayRate().toString());
		this.selected.set(true);
		initListeners();		
	}	
	public EmployeePayTypeDao getDao() {
		return dao;
	}

	public void setDao(EmployeePayTypeDao dao) {
		this.dao = dao;
	}	
	
	public Integer getPayTypeId() {
		return dao.getPayTypeId();
	}

	public void setPayTypeId(Integer payTypeId) {
		Integer orig = dao.getPayTypeId();
		// The id is written through unless both ids are non-null and equal, so a null on either
		// side always results in a write.
		if (orig == null || payTypeId == null || !payTypeId.equals(orig)) {
			dao.setPayTypeId(payTypeId);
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
	
	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getRateType() {
		return rateType;
	}

	public void setRateType(String rateType) {
		this.rateType = rateType;
	}

	public StringProperty payRateProperty() {
		return rate;
	}

	/**
	 * Writing the rate property directly would change only the text; this method also converts the
	 * text and stores it in the DAO.
	 */
	public void setPayRate(String rate) {
		this.rate.set(rate);
		this.dao.setPayRate(Utils.stringToDecimal(rate));
	}	
	
	public BooleanProperty selectedProperty() {
		return selected;
	}

	public boolean isSelected() {
		return selected.get();
	}

	public void setSelected(boolean b) {
		this.selected.set(b);
	}

	@Override
	public String toString() {
		return "EmployeePayTypeModel [dao=" + dao + ", payTypeName=" + payTypeName + ", rateType=" + rateType
				+ ", prevRate=" + prevRate + ", selected=" + selected + ", rate=" + rate + "]";
	}	
}
