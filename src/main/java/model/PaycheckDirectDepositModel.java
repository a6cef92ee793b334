/*
 * Exposes a direct-deposit DTO read-only for a paycheck list, adding a JavaFX selection flag that
 * starts false and that views can observe or change.
 */
package model;

import entity.PaycheckDirectDepositDTO;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

import math.Decimal;

/**
 * PaycheckDirectDepositModel class - model/controller for PaycheckDirectDeposit Class (view bean)
 *
 */
public class PaycheckDirectDepositModel {
	private PaycheckDirectDepositDTO dto;
	private BooleanProperty selected = new SimpleBooleanProperty(false);

	public PaycheckDirectDepositModel() {
		this.dto = new PaycheckDirectDepositDTO();
	}
	
	public PaycheckDirectDepositModel(PaycheckDirectDepositDTO dto) {
		this.dto = dto;
	}
	
	public Integer getCheckId() {
		return dto.getCheckId();
	}

	public Integer getEmployeeId() {
		return dto.getEmployeeId();
	}

	public String getEmployeeName() {
		// First and last name joined by one space; a null part appears as the text null.
		return dto.getFirstName() + " " + dto.getLastName();
	}

	public LocalDate getPayDate() {
		return dto.getPayDate();
	}

	public Decimal getNetPay() {
		return dto.getNetPay();
	}

	public String getBankAccountType() {
		return dto.getBankAccountType();
	}

	public String getBankAccountNumber() {
		return dto.getBankAccountNumber();
	}

	public String getBankRoutingNumber() {
		return dto.getBankRoutingNumber();
	}

	/**
	 * Returns the live property itself, so bound views see every later setIsSelected change.
	 */
	public ObservableBooleanValue isSelected() {
		return selected;
	}

	/**
	 * The Boolean is unboxed for set, so null must not be passed.
	 */
	public void setIsSelected(Boolean value) {
		selected.set(value);
	}

	@Override
	public String toString() {
		return dto.toString() + ", selected=" + selected;
	}

}
