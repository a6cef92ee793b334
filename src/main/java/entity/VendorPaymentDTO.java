/*
 * Wraps a vendor payment for listing, together with its vendor's full name and its expense
 * category's name. Every getter except those two hands the call through to the wrapped payment, so
 * those values follow that object.
 */
package entity;

import java.time.LocalDate;

import math.Decimal;

/**
 * A vendor payment with its vendor's name and its expense category's name, as the vendor pane lists it.
 */
public class VendorPaymentDTO {
	private final VendorPaymentDao payment;
	private final String vendorFullName;
	private final String expenseCategoryName;

	public VendorPaymentDTO(VendorPaymentDao payment, VendorDao vendor, String expenseCategoryName) {
		this.payment = payment;
		// The name is read once, here, so `vendor` must not be null. Later changes to the vendor
		// object do not reach this DTO.
		this.vendorFullName = vendor.getVendorFullName();
		this.expenseCategoryName = expenseCategoryName;
	}

	public Integer getPaymentId() {
		return payment.getPaymentId();
	}

	public Integer getVendorId() {
		return payment.getVendorId();
	}

	public String getVendorFullName() {
		return vendorFullName;
	}

	public LocalDate getPaymentDate() {
		return payment.getPaymentDate();
	}

	public Decimal getPaymentAmount() {
		return payment.getPaymentAmount();
	}

	public Integer getCheckNumber() {
		return payment.getCheckNumber();
	}

	public Integer getExpenseCategoryId() {
		return payment.getExpenseCategoryId();
	}

	public String getExpenseCategoryName() {
		return expenseCategoryName;
	}

	public String getVendorInvoiceNumber() {
		return payment.getVendorInvoiceNumber();
	}

	public String getPaymentMemo() {
		return payment.getPaymentMemo();
	}

	public String getForm1099() {
		return payment.getForm1099();
	}

	public String getForm1099Box() {
		return payment.getForm1099Box();
	}

	@Override
	public String toString() {
		// Relies on the payment's own toString for the payment part of the text.
		return "VendorPaymentDTO[" + payment + ", vendor=" + vendorFullName + "]";
	}
}
