/*
 * Builds the in-memory paycheck edit model in one of three ways: as a fresh check for the selected
 * employee, as a check seeded from a time sheet, or as a check reloaded from stored rows. It also
 * deletes stored checks. Each builder keeps the model, employee, check and the employee's
 * deduction categories in static fields, then fills the model's pay type, tax, tax jurisdiction
 * and deduction lists. Every row is keyed by the check id and carries year-to-date totals both
 * before and with this check. The period dates also live in static fields and carry over from one
 * new check to the next until saveTheDates or a time sheet check replaces them.
 */
package model;

import base.Consts;
import base.PRSException;
import base.PayPeriod;
import base.PayRateTypeEnum;
import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.CompanyPayTypeDao;
import entity.CompanyTaxCategoryDao;
import entity.EmployeeDao;
import entity.EmployeeDeductionCategoryDao;
import entity.EmployeeDeductionYTD;
import entity.EmployeePayTypeDTO;
import entity.EmployeeTaxCategoryDTO;
import entity.EmployeeTaxYTD;
import entity.PaycheckDTO;
import entity.PaycheckDao;
import entity.PaycheckDeductionDetailDao;
import entity.PaycheckPayTypeDetailDao;
import entity.PaycheckTaxDetailDao;
import entity.PaycheckTaxJurisdictionDetailDao;
import entity.SequenceNumberDao;

import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import log.PrsLogger;

import math.Decimal;

import timesheet.TimeSheetPaycheck;

import util.Utils;

/**
 * All state is static, so every call works on the single model, employee and check last set by a
 * make method, and a second build overwrites the first one's state.
 */
public class PaycheckHelper {
    private static PrsLogger logger = PrsLogger.getLogger(PaycheckHelper.class);

    /**
     * Set by each make method. The load helpers append rows to this model's lists and never clear
     * them, so the lists should be empty when a build starts.
     */
    private static PaycheckEditModel editModel = null;
    private static EmployeeDao employee = null;
    /**
     * The check being built. Every loader copies its id onto each detail row, so it must be
     * assigned before any loader runs.
     */
    private static PaycheckDao check = null;
    /**
     * The employee's deduction categories, reloaded by each make method. loadDeductionDetails
     * iterates them and findDeductionCategory searches them.
     */
    private static List<EmployeeDeductionCategoryDao> deductionCategories = null;

    /**
     * Period dates remembered between calls. makeNewCheck derives them only while payDate is null,
     * so once set they are reused for every later new check.
     */
    private static LocalDate beginDate=null;
    private static LocalDate endDate=null;
    private static LocalDate payDate=null;

    /**
     * Creates a blank check for the model's employee and returns without change when the model or
     * its employee is null. The check id and number are read from GLB.SEQ but not advanced here.
     * PRSException is thrown when the pay frequency, pay types, a needed pay rate or the tax setup
     * is missing.
     */
    public static void makeNewCheck(PaycheckEditModel editModel) throws PRSException {
        PaycheckHelper.editModel = editModel;
        logger.debug("employee:"+editModel.getEmployee());

        if(PaycheckHelper.editModel==null ||PaycheckHelper.editModel.getEmployee()==null){
            logger.info("no employee selected yet.");
            return;
        }
        employee = PaycheckHelper.editModel.getEmployee();
        deductionCategories = DbService.getInstance().findEmployeeDeductionDaoList(employee.getEmployeeId());

        check = new PaycheckDao();
        check.setCheckId(GLB.SEQ.getCheckId());
        check.setEmployeeId(employee.getEmployeeId());
        check.setIsDirectDeposit(employee.getIsDirectDeposit());
        check.setCheckNumber(GLB.SEQ.getCheckNumber());
        check.setAdvanceEICPayment(Consts.ZeroDollar);
        // Dates are derived only on the first call. Afterwards the remembered dates are reused
        // unchanged, whatever this employee's pay frequency.
        if(payDate == null){
            payDate = LocalDate.now();
            // These defaults remain when the frequency matches none of the branches below: begin
            // and end are yesterday, and the pay date is today.
            beginDate = payDate.minusDays(1);
            endDate = payDate.minusDays(1);
            if(employee.getPayFrequency()== null){
                //no pay frequency for this employee
                payDate = null;
                throw new PRSException("Incomplete Employee Data",
                        "Pay frequency unknown, please run employee setup.",
                        100); //no pay frequency set, can't create paycheck
            }
            // The frequency is upper-cased and matched by prefix, so "Weekly" and "weekly-x" both
            // match. None of the four prefixes starts another, so each value reaches at most one
            // branch.
            String freq = employee.getPayFrequency().toUpperCase();
            if(freq.startsWith("WEEKLY")){
                beginDate = payDate.minusWeeks(1);
                // with(DayOfWeek.MONDAY) moves to the Monday of that ISO week, so the period is
                // the whole Monday-to-Sunday week before the current one, and both the end and pay
                // dates fall on its Sunday.
                beginDate = beginDate.with(DayOfWeek.MONDAY);
                endDate = beginDate.plusDays(6);
                payDate = beginDate.plusDays(6);
            }else if(freq.startsWith("BI-WEEKLY")){
                beginDate = payDate.minusWeeks(2);
                // Same as weekly but two weeks back: from the Monday two weeks ago through the
                // Sunday thirteen days later, covering the two full weeks before the current one.
                beginDate = beginDate.with(DayOfWeek.MONDAY);
                endDate = beginDate.plusDays(13);
                payDate = beginDate.plusDays(13);
            }else if(freq.startsWith("MONTHLY")){
                // The period is the whole previous calendar month, with the end and pay dates on
                // its last day; lengthOfMonth covers months of 28 to 31 days.
                payDate = payDate.minusMonths(1);
                beginDate = payDate.withDayOfMonth(1);
                endDate = payDate.withDayOfMonth(payDate.lengthOfMonth());
                payDate = payDate.withDayOfMonth(payDate.lengthOfMonth());
            }else if(freq.startsWith("SEMI-MONTHLY")){
                // From the 16th onward the period is the first half of the current month and the
                // pay date stays today; for example, on the 20th it runs from the 1st to the 15th.
                // On or before the 15th the period is the 16th to the last day of the previous
                // month, paid on that last day.
                int day = payDate.getDayOfMonth();
                if(day>15){
                    beginDate = payDate.withDayOfMonth(1);
                    endDate = payDate.withDayOfMonth(15);
                }else{
                    payDate = payDate.minusMonths(1);
                    beginDate = payDate.withDayOfMonth(16);
                    endDate = payDate.withDayOfMonth(payDate.lengthOfMonth());
                    payDate = endDate;
                }
            }
        }
        check.setBeginDate(beginDate);
        check.setEndDate(endDate);
        check.setPayDate(payDate);

        editModel.setCheck(check);

        // Order matters here. addTaxJurisdictions reads the tax detail list that loadTaxDetails
        // fills, and all four loaders read the check and employee set above. true turns on the
        // salary preload for per-year pay types.
        loadPayTypes(true);
        loadTaxDetails();
        addTaxJurisdictions();
        loadDeductionDetails();

        // A new check starts with the accrual rates from the employee profile.
        editModel.setSickHourRate(employee.getSickHourAccrualRate());
        editModel.setVacationHourRate(employee.getVacationHourAccrualRate());
    }

    /**
     * Adds one pay detail row per pay type set up for the employee, each with a pay value of zero.
     * The exception is that with doPreload a per-year type gets its annual rate split across one
     * pay period. PRSException is thrown when there are no pay types, or when a per-year or
     * per-hour type has no rate.
     */
    private static void loadPayTypes(boolean doPreload) throws PRSException {
        if(employee==null){
            logger.error("employee not selected yet");
        }

        List<EmployeePayTypeDTO> payTypeDTOS = DbService.getInstance().findEmployeePayTypeList(employee.getEmployeeId());
        if(Utils.isEmpty(payTypeDTOS)){
            logger.error("employee does not have any pay type setup");
            String s = String.format("No pay codes for employee (%s). Please complete employee setup first.",employee.getEmployeeName());
            throw new PRSException("Incomplete Employee Data",
                    s, 100);
        }

        // Stored year-to-date pay keyed by pay type id; pay types with no history are absent from
        // the map.
        Hashtable<Integer,Decimal> ytdMap = DbService.getInstance().findEmployeePayTypeAll(employee.getEmployeeId());
        logger.info("Pay Type YTD records:"+ytdMap.size());

        for(EmployeePayTypeDTO dto: payTypeDTOS){
            logger.info("Employee Pay:"+dto);
            PaycheckPayTypeDetailDao dao = new PaycheckPayTypeDetailDao();
            dao.setCheckId(check.getCheckId());
            dao.setEmployeeId(employee.getEmployeeId());
            dao.setPayTypeId(dto.getPayTypeId());
            dao.setPayRate(dto.getPayRate());
            dao.setPayTypeName(dto.getPayTypeName());
            dao.setRateType(dto.getRateType());
            dao.setIsReportedTips(dto.getIsReportedTips());
            // Every new row starts as subject to social security tax, whatever the pay type setup.
            dao.setIsSubjectToSocialSecurityTax(true);
            dao.setPayValue(Consts.ZeroDollar);

            // A rate is required only for per-year and per-hour types; other rate types pass with
            // an empty rate.
            if((dao.getRateType().equalsIgnoreCase(PayRateTypeEnum.PerYear.desc)
                    ||dao.getRateType().equalsIgnoreCase(PayRateTypeEnum.PerHour.desc))
                    && Utils.isEmpty(dao.getPayRate())){
                logger.error("employee [{}] has missing pay rate [{}]",employee.getEmployeeName(),dao.getPayTypeName());
                throw new PRSException("Incomplete Employee Data",
                        "Employee "+employee.getEmployeeName()+" has missing pay rate for "+dao.getPayTypeName()+". Please complete employee setup first!",
                        100);
            }

            if(doPreload) {
                PayPeriod payPeriod = PayPeriod.fromDesc(employee.getPayFrequency());
                Decimal numberOfPays = payPeriod.getNumberOfPays();
                Decimal payRate = dao.getPayRate();
                if (dao.getRateType().equalsIgnoreCase(PayRateTypeEnum.PerYear.desc)) {
                    //per Year
                    if (numberOfPays != null && numberOfPays.intValue() != 0 && payRate != null) {
                        // Pay per check is the annual rate divided by the number of pays, rounded
                        // half-up to cents; for example, 52000 with 26 pays gives 2000.00. A zero
                        // or null number of pays, or a null rate, leaves the value at zero and the
                        // hours unset.
                        dao.setPayValue(payRate.divide(numberOfPays, 2, RoundingMode.HALF_UP));
                        dao.setHoursWorked(payPeriod.getWorkHours());
                    }
                }
            }
            // Per-year rows keep the hours from the preload, or none when not preloaded; every
            // other rate type starts at 0 hours.
            if(!dao.getRateType().equalsIgnoreCase(PayRateTypeEnum.PerYear.desc)){ //not pay per year. hours worked defaults to 0
                dao.setHoursWorked(Consts.ZeroQty);
            }

            PaycheckPayTypeDetailModel model = new PaycheckPayTypeDetailModel(dao);
            model.setAbbreviation(dto.getAbbreviation());
            model.setIsOmittedFromNetPay(dto.getIsOmittedFromNetPay());
            Decimal ytd = ytdMap.get(dao.getPayTypeId());
            // Both totals equal the stored value because this new check adds nothing yet. With no
            // stored value, both are left at the model's defaults.
            if(ytd!=null){
                model.setPayTypeYTDPrev(ytdMap.get(dao.getPayTypeId())); //YTD before this check
                model.setPayTypeYTD(ytdMap.get(dao.getPayTypeId())); //YTD excluding this check's value

            }
            editModel.getPayDetailList().add(model);
        }
    }

    /**
     * Adds a zeroed tax detail row for each active tax category of the employee, with its stored
     * year-to-date tax and taxable income. PRSException is thrown when the employee has no tax
     * categories at all.
     */
    private static void loadTaxDetails() throws PRSException {
        if(employee==null){
            logger.error("employee not selected yet");
        }

        List<EmployeeTaxCategoryDTO> dtoList = DbService.getInstance().findEmployeeTaxCategoryList(employee.getEmployeeId());
        if(Utils.isEmpty(dtoList)){
            logger.error("employee does not have any tax setup");
            throw new PRSException("Incomplete Employee Data",
                    "Tax withholding info unknown, please run employee setup.",
                    100);
        }

        Hashtable<Integer, EmployeeTaxYTD> ytdMap = DbService.getInstance().findEmployeeTaxAll(employee.getEmployeeId());
        logger.info("Tax YTD records:"+ytdMap.size());
        for(EmployeeTaxCategoryDTO dto: dtoList){
            // Inactive categories get no row, so addTaxJurisdictions also never sees them.
            if(!dto.getIsTaxActive()){
                continue; //don't show taxes not active
            }
            PaycheckTaxDetailDao dao = new PaycheckTaxDetailDao();
            dao.setCheckId(check.getCheckId());
            dao.setEmployeeId(employee.getEmployeeId());
            dao.setTaxId(dto.getTaxId());
            dao.setTaxTitle(dto.getTaxTitle());
            dao.setTaxAmount(Consts.ZeroDollar);
            dao.setTaxableIncome(Consts.ZeroDollar);

            PaycheckTaxDetailModel model = new PaycheckTaxDetailModel(dao);
            model.setPaidBy(dto.getPaidBy());
            EmployeeTaxYTD ytd = ytdMap.get(dao.getTaxId());
            // With no stored totals for this tax, a new EmployeeTaxYTD supplies the starting
            // values.
            if(ytd==null){
                ytd = new EmployeeTaxYTD();
            }
            // Current and previous totals match, since the tax and taxable income on this check
            // are still zero.
            model.setTaxYTD(ytd.getTaxYTD()); //YTD including this check
            model.setTaxYTDPrev(ytd.getTaxYTD()); //YTD before this check
            model.setTaxableYTD(ytd.getTaxableYTD());
            model.setTaxableYTDPrev(ytd.getTaxableYTD());

            editModel.getTaxDetailList().add(model);
        }
    }

    /**
     * Adds jurisdiction rows: one for each filled local tax name, up to three, each under the
     * local income tax id and the employee's income tax state. It then adds one row for each
     * qualifying tax detail row, so loadTaxDetails must run first.
     */
    private static void addTaxJurisdictions() {
        if(employee==null){
            logger.error("employee not selected yet");
        }

        if(!Utils.isEmpty(employee.getLocalTaxName1())){
            PaycheckTaxJurisdictionDetailDao dao = new PaycheckTaxJurisdictionDetailDao();
            dao.setCheckId(check.getCheckId());
            dao.setEmployeeId(employee.getEmployeeId());
            dao.setTaxId(TaxBaseCategory.LocalIncomeTax.ID);
            dao.setTaxJurisdiction(employee.getLocalTaxName1());
            dao.setState(employee.getIncomeTaxState());
            dao.setTaxAmount(Consts.ZeroDollar);
            dao.setTaxableIncome(Consts.ZeroDollar);
            editModel.getTaxJurisdictionList().add(dao);
        }
        if(!Utils.isEmpty(employee.getLocalTaxName2())){
            PaycheckTaxJurisdictionDetailDao dao = new PaycheckTaxJurisdictionDetailDao();
            dao.setCheckId(check.getCheckId());
            dao.setEmployeeId(employee.getEmployeeId());
            dao.setTaxId(TaxBaseCategory.LocalIncomeTax.ID);
            dao.setTaxJurisdiction(employee.getLocalTaxName2());
            dao.setState(employee.getIncomeTaxState());
            dao.setTaxAmount(Consts.ZeroDollar);
            dao.setTaxableIncome(Consts.ZeroDollar);
            editModel.getTaxJurisdictionList().add(dao);
        }
        if(!Utils.isEmpty(employee.getLocalTaxName3())){
            PaycheckTaxJurisdictionDetailDao dao = new PaycheckTaxJurisdictionDetailDao();
            dao.setCheckId(check.getCheckId());
            dao.setEmployeeId(employee.getEmployeeId());
            dao.setTaxId(TaxBaseCategory.LocalIncomeTax.ID);
            dao.setTaxJurisdiction(employee.getLocalTaxName3());
            dao.setState(employee.getIncomeTaxState());
            dao.setTaxAmount(Consts.ZeroDollar);
            dao.setTaxableIncome(Consts.ZeroDollar);
            editModel.getTaxJurisdictionList().add(dao);
        }

        //are there any taxes included in W2 box 19 to be accounted for jurisdiction?
        for(PaycheckTaxDetailModel taxModel : editModel.getTaxDetailList()){
            int taxId= taxModel.getTaxId();
            // Only custom taxes, those with an id at or above GLB.FIRST_CUSTOM_ID, plus the local
            // income tax are examined; built-in ids below that bound are skipped.
            if(taxId<GLB.FIRST_CUSTOM_ID && taxId!= TaxBaseCategory.LocalIncomeTax.ID){
                continue;
            }
            CompanyTaxCategoryDao taxCategory = GLB.getTaxById(taxId);
            // A row is added only when the company tax category exists, is flagged for W2 box 19
            // and has a tax method. Its jurisdiction name is the tax abbreviation.
            if(taxCategory!=null && taxCategory.getIsUsedOnW2Box19() && !Utils.isEmpty(taxCategory.getTaxMethod())){
                PaycheckTaxJurisdictionDetailDao dao = new PaycheckTaxJurisdictionDetailDao();
                dao.setCheckId(check.getCheckId());
                dao.setEmployeeId(employee.getEmployeeId());
                dao.setTaxId(taxId);
                dao.setTaxJurisdiction(taxCategory.getTaxAbbreviation());
                dao.setState(employee.getIncomeTaxState());
                dao.setTaxAmount(Consts.ZeroDollar);
                dao.setTaxableIncome(Consts.ZeroDollar);
                editModel.getTaxJurisdictionList().add(dao);
            }
        }
    }

    /**
     * Adds a zeroed deduction row for each employee deduction category. Each row is titled from
     * the company deduction, linked back to its employee category and given the stored
     * year-to-date amount as both its previous and current total.
     */
    private static void loadDeductionDetails() {
        if(employee==null){
            logger.error("employee not selected yet");
        }

        Hashtable<Integer,EmployeeDeductionYTD> ytdMap = DbService.getInstance().findEmployeeDeductionAll(employee.getEmployeeId());
        logger.info("Deduction YTD records:"+ytdMap.size());

        for(EmployeeDeductionCategoryDao empDeductionDao : deductionCategories) {
            PaycheckDeductionDetailDao dao = new PaycheckDeductionDetailDao();
            dao.setCheckId(check.getCheckId());
            dao.setEmployeeId(employee.getEmployeeId());
            dao.setDeductionId(empDeductionDao.getDeductionId());
            dao.setDeductionTitle(GLB.getDeductionById(empDeductionDao.getDeductionId()).getDeductionTitle());
            dao.setDeductionAmount(Consts.ZeroDollar);
            dao.setDeductionBase(Consts.ZeroDollar);
            dao.setDeductionCategoryVersion("0");

            PaycheckDeductionDetailModel model = new PaycheckDeductionDetailModel(dao);
            // The category is looked up again by id in the same list, so when two categories share
            // an id the first one is attached to both rows.
            model.setEmployeeDeductionCategoryDao(findDeductionCategory(dao.getDeductionId()));

            EmployeeDeductionYTD ytd = ytdMap.get(dao.getDeductionId());
            if(ytd==null){
                ytd = new EmployeeDeductionYTD();
            }
            model.setDeductionYTDPrev(ytd.getDeductionYTD()); //YTD before this check
            model.setDeductionYTD(ytd.getDeductionYTD()); //YTD excluding this check's value

            editModel.getDeductionDetailList().add(model);

        }
    }

    /**
     * Linear search of deductionCategories that compares int values, so equal ids match even when
     * they are distinct Integer objects. Returns the first match, or null when none matches.
     */
    private static EmployeeDeductionCategoryDao findDeductionCategory(Integer deductionId) {
        for (EmployeeDeductionCategoryDao dao : deductionCategories) {
            if(dao.getDeductionId().intValue()==deductionId.intValue()){
                return dao;
            }
        }
        return null;
    }

    /**
     * Builds a new check from a time sheet. The id, check number and dates come from the time
     * sheet paycheck instead of GLB.SEQ, and the model's employee is replaced by the time sheet's
     * employee. Pay types load without the salary preload, so per-year rows start at zero pay.
     * Returns quietly when the model or the employee is null.
     */
    public static void makeNewCheckWithTimePunch(PaycheckEditModel editModel, TimeSheetPaycheck paycheck) throws PRSException {
        PaycheckHelper.editModel = editModel;
        employee = paycheck.getEmployee();
        logger.debug("employee:"+employee);
        if(PaycheckHelper.editModel==null || employee == null){
            logger.info("no employee selected yet.");
            return;
        }

        PaycheckHelper.editModel.setEmployee(employee);
        deductionCategories = DbService.getInstance().findEmployeeDeductionDaoList(employee.getEmployeeId());

        check = new PaycheckDao();
        check.setCheckId(paycheck.getCheckId());
        check.setEmployeeId(employee.getEmployeeId());
        check.setIsDirectDeposit(employee.getIsDirectDeposit());
        check.setCheckNumber(paycheck.getCheckNo());
        check.setPayDate(paycheck.getPayDate());
        check.setBeginDate(paycheck.getBeginDate());
        check.setEndDate(paycheck.getEndDate());
        check.setAdvanceEICPayment(Consts.ZeroDollar);

        editModel.setCheck(check);

        // Remembering these dates makes a later makeNewCheck reuse this period instead of deriving
        // one.
        payDate = paycheck.getPayDate();
        beginDate = paycheck.getBeginDate();
        endDate = paycheck.getEndDate();

        loadPayTypes(false);
        loadTaxDetails();
        addTaxJurisdictions();
        loadDeductionDetails();

        editModel.setSickHourRate(employee.getSickHourAccrualRate());
        editModel.setVacationHourRate(employee.getVacationHourAccrualRate());
    }

    /**
     * Reloads a stored check and its detail rows into the model, giving each row year-to-date
     * totals both without and with this check. It returns after logging when the model or the
     * employee is missing. PRSException is thrown with code 200 when the check row is absent and
     * 201 when the check has no pay details; missing tax or deduction rows are only logged.
     */
    public static void makeExistingCheck(PaycheckEditModel editModel, PaycheckDTO dto) throws PRSException {
        PaycheckHelper.editModel = editModel;
        employee = DbService.getInstance().findRecordById(EmployeeDao.class,dto.getEmployeeId());
        logger.debug("employee: "+employee);
        if(PaycheckHelper.editModel==null || employee == null){
            logger.error("empty model {} or no employee found {}",PaycheckHelper.editModel,employee);
            return;
        }

        PaycheckHelper.editModel.setEmployee(employee);
        deductionCategories = DbService.getInstance().findEmployeeDeductionDaoList(employee.getEmployeeId());
        check = DbService.getInstance().findRecordById(PaycheckDao.class,dto.getCheckId());
        if(check==null){
            //no such payroll check?
            logger.error("check not found: "+dto);
            throw new PRSException("Paycheck data error","Error loading paycheck data from database.",200);
        }

        editModel.setCheck(check);

        List<PaycheckPayTypeDetailDao> paydetails = DbService.getInstance().findCheckPayTypeDetails(dto.getCheckId(),dto.getEmployeeId());
        if(Utils.isEmpty(paydetails)){
            //no pay details for this check id
            logger.error("no check pay type details found");
            throw new PRSException("Paycheck data error","Error loading paycheck pay type details data from database.",201);
        }

        // Totals come from findEmployeePayTypeYTD for the check's end date and id. Each value then
        // becomes a row's previous total, and adding this check's pay gives the current total.
        Hashtable<Integer,Decimal> ytdMap = DbService.getInstance().findEmployeePayTypeYTD(employee.getEmployeeId(),dto.getEndDate(),dto.getCheckId());
        logger.info("Pay Type YTD records:"+ytdMap.size());

        for(PaycheckPayTypeDetailDao dao: paydetails){
            // Per-year rows stored without hours get them back from the pay: pay × annual work
            // hours ÷ annual rate, to 4 places. For example, if annual work hours were 2080, pay
            // of 2000 on a 52000 rate gives 80.0000.
            if(dao.getRateType().equalsIgnoreCase(PayRateTypeEnum.PerYear.desc) && Utils.isEmpty(dao.getHoursWorked())
                    && !Utils.isEmpty(dao.getPayRate()) && !Utils.isEmpty(dao.getPayValue())){
                dao.setHoursWorked(dao.getPayValue().multiply(PayPeriod.Annually.getWorkHours()) //pay / Num_Pay_Freq * workhours
                        .divide(dao.getPayRate(),4, RoundingMode.HALF_UP));
            }
            PaycheckPayTypeDetailModel model = new PaycheckPayTypeDetailModel(dao);
            // The abbreviation and the omit-from-net-pay flag come from the company pay type as it
            // is now; when that type is not found, both stay unset.
            CompanyPayTypeDao companyPayTypeDao = GLB.getPayTypeById(dao.getPayTypeId());
            if(companyPayTypeDao !=null){
                model.setAbbreviation(companyPayTypeDao.getPayTypeAbbreviation());
                model.setIsOmittedFromNetPay(companyPayTypeDao.getIsOmittedFromNetPay());
            }
            Decimal ytd = ytdMap.get(dao.getPayTypeId());
            // A pay type with no earlier total starts at zero. A null pay value leaves the current
            // total equal to the previous one; otherwise, for example, 4000 before plus 2000 on
            // this check gives 6000.
            if(ytd==null) {
                ytd = Consts.ZeroDollar;
            }
            model.setPayTypeYTDPrev(ytd); //excluding this check
            if(dao.getPayValue()!=null) {
                ytd = ytd.add(dao.getPayValue());
            }
            model.setPayTypeYTD(ytd); //including this check
            editModel.getPayDetailList().add(model);
        }

        List<PaycheckTaxDetailDao> taxDetails = DbService.getInstance().findCheckTaxDetails(dto.getCheckId(),dto.getEmployeeId());
        List<PaycheckTaxJurisdictionDetailDao> jurisdictions = DbService.getInstance().findCheckTaxJurisdictionDetails(dto.getCheckId(),dto.getEmployeeId());

        if(Utils.isEmpty(taxDetails)){
            //no tax details found for this check
            logger.error("no check tax details found");
        }else {
            Hashtable<Integer, EmployeeTaxYTD> taxYTDMap = DbService.getInstance().findEmployeeTaxYTD(employee.getEmployeeId(), dto.getEndDate(), dto.getCheckId());
            logger.info("Tax YTD records:" + taxYTDMap.size());
            for (PaycheckTaxDetailDao dao : taxDetails) {
                PaycheckTaxDetailModel model = new PaycheckTaxDetailModel(dao);
                // Paid-by comes from the company tax category; an unknown tax keeps a null
                // paid-by, which the comparator below treats as equal to any row.
                CompanyTaxCategoryDao companyTaxCategoryDao = GLB.getTaxById(dao.getTaxId());
                if (companyTaxCategoryDao != null) {
                    model.setPaidBy(companyTaxCategoryDao.getPaidBy());
                }
                EmployeeTaxYTD ytd = taxYTDMap.get(dao.getTaxId());
                if (ytd == null) {
                    ytd = new EmployeeTaxYTD();
                }
                model.setTaxYTDPrev(ytd.getTaxYTD()); //excluding this check
                model.setTaxableYTDPrev(ytd.getTaxableYTD());
                // Adding this check's amounts gives the current totals; for example, 300 tax
                // before plus 150 on this check gives 450.
                model.setTaxYTD(ytd.getTaxYTD().add(dao.getTaxAmount())); //including this check
                model.setTaxableYTD(ytd.getTaxableYTD().add(dao.getTaxableIncome()));
                editModel.getTaxDetailList().add(model);
            }
            // Orders rows by paid-by, then by ascending tax id within the same paid-by. It returns
            // 0 when either row, or either row's paid-by, is null.
            Comparator<PaycheckTaxDetailModel> paidByComparator = (p1,p2)-> {
                if(p1!=null && p2!=null && p1.getPaidBy()!=null && p2.getPaidBy()!=null){
                    if(p1.getPaidBy().equals(p2.getPaidBy())){
                        return p1.getTaxId().compareTo(p2.getTaxId()); //ascending
                    }else{
                        return p1.getPaidBy().compareTo(p2.getPaidBy());
                    }
                }
                return 0;
            };
            Collections.sort(editModel.getTaxDetailList(),paidByComparator);

            // Stored jurisdiction rows are added only when the check has tax rows; with no tax
            // rows, no jurisdictions are loaded even if some were stored.
            editModel.getTaxJurisdictionList().addAll(jurisdictions);
        }

        if(employee==null){
            logger.error("employee not selected yet");
        }else {
            List<PaycheckDeductionDetailDao> deductionDaos = DbService.getInstance().findCheckDeductionDetails(dto.getCheckId(),dto.getEmployeeId());
            if(Utils.isEmpty(deductionDaos)){
                logger.info("no check deduction details found");
            }else {

                Hashtable<Integer, EmployeeDeductionYTD> deductionYTDMap = DbService.getInstance().findEmployeeDeductionYTD(employee.getEmployeeId(), dto.getEndDate(), dto.getCheckId());
                logger.info("Deduction YTD records:" + deductionYTDMap.size());
                for (PaycheckDeductionDetailDao dao : deductionDaos) {

                    PaycheckDeductionDetailModel model = new PaycheckDeductionDetailModel(dao);
                    model.setEmployeeDeductionCategoryDao(findDeductionCategory(dao.getDeductionId()));

                    EmployeeDeductionYTD ytd = deductionYTDMap.get(dao.getDeductionId());
                    if (ytd == null) {
                        ytd = new EmployeeDeductionYTD();
                    }
                    model.setDeductionYTDPrev(ytd.getDeductionYTD()); //excluding this check
                    // Base totals are tracked alongside amounts. A null amount or base leaves that
                    // current total at the model's default rather than setting it to the previous
                    // total.
                    model.setDeductionBaseYTDPrev(ytd.getDeductionBaseYTD());
                    if(dao.getDeductionAmount()!=null) {
                        model.setDeductionYTD(ytd.getDeductionYTD().add(dao.getDeductionAmount())); //including this check
                    }
                    if(dao.getDeductionBase()!=null) {
                        model.setDeductionBaseYTD(ytd.getDeductionBaseYTD().add(dao.getDeductionBase()));
                    }
                    editModel.getDeductionDetailList().add(model);
                }
            }
        }

        // Stored hours let the accrual rates be recovered as earned hours ÷ hours worked, to 4
        // places; for example, 3.2 vacation hours over 80 hours gives 0.0400. With no hours, the
        // employee profile's rates apply.
        Decimal hours = check.getHoursWorked();
        if(hours==null || hours.compareTo(Decimal.ZERO)==0){
            //reset hour accrual rates to employee profile settings
            editModel.setVacationHourRate(employee.getVacationHourAccrualRate());
            editModel.setSickHourRate(employee.getSickHourAccrualRate());
        }else{
            // Missing earned hours are set to zero on the check itself, so the recovered rate is
            // zero and the check now carries the zero.
            if(check.getVacationHoursEarned()==null){
                check.setVacationHoursEarned(Consts.ZeroRate);
            }
            if(check.getSickHoursEarned()==null){
                check.setSickHoursEarned(Consts.ZeroRate);
            }
            editModel.setVacationHourRate(check.getVacationHoursEarned().divide(hours,4, RoundingMode.HALF_UP));
            editModel.setSickHourRate(check.getSickHoursEarned().divide(hours,4,RoundingMode.HALF_UP));
        }
    }

    /**
     * Remembers the model's pay, begin and end dates so the next makeNewCheck reuses them instead
     * of deriving a period. It does nothing when the model, its check or the pay date is missing.
     * Begin and end are copied even when null.
     */
    public static void saveTheDates(PaycheckEditModel editModel) {
        if(editModel==null || editModel.paycheck == null || editModel.paycheck.getPayDate()==null){
            return;
        }
        payDate = editModel.paycheck.getPayDate();
        beginDate = editModel.paycheck.getBeginDate();
        endDate = editModel.paycheck.getEndDate();
    }

    public static void updateNextCheckNumber(){
        updateNextCheckNumber(1);
    }

    /**
     * Advances both the check number and the check id by the increment on the shared sequence
     * record, then writes the record to the database, so the next makeNewCheck takes the following
     * values.
     */
    public static void updateNextCheckNumber(int increment) {
        SequenceNumberDao dao = GLB.SEQ;

        dao.setCheckNumber(dao.getCheckNumber() + increment);
        dao.setCheckId(dao.getCheckId() + increment);
        DbService.getInstance().updateRecord(dao);
    }

    /**
     * Deletes every tax, jurisdiction, deduction and pay type detail row keyed by check_id, and
     * then the check row itself, so the details are removed before the check they belong to.
     */
    public static void deletePaycheck(Integer checkId) {
        logger.info("deleting check: ID="+checkId);
        DbService.getInstance().deleteRecordsForId(PaycheckTaxDetailDao.class,"check_id",checkId);
        DbService.getInstance().deleteRecordsForId(PaycheckTaxJurisdictionDetailDao.class,"check_id",checkId);
        DbService.getInstance().deleteRecordsForId(PaycheckDeductionDetailDao.class,"check_id",checkId);
        DbService.getInstance().deleteRecordsForId(PaycheckPayTypeDetailDao.class,"check_id",checkId);
        DbService.getInstance().deleteRecordsForId(PaycheckDao.class, "check_id",checkId);
    }

    /**
     * Runs the same detail deletions as deletePaycheck but leaves the check row in place.
     */
    public static void deletePaycheckDetails(Integer checkId) {
        logger.info("deleting check: ID="+checkId);
        DbService.getInstance().deleteRecordsForId(PaycheckTaxDetailDao.class,"check_id",checkId);
        DbService.getInstance().deleteRecordsForId(PaycheckTaxJurisdictionDetailDao.class,"check_id",checkId);
        DbService.getInstance().deleteRecordsForId(PaycheckDeductionDetailDao.class,"check_id",checkId);
        DbService.getInstance().deleteRecordsForId(PaycheckPayTypeDetailDao.class,"check_id",checkId);
    }
}
