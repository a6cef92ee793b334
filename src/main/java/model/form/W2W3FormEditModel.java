/*
 * Gathers the yearly payroll totals needed for each employee's W-2 and for the company's W-3
 * summary. The constructor does the bulk of the database reads: it takes the year from
 * Consts.taxyear, loads the employees and the pay type, tax category and deduction sums for that
 * year, and then keeps only employees with a federal income tax sum row that has a taxable amount.
 * getherW2FormData filters those preloaded sums by one employee and makes one further query for
 * local taxes, while getherW3FormData totals them into company figures. Both build a fresh form
 * object on each call and keep it in a field, replacing the previous one.
 */
package model.form;

import base.Consts;
import base.DeductionBaseCategory;
import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.CompanyTaxCategoryDao;
import entity.EmployeeDao;
import entity.EmployeeDeductionSumDTO;
import entity.EmployeePayTypeSumDTO;
import entity.EmployeeTaxCategorySumDTO;

import java.time.LocalDate;
import java.util.List;

import log.PrsLogger;

import math.Decimal;

import model.GLB;

import tax.W2FormFieldData;
import tax.W3FormFieldData;

import util.Utils;

public class W2W3FormEditModel
{
    private static PrsLogger logger = PrsLogger.getLogger(W2W3FormEditModel.class);
    
    /**
     * Tax year as a string, taken from Consts.taxyear and used to build the date range for the
     * yearly queries.
     */
    private String                          year;
    private List<EmployeePayTypeSumDTO>     payTypeSums = null;
    private List<EmployeeTaxCategorySumDTO> taxCategorySums = null;
    private List<EmployeeDeductionSumDTO>   deductionSums = null;
    private List<EmployeeDao>               employees = null;
    private String                          notes = "";
    private W2FormFieldData                 w2FormData = null;
    private W3FormFieldData                 w3FormData = null;
    
    public W2W3FormEditModel()  {
        year = String.valueOf(Consts.taxyear);
        employees = DbService.getInstance().findAllEmployees();
        
        // load the yearly sums
        LocalDate startDate = Utils.stringToLocalDate( "01/01/" + getYear() );
        LocalDate endDate = Utils.stringToLocalDate( "12/31/" + getYear() );
        payTypeSums = DbService.getInstance().findEmployeePayTypeSum( startDate, endDate );
        taxCategorySums = DbService.getInstance().findEmployeeTaxCategorySum( startDate, endDate );
        logger.info( "tax records={} employees={}", taxCategorySums != null ? taxCategorySums.size() : 0, 
                                                    employees != null  ? employees.size() : 0);                
        deductionSums = DbService.getInstance().findEmployeeDeductionSum( startDate, endDate );
        
        // drop employees without federal taxable wages
        employees.removeIf( employee ->  {
            final int emplId = employee.getEmployeeId();
            logger.debug( "getWages() employee=[{}]", emplId );
            Decimal wages = null;
            for( EmployeeTaxCategorySumDTO taxSum : taxCategorySums ) {
                if( taxSum.getEmployeeId() == emplId && taxSum.getTaxId() == TaxBaseCategory.FederalIncomeTax.ID ) {
                    wages = taxSum.getTaxableAmount();
                    break;
                }
            }
            if( wages == null )
                return true;
            return false;
        } );
        
        logger.info( "number of employees={}", employees != null ? employees.size() : 0 );
    }
    
    public List<EmployeeDao> getEmployees() {
        return employees;
    }

    /**
     * Fills a new W-2 from the sums loaded in the constructor, so the constructor's lists must
     * still hold the yearly data; a later call replaces the stored w2FormData.
     */
    public W2FormFieldData getherW2FormData( EmployeeDao employee ) {
        logger.debug( "getherW2FormData() employee[{}] {}", employee.getEmployeeId(), employee.getEmployeeName() );
        w2FormData = new W2FormFieldData( employee );

        // GET TAX DATA
        int id = employee.getEmployeeId();
        logger.debug( "getW2TaxData() employee[{}]", id );
        // Each tax category fills its own pair of boxes, tax amount and taxable wages; if several
        // rows share a category the last one wins, since these are setters rather than adders.
        // Employer SUTA contributes only its taxable wages.
        for( EmployeeTaxCategorySumDTO taxSum : taxCategorySums ) {
            if( taxSum.getEmployeeId() == id ) {
                int taxId = taxSum.getTaxId();
                if( taxId == TaxBaseCategory.FederalIncomeTax.ID ) {
                    w2FormData.setFederalTaxWithheld( taxSum.getTaxAmount() );
                    w2FormData.setWages( taxSum.getTaxableAmount() );
                }
                else
                if( taxId == TaxBaseCategory.SSTaxEmployee.ID ) {
                    w2FormData.setSocialSecurityTaxWithheld( taxSum.getTaxAmount() );
                    w2FormData.setSocialSecurityWages( taxSum.getTaxableAmount() );
                    w2FormData.setSocialSecurityAdjustment(taxSum.getAdjustment());
                }
                else
                if( taxId == TaxBaseCategory.MedicareTaxEmployee.ID ) {
                    w2FormData.setMedicareTaxWithheld( taxSum.getTaxAmount() );
                    w2FormData.setMedicareWages( taxSum.getTaxableAmount() );
                    w2FormData.setMedicareAdjustment(taxSum.getAdjustment());
                }
                else
                if( taxId == TaxBaseCategory.StateIncomeTax.ID ) {
                    w2FormData.setStateIncomeTax( taxSum.getTaxAmount() );
                    w2FormData.setStateWages( taxSum.getTaxableAmount() );
                }
                else
                if( taxId == TaxBaseCategory.LocalIncomeTax.ID ) {
                    // local taxes are set from the local tax sum below
                }
                else
                if( taxId == TaxBaseCategory.SUTAEmployer.ID ) {
                    w2FormData.setSutWages( taxSum.getTaxableAmount() );
                }
            }
        }
        // Local tax lines come from a separate per-employee query rather than from the yearly
        // sums, which is why local income tax rows are passed over in the loop above.
        w2FormData.setLocalTaxes( DbService.getInstance().findEmployeeLocalTaxSum(id) );

        // GET EARNINGS DATA
        id = employee.getEmployeeId();
        logger.debug( "getW2TipsPayData() employee[{}]", id );
        // Every pay type row flagged by GLB.isReportedTips is added, so several tip pay types
        // accumulate into one social security tips total.
        for( EmployeePayTypeSumDTO paySum : payTypeSums ) {
            if( paySum.getEmployeeId() == id ) {
                if( GLB.isReportedTips( paySum.getPayTypeId() ) )
                    w2FormData.addSocialSecurityTips( paySum.getAmount() );               
            }
        }
        
        // GET DEDUCTION DATA
        id = employee.getEmployeeId();
        logger.debug( "getW2DeductionData() employee[{}]", id );
        // Only employee 401(k) and IRA deductions reach the form; other deduction categories are
        // ignored, and a repeated category keeps its last amount.
        for( EmployeeDeductionSumDTO deductionSum : deductionSums ) {
            if( deductionSum.getEmployeeId() == id ) {
                int deductionId = deductionSum.getDeductionId();
                if( deductionId == DeductionBaseCategory.Ded401kEmployee.ID )
                    w2FormData.setDed401k( deductionSum.getDeductionAmount() );
                else
                if( deductionId == DeductionBaseCategory.DedIraEmployee.ID )
                    w2FormData.setDedIRA( deductionSum.getDeductionAmount() );
            }
        }
        
        // Called only after wages, withholding and tips are all set; the box 13 checkboxes then
        // come straight from the employee record's retirement-plan and statutory-employee flags.
        w2FormData.fixSocialSecurityWages();
        w2FormData.setBox13RetirementPlan(employee.getIsW2RetirementPlan());
        w2FormData.setBox13StatutoryEmployee(employee.getIsW2StatutoryEmployee());
        logger.debug( "getherW2FormData() employee[{}] done!", employee.getEmployeeId() );
        return w2FormData;
    }
        
    /**
     * Builds a fresh W-3 from the same preloaded sums; unlike the W-2 path there is no
     * per-employee filter, and each row adds into the company totals.
     */
    public W3FormFieldData getherW3FormData() {
        logger.debug( "getherW3FormData()....." );
        w3FormData = new W3FormFieldData();
        // The number of W-2s equals the size of the employee list as filtered in the constructor.
        w3FormData.setNumberOfW2s( employees.size() );

        // GET TAX DATA
        logger.debug( "getW3TaxData()....." );
        for( EmployeeTaxCategorySumDTO taxSum : taxCategorySums ) {
            int taxId = taxSum.getTaxId();
            if( taxId == TaxBaseCategory.FederalIncomeTax.ID ) {
                w3FormData.addFederalTaxWithheld( taxSum.getTaxAmount() );
                w3FormData.addWages( taxSum.getTaxableAmount() );
            }
            else
            if( taxId == TaxBaseCategory.SSTaxEmployee.ID ) {
                w3FormData.addSocialSecurityTaxWithheld( taxSum.getTaxAmount() );
                w3FormData.addSocialSecurityWages( taxSum.getTaxableAmount() );
            }
            else
            if( taxId == TaxBaseCategory.MedicareTaxEmployee.ID ) {
                w3FormData.addMedicareTaxWithheld( taxSum.getTaxAmount() );
                w3FormData.addMedicareWages( taxSum.getTaxableAmount() );
            }
            else
            if( taxId == TaxBaseCategory.StateIncomeTax.ID ) {
                w3FormData.addStateIncomeTax(taxSum.getTaxAmount() );
                w3FormData.addStateWages( taxSum.getTaxableAmount() );
            }
            else
            if( taxId == TaxBaseCategory.LocalIncomeTax.ID && !Utils.isEmpty( taxSum.getTaxAmount() ) ) {
                w3FormData.addLocalIncomeTax(taxSum.getTaxAmount() );
                w3FormData.addLocalWages( taxSum.getTaxableAmount() );
            }
            else
            if( taxId > 1000 ) {
                final CompanyTaxCategoryDao tax = GLB.getTaxById(taxId);
                if( tax != null ) {
                    if( tax.getIsUsedOnW2Box19()) {
                        w3FormData.addLocalIncomeTax(taxSum.getTaxAmount() );
                        w3FormData.addLocalWages(taxSum.getTaxableAmount());
                    }
                }
            }
        }

        // GET EARNINGS DATA
        logger.debug( "getW3TipsPayData()....." );
        // Tips from every reported-tip pay type row accumulate into the company total before
        // fixSocialSecurityWages runs, the same order used for a single W-2.
        for( EmployeePayTypeSumDTO paySum : payTypeSums ) {
            if( GLB.isReportedTips(paySum.getPayTypeId() ) )
                w3FormData.addSocialSecurityTips( paySum.getAmount() );               
        }
        w3FormData.fixSocialSecurityWages();
        return w3FormData;
    }
    
    public String getYear() {
        return year;
    }    
}
