/*
 * Holds one quarter's state withholding return: company header fields as entered, plus
 * withholding, deposit, penalty and interest amounts from which it derives tax due, refund and
 * balance. Each setter for those four amounts, in both the Decimal and the String form, ends by
 * calling recalculate, so the derived getters reflect the latest inputs. The String setters turn
 * an empty value into null, and recalculate counts null as zero dollars. Because recalculate
 * clears penalty and interest when deposits exceed withholding, the order in which amounts are set
 * changes what is kept.
 */
package model.form;

import base.Consts;

import math.Decimal;

import util.Utils;

public class StateQuarterlyFormModel
{
    private String  year; 

    private String  companyName; 
    private String  address1; 
    private String  address2; 
    private String  address3; 
    private String  fein; 
    private String  sein; 
    private int     quarter; 
    private Decimal withholdAmt; 
    private Decimal depositAmt; 
    private Decimal refundAmt; 
    private Decimal penaltyAmt; 
    private Decimal interestAmt; 
    private Decimal taxDue; 
    private Decimal balance; 
    private String  title; 

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
    
    /**
     * Null is reported as an empty string; the three address getters below follow the same rule,
     * while FEIN and SEIN are returned as stored.
     */
    public String getCompanyName() {
        if( companyName == null )
            return "";
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getAddress1() {
        if( address1 == null )
            return "";
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        if( address2 == null )
            return "";
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        if( address3 == null )
            return "";
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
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

    public int getQuarter() {
        return quarter;
    }

    public void setQuarter(int quarter) {
        this.quarter = quarter;
    }

    public Decimal getWithholdAmt() {
        return withholdAmt;
    }

    public void setWithholdAmt( Decimal withholdAmt ) {
        this.withholdAmt = withholdAmt;
        recalculate();
    }

    /**
     * An empty value clears the amount to null rather than parsing it, and the recalculation still
     * runs so the derived totals drop the old withholding.
     */
    public void setWithholdAmt( String value ) {
        if( !Utils.isEmpty(value) ) {
            withholdAmt = Decimal.of(value);
        }
        else
            withholdAmt = null;
        recalculate();
    }
    
    public Decimal getDepositAmt() {
        return depositAmt;
    }

    public void setDepositAmt( Decimal depositAmt ) {
        this.depositAmt = depositAmt;
        recalculate();
    }

    public void setDepositAmt( String value ) {
        if( !Utils.isEmpty(value) ) {
            depositAmt = Decimal.of(value);
        }
        else
            depositAmt = null;
        recalculate();
    }
    
    public void setPenaltyAmt( Decimal penaltyAmt ) {
        this.penaltyAmt = penaltyAmt;
        recalculate();
    }

    public void setPenaltyAmt( String value ) {
        if( !Utils.isEmpty(value) ) {
            penaltyAmt = Decimal.of(value);
        }
        else
            penaltyAmt = null;
        recalculate();
    }

    public void setInterestAmt( Decimal interestAmt ) {
        this.interestAmt = interestAmt;
        recalculate();
    }
    
    public void setInterestAmt( String value ) {
        if( !Utils.isEmpty(value) ) {
            interestAmt = Decimal.of(value);
        }
        else
            interestAmt = null;
        recalculate();
    }
    
    public Decimal getRefundAmt() {
        return refundAmt;
    }

    public Decimal getPenaltyAmt() {
        return penaltyAmt;
    }

    public Decimal getInterestAmt() {
        return interestAmt;
    }
  
    /**
     * Returns null only when both parts are unset, otherwise treats a missing part as absent:
     * penalty 10 with no interest gives 10, and penalty 10 with interest 2.50 gives 12.50.
     */
    public Decimal getPenaltyAndInterestAmt() {
        if( penaltyAmt == null && interestAmt == null )
            return null;
        if( penaltyAmt == null )
            return interestAmt;
        else
        if( interestAmt == null )
            return penaltyAmt;
        else
            return penaltyAmt.add(interestAmt);
    }
    
    public Decimal getTaxDue() {
        return taxDue;
    }

    public Decimal getBalance() {
        return balance;
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Derives the totals from the four inputs, with any null input counted as zero dollars.
     */
    private void recalculate() {
        Decimal withhold = withholdAmt == null ? Consts.ZeroDollar : withholdAmt;
        Decimal deposit = depositAmt == null ? Consts.ZeroDollar : depositAmt;
        Decimal pen = penaltyAmt == null ? Consts.ZeroDollar : penaltyAmt;
        Decimal interest = interestAmt == null ? Consts.ZeroDollar : interestAmt;
        // Withholding at or above deposits means money is owed: withholding 500 and deposits 300
        // give tax due 200, and with penalty 10 and interest 5 a balance of 215, with no refund.
        // Equal amounts, including both unset, land here with tax due zero.
        if( withhold.compareTo(deposit) >= 0 ) {
            refundAmt = null;
            taxDue = withhold.subtract(deposit);
            balance = taxDue.add(interest).add( pen );
        }
        else {
            refundAmt = deposit.subtract(withhold);
            taxDue = null;
            penaltyAmt = null;
            interestAmt = null;
            balance = null;
        }
    }
}
