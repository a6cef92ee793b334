/*
 * Presents one tax line of a paycheck over a PaycheckTaxDetailDao. IDs, title, amounts, wage base
 * and adjustment pass through to the DAO, while paidBy and four year-to-date totals live only on
 * the model. Setters skip the DAO write when an equal non-null value is already stored, except
 * wage base and adjustment, which always write. Setting the tax amount or taxable income adds it
 * to the matching previous total to produce taxYTD or taxableYTD. isDisabled combines the
 * model-only paidBy with the DAO's tax id.
 */
package model;

import base.PaidBy;
import base.TaxBaseCategory;

import entity.PaycheckTaxDetailDao;

import math.Decimal;

import model.contract.DisableableModel;

import util.Utils;

public class PaycheckTaxDetailModel implements DisableableModel {

    //region Fields
    private PaycheckTaxDetailDao dao;
    /**
     * taxYTD and taxableYTD are derived totals. The two Prev fields are their bases and must stay
     * non-null, because the amount setters call add on them.
     */
    private Decimal taxYTD;
    private Decimal taxYTDPrev;
    private Decimal taxableYTD;
    private Decimal taxableYTDPrev;
    /**
     * isDisabled compares this against PaidBy.Employer.name(); null counts as not employer-paid.
     */
    private String paidBy;
    //endregion

    //region Constructors
    public PaycheckTaxDetailModel() {
        this.dao = new PaycheckTaxDetailDao();
        // All four totals start at Decimal.ZERO, so before previous totals are loaded the derived
        // totals equal the current amounts.
        this.taxYTD = Decimal.ZERO;
        this.taxYTDPrev = Decimal.ZERO;
        this.taxableYTD = Decimal.ZERO;
        this.taxableYTDPrev = Decimal.ZERO;
    }

    /**
     * The DAO is kept by reference, and the delegated accessors and isDisabled dereference it, so
     * it must be non-null.
     */
    public PaycheckTaxDetailModel(PaycheckTaxDetailDao dao) {
        this.dao = dao;
        this.taxYTD = Decimal.ZERO;
        this.taxYTDPrev = Decimal.ZERO;
        this.taxableYTD = Decimal.ZERO;
        this.taxableYTDPrev = Decimal.ZERO;
    }
    //endregion

    //region Methods
    public PaycheckTaxDetailDao getDao() {
        return dao;
    }

    public void setDao(PaycheckTaxDetailDao dao) {
        this.dao = dao;
    }

    public Decimal getTaxYTD() {
        return taxYTD;
    }

    public void setTaxYTD(Decimal taxYTD) {
        this.taxYTD = taxYTD;
    }

    public Decimal getTaxYTDPrev() {
        return taxYTDPrev;
    }

    public void setTaxYTDPrev(Decimal taxYTDPrev) {
        this.taxYTDPrev = taxYTDPrev;
    }

    public Decimal getTaxableYTD() {
        return taxableYTD;
    }

    public void setTaxableYTD(Decimal taxableYTD) {
        this.taxableYTD = taxableYTD;
    }

    public Decimal getTaxableYTDPrev() {
        return taxableYTDPrev;
    }

    public void setTaxableYTDPrev(Decimal taxableYTDPrev) {
        this.taxableYTDPrev = taxableYTDPrev;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public Integer getCheckId() {
        return this.dao.getCheckId();
    }

    public void setCheckId(Integer checkId) {
        Integer currentCheckId;
        if ((currentCheckId = this.dao.getCheckId()) == null
                || checkId == null
                || !checkId.equals(currentCheckId)) {
            this.dao.setCheckId(checkId);
        }
    }

    public Integer getTaxId() {
        return dao.getTaxId();
    }

    public void setTaxId(Integer taxId) {
        Integer currentTaxId;
        if ((currentTaxId = dao.getTaxId()) == null
                || taxId == null
                || !taxId.equals(currentTaxId)) {
            this.dao.setTaxId(taxId);
        }
    }

    public Integer getEmployeeId() {
        return this.dao.getEmployeeId();
    }

    public void setEmployeeId(Integer employeeId) {
        Integer currentEmployeeId;
        if ((currentEmployeeId = this.dao.getEmployeeId()) == null
                || employeeId == null
                || !employeeId.equals(currentEmployeeId)) {
            this.dao.setEmployeeId(employeeId);
        }
    }

    public String getTaxTitle() {
        return this.dao.getTaxTitle();
    }

    public void setTaxTitle(String taxTitle) {
        String currentTaxTitle;
        if ((currentTaxTitle = this.dao.getTaxTitle()) == null
                || taxTitle == null
                || !taxTitle.equals(currentTaxTitle)) {
            this.dao.setTaxTitle(taxTitle);
        }
    }

    public Decimal getTaxAmount() {
        return this.dao.getTaxAmount();
    }

    public void setTaxAmount(Decimal taxAmount) {
        Decimal currentTaxAmount;
        if ((currentTaxAmount = this.dao.getTaxAmount()) == null
                || taxAmount == null
                || !taxAmount.equals(currentTaxAmount)) {
            this.dao.setTaxAmount(taxAmount);
        }
        // The total is recomputed outside the write check, so setting an unchanged amount still
        // refreshes it after taxYTDPrev changes. For example, a previous total of 1000.00 and an
        // amount of 62.00 give 1062.00. A null amount leaves taxYTD as it was.
        if (taxAmount != null) {
            this.taxYTD = this.taxYTDPrev.add(taxAmount);
        }
    }

    public String getTaxAmountStr() {
        return Utils.DecimalToString(this.dao.getTaxAmount());
    }

    public void setTaxAmountStr(String taxAmountStr) {
        // A null parse result passes null to the DAO and skips the total update.
        Decimal taxAmount = Utils.stringToAmount(taxAmountStr);
        Decimal currentTaxAmount;
        if ((currentTaxAmount = this.dao.getTaxAmount()) == null
                || taxAmount == null
                || !taxAmount.equals(currentTaxAmount)) {
            this.dao.setTaxAmount(taxAmount);
        }
        if (taxAmount != null) {
            this.taxYTD = this.taxYTDPrev.add(taxAmount);
        }
    }

    public String getTaxCategoryVersion() {
        return dao.getTaxCategoryVersion();
    }

    public void setTaxCategoryVersion(String taxCategoryVersion) {
        String currentTaxCategoryVersion;
        if ((currentTaxCategoryVersion = dao.getTaxCategoryVersion()) == null
                || taxCategoryVersion == null
                || !taxCategoryVersion.equals(currentTaxCategoryVersion)) {
            this.dao.setTaxCategoryVersion(taxCategoryVersion);
        }
    }

    public Decimal getWageBase() {
        return dao.getWageBase();
    }

    public void setWageBase(Decimal wageBase) {
        // Written without the change check, so null or an equal value always reaches the DAO.
        this.dao.setWageBase(wageBase);
    }

    public Decimal getAdjustment() {
        return dao.getAdjustment();
    }

    public void setAdjustment(Decimal adjustment) {
        this.dao.setAdjustment(adjustment);
    }

    public Decimal getTaxableIncome() {
        return this.dao.getTaxableIncome();
    }

    public void setTaxableIncome(Decimal taxableIncome) {
        Decimal currentTaxableIncome;
        if ((currentTaxableIncome = this.dao.getTaxableIncome()) == null
                || taxableIncome == null
                || !taxableIncome.equals(currentTaxableIncome)) {
            this.dao.setTaxableIncome(taxableIncome);
        }
        // Same rule for the taxable total: a previous total of 500.00 plus income of 200.00 gives
        // taxableYTD 700.00, even when the income is unchanged.
        if (taxableIncome != null) {
            this.taxableYTD = this.taxableYTDPrev.add(taxableIncome);
        }
    }

    public String getTaxableIncomeStr() {
        return Utils.DecimalToString(this.dao.getTaxableIncome());
    }

    public void setTaxableIncomeStr(String taxableIncomeStr) {
        Decimal taxableIncome = Utils.stringToAmount(taxableIncomeStr);
        Decimal currentTaxableIncome;
        if ((currentTaxableIncome = this.dao.getTaxableIncome()) == null
                || taxableIncome == null
                || !taxableIncome.equals(currentTaxableIncome)) {
            this.dao.setTaxableIncome(taxableIncome);
        }
        if (taxableIncome != null) {
            // The parsed value follows the same total rule as setTaxableIncome.
            this.taxableYTD = this.taxableYTDPrev.add(taxableIncome);
        }
    }

    @Override
    public String toString() {
        return this.dao.toString();
    }
    //endregion

    @Override
    public boolean isDisabled() {
        // Employer-paid lines return true before the tax id is read. Only lines not paid by the
        // employer need a non-null tax id, or intValue throws NullPointerException. Lines whose id
        // matches the employee Social Security or Medicare category are also disabled.
        if ((this.paidBy != null && this.paidBy.equals(PaidBy.Employer.name()))
                || this.dao.getTaxId().intValue() == TaxBaseCategory.SSTaxEmployee.ID
                || this.dao.getTaxId().intValue() == TaxBaseCategory.MedicareTaxEmployee.ID) {
            return true;
        }
        else {
            return false;
        }
    }
}
