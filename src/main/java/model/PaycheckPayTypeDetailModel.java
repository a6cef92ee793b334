/*
 * Presents one pay-type line of a paycheck over a PaycheckPayTypeDetailDao. Most properties pass
 * straight through to that DAO, while the abbreviation, the omitted-from-net-pay flag and both
 * year-to-date totals live only on the model. Each delegating setter skips the DAO write only when
 * an equal non-null value is already stored. String setters parse through Utils.stringToAmount and
 * string getters format through Utils.DecimalToString. Setting the pay value derives payTypeYTD
 * from payTypeYTDPrev, so the previous total must be set first.
 */
package model;

import base.Consts;

import entity.PaycheckPayTypeDetailDao;

import math.Decimal;

import util.Utils;

public class PaycheckPayTypeDetailModel {

    //region Fields
    private PaycheckPayTypeDetailDao dao;
    private String abbreviation;
    /**
     * Running total that includes this line; the pay value setters recompute it, and otherwise
     * only its own setter changes it.
     */
    private Decimal payTypeYTD;
    /**
     * Total before this paycheck, used as the base the pay value is added to.
     */
    private Decimal payTypeYTDPrev;
    /**
     * Held only here, never written to the DAO, and null until set, so callers must handle an
     * unset flag.
     */
    private Boolean isOmittedFromNetPay;
    //endregion

    //region Constructors
    public PaycheckPayTypeDetailModel() {
        // Both totals start at Consts.ZeroDollar, so a pay value set before any previous total is
        // loaded makes payTypeYTD equal to that value.
        dao = new PaycheckPayTypeDetailDao();
        payTypeYTD = Consts.ZeroDollar;
        payTypeYTDPrev = Consts.ZeroDollar;
    }

    /**
     * The given DAO is kept by reference, not copied, and every delegated accessor dereferences
     * it, so it must be non-null before they are called.
     */
    public PaycheckPayTypeDetailModel(PaycheckPayTypeDetailDao dao) {
        this.dao = dao;
        payTypeYTD = Consts.ZeroDollar;
        payTypeYTDPrev = Consts.ZeroDollar;
    }
    //endregion

    //region Methods
    public PaycheckPayTypeDetailDao getDao() {
        return this.dao;
    }

    public void setDao(PaycheckPayTypeDetailDao dao) {
        this.dao = dao;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public Decimal getPayTypeYTD() {
        return payTypeYTD;
    }

    public void setPayTypeYTD(Decimal payTypeYTD) {
        this.payTypeYTD = payTypeYTD;
    }

    public Decimal getPayTypeYTDPrev() {
        return payTypeYTDPrev;
    }

    public void setPayTypeYTDPrev(Decimal payTypeYTDPrev) {
        this.payTypeYTDPrev = payTypeYTDPrev;
    }

    public Boolean getIsOmittedFromNetPay() {
        return isOmittedFromNetPay;
    }

    public void setIsOmittedFromNetPay(Boolean omittedFromNetPay) {
        isOmittedFromNetPay = omittedFromNetPay;
    }

    public Integer getCheckId() {
        return this.dao.getCheckId();
    }

    public void setCheckId(Integer checkId) {
        Integer currentCheckId;
        // The null checks come first so equals is never called on null. A null stored value is
        // always overwritten, and a null argument always reaches the DAO setter. Every delegating
        // setter below follows this pattern.
        if ((currentCheckId = this.dao.getCheckId()) == null ||
                checkId == null ||
                !checkId.equals(currentCheckId)) {
            this.dao.setCheckId(checkId);
        }
    }

    public Integer getPayTypeId() {
        return this.dao.getPayTypeId();
    }

    public void setPayTypeId(Integer payTypeId) {
        Integer currentPayTypeId;
        if ((currentPayTypeId = this.dao.getPayTypeId()) == null ||
                payTypeId == null ||
                !payTypeId.equals(currentPayTypeId)) {
            this.dao.setPayTypeId(payTypeId);
        }
    }

    public Integer getEmployeeId() {
        return this.dao.getEmployeeId();
    }

    public void setEmployeeId(Integer employeeId) {
        Integer currentEmployeeId;
        if ((currentEmployeeId = this.dao.getEmployeeId()) == null ||
                employeeId == null ||
                !employeeId.equals(currentEmployeeId)) {
            this.dao.setEmployeeId(employeeId);
        }
    }

    public String getPayTypeName() {
        return this.dao.getPayTypeName();
    }

    public void setPayTypeName(String payTypeName) {
        String currentPayTypeName;
        if ((currentPayTypeName = this.dao.getPayTypeName()) == null ||
                payTypeName == null ||
                !payTypeName.equals(currentPayTypeName)) {
            this.dao.setPayTypeName(payTypeName);
        }
    }

    public String getRateType() {
        return this.dao.getRateType();
    }

    public void setRateType(String rateType) {
        String currentRateType;
        if ((currentRateType = this.dao.getRateType()) == null ||
                rateType == null ||
                !rateType.equals(currentRateType)) {
            this.dao.setRateType(rateType);
        }
    }

    public String getPayRateStr() {
        return Utils.DecimalToString(this.dao.getPayRate());
    }

    public void setPayRateStr(String amount) {
        // If parsing yields null, the null branch fires and null is passed to the DAO's rate
        // setter.
        Decimal payRate = Utils.stringToAmount(amount);
        Decimal currentPayRate;
        if ((currentPayRate = this.dao.getPayRate()) == null ||
                payRate == null ||
                !payRate.equals(currentPayRate)) {
            this.dao.setPayRate(payRate);
        }
    }

    public Decimal getPayRate() {
        return this.dao.getPayRate();
    }

    public void setPayRate(Decimal payRate) {
        Decimal currentPayRate;
        if ((currentPayRate = this.dao.getPayRate()) == null ||
                payRate == null ||
                !payRate.equals(currentPayRate)) {
            this.dao.setPayRate(payRate);
        }
    }

    public String getPayValueStr() {
        return Utils.DecimalToString(this.dao.getPayValue());
    }

    public void setPayValueStr(String amount) {
        Decimal payValue = Utils.stringToAmount(amount);
        Decimal currentPayValue;
        if ((currentPayValue = this.dao.getPayValue()) == null ||
                payValue == null ||
                !payValue.equals(currentPayValue)) {
            this.dao.setPayValue(payValue);
            // The total follows only a real write, so re-setting the same value after changing
            // payTypeYTDPrev leaves payTypeYTD stale. For example, a previous total of 100.00 and
            // a new value of 25.00 give 125.00. A null value or a null previous total skips the
            // update and keeps the old total.
            if (payValue != null && this.payTypeYTDPrev != null) {
                this.payTypeYTD = this.payTypeYTDPrev.add(payValue);
            }
        }
    }

    public Decimal getPayValue() {
        return this.dao.getPayValue();
    }

    public void setPayValue(Decimal payValue) {
        Decimal currentPayValue;
        if ((currentPayValue = this.dao.getPayValue()) == null ||
                payValue == null ||
                !payValue.equals(currentPayValue)) {
            this.dao.setPayValue(payValue);
            // Same rule as the string setter: with the constructor's zero previous total, a value
            // of 40.00 gives payTypeYTD 40.00.
            if (payValue != null && this.payTypeYTDPrev != null) {
                this.payTypeYTD = this.payTypeYTDPrev.add(payValue);
            }
        }
    }

    public String getPayQtyStr() {
        // The quantity is stored in the DAO's hours-worked field, so the quantity and hours
        // accessors refer to one value.
        return Utils.DecimalToString(this.dao.getHoursWorked());
    }

    public void setPayQtyStr(String amount) {
        Decimal payQty = Utils.stringToAmount(amount);
        Decimal currentPayQty;
        if ((currentPayQty = this.dao.getHoursWorked()) == null ||
                payQty == null ||
                !payQty.equals(currentPayQty)) {
            this.dao.setHoursWorked(payQty);
        }
    }

    public Decimal getPayQty() {
        return this.dao.getHoursWorked();
    }

    public void setPayQty(Decimal payQty) {
        Decimal currentPayQty;
        if ((currentPayQty = this.dao.getHoursWorked()) == null
                || payQty == null
                || !payQty.equals(currentPayQty)) {
            this.dao.setHoursWorked(payQty);
        }
    }

    public Boolean getIsSubjectToSocialSecurityTax() {
        return this.dao.getIsSubjectToSocialSecurityTax();
    }

    public void setIsSubjectToSocialSecurityTax(Boolean isSubjectToSocialSecurityTax) {
        Boolean currentIsSubjectToSocialSecurityTax;
        if ((currentIsSubjectToSocialSecurityTax = this.dao.getIsSubjectToSocialSecurityTax()) == null
                || isSubjectToSocialSecurityTax == null
                || !isSubjectToSocialSecurityTax.equals(currentIsSubjectToSocialSecurityTax)) {
            this.dao.setIsSubjectToSocialSecurityTax(isSubjectToSocialSecurityTax);
        }
    }

    public Boolean getIsReportedTips() {
        return this.dao.getIsReportedTips();
    }

    /**
     * Writes the same DAO flag that getIsReportedTips reads.
     */
    public void setIsReportedTip(Boolean isReportedTip) {
        Boolean currentIsReportedTip;
        if ((currentIsReportedTip = this.dao.getIsReportedTips()) == null
                || isReportedTip == null
                || !isReportedTip.equals(currentIsReportedTip)) {
            this.dao.setIsReportedTips(isReportedTip);
        }
    }

    @Override
    public String toString() {
        // The text comes entirely from the DAO, so the model-only fields and totals do not appear
        // in it.
        return this.dao.toString();
    }
    //endregion
}
