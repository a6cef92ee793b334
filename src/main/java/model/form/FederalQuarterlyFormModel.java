/*
 * Builds the figures for a quarterly federal payroll tax form for the company held in GLB.COMPANY.
 * The constructor copies the company's identity and the tax year. A caller then sets the quarter
 * and calls retrieveData, which queries DbService over that quarter's dates and fills wages,
 * withholding, social security and Medicare amounts, monthly liabilities and an adjustment. Most
 * Decimal setters round to two places, and the wage setters also derive their withheld amounts
 * from Consts rates, so later steps rely on those side effects. Deposit, balance due and
 * overpayment come afterwards from setTotalDeposit, which reads the total through
 * getTotalTaxAfterAdjustment.
 */
package model.form;

import base.Consts;
import base.FederalDepositFrequencyEnum;
import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.CompanyDao;
import entity.PayPeriodPaycheckSumDTO;
import entity.PayPeriodTaxCategorySumDTO;
import entity.PayPeriodTaxSumByMonthDTO;
import entity.PayPeriodUncollectedFICADTO;
import entity.form.EmployeeGrossPaySumDTO;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import log.PrsLogger;

import math.Decimal;

import model.GLB;

import util.Utils;

public class FederalQuarterlyFormModel {
	private static PrsLogger logger = PrsLogger.getLogger(FederalQuarterlyFormModel.class);
	
	/**
	 * Month/day start and end of each quarter, indexed by quarter - 1; retrieveData appends "/" +
	 * year to get the strings it hands to Utils.stringToLocalDate.
	 */
	private final String[][] quarterRanges = new String[][]{
		{"01/01", "03/31"}, // Q1
		{"04/01", "06/30"}, // Q2
		{"07/01", "09/30"}, // Q3
		{"10/01", "12/31"}  // Q4
		};
		
	private String year;
	private String companyName;
	private String address1;
	private String city;
	private String state;
	private String zipCode;
	private String fein;
	/**
	 * Expected to be 1 to 4; the default 0 makes retrieveData return without loading anything.
	 */
	private int quarter;
	private int totalEmployees;
	private Decimal wages;
	private Decimal federalWithheld;
	private Decimal wagesWithheldMonth1;
	private Decimal wagesWithheldMonth2;
	private Decimal wagesWithheldMonth3;
	private Decimal ssWages;
	private Decimal ssWagesWithheld;
	private Decimal ssTips;
	private Decimal ssTipsWithheld;
	private Decimal medicareWages;
	private Decimal medicareWagesWithheld;
	private Decimal medicareExcessWages;
	private Decimal medicareExcessWagesWithheld;
	private Decimal totalTaxBeforeAdjustment;
	/**
	 * During retrieveData this holds the sum of the monthly liabilities;
	 * getTotalTaxAfterAdjustment later overwrites it with before-adjustment total plus all
	 * adjustments.
	 */
	private Decimal totalTaxAfterAdjustment;
	private Decimal adjustment;
	/**
	 * Nothing in this class assigns this except its setter, so it stays null unless a caller
	 * enters it.
	 */
	private Decimal sickPayAdjustment;
	private Decimal tipsAdjustment;
	private Decimal totalDeposit;
	private Decimal overpayment;
	private int overpaymentRefundOption;
	private Decimal balanceDue;
	private String yourName;
	private String yourTitle;
	private FederalDepositFrequencyEnum depositFrequency;
	private boolean flattenedForm = false;

	private List<PayPeriodTaxCategorySumDTO> taxCategorySums = null;
	/**
	 * Rebuilt on each retrieveData call from taxCategorySums, keyed by tax id; if an id repeats,
	 * the later row wins.
	 */
	private HashMap<Integer, PayPeriodTaxCategorySumDTO> taxSumsById = null;
	private PayPeriodPaycheckSumDTO paycheckSum = null;
	
	/**
	 * GLB.COMPANY must already hold a company, since each getter is called on it directly.
	 */
	public FederalQuarterlyFormModel() {
		CompanyDao company = GLB.COMPANY;
		setCompanyName(company.getCompanyName());
		setAddress1(company.getAddress1());
		setCity(company.getCity());
		setState(company.getState());
		setZipCode(company.getZipCode());
		setFein(company.getFederalEmployerIdNumber());
		setYear(String.valueOf(Consts.taxyear));
	}
	
	/**
	 * Loads every computed line for the quarter; the steps run in order because later ones read
	 * fields set by earlier ones, for example the adjustment needs the social security, Medicare
	 * and federal amounts.
	 */
	public void retrieveData() {
		if (quarter <= 0 || quarter > 4) {
			return;
		}
		// For quarter 2 this yields "04/01/" + year through "06/30/" + year.
		LocalDate startDate = Utils.stringToLocalDate(quarterRanges[quarter - 1][0] + "/" + year);
		LocalDate endDate = Utils.stringToLocalDate(quarterRanges[quarter - 1][1] + "/" + year);
		
		// Data for line 1.
		totalEmployees = DbService.getInstance().findPayPeriodTotalEmployees(startDate, endDate);

		// Get the tax sums needed for the form
		taxCategorySums = DbService.getInstance().findPayPeriodTaxCategorySum(startDate, endDate);
		paycheckSum = DbService.getInstance().findPayPeriodPaycheckSum(startDate, endDate);

		// Find the uncollected employee fica where we put our adjustments
		PayPeriodUncollectedFICADTO uncollectedFica = DbService.getInstance().findPayPeriodUncollectedFICA(startDate, endDate);
		// A zero adjustment is stored as null, so the null checks in the adjustment and total
		// calculations skip it.
		if (uncollectedFica != null && uncollectedFica.getAdjustment() != null && uncollectedFica.getAdjustment().compareTo(Decimal.ZERO) != 0) {
			tipsAdjustment = uncollectedFica.getAdjustment();
		} else {
			tipsAdjustment = null;
		}
		logger.info("tax records=" + (taxCategorySums != null ? taxCategorySums.size() : 0));

		taxSumsById = new HashMap<Integer, PayPeriodTaxCategorySumDTO>();
		// A null result from the query is treated as an empty list, leaving taxSumsById empty and
		// every line below at zero.
		for (PayPeriodTaxCategorySumDTO taxSum : taxCategorySums != null ? taxCategorySums : new ArrayList<PayPeriodTaxCategorySumDTO>()) {
			taxSumsById.put(taxSum.getTaxId(), taxSum);
		}
		
		PayPeriodTaxCategorySumDTO taxSum;
		// Line 2
		if ((taxSum = taxSumsById.get(TaxBaseCategory.FederalIncomeTax.ID)) != null) {
			setWages(taxSum.getTaxableAmount());
			setFederalWithheld(taxSum.getTaxAmount());
		} else {
			// A missing federal income tax category means no such tax was recorded for the
			// quarter, so both amounts show zero rather than null.
			setWages(Consts.ZeroDollar);
			setFederalWithheld(Consts.ZeroDollar);
		}
		// Line 5a
		if ((taxSum = taxSumsById.get(TaxBaseCategory.SSTaxEmployee.ID)) != null) {
			// Line 5a col 1
			setSsWages(taxSum.getTaxableAmount());
			// Line 5b col 1
			setSsTips(paycheckSum.getSsTips());
			// Tips are reported separately, so they are taken out of the taxable wages; setSsWages
			// then recomputes ssWagesWithheld on the reduced figure. With 10,000 taxable and 1,000
			// tips, wages become 9,000.
			if (ssTips != null && ssWages != null) {
				setSsWages(ssWages.subtract(ssTips));
			}
		} else {
			setSsWages(Consts.ZeroDollar);
			setSsTips(Consts.ZeroDollar);
		}
		// Line 5c
		if ((taxSum = taxSumsById.get(TaxBaseCategory.MedicareTaxEmployee.ID)) != null) {
			// Line 5c col 1
			setMedicareWages(taxSum.getTaxableAmount());
		} else {
			setMedicareWages(Consts.ZeroDollar);
		}
		
		// Sum of the monthly tax liabilities in the quarter
		totalTaxAfterAdjustment = Decimal.ZERO;
		// Resetting to null keeps figures from an earlier call from surviving when a month returns
		// no row.
		wagesWithheldMonth1 = wagesWithheldMonth2 = wagesWithheldMonth3 = null; // a month without paychecks has none
		List<PayPeriodTaxSumByMonthDTO> sums = DbService.getInstance().findTaxTotalByMonth(startDate, endDate);
		if (sums != null) {
			// Converts the quarter to its first calendar month minus one: quarter 3 gives 6, so
			// months 7, 8 and 9 are matched.
			int monthOffset = (quarter - 1) * 3;
			for (PayPeriodTaxSumByMonthDTO sum : sums) {
				if (sum.getMonth() == (monthOffset + 1)) {
					wagesWithheldMonth1 = sum.getAmount();
					totalTaxAfterAdjustment = wagesWithheldMonth1;
				} else if (sum.getMonth() == (monthOffset + 2)) {
					wagesWithheldMonth2 = sum.getAmount();
					totalTaxAfterAdjustment = totalTaxAfterAdjustment.add(wagesWithheldMonth2);
				} else if (sum.getMonth() == (monthOffset + 3)) {
					wagesWithheldMonth3 = sum.getAmount();
					totalTaxAfterAdjustment = totalTaxAfterAdjustment.add(wagesWithheldMonth3);
				}
			}
		}		
		// Line 5d: Medicare excess wages
		medicareExcessWages = Consts.ZeroDollar;
		medicareExcessWagesWithheld = Consts.ZeroDollar;
		// Year-to-date gross pay runs from the start of the year to the end of the chosen quarter;
		// comparing it with the total up to the end of the previous quarter isolates this
		// quarter's excess.
		if (quarter > 0 && quarter <= 4) { // Paranoia
			LocalDate yearStartDate = Utils.stringToLocalDate("01/01/" + year);
			endDate = Utils.stringToLocalDate(this.quarterRanges[quarter - 1][1] + "/" + this.year);
			List<EmployeeGrossPaySumDTO> yearSums = DbService.getInstance().findEmployeeGrossPaySum(yearStartDate, endDate);
			if (!Utils.isEmpty(yearSums)) {
				List<EmployeeGrossPaySumDTO> quarterSums;
				if (quarter > 1) {
					endDate = Utils.stringToLocalDate(this.quarterRanges[quarter - 2][1] + "/" + this.year);
					quarterSums = DbService.getInstance().findEmployeeGrossPaySum(yearStartDate, endDate);
				} else {
					// In quarter 1 there is no earlier period, so every employee's whole amount
					// above the threshold counts in this quarter.
					quarterSums = new ArrayList<EmployeeGrossPaySumDTO>();
				}
				for (EmployeeGrossPaySumDTO yearSum : yearSums) {
					if (yearSum.getEmployeeId() == null || yearSum.getGrossPaySum() == null) {
						continue;
					}
					// Look for big income guys
					if (Consts.mcThreshold.compareTo(yearSum.getGrossPaySum()) < 0) {
						// There is some excess wages to process
						Decimal excessWages = yearSum.getGrossPaySum().subtract(Consts.mcThreshold);
						for (EmployeeGrossPaySumDTO quarterSum : quarterSums) {
							if (quarterSum.getEmployeeId() == null) {
								continue;
							}
							if (yearSum.getEmployeeId().intValue() == quarterSum.getEmployeeId().intValue()) {
								if (Consts.mcThreshold.compareTo(quarterSum.getGrossPaySum()) >= 0) {
									// This is the first quarter over. Only the part above the threshold is excess
								} else {
									// This excess is counted in a previous quarter (already was over the limit so this is ALL excess)
									excessWages = yearSum.getGrossPaySum().subtract(quarterSum.getGrossPaySum());
								}
								break; // Found the matching earlier total
							}
						}
						medicareExcessWages = medicareExcessWages.add(excessWages);
					}
				}
				// Rounds the total and, through the setter, sets medicareExcessWagesWithheld at
				// Consts.mcTaxRateExcess.
				setMedicareExcessWages(medicareExcessWages);
			}
		}
		
		// Total tax before adjustments
		totalTaxBeforeAdjustment = getSsMcWithheld();
		if (federalWithheld != null) {
			totalTaxBeforeAdjustment = totalTaxBeforeAdjustment.add(federalWithheld);
		}
		// Adjustment (auto calculate)
		adjustment = totalTaxAfterAdjustment.subtract(getTotalTaxBeforeAdjustment());
		// Tips adjustment (auto calculate)
		if (tipsAdjustment != null) {
			adjustment = adjustment.subtract(tipsAdjustment);
		}
		
		// Total deposits (manual entry)
		totalDeposit = null;
		overpayment = null;
	}
	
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
	
	public String getFein() {
		return fein;
	}

	public void setFein(String fein) {
		this.fein = fein;
	}

	public int getQuarter() {
		return quarter;
	}

	public void setQuarter(int quarter) {
		this.quarter = quarter;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	
	public int getTotalEmployees() {
		return totalEmployees;
	}

	public void setTotalEmployees(int totalEmployees) {
		this.totalEmployees = totalEmployees;
	}

	public Decimal getWages() {
		return wages;
	}

	/**
	 * Wages round half up, for example 10.005 becomes 10.01, while the other amount setters round
	 * half down, giving 10.00.
	 */
	public void setWages(Decimal wages) {
		this.wages = wages;
		if (this.wages != null) {
			this.wages = this.wages.setScale(2, RoundingMode.HALF_UP);
		}
	}

	public Decimal getFederalWithheld() {
		return federalWithheld;
	}

	public void setFederalWithheld(Decimal federalWithheld) {
		this.federalWithheld = federalWithheld;
		if (this.federalWithheld != null) {
			this.federalWithheld = this.federalWithheld.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public Decimal getWagesWithheldMonth1() {
		return wagesWithheldMonth1;
	}

	public void setWagesWithheldMonth1(Decimal wagesWithheldMonth1) {
		this.wagesWithheldMonth1 = wagesWithheldMonth1;
		if (this.wagesWithheldMonth1 != null) {
			this.wagesWithheldMonth1 = this.wagesWithheldMonth1.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public Decimal getWagesWithheldMonth2() {
		return wagesWithheldMonth2;
	}

	public void setWagesWithheldMonth2(Decimal wagesWithheldMonth2) {
		this.wagesWithheldMonth2 = wagesWithheldMonth2;
		if (this.wagesWithheldMonth2 != null) {
			this.wagesWithheldMonth2 = this.wagesWithheldMonth2.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public Decimal getWagesWithheldMonth3() {
		return wagesWithheldMonth3;
	}

	public void setWagesWithheldMonth3(Decimal wagesWithheldMonth3) {
		this.wagesWithheldMonth3 = wagesWithheldMonth3;
		if (this.wagesWithheldMonth3 != null) {
			this.wagesWithheldMonth3 = this.wagesWithheldMonth3.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public Decimal getSsWages() {
		return ssWages;
	}

	/**
	 * Setting wages also recomputes ssWagesWithheld at Consts.ssTaxRate, rounded half up; a null
	 * argument leaves the earlier withheld value in place.
	 */
	public void setSsWages(Decimal ssWages) {
		this.ssWages = ssWages;
		if (this.ssWages != null) {
			this.ssWages = this.ssWages.setScale(2, RoundingMode.HALF_DOWN);
			// Calc the withholding amount also
			this.ssWagesWithheld = this.ssWages.multiply(Consts.ssTaxRate).setScale(2, RoundingMode.HALF_UP);
		}
	}

	public Decimal getSsWagesWithheld() {
		return ssWagesWithheld;
	}

	public void setSsWagesWithheld(Decimal ssWagesWithheld) {
		this.ssWagesWithheld = ssWagesWithheld;
		if (this.ssWagesWithheld != null) {
			this.ssWagesWithheld = this.ssWagesWithheld.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public Decimal getSsTips() {
		return ssTips;
	}

	/**
	 * Like setSsWages, this also derives ssTipsWithheld from the tips at Consts.ssTaxRate.
	 */
	public void setSsTips(Decimal ssTips) {
		this.ssTips = ssTips;
		if (this.ssTips != null) {
			this.ssTips = this.ssTips.setScale(2, RoundingMode.HALF_DOWN);
			// Calc the withholding amount also
			this.ssTipsWithheld = this.ssTips.multiply(Consts.ssTaxRate).setScale(2, RoundingMode.HALF_UP);
		}
	}

	public Decimal getSsTipsWithheld() {
		return ssTipsWithheld;
	}

	public void setSsTipsWithheld(Decimal ssTipsWithheld) {
		this.ssTipsWithheld = ssTipsWithheld;
		if (this.ssTipsWithheld != null) {
			this.ssTipsWithheld = this.ssTipsWithheld.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public Decimal getMedicareWages() {
		return medicareWages;
	}

	/**
	 * Also derives medicareWagesWithheld at Consts.mcTaxRate, rounded half up.
	 */
	public void setMedicareWages(Decimal medicareWages) {
		this.medicareWages = medicareWages;
		if (this.medicareWages != null) {
			this.medicareWages = this.medicareWages.setScale(2, RoundingMode.HALF_DOWN);
			this.medicareWagesWithheld = this.medicareWages.multiply(Consts.mcTaxRate).setScale(2, RoundingMode.HALF_UP);
		}
	}

	public Decimal getMedicareWagesWithheld() {
		return medicareWagesWithheld;
	}

	public void setMedicareWagesWithheld(Decimal medicareWagesWithheld) {
		this.medicareWagesWithheld = medicareWagesWithheld;
		if (this.medicareWagesWithheld != null) {
			this.medicareWagesWithheld = this.medicareWagesWithheld.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public Decimal getMedicareExcessWages() {
		return medicareExcessWages;
	}

	public void setMedicareExcessWages(Decimal medicareExcessWages) {
		this.medicareExcessWages = medicareExcessWages;
		if (this.medicareExcessWages != null) {
			this.medicareExcessWages = this.medicareExcessWages.setScale(2, RoundingMode.HALF_DOWN);
			this.medicareExcessWagesWithheld = this.medicareExcessWages.multiply(Consts.mcTaxRateExcess).setScale(2, RoundingMode.HALF_UP);
		}
	}

	public Decimal getMedicareExcessWagesWithheld() {
		return medicareExcessWagesWithheld;
	}

	public void setMedicareExcessWagesWithheld(Decimal medicareExcessWagesWithheld) {
		this.medicareExcessWagesWithheld = medicareExcessWagesWithheld;
		if (this.medicareExcessWagesWithheld != null) {
			this.medicareExcessWagesWithheld = this.medicareExcessWagesWithheld.setScale(2, RoundingMode.HALF_DOWN);
		}
	}
	
	/**
	 * Adds the four withheld amounts, treating null ones as absent; it starts from
	 * Consts.ZeroDollar, so with all four null the result is that zero.
	 */
	public Decimal getSsMcWithheld() {
		Decimal sum = Consts.ZeroDollar;
		if (ssWagesWithheld != null) {
			sum = ssWagesWithheld;
		}
		if (ssTipsWithheld != null) {
			sum = sum.add(ssTipsWithheld);
		}
		if (medicareWagesWithheld != null) {
			sum = sum.add(medicareWagesWithheld);
		}
		if (medicareExcessWagesWithheld != null) {
			sum = sum.add(medicareExcessWagesWithheld);
		}
		return sum;
	}
	
	public Decimal getTotalTaxBeforeAdjustment() {
		return totalTaxBeforeAdjustment;
	}
	
	/**
	 * Recomputes the total on every call and stores it back into the field: before-adjustment
	 * total plus adjustment, tips adjustment and sick pay adjustment, each skipped when null.
	 */
	public Decimal getTotalTaxAfterAdjustment() {
		totalTaxAfterAdjustment = Consts.ZeroDollar;
		if (totalTaxBeforeAdjustment != null) {
			totalTaxAfterAdjustment = totalTaxBeforeAdjustment;
		}
		if (adjustment != null) {
			totalTaxAfterAdjustment = totalTaxAfterAdjustment.add(adjustment);
		}
		if (tipsAdjustment != null) {
			totalTaxAfterAdjustment = totalTaxAfterAdjustment.add(tipsAdjustment);
		}
		if (sickPayAdjustment != null) {
			totalTaxAfterAdjustment = totalTaxAfterAdjustment.add(sickPayAdjustment);
		}
		return totalTaxAfterAdjustment;
	}
	
	public Decimal getAdjustment() {
		return adjustment;
	}
	
	public void setAdjustment(Decimal dec) {
		this.adjustment = dec;
		if (this.adjustment != null) {
			this.adjustment = this.adjustment.setScale(2, RoundingMode.HALF_DOWN);
		}
	}
	
	public Decimal getSickPayAdjustment() {
		return sickPayAdjustment;
	}

	public void setSickPayAdjustment(Decimal sickPayAdjustment) {
		this.sickPayAdjustment = sickPayAdjustment;
		if (this.sickPayAdjustment != null) {
			this.sickPayAdjustment = this.sickPayAdjustment.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public Decimal getTipsAdjustment() {
		return tipsAdjustment;
	}

	public void setTipsAdjustment(Decimal tipsAdjustment) {
		this.tipsAdjustment = tipsAdjustment;
		if (this.tipsAdjustment != null) {
			this.tipsAdjustment = this.tipsAdjustment.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public Decimal getTotalDeposit() {
		return totalDeposit;
	}
	
	/**
	 * Example: deposits of 800 against a total of 1,000 give an overpayment of -200 and a balance
	 * due of 200; deposits of 1,100 give an overpayment of 100 and no balance due. The overpayment
	 * field keeps the negative value in the first case.
	 */
	public void setTotalDeposit(Decimal totalDeposit) {
		this.totalDeposit = totalDeposit;
		if (this.totalDeposit != null) {
			this.totalDeposit = this.totalDeposit.setScale(2, RoundingMode.HALF_DOWN);
			this.overpayment = this.totalDeposit.minus(getTotalTaxAfterAdjustment());
			if (this.overpayment.compareTo(Decimal.ZERO) < 0) {
				// Negative overpayment amount is actually an underpayment
				this.balanceDue = this.overpayment.abs();
			} else {
				this.balanceDue = null;
			}
		} else {
			// No payments made which means full tax due
			this.balanceDue = getTotalTaxAfterAdjustment();
		}
	}

	public Decimal getOverpayment() {
		return overpayment;
	}

	public void setOverpayment(Decimal overpayment) {
		this.overpayment = overpayment;
		if (this.overpayment != null) {
			this.overpayment = this.overpayment.setScale(2, RoundingMode.HALF_DOWN);
		}
	}

	public int getOverpaymentRefundOption() {
		return overpaymentRefundOption;
	}

	public void setOverpaymentRefundOption(int overpaymentRefundOption) {
		this.overpaymentRefundOption = overpaymentRefundOption;
	}

	public Decimal getBalanceDue() {
		return balanceDue;
	}
	
	public void setBalanceDue(Decimal value) {
		this.balanceDue = value;
		if (this.balanceDue != null) {
			this.balanceDue = this.balanceDue.setScale(2, RoundingMode.HALF_DOWN);
		}
	}
	
	public String getYourName() {
		return yourName;
	}
	
	public void setYourName(String yourName) {
		this.yourName = yourName;
	}

	public String getYourTitle() {
		return yourTitle;
	}

	/**
	 * Stores into the field read by getYourTitle.
	 */
	public void setPreparerTitle(String preparerTitle) {
		this.yourTitle = preparerTitle;
	}
	
	public FederalDepositFrequencyEnum getDepositFrequency() {
		return depositFrequency;
	}

	/**
	 * The int is used as the enum ordinal, so a value outside the enum's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setDepositFrequency(int item) {
		this.depositFrequency = FederalDepositFrequencyEnum.values()[item];
	}
	
	public boolean isFlattenedForm() {
		return flattenedForm;
	}

	public void setFlattenedForm(boolean flattenedForm) {
		this.flattenedForm = flattenedForm;
	}
}
