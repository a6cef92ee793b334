package model.form;

import base.Consts;
import base.StateEnum;

import dbaccess.DbService;

import entity.CompanyDao;
import entity.EFileDataDao;
import entity.VendorPaymentSumDTO;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import log.PrsLogger;

import math.Decimal;

import model.GLB;

import tax.Form1099MiscBoxEnum;

import util.Utils;

import view.UiService;

public class EFile1099EditModel {
  private static PrsLogger logger = PrsLogger.getLogger( EFile1099EditModel.class);

  private List<VendorPaymentSumDTO> miscPayees = null;
  private List<VendorPaymentSumDTO> necPayees = null;
  private EFileDataDao efileData = null;
  private EFW2SubmissionData submissionData = null;
  private CompanyDao company = null;
  private String fileName = null;
  private PrintWriter writer = null;
  /**
   * There are 18 slots, one per box amount position. The per-payee array and the C and K loops
   * rely on this same length.
   */
  private Decimal[] boxTotals = new Decimal[] { Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar,
          Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar,
          Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar,
          Consts.ZeroDollar, Consts.ZeroDollar };
  private int miscCount = 0;
  private int necCount = 0;

  public EFile1099EditModel() {
    // The company is captured once at construction. Later changes to GLB.COMPANY do not reach this
    // model.
    this.company = GLB.COMPANY;
  }

  /**
   * This loads the submission record with id 1. When none exists, it builds defaults from the
   * company. That new record is stored only after a file is generated.
   */
  public EFileDataDao initSubmissionData() {
    this.efileData = DbService.getInstance().findRecordById(EFileDataDao.class, 1);
    if (this.efileData == null) {
      this.efileData = new EFileDataDao();
      this.efileData.setId(1);
      this.efileData.setTransmitterTIN(this.company.getFederalEmployerIdNumber());
      this.efileData.setSubmitterCompanyName(this.company.getCompanyName());
      this.efileData.setSubmitterCompanyLocationAddress(this.company.getAddress2());
      this.efileData.setSubmitterCompanyDeliveryAddress(this.company.getAddress1());
      this.efileData.setSubmitterCompanyCity(this.company.getCity());
      this.efileData.setSubmitterCompanyState(this.company.getState());
      this.efileData.setSubmitterCompanyZipCode(this.company.getZipCode());
      this.efileData.setContactEmail(this.company.getEmail());
      this.efileData.setSubmitterName(this.company.getContactName());
      this.efileData.setSubmitterLocationAddress(this.company.getAddress2());
      this.efileData.setSubmitterDeliveryAddress(this.company.getAddress1());
      this.efileData.setSubmitterCity(this.company.getCity());
      this.efileData.setSubmitterState(this.company.getState());
      this.efileData.setSubmitterZipCode(this.company.getZipCode());
      this.efileData.setContactEmail(this.company.getEmail());
      this.efileData.setContactName(this.company.getContactName());
      this.efileData.setContactPhone(this.company.getPhoneNumber());
      this.efileData.setContactFax(this.company.getFaxNumber());
      this.efileData.setTerminatingBusiness(Boolean.FALSE);
    }
    this.submissionData = new EFW2SubmissionData();
    miscPayees = DbService.getInstance().findVendorPaymentSum( "1099-MISC", Utils.YEARSTART, Utils.YEAREND );
    necPayees = DbService.getInstance().findVendorPaymentSum( "1099-NEC", Utils.YEARSTART, Utils.YEAREND );
    return this.efileData;
  }

  public EFileDataDao getEfData() {
    return efileData;
  }

  public EFW2SubmissionData getSubmissionData() {
    return submissionData;
  }


  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Writes the 1099 electronic filing records to the selected file.
   */
  public void generateEF1099Form() {
    // An empty but non-null list passes this check. With both lists empty, the file holds only the
    // T and F records.
    if ( ((necPayees == null) && (miscPayees == null)) || (this.submissionData == null) || (this.efileData == null)) {
      logger.warn("model for field data empty {} {} {}", necPayees, miscPayees, this.submissionData);
      return;
    }

    try {
      if ((this.fileName != null) && !this.fileName.isEmpty()) {
        this.writer = new PrintWriter(this.fileName, StandardCharsets.US_ASCII) {
          @Override
          public void println() {
            // This writes CR LF regardless of the platform line separator, so every record ends
            // the same way.
            print("\r\n"); // positions 749-750 of each 750-character record
          }
        };
      }
    } catch (IOException ex) {
      // After a failed open the writer is not assigned, and the check below ends the run.
      logger.error("file not selected/created.");
    }
    // The writer stays null when no file name was set or the file could not be opened. In that
    // case nothing is written.
    if (this.writer == null) {
      logger.info("User did not select a valid file name.");
      UiService.alert("Aborting", "No file name selected, exiting now!");
      return;
    }

    // the first line is the 'T' (transmitter) record
    writer.print("T");
    int wdt = 4;
    String val = String.valueOf(Consts.taxyear); // tax year
    writePaddedField(val, wdt, true);
    wdt = 1;
    val = " "; // reserved
    writePaddedField(val, wdt, true);
    wdt = 9;
    val = Utils.filterDigits( efileData.getTransmitterTIN());
    writePaddedField(val, wdt, true);
    wdt = 5;
    val = this.efileData.getTransmitterControlCode();
    writePaddedField(val, wdt, true);
    wdt = 7;
    val = " "; // reserved
    writePaddedField(val, wdt, true);
    wdt = 1;
    val = this.submissionData.isTest() ? "T" : " "; // test file indicator
    writePaddedField(val, wdt, true);
    wdt = 1;
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 80; // Transmitter name; is supposed to be the same as submitter name. Don't agree.
    val = this.efileData.getSubmitterName();
    writePaddedField(val, wdt, true);
    wdt = 80; // Transmitter company name; is supposed to be the same as submitter company name.
    val = this.efileData.getSubmitterCompanyName();
    writePaddedField(val, wdt, true);
    wdt = 40; // Transmitter company address; is supposed to be the same as submitter company address.
    val = this.efileData.getSubmitterCompanyDeliveryAddress();
    writePaddedField(val, wdt, true);
    wdt = 40; // Transmitter company city; is supposed to be the same as submitter company City.
    val = this.efileData.getSubmitterCompanyCity();
    writePaddedField(val, wdt, true);
    wdt = 2; // Transmitter company state; is supposed to be the same as submitter company state.
    val = this.efileData.getSubmitterCompanyState();
    writePaddedField(val, wdt, true);
    wdt = 9; // Transmitter company zip; is supposed to be the same as submitter company zip.
    // Zip and extension are joined, reduced to digits, and then cut to 9 characters.
    val = Utils.filterDigits(this.efileData.getSubmitterCompanyZipCode() + this.efileData.getSubmitterCompanyZipCodeExt());
    writePaddedField(val, wdt, true);
    wdt = 15; // Transmitter company phone, left blank.
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 8; // total number of payees: the 'B' records of the file
    // This counts distinct vendor ids over both lists. It equals the number of B records only when
    // each vendor's rows are adjacent within its list.
    val = Utils.IntToString(payeeCount(miscPayees) + payeeCount(necPayees), wdt);
    writeRaw( val);
    wdt = 40; // Transmitter contact name.
    val = this.efileData.getContactName();
    writePaddedField(val, wdt, true);
    wdt = 15; // Transmitter contact phone.
    val = Utils.formatPhoneNumber( this.efileData.getContactPhone());
    writePaddedField(val, wdt, true);
    wdt = 50; // Transmitter contact email
    val = this.efileData.getContactEmail();
    writePaddedField(val, wdt, false);
    wdt = 91; // reserved
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 8;
    // The T record is always sequence 1, which is why payer numbering begins at 2.
    val = "00000001";
    writePaddedField(val, wdt, true);
    wdt = 10; // vendor data
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 1;
    val = "I";
    writePaddedField(val, wdt, true);
    wdt = 40; // transmitterCompanyForeignEntityName
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 40; // transmitterCompanyForeignEntity Address
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 40; // transmitterCompanyForeignEntityCity
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 2; // transmitterCompanyForeignEntityState
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 9; // transmitterCompanyForeignEntityZip
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 40; // transmitterCompanyForeignEntityCountry
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 15; // transmitterCompanyForeignEntityPhone
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 35; // submitter company other email address, left blank
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 1; // blank
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 8; // blank
    val = " ";
    writePaddedField(val, wdt, true);
    writer.println();

    // line 2, the payer record
    int recordNo = 2;
    if ((miscPayees != null) && (miscPayees.size() > 0)) {
      // Totals are cleared per return type, so the NEC C and K records do not include MISC
      // amounts.
      for ( int i=0; i<this.boxTotals.length; i++) {
        this.boxTotals[i] = Consts.ZeroDollar;
      }

      // the 1099 has a separate payer record for each return type.
      ReturnType rt = ReturnType.A;
      writePayerRecord(rt, recordNo++);
      miscCount = 0;

      // consecutive rows of the same vendor id make up one payee record.
      for (int i = 0; i < miscPayees.size();) {
        // The return value is how many consecutive rows this payee consumed, and it is always at
        // least 1, so the loop always advances. For example, a vendor with rows for two boxes
        // returns 2, and the next payee starts two rows later.
        int skipFw = writePayeeRecord(rt, i, recordNo++);
        i += skipFw;
        miscCount++;
      }

      writeTotalRecord(miscCount, recordNo++);
      writeFooterRecord(miscCount, recordNo++);
    }

    if ((necPayees != null) && (necPayees.size() > 0)) {
      for ( int i=0; i<this.boxTotals.length; i++) {
        this.boxTotals[i] = Consts.ZeroDollar;
      }

      ReturnType rt = ReturnType.NE;
      writePayerRecord(rt, recordNo++);
      necCount = 0;

      // consecutive rows of the same vendor id make up one payee record.
      for (int i = 0; i < necPayees.size();) {
        int skipFw = writePayeeRecord(rt, i, recordNo++);
        i += skipFw;
        necCount++;
      }

      writeTotalRecord(necCount, recordNo++);
      writeFooterRecord(necCount, recordNo++);
    }

    int payCount = miscCount + necCount;
    writeRaw("F");
    // This equals the number of A records written, one per non-empty list.
    int payerCount = (((miscPayees != null) && (miscPayees.size() > 0)) ? 1 : 0)
            + (((necPayees != null) && (necPayees.size() > 0)) ? 1 : 0);
    val = Utils.IntToString( payerCount, 8);
    writeRaw( val);
    val = "000000000000000000000"; // zeroes
    writeRaw( val);
    wdt = 19; // reserved
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 8;
    val = Utils.IntToString( payCount, wdt);
    writeRaw( val);
    wdt = 442; // reserved
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 8;
    // After the last increment, recordNo is the next unused sequence number, which is this F
    // record's own. For example, one MISC payer with 3 payees gives T=1, A=2, B=3..5, C=6, K=7 and
    // F=8.
    val = Utils.IntToString( recordNo, wdt);
    writeRaw( val);
    wdt = 241; // reserved
    val = " ";
    writePaddedField(val, wdt, true);
    writer.println();
    writer.close();
    // This is saved only after the file is written and closed, so an aborted run leaves the stored
    // record unchanged.
    DbService.getInstance().updateRecord(this.efileData);
  }

  // for each return type a payer record is created. Only those which are marked correctly.
  private void writePayerRecord(ReturnType retType, int recordNo) {
    writer.print("A");
    // The tax year is printed as is, without width enforcement. It must be exactly 4 characters,
    // or every later field in the A record shifts.
    writer.print(Consts.taxyear); // tax year
    writer.print(" ");
    int wdt = 5;
    String val = " "; // reserved
    writePaddedField(val, wdt, true);
    wdt = 9;
    val = Utils.filterDigits( company.getFederalEmployerIdNumber());
    writePaddedField(val, wdt, true);

    // the payer name control: the first 4 alphanumeric characters of the contact's last name.
    val = abbreviateName(company.getContactLastName());
    wdt = 4;
    writePaddedField(val, wdt, true);
    // This single character is written unpadded, so it must stay exactly one character wide.
    writer.print(submissionData.isTerminating() ? "1" : " "); // terminating indicator
    val = retType.name();
    wdt = 2; // return type
    writePaddedField(val, wdt, true);
    val = typeCodeFor(retType);
    wdt = 18; // sorted alias types
    writePaddedField(val, wdt, true);
    wdt = 6;
    val = " "; // group code
    writePaddedField(val, wdt, true);
    wdt = 1;
    val = " "; // Foreign entity id.
    writePaddedField(val, wdt, true);
    wdt = 80;
    val = company.getCompanyName();
    writePaddedField(val, wdt, true);
    val = "0"; // us address/foreign address
    wdt = 1;
    writePaddedField(val, wdt, true);
    wdt = 40;
    val = company.getAddress1();
    writePaddedField(val, wdt, true);
    wdt = 40;
    val = company.getCity();
    writePaddedField(val, wdt, true);
    wdt = 2; // state code
    val = company.getState();
    writePaddedField(val, wdt, true);
    wdt = 9;
    // Both parts come from the same stored zip value.
    val = Utils.formatZipCode(company.getZipCode()) + Utils.formatZipCodeExt( company.getZipCode());
    writePaddedField(val, wdt, true);
    wdt = 15;
    val = Utils.formatPhoneNumber( company.getPhoneNumber());
    writePaddedField(val, wdt, true);
    wdt = 260;
    val = " "; // reserved
    writePaddedField(val, wdt, true);
    writeRaw( Utils.IntToString(recordNo, 8));
    wdt = 241;
    val = " ";
    writePaddedField(val, wdt, true);
    writer.println();
  }

  private int writePayeeRecord(ReturnType retType, int ndx, int recordNo) {
    // Return type A reads the MISC rows, and any other type reads the NEC rows.
    List<VendorPaymentSumDTO> payees = (retType == ReturnType.A) ? miscPayees : necPayees;

    int wdt = 0;
    String val = null;
    int paycount = 0;
    VendorPaymentSumDTO vpSum = payees.get(ndx);
    writer.print("B");
    // As in the A record, the year is printed unpadded, so its length fixes the positions of what
    // follows.
    writer.print(Consts.taxyear); // tax year
    wdt = 1;
    val = " ";
    writePaddedField(val, wdt, true);
    // the code that is used to distinguish between employers with the identical TIN value.
    // I made it up. It is the same as the payer name control in "A" record.
    // There is said to be an alphabetic lookup file available on the IRS site in module 3.
    // I don't see it.
    val = abbreviateName(vpSum.getLastName());
    wdt = 4;
    writePaddedField(val, wdt, true);
    wdt = 1;
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 9; // tin
    val = Utils.filterDigits( vpSum.getVendorTaxId());
    writePaddedField(val, wdt, true);
    wdt = 20; // employee account number
    // The account number joins tax id and vendor id, keeping digits only and at most 20
    // characters.
    val = Utils.filterDigits( vpSum.getVendorTaxId() + vpSum.getVendorId());
    writePaddedField(val, wdt, true);
    wdt = 4;
    val = company.getFedW3EstablishmentNumber();
    writePaddedField(val, wdt, true);
    wdt = 10;
    val = " ";
    writePaddedField(val, wdt, true);

    // Box settings for this vendor... Make an array that looks like the detail record of box
    // fields. Then move the vendor record, which has name and box info, into the detail array.
    // Then back out the box data in correct location in the detail record.
    Decimal[] miscValues = new Decimal[] { Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar,
            Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar,
            Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar, Consts.ZeroDollar,
            Consts.ZeroDollar, Consts.ZeroDollar };
    paycount = 0;
    int bno = -1;
    // The box position is used directly as an index. A negative or out-of-range position drops
    // that amount. When two rows of one vendor name the same box, the later amount replaces the
    // earlier one rather than adding to it.
    if ((bno = Form1099MiscBoxEnum.fromBoxName( vpSum.getForm1099Box()).pos) >= 0 && bno < miscValues.length) {
      miscValues[bno] = vpSum.getTotalAmount();
    }
    ++paycount;

    // Grouping stops at the first row with a different vendor id. Each vendor's rows must
    // therefore be adjacent in the list, or that vendor gets a second B record.
    for (int i = ndx + 1; i < payees.size(); i++) {
      VendorPaymentSumDTO vpSum2 = payees.get(i);
      // rows are grouped by vendor id, not by tax id.
      if (Objects.equals(vpSum.getVendorId(), vpSum2.getVendorId())) {
        if (( bno = Form1099MiscBoxEnum.fromBoxName( vpSum2.getForm1099Box()).pos) >= 0 && bno < miscValues.length) {
          miscValues[bno] = vpSum2.getTotalAmount();
        }
        ++paycount;
      } else {
        break;
      }
    }

    for (int i = 0; i < miscValues.length; i++) {
      // Each of the 18 amounts is a 12-character field here. The C and K records widen the same
      // totals to 18 characters.
      val = Utils.CurrencyToIntString( miscValues[i], 12);
      writeRaw( val);
      // This running sum covers every payee of the current return type. The C and K records then
      // write it, which is why it is reset before each payer group.
      boxTotals[i] = boxTotals[i].add( miscValues[i]);
    }

    wdt = 16;
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 1;
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 40; // vendor name.
    val = vpSum.getVendorOfficialName();
    writePaddedField(val, wdt, true);
    wdt = 40; // company name.
    val = vpSum.getCompanyName();
    writePaddedField(val, wdt, true);
    wdt = 40; // address.
    val = vpSum.getAddressLine1();
    writePaddedField(val, wdt, true);
    wdt = 40; // address blank.
    val = " ";
    writePaddedField(val, wdt, true);
    wdt = 40; // city.
    val = vpSum.getCity();
    writePaddedField(val, wdt, true);
    wdt = 2; // State.
    val = vpSum.getState();
    writePaddedField(val, wdt, true);
    wdt = 9; // Zip.
    val = Utils.formatZipCode( vpSum.getZipCode());
    writePaddedField(val, wdt, true);
    wdt = 1;
    val = " ";
    writePaddedField(val, wdt, true);
    writeRaw( Utils.IntToString(recordNo, 8));
    wdt = 36;
    val = " ";
    writePaddedField(val, wdt, true);
    // different footers for subtypes 'a' vs. 'nec'.
    if (retType == ReturnType.A) {
      wdt = 1;
      val = " "; // mandatory code
      writePaddedField(val, wdt, true);
      wdt = 2;
      val = " ";
      writePaddedField(val, wdt, true);
      wdt = 1;
      val = " "; // second tin notice
      writePaddedField(val, wdt, true);
      wdt = 1;
      val = " "; // secondary notice
      writePaddedField(val, wdt, true);
      wdt = 114;
      val = " "; // for ST/local.
      writePaddedField(val, wdt, true);
      wdt = 60; // account number for recipient.
      val = " ";
      writePaddedField(val, wdt, true);
      wdt = 12; // state tax wit.
      val = "000000000000";
      writePaddedField(val, wdt, true);
      wdt = 12; // local tax wit.
      val = "000000000000";
      writePaddedField(val, wdt, true);
      // The state code comes from the payer company, not from the payee's own state.
      val = StateEnum.getCode( company.getState()); // state code
      wdt = 2;
      writePaddedField(val, wdt, true);
    } else {
      wdt = 1;
      val = " "; // mandatory code
      writePaddedField(val, wdt, true);
      wdt = 2;
      val = " ";
      writePaddedField(val, wdt, true);
      wdt = 1;
      val = " ";
      writePaddedField(val, wdt, true);
      wdt = 115;
      val = " "; // reserved.
      writePaddedField(val, wdt, true);
      wdt = 60; // account number for recipient.
      val = " ";
      writePaddedField(val, wdt, true);
      wdt = 12; // state tax wit.
      val = "000000000000";
      writePaddedField(val, wdt, true);
      wdt = 12; // local tax wit.
      val = "000000000000";
      writePaddedField(val, wdt, true);
      val = StateEnum.getCode( company.getState()); // state code
      wdt = 2;
      writePaddedField(val, wdt, true);
    }
    writer.println();
    return paycount;
  }

  private void writeTotalRecord( int payeeCount, int recordNo) {
    writeRaw("C");
    writeRaw( Utils.IntToString(payeeCount, 8));
    int wdt = 6;
    String field = " ";
    writePaddedField( field, wdt, true);
    for ( int i=0; i<this.boxTotals.length; i++) {
      field = Utils.CurrencyToIntString( this.boxTotals[i], 18);
      writeRaw( field);
    }
    wdt = 160;
    field = " ";
    writePaddedField( field, wdt, true);
    writeRaw( Utils.IntToString(recordNo, 8));
    wdt = 241;
    field = " ";
    writePaddedField(field, wdt, true);
    writer.println();
  }

  private void writeFooterRecord( int payeeCount, int recordNo) {
    writeRaw("K");
    writeRaw( Utils.IntToString(payeeCount, 8));
    int wdt = 6;
    String field = " ";
    writePaddedField( field, wdt, true);
    for ( int i=0; i<this.boxTotals.length; i++) {
      field = Utils.CurrencyToIntString( this.boxTotals[i], 18);
      writeRaw( field);
    }
    wdt = 160;
    field = " ";
    writePaddedField(field, wdt, true);
    writeRaw( Utils.IntToString(recordNo, 8));
    wdt = 199;
    field = " ";
    writePaddedField(field, wdt, true);
    writeRaw( "000000000000000000");
    writeRaw( "000000000000000000");
    wdt = 4;
    field = " ";
    writePaddedField(field, wdt, true);
    field = StateEnum.getCode( company.getState()); // state code
    wdt = 2;
    writePaddedField(field, wdt, true);
    writer.println();
  }

  private void writeRaw( String field) {
    writer.print(field);
  }

  private void writePaddedField(String source, int width, boolean pad) {
    if (source == null) {
      source = "";
    }
    // The flag only controls upper-casing, since padding and truncation always happen. The contact
    // email is the one field written with false, so it keeps its case.
    if (pad) {
      source = source.toUpperCase();
    }
    // Every field comes out exactly width characters: shorter text is left-justified and
    // space-filled, and longer text is cut. For example, width 4 turns "SMITHSON" into "SMIT" and
    // "AB" into "AB  ". A null source becomes all spaces. This is what keeps each record at fixed
    // positions.
    writer.print(String.format("%-" + width + "." + width + "s", source));
  }

  /**
   * The result is either 4 characters of the cleaned name or a single space, which the caller pads
   * to 4 blanks. Case is kept here and upper-cased when written. For example, "O'Brien" becomes
   * "OBrien", then "OBri", then "OBRI".
   */
  private static String abbreviateName(String lastName) {
    if (Utils.isEmpty(lastName)) {
      return " ";
    } else {
      // to be checked for correctness one of these days.
      String rejectedChars = "[^a-z,A-Z,0-9\\-]"; // reject characters that aren't alphanumeric, comma or dash
      String cleanName = lastName.replaceAll(rejectedChars, "");
      if (cleanName.length() >= 4) {
        return cleanName.substring(0, 4);
      } else {
        return " ";
      }
    }
  }

  private static long payeeCount(List<VendorPaymentSumDTO> payees) {
    // A null list counts as zero payees. Rows sharing a vendor id count once.
    return (payees == null) ? 0 : payees.stream().map(VendorPaymentSumDTO::getVendorId).distinct().count();
  }

  private static String typeCodeFor(ReturnType retType) {
    if (Objects.equals(retType, ReturnType.A)) {
      return "1234568ABCDEFG";
    } else if (Objects.equals(retType, ReturnType.NE)) {
      return "14";
    } else {
      return " ";
    }
  }
}
