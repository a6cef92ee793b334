/*
 * Wraps one paycheck deduction detail record for the view, forwarding each field get and set to it
 * and adding the deduction category and year-to-date totals. The category comes from
 * GLB.getDeductionById for the record's deduction id, both when built from a record and whenever
 * setDeductionId writes a new id. It supplies paid-by, method, taxability and, through its cutoff,
 * the annual cap. The amount and base setters recompute their year-to-date totals from the
 * matching previous totals, so those previous totals must be set before the amount or base.
 */
package model;

import base.Consts;
import base.DeductionBaseCategory;
import base.DeductionMethod;

import entity.CompanyDeductionCategoryDao;
import entity.EmployeeDeductionCategoryDao;
import entity.PaycheckDeductionDetailDao;

import math.Decimal;

import util.Utils;

/**
 * PaycheckDeductionDetailModel class - model/controller for PaycheckDeductionDetail (view bean)
 *
 */
public class PaycheckDeductionDetailModel {
	private PaycheckDeductionDetailDao dao;
	private Decimal deductionYTD;
	private Decimal deductionYTDPrev;
	private Decimal deductionBaseYTD;
	private Decimal deductionBaseYTDPrev;
	private Decimal maxAnnualDeduction;
	
	private CompanyDeductionCategoryDao cat;
	private EmployeeDeductionCategoryDao employeeDeductionCategoryDao;

	public PaycheckDeductionDetailModel() {
		dao = new PaycheckDeductionDetailDao();
		// All four totals start at the same zero constant so the amount and base setters can call
		// add on the previous totals without a null check; maxAnnualDeduction and cat stay null
		// with this constructor.
		deductionYTD=deductionYTDPrev=deductionBaseYTD=deductionBaseYTDPrev=Consts.ZeroDollar;
	}
	
	public PaycheckDeductionDetailModel(PaycheckDeductionDetailDao dao) {
		this.dao = dao;
		deductionYTD=deductionYTDPrev=deductionBaseYTD=deductionBaseYTDPrev=Consts.ZeroDollar;
		if(this.dao != null) {
			// The category is looked up only when a record is given.
			cat = GLB.getDeductionById(this.getDeductionId());
		}
		// Cap precedence: a non-empty category cutoff wins; otherwise the employee 401k and IRA
		// base ids fall back to their fixed limits; any other id leaves the cap null.
		if(cat != null && !Utils.isEmpty(cat.getCutoff())) {
			this.maxAnnualDeduction = cat.getCutoff();
		}
		else if(dao != null && dao.getDeductionId().intValue() == DeductionBaseCategory.Ded401kEmployee.ID) {
			this.maxAnnualDeduction = Consts.max401kDeduction;
		}
		else if(dao != null && dao.getDeductionId().intValue() == DeductionBaseCategory.DedIraEmployee.ID) {
			this.maxAnnualDeduction = Consts.maxIRADeduction;
		}
	}
	
	public PaycheckDeductionDetailDao getDao() {
		return dao;
	}

	public void setDao(PaycheckDeductionDetailDao dao) {
		this.dao = dao;
	}

	public CompanyDeductionCategoryDao getCat() {
		return cat;
	}

	public void setCat(CompanyDeductionCategoryDao cat) {
		this.cat = cat;
	}
	
	public boolean isPaidByEmployee() {
		// Case-insensitive match on the paid-by text; with no category the deduction counts as not
		// paid by the employee.
		if((cat != null) && "Employee".equalsIgnoreCase(cat.getPaidBy())) return true;
		return false;
	}
	
	public DeductionMethod getDeductionMethod() {
		if(cat == null) return null;
		// The stored method text must equal a DeductionMethod constant name exactly, since enum
		// valueOf throws otherwise; getDeductionMethodStr below returns the raw text instead, or
		// an empty string when there is no category.
		return DeductionMethod.valueOf(cat.getDeductionMethod());
	}
	
	public String getDeductionMethodStr() {
		if(cat == null) return "";
		return cat.getDeductionMethod();
	}

	public Decimal getDeductionYTD() {
		return deductionYTD;
	}

	public void setDeductionYTD(Decimal deductionYTD) {
		this.deductionYTD = deductionYTD;
	}

	public Decimal getDeductionYTDPrev() {
		return deductionYTDPrev;
	}

	public void setDeductionYTDPrev(Decimal deductionYTDPrev) {
		this.deductionYTDPrev = deductionYTDPrev;
	}

	public Decimal getDeductionBaseYTD() {
		return deductionBaseYTD;
	}

	public void setDeductionBaseYTD(Decimal deductionBaseYTD) {
		this.deductionBaseYTD = deductionBaseYTD;
	}

	public Decimal getDeductionBaseYTDPrev() {
		return deductionBaseYTDPrev;
	}

	public void setDeductionBaseYTDPrev(Decimal deductionBaseYTDPrev) {
		this.deductionBaseYTDPrev = deductionBaseYTDPrev;
	}

	public Decimal getMaxAnnualDeduction() {
		return maxAnnualDeduction;
	}

	public void setMaxAnnualDeduction(Decimal maxAnnualDeduction) {
		this.maxAnnualDeduction = maxAnnualDeduction;
	}

	public Integer getCheckId() {
		return dao.getCheckId();
	}

	public void setCheckId(Integer checkId) {
		Integer tempId = dao.getCheckId();
		// Writes when the value differs or when either side is null, so a null is always passed
		// through, while an equal non-null value is left alone.
		if(tempId == null || checkId == null || !checkId.equals(tempId)) {
			dao.setCheckId(checkId);
		}
	}

	public Integer getDeductionId() {
		return dao.getDeductionId();
	}

	public void setDeductionId(Integer deductionId) {
		Integer tempId = dao.getDeductionId();
		if(tempId == null || deductionId == null || !deductionId.equals(tempId)) {
			// The category is reloaded only on a write, so a category set through setCat survives
			// a later setDeductionId call with the same id.
			dao.setDeductionId(deductionId);
			this.cat = GLB.getDeductionById(deductionId);
		}
	}

	public Integer getEmployeeId() {
		return dao.getEmployeeId();
	}

	public void setEmployeeId(Integer employeeId) {
		Integer tempId = dao.getEmployeeId();
		if(tempId == null || employeeId == null || !employeeId.equals(tempId)) {
			dao.setEmployeeId(employeeId);
		}
	}
	
	public String getDeductionTitle() {
		return dao.getDeductionTitle();
	}

	public void setDeductionTitle(String deductionTitle) {
		String tempStr = dao.getDeductionTitle();
		if(tempStr == null || deductionTitle == null || !deductionTitle.equals(tempStr)) {
			dao.setDeductionTitle(deductionTitle);
		}
	}

	public Decimal getDeductionAmount() {
		return dao.getDeductionAmount();
	}

	public void setDeductionAmount(Decimal deductionAmount) {
		// Year-to-date is the previous total plus this amount, not a running sum: with
		// deductionYTDPrev 100, setting 25 gives 125, and then setting 30 gives 130. A null amount
		// clears the record's amount but leaves deductionYTD as it was.
		Decimal tempAmt = dao.getDeductionAmount();
		if(tempAmt == null || deductionAmount == null || !deductionAmount.equals(tempAmt)) {
			dao.setDeductionAmount(deductionAmount);
		} 
		if(deductionAmount != null) {
			deductionYTD = deductionYTDPrev.add(deductionAmount);
		}
	}
	
	public String getDeductionAmountStr() {
		return Utils.DecimalToString(dao.getDeductionAmount());
	}

	public void setDeductionAmountStr(String deductionAmount) {
		// Same flow as setDeductionAmount on the parsed value; text that Utils.stringToAmount
		// turns into null clears the stored amount and keeps the year-to-date total.
		Decimal amt = Utils.stringToAmount(deductionAmount);
		Decimal tempAmt = dao.getDeductionAmount();
		if(tempAmt == null || amt == null || !amt.equals(tempAmt)) {
			dao.setDeductionAmount(amt);
		} 
		if(amt != null) {
			deductionYTD = deductionYTDPrev.add(amt);
		}
	}

	public Decimal getDeductionBase() {
		return dao.getDeductionBase();
	}

	public void setDeductionBase(Decimal deductionBase) {
		Decimal tempAmt = dao.getDeductionBase();
		// Compares with compareTo rather than equals, unlike the amount setters; the base total
		// follows the same previous-plus-current rule as deductionYTD.
		if(tempAmt == null || deductionBase == null || deductionBase.compareTo(tempAmt) != 0) {
			dao.setDeductionBase(deductionBase);
		} 
		if(deductionBase != null) {
			deductionBaseYTD = deductionBaseYTDPrev.add(deductionBase);
		}
	}

	public String getDeductionCategoryVersion() {
		return dao.getDeductionCategoryVersion();
	}

	public void setDeductionCategoryVersion(String s) {
		String tempStr = dao.getDeductionCategoryVersion();
		if(tempStr == null || s == null || !s.equals(tempStr)) {
			dao.setDeductionCategoryVersion(s);
		}
	}
	
	/**
	 * Both taxability getters read the category directly, so cat must be set first.
	 */
	public Boolean isDeductionFederalTaxable() {
		return this.cat.getIsFederalTaxable();
	}
	
	public Boolean isDeductionSSMTaxable() {
		return this.cat.getIsSSMTaxable();
	}
	
	public void setEmployeeDeductionCategoryDao(EmployeeDeductionCategoryDao dao) {
		this.employeeDeductionCategoryDao = dao;
	}
	
	public EmployeeDeductionCategoryDao getEmployeeDeductionCategoryDao() {
		return employeeDeductionCategoryDao;
	}
	
	public String getDeductionRate() {
		// Shows only the first-quarter value of the employee's category, or an empty string when
		// none has been attached.
		if(this.employeeDeductionCategoryDao == null) return "";
		return Utils.DecimalToString(this.employeeDeductionCategoryDao.getDeductionValueQ1());
	}

	@Override
	public String toString() {
		return dao.toString();
	}
	
}
