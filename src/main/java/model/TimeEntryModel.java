/*
 * Plain holder with getters and setters only. Callers fill in the employee and pay type records,
 * name parts, pay type and rate text, tip flags, stats and error text, and a table can bind to the
 * selection property.
 */
package model;

import entity.CompanyPayTypeDao;
import entity.EmployeeDao;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import timesheet.TimeSheetStats;

// All data needed for a row entry for timesheet line view
public class TimeEntryModel {

	private CompanyPayTypeDao cidao;
	private EmployeeDao edao;

	private String firstName;
	private String lastName;
	private String fullName;

	private int rowNo;
	/**
	 * Pay type, rate type and rate default to empty strings rather than null, while the name
	 * fields and errorDetails start as null.
	 */
	private String payTypeName = "";
	private String rateType = "";
	/**
	 * The rate is kept as text, so no number format is checked here.
	 */
	private String payRate = "";
	private boolean hasCashTips, hasPaycheckTips;

	/**
	 * One property per row, created with the object and never replaced, so a binding made through
	 * getSelected stays attached; it starts unchecked.
	 */
	private BooleanProperty selected = new SimpleBooleanProperty(false);
	private TimeSheetStats stat;
	private String errorDetails;	// one or more errors in input values

	/**
	 * Every field is filled through setters after construction.
	 */
	public TimeEntryModel() {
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

	public String getPayRate() {
		return payRate;
	}

	public void setPayRate(String payRate) {
		this.payRate = payRate;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public int getRowNo() {
		return rowNo;
	}

	public void setRowNo(int rowNo) {
		this.rowNo = rowNo;
	}

	public CompanyPayTypeDao getCidao() {
		return cidao;
	}

	public void setCidao(CompanyPayTypeDao cidao) {
		this.cidao = cidao;
	}

	public EmployeeDao getEdao() {
		return edao;
	}

	public void setEdao(EmployeeDao edao) {
		this.edao = edao;
	}

	public TimeSheetStats getStat() {
		return stat;
	}

	public void setStat(TimeSheetStats stat) {
		this.stat = stat;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	/**
	 * Returns the property itself, not its value; call get() on it for the boolean.
	 */
	public BooleanProperty getSelected() {
		return selected;
	}

	public boolean isHasCashTips() {
		return hasCashTips;
	}

	public void setHasCashTips(boolean hasCashTips) {
		this.hasCashTips = hasCashTips;
	}

	public boolean isHasPaycheckTips() {
		return hasPaycheckTips;
	}

	public void setHasPaycheckTips(boolean hasPaycheckTips) {
		this.hasPaycheckTips = hasPaycheckTips;
	}
	
	/**
	 * Includes the DAO, stats and property objects through their own toString output.
	 */
	@Override
	public String toString() {
		return "TimeEntryModel [cidao=" + cidao + ", edao=" + edao + ", firstName=" + firstName + ", lastName="
				+ lastName + ", fullName=" + fullName + ", rowNo=" + rowNo + ", payTypeName=" + payTypeName
				+ ", rateType=" + rateType + ", payRate=" + payRate + ", hasCashTips=" + hasCashTips
				+ ", hasPaycheckTips=" + hasPaycheckTips + ", selected=" + selected + ", stat=" + stat
				+ ", errorDetails=" + errorDetails + "]";
	}

}
