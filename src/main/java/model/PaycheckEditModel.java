/*
 * Builds one employee paycheck in memory so it can be edited, recalculated and then written to the
 * database. Each of the three constructors starts from a different source: a new check for an
 * employee, a stored check, or timesheet hours. Each one fills the check and its pay, tax,
 * jurisdiction and deduction lists through PaycheckHelper, then indexes the tax rows and loads
 * prior year-to-date figures. calcCheckAll recalculates everything in a fixed order: pay totals,
 * accrued hours, deductions, taxable incomes, each tax, total tax, net pay, and finally the
 * minimum-net-pay adjustment. Every step writes into the shared paycheck, the detail rows and
 * checkYTD. persistPaycheck inserts a new check; updatePaycheck replaces the details of a stored
 * one.
 */
package model;

import base.Consts;
import base.DeductionMethod;
import base.PRSException;
import base.PaidBy;
import base.PayPeriod;
import base.PayRateTypeEnum;
import base.PayTypeBaseEnum;
import base.TaxBaseCategory;
import base.TaxMethod;

import dbaccess.DbService;

import entity.CompanyPayTypeDao;
import entity.CompanyTaxCategoryDao;
import entity.EmployeeDao;
import entity.EmployeeDeductionCategoryDao;
import entity.PaycheckDTO;
import entity.PaycheckDao;
import entity.PaycheckEmployeeYTDDTO;
import entity.PaycheckTaxJurisdictionDetailDao;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import jpa.DbManager;

import log.PrsLogger;

import math.Decimal;

import tax.FederalIncomeTax;
import tax.IStateTaxAgent;
import tax.StateTaxFactory;
import tax.StateTaxInput;

import timesheet.TimeSheetPaycheck;

import util.Utils;

/**
 * Instances are mutable and each recalculation overwrites amounts on the paycheck and on the list
 * rows in place, so the lists handed out by the getters always show the latest results.
 */
public class PaycheckEditModel {
	private static PrsLogger logger = PrsLogger.getLogger(PaycheckEditModel.class);

	/**
	 * payPeriod is derived from the employee's pay frequency whenever a non-null employee is
	 * given; calcCheckAll, updatePayTotals and updatePayDetail read employee and payPeriod without
	 * null checks.
	 */
	private EmployeeDao employee = null;
	private PayPeriod payPeriod = null;
	
	/**
	 * The check header being edited; pay totals, hours, taxable incomes, total tax and net pay are
	 * written straight into it, and getCheckNumber is the only accessor here that tolerates it
	 * being null.
	 */
	PaycheckDao paycheck;
	
	/**
	 * A null value turns the minimum-net-pay check in calcCheckAll off; the default of zero means
	 * taxes are only reduced when net pay would go negative.
	 */
	private Decimal minNetPay = Decimal.ZERO; // min net pay
	
	/**
	 * Hours of vacation earned per hour worked, used by calcVacationSickHours; a null rate makes
	 * the earned hours zero.
	 */
	private Decimal vacationHourRate = Decimal.ZERO; 
	/**
	 * Hours of sick time earned per hour worked, applied the same way as vacationHourRate.
	 */
	private Decimal sickHourRate = Decimal.ZERO; 
	
	/**
	 * Holds prior and current year-to-date totals for gross, tax, deduction, net pay and
	 * sick/vacation hours; every update method writes both the Prev value and the value including
	 * this check.
	 */
	private CheckYTDModel checkYTD = null;
	
	/**
	 * Observable JavaFX lists, so controls bound to them see row changes; calculations walk them
	 * in list order.
	 */
	private ObservableList<PaycheckPayTypeDetailModel> payDetailList = FXCollections.observableArrayList();
	private ObservableList<PaycheckTaxDetailModel> taxDetailList = FXCollections.observableArrayList();
	private ObservableList<PaycheckTaxJurisdictionDetailDao> taxJurisdictionList = FXCollections.observableArrayList();
	private ObservableList<PaycheckDeductionDetailModel> deductionDetailList = FXCollections.observableArrayList();
	
	// cache quick index for company tax categories to make taxes being calculated in certain sequence
	private HashMap<Integer, Integer> taxIndexMap = null;  // <tax_id, index_of_paycheck_taxes>, -1=not in use
	
	/**
	 * Reused for every state tax call; calcCheckAll resets the three local amounts before each
	 * call so values from the previous recalculation can't carry over into local tax rows.
	 */
	private StateTaxInput stateTaxInput = new StateTaxInput();


	/**
	 * make new paycheck
	 * @param emp - 
	 * @throws PRSException
	 */
	public PaycheckEditModel(EmployeeDao emp) throws PRSException {
		// A null employee is accepted here, but payPeriod then stays null.
		employee = emp;
		if (employee != null)
			payPeriod =  PayPeriod.fromDesc(employee.getPayFrequency());

		// Must run before initTaxIndexMap, which indexes the tax rows this call creates.
		PaycheckHelper.makeNewCheck(this);
		
		initTaxIndexMap();
		checkYTD = new CheckYTDModel();
		// Needs employee and the paycheck's pay date and check id, so it comes after makeNewCheck.
		loadPriorYTD();
		
		// Fills gross, deduction, tax and net totals from the initial rows without recalculating
		// any tax.
		refreshSummaries();
	}

	/**
	 * make from existing paycheck
	 * @param pc
	 * @throws PRSException
	 */
	public PaycheckEditModel(PaycheckDTO pc) throws PRSException {
		// Reset explicitly so a stored check is protected only against a negative net pay until
		// setMinNetPay says otherwise.
		minNetPay = Decimal.ZERO;
		// Fills employee, paycheck and the four detail lists from the stored check before the tax
		// index is built from them.
		PaycheckHelper.makeExistingCheck(this, pc);
		initTaxIndexMap();
		checkYTD = new CheckYTDModel();
		loadPriorYTD();
		refreshSummaries();
	}
	
	/**
	 * make from timesheet hours
	 * @param ts
	 * @throws PRSException
	 */
	public PaycheckEditModel(TimeSheetPaycheck ts) throws PRSException {
		// Unlike the other constructors this one never calls refreshSummaries, so totals stay as
		// PaycheckHelper left them until a calc method runs.
		PaycheckHelper.makeNewCheckWithTimePunch(this, ts);
		initTaxIndexMap();
		// Set after the helper so the timesheet's minimum always wins over anything the helper
		// stored.
		minNetPay = ts.getMinNetPayAmt();
		checkYTD = new CheckYTDModel();		
		// Needs employee and paycheck, both set by makeNewCheckWithTimePunch above.
		loadPriorYTD();
	}

	public EmployeeDao getEmployee() {
		return employee;
	}

	/**
	 * Keeps payPeriod in step with the employee; nothing is recalculated and the tax index isn't
	 * rebuilt.
	 */
	public void setEmployee(EmployeeDao employee) {
		this.employee = employee;
		if (this.employee != null)
			payPeriod =  PayPeriod.fromDesc(this.employee.getPayFrequency());
	}

	public PaycheckDao getCheck() {
		return paycheck;
	}

	public void setCheck(PaycheckDao check) {
		this.paycheck = check;
	}

	/**
	 * The only header accessor that returns null instead of failing when no paycheck is set.
	 */
	public Integer getCheckNumber() {
		if (paycheck == null) 
			return null;
		return paycheck.getCheckNumber();
	}
	
	/**
	 * The pay date also picks the quarter for quarterly tax rates and keys the prior YTD lookup.
	 */
	public LocalDate getPayDate() {
		return paycheck.getPayDate();
	}

	public void setPayDate(LocalDate payDate) {
		this.paycheck.setPayDate(payDate);
	}
	
	public LocalDate getBeginDate() {
		return paycheck.getBeginDate();
	}
	
	public void setBeginDate(LocalDate date) {
		this.paycheck.setBeginDate(date);
	}

	public LocalDate getEndDate() {
		return paycheck.getEndDate();
	}
	
	public void setEndDate(LocalDate date) {
		this.paycheck.setEndDate(date);
	}
	
	public PayPeriod getPayPeriod() {
		return payPeriod;
	}

	/**
	 * An empty string disables the minimum entirely (null); otherwise the text is parsed, e.g.
	 * "500" makes any net pay under 500.00 trigger tax reduction.
	 */
	public void setMinNetPay(String minNetPay) {
		if (Utils.isEmpty(minNetPay)) {
			this.minNetPay = null;
		} else
			this.minNetPay = Decimal.of(minNetPay);
	}

	public ObservableList<PaycheckPayTypeDetailModel> getPayDetailList() {
		return payDetailList;
	}

	public ObservableList<PaycheckTaxDetailModel> getTaxDetailList() {
		return taxDetailList;
	}

	/**
	 * taxIndexMap is not rebuilt here, so the new list must keep the same tax rows in the same
	 * order.
	 */
	public void setTaxDetailList(ObservableList<PaycheckTaxDetailModel> recTaxList) {
		this.taxDetailList = recTaxList;
	}

	public ObservableList<PaycheckTaxJurisdictionDetailDao> getTaxJurisdictionList() {
		return taxJurisdictionList;
	}

	public ObservableList<PaycheckDeductionDetailModel> getDeductionDetailList() {
		return deductionDetailList;
	}
	
	/*
	  net pay
	 */
	public Decimal getNetPayAmt() {
		// Reflects the last updateNetPay or minimum-net-pay adjustment; it isn't recomputed on
		// read.
		return paycheck.getNetPay();
	}
	
	public Decimal getGrossPayAmt() {
		// Includes pay types omitted from net pay; updateNetPay subtracts those separately.
		return paycheck.getGrossPay();
	}
	
	public Decimal getTotalTaxAmt() {
		// Sum of employee-paid taxes only, as set by updateTotalTax.
		return paycheck.getTotalTax();
	}
	
	/*
	  quick mapping from the recTaxList with tax category ID to taxList index,
	  so we don't need to call linear search every time re-calculating taxes
	 */
	private void initTaxIndexMap() {
		// For each company tax category in GLB.TAXES, it stores the position of the first tax row
		// with the same id, or -1 when no row matches. For example, categories 1, 2 and 3 with
		// rows [3, 1] give {1→1, 2→-1, 3→0}. Ids not among the categories give null from get,
		// which is why callers test for both null and negative.
		taxIndexMap = new HashMap<>();
		for (CompanyTaxCategoryDao dao : GLB.TAXES) {
			Boolean found = false;
			for (int n = 0; n < taxDetailList.size(); n++) {	
				if (dao.getTaxId().intValue() == taxDetailList.get(n).getTaxId().intValue()) {
					found = true;
					taxIndexMap.put(dao.getTaxId(), n);
					break;
				}
			}
			if (!found) {  // not existing in tax detail list
				taxIndexMap.put(dao.getTaxId(), -1);   // add -1 to mark it is not in use, e.g no unemployment for company with 0% on that company
			}
		}
	}
	
	/**
	 * re-calculate all the check items and update model in memory
	 */
	public void calcCheckAll() {
		updatePayTotals();  // must be first for below
		// Reads the hours worked that updatePayTotals has just stored on the paycheck.
		this.calcVacationSickHours();
		
		// Must run before updateTaxableIncomes, which subtracts employee-paid, tax-exempt
		// deduction amounts computed here.
		updateDeductionTotals();  // separate benefits deduction from Gross Pay
		
		updateTaxableIncomes();  

		// social security tax
		Integer indexSSTaxEmployee = taxIndexMap.get(TaxBaseCategory.SSTaxEmployee.ID);
		Integer indexSSTaxEmployer = taxIndexMap.get(TaxBaseCategory.SSTaxEmployer.ID);
		if (indexSSTaxEmployee != null && indexSSTaxEmployer != null 
				&& indexSSTaxEmployee >= 0 && indexSSTaxEmployer >= 0) {
			Decimal wageBase = Consts.ssWageBase;
			Decimal taxableAmt = taxDetailList.get(indexSSTaxEmployee).getTaxableIncome();
			Decimal taxableAmtYTDPrev = taxDetailList.get(indexSSTaxEmployee).getTaxableYTDPrev();
			Decimal taxYTDPrev = taxDetailList.get(indexSSTaxEmployee).getTaxYTDPrev();
			// the taxable including in different company is NOT handled here right now. We 
			// assume employee existing in one company only.
			if (taxableAmt != null && taxYTDPrev != null && taxableAmtYTDPrev != null) {
				// Caps this check at the wage base. With a base of 100,000, prior taxable YTD of
				// 99,000 and 3,000 taxable now, only 1,000 is taxed; with a prior 100,500 nothing
				// is; at exactly 100,000 the split branch taxes 0.
				if (taxableAmtYTDPrev.add(taxableAmt).compareTo(wageBase) <= 0) {
					logger.debug("YTD Social Security income {}+{} less than wage base {}", taxableAmt, taxableAmtYTDPrev, wageBase);
				} else if (taxableAmtYTDPrev.compareTo(wageBase) <= 0) {
					// split taxable between current paycheck and new
					taxableAmt = wageBase.subtract(taxableAmtYTDPrev);
				} else {
					// all new paycheck are not taxable
					taxableAmt = Consts.ZeroDollar;
				}
				// One amount is computed with the employee rate and used for both rows, so the
				// employer share always equals the employee share.
				Decimal ssTax = taxableAmt.multiply(Consts.ssTaxRateEmployee).setScale(2, RoundingMode.HALF_UP);
				Decimal taxYTD = taxYTDPrev.add(ssTax);
				Decimal taxableAmtYTD = taxableAmtYTDPrev.add(taxableAmt);
				logger.info("Social Security Tax: " + ssTax.toString());
				// The zero-withholding flags only replace the current amount with zero; the
				// taxable and YTD values set next use the computed ssTax either way.
				taxDetailList.get(indexSSTaxEmployee).setTaxAmount(employee.getIsZeroEmployeeFICATaxWithholding() ? Consts.ZeroDollar : ssTax);
				taxDetailList.get(indexSSTaxEmployee).setTaxableIncome(taxableAmt);
				taxDetailList.get(indexSSTaxEmployee).setTaxYTD(taxYTD);
				taxDetailList.get(indexSSTaxEmployee).setTaxableYTD(taxableAmtYTD);
				
				taxDetailList.get(indexSSTaxEmployer).setTaxAmount(employee.getIsZeroEmployerFICATaxWithholding() ? Consts.ZeroDollar : ssTax);
				taxDetailList.get(indexSSTaxEmployer).setTaxableIncome(taxableAmt);
				taxDetailList.get(indexSSTaxEmployer).setTaxYTD(taxYTD);
				taxDetailList.get(indexSSTaxEmployer).setTaxableYTD(taxableAmtYTD);
			} else {
				logger.error("No Social Security Tax ytd/amt found");
			}
		} else {
			logger.info("No Social Security Tax category found");
		}
		
		// medicare tax
		Integer indexMedicareTaxEmployee = taxIndexMap.get(TaxBaseCategory.MedicareTaxEmployee.ID);
		Integer indexMedicareTaxEmployer = taxIndexMap.get(TaxBaseCategory.MedicareTaxEmployer.ID);
		if (indexMedicareTaxEmployee != null && indexMedicareTaxEmployer != null 
				&& indexMedicareTaxEmployee >= 0 && indexMedicareTaxEmployer >= 0) {
			Decimal wageBase = Consts.mcThreshold;
			Decimal excess = Consts.ZeroDollar;
			Decimal taxableAmt = taxDetailList.get(indexMedicareTaxEmployee).getTaxableIncome();
			Decimal taxableAmtYTDPrev = taxDetailList.get(indexMedicareTaxEmployee).getTaxableYTDPrev();
			Decimal taxYTDPrev = taxDetailList.get(indexMedicareTaxEmployee).getTaxYTDPrev();
			Decimal taxYTDPrev1 = taxDetailList.get(indexMedicareTaxEmployer).getTaxYTDPrev();
			if (taxableAmt != null && taxYTDPrev != null && taxableAmtYTDPrev != null) {
				// excess is the part of this check above the threshold. With a threshold of
				// 200,000, prior 195,000 and 10,000 now, excess is 5,000; with prior at or above
				// the threshold all 10,000 is excess.
				if (taxableAmtYTDPrev.compareTo(wageBase) >= 0) {  // all for excess
					excess = taxableAmt;
				} else if (taxableAmtYTDPrev.add(taxableAmt).compareTo(wageBase) >= 0) {  // split
					excess = taxableAmtYTDPrev.add(taxableAmt).subtract(wageBase);
				}
				// The base rate applies to all taxable pay; medicareTax1 keeps that base-only
				// amount for the employer row, while the employee amount adds the excess rate on
				// the excess portion.
				Decimal medicareTax = taxableAmt.multiply(Consts.mcTaxRateEmployee).setScale(2, RoundingMode.HALF_UP);
				Decimal medicareTax1 = medicareTax;
				medicareTax = medicareTax.add(excess.multiply(Consts.mcTaxRateExcess)).setScale(2, RoundingMode.HALF_UP);
				Decimal taxYTD = taxYTDPrev.add(medicareTax);
				Decimal taxableAmtYTD = taxableAmtYTDPrev.add(taxableAmt);
				// The employer YTD is built from its own prior YTD plus the base-only amount,
				// unlike the employee YTD above.
				Decimal taxYTD1 = taxYTDPrev1.add(medicareTax1);
				logger.info("Medicare Tax1[" + indexMedicareTaxEmployee + "]=" + medicareTax.toString());
				taxDetailList.get(indexMedicareTaxEmployee).setTaxAmount(employee.getIsZeroEmployeeFICATaxWithholding() ? Consts.ZeroDollar : medicareTax);
				taxDetailList.get(indexMedicareTaxEmployee).setTaxYTD(taxYTD);
				taxDetailList.get(indexMedicareTaxEmployee).setTaxableIncome(taxableAmt);
				taxDetailList.get(indexMedicareTaxEmployee).setTaxableYTD(taxableAmtYTD);
				
				taxDetailList.get(indexMedicareTaxEmployer).setTaxAmount(employee.getIsZeroEmployerFICATaxWithholding() ? Consts.ZeroDollar : medicareTax1);
				taxDetailList.get(indexMedicareTaxEmployer).setTaxYTD(taxYTD1);
				taxDetailList.get(indexMedicareTaxEmployer).setTaxableIncome(taxableAmt);
				taxDetailList.get(indexMedicareTaxEmployer).setTaxableYTD(taxableAmtYTD);
			} else {
				logger.error("No Medicare Tax category found");
			}
		} else {
			logger.info("No Medicare Tax category found");
		}
		
		// federal income tax
		Integer indexFederalIncomeTax = taxIndexMap.get(TaxBaseCategory.FederalIncomeTax.ID);
		if (indexFederalIncomeTax != null && indexFederalIncomeTax >= 0) {
			Decimal taxableAmt = taxDetailList.get(indexFederalIncomeTax).getTaxableIncome();
			Decimal taxableAmtYTDPrev = taxDetailList.get(indexFederalIncomeTax).getTaxableYTDPrev();
			Decimal taxYTDPrev = taxDetailList.get(indexFederalIncomeTax).getTaxYTDPrev();
			
			if (taxableAmt != null && taxableAmtYTDPrev != null && taxYTDPrev != null) {			
				// The withholding routine works on doubles, so the result is converted back to
				// Decimal and rounded to cents with ties going down, unlike the HALF_UP used for
				// other taxes.
				double taxAmt = employee.getIsZeroFederalTaxWithholding() ? 0.0 : FederalIncomeTax.calcWithhold(employee, taxableAmt.doubleValue());
				Decimal tax = Decimal.of(taxAmt);
				tax = tax.setScale(2, RoundingMode.HALF_DOWN);
				logger.info("Federal Income Tax[{}]={}, taxable={}",  indexFederalIncomeTax, tax, taxableAmt);
				
				// Taxable income isn't set here; it stays as updateTaxableIncomes wrote it.
				taxDetailList.get(indexFederalIncomeTax).setTaxAmount(tax);
				taxDetailList.get(indexFederalIncomeTax).setTaxYTD(taxYTDPrev.add(tax));
				taxDetailList.get(indexFederalIncomeTax).setTaxableYTD(taxableAmtYTDPrev.add(taxableAmt));				
			} else {
				logger.error("Invalid taxable or YTD amounr for Federal Tax...");
			}
		} else {
			logger.info("No Federal Tax category found - check employee tax setup");
		}
			
		// state income tax 
		Integer indexStateIncomeTax = taxIndexMap.get(TaxBaseCategory.StateIncomeTax.ID);
		if (indexStateIncomeTax != null && indexStateIncomeTax >= 0) {
			Decimal taxableAmt = taxDetailList.get(indexStateIncomeTax).getTaxableIncome();
			Decimal taxYTDPrev = taxDetailList.get(indexStateIncomeTax).getTaxYTDPrev();
			Decimal taxableAmtYTDPrev = taxDetailList.get(indexStateIncomeTax).getTaxableYTDPrev();
			
			if (taxableAmt != null && taxableAmtYTDPrev != null && taxYTDPrev != null) {	
				Decimal lastTax = Decimal.ZERO;
				
				// Without an income tax state the state amount is left unchanged, and the local
				// and family-leave steps inside the else branch don't run either.
				if (Utils.isEmpty(employee.getIncomeTaxState())) {
					logger.error("Employee ({}) income tax state not set, no state income will be evaluated",  employee.getEmployeeName());
				} else {
					// call state tax, TODO put logic to shared util to be used by timesheet classes
					String stateCode = employee.getIncomeTaxState().toUpperCase();
					// A state code with no agent leaves lastTax at zero, so a zero amount is
					// written below unless the employee is flagged for zero state withholding.
					IStateTaxAgent agent = StateTaxFactory.getInstance().makeStateTax(stateCode);
					if (agent != null) {
						// TODO how about prior periods? need be check later
						stateTaxInput.setEmployee(employee);
						stateTaxInput.setTaxableAmt(taxableAmt);
						Integer federalIndex = taxIndexMap.get(TaxBaseCategory.FederalIncomeTax.ID);
						PaycheckTaxDetailModel federalTaxDetail = (federalIndex != null && federalIndex >= 0) ? taxDetailList.get(federalIndex) : null;
						stateTaxInput.setFederalTaxAmt((federalTaxDetail != null) ? federalTaxDetail.getTaxAmount() : Consts.ZeroDollar);
						Integer ssEmployeeIndex = taxIndexMap.get(TaxBaseCategory.SSTaxEmployee.ID);
						PaycheckTaxDetailModel ssTaxDetail = (ssEmployeeIndex != null && ssEmployeeIndex >= 0) ? taxDetailList.get(ssEmployeeIndex) : null;
						stateTaxInput.setSocialSecurityTaxAmt((ssTaxDetail != null) ? ssTaxDetail.getTaxAmount() : Consts.ZeroDollar);
						stateTaxInput.setSocialSecurityTaxAmtYTD((ssTaxDetail != null) ? ssTaxDetail.getTaxYTDPrev() : Consts.ZeroDollar);
						stateTaxInput.setSocialSecurityTaxableYTD((ssTaxDetail != null) ? ssTaxDetail.getTaxableYTDPrev() : Consts.ZeroDollar);
						Integer medicareEmployeeIndex = taxIndexMap.get(TaxBaseCategory.MedicareTaxEmployee.ID);
						PaycheckTaxDetailModel medicareTaxDetail = (medicareEmployeeIndex != null && medicareEmployeeIndex >= 0) ? taxDetailList.get(medicareEmployeeIndex) : null;
						stateTaxInput.setMedicareTaxAmt((medicareTaxDetail != null) ? medicareTaxDetail.getTaxAmount() : Consts.ZeroDollar);
						stateTaxInput.setMedicareTaxAmtYTD((medicareTaxDetail != null) ? medicareTaxDetail.getTaxYTDPrev() : Consts.ZeroDollar);
						// below local tax may be set later in state tax agent
						stateTaxInput.setLocalTaxAmt1(Consts.ZeroDollar);  
						stateTaxInput.setLocalTaxAmt2(Consts.ZeroDollar);
						stateTaxInput.setLocalTaxAmt3(Consts.ZeroDollar);
						// A null result leaves the state row untouched, because neither branch
						// below matches unless state withholding is zeroed.
						lastTax = agent.calcStateIncomeTax2(stateTaxInput);  // may set the local tax amount together in stateTaxInput
						logger.info(stateCode + " State Tax["+indexStateIncomeTax+"]=" + ((lastTax == null) ? "0.00" : lastTax.toString()));
					}
						
					// With zero state withholding the amount is zeroed and both YTD values stay at
					// their prior figures, whatever the agent returned.
					if (employee.getIsZeroStateTaxWithholding()) {
						taxDetailList.get(indexStateIncomeTax).setTaxAmount(Consts.ZeroDollar);
						taxDetailList.get(indexStateIncomeTax).setTaxYTD(taxYTDPrev);  // YTD don't change
						taxDetailList.get(indexStateIncomeTax).setTaxableYTD(taxableAmtYTDPrev);  // YTD don't change
						logger.info("No state income tax for " + employee.getEmployeeName());
					} else if (lastTax != null) {
						taxDetailList.get(indexStateIncomeTax).setTaxAmount(lastTax);
						taxDetailList.get(indexStateIncomeTax).setTaxableIncome(taxableAmt);
						taxDetailList.get(indexStateIncomeTax).setTaxYTD(taxYTDPrev.add(lastTax));
						taxDetailList.get(indexStateIncomeTax).setTaxableYTD(taxableAmtYTDPrev.add(taxableAmt));
					}
				
					// local income tax
					Integer indexLocalIncomeTax = taxIndexMap.get(TaxBaseCategory.LocalIncomeTax.ID);
					if (indexLocalIncomeTax != null && indexLocalIncomeTax >= 0) {
						CompanyTaxCategoryDao taxCat = GLB.getTaxById(TaxBaseCategory.LocalIncomeTax.ID);
						if (! Utils.isEmpty(taxCat.getTaxMethod())) {
							calcCustomTax(TaxBaseCategory.LocalIncomeTax.ID);
						} else {
							taxDetailList.get(indexLocalIncomeTax).setTaxAmount(stateTaxInput.getLocalTaxAmt());
							// set correspondent jurisdiction tax
							for (PaycheckTaxJurisdictionDetailDao localTaxDao : taxJurisdictionList) {
								if (TaxBaseCategory.LocalIncomeTax.ID == localTaxDao.getTaxId()) {
									if (localTaxDao.getTaxJurisdiction().equalsIgnoreCase(employee.getLocalTaxName1())) {
										localTaxDao.setTaxAmount(stateTaxInput.getLocalTaxAmt1());
									} else if (localTaxDao.getTaxJurisdiction().equalsIgnoreCase(employee.getLocalTaxName2())) {
										localTaxDao.setTaxAmount(stateTaxInput.getLocalTaxAmt2());
									} else if (localTaxDao.getTaxJurisdiction().equalsIgnoreCase(employee.getLocalTaxName3())) {
										localTaxDao.setTaxAmount(stateTaxInput.getLocalTaxAmt3());
									}								
								}
							}
						}
					} else {
						logger.info("No Local Income Tax");
					}

					// SFL paid family leave if required
					Integer indexSflEmployee = taxIndexMap.get(TaxBaseCategory.SFLEmployee.ID);
					Integer indexSflEmployer = taxIndexMap.get(TaxBaseCategory.SFLEmployer.ID);
					if (indexSflEmployee != null && indexSflEmployee >= 0 
							&& indexSflEmployer != null && indexSflEmployer >= 0) {
						taxDetailList.get(indexSflEmployee).setTaxAmount(stateTaxInput.getFlTaxEmployee());
						taxDetailList.get(indexSflEmployer).setTaxAmount(stateTaxInput.getFlTaxEmployer());
					} else {
						logger.info("No Local Income Tax");
					}
				}
			} else {
				logger.error("Invalid taxable or YTD amount for state Tax...");
			}	
		} else {
			logger.info("No State Income Tax");
		}
	
		// futa
		Integer indexFUT = taxIndexMap.get(TaxBaseCategory.FUT.ID);
		if (indexFUT != null && indexFUT >= 0) {
			if (taxDetailList.get(indexFUT).getTaxableIncome() != null 
					&& taxDetailList.get(indexFUT).getTaxYTDPrev() != null
					&& taxDetailList.get(indexFUT).getTaxableYTDPrev() != null) {
				Decimal taxableAmt = taxDetailList.get(indexFUT).getTaxableIncome();
				Decimal taxableAmtYTDPrev = taxDetailList.get(indexFUT).getTaxableYTDPrev();
				Decimal taxYTDPrev = taxDetailList.get(indexFUT).getTaxYTDPrev();			
				Decimal futa = taxableAmt.multiply(Consts.futaRate).setScale(2, RoundingMode.HALF_UP);
				logger.info("FUTA Tax[" + indexFUT + "]=" + futa.toString());
				// At or over the cap both the tax and the taxable amount become zero, so neither
				// YTD value grows.
				if (taxYTDPrev.compareTo(Consts.futaMaxAmt) >= 0) {  // max already reached, nothing taxable
					// future YTD no change
					futa = Consts.ZeroDollar;
					taxableAmt = Consts.ZeroDollar;
				} else if (taxYTDPrev.add(futa).compareTo(Consts.futaMaxAmt) > 0) { // only part are taxable
					futa = Consts.futaMaxAmt.subtract(taxYTDPrev).setScale(2, RoundingMode.HALF_UP);
					taxableAmt = futa.divide(Consts.futaRate, 2, RoundingMode.HALF_UP); // set scale first? may exclude some cent at the end adjustment
				} // else all are taxable
				Decimal taxYTD = taxYTDPrev.add(futa);
				Decimal taxableAmtYTD = taxableAmtYTDPrev.add(taxableAmt);
				taxDetailList.get(indexFUT).setTaxAmount(futa);
				taxDetailList.get(indexFUT).setTaxableIncome(taxableAmt);
				taxDetailList.get(indexFUT).setTaxYTD(taxYTD);	
				taxDetailList.get(indexFUT).setTaxableYTD(taxableAmtYTD);	
			} else {
				logger.error("Invalid taxable or YTD amounr for FUTA");
			}
		} else {
			logger.info("No Federal Unemployment Tax category found");
		}
			
		// suta tax - employer
		calcSutaTax(TaxBaseCategory.SUTAEmployer.ID);  
		
		// suta tax - employee
		calcSutaTax(TaxBaseCategory.SUTAEmployee.ID); 
		
		// custom taxes
		for (PaycheckTaxDetailModel recTax : taxDetailList) {
			if (recTax.getTaxId() >= GLB.FIRST_CUSTOM_ID) {  
				calcCustomTax(recTax.getTaxId());
			} 
		}
		
		// Totals are needed before net pay, and net pay before the minimum check below.
		updateTotalTax();

		updateNetPay();  // updates for YTD

		// check the net pay to be greater than minimum
		Decimal netPay = paycheck.getNetPay();
		// A null minNetPay (set from an empty string) turns the check off.
		if (minNetPay != null && netPay != null) {
			// check to see if net pay is less than min net pay amount
			if (netPay.compareTo(minNetPay) < 0) {
				// Federal and state withholding are reduced first; the second call returns at once
				// when the first already lifted net pay to the minimum.
				adjustTaxesForMinNetPay(taxIndexMap.get(TaxBaseCategory.FederalIncomeTax.ID), taxIndexMap.get(TaxBaseCategory.StateIncomeTax.ID));  // prefer taxes
				if (GLB.COMPANY.getIsAllowUnderpaidFICATax()) { // ss/medicare can be underpaid
					adjustTaxesForMinNetPay(taxIndexMap.get(TaxBaseCategory.SSTaxEmployee.ID), taxIndexMap.get(TaxBaseCategory.MedicareTaxEmployee.ID));
				}
				// adjustTaxesForMinNetPay changes row amounts and net pay but not the paycheck
				// total, so the total is rebuilt here; net pay isn't recomputed, because the
				// adjustment already set it.
				updateTotalTax();
			}
		}
	}
	
	/**
	 * re-calculate all the check items and update model in memory, except taxes
	 */
	public void calcCheckAllButTaxes() {
		updatePayTotals();  // must be first for below
		this.updateDeductionTotals();  // benefits deduction from Gross Pay
		this.updateTaxableIncomes();  
		this.updateTotalTax();
		this.updateNetPay();  // updates for YTD
	}

	/*
	 * vacation and sick hours earned from hours worked, capped by the employee's yearly maximum
	 */
	private void calcVacationSickHours() {
		// Earned hours are hours worked times the rate, rounded to four places, then capped by the
		// yearly maximum. At 0.0385 per hour, 80 hours earn 3.08; with a maximum of 40 and 38
		// already earned, only 2 are granted. A cap that is null or not positive, or an unknown
		// prior YTD, leaves the amount uncapped.
		Decimal hoursWorked = paycheck.getHoursWorked();
		if (vacationHourRate != null && hoursWorked != null && hoursWorked.compareTo(Consts.Zero) != 0) {
			Decimal vacationEarnedYTDPrev = checkYTD.getVacationHoursEarnedYTDPrev();
			Decimal vacationEarned = hoursWorked.multiply(vacationHourRate).setScale(4, RoundingMode.HALF_UP);
			Decimal vacationMax = employee.getVacationHoursMaxPerYear();
			if (vacationMax != null && vacationMax.compareTo(Decimal.ZERO) > 0 && vacationEarnedYTDPrev != null) {
				if (vacationEarnedYTDPrev.compareTo(vacationMax) >= 0) {
					vacationEarned = Decimal.ZERO;
				} else if (vacationEarnedYTDPrev.add(vacationEarned).compareTo(vacationMax) > 0) {
					vacationEarned = vacationMax.subtract(vacationEarnedYTDPrev).setScale(4, RoundingMode.HALF_UP);
				}
			}
			paycheck.setVacationHoursEarned(vacationEarned);
		} else {
			// No hours worked, or no rate, gives zero earned hours rather than leaving the
			// previous value.
			paycheck.setVacationHoursEarned(Consts.ZeroRate);
		}
		checkYTD.updateVacationHoursEarnedYTD(paycheck.getVacationHoursEarned());
		logger.debug("vacHrsEarned={} YTD={}", paycheck.getVacationHoursEarned(), checkYTD.getVacationHoursEarnedYTD());

		// Sick time accrues on the same hours worked as vacation, with its own rate and yearly
		// cap.
		Decimal sickHoursWorked = paycheck.getHoursWorked();
		if (sickHourRate != null && sickHoursWorked != null && sickHoursWorked.compareTo(Consts.Zero) != 0) {
			Decimal sickEarnedYTDPrev = checkYTD.getSickHoursEarnedYTDPrev();
			Decimal sickEarned = sickHoursWorked.multiply(sickHourRate).setScale(4, RoundingMode.HALF_UP);
			Decimal sickMax = employee.getSickHoursMaxPerYear();
			if (sickMax != null && sickMax.compareTo(Decimal.ZERO) > 0 && sickEarnedYTDPrev != null) {
				if (sickEarnedYTDPrev.compareTo(sickMax) >= 0) {
					sickEarned = Decimal.ZERO;
				} else if (sickEarnedYTDPrev.add(sickEarned).compareTo(sickMax) > 0) {
					sickEarned = sickMax.subtract(sickEarnedYTDPrev).setScale(4, RoundingMode.HALF_UP);
				}
			}
			paycheck.setSickHoursEarned(sickEarned);
		} else {
			paycheck.setSickHoursEarned(Consts.ZeroRate);
		}
		checkYTD.updateSickHoursEarnedYTD(paycheck.getSickHoursEarned());
		logger.debug("sickHrsEarned={} YTD={}", paycheck.getSickHoursEarned(), checkYTD.getSickHoursEarnedYTD());
	}

	/*
	 * Total Taxes
	 */
	private void updateTotalTax() {
	    Decimal taxYTDPrevTotal = Consts.ZeroDollar;
		Decimal taxTotal = Consts.ZeroDollar;
		for (PaycheckTaxDetailModel t : taxDetailList) {
			Decimal taxAmt = t.getTaxAmount();
			if (t.getPaidBy().equalsIgnoreCase("Employee") && taxAmt != null) {
				taxTotal = taxTotal.add(taxAmt);
				taxYTDPrevTotal = taxYTDPrevTotal.add(t.getTaxYTDPrev());
			}
		}
		paycheck.setTotalTax(taxTotal);		
		checkYTD.setTaxYTDPrev(taxYTDPrevTotal);
		checkYTD.setTaxYTD(taxYTDPrevTotal.add(taxTotal));
	}
	
	/*
	  include remount, benefits here?? FIXME
	 */
	private void updatePayTotals() {
		Decimal grossTotal = Consts.ZeroDollar;
		Decimal omittedTotal = Consts.ZeroDollar; 
		Decimal ytdGrossTotal = Consts.ZeroDollar;
		Decimal hoursWorked = Consts.ZeroRate;
		Decimal piecesWorked = Consts.ZeroRate;
		Decimal milesWorked = Consts.ZeroRate;
		Decimal hoursSickUsed = Consts.ZeroRate;
		Decimal hoursVacationUsed = Consts.ZeroRate;
		for (PaycheckPayTypeDetailModel ptd : payDetailList) {
			if (ptd.getPayValue() != null) {
		    	grossTotal = grossTotal.add(ptd.getPayValue());  
		    	if (ptd.getIsOmittedFromNetPay())
		    		omittedTotal = omittedTotal.add(ptd.getPayValue());
			}
		    if (ptd.getPayTypeYTDPrev() != null) {
		    	ytdGrossTotal = ytdGrossTotal.add(ptd.getPayTypeYTDPrev());
		    }
		    
		    // A pay type missing from the company setup, or a row without quantity, still adds to
		    // gross but not to any hours, pieces or miles count.
		    CompanyPayTypeDao ctpt = GLB.getPayTypeById(ptd.getPayTypeId());
		    Decimal payQty = ptd.getPayQty();
		    if (ctpt != null && payQty != null) {
			    String rateType = ctpt.getRateType();
			    // Rate types are compared case-sensitively here, while updatePayDetail ignores
			    // case.
			    if (rateType.equals(PayRateTypeEnum.PerYear.desc)) {
			    	hoursWorked = hoursWorked.add(payPeriod.getWorkHours());
			    } else if (rateType.equals(PayRateTypeEnum.PerHour.desc)) {
			    	if (Objects.equals(ptd.getPayTypeId(), PayTypeBaseEnum.SickPayHourly.ID)) {   // check sick hour
			    		hoursSickUsed = hoursSickUsed.add(payQty).setScale(4, RoundingMode.HALF_UP);
			    	} else if (Objects.equals(ptd.getPayTypeId(), PayTypeBaseEnum.VacationPayHourly.ID)) { // check vacation hour 
			    		hoursVacationUsed = hoursVacationUsed.add(payQty);
			    	}
			    	hoursWorked = hoursWorked.add(payQty);
			    } else if (rateType.equals(PayRateTypeEnum.PerPiece.desc)) {
			    	piecesWorked = piecesWorked.add(payQty);
			    } else if (rateType.equals(PayRateTypeEnum.PerMile.desc)) {
			    	milesWorked = milesWorked.add(payQty);
			    }
		    }
		}
		paycheck.setGrossPay(grossTotal);	
		paycheck.setHoursWorked(hoursWorked);
		paycheck.setPiecesWorked(piecesWorked);
		paycheck.setMilesWorked(milesWorked);
		paycheck.setSickHoursUsed(hoursSickUsed.setScale(4, RoundingMode.HALF_UP));
		paycheck.setVacationHoursUsed(hoursVacationUsed.setScale(4, RoundingMode.HALF_UP));
		
		logger.debug("gross={} YTD={}", grossTotal, ytdGrossTotal);
		// Gross YTD is rebuilt from the rows' prior YTD each time, so repeated recalculation
		// doesn't accumulate.
		checkYTD.setGrossPayYTDPrev(ytdGrossTotal);
		checkYTD.setGrossPayYTD(ytdGrossTotal.add(grossTotal));
		checkYTD.setOmittedGrossAmt(omittedTotal);
		checkYTD.updateSickHoursUsedYTD(paycheck.getSickHoursUsed());
		checkYTD.updateVacationHoursUsedYTD(paycheck.getVacationHoursUsed());	
	}

	/**
	 * Fills one SUTA row. Employee-paid SUTA uses the employee rate from GLB.TAXSUTA, and
	 * employer-paid SUTA uses the category's rate for the pay date's quarter. Both are stored as
	 * percents and divided by 100 to six places, so 2.7 becomes 0.027000 and 1,000 taxable gives
	 * 27.00. A missing row, a missing category or a rate that is null or not positive returns
	 * early and leaves the row's previous values in place.
	 */
	private void calcSutaTax(int taxId) {
		CompanyTaxCategoryDao sutaCat = GLB.getTaxById(taxId);
		Integer sutaIndex = taxIndexMap.get(taxId);
		if (sutaIndex == null || sutaIndex < 0 || sutaCat == null) {
			logger.info("No State Unemployment Tax category found taxid={}", taxId);
			return;
		}

		Decimal rate = Consts.ZeroRate;
		if (PaidBy.Employee.name().equalsIgnoreCase(sutaCat.getPaidBy()))
			rate = GLB.TAXSUTA == null ? Consts.ZeroRate : GLB.TAXSUTA.getEmployeeRate().divide(Decimal.valueOf(100.0), 6, RoundingMode.HALF_UP);  // rate kept in percent
		else {
			rate = getTaxRateForQuarter(sutaCat);   // employer rate
			if (rate != null) {
				rate = rate.divide(Decimal.valueOf(100.0), 6, RoundingMode.HALF_UP);  // rate saved as 7.04 (percentage unit), divide by 100 to get to decimal
			}
		}
		
		Decimal taxableAmt = taxDetailList.get(sutaIndex).getTaxableIncome();
		if (rate == null || rate.compareTo(Consts.Zero) <= 0) { 
			logger.debug("Empty tax rate=[{}] or taxable=[{}] for taxid=[{}], skipped...", rate, taxableAmt, taxId);
			return;
		} 
		
		Decimal sutaValue = taxableAmt.multiply(rate).setScale(2, RoundingMode.HALF_UP);
		logger.info("SUTA Tax[{}]={}", sutaIndex, sutaValue);
		
		Decimal taxableAmtYTDPrev = taxDetailList.get(sutaIndex).getTaxableYTDPrev();
		Decimal taxYTDPrev = taxDetailList.get(sutaIndex).getTaxYTDPrev();
		// A row without prior YTD values starts its YTD at this check's figures.
		Decimal taxableAmtYTD = taxableAmtYTDPrev == null ? taxableAmt : taxableAmtYTDPrev.add(taxableAmt);
		Decimal taxYTD = taxYTDPrev == null ? sutaValue : taxYTDPrev.add(sutaValue);			
		taxDetailList.get(sutaIndex).setTaxAmount(sutaValue);
		taxDetailList.get(sutaIndex).setTaxableIncome(taxableAmt);
		taxDetailList.get(sutaIndex).setTaxYTD(taxYTD);
		taxDetailList.get(sutaIndex).setTaxableYTD(taxableAmtYTD);
	}

	/**
	 * get sub-annual tax rate 
	 */
	private Decimal getTaxRateForQuarter(CompanyTaxCategoryDao taxCat) {
		if (taxCat == null)
			return null;
		LocalDate payDate = paycheck.getPayDate();
		if (payDate == null) {
			payDate = LocalDate.now();
		}
		Decimal rate = taxCat.getTaxValueQ1();
		int quarter = payDate.get(IsoFields.QUARTER_OF_YEAR);
		if (quarter == 2)
			rate = taxCat.getTaxValueQ2();
		else if (quarter == 3)
			rate = taxCat.getTaxValueQ3();
		else if (quarter == 4)
			rate = taxCat.getTaxValueQ4();
		
		if (rate == null || rate.compareTo(Consts.Zero) == 0) 
			rate = taxCat.getTaxValueQ1();  // if sub-annual not filled in, then use annual rate
		
		return rate;
	}
	
	/**
	 * Computes one custom-style tax from its category's method. Percentage takes the rate as a
	 * percent of taxable income, Fixed uses the rate as a dollar amount, and PercentageOfTax takes
	 * the rate as a percent of another tax's current amount on this check. PerHour multiplies
	 * hours worked by the rate without rounding to cents, and any other method gives zero. The
	 * per-paycheck maximum then caps the result: 2,000 taxable at 1.5 percent gives 30.00, and a
	 * 25.00 maximum lowers it to 25.00.
	 */
	private void calcCustomTax(int taxId) {
		CompanyTaxCategoryDao taxCat = GLB.getTaxById(taxId);
		Integer taxIndex = taxIndexMap.get(taxId);
		// Missing, unindexed or inactive categories are skipped, leaving that row's previous
		// amount and YTD unchanged.
		if (taxIndex == null || taxIndex < 0 || taxCat == null || !taxCat.getIsTaxActive()) {
			logger.error("No Tax category found taxid={}", taxId);
			return;
		}
		
		TaxMethod method = TaxMethod.safeValueOf(taxCat.getTaxMethod());
		if (method == null) {
			logger.error("tax category not defined properly={}, tax calculation skipped", taxCat);
			return;
		}
			
		if (taxDetailList.get(taxIndex).getTaxableIncome() == null
				|| taxDetailList.get(taxIndex).getTaxYTDPrev() == null
				|| taxDetailList.get(taxIndex).getTaxableYTDPrev() == null) {
			logger.error("Invalid taxable or YTD amount for tax id=[{}]", taxId);
			return;
		}
	
		Decimal payValue = Consts.ZeroDollar;
		Decimal rate = getTaxRateForQuarter(taxCat);
		Decimal maxAmt = taxCat.getMaxAmountPerPaycheck();
		Decimal taxableAmount = this.taxDetailList.get(taxIndex).getTaxableIncome();  
		
		switch(method) {
		case Percentage:
			payValue = taxableAmount.multiply(rate).divide(Decimal.valueOf(100.0), 2, RoundingMode.HALF_UP);  // rate saved as 7.04 (%), divide by 100 to get to decimal
			break;
		case Fixed:
			payValue = rate.setScale(2, RoundingMode.HALF_UP);
			break;
		case PercentageOfTax:
			// The referenced tax is looked up by its own id through taxIndexMap; if that tax has
			// no row, the amount stays zero.
			Integer tidx = taxIndexMap.get(taxCat.getTaxIdOfPercentageChoice());  // index of the referenced tax
			if (tidx != null && tidx >= 0) {
				if(rate != null) { // rate as percentage
					PaycheckTaxDetailModel taxDetail = taxDetailList.get(tidx);  // paycheck tax detail, not category
					if (taxDetail != null && taxDetail.getTaxAmount() != null) {
						payValue = taxDetail.getTaxAmount().multiply(rate).divide(Decimal.valueOf(100.0), 2, RoundingMode.HALF_UP);  // rate saved as 7.04 (%), divide by 100 to get to decimal
					}
				}
			}  
			break;
		case PerHour:	
			Decimal hoursWorked = paycheck.getHoursWorked();
			if (hoursWorked != null && hoursWorked.compareTo(Consts.Zero) > 0) {
				payValue = hoursWorked.multiply(rate); 
			}
			break;	
		default:
			break;		
		}
		
		logger.info("Custom Tax[{}]={}", taxIndex, payValue);
		// check max per paycheck here
		if (maxAmt != null && maxAmt.compareTo(Decimal.ZERO) > 0 && maxAmt.compareTo(payValue) < 0) {
			logger.info("Adjust Custom Tax Amt[{}]={} (MAX={})", taxIndex, payValue, maxAmt);
			payValue = maxAmt;
		}

		Decimal taxableAmtYTDPrev = taxDetailList.get(taxIndex).getTaxableYTDPrev();
		Decimal taxYTDPrev = taxDetailList.get(taxIndex).getTaxYTDPrev();
		Decimal taxableAmtYTD = taxableAmtYTDPrev == null ? taxableAmount : taxableAmtYTDPrev.add(taxableAmount);
		Decimal taxYTD = taxYTDPrev == null ? payValue : taxYTDPrev.add(payValue);			
		this.taxDetailList.get(taxIndex).setTaxAmount(payValue);	
		this.taxDetailList.get(taxIndex).setTaxableIncome(taxableAmount);	
		this.taxDetailList.get(taxIndex).setTaxYTD(taxYTD);	
		this.taxDetailList.get(taxIndex).setTaxableYTD(taxableAmtYTD);
		
		// add to detail tax jurisdiction list for using in W-2 if box 19 flag set
		if (taxCat.getIsUsedOnW2Box19()) {
			for (PaycheckTaxJurisdictionDetailDao localTaxDao : taxJurisdictionList) {
				if (Objects.equals(taxCat.getTaxId(), localTaxDao.getTaxId())) {
					localTaxDao.setTaxAmount(payValue);
					break;  // assume one local tax item only
				}
			}
		}
	}

	/**
	  deductionAmount - this amt from view
	  deductionTaxBaseAmt - total amount of paytypes for percentage
	  depends on Gross total
	 */
	private void updateDeductionTotals() {
		Decimal deductionYTDPrevTotal = Consts.ZeroDollar;
		Decimal employeeDeductionTotal = Consts.ZeroDollar;
		Decimal grossTotal = paycheck.getGrossPay();  

		for (PaycheckDeductionDetailModel dd : deductionDetailList) {
			Decimal amt = Consts.ZeroDollar;
			EmployeeDeductionCategoryDao rec = dd.getEmployeeDeductionCategoryDao();
			if (dd.getDeductionMethod() == DeductionMethod.Percentage && grossTotal != null && rec != null) {
				// percentage based deduction
				grossTotal = calcPercentageDeduction(dd);  // calculate from pay types
				amt = dd.getDeductionAmount(); 
			} else if (dd.getDeductionMethod() == DeductionMethod.Fixed && rec != null) {
				Decimal deductionValue = rec.getDeductionValueQ1();
				if (deductionValue != null)
					amt = deductionValue.setScale(2, RoundingMode.HALF_UP);
				dd.setDeductionAmount(amt);  // update the model as well
			} else {  // custom amt
				if (dd.getDeductionAmount() != null)
					amt = dd.getDeductionAmount();
			}
			deductionYTDPrevTotal = deductionYTDPrevTotal.add(dd.getDeductionYTDPrev());
			dd.setDeductionYTD(dd.getDeductionYTDPrev().add(amt));	
			dd.setDeductionBaseYTD(dd.getDeductionBaseYTDPrev().add(grossTotal));
			
			// only count/display the ONE be paid by employee, not employer
			if (GLB.isDeductionPaidByEmployee(dd.getDeductionId()))
				employeeDeductionTotal = employeeDeductionTotal.add(amt);
		}
		paycheck.setTotalDeduction(employeeDeductionTotal);
		checkYTD.setDeductionYTDPrev(deductionYTDPrevTotal);
		checkYTD.setDeductionYTD(deductionYTDPrevTotal.add(employeeDeductionTotal));
	}

	/**
	 * make sure the corresponding pay type array set correctly before calling this method
	 */
	private Decimal calcPercentageDeduction(PaycheckDeductionDetailModel recDedc) {
		Decimal total = Consts.ZeroDollar;
		         
        if (recDedc == null) {
        	logger.error("null deduction record...");
        	return Consts.ZeroDollar;
        }
        
        EmployeeDeductionCategoryDao rec = recDedc.getEmployeeDeductionCategoryDao();
        if (rec == null) {
        	logger.error("null deduction category record...");
        	return Consts.ZeroDollar;
        }
        
        Decimal percent = rec.getDeductionValueQ1();
        if (percent == null) {
        	logger.error("null deduction percentage...");
        	return Consts.ZeroDollar;
        }
        
        for (PaycheckPayTypeDetailModel pt : payDetailList) {
        	if (GLB.isPayTypeDeductionApplicable(pt.getPayTypeId(), recDedc.getDeductionId())) {
        		total = total.add(pt.getPayValue());
        	}
        }
		
		Decimal deductionAmt = total.multiply(percent).divide(Decimal.valueOf(100.0), 2, RoundingMode.HALF_UP);  // rate saved as 7.04 (%), divide by 100 to get to decimal
		
		// check max deduction here
		Decimal maxAmt = recDedc.getMaxAnnualDeduction();
		Decimal ytdAmt = recDedc.getDeductionYTDPrev();
		if (maxAmt != null && deductionAmt != null) {
			ytdAmt = ytdAmt == null ? Decimal.ZERO : ytdAmt;
			if (ytdAmt.compareTo(maxAmt) >= 0)  // over max
				deductionAmt = Decimal.ZERO;
			else if (deductionAmt.add(ytdAmt).compareTo(maxAmt) > 0)  // part of it exceeds
				deductionAmt = maxAmt.subtract(ytdAmt);	
		}
		logger.info("deduction [{}] percent={} amount={}", recDedc.getDeductionTitle(), percent, deductionAmt);
		recDedc.setDeductionAmount(deductionAmt);
		
		return total;
	}
	
	/*	
	  update paycheck level taxable 
	  taxes update separately from below fields
	 */
	private void updateTaxableIncomes() {
		for (PaycheckTaxDetailModel td : taxDetailList) {
			Decimal taxableAmount = Consts.ZeroDollar;
			Decimal grossTaxableAmount = Consts.ZeroDollar;
			Decimal tips = Consts.ZeroDollar;
			int taxId = td.getTaxId();
			for (PaycheckPayTypeDetailModel ptd : payDetailList) { 
				if (GLB.isPayTypeTaxable(ptd.getPayTypeId(), taxId)) {
					taxableAmount = taxableAmount.add(ptd.getPayValue());
				}
				
				// Reported tips are only totalled while handling the Social Security employee row
				// and are stored on the paycheck next to its taxable income.
				if (taxId == TaxBaseCategory.SSTaxEmployee.ID) {  // record income from reported tips for W-2, part of SocialSecurityIncome
					if (ptd.getIsReportedTips()) {
						tips = tips.add(ptd.getPayValue());
					}
				}				
			}
			
			for (PaycheckDeductionDetailModel recDed : deductionDetailList) {
				if (GLB.isDeductionTaxExempt(recDed.getDeductionId(), taxId) && GLB.isDeductionPaidByEmployee(recDed.getDeductionId()))
					taxableAmount = taxableAmount.subtract(recDed.getDeductionAmount());
			}
			// The figure before the wage-base cap is kept for the FUTA and employer SUTA gross
			// taxable fields.
			grossTaxableAmount = taxableAmount;
			
			// check if tax have annual wage base
			Decimal wageBase = GLB.getTaxById(taxId).getWageBase();
			if (wageBase != null && wageBase.compareTo(Consts.Zero) > 0) {
				logger.debug("Tax[{}] wage base set {}", TaxBaseCategory.byId(taxId), wageBase);
				Decimal taxableAmtYTDPrev = td.getTaxableYTDPrev();
				if (taxableAmtYTDPrev.compareTo(wageBase) >= 0) { 
					taxableAmount = Consts.ZeroDollar;
				} else if (taxableAmtYTDPrev.add(taxableAmount).compareTo(wageBase) > 0) {
					taxableAmount = wageBase.subtract(taxableAmtYTDPrev);
				}
			}
			
			td.setTaxableIncome(taxableAmount);
			
			if (taxId == TaxBaseCategory.FederalIncomeTax.ID) {
				paycheck.setFederalTaxableIncome(taxableAmount);
			} else if (taxId == TaxBaseCategory.SSTaxEmployee.ID) {
				paycheck.setSocialSecurityTaxableIncome(taxableAmount);
				paycheck.setSocialSecurityTips(tips);
			} else if (taxId == TaxBaseCategory.MedicareTaxEmployee.ID) {
				paycheck.setMedicareTaxableIncome(taxableAmount);
			} else if (taxId == TaxBaseCategory.StateIncomeTax.ID) {
				paycheck.setStateTaxableIncome(taxableAmount);
			} else if (taxId == TaxBaseCategory.LocalIncomeTax.ID) {
				paycheck.setLocalTaxableIncome(taxableAmount);
			} else if (taxId == TaxBaseCategory.FUT.ID) {
				paycheck.setFutaGrossTaxable(grossTaxableAmount);
				paycheck.setFutaTaxableIncome(taxableAmount);
			} else if (taxId == TaxBaseCategory.SUTAEmployee.ID) {
				paycheck.setSutaEmployeeTaxableIncome(taxableAmount);
			} else if (taxId == TaxBaseCategory.SUTAEmployer.ID) { 
				paycheck.setSutaEmployerGrossTaxable(grossTaxableAmount); 
				paycheck.setSutaEmployerTaxableIncome(taxableAmount);
			}
			
			if (taxId == TaxBaseCategory.LocalIncomeTax.ID || taxId > 1000) {
				for (PaycheckTaxJurisdictionDetailDao localTaxDao : taxJurisdictionList) {
					if (taxId == localTaxDao.getTaxId()) {
						localTaxDao.setTaxableIncome(taxableAmount);  // all local tax in list below
					}
				}		
			}
		}
	}
		
	/**
	 * Net pay is gross minus omitted pay, employee taxes and employee deductions, rounded to
	 * cents: 2,000 gross, 100 omitted, 300 tax and 150 deductions give 1,450.00. It relies on the
	 * pay, tax and deduction totals already being current.
	 */
	private void updateNetPay() {
		Decimal totalNetPay = paycheck.getGrossPay().subtract(checkYTD.getOmittedGrossAmt()).subtract(paycheck.getTotalTax()).subtract(paycheck.getTotalDeduction()).setScale(2, RoundingMode.HALF_UP);
		logger.info("gross pay={}, omitted={}, tax={}, deduction={}, netpay={}", paycheck.getGrossPay(), checkYTD.getOmittedGrossAmt(), paycheck.getTotalTax(), paycheck.getTotalDeduction(), totalNetPay);
		paycheck.setNetPay(totalNetPay);
		checkYTD.setNetpayYTD(checkYTD.getNetpayYTDPrev().add(paycheck.getNetPay()));
	}
	
	/**
	 * adjust taxes to guarantee minimum net pay amount. Modify the taxes for either federal and state,
	 * or SS and Medicare
	 */
	private void adjustTaxesForMinNetPay(int taxIndex1, int taxIndex2) {
		Decimal netPay = paycheck.getNetPay();
		Decimal net = netPay.subtract(minNetPay);
		if (net.compareTo(Decimal.ZERO) >= 0) {
			return; // nothing to do, net pay above min
		}
		
		logger.debug("make adjustment to tax {} and {}", taxIndex1, taxIndex2);
		// A negative index means the company has no row for that tax, and that side then counts as
		// zero.
		PaycheckTaxDetailModel tax1Detail =  (taxIndex1 >= 0) ? taxDetailList.get(taxIndex1) : null; // -1 for some company, SS no taxable
		PaycheckTaxDetailModel tax2Detail =  (taxIndex2 >= 0) ? taxDetailList.get(taxIndex2) : null; // -1 for company without state tax
		Decimal tax1 = (tax1Detail != null) ? tax1Detail.getTaxAmount() : Consts.ZeroDollar;
		Decimal tax2 = (tax2Detail != null) ? tax2Detail.getTaxAmount() : Consts.ZeroDollar;
		Decimal totalTax = tax1.add(tax2);
		logger.info("Tax1:" + tax1 + ", Tax2:" + tax2 + ", Combined:" + totalTax);
		if (totalTax.compareTo(Consts.Zero) <= 0) {
			logger.warn("combined tax amount is non-positive. No adjustment can be made: {}", totalTax);
			return;
		} else if (net.abs().compareTo(totalTax) > 0) {
			if (tax1Detail != null) {
				tax1Detail.setAdjustment(tax1Detail.getTaxAmount().negate());  // negate
				tax1Detail.setTaxAmount(Consts.ZeroDollar);
				tax1Detail.setTaxYTD(tax1Detail.getTaxYTDPrev());
			}
			if (tax2Detail != null) {
				tax2Detail.setAdjustment(tax2Detail.getTaxAmount().negate());
				tax2Detail.setTaxAmount(Consts.ZeroDollar);
				tax2Detail.setTaxYTD(tax2Detail.getTaxYTDPrev());
			}
			paycheck.setNetPay(paycheck.getNetPay().add(totalTax)); // tax not withheld
			logger.warn("net pay still less than required minimum after tax adjustment:" + paycheck.getNetPay());
		} else {
			// The first share is rounded to cents and the second takes the remainder, so the two
			// shares always add up to exactly the shortfall.
			Decimal netPay1 = net.multiply(tax1).divide(totalTax, 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
			Decimal netPay2 = net.subtract(netPay1);
			logger.warn("Tax adjustments {} {} to make it minimum netpay={}", netPay1, netPay2, minNetPay);
			Decimal newTax1 = tax1.add(netPay1); // ??? FIXME signed numbers
			Decimal newTax2 = tax2.add(net.subtract(netPay1));
			if (tax1Detail != null) {
				tax1Detail.setAdjustment(netPay1);  
				tax1Detail.setTaxAmount(newTax1);
				tax1Detail.setTaxYTD(tax1Detail.getTaxYTDPrev().add(newTax1));
			}
			if (tax2Detail != null) {
				tax2Detail.setAdjustment(netPay2);
				tax2Detail.setTaxAmount(newTax2);
				tax2Detail.setTaxYTD(tax2Detail.getTaxYTDPrev().add(newTax2));
			}
			paycheck.setNetPay(paycheck.getNetPay().subtract(net)); // adjust net pay
			logger.warn("Adjusted net pay: {}", paycheck.getNetPay());
		}
		// Net pay YTD is rebuilt from the prior YTD so it matches the adjusted net pay.
		checkYTD.setNetpayYTD(checkYTD.getNetpayYTDPrev().add(paycheck.getNetPay()));  // update YTD net pay
	}

	/**
	 * refresh all summaries, e.g taxable, gross pay, YTD, etc
	 */
	private void refreshSummaries() {
		updatePayTotals();
		updateTotalTax();
		updateDeductionTotals();
		updateNetPay();
	}

	/**
	  update the paytype record from the crud view level
	 */
	public void updatePayDetail(PaycheckPayTypeDetailModel payTypeDetail, String fieldName, String fieldValueStr) {
		if (!Utils.isNumeric(fieldValueStr)) {
			logger.info("non-numeric value [" + fieldValueStr + "] for field " + fieldName);
			return;
		}
		
		// FIXME Problem - how about users input 20.00 immediately AFTER typed 40 for hourly wage, then calculated amount will be set wrong!
		Decimal qtyRate = Decimal.of(fieldValueStr).setScale(4, RoundingMode.HALF_UP);
		if (fieldName.equals("HRS/QTY")) { 
			payTypeDetail.setPayQty(qtyRate);
		} else if (fieldName.equals("RATE")) { 
			payTypeDetail.setPayRate(qtyRate);
		} else if (fieldName.equals("AMT")) { 
			payTypeDetail.setPayValue(qtyRate.setScale(2, RoundingMode.HALF_UP));
		}
	
		Decimal qty = payTypeDetail.getPayQty();
		Decimal rate = payTypeDetail.getPayRate();
		Decimal amt = qty;
		// Hourly pay is quantity times rate, e.g. 40 hours at 20.00 gives 800.00.
		if (PayRateTypeEnum.PerHour.desc.equalsIgnoreCase(payTypeDetail.getRateType())) {
			payTypeDetail.setPayQty(qty.setScale(4, RoundingMode.HALF_UP));
			amt = qty.multiply(rate);			
		} else if (PayRateTypeEnum.PerYear.desc.equalsIgnoreCase(payTypeDetail.getRateType())) {
			Decimal payPeriods = payPeriod.getNumberOfPays();
			Decimal workHours = payPeriod.getWorkHours();
			amt = rate.multiply(qty).divide(payPeriods.multiply(workHours), 2, RoundingMode.HALF_UP);
		} else if (PayRateTypeEnum.Variable.desc.equalsIgnoreCase(payTypeDetail.getRateType())) {
			if (fieldName.equals("HRS/QTY") && qty != null && qty.compareTo(Decimal.ZERO) > 0) {
				amt = qty;
			} else {
				amt = rate; 
			}
			payTypeDetail.setPayQty(Consts.ZeroQty);
			payTypeDetail.setPayRate(amt.setScale(4, RoundingMode.HALF_UP));
		} else {
			// Other rate types keep a typed amount, or multiply quantity by rate when another cell
			// changed.
			amt = fieldName.equals("AMT") ? payTypeDetail.getPayValue() : qty.multiply(rate);
		}
		
		amt = amt.setScale(2, RoundingMode.HALF_UP);
		payTypeDetail.setPayValue(amt);  // FIXME rounding
		// Pay type YTD is rebuilt from its prior value, so repeated edits don't accumulate.
		payTypeDetail.setPayTypeYTD(payTypeDetail.getPayTypeYTDPrev().add(amt));

		calcCheckAll();  // we assume editing here impacts on other summaries as well, but can be optimized later
	}

	/* ---------------------------------------------------------------------------------------------
	 Database operation
	 --------------------------------------------------------------------------------------------- */

	public void persistPaycheck(boolean saveDb) {
		
		logger.info("Paycheck to be saved in DB: empid={} check={}", paycheck.getEmployeeId(), paycheck); 
		
		DbManager.insertQuiet(paycheck);	// check updated
	
		for (PaycheckTaxDetailModel detail : taxDetailList) {   // save tax details
			logger.debug("check tax detail:" + detail);
			DbManager.insertQuiet(detail.getDao());
		}	

		for (PaycheckTaxJurisdictionDetailDao detail : taxJurisdictionList) {   // save tax jurisdiction details
			logger.debug("check tax jurisdiction detail:" + detail);
			DbManager.insertQuiet(detail);
		}	

		for (PaycheckPayTypeDetailModel detail : payDetailList) { 
			logger.debug("check pay detail:" + detail);
			// Salaried rows with a blank amount get a zero rate, and hourly rows with a blank
			// quantity get a zero quantity, before they are inserted.
			if (Utils.isEmpty(detail.getPayValue()) 
					&& PayRateTypeEnum.PerYear.desc.equals(detail.getRateType()))  // handle blank rate
				detail.setPayRate(Consts.ZeroRate);
			if (Utils.isEmpty(detail.getPayQty()) 
					&& PayRateTypeEnum.PerHour.desc.equals(detail.getRateType())) // handle blank qty
				detail.setPayQty(Consts.ZeroQty);
			DbManager.insertQuiet(detail.getDao());
		}
	
		for (PaycheckDeductionDetailModel detail : deductionDetailList) {
			logger.info("check deduction detail record:" + detail);
			DbManager.insertQuiet(detail.getDao());
		}							
		
		if (saveDb) {
			DbManager.commitNoThrow();	// FIXME, add exception chain to handle
		}
	}

	/**
	  hard update for all detail items, it only updates the items with non-blank
	  values. E.g for check review does in new window
	  @return false when the change could not be saved; the paycheck and its details are then left as they were
	 */
	public boolean updatePaycheck() {
		
		logger.info("Paycheck to be saved in DB: empid={} check={}", paycheck.getEmployeeId(), paycheck);
		
		// The header is updated in place while the detail rows are deleted by check id and
		// inserted again, so rows removed from the lists disappear from the database.
		DbManager.updateQuiet(paycheck);	// check updated
		
		// delete details
		PaycheckHelper.deletePaycheckDetails(paycheck.getCheckId());
	
		for (PaycheckTaxDetailModel detail : taxDetailList) {   
			logger.debug("check tax detail:" + detail);
			DbManager.insertQuiet(detail.getDao());  // re-insert
		}	

		for (PaycheckTaxJurisdictionDetailDao jdetail : taxJurisdictionList) {  
			logger.debug("check tax jurisdiction detail:" + jdetail);
			DbManager.insertQuiet(jdetail);   // re-insert
		}	

		for (PaycheckPayTypeDetailModel detail : payDetailList) { 
			logger.debug("check pay detail:" + detail);
			// Salaried rows with a zero amount get a zero rate before re-insertion.
			if (Consts.ZeroDollar.compareTo(detail.getPayValue()) == 0  
					&& PayRateTypeEnum.PerYear.desc.equals(detail.getRateType()))  // handle blank rate
				detail.setPayRate(Consts.ZeroRate);
			if (Consts.ZeroQty.compareTo(detail.getPayQty()) == 0 
					&& PayRateTypeEnum.PerHour.desc.equals(detail.getRateType())) // handle blank qty
				detail.setPayQty(Consts.ZeroQty);
			DbManager.insertQuiet(detail.getDao());
		}
	
		for (PaycheckDeductionDetailModel detail : deductionDetailList) {   
			logger.info("check deduction detail record:" + detail);
			DbManager.insertQuiet(detail.getDao());
		}							
		
		return DbManager.commitNoThrow();	// the details' deletion is in the same transaction
	}
	
	/**
	 * Prior YTD rows are queried by employee id, pay date and this check's id, and only the first
	 * row is used. With no rows, checkYTD keeps its defaults. Hour totals set both the prior and
	 * the current value, so they match until calcVacationSickHours or updatePayTotals adds this
	 * check's hours.
	 */
	private void loadPriorYTD() {
		List<PaycheckEmployeeYTDDTO> rows = DbService.getInstance().findPaycheckYTD(employee.getEmployeeId(), paycheck.getPayDate(), paycheck.getCheckId());
		if (rows == null || rows.size() == 0)
			return;
		PaycheckEmployeeYTDDTO v = rows.get(0);
		checkYTD.setNetpayYTDPrev(v.getNetPayYTD());
		checkYTD.setSickHoursEarnedYTDPrev(v.getSickHoursEarnedYTD());
		checkYTD.setSickHoursEarnedYTD(v.getSickHoursEarnedYTD());
		checkYTD.setSickHoursUsedYTDPrev(v.getSickHoursUsedYTD());
		checkYTD.setSickHoursUsedYTD(v.getSickHoursUsedYTD());
		checkYTD.setVacationHoursEarnedYTDPrev(v.getVacationHoursEarnedYTD());
		checkYTD.setVacationHoursEarnedYTD(v.getVacationHoursEarnedYTD());
		checkYTD.setVacationHoursUsedYTDPrev(v.getVacationHoursUsedYTD());
		checkYTD.setVacationHoursUsedYTD(v.getVacationHoursUsedYTD());
	}

	/**
	 * Like the other YTD getters, this reflects the most recent calculation, not a fresh database
	 * read.
	 */
	public Decimal getYTDGrossPay() {
		return checkYTD.getGrossPayYTD();
	}
	
	public Decimal getYTDTax() {
		return checkYTD.getTaxYTD();
	}
	
	public Decimal getYTDDeduction() {
		return checkYTD.getDeductionYTD();
	}
	
	public Decimal getNetPayYTD() {
		return checkYTD.getNetpayYTD();
	}	
	
	public CheckYTDModel getCheckYTD() {
		return checkYTD;
	}
	
	public Decimal getVacationHourRate() {
		return vacationHourRate;
	}

	/**
	 * Takes effect on the next calcCheckAll; earned hours already stored on the paycheck aren't
	 * updated until then.
	 */
	public void setVacationHourRate(Decimal vacationHourRate) {
		this.vacationHourRate = vacationHourRate;
	}
	
	public Decimal getSickHourRate() {
		return sickHourRate;
	}

	/**
	 * Takes effect on the next calcCheckAll, like the vacation rate.
	 */
	public void setSickHourRate(Decimal sickHourRate) {
		this.sickHourRate = sickHourRate;
	}


}
