/*
 * Holds invoice amounts as Decimal values and also accepts them as text, stripping separator
 * characters before parsing. Subtotal, tax and payment are replaced on each call, while the three
 * fee fields add each new amount to the running total. Text that still fails Utils.isNumeric is
 * logged, and the field keeps its previous value.
 */
package model;

import base.Consts;

import log.PrsLogger;

import math.Decimal;

import util.Utils;

public class Invoice {

	private static PrsLogger logger = PrsLogger.getLogger(Invoice .class);
	
	private String invoiceNumber;
	private String taxCode;
	private Decimal subTotal;
	private Decimal payment;
	private Decimal tax;
	private Decimal installFee;
	private Decimal miscFee;
	private Decimal merchantFee;

	public String getInvoiceNumber() {
		return invoiceNumber;
	}
	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}
	public String getTaxCode() {
		return taxCode;
	}
	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}
	public Decimal getSubTotal() {
		return subTotal;
	}
	public void setSubTotal(Decimal subt) {
		this.subTotal = subt;
	}	
	public void setSubTotal(String subtText) {
		
		// The character class removes apostrophes, commas, spaces and the letter T, so "1,234.50"
		// becomes "1234.50"; the repeated characters inside the brackets change nothing.
		String t = subtText.replaceAll("[',', 'T']", "");
		
		// When the text is rejected, subTotal is left as it was, which may still be null.
		if (Utils.isNumeric(t)) {
			this.subTotal = Decimal.of(t);
		} else {
			logger.error("Invalid subtotal text:" + subtText);
		}
	}
	public Decimal getPayment() {
		return payment;
	}
	
	/**
	 * There is no Decimal overload for payment, and null text is not checked here, so replaceAll
	 * on null throws a NullPointerException.
	 */
	public void setPayment(String payment) {
		String t = payment.replaceAll("[',', 'T']", "");
		if (Utils.isNumeric(t)) {
			this.payment = Decimal.of(t);
		} else {
			logger.error("Invalid payment text:" + payment);
		}
	}	
	public Decimal getTax() {
		return tax;
	}
	public void setTax(Decimal tax) {
		this.tax = tax;
	}
	public void setTax(String taxText) {
		
		String t = taxText.replaceAll("[',', 'T']", "");
		if (Utils.isNumeric(t)) {
			this.tax = Decimal.of(t);
		} else {
			logger.error("Invalid tax text:" + taxText);
		}
	}	
	public Decimal getInstallFee() {
		return installFee;
	}
	public void setInstallFee(Decimal installFee) {
		this.installFee = installFee;
	}
	public Decimal getMiscFee() {
		return miscFee;
	}
	public void setMiscFee(Decimal miscFee) {
		this.miscFee = miscFee;
	}
	public Decimal getMerchantFee() {
		return merchantFee;
	}
	public void setMerchantFee(Decimal merchantFee) {
		this.merchantFee = merchantFee;
	}
	
	/**
	 * A null fee is ignored; otherwise the total starts from Consts.Zero and accumulates, so calls
	 * with 10 and then 5 leave 15.
	 */
	public void addInstallFee(Decimal fee) {
		if (fee == null) {
			return;
		}
		if (installFee == null) {
			installFee = Consts.Zero;
		}
		installFee = installFee.add(fee);
	}

	public void addInstallFee(String feeText) {
		if (feeText == null) {
			return;
		}
		// The total is set to zero before the text is parsed, so rejected text still turns a null
		// fee into zero.
		if (installFee == null) {
			installFee = Consts.Zero;
		}
		String t = feeText.replaceAll("[',', 'T']", "");
		if (Utils.isNumeric(t)) {
			installFee = installFee.add(Decimal.of(t));
		} else {
			logger.error("Invalid install fee text:" + feeText);
		}
	}
	
	public void addMiscFee(Decimal fee) {
		if (fee == null) {
			return;
		}
		if (miscFee == null) {
			miscFee = Consts.Zero;
		}
		miscFee = miscFee.add(fee);
	}
	
	public void addMiscFee(String feeText) {
		if (feeText == null) {
			return;
		}
		if (miscFee == null) {
			miscFee = Consts.Zero;
		}
		// Uses the same stripping as the other setters; "2,000" adds 2000 to the misc fee total.
		String t = feeText.replaceAll("[',', 'T']", "");
		if (Utils.isNumeric(t)) {
			miscFee = miscFee.add(Decimal.of(t));
		} else {
			logger.error("Invalid install fee text:" + feeText);
		}
	}
	
	public void addMerchantFee(Decimal fee) {
		if (fee == null) {
			return;
		}
		if (merchantFee == null) {
			merchantFee = Consts.Zero;
		}
		merchantFee = merchantFee.add(fee);
	}

	public void addMerchantFee(String feeText) {
		if (feeText == null) {
			return;
		}
		if (merchantFee == null) {
			merchantFee = Consts.Zero;
		}
		// As with the other fees, numeric text is added to the existing total instead of replacing
		// it.
		String t = feeText.replaceAll("[',', 'T']", "");
		if (Utils.isNumeric(t)) {
			merchantFee = merchantFee.add(Decimal.of(t));
		} else {
			logger.error("Invalid install fee text:" + feeText);
		}
	}
	
	@Override
	public String toString() {
		return  "invoice #=" + invoiceNumber + ", taxCode=" + taxCode + ", subtotal" + subTotal + ", tax="
	           + tax + ", installFee=" + installFee + ", miscFee=" + miscFee + ", payment" + payment;
	}
}
