/*
 * Holds which sheet column supplies each timesheet value, plus two string settings and a
 * hidden-row flag. It is serializable so the mapping can be saved and reloaded, while per-session
 * state (row range, file name, unsaved flag, validity) stays transient. Most setters record edits
 * in the unsaved flag. validateTemplate runs fixIndex on every column and then decides validity,
 * publishing it through both a plain boolean and a JavaFX property that UI code can bind to. The
 * *Col accessors hand out the resulting column indexes.
 */
package timesheet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javafx.beans.property.SimpleBooleanProperty;

public class TimeSheetTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	String maxHours;

	String minNetPay;

	/**
	 * Defaults to true for a newly built template; a deserialized template gets the saved value
	 * instead.
	 */
	boolean skipHiddenRows = true;

	TimeSheetColumn fullName;
	TimeSheetColumn firstName;
	TimeSheetColumn lastName;

	TimeSheetColumn payType;
	TimeSheetColumn payRate;
	TimeSheetColumn payQty;
	TimeSheetColumn cashTips;
	TimeSheetColumn paycheckTips;
	TimeSheetColumn deduction1;
	TimeSheetColumn deduction2;
	TimeSheetColumn overtimeHours;
	TimeSheetColumn overtimeRate;

	/**
	 * Transient, so every deserialized template starts with this false, whatever it was when
	 * written.
	 */
	private transient boolean unsaved = false;

	private transient String firstRow;

	private transient String lastRow;

	private transient String timeSheetFileName;

	/**
	 * Transient, so a deserialized template counts as invalid until validateTemplate runs again.
	 */
	private transient boolean valid = false;

	/**
	 * Mirrors valid for JavaFX bindings; it only stays in step when changed through setValid.
	 */
	private transient SimpleBooleanProperty validProperty = new SimpleBooleanProperty(valid);

	/**
	 * Maps a number to a column letter: cols[1] is "A" and cols[3] is "C". Position 0 holds an
	 * empty string so numbers line up with letters, and only A to S are covered.
	 */
	public static final transient String[] cols = { "", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S" };

	/**
	 * Deserialization skips transient fields and their initializers, so validProperty would be
	 * null here. Recreating it after defaultReadObject keeps setValid from failing and starts it
	 * false, matching the restored valid.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		validProperty = new SimpleBooleanProperty(valid);
	}

	/**
	 * Gives every mapping its own fresh column object, so validateTemplate can call fixIndex and
	 * index on each one without null checks; the template starts invalid.
	 */
	public TimeSheetTemplate() {
		fullName = new TimeSheetColumn();
		firstName = new TimeSheetColumn();
		lastName = new TimeSheetColumn();
		payType = new TimeSheetColumn();
		payRate = new TimeSheetColumn();
		payQty = new TimeSheetColumn();
		cashTips = new TimeSheetColumn();
		paycheckTips = new TimeSheetColumn();
		deduction1 = new TimeSheetColumn();
		deduction2 = new TimeSheetColumn();
		overtimeHours = new TimeSheetColumn();
		overtimeRate = new TimeSheetColumn();
		setValid(false);
	}

	public String getMaxHours() {

		return maxHours;
	}

	/**
	 * Setting unsaved lets callers see an edit made since setUnsaved(false) last cleared the flag.
	 */
	public void setMaxHours(String maxHours) {
		this.unsaved = true;
		this.maxHours = maxHours;
	}

	public String getMinNetPay() {
		return minNetPay;
	}

	public void setMinNetPay(String minNetPay) {
		this.unsaved = true;
		this.minNetPay = minNetPay;
	}

	public boolean isSkipHiddenRows() {
		return skipHiddenRows;
	}

	public void setSkipHiddenRows(boolean skipHiddenRows) {
		this.unsaved = true;
		this.skipHiddenRows = skipHiddenRows;
	}

	public TimeSheetColumn getFullName() {
		return fullName;
	}

	public void setFullName(TimeSheetColumn fullName) {
		this.unsaved = true;
		this.fullName = fullName;
	}

	public TimeSheetColumn getFirstName() {
		return firstName;
	}

	public void setFirstName(TimeSheetColumn firstName) {
		this.unsaved = true;
		this.firstName = firstName;
	}

	public TimeSheetColumn getLastName() {
		return lastName;
	}

	public void setLastName(TimeSheetColumn lastName) {
		this.unsaved = true;
		this.lastName = lastName;
	}

	public TimeSheetColumn getPayType() {
		return payType;
	}

	public void setPayType(TimeSheetColumn payType) {
		this.unsaved = true;
		this.payType = payType;
	}

	public TimeSheetColumn getPayRate() {
		return payRate;
	}

	public void setPayRate(TimeSheetColumn payRate) {
		this.unsaved = true;
		this.payRate = payRate;
	}

	public TimeSheetColumn getPayQty() {
		return payQty;
	}

	public void setPayQty(TimeSheetColumn payQty) {
		this.unsaved = true;
		this.payQty = payQty;
	}

	public TimeSheetColumn getCashTips() {
		return cashTips;
	}

	public void setCashTips(TimeSheetColumn cashTips) {
		this.unsaved = true;
		this.cashTips = cashTips;
	}

	public TimeSheetColumn getPaycheckTips() {
		return paycheckTips;
	}

	public void setPaycheckTips(TimeSheetColumn paycheckTips) {
		this.unsaved = true;
		this.paycheckTips = paycheckTips;
	}

	public TimeSheetColumn getDeduction1() {
		return deduction1;
	}

	public void setDeduction1(TimeSheetColumn deduction1) {
		this.unsaved = true;
		this.deduction1 = deduction1;
	}

	public TimeSheetColumn getDeduction2() {
		return deduction2;
	}

	public void setDeduction2(TimeSheetColumn deduction2) {
		this.unsaved = true;
		this.deduction2 = deduction2;
	}

	public TimeSheetColumn getOvertimeHours() {
		return overtimeHours;
	}

	public void setOvertimeHours(TimeSheetColumn overtimeHours) {
		this.overtimeHours = overtimeHours;
	}

	public TimeSheetColumn getOvertimeRate() {
		return overtimeRate;
	}

	public void setOvertimeRate(TimeSheetColumn overtimeRate) {
		this.overtimeRate = overtimeRate;
	}

	public boolean isUnsaved() {
		return unsaved;
	}

	public void setUnsaved(boolean unsaved) {
		this.unsaved = unsaved;
	}

	public String getFirstRow() {
		return firstRow;
	}

	public void setFirstRow(String firstRow) {
		this.firstRow = firstRow;
	}

	public String getLastRow() {
		return lastRow;
	}

	public void setLastRow(String lastRow) {
		this.lastRow = lastRow;
	}

	public String getTimeSheetFileName() {
		return timeSheetFileName;
	}

	public void setTimeSheetFileName(String timeSheetFileName) {
		this.timeSheetFileName = timeSheetFileName;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Updates the field and the JavaFX property together, so code bound to validProperty sees the
	 * same value that isValid returns.
	 */
	public void setValid(boolean v) {
		this.valid = v;
		validProperty.set(v);
	}

	public SimpleBooleanProperty validProperty()
	{
		return validProperty;
	}
	/**
	 * Every column's fixIndex runs first, so the index() checks below see each column after it. A
	 * negative index counts as unmapped. The template is valid only with payQty mapped and either
	 * fullName or both firstName and lastName. Example: fullName -1, firstName 0, lastName 1,
	 * payQty 4 gives true; fullName -1, firstName 0, lastName -1 gives false.
	 */
	public boolean validateTemplate() {
		fullName.fixIndex();
		firstName.fixIndex();
		lastName.fixIndex();
		payType.fixIndex();
		payRate.fixIndex();
		payQty.fixIndex();
		cashTips.fixIndex();
		paycheckTips.fixIndex();
		deduction1.fixIndex();
		deduction2.fixIndex();
		overtimeHours.fixIndex();
		overtimeRate.fixIndex();

		if (fullName.index() < 0 && (firstName.index() < 0 || lastName.index() < 0)) {
			setValid(false);
		} else if (payQty.index() < 0) {
			setValid(false);
		} else {
			setValid(true);
		}
		return valid;
	}

	/**
	 * Returns the column's current index without calling fixIndex, so it matches the last
	 * validateTemplate unless that column was changed since.
	 */
	public int fullNameCol() {
		return fullName.index();
	}

	public int firstNameCol() {
		return firstName.index();
	}

	public int lastNameCol() {
		return lastName.index();
	}

	public int cashTipsCol() {
		return cashTips.index();
	}

	public int paycheckTipsCol() {
		return paycheckTips.index();
	}

	public int payTypeCol() {
		return payType.index();
	}

	public int payRateCol() {
		return payRate.index();
	}

	public int payQtyCol() {
		return payQty.index();
	}

	public int deduction1Col() {
		return deduction1.index();
	}

	public int deduction2Col() {
		return deduction2.index();
	}

	public int overtimeHoursCol() {
		return overtimeHours.index();
	}

	public int overtimeRateCol() {
		return overtimeRate.index();
	}
}
