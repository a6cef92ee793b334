/*
 * Builds an EFW2 wage-report text file from the company record, a stored submitter record and a
 * list of employees. initSubmissionData must run first: it loads or seeds the single submitter
 * record, creates fresh submission options and indexes pay date ranges by employee id, and
 * generateEFW2Form refuses to run if that step or the file name is missing. generateEFW2Form then
 * streams fixed-width records in the order RA, RE, then for each employee RW, an optional RO and a
 * state RS record, and finally RT, an optional RU, RV and RF. An EFW2Total accumulates the
 * per-employee amounts that feed RT and RU, and every field goes through the one shared
 * PrintWriter.
 */
package model.form;

import base.Consts;
import base.EmployerKind;
import base.EmploymentCode;
import base.TaxJurisdictionCode;

import dbaccess.DbService;

import entity.CompanyDao;
import entity.EFileDataDao;
import entity.EmployeeDao;
import entity.EmployeePaidDateRangeDTO;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.PrsLogger;

import model.EmployeeModel;
import model.GLB;

import tax.IStateTaxAgent;
import tax.StateTaxFactory;
import tax.W2FormFieldData;

import util.Utils;

import view.UiService;

//! This is the main business logic of generating EFW2 file
public class EFW2FormEditModel {

    private static PrsLogger logger = PrsLogger.getLogger(W2W3FormEditModel.class);

    /**
     * Source of the per-employee W2 amounts and the only collaborator checked for null before
     * generation.
     */
    private W2W3FormEditModel w2w3Model  = null;
    private List<EmployeeModel> employees = null;
    private List<EmployeePaidDateRangeDTO> payDateRanges = null;
    /**
     * Built by initSubmissionData from payDateRanges so each RW pass can look up an employee's
     * range by id instead of scanning the list.
     */
    private Map<Integer, EmployeePaidDateRangeDTO> payDateRangeByEmployeeId = null;

    //! helpers
    private W2FormFieldData w2FormData;
    /**
     * The single persisted submitter record, always stored under id 1; it is filled in by
     * initSubmissionData and saved again after a file is written.
     */
    private EFileDataDao efileData = null;
    /**
     * Replaced at the start of each generateEFW2Form call, so amounts never carry over between
     * runs.
     */
    private EFW2Total totals = null;
    private EFW2SubmissionData submissionData = null;
    private CompanyDao company = null;
    /**
     * Target path; a null or empty name makes generateEFW2Form alert the user and return false.
     */
    private String fileName = null;

    /**
     * Shared by write, writeField and the state agents; it is opened and closed inside
     * generateEFW2Form.
     */
    private PrintWriter writer = null;


    /**
     * The company reference is read from GLB.COMPANY once here, so a later reassignment of that
     * global does not affect this instance.
     */
    public EFW2FormEditModel( final W2W3FormEditModel w2w3Model
            , final List<EmployeeModel> employees ) {

        this.w2w3Model = w2w3Model;
        this.employees = employees;
        this.company = GLB.COMPANY;
    }

    /**
     * Must be called before generateEFW2Form, which returns false while efileData or
     * submissionData is null. The method returns the loaded or seeded record so the caller can
     * show or edit it before generation.
     */
    public EFileDataDao initSubmissionData() {

        this.efileData = DbService.getInstance()
            .findRecordById( EFileDataDao.class, 1 );
        // With no stored record, one is seeded from the company data. Once a record has been saved
        // after a run, it is loaded as is and the company is no longer consulted for these fields.
        if( this.efileData == null ) {
            this.efileData = new EFileDataDao();
            this.efileData.setId( 1 );  // Only one id of this record is used.

            this.efileData.setTransmitterTIN(this.company.getFederalEmployerIdNumber() );

            this.efileData.setSubmitterCompanyName( this.company.getCompanyName() );
            // Address2 goes to the location field and Address1 to the delivery field, the same
            // mapping used for the RE and RW records.
            this.efileData.setSubmitterCompanyLocationAddress( this.company.getAddress2() );
            this.efileData.setSubmitterCompanyDeliveryAddress( this.company.getAddress1() );
            this.efileData.setSubmitterCompanyCity( this.company.getCity() );
            this.efileData.setSubmitterCompanyState( this.company.getState() );
            this.efileData.setSubmitterCompanyZipCode( this.company.getZipCode() );
            this.efileData.setContactEmail( this.company.getEmail() ); // May have to be set manually

            this.efileData.setSubmitterName( this.company.getContactName() );
            this.efileData.setSubmitterLocationAddress( this.company.getAddress2() );
            this.efileData.setSubmitterDeliveryAddress( this.company.getAddress1() );
            this.efileData.setSubmitterCity( this.company.getCity() );
            this.efileData.setSubmitterState( this.company.getState() );
            this.efileData.setSubmitterZipCode( this.company.getZipCode() );
            this.efileData.setContactEmail( this.company.getEmail() ); // May have to be set manually

            this.efileData.setContactName( this.company.getContactName() );
            this.efileData.setContactPhone( this.company.getPhoneNumber() );
            this.efileData.setContactFax( this.company.getFaxNumber() );
            // A new record starts as a non-terminating business; the RE record reads its own
            // terminating flag from submissionData.
            this.efileData.setTerminatingBusiness( Boolean.FALSE );
        }

        // A fresh object on every call, so resubmit, WFID and terminating choices made earlier on
        // this model are discarded.
        this.submissionData = new EFW2SubmissionData();

        // Rebuilt on every call; if two ranges share an employee id, HashMap.put keeps the later
        // one.
        this.payDateRangeByEmployeeId = new HashMap<>();
        this.payDateRanges =  DbService.getInstance()
            .findPayDateRange();

        if( !Utils.isEmpty( this.payDateRanges ) ) {

            for( EmployeePaidDateRangeDTO dto : this.payDateRanges ) {

                this.payDateRangeByEmployeeId.put( dto.getEmployeeId(), dto );
            }
        }

        return this.efileData;
    }

    public EFileDataDao getEfw2() {

        return this.efileData;
    }

    public EFW2SubmissionData getSubmissionData() {

        return this.submissionData;
    }

    public void setFileName( final String fileName ) {

        this.fileName = fileName;
    }

    /**
     * Writes the whole file and returns true, or returns false without writing when a prerequisite
     * or the file name is missing. A PrintWriter opened on an existing path truncates it.
     */
    public boolean generateEFW2Form() {

        if( this.w2w3Model == null || this.submissionData == null || this.efileData == null ) {

            logger.warn( "model for field data empty {} {}", this.w2w3Model, this.submissionData );
            return false;
        }

        try {

            if( this.fileName != null && !this.fileName.isEmpty() ) {

                this.writer = new PrintWriter( this.fileName, StandardCharsets.US_ASCII);
            }
        }
        catch( IOException ex ) {

            // On failure the writer is not assigned here, so the null check below turns the error
            // into the user alert.
            logger.error( "file not selected/created.", new Object[]{} );
        }

        if( this.writer == null  ) {

            logger.info( "User did not select a valid file name.", new Object[]{} );
            UiService.alertOnFxThread( "Aborting", "No file name selected, exiting now!" );
            return false;
        }

        // Counters and sums for RT and RU start from zero for this file.
        this.totals = new EFW2Total();

        //! Write RA record
        writer.print( "RA" );
        // The RA record begins. filterDigits strips separators, so a TIN typed as 12-3456789
        // becomes 123456789 before being fitted to 9 characters.
        writeField( Utils.filterDigits(this.efileData.getTransmitterTIN()),9, true);
        writeField( this.efileData.getBsoUserId(), 8, true);
        writeField( " ", 4, true);
        writeField( " ", 5, true);
        writeField( this.submissionData.isResubmit() ? "1" : "0", 1, true);
        writeField( this.submissionData.getWfid(), 6, true );

        writer.print( "98" );

        writeField( this.efileData.getSubmitterCompanyName(), 57, true );
        writeField( this.efileData.getSubmitterCompanyLocationAddress(), 22, true );
        writeField( this.efileData.getSubmitterCompanyDeliveryAddress(), 22, true );
        writeField( this.efileData.getSubmitterCompanyCity(), 22, true );
        writeField( this.efileData.getSubmitterCompanyState(), 2, true );
        // Only the company-block zip values are reduced to digits; the submitter block below
        // passes its zip values through as stored.
        writeField( Utils.filterDigits( this.efileData.getSubmitterCompanyZipCode()),5, true );
        writeField( Utils.filterDigits( this.efileData.getSubmitterCompanyZipCodeExt()),4, true );
        writeField( " ", 5, true);
        writeField( " ", 23, true);
        writeField( " ", 15, true);
        writeField( " ", 2, true);

        writeField( this.efileData.getSubmitterName(), 57, true );
        writeField( this.efileData.getSubmitterLocationAddress(), 22, true );
        writeField( this.efileData.getSubmitterDeliveryAddress(), 22, true );
        writeField( this.efileData.getSubmitterCity(), 22, true );
        writeField( this.efileData.getSubmitterState(), 2, true );
        writeField( this.efileData.getSubmitterZipCode(),5, true );
        writeField( this.efileData.getSubmitterZipCodeExt(),4, true );
        writeField( " ", 5, true);
       
        writeField( " ", 23, true);
        writeField( " ", 15, true);
        writeField( " ", 2, true);
        writeField( this.efileData.getContactName(), 27, true );
        writeField( Utils.formatPhoneNumber(this.efileData.getContactPhone()),15, true );
        writeField( Utils.filterDigits( this.efileData.getContactPhoneExt()),5, true );
        writeField( " ", 3, true);
        // Passing false keeps the email's case, since every other text field is uppercased.
        writeField( this.efileData.getContactEmail(), 40, false );
        writeField( " ", 3, true);
        writeField( Utils.formatPhoneNumber(this.efileData.getContactFax()), 10, true );
        writeField( " ", 1, true);
        writeField("L", 1, true );  // Software developer
        writeField( " ", 12, true);
        // The RA field widths add up to 512 characters: 37 for the header part, 179 for each
        // address block and 117 for the contact part.
        writer.println();

        //! Write RE record
        writer.print( "RE" );
        // Consts.taxyear is printed directly with no padding, followed by one blank.
        writer.print( Consts.taxyear );
        writer.print( " " );
       
        writeField( Utils.filterDigits(this.company.getFederalEmployerIdNumber()), 9, true );
       
        writeField( " ", 9, true);
        // The terminating flag comes from the per-run submission options, not from the stored
        // efileData flag.
        writer.print( this.submissionData.isTerminating() ? "1" : "0" );
        writeField( this.company.getFedW3EstablishmentNumber(), 4, true );
        writeField( Utils.filterDigits( this.company.getFedW3OtherEinUsedThisYear()), 9, true );
        writeField( this.company.getCompanyName(), 57, true );
        writeField( this.company.getAddress2(), 22, true  );
        writeField( this.company.getAddress1(), 22, true  );
        writeField( this.company.getCity(), 22, true  );
        writeField( this.company.getState(), 2, true );
        // Both the 5-digit zip and the 4-digit extension are derived from the single company zip
        // value.
        writeField( Utils.formatZipCode(this.company.getZipCode()),5, true );
        writeField( Utils.formatZipCodeExt(this.company.getZipCode()),4, true );

        // Each lookup turns a stored company setting into the one-character code this field holds.
        writeField( EmployerKind.getCode( this.company.getKindOfEmployer()), 1, true );
        writeField( " ", 4, true);
        writeField( " ", 23, true);
        writeField( " ", 15, true);
        writeField( " ", 2, true);
        writeField( EmploymentCode.getCode( this.company.getEmploymentCode()), 1, true );
        writeField( TaxJurisdictionCode.getCode( this.company.getTaxJurisdictionCode()), 1, true );
        writeField( "0", 1, true); // Other ein use
        writeField( this.company.getContactName(), 27, true );
        writeField( Utils.formatPhoneNumber( this.company.getPhoneNumber()),15, true );
        writeField( " ", 5, true);

        // FAX
        writeField( Utils.formatPhoneNumber( this.company.getFaxNumber()), 10, true );
        writeField( this.company.getEmail(), 40, false );
        // Blank filler closing the RE record.
        writeField( " ", 194, true);
        writer.println();

        //! Write RW record
        for( EmployeeModel employeeRecord : this.employees ) {

            // Each EmployeeModel supplies the DAO whose fields fill this employee's RW record.
            final EmployeeDao employeeDao = employeeRecord.getDao();

            writer.print( "RW" );
            writeField( Utils.filterDigits(employeeDao.getSocialSecurityNumber()),9, true );
            writeField( employeeDao.getFirstName(), 15, true  );
            writeField( employeeDao.getMiddleName(), 15, true  );
            writeField( employeeDao.getLastName(), 20, true  );
            writeField( " ", 4, true);
            writeField( employeeDao.getAddress2(), 22, true  );
            writeField( employeeDao.getAddress1(), 22, true  );
            writeField( employeeDao.getCity(), 22, true  );
            writeField( employeeDao.getState(), 2, true );
            // As for the employer, the zip and its extension both come from the one employee zip
            // value.
            writeField( Utils.formatZipCode(employeeDao.getZipCode()),5, true );
            writeField( Utils.formatZipCodeExt(employeeDao.getZipCode()),4, true );

            writeField( " ", 5, true);
            writeField( " ", 23, true);
            writeField( " ", 15, true);
            writeField( " ", 2, true);

            // Dollar amounts
            this.w2FormData = this.w2w3Model.getherW2FormData( employeeDao );
            // HashMap.get gives null for an employee with no pay date range, and that null is
            // passed on unchanged.
            this.w2FormData.setPaidDateRange( this.payDateRangeByEmployeeId.get(employeeDao.getEmployeeId()));

            // The running totals are updated before the amounts are written, so RT always matches
            // the RW records produced in this loop.
            this.totals.addNumberOfW2s();
            this.totals.addWages( this.w2FormData.getWages() );
            this.totals.addFederalTaxWithheld( this.w2FormData.getFederalTaxWithheld() );
            this.totals.addSocialSecurityWages( this.w2FormData.getSocialSecurityWages() );
            this.totals.addSocialSecurityTips( this.w2FormData.getSocialSecurityTips() );
            this.totals.addSocialSecurityTaxWithheld( this.w2FormData.getSocialSecurityTaxWithheld() );
            this.totals.addMedicareWages( this.w2FormData.getMedicareWages() );
            this.totals.addMedicareTaxWithheld( this.w2FormData.getMedicareTaxWithheld() );
            this.totals.addStateWages( this.w2FormData.getStateWages() );
            this.totals.addStateIncomeTax( this.w2FormData.getStateIncomeTax() );
            this.totals.addDed401k( this.w2FormData.getDed401k() );

            write( Utils.CurrencyToIntString(this.w2FormData.getWages(),11 ));
            write( Utils.CurrencyToIntString(this.w2FormData.getFederalTaxWithheld(),11 ));
            write( Utils.CurrencyToIntString(this.w2FormData.getSocialSecurityWages(),11 ));
            write( Utils.CurrencyToIntString(this.w2FormData.getSocialSecurityTaxWithheld(),11 ));
            write( Utils.CurrencyToIntString(this.w2FormData.getMedicareWages(),11 ));
            write( Utils.CurrencyToIntString(this.w2FormData.getMedicareTaxWithheld(),11 ));
            write( Utils.CurrencyToIntString(this.w2FormData.getSocialSecurityTips(),11 ));
            writeField( " ", 11, true);
            // Literal zero fields of 11 digits fill the amount slots that this program does not
            // report.
            write( "00000000000");
            write( Utils.CurrencyToIntString(this.w2FormData.getDed401k(),11 ));// Deferred Comp
            write( "00000000000");
            write( "00000000000");
            write( "00000000000");
            write( "00000000000");

            writeField( " ", 11, true);
            write( "00000000000");
            write( "00000000000");
            write( "00000000000");
            write( "00000000000");

            writeField( " ", 11, true);

            write( "00000000000");
            write( "00000000000");
            write( "00000000000");
            write( "00000000000");
            write( "00000000000");
            write( "00000000000");
            write( "00000000000");

            writeField( " ", 1, true);
            // Boolean employee flags are written as 1 or 0.
            write(employeeDao.getIsW2StatutoryEmployee() ? "1" : "0" );
            writeField( " ", 1, true);
            write(employeeDao.getIsW2RetirementPlan() ? "1" : "0" );
            write( "0");
            writeField( " ", 23, true);        // blank1
            // The RW widths add up to 512: 187 characters of identity and address, then amounts,
            // flags and 23 trailing blanks.
            writer.println();

            // generate IRS special and optional data records
            // Special and Optional Data Record (RO)
            if( this.w2FormData.needRORecord() ) {

                this.totals.addNumberOfROs();
                this.totals.addAllocatedTips( this.w2FormData.getAllocatedTips());
                this.totals.addUncollectedTax( this.w2FormData.getUncollectedTax());
                this.totals.addDedIRA( this.w2FormData.getDedIRA() );
                write( "RO" );
                writeField( " ", 9, true);
                write( Utils.CurrencyToIntString(this.w2FormData.getAllocatedTips(),11));
                write( Utils.CurrencyToIntString(this.w2FormData.getUncollectedTax(),11));
                write( "00000000000");
                write( Utils.CurrencyToIntString(this.w2FormData.getDedIRA(),11));
                write( "00000000000");
                write( "00000000000");
                write( "00000000000");
                write( "00000000000");
                write( "           ");

                write( "00000000000");
                write( "00000000000");
                write( "00000000000");
                write( "00000000000");

                writeField( " ", 120, true );

                
                write( "00000000000");
                write( "00000000000");
                write( "00000000000");
                write( "00000000000");
                write( "00000000000");
                write( "00000000000");
                write( "00000000000");

                writeField( " ", 11, true );

                write( "00000000000");
                write( "00000000000");
                writeField( " ", 128, true );    

                // The RO widths add up to 512 when each amount field is 11 characters.
                writer.println();
            }

            // End of special and optional data record (RO)

            // generate state RS record
            if( employeeDao == null ) {

                logger.error( "empty employee record", new Object[]{} );
                continue;
            }

            // The factory chooses an agent from the employee's income-tax state. That agent writes
            // the RS record to the same writer, so it follows this employee's RW and RO records.
            final IStateTaxAgent stateTax = StateTaxFactory.getInstance().makeStateTax2(employeeDao.getIncomeTaxState());

            stateTax.generateRSRecord( this.writer, this.w2FormData );
        }

        //! Write RT record
        write( "RT" );
        // RT carries the employee count in 7 digits and each total in 15; its widths add up to
        // 512.
        write( Utils.IntToString(this.totals.numberOfW2s, 7));
        write( Utils.CurrencyToIntString( this.totals.wages, 15));
        write( Utils.CurrencyToIntString( this.totals.federalTaxWithheld, 15));
        write( Utils.CurrencyToIntString( this.totals.socialSecurityWages, 15));
        write( Utils.CurrencyToIntString( this.totals.socialSecurityTaxWithheld, 15));
        write( Utils.CurrencyToIntString( this.totals.medicareWages, 15));
        write( Utils.CurrencyToIntString( this.totals.medicareTaxWithheld, 15));
        write( Utils.CurrencyToIntString( this.totals.socialSecurityTips, 15));
        writeField( " ", 15, true );
        write( "000000000000000" );
        write( Utils.CurrencyToIntString( this.totals.ded401k,15) );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        writeField( " ", 15, true );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        write( "000000000000000" );
        writeField( " ", 98, true );

        writer.println();
        //! End

        //! Write RU record U-Special and Optional Data Totals Record
        if( this.totals.getNumberOfROs() > 0 ) {

            write( "RU" );
            write( Utils.IntToString(this.totals.numberOfROs, 7));
            write( Utils.CurrencyToIntString( this.totals.getAllocatedTips(), 15));
            write( Utils.CurrencyToIntString( this.totals.getUncollectedTax(), 15));

            write( "000000000000000" );
            write( Utils.CurrencyToIntString( this.totals.getDedIRA(), 15));
            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            writeField( " ", 15, true);

            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );

            writeField( " ", 150, true);

            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            write( "000000000000000" );
            // 32-9 leaves 23 blanks, which brings the RU record to 512 characters.
            writeField( " ", 32-9, true );

            writer.println();
        }

        //! Write RV record
        write( "RV" );
        // RV is the 2-character tag plus 510 blanks.
        writeField( " ", 512-2, true );
        writer.println();

        //! Write RF record
        write( "RF" );
        writeField( " ", 5, true);

        // RF repeats the W2 count in 9 digits; 2 plus 5 plus 9 plus 496 gives 512.
        write( Utils.IntToString(this.totals.numberOfW2s, 9));
        writeField( " ", 496, true );
        writer.println();

        //! Close file stream
        this.writer.close();

        // Saving the record under id 1 means the next initSubmissionData loads these values
        // instead of seeding them again from the company.
        DbService.getInstance().updateRecord( this.efileData );

        logger.info( "finished generating EFW-2 file", new Object[]{} );

        return true;
    }
 
    /**
     * Prints the string as given, with no padding, truncation or case change, so callers must
     * supply exactly the field width.
     */
    private void write( final String s ) {

        this.writer.print( s );
    }

    /**
     * Fits a value to a fixed width: null is written as blanks, and the text is uppercased unless
     * useUppercase is false.
     */
    private void writeField( String s, int size, boolean useUppercase ) {

        if( s == null ) {

            s = "";
        }

        s = useUppercase == true ? s.toUpperCase() : s;

        // left-aligned, padded with spaces and truncated to size
        this.writer.print( String.format( "%-" + size + "." + size + "s", s ));
    }

}
