/*
 * Builds and holds the figures of an annual FUTA return. The constructor loads company details and
 * per-employee quarterly wage rows from DbService, caps each employee's taxable wages at the wage
 * base, and sums them into four quarter buckets. It then runs applyExemptIncome, calcFutaQuarterly
 * and calcFutaTotalAfterAdjustment in that order, and refreshAll repeats those same three steps.
 * Later edits go through setters: setPart4_13 reruns the Part 4 totals, and the worksheet setters
 * rerun calcStateReduction, which ends in calcFutaTotalAfterAdjustment. The credit-reduction
 * setters do not recompute, so calcCreditReduction must be called after the sa* states and rates
 * are set.
 */
package model.form;

import base.Consts;
import base.PayTypeBaseEnum;
import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.CompanyDao;
import entity.IntegerDecimalPairDTO;
import entity.form.FutaEmployeeQuarterlySumDTO;
import entity.form.FutaQuarterlySumDTO;

import java.math.RoundingMode;
import java.util.List;

import log.PrsLogger;

import math.Decimal;

import model.GLB;

import util.Utils;

public class FederalForm940Model {
    private static PrsLogger logger = PrsLogger.getLogger(FederalForm940Model.class);

    private Decimal futaRate = Consts.futaRate;   // 0.6%
    /**
     * Return-type checkboxes are stored and returned only; no calculation in this class reads
     * them.
     */
    private boolean typeOfReturnA;
    private boolean typeOfReturnB;
    private boolean typeOfReturnC;
    private boolean typeOfReturnD;
    /**
     * Set as text from Consts.taxyear in the constructor.
     */
    private String year;
    private String companyName;
    private String address1;
    private String city;
    private String state;
    private String zipCode;
    /**
     * After setFein this holds the digits-only form when at least 9 characters were given;
     * otherwise it keeps the raw value. fein1 and fein2 hold the 2-digit and 7-digit halves, or
     * empty strings.
     */
    private String fein;
    private String fein1;
    private String fein2;

    // Part 1: Tell us about your business.
    // Q1
    private String part1State = "  "; // 2 chars for state code, e.g. TX
    /**
     * Stored and returned only; no calculation reads it.
     */
    private boolean part1IsMultiStates;
    // Q2
    private boolean part1IsReductionState;

    // Part 2: Determine your FUTA tax before any adjustments.
    // 3. Total payments of wages to all employees during the calendar year, including exempt payments
    private Decimal part2_3 = Consts.ZeroDollar;

    // 4. Exempted payments from wages reported.
    private Decimal part2_4 = Consts.ZeroDollar;
    // There are checkboxes: a,b,c,d,e
    private boolean part2_4a;
    /**
     * applyExemptIncome sets only 4a and 4b from pay-type ids; 4c to 4e are reset to false there
     * and otherwise change only through their setters.
     */
    private boolean part2_4b;
    private boolean part2_4c;
    private boolean part2_4d;
    private boolean part2_4e;

    // 5. Line 3 minus line 4 minus line 7.
    private Decimal part2_5 = Consts.ZeroDollar;

    // 6. Total wage payments in excess of the FUTA wage base for services performed by all employees.
    private Decimal part2_6 = Consts.ZeroDollar;
    // 7. Total taxable FUTA wages.
    private Decimal part2_7 = Consts.ZeroDollar;
    // 8. Multiply the amount of line 7 by the appropriate FUTA tax rate for your business.
    private Decimal part2_8 = Consts.ZeroDollar;  // line#7 * futaRate

    // Part 3: Determine your adjustments. If any line Part 3 does not apply, leave bot blank.
    private boolean part3_9Selected = false;
    private boolean part3_10Selected = false;
    private boolean part3_11Selected = false;
    // 9. Line 7 multiplied by 0.054.
    private Decimal part3_9 = Consts.ZeroDollar;    // part2_7 * 5.4%
    // 10. Amount from worksheet line 7.
    private Decimal part3_10 = Consts.ZeroDollar;
    // 11. Total credit reduction.
    private Decimal part3_11 = Consts.ZeroDollar;

    // Part 4: Determine your FUTA tax and balance due or overpayment.
    // 12. Total FUTA tax before adjustments. Add lines 8, 9, 10, and 11.
    private Decimal part4_12 = Consts.ZeroDollar;   // part2_8 + part3_9 + part3_10 + part3_11
    // 13. FUTA tax deposited for the year, including any overpayment applied from a prior year.
    private Decimal part4_13 = Consts.ZeroDollar;   // !! input field
    // 14. Balance due. If line 12 is more than line 13, enter the excess on line 14.
    private Decimal part4_14 = Consts.ZeroDollar;   // if part4_12 >= part4_13 -> part4_12 - part4_13; else 0
    // 15. Overpayment. If line 13 is more than line 12, enter the excess on line 15 and check a box below.
    private Decimal part4_15 = Consts.ZeroDollar;   // if part4_12 >= part4_13 -> 0 else part4_13 - part4_12
    // Apply to next return   / Send a refund.
    private boolean part4Refund;

    // Part 5: Report your FUTA tax liability by quarter.
    private Decimal part5_16a = Consts.ZeroDollar;
    private Decimal part5_16b = Consts.ZeroDollar;
    private Decimal part5_16c = Consts.ZeroDollar;
    private Decimal part5_16d = Consts.ZeroDollar;
    // 17. Total tax liability for the year (lines 16a + 16b + 16c + 16d = line 17). The total must equal line 12.
    private Decimal part5_17 = Consts.ZeroDollar;    // part4_12

    // Part 6: May we speak with your third-party designee?
    private boolean part6Yes;
    /**
     * Stored and returned only.
     */
    private boolean part6No;

    /**
     * Designee fields start as null and are only stored and returned.
     */
    private String part6DesigneeName;
    private String part6DesigneePhone;
    private String part6Pin;

    // Part 7: Sign here.
    private String part7YourName;
    private String part7YourTitle;
    private String part7YourPhone;
    private boolean part7SelfEmployed;

    private FutaQuarterlySumDTO[] futaQuarterlySums = new FutaQuarterlySumDTO[]{
            new FutaQuarterlySumDTO(1),
            new FutaQuarterlySumDTO(2),
            new FutaQuarterlySumDTO(3),
            new FutaQuarterlySumDTO(4)
    };
    private List<IntegerDecimalPairDTO> futaExemptList;

    /**
     * Stays null until setSUTAList is called; isScheduleA treats null or a single entry as not
     * requiring the schedule.
     */
    private List<String> sutaList = null;

    /**
     * Order matters: positions 0, 1 and 2 pair with the saReductionRate and saCreditReduction
     * fields numbered 1, 2 and 3 in getCreditReductionRate, getCreditReductionAmount and
     * getCreditReductionState.
     */
    private List<String> creditReductionStates = List.of("CA", "NY", "VI");

    /**
     * Each flag gates its state's amount in calcCreditReduction; an unset flag yields zero
     * whatever its rate holds.
     */
    private boolean saReductionState1 = false;
    private boolean saReductionState2 = false;
    private boolean saReductionState3 = false;
    /**
     * Rates are percentages: calcCreditReduction divides the product by 100.
     */
    private Decimal saReductionRate1 = Consts.ZeroRate;
    private Decimal saReductionRate2 = Consts.ZeroRate;
    private Decimal saReductionRate3 = Consts.ZeroRate;
    private Decimal saCreditReduction1 = Consts.ZeroDollar;
    private Decimal saCreditReduction2 = Consts.ZeroDollar;
    private Decimal saCreditReduction3 = Consts.ZeroDollar;
    private Decimal saTotalReduction = Consts.ZeroDollar;

    private Decimal wsline1 = Consts.ZeroDollar;       // taxable wages * 5.4%
    /**
     * Entered through setWsline2, which reruns the worksheet.
     */
    private Decimal wsline2 = Consts.ZeroDollar;

    private boolean ws3yes = false;
    /**
     * State codes are stored and returned only; the worksheet math uses only the wages and rates.
     */
    private String ws3state1 = "";
    private String ws3state2 = "";
    private String ws3state3 = "";
    private String ws3state4 = "";
    private String ws3state5 = "";
    /**
     * Multiplied straight into wages with no division by 100, unlike the sa* rates, so a rate of
     * 0.054 on 10000.00 gives 540.00.
     */
    private Decimal ws3rate1 = Consts.ZeroRate;
    private Decimal ws3rate2 = Consts.ZeroRate;
    private Decimal ws3rate3 = Consts.ZeroRate;
    private Decimal ws3rate4 = Consts.ZeroRate;
    private Decimal ws3rate5 = Consts.ZeroRate;
    private Decimal ws3wage1 = Consts.ZeroDollar;
    private Decimal ws3wage2 = Consts.ZeroDollar;
    private Decimal ws3wage3 = Consts.ZeroDollar;
    private Decimal ws3wage4 = Consts.ZeroDollar;
    private Decimal ws3wage5 = Consts.ZeroDollar;

    private Decimal wsline31 = Consts.ZeroDollar;       // wage1 * rate1
    private Decimal wsline32 = Consts.ZeroDollar;       // wage2 * rate2
    private Decimal wsline33 = Consts.ZeroDollar;
    private Decimal wsline34 = Consts.ZeroDollar;
    private Decimal wsline35 = Consts.ZeroDollar;
    private Decimal wsline3total = Consts.ZeroDollar;

    private Decimal wsline4 = Consts.ZeroDollar;        // = wsline2 + wsline3total

    private Decimal wsline5a = Consts.ZeroDollar;   // = wsline1 - wsline4
    private Decimal wsline5b = Consts.ZeroDollar;
    private Decimal wsline5c = Consts.ZeroDollar;
    private Decimal wsline5d = Consts.ZeroDollar;
    private Decimal wsline6 = Consts.ZeroDollar;        // = wsline4 + wsline5d
    private Decimal wsline7 = Consts.ZeroDollar;        // = wsline1 - wsline6

    /**
     * Stored and returned only.
     */
    private boolean flattenedForm = false;

    /**
     * Reads company details from GLB.COMPANY and the FUT tax record from GLB, so both must be
     * loaded before the model is built.
     */
    public FederalForm940Model() {
        CompanyDao companyDao = GLB.COMPANY;
        setCompanyName(companyDao.getCompanyName());
        setAddress1(companyDao.getAddress1());
        setCity(companyDao.getCity());
        setState(companyDao.getState());
        setZipCode(companyDao.getZipCode());
        setFein(companyDao.getFederalEmployerIdNumber());
        setYear(String.valueOf(Consts.taxyear));

        // Goes through the setter so the number is stripped to digits and dashed when it has 10
        // digits.
        setPart7_yourPhone(companyDao.getPhoneNumber());

        List<FutaEmployeeQuarterlySumDTO> list;
        // When no rows come back, both bucket loops are skipped and the quarter buckets keep the
        // values they were constructed with.
        if (!Utils.isEmpty(list = DbService.getInstance().getFutaEmployeeQuarterlySum())) {
            Decimal wageBase = GLB.getTaxById(TaxBaseCategory.FUT.ID).getWageBase();
            // A maximum tax divided by the rate, rounded to 2 places, gives the base; for example,
            // 42.00 over 0.006 yields 7000.00.
            if (Utils.isEmpty(wageBase)) { wageBase = Consts.futaMaxAmt.divide(Consts.futaRate, 2); } // $7,000 unless the company sets one
            // -1 marks that no employee has been seen yet, so the first row always starts a new
            // running total.
            int employeeId, currentEmployeeId = -1;
            Decimal totalFutaGrossTaxable, fittedFutaWage;
            Decimal totalTaxable = Consts.ZeroDollar;

            // cap each employee's running taxable wages at the FUTA wage base
            for (FutaEmployeeQuarterlySumDTO item : list) {
                employeeId = item.getEmployeeId();
                totalFutaGrossTaxable = item.getTotalFutaGrossTaxable();
                if (currentEmployeeId < 0 || currentEmployeeId != employeeId) {
                    totalTaxable = Consts.ZeroDollar;
                }
                if (totalTaxable.compareTo(wageBase) >= 0) {
                    item.setTotalFutaTaxable(Consts.ZeroDollar);
                } else if (totalTaxable.add(totalFutaGrossTaxable).compareTo(wageBase) < 0) {
                    item.setTotalFutaTaxable(totalFutaGrossTaxable);
                } else {
                    fittedFutaWage = wageBase.subtract(totalTaxable);
                    item.setTotalFutaTaxable(fittedFutaWage);
                }
                // Adds the uncapped amount, so once the base is reached every later row of that
                // employee gets zero taxable.
                totalTaxable = totalTaxable.add(totalFutaGrossTaxable);
                currentEmployeeId = employeeId;
            }

            // initialize futaQuarterlySums
            for (FutaQuarterlySumDTO quarter : futaQuarterlySums) {
                quarter.setTotalFutaTaxable(Consts.ZeroDollar);
                quarter.setTotalGrossPay(Consts.ZeroDollar);
            }

            // calculate quarterly totals
            int index;
            Decimal gross, futa;
            for (FutaEmployeeQuarterlySumDTO item : list) {
                // Quarters 1 to 4 map to indexes 0 to 3; rows with any other quarter are skipped.
                index = item.getQuarter() - 1;
                if (index >= 0 && index < 4) {
                    gross = futaQuarterlySums[index].getTotalGrossPay();
                    futa = futaQuarterlySums[index].getTotalFutaTaxable();
                    futaQuarterlySums[index].setTotalFutaTaxable(futa.add(item.getTotalFutaTaxable()));
                    futaQuarterlySums[index].setTotalGrossPay(gross.add(item.getTotalGrossPay()));
                }
            }
        }

        // apply exempt income
        futaExemptList = DbService.getInstance().getFutaExemptIncome();
        logger.debug("futa_exempt_list: {}", new Object[]{futaExemptList});
        applyExemptIncome();
        // futa tax rate 0.6%, apply to the taxable income for each quarter (Part 2)
        calcFutaQuarterly();
        calcFutaTotalAfterAdjustment();
    }

    private void applyExemptIncome() {
        part2_4a = false;
        part2_4b = false;
        part2_4c = false;
        part2_4d = false;
        part2_4e = false;
        part2_4 = Consts.ZeroDollar;

        if (Utils.isEmpty(futaExemptList)) {
            return;
        }
        for (IntegerDecimalPairDTO item : futaExemptList) {
            if (PayTypeBaseEnum.FringeBenefit.ID == item.getId()) {
                part2_4a = true;
            } else if (PayTypeBaseEnum.LifeInsurance.ID == item.getId()) {
                part2_4b = true;
            }

            if (item.getValue() != null) {
                part2_4 = part2_4.add(item.getValue());
            }
        }
        part2_4.setScale(2, RoundingMode.HALF_UP);
    }

    private void calcFutaQuarterly() {
        part2_3 = Consts.ZeroDollar;
        part2_5 = Consts.ZeroDollar;
        part2_7 = Consts.ZeroDollar;

        part4_12 = Consts.ZeroDollar;

        part5_16a = Consts.ZeroDollar;
        part5_16b = Consts.ZeroDollar;
        part5_16c = Consts.ZeroDollar;
        part5_16d = Consts.ZeroDollar;
        part5_17 = Consts.ZeroDollar;

        if (futaQuarterlySums == null) {
            return;
        }
        Decimal taxable, tax;
        Integer quarter;
        for (FutaQuarterlySumDTO item : futaQuarterlySums) {
            quarter = item.getQuarter();
            taxable = item.getTotalFutaTaxable();
            tax = taxable.multiply(futaRate).setScale(2, RoundingMode.HALF_UP);
            part2_3 = part2_3.add(item.getTotalGrossPay());
            part2_7 = part2_7.add(taxable);

            if (quarter.intValue() == 1) {
                part5_16a = tax;
            } else if (quarter.intValue() == 2) {
                part5_16b = tax;
            } else if (quarter.intValue() == 3) {
                part5_16c = tax;
            } else if (quarter.intValue() == 4) {
                part5_16d = tax;
            }
        }
        part2_5 = part2_3.subtract(part2_4).subtract(part2_7);
        part2_8 = part2_7.multiply(futaRate).setScale(2, RoundingMode.HALF_UP);

        // Example: 14000.00 of taxable wages times 0.054 gives 756.00.
        wsline1 = part2_7.multiply(Decimal.valueOf(0.054)).setScale(2, RoundingMode.HALF_UP);
    }

    public void calcFutaTotalAfterAdjustment() {
        part3_9 = part3_9Selected ? part2_7.multiply(Decimal.valueOf(0.054)).setScale(2, RoundingMode.HALF_UP) : Consts.ZeroDollar;
        part3_10 = part3_10Selected ? wsline7 : Consts.ZeroDollar;
        part3_11 = part3_11Selected ? saTotalReduction : Consts.ZeroDollar;

        part4_12 = part2_8.add(part3_9).add(part3_10).add(part3_11);
        if (part4_12.compareTo(part4_13) >= 0) {
            part4_14 = part4_12.subtract(part4_13);
            part4_15 = Consts.ZeroDollar;
        } else {
            part4_14 = Consts.ZeroDollar;
            part4_15 = part4_13.subtract(part4_12);
        }

        part5_17 = part4_12;

        part5_16d = part5_17.subtract(part5_16a).subtract(part5_16b).subtract(part5_16c);
    }

    public void calcCreditReduction() {
        saCreditReduction1 = saReductionState1 ?
                part2_7.multiply(saReductionRate1).divide(Decimal.valueOf(100.0), 2, RoundingMode.HALF_UP) :
                Consts.ZeroDollar;
        saCreditReduction2 = saReductionState2 ?
                part2_7.multiply(saReductionRate2).divide(Decimal.valueOf(100.0), 2, RoundingMode.HALF_UP) :
                Consts.ZeroDollar;
        saCreditReduction3 = saReductionState3 ?
                part2_7.multiply(saReductionRate3).divide(Decimal.valueOf(100.0), 2, RoundingMode.HALF_UP) :
                Consts.ZeroDollar;

        saTotalReduction = saCreditReduction1.add(saCreditReduction2).add(saCreditReduction3);
        part3_11 = saTotalReduction;
        calcFutaTotalAfterAdjustment();
    }

    public void clearAll() {
        part2_4a = false;
        part2_4b = false;
        part2_4c = false;
        part2_4d = false;
        part2_4e = false;
        part2_4 = Consts.ZeroDollar;

        part2_3 = Consts.ZeroDollar;
        part2_5 = Consts.ZeroDollar;
        part2_7 = Consts.ZeroDollar;
        part2_8 = Consts.ZeroDollar;

        part3_11 = Consts.ZeroDollar;

        part4_12 = Consts.ZeroDollar;

        part5_16a = Consts.ZeroDollar;
        part5_16b = Consts.ZeroDollar;
        part5_16c = Consts.ZeroDollar;
        part5_16d = Consts.ZeroDollar;
        part5_17 = Consts.ZeroDollar;

        part3_9Selected = false;
        part3_10Selected = false;
        part3_11Selected = false;
        part4_12 = Consts.ZeroDollar;
        part4_13 = Consts.ZeroDollar;
        part4_14 = Consts.ZeroDollar;
        part4_15 = Consts.ZeroDollar;

        part5_16a = Consts.ZeroDollar;
        part5_16b = Consts.ZeroDollar;
        part5_16c = Consts.ZeroDollar;
        part5_16d = Consts.ZeroDollar;
        part5_17 = Consts.ZeroDollar;
    }

    public void refreshAll() {
        applyExemptIncome();
        // futa tax rate 0.6%, apply to the taxable income for each quarter (Part 2)
        calcFutaQuarterly();
        calcFutaTotalAfterAdjustment();
    }

    private void calcStateReduction() {
        if (wsline2.compareTo(wsline1) >= 0) {
            wsline31 = wsline32 = wsline33 = wsline34 = wsline35 = wsline3total = Consts.ZeroDollar;
            wsline4 = wsline2;
        } else {
            if (ws3yes) {
                wsline31 = wsline32 = wsline33 = wsline34 = wsline35 = wsline3total = Consts.ZeroDollar;
            } else {
                wsline31 = ws3wage1.multiply(ws3rate1).setScale(2, RoundingMode.HALF_UP);
                wsline32 = ws3wage2.multiply(ws3rate2).setScale(2, RoundingMode.HALF_UP);
                wsline33 = ws3wage3.multiply(ws3rate3).setScale(2, RoundingMode.HALF_UP);
                wsline34 = ws3wage4.multiply(ws3rate4).setScale(2, RoundingMode.HALF_UP);
                wsline35 = ws3wage5.multiply(ws3rate5).setScale(2, RoundingMode.HALF_UP);
                wsline3total = wsline31.add(wsline32).add(wsline33).add(wsline34).add(wsline35);
            }

            wsline4 = wsline2.add(wsline3total);
        }

        if (wsline4.compareTo(wsline1) >= 0) {
            wsline5a = wsline5b = wsline5c = wsline5d = Consts.ZeroDollar;
            wsline6 = wsline4;
            wsline7 = Consts.ZeroDollar;
        } else {
            wsline5a = wsline1.subtract(wsline4);
            // the smaller of lines 5a and 5b
            wsline5c = wsline5a.compareTo(wsline5b) >= 0 ? wsline5b : wsline5a;
            wsline5d = wsline5c.multiply(Decimal.valueOf(0.9));
            wsline6 = wsline4.add(wsline5d);
            wsline7 = wsline1.subtract(wsline6).setScale(2, RoundingMode.HALF_UP);
        }

        part3_10Selected = wsline7.compareTo(Consts.ZeroDollar) > 0;

        calcFutaTotalAfterAdjustment();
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

    /**
     * The raw value is stored first. Input shorter than 9 characters keeps that raw value and
     * empties both halves; otherwise non-digits are stripped, and exactly 9 digits split 2 + 7.
     * Example: "12-3456789" becomes "123456789", "12", "3456789".
     */
    public void setFein(String fein) {
        this.fein = fein;

        if (this.fein == null || this.fein.length() < 9) {
            this.fein1 = "";
            this.fein2 = "";
            return;
        }

        this.fein = this.fein.replaceAll("\\D+","");
        if (this.fein == null || this.fein.length() != 9) {
            this.fein1 = "";
            this.fein2 = "";
        } else {
            this.fein1 = this.fein.substring(0, 2);
            this.fein2 = this.fein.substring(2, 9);
        }
    }

    public String getFein1() {
        return fein1;
    }

    public String getFein2() {
        return fein2;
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

    public boolean isTypeOfReturna() {
        return typeOfReturnA;
    }

    public void setTypeOfReturna(boolean typeOfReturn940a) {
        this.typeOfReturnA = typeOfReturn940a;
    }

    public boolean isTypeOfReturnb() {
        return typeOfReturnB;
    }

    public void setTypeOfReturnb(boolean typeOfReturnb) {
        this.typeOfReturnB = typeOfReturnb;
    }

    public boolean isTypeOfReturnc() {
        return typeOfReturnC;
    }

    public void setTypeOfReturnc(boolean typeOfReturnc) {
        this.typeOfReturnC = typeOfReturnc;
    }

    public boolean isTypeOfReturnd() {
        return typeOfReturnD;
    }

    public void setTypeOfReturnd(boolean typeOfReturnd) {
        this.typeOfReturnD = typeOfReturnd;
    }

    public String getPart1State() {
        return part1State;
    }

    /**
     * Returns the first character for a single-character box, or a space when the state code is
     * empty.
     */
    public String getPart1State1() {
        if (part1State != null && part1State.length() > 0) {
            return part1State.substring(0, 1);
        }
        return " ";
    }

    /**
     * Returns the second character, or a space when the code has fewer than two characters.
     */
    public String getPart1State2() {
        if (part1State != null && part1State.length() > 1) {
            return part1State.substring(1, 2);
        }
        return " ";
    }

    /**
     * Null is stored as an empty string, so both character getters then return spaces.
     */
    public void setPart1State(String part1State) {
        this.part1State = part1State;
        if (part1State == null) {
            this.part1State = "";
        }
    }

    public boolean isPart1IsMultiStates() {
        return part1IsMultiStates;
    }

    public void setPart1IsMultiStates(boolean part1IsMultiStates) {
        this.part1IsMultiStates = part1IsMultiStates;
    }

    public boolean isPart1IsReductionState() {
        return part1IsReductionState;
    }

    public void setPart1IsReductionState(boolean part1IsReductionState) {
        this.part1IsReductionState = part1IsReductionState;
    }

    public Decimal getPart2_3() {
        return part2_3;
    }

    public void setPart2_3(Decimal part2_3) {
        this.part2_3 = part2_3;
    }

    public Decimal getPart2_4() {
        return part2_4;
    }

    public void setPart2_4(Decimal part2_4) {
        this.part2_4 = part2_4;
    }

    public Decimal getPart2_5() {
        return part2_5;
    }

    public void setPart2_5(Decimal part2_5) {
        this.part2_5 = part2_5;
    }

    public Decimal getPart2_6() {
        return part2_6;
    }

    public void setPart2_6(Decimal part2_6) {
        this.part2_6 = part2_6;
    }

    public Decimal getPart2_7() {
        return part2_7;
    }

    public void setPart2_7(Decimal part2_7) {
        this.part2_7 = part2_7;
    }

    public Decimal getPart2_8() {
        return part2_8;
    }

    public void setPart2_8(Decimal part2_8) {
        this.part2_8 = part2_8;
    }

    public boolean isPart2_4a() {
        return part2_4a;
    }

    public void setPart2_4a(boolean part2_4a) {
        this.part2_4a = part2_4a;
    }

    public boolean isPart2_4b() {
        return part2_4b;
    }

    public void setPart2_4b(boolean part2_4b) {
        this.part2_4b = part2_4b;
    }

    public boolean isPart2_4c() {
        return part2_4c;
    }

    public void setPart2_4c(boolean part2_4c) {
        this.part2_4c = part2_4c;
    }

    public boolean isPart2_4d() {
        return part2_4d;
    }

    public void setPart2_4d(boolean part2_4d) {
        this.part2_4d = part2_4d;
    }

    public boolean isPart2_4e() {
        return part2_4e;
    }

    public void setPart2_4e(boolean part2_4e) {
        this.part2_4e = part2_4e;
    }

    public boolean isPart3_10_selected() {
        return part3_10Selected;
    }

    public void setPart3_9_selected(boolean part3_9Selected) {
        this.part3_9Selected = part3_9Selected;
    }

    public void setPart3_10_selected(boolean part3_10_selected) {
        this.part3_10Selected = part3_10_selected;
    }

    public boolean isPart3_11_selected() {
        return part3_11Selected;
    }

    public void setPart3_11_selected(boolean part3_11_selected) {
        this.part3_11Selected = part3_11_selected;
    }

    public Decimal getPart3_9() {
        return part3_9;
    }

    public Decimal getPart3_10() {
        return part3_10;
    }

    public Decimal getPart3_11() {
        return part3_11;
    }

    public Decimal getPart4_12() {
        return part4_12;
    }

    public Decimal getPart4_13() {
        return part4_13;
    }

    /**
     * Null is ignored and the previous deposit is kept; any other value immediately reruns the
     * Part 4 balance.
     */
    public void setPart4_13(Decimal part4_13) {
        if (part4_13 == null) return;
        this.part4_13 = part4_13;
        calcFutaTotalAfterAdjustment();
    }

    public Decimal getPart4_14() {
        return part4_14;
    }

    public void setPart4_14(Decimal part4_14) {
        this.part4_14 = part4_14;
    }

    public Decimal getPart4_15() {
        return part4_15;
    }

    public void setPart4_15(Decimal part4_15) {
        this.part4_15 = part4_15;
    }

    public boolean isPart4_refund() {
        return part4Refund;
    }

    public void setPart4_refund(boolean part4Refund) {
        this.part4Refund = part4Refund;
    }

    public Decimal getPart5_16a() {
        return part5_16a;
    }

    public void setPart5_16a(Decimal part5_16a) {
        this.part5_16a = part5_16a;
    }

    public Decimal getPart5_16b() {
        return part5_16b;
    }

    public void setPart5_16b(Decimal part5_16b) {
        this.part5_16b = part5_16b;
    }

    public Decimal getPart5_16c() {
        return part5_16c;
    }

    public void setPart5_16c(Decimal part5_16c) {
        this.part5_16c = part5_16c;
    }

    public Decimal getPart5_16d() {
        return part5_16d;
    }

    public void setPart5_16d(Decimal part5_16d) {
        this.part5_16d = part5_16d;
    }

    public Decimal getPart5_17() {
        return part5_17;
    }

    public void setPart5_17(Decimal part5_17) {
        this.part5_17 = part5_17;
    }

    public boolean isPart6_yes() {
        return part6Yes;
    }

    public void setPart6_yes(boolean part6Yes) {
        this.part6Yes = part6Yes;
    }

    public boolean isPart6_no() {
        return part6No;
    }

    public void setPart6_no(boolean part6No) {
        this.part6No = part6No;
    }

    public String getPart6_designee_name() {
        return part6DesigneeName;
    }

    public void setPart6_designee_name(String part6DesigneeName) {
        this.part6DesigneeName = part6DesigneeName;
    }

    public String getPart6_designee_phone() {
        return part6DesigneePhone;
    }

    public void setPart6_designee_phone(String part6DesigneePhone) {
        this.part6DesigneePhone = part6DesigneePhone;
    }

    public String getPart6_pin() {
        return part6Pin;
    }

    public void setPart6_pin(String part6Pin) {
        this.part6Pin = part6Pin;
    }

    public String getPart7_yourName() {
        return part7YourName;
    }

    public void setPart7_yourName(String part7YourName) {
        this.part7YourName = part7YourName;
    }

    public String getPart7_yourTitle() {
        return part7YourTitle;
    }

    public void setPart7_yourTitle(String part7YourTitle) {
        this.part7YourTitle = part7YourTitle;
    }

    public String getPart7_yourPhone() {
        return part7YourPhone;
    }

    /**
     * Strips non-digits. Exactly 10 digits are dashed 3-3-4, so "(555) 123 4567" becomes
     * "555-123-4567"; any other length keeps the bare digits, and null becomes "".
     */
    public void setPart7_yourPhone(String part7YourPhone) {
        if (part7YourPhone != null) {
            this.part7YourPhone = part7YourPhone.replaceAll("\\D+","");
        } else {
            this.part7YourPhone = "";
        }
        if (this.part7YourPhone.length() == 10) {
            this.part7YourPhone = this.part7YourPhone.substring(0, 3) + "-" + this.part7YourPhone.substring(3, 6) + "-" + this.part7YourPhone.substring(6);
        }
    }

    public boolean isPart7_selfEmployed() {
        return part7SelfEmployed;
    }

    public void setPart7_selfEmployed(boolean part7SelfEmployed) {
        this.part7SelfEmployed = part7SelfEmployed;
    }


    public boolean isFlattenedForm() {
        return flattenedForm;
    }

    public void setFlattenedForm(boolean flattenedForm) {
        this.flattenedForm = flattenedForm;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------

    public void setSUTAList(List<String> list) {
        sutaList = list;
    }

    public List<String> getSUTAList() {
        return sutaList;
    }

    public void setSaReductionState1(boolean b1) {
        saReductionState1 = b1;
    }

    public void setSaReductionState2(boolean b1) {
        saReductionState2 = b1;
    }

    public void setSaReductionState3(boolean b1) {
        saReductionState3 = b1;
    }

    /**
     * Null is ignored. The rate setters do not recompute; calcCreditReduction must be called
     * afterwards.
     */
    public void setSaReductionRate1(Decimal rate1) {
        if (rate1 == null) return;
        saReductionRate1 = rate1;
    }

    public void setSaReductionRate2(Decimal rate2) {
        if (rate2 == null) return;
        saReductionRate2 = rate2;
    }

    public void setSaReductionRate3(Decimal rate3) {
        if (rate3 == null) return;
        saReductionRate3 = rate3;
    }

    public Decimal getSaReductionRate1() {
        return saReductionRate1;
    }

    public Decimal getSaReductionRate2() {
        return saReductionRate2;
    }

    public Decimal getSaReductionRate3() {
        return saReductionRate3;
    }

    public Decimal getSaCreditReduction1() {
        return saCreditReduction1;
    }

    public void setSaCreditReduction1(Decimal saCreditReduction1) {
        this.saCreditReduction1 = saCreditReduction1;
    }

    public Decimal getSaCreditReduction2() {
        return saCreditReduction2;
    }

    public void setSaCreditReduction2(Decimal saCreditReduction2) {
        this.saCreditReduction2 = saCreditReduction2;
    }

    public Decimal getSaCreditReduction3() {
        return saCreditReduction3;
    }

    public void setSaCreditReduction3(Decimal saCreditReduction3) {
        this.saCreditReduction3 = saCreditReduction3;
    }

    public Decimal getSaTotalReduction() {
        return saTotalReduction;
    }

    public void setSaTotalReduction(Decimal saTotalReduction) {
        this.saTotalReduction = saTotalReduction;
    }

    public Decimal getWsline1() {
        return wsline1;
    }

    /**
     * Unlike setWsline2, this does not rerun the worksheet.
     */
    public void setWsline1(Decimal wsline1) {
        this.wsline1 = wsline1;
    }

    public Decimal getWsline5b() {
        return wsline5b;
    }

    public void setWsline5b(Decimal wsline5b) {
        this.wsline5b = wsline5b;
    }

    public void initWsline5b() {
        if (wsline5b.compareTo(Consts.Zero) == 0) {
            wsline5b = wsline1.subtract(wsline2);
        }
    }

    public void setWs3yes(boolean ws3yes) {
        this.ws3yes = ws3yes;
    }

    public String getWs3state1() {
        return ws3state1;
    }

    public void setWs3state1(String ws3state1) {
        this.ws3state1 = ws3state1;
    }

    public String getWs3state2() {
        return ws3state2;
    }

    public void setWs3state2(String ws3state2) {
        this.ws3state2 = ws3state2;
    }

    public String getWs3state3() {
        return ws3state3;
    }

    public void setWs3state3(String ws3state3) {
        this.ws3state3 = ws3state3;
    }

    public String getWs3state4() {
        return ws3state4;
    }

    public void setWs3state4(String ws3state4) {
        this.ws3state4 = ws3state4;
    }

    public String getWs3state5() {
        return ws3state5;
    }

    public void setWs3state5(String ws3state5) {
        this.ws3state5 = ws3state5;
    }

    public Decimal getWsline31() {
        return wsline31;
    }

    public Decimal getWsline32() {
        return wsline32;
    }

    public Decimal getWsline33() {
        return wsline33;
    }

    public Decimal getWsline34() {
        return wsline34;
    }

    public Decimal getWsline35() {
        return wsline35;
    }

    public Decimal getWsline3total() {
        return wsline3total;
    }

    public Decimal getWsline4() {
        return wsline4;
    }

    public Decimal getWsline5a() {
        return wsline5a;
    }

    public Decimal getWsline5c() {
        return wsline5c;
    }

    public Decimal getWsline5d() {
        return wsline5d;
    }

    public Decimal getWsline6() {
        return wsline6;
    }

    public Decimal getWsline7() {
        return wsline7;
    }

    public Decimal getWsline2() {
        return wsline2;
    }

    public void setWsline2(Decimal wsline2) {
        this.wsline2 = wsline2;
        calcStateReduction();
    }

    /**
     * Null is ignored; any other rate reruns the worksheet and the Part 4 totals.
     */
    public void setWs3rate1(Decimal ws3rate1) {
        if (ws3rate1 == null) return;
        this.ws3rate1 = ws3rate1;
        calcStateReduction();
    }

    public void setWs3rate2(Decimal ws3rate2) {
        if (ws3rate2 == null) return;
        this.ws3rate2 = ws3rate2;
        calcStateReduction();
    }

    public void setWs3rate3(Decimal ws3rate3) {
        if (ws3rate3 == null) return;
        this.ws3rate3 = ws3rate3;
        calcStateReduction();
    }

    public void setWs3rate4(Decimal ws3rate4) {
        if (ws3rate4 == null) return;
        this.ws3rate4 = ws3rate4;
        calcStateReduction();
    }

    public void setWs3rate5(Decimal ws3rate5) {
        if (ws3rate5 == null) return;
        this.ws3rate5 = ws3rate5;
        calcStateReduction();
    }

    /**
     * Null is ignored; any other wage reruns the worksheet and the Part 4 totals.
     */
    public void setWs3wage1(Decimal ws3wage1) {
        if (ws3wage1 == null) return;
        this.ws3wage1 = ws3wage1;
        calcStateReduction();
    }

    public void setWs3wage2(Decimal ws3wage2) {
        if (ws3wage2 == null) return;
        this.ws3wage2 = ws3wage2;
        calcStateReduction();
    }

    public void setWs3wage3(Decimal ws3wage3) {
        if (ws3wage3 == null) return;
        this.ws3wage3 = ws3wage3;
        calcStateReduction();
    }

    public void setWs3wage4(Decimal ws3wage4) {
        if (ws3wage4 == null) return;
        this.ws3wage4 = ws3wage4;
        calcStateReduction();
    }

    public void setWs3wage5(Decimal ws3wage5) {
        if (ws3wage5 == null) return;
        this.ws3wage5 = ws3wage5;
        calcStateReduction();
    }

    /**
     * An exact, case-sensitive match against the three fixed codes; lowercase "ca" returns false.
     */
    public boolean isCreditReductionState(String state) {
        if (Utils.isEmpty(state)) {
            return false;
        }
        return creditReductionStates.contains(state);
    }

    /**
     * Uses the same fixed mapping as creditReductionStates and returns null for any other code, so
     * callers must handle null.
     */
    public Decimal getCreditReductionRate(String state) {
        if ("CA".equals(state)) {
            return saReductionRate1;
        } else if ("NY".equals(state)) {
            return saReductionRate2;
        } else if ("VI".equals(state)) {
            return saReductionRate3;
        }
        return null;
    }

    /**
     * Returns the amount last computed by calcCreditReduction, or null for codes outside the
     * three.
     */
    public Decimal getCreditReductionAmount(String state) {
        if ("CA".equals(state)) {
            return saCreditReduction1;
        } else if ("NY".equals(state)) {
            return saCreditReduction2;
        } else if ("VI".equals(state)) {
            return saCreditReduction3;
        }
        return null;
    }

    /**
     * Valid positions are 0 to 2; anything else returns null instead of throwing.
     */
    public String getCreditReductionState(int seq) {
        if (seq >= 0 && seq <= 2) {
            return creditReductionStates.get(seq);
        }
        return null;
    }

    public boolean isScheduleA() {
        // True when more than one SUTA state is listed or any credit reduction was computed; a
        // single state with a zero total returns false.
        if ((!Utils.isEmpty(sutaList) && sutaList.size() > 1) || saTotalReduction.compareTo(Consts.ZeroDollar) != 0) {
            return true;
        }

        return false;
    }

}
