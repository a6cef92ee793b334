/*
 * Holds the fields of an annual state tax form and computes its balance and tax total. Most
 * amounts have a Decimal setter and, for several, a String overload that parses a non-empty value
 * with Decimal.of and stores null for an empty one. calcTaxBalanceDue should run after taxAmt4 and
 * any deposit, penalty and interest are set, since it derives taxDue, taxRefundAmt, balance and
 * taxTotal from them.
 */
package model.form;

import math.Decimal;

import util.Utils;

public class StateAnnualForm1606Model {
	private String year;
	private String companyName;
	private String address1;
	private String address2;
	private String fein;
	private String sein;
	private Decimal taxAmt1;
	private Decimal taxAmt2;
	private Decimal taxAmt3;
	private Decimal taxAmt4;
	private Decimal taxRefundAmt;
	private Decimal taxDepositAmt;
	private Decimal taxDue;
	private Decimal taxPenalty;
	private Decimal taxInterest;
	private Decimal balance;
	private Decimal taxTotal;
	private Decimal incomeTotal;
	private int numOfEmployees;
	private String title;

	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getFein() {
		return fein;
	}
	public void setFein(String fein) {
		this.fein = fein;
	}
	public String getSein() {
		return sein;
	}
	public void setSein(String sein) {
		this.sein = sein;
	}
	public Decimal getTaxAmt1() {
		return taxAmt1;
	}
	public void setTaxAmt1(Decimal taxAmt1) {
		this.taxAmt1 = taxAmt1;
	}
	public Decimal getTaxAmt2() {
		return taxAmt2;
	}
	public void setTaxAmt2(Decimal taxAmt2) {
		this.taxAmt2 = taxAmt2;
	}
	public Decimal getTaxAmt3() {
		return taxAmt3;
	}
	public void setTaxAmt3(Decimal taxAmt3) {
		this.taxAmt3 = taxAmt3;
	}
	public Decimal getTaxAmt4() {
		return taxAmt4;
	}
	public void setTaxAmt4(Decimal taxAmt4) {
		this.taxAmt4 = taxAmt4;
	}
	public Decimal getTaxRefundAmt() {
		return taxRefundAmt;
	}
	public void setTaxRefundAmt(Decimal taxRefundAmt) {
		this.taxRefundAmt = taxRefundAmt;
	}
	public Decimal getTaxDepositAmt() {
		return taxDepositAmt;
	}
	public void setTaxDepositAmt(Decimal taxDepositAmt) {
		this.taxDepositAmt = taxDepositAmt;
	}
	public Decimal getTaxDue() {
		return taxDue;
	}
	public void setTaxDue(Decimal taxDue) {
		this.taxDue = taxDue;
	}
	public Decimal getTaxPenalty() {
		return taxPenalty;
	}
	public void setTaxPenalty(Decimal taxPenalty) {
		this.taxPenalty = taxPenalty;
	}
	public Decimal getTaxInterest() {
		return taxInterest;
	}
	public void setTaxInterest(Decimal taxInterest) {
		this.taxInterest = taxInterest;
	}
	public Decimal getBalance() {
		return balance;
	}
	public void setBalance(Decimal balance) {
		this.balance = balance;
	}
	public Decimal getTaxTotal() {
		return taxTotal;
	}
	public void setTaxTotal(Decimal taxTotal) {
		this.taxTotal = taxTotal;
	}
	public Decimal getIncomeTotal() {
		return incomeTotal;
	}
	public void setIncomeTotal(Decimal incomeTotal) {
		this.incomeTotal = incomeTotal;
	}
	public int getNumOfEmployees() {
		return numOfEmployees;
	}
	public void setNumOfEmployees(int numOfEmployees) {
		this.numOfEmployees = numOfEmployees;
	}
	// Convenience methods
	public void setTaxAmt1(String lineValue) {
		if (!Utils.isEmpty(lineValue)) {
			this.taxAmt1 = Decimal.of(lineValue);
		} else {
			this.taxAmt1 = null;
		}
	}
	public void setTaxAmt2(String lineValue) {
		if (!Utils.isEmpty(lineValue)) {
			this.taxAmt2 = Decimal.of(lineValue);
		} else {
			this.taxAmt2 = null;
		}
	}
	public void setTaxAmt3(String lineValue) {
		if (!Utils.isEmpty(lineValue)) {
			this.taxAmt3 = Decimal.of(lineValue);
		} else {
			this.taxAmt3 = null;
		}
	}
	public void setTaxAmt4(String lineValue) {
		if (!Utils.isEmpty(lineValue)) {
			this.taxAmt4 = Decimal.of(lineValue);
		} else {
			this.taxAmt4 = null;
		}
	}
	public void setTaxDepositAmt(String lineValue) {
		if (!Utils.isEmpty(lineValue)) {
			this.taxDepositAmt = Decimal.of(lineValue);
		} else {
			this.taxDepositAmt = null;
		}
	}
	public void setTaxPenalty(String lineValue) {
		if (!Utils.isEmpty(lineValue)) {
			this.taxPenalty = Decimal.of(lineValue);
		} else {
			this.taxPenalty = null;
		}
	}
	public void setTaxInterest(String lineValue) {
		if (!Utils.isEmpty(lineValue)) {
			this.taxInterest = Decimal.of(lineValue);
		} else {
			this.taxInterest = null;
		}
	}
	public void setIncomeTotal(String lineValue) {
		if (!Utils.isEmpty(lineValue)) {
			this.incomeTotal = Decimal.of(lineValue);
		} else {
			this.incomeTotal = null;
		}
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Does nothing when taxAmt4 is null. Example: taxAmt4 500 and deposits 600 give taxDue 0 and a
	 * refund of 100; deposits 300 give taxDue 200 and no refund. With no deposit, taxDue equals
	 * taxAmt4 and taxRefundAmt is left as it was.
	 */
	public void calcTaxBalanceDue() {
		if (taxAmt4 == null) {
			return;
		}
		taxDue = taxAmt4;
		if (taxDepositAmt != null) {
			if (taxAmt4.compareTo(taxDepositAmt) >= 0) {
				taxDue = taxAmt4.subtract(taxDepositAmt);
				taxRefundAmt = null;
			} else {
				taxDue = Decimal.ZERO;
				taxRefundAmt = taxDepositAmt.subtract(taxAmt4);
			}
		}
		// Balance is the tax due plus penalty and interest, each skipped when null; with taxDue
		// 200, penalty 10 and interest 5 the balance is 215.
		balance = taxDue;
		if (taxPenalty != null) {
			balance = balance.add(taxPenalty);
		}
		if (taxInterest != null) {
			balance = balance.add(taxInterest);
		}
		// Sums the four tax amounts with null ones counted as zero, for example 100, null, 150 and
		// 200 give 450.
		taxTotal = taxAmt1 == null ? Decimal.ZERO : taxAmt1;
		taxTotal = taxAmt2 == null ? taxTotal : taxTotal.add(taxAmt2);
		taxTotal = taxAmt3 == null ? taxTotal : taxTotal.add(taxAmt3);
		taxTotal = taxAmt4 == null ? taxTotal : taxTotal.add(taxAmt4);
	}
}
