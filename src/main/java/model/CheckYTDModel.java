/*
 * Holds year-to-date totals for one pay check in pairs: a Prev value from before this check, and a
 * running value that includes it. Callers set the dollar totals directly. The four sick and
 * vacation hour totals can instead be derived by the update methods, which add this check's hours
 * to the matching Prev value. init zeroes every field and runs from the constructor, so no field
 * starts null.
 */
package model;

import base.Consts;

import java.math.RoundingMode;

import math.Decimal;

public class CheckYTDModel {

	/**
	 * Each Prev field is the base that its matching YTD field is built on; set it before calling
	 * the matching update method.
	 */
	private Decimal grossPayYTDPrev;	
	private Decimal grossPayYTD;	
	private Decimal taxYTDPrev;
	private Decimal taxYTD;
	private Decimal deductionYTDPrev;	
	private Decimal deductionYTD;	
	private Decimal netpayYTDPrev;
	private Decimal netpayYTD;
	private Decimal sickHoursEarnedYTD;
	private Decimal sickHoursEarnedYTDPrev;
	private Decimal sickHoursUsedYTD;
	private Decimal sickHoursUsedYTDPrev;
	private Decimal vacationHoursEarnedYTD;
	private Decimal vacationHoursEarnedYTDPrev;
	private Decimal vacationHoursUsedYTD;
	private Decimal vacationHoursUsedYTDPrev;
	/**
	 * Zeroed as a dollar amount with the other money fields; no method here derives it.
	 */
	private Decimal omittedGrossAmt;
	
	public CheckYTDModel() {
		init();
	}
	
	/**
	 * Money fields take ZeroDollar and hour fields take ZeroQty; it is public, so a caller can
	 * reset an instance for another check.
	 */
	public void init() {
		grossPayYTDPrev = Consts.ZeroDollar;
		grossPayYTD     = Consts.ZeroDollar;
		taxYTDPrev      = Consts.ZeroDollar;
		taxYTD          = Consts.ZeroDollar;
		deductionYTDPrev = Consts.ZeroDollar;
		deductionYTD     = Consts.ZeroDollar;
		netpayYTDPrev   = Consts.ZeroDollar;
		netpayYTD       = Consts.ZeroDollar;
		sickHoursEarnedYTD = Consts.ZeroQty;
		sickHoursEarnedYTDPrev = Consts.ZeroQty;
		sickHoursUsedYTD = Consts.ZeroQty;
		sickHoursUsedYTDPrev = Consts.ZeroQty;
		vacationHoursEarnedYTD = Consts.ZeroQty;
		vacationHoursEarnedYTDPrev = Consts.ZeroQty;
		vacationHoursUsedYTD = Consts.ZeroQty;
		vacationHoursUsedYTDPrev = Consts.ZeroQty;
		omittedGrossAmt = Consts.ZeroDollar;
	}
	
	public Decimal getDeductionYTDPrev() {
		return deductionYTDPrev;
	}
	public void setDeductionYTDPrev(Decimal deductionYTDPrev) {
		this.deductionYTDPrev = deductionYTDPrev;
	}
	public Decimal getDeductionYTD() {
		return deductionYTD;
	}
	public void setDeductionYTD(Decimal deductionYTD) {
		this.deductionYTD = deductionYTD;
	}
	public Decimal getGrossPayYTDPrev() {
		return grossPayYTDPrev;
	}	
	public void setGrossPayYTDPrev(Decimal grossPayYTDPrev) {
		this.grossPayYTDPrev = grossPayYTDPrev;
	}
	
	public Decimal getGrossPayYTD() {
		return grossPayYTD;
	}
	
	public void setGrossPayYTD(Decimal grossPayYTD) {
		this.grossPayYTD = grossPayYTD;
	}
	
	public Decimal getTaxYTDPrev() {
		return taxYTDPrev;
	}
	
	public void setTaxYTDPrev(Decimal taxYTDPrev) {
		this.taxYTDPrev = taxYTDPrev;
	}

	public Decimal getTaxYTD() {
		return taxYTD;
	}
	
	public void setTaxYTD(Decimal taxYTD) {
		this.taxYTD = taxYTD;
	}

	public Decimal getNetpayYTDPrev() {
		return netpayYTDPrev;
	}
	
	public void setNetpayYTDPrev(Decimal netpayYTDPrev) {
		this.netpayYTDPrev = netpayYTDPrev;
	}
	
	public Decimal getNetpayYTD() {
		return netpayYTD;
	}
	
	public void setNetpayYTD(Decimal netpayYTD) {
		this.netpayYTD = netpayYTD;
	}

	public Decimal getOmittedGrossAmt() {
		return omittedGrossAmt;
	}

	public void setOmittedGrossAmt(Decimal omittedGrossAmt) {
		this.omittedGrossAmt = omittedGrossAmt;
	}

	public Decimal getSickHoursEarnedYTD() {
		return sickHoursEarnedYTD;
	}

	public void setSickHoursEarnedYTD(Decimal sickHoursEarnedYTD) {
		this.sickHoursEarnedYTD = sickHoursEarnedYTD;
	}

	public Decimal getSickHoursEarnedYTDPrev() {
		return sickHoursEarnedYTDPrev;
	}

	public void setSickHoursEarnedYTDPrev(Decimal sickHoursEarnedYTDPrev) {
		this.sickHoursEarnedYTDPrev = sickHoursEarnedYTDPrev;
	}

	public Decimal getSickHoursUsedYTD() {
		return sickHoursUsedYTD;
	}

	public void setSickHoursUsedYTD(Decimal sickHoursUsedYTD) {
		this.sickHoursUsedYTD = sickHoursUsedYTD;
	}

	public Decimal getSickHoursUsedYTDPrev() {
		return sickHoursUsedYTDPrev;
	}

	public void setSickHoursUsedYTDPrev(Decimal sickHoursUsedYTDPrev) {
		this.sickHoursUsedYTDPrev = sickHoursUsedYTDPrev;
	}

	public Decimal getVacationHoursEarnedYTD() {
		return vacationHoursEarnedYTD;
	}

	public void setVacationHoursEarnedYTD(Decimal vacationHoursEarnedYTD) {
		this.vacationHoursEarnedYTD = vacationHoursEarnedYTD;
	}

	public Decimal getVacationHoursEarnedYTDPrev() {
		return vacationHoursEarnedYTDPrev;
	}

	public void setVacationHoursEarnedYTDPrev(Decimal vacationHoursEarnedYTDPrev) {
		this.vacationHoursEarnedYTDPrev = vacationHoursEarnedYTDPrev;
	}

	public Decimal getVacationHoursUsedYTD() {
		return vacationHoursUsedYTD;
	}

	public void setVacationHoursUsedYTD(Decimal vacationHoursUsedYTD) {
		this.vacationHoursUsedYTD = vacationHoursUsedYTD;
	}

	public Decimal getVacationHoursUsedYTDPrev() {
		return vacationHoursUsedYTDPrev;
	}

	public void setVacationHoursUsedYTDPrev(Decimal vacationHoursUsedYTDPrev) {
		this.vacationHoursUsedYTDPrev = vacationHoursUsedYTDPrev;
	}
	
	/**
	 * Always recomputes from Prev instead of adding to the current value, so two calls with the
	 * same hours give the same result rather than double. Example: Prev 40.25 plus 3.33335 hours
	 * is 43.58335, rounded half up to four places as 43.5834. A null Prev stored through the
	 * setter makes this throw NullPointerException.
	 */
	public void updateVacationHoursEarnedYTD(Decimal hours) {
		vacationHoursEarnedYTD = vacationHoursEarnedYTDPrev.add(hours).setScale(4, RoundingMode.HALF_UP);
	}
	
	/**
	 * Same rule for used vacation hours: Prev 10 plus 8 gives 18.0000, and a second call with 4
	 * replaces that with 14.0000 instead of adding to 18.
	 */
	public void updateVacationHoursUsedYTD(Decimal hours) {
		vacationHoursUsedYTD = vacationHoursUsedYTDPrev.add(hours).setScale(4, RoundingMode.HALF_UP);
	}
	
	/**
	 * Same rule for earned sick hours: Prev plus hours, rounded half up to four places.
	 */
	public void updateSickHoursEarnedYTD(Decimal hours) {
		sickHoursEarnedYTD = sickHoursEarnedYTDPrev.add(hours).setScale(4, RoundingMode.HALF_UP);
	}
	
	/**
	 * Same rule for used sick hours; the result overwrites any value a setter stored earlier.
	 */
	public void updateSickHoursUsedYTD(Decimal hours) {
		sickHoursUsedYTD = sickHoursUsedYTDPrev.add(hours).setScale(4, RoundingMode.HALF_UP);
	}
	
	@Override
	public String toString() {
		return "CheckYTDModel [grossPayYTDPrev=" + grossPayYTDPrev + ", grossPayYTD=" + grossPayYTD + ", taxYTDPrev="
				+ taxYTDPrev + ", taxYTD=" + taxYTD + ", deductionYTDPrev=" + deductionYTDPrev + ", deductionYTD="
				+ deductionYTD + ", netpayYTDPrev=" + netpayYTDPrev + ", netpayYTD=" + netpayYTD
				+ ", sickHoursEarnedYTD=" + sickHoursEarnedYTD + ", sickHoursEarnedYTDPrev=" + sickHoursEarnedYTDPrev
				+ ", sickHoursUsedYTD=" + sickHoursUsedYTD + ", sickHoursUsedYTDPrev=" + sickHoursUsedYTDPrev
				+ ", vacationHoursEarnedYTD=" + vacationHoursEarnedYTD + ", vacationHoursEarnedYTDPrev="
				+ vacationHoursEarnedYTDPrev + ", vacationHoursUsedYTD=" + vacationHoursUsedYTD
				+ ", vacationHoursUsedYTDPrev=" + vacationHoursUsedYTDPrev + ", omittedGrossAmt=" + omittedGrossAmt
				+ "]";
	}
	
}
