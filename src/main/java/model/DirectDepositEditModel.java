package model;

import base.Consts;

import dbaccess.DbService;

import entity.CompanyDao;
import entity.DirectDepositDao;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.collections.transformation.FilteredList;

import log.PrsLogger;

import math.Decimal;

import util.Utils;

import view.UiService;

public class DirectDepositEditModel {
	private static PrsLogger logger = PrsLogger.getLogger(DirectDepositEditModel.class);
	private FilteredList<PaycheckDirectDepositModel> records = null;
	private CompanyDao company = null;
	private String fileName = null;
	private String fileModifier = "A";
	private boolean isPreNote = false;
	private boolean isBalanced = false;
	private String fileHeaderCode = "200"; // can change dynamically based on what type of file
	private PrintWriter writer = null;
	private LocalDateTime fileCreationTime;
	private int traceNo = 0;
	private int checkCount = 0;

	// record, batch and hash counters for the file
	private int recordCount = 0;
	private int entryCount = 0;
	private int batchNumber = 0;
	private int batchEntryCount = 0;
	private int batchCount = 0;
	private int batchHashSum = 0;
	private int totalHashSum = 0;

	// batch totals and file totals
	private Decimal debitBatchTotal = Decimal.ZERO;
	private Decimal debitAmount = Decimal.ZERO;
	private Decimal creditBatchTotal = Decimal.ZERO;
	private Decimal creditAmount = Decimal.ZERO;

	// date and time formatters for the file
	private DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyMMdd");
	private DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HHmm");

	/**
	 * constructor to handle list of trans records
	 *
	 * @param transList list of record to write into dd file
	 */
	public DirectDepositEditModel(FilteredList<PaycheckDirectDepositModel> transList) {
		logger.debug("number of records in filtered list={}", transList.size());
		this.records = transList;
		this.company = GLB.COMPANY;
	}

	public void setFileName(String fn) {
		this.fileName = fn;
	}

	public void setFileModifier(String fm) {
		this.fileModifier = fm;
	}

	public void setIsBalancedFile(boolean bf) {
		this.isBalanced = bf;
	}

	public void setIsPreNoteFile(boolean pf) {
		this.isPreNote = pf;
	}

	/**
	 * Each instance writes one file: the counters, hash sums and totals are never reset, so a
	 * second call would carry them on. The list must be ordered by pay date, because a new batch
	 * starts whenever the date changes.
	 */
	public void generateDirectDepositFile() {
		if (fileName == null || records == null || records.size() == 0) {
			logger.warn("empty data filename={} translist={}", fileName, records);
			return;
		}
		fileCreationTime = LocalDateTime.now();

		// create the file and a writer handle for the ASCII file
		try {
			if (fileName != null && !fileName.isEmpty())
				writer = new PrintWriter(fileName, StandardCharsets.US_ASCII);
		} catch (IOException e) {
			logger.error("file not selected/created.");
		}
		// in case something went wrong, don't write anywhere and return to main
		if (writer == null) {
			logger.info("User did not select a valid file name.");
			UiService.alert("Aborting", "No file name selected, exiting now!");
			return;
		}
		// set up the heading code for grouping
		fileHeaderCode = isBalanced ? "200" : "220";
		// Every entry and offset takes the next trace number before it is written, so the first
		// entry gets this value plus one.
		traceNo = GLB.getNextDirectDepositTrace();

		// write the file header
		writeFileHeader();

		LocalDate currentPayDate = null;
		// loop over each transaction in a list
		for (PaycheckDirectDepositModel td : records) {
			// if the user backed out of selection of the paycheck or a zero amount, skip it
			Decimal payAmount = td.getNetPay();
			// Unselected, null and zero amounts are skipped. Negative amounts are kept and written
			// as debits.
			if (td.isSelected().get() == false || payAmount == null || payAmount.compareTo(Decimal.ZERO) == 0) {
				continue;
			}
			// increment paycheck count
			checkCount++;

			// paycheck date
			LocalDate payDate = td.getPayDate();

			// first comparison
			if (currentPayDate == null) {
				writeBatchHeader(td);
			} else if (!currentPayDate.isEqual(payDate)) {
				// if current pay date not nil and is not equal to current record
				// write an offset record
				writeOffsetRecord();
				// write the batch control record
				writeBatchControl();
				// write a new batch header
				writeBatchHeader(td);
			}
			currentPayDate = payDate;

			// net pay determines credit or debit
			boolean transactionType = payAmount.compareTo(Decimal.ZERO) > 0;

			transactionCode(td.getBankAccountType(), transactionType);

			writeRecord(td);
		}

		// write the last offset record if there were records written
		if (currentPayDate != null) {
			writeOffsetRecord();

			// write the batch control record
			writeBatchControl();
		}

		// write the file control record
		writeFileControl();

		// close the file
		writer.close();

		// save the direct deposit record and mark the paychecks
		if (checkCount > 0)
			saveRecords();
	}

	/**
	 * The byte comments describe fixed 94-column records. Every record counts toward recordCount,
	 * which sets the block count.
	 */
	private void writeFileHeader() {
		recordCount++;
		writer.print("101"); // bytes 1-3
		writeRightAligned(company.getImmediateDestination(), 10); // 4-13
		writeRightAligned(company.getImmediateOrigin(), 10); // 14-23
		writeText(fileCreationTime.format(dateFormat));// 24-29
		writeText(fileCreationTime.format(timeFormat));// 30-33
		writeText(fileModifier); // 34
		writeText("094"); // 35-37
		writeText("10"); // 38-39
		writeText("1"); // 40
		writeAlphanumeric(company.getImmediateDestinationName(), 23, true); // 41-63
		writeAlphanumeric(company.getImmediateOriginName(), 23, true); // 64-86
		writeAlphanumeric(" ", 8, true);
		writer.println();
	}

	private void writeBatchHeader(PaycheckDirectDepositModel transdata) {
		recordCount++;
		batchNumber++;
		batchCount++;
		batchEntryCount = 0;
		batchHashSum = 0;
		writer.print("5"); // bytes 1
		writer.print(fileHeaderCode); // 2-4
		writeAlphanumeric(company.getDd5CompanyName(), 16, true); // 5-20
		writeAlphanumeric(" ", 20, true); // 21-40
		writeAlphanumeric(company.getDd5CompanyId(), 10, true); // 41-50
		writer.print("PPD"); // 51-53
		writeAlphanumeric("PAYROLL", 10, true); // 54-63
		LocalDate payDate = transdata.getPayDate();
		String payDateFormatted = payDate.format(dateFormat);
		writeText(payDateFormatted); // 64-69
		writeText(payDateFormatted); // 70-75
		writeAlphanumeric(" ", 3, true); // 76-78 reserved
		writeText("1"); // 79
		writeRightAligned(company.getImmediateDestination(), 8); // 80-87
		writeNumeric(batchNumber, 7); // 88-94
		writer.println();
	}

	/**
	 * This entry balances the batch. For example, with credits of 1500.00 and debits of 0, a debit
	 * offset of 1500.00 is written, and both batch totals become 1500.00. The offset is also added
	 * to the file totals.
	 */
	private void writeOffsetRecord() {
		// if there's no groups or the credit and debit batch totals are both zero skip offset product
		if (!isBalanced || (creditBatchTotal.compareTo(Consts.ZeroDollar) == 0 && debitBatchTotal.compareTo(Consts.ZeroDollar) == 0)) {
			logger.debug("offset record skipped credit={} debit={}", creditBatchTotal, debitBatchTotal);
			return;
		}

		recordCount++;
		batchEntryCount++;
		traceNo++;
		
		// offset amount differs based on overall product credits or debits amount
		Decimal amount;
		
		// default to a checking debit
		String transactionCode = "27";
		
		if ((amount = creditBatchTotal.subtract(debitBatchTotal)).compareTo(Decimal.ZERO) < 0) {
			// flip the sign back to positive to file correctly!
			amount = amount.negate();
			// checking credit
			transactionCode = "22";
			creditBatchTotal = creditBatchTotal.add(amount);
			creditAmount = creditAmount.add(amount);
		} else {
			debitBatchTotal = debitBatchTotal.add(amount);
			debitAmount = debitAmount.add(amount);
		}

		writer.print("6" + transactionCode); // 1-3
		String routingNumber = company.getDdOffsetRoutingNumber();
		writeRightAligned(routingNumber, 9); // 4-12
		writeAlphanumeric(company.getDdOffsetAccountNumber(), 17, true); // 13-29
		// The hash uses the first 8 digits of the routing number. For example, 123456789 adds
		// 12345678 to both the batch sum and the file sum.
		int hashVal = Utils.stringToInt(routingNumber.substring(0, 8));
		batchHashSum += hashVal;
		totalHashSum += hashVal;
		writeAmount(amount, 10); // 30-39
		writeAlphanumeric(" ", 15, true); // 40-54
		writeAlphanumeric(company.getDdOffsetDescription(), 22, true); // 55-76
		writeAlphanumeric(" ", 2, true); // 77-78
		writeText("0"); // 79
		writeRightAligned(company.getImmediateDestination(), 8); // 80-87
		writeNumeric(traceNo, 7); // 88-94
		writer.println();
	}

	private void writeBatchControl() {
		recordCount++;
		entryCount += batchEntryCount;
		writer.print("8"); // bytes 1
		writer.print(fileHeaderCode); // 2-4
		writeNumeric(batchEntryCount, 6); // 5-10
		writeNumeric(batchHashSum, 10); // 11-20
		writeAmount(debitBatchTotal, 12); // 21-32
		writeAmount(creditBatchTotal, 12); // 33-44
		writeAlphanumeric(company.getDd5CompanyId(), 10, true); // 45-54
		writeAlphanumeric(" ", 19, true); // 55-73
		writeAlphanumeric(" ", 6, true); // 74-79
		writeRightAligned(company.getImmediateDestination(), 8); // 80-87
		writeNumeric(batchNumber, 7); // 88-94
		writer.println();

		// reset credit/debit amounts
		creditBatchTotal = Decimal.ZERO;
		debitBatchTotal = Decimal.ZERO;
	}

	private void writeFileControl() {
		// This increment comes before the block count, so the control record counts itself.
		recordCount++; // remember this calc for last record

		writer.print("9"); // bytes 1
		writeNumeric(batchCount, 6); // 2-7
		// Records are blocked in tens. For example, 23 records give 3 blocks, with remainder 3, so
		// 7 filler lines of 94 nines follow.
		int blockCount = recordCount / 10;
		int remainder = recordCount % 10;
		if (remainder != 0)
			blockCount++;
		logger.debug("record cnt={} block cnt={} remainder={}", recordCount, blockCount, remainder);
		writeNumeric(blockCount, 6); // 8-13
		writeNumeric(entryCount, 8); // 14-21
		writeNumeric(totalHashSum, 10); // 22-31
		writeAmount(debitAmount, 12); // 32-43
		writeAmount(creditAmount, 12); // 44-55
		writeAlphanumeric(" ", 39, true); // 56-94 use ASCII space char

		// if remainder is more than zero, write 9s for the remainder of lines
		if (remainder > 0) {
			writer.println();
			for (int i = 0; i < 10 - remainder; i++) {
				writer.print("99999999999999999999999999999999999999999999999999");
				writer.print("99999999999999999999999999999999999999999999");
				// No newline is written after the last filler line. When the remainder is zero,
				// the control record itself is the last line and has no newline either.
				if (i < 10 - remainder - 1)
					writer.println();
			}
		}
	}

	private void writeRecord(PaycheckDirectDepositModel t) {
		recordCount++;
		batchEntryCount++;
		traceNo++;
		
		Decimal netPay = t.getNetPay();
		boolean transactionType = netPay.compareTo(Decimal.ZERO) > 0;
		// ultimately the trans code determines what type of pay & status
		String transactionCode = transactionCode(t.getBankAccountType(), transactionType);

		// A pre-note keeps the sign-based transaction code but writes, and totals, a zero amount.
		if (isPreNote) // override the transaction amount
			netPay = Decimal.ZERO;
		// set the abs amt for file
		if (transactionType) {
			creditBatchTotal = creditBatchTotal.add(netPay);
			creditAmount = creditAmount.add(netPay);
		} else {
			// Debits are stored as positive amounts. The direction is carried only by the
			// transaction code.
			netPay = netPay.negate();
			debitBatchTotal = debitBatchTotal.add(netPay);
			debitAmount = debitAmount.add(netPay);
		}

		writer.print("6" + transactionCode); // 1-3
		String routingNumber = t.getBankRoutingNumber();
		writeRightAligned(routingNumber, 9); // 4-12
		writeAlphanumeric(t.getBankAccountNumber(), 17, true); // 13-29
		int hashVal = Utils.stringToInt(routingNumber.substring(0, 8));
		batchHashSum += hashVal;
		totalHashSum += hashVal;
		writeAmount(netPay, 10); // 30-39
		writeNumeric(t.getEmployeeId(), 15); // 40-54
		writeAlphanumeric(t.getEmployeeName(), 22, true); // 55-76
		writeAlphanumeric(" ", 2, true); // 77-78
		writeText("0"); // 79
		writeRightAligned(company.getImmediateDestination(), 8); // 80-87
		writeNumeric(traceNo, 7); // 88-94
		writer.println();
	}

	/**
	 * get next trans id and write the direct deposit record and update paychecks with the dd id
	 */
	private void saveRecords() {
		if (records == null || records.size() == 0) {
			logger.warn("empty trans list translist={}", records);
			return;
		}

		// create then insert a new record
		Integer recordId = GLB.getNextDirectDepositId();
		DirectDepositDao dd = new DirectDepositDao(recordId);
		dd.setBeginPayDate((records.get(0)).getPayDate());
		dd.setEndPayDate((records.get(records.size() - 1)).getPayDate());
		dd.setCheckCount(checkCount);
		dd.setCreditAmount(creditAmount);
		dd.setDebitAmount(debitAmount);
		dd.setDd5CompanyId(company.getDd5CompanyId());
		dd.setDd5CompanyName(company.getDd5CompanyName());
		dd.setDd5ODFI(company.getDd5ODFI());
		dd.setDdIsPrenoteFile(isPreNote);
		dd.setDdIsBalancedFile(isBalanced);
		dd.setDdOffsetAccountNumber(company.getDdOffsetAccountNumber());
		dd.setDdOffsetDescription(company.getDdOffsetDescription());
		dd.setDdOffsetId(company.getDdOffsetId());
		dd.setDdOffsetRoutingNumber(company.getDdOffsetRoutingNumber());
		dd.setFileCreationDate(fileCreationTime.toLocalDate());
		dd.setFileModifier(fileModifier);
		dd.setFilePath(fileName);
		dd.setImmediateDestination(company.getImmediateDestination());
		dd.setImmediateDestinationName(company.getImmediateDestinationName());
		dd.setImmediateOrigin(company.getImmediateOrigin());
		dd.setImmediateOriginName(company.getImmediateOriginName());
		dd.setTraceNo(traceNo);
		DbService.getInstance().insertRecord(dd);

		// update paychecks with the direct deposit id
		if (!isPreNote)
			for (PaycheckDirectDepositModel t : records) {
				if (t.isSelected().get())
					DbService.getInstance().updatePaycheckForDirectDeposit(t.getCheckId(), recordId);
			}
		// increment dd sequence field for company and save
		GLB.SEQ.setDirectDepositTrace(traceNo + 1);
		GLB.saveSequenceNumber();
	}

    /**
     * Any account type other than "Checking" (compared ignoring case, null included) gets the
     * savings-series codes. The pre-note variants are 23, 28, 33 and 38.
     */
    private String transactionCode(String accountType, boolean txtType) {
        String retval;

        if ("Checking".equalsIgnoreCase(accountType)) {
            if (txtType)
                retval = this.isPreNote ? "23" : "22";
            else
                retval = this.isPreNote ? "28" : "27";
        } else {
            if (txtType)
                retval = this.isPreNote ? "33" : "32";
            else
                retval = this.isPreNote ? "38" : "37";
        }
        return retval;
    }

    private void writeText(String str) {
        writer.print(str);
    }

    private void writeAlphanumeric(String str, int columns, boolean alignLeft) {
        if (str == null)
            str = "";
        // always left aligned: pad with spaces to the right, truncate to the column width
        // and convert to upper case
        str = str.toUpperCase();
        writer.print(String.format("%-" + columns + "." + columns + "s", str));
    }

    private void writeRightAligned(String str, int columns) {
        if (str == null)
            str = "";
        // Short values are padded with spaces on the left. Longer values keep their leftmost
        // characters. For example, a 10-character destination written in 8 columns loses its last
        // two characters.
        writer.print(String.format("%" + columns + "." + columns + "s", str));
    }

    private void writeNumeric(int i, int columns) {
        String str = String.format("%0" + columns + "d", i);
        if (str.length() > columns)
            str = str.substring(0, columns);
        writer.print(str);
    }

    private void writeAmount(Decimal d, int columns) {
        int amount = 0;
        if (d != null) {
            // The amount is written in cents. For example, 12.345 rounds half-up to 12.35, and in
            // 10 columns this becomes "0000001235".
            amount = d.setScale(2, RoundingMode.HALF_UP).multiply(Decimal.valueOf(100L)).intValue();
        }
        writer.print(String.format("%0" + columns + "d", amount));
    }
}
