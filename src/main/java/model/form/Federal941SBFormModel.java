/*
 * Loads the quarter's federal tax-liability deposits from the database, then reconciles them
 * against settlement rows read from a deposit export file, either CSV or an .xlsx workbook.
 * retrieveData has to run before readDepositFile, because the matching step walks depositList and
 * attaches settlements to its entries. Both file readers keep rows for form 941 in the chosen year
 * and quarter that are not cancelled and have a settlement date, and they fold rows sharing a
 * settlement date into one settlement. applySettlements then links each settlement to one deposit
 * that has no settlement yet.
 */
package model.form;

import base.Consts;
import dbaccess.DbService;

import de.siegmar.fastcsv.reader.CsvReader;
import de.siegmar.fastcsv.reader.NamedCsvRecord;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import log.PrsLogger;

import math.Decimal;

import model.GLB;

import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import util.Utils;

public class Federal941SBFormModel {

	private static PrsLogger logger = PrsLogger.getLogger(Federal941SBFormModel.class);

	private String year, companyName, fein;
	private int quarter;
	private FileInputStream fileStream = null;
	private XSSFWorkbook workbook = null;
	private String errorMsg = null;
	private String depositFileName = null;
	private boolean fillMatched = false;
	private boolean flattenedForm = false;
	/**
	 * Filled by retrieveData; matching mutates these deposits in place by setting their
	 * settlement.
	 */
	private List<FederalTaxDeposit> depositList = null;
	/**
	 * Rebuilt from scratch on every file read, one entry per distinct settlement date.
	 */
	private List<FederalTaxDepositSettlement> settlementList = null;
	/**
	 * Start and end month/day for each quarter, indexed by quarter - 1 and joined with the year,
	 * so quarter 2 gives "04/01/" + year through "06/30/" + year.
	 */
	private final String[][] quarterRanges = { { "01/01", "03/31" }, { "04/01", "06/30" }, { "07/01", "09/30" },
			{ "10/01", "12/31" } };

	/**
	 * Quarter stays 0 until setQuarter is called, and both retrieveData and readDepositFile only
	 * log and do nothing for a quarter outside 1..4.
	 */
	public Federal941SBFormModel() {
		setCompanyName(GLB.COMPANY.getCompanyName());
		setFein(GLB.COMPANY.getFederalEmployerIdNumber());
		setYear(String.valueOf(Consts.taxyear));
	}

	public String getDepositFileName() {
		return depositFileName;
	}

	public void setDepositFileName(String depositFileName) {
		this.depositFileName = depositFileName;
	}

	/**
	 * Queries liabilities whose range spans the whole quarter; an invalid quarter leaves
	 * depositList as it was.
	 */
	public void retrieveData() {
		if ((quarter > 0) && (quarter <= 4)) {
			LocalDate f = Utils.stringToLocalDate(quarterRanges[quarter - 1][0] + "/" + year);
			LocalDate t = Utils.stringToLocalDate(quarterRanges[quarter - 1][1] + "/" + year);
			depositList = DbService.getInstance().findTaxLiability(f, t);
			
			logger.debug("depositList records: {}", (depositList != null) ? depositList.size() : 0);
		} else {
			logger.warn("Invalid value for Quarter - " + quarter);
		}
	}

	public List<FederalTaxDeposit> getDepositList() {
		return depositList;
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

	public String getFein() {
		return fein;
	}

	public void setFein(String fein) {
		this.fein = fein;
	}

	public int getQuarter() {
		return quarter;
	}

	public void setQuarter(int quarter) {
		this.quarter = quarter;
	}

	/**
	 * On success the stream and workbook stay open for closeWorkbook; on failure whatever was
	 * opened is closed and errorMsg explains why, with a distinct message when the file is not
	 * Office XML.
	 */
	private boolean openWorkbook(String fname) {
		boolean status = false;
		try {
			fileStream = new FileInputStream(fname);
			workbook = new XSSFWorkbook(fileStream);
			errorMsg = "";
			status = true;
		} catch (Exception ex) {
			try {
				if (fileStream != null) {
					fileStream.close();
				}
			} catch (IOException e) {
				logger.error("Exception Caught:", e);
			}
			try {
				if (workbook != null) {
					workbook.close();
				}
			} catch (IOException e) {
				logger.error("Exception Caught:", e);
			}
			logger.error("Exception Caught:", ex);
			if (ex instanceof NotOfficeXmlFileException) {
				errorMsg = "Not a Valid Excel File: " + fname;
			} else {
				errorMsg = ex.getMessage() + "\nFile Name: " + fname;
			}
		}
		return status;	
	}

	/**
	 * Tries both closes even if the first fails, so a stream-close error overwrites the
	 * workbook-close message in errorMsg.
	 */
	private boolean closeWorkbook() {
		boolean status = true;
		errorMsg = "";
		try {
			workbook.close();
		} catch (IOException e1) {
			logger.error("Exception Caught:", e1);
			status = false;
			errorMsg = "Error closing Excel workbook";
		}
		try {
			fileStream.close();
		} catch (IOException e1) {
			logger.error("Exception Caught:", e1);
			status = false;
			errorMsg = "Error closing Excel file stream";
		}
		return status;	
	}

	/**
	 * A name ending in "csv" in any letter case goes to the CSV reader; every other name is opened
	 * as an .xlsx workbook. True means the file was read, even when no row matched.
	 */
	public boolean readDepositFile() {
		logger.debug("readDepositFile() filename={}", depositFileName);
		
		if ((quarter > 0) && (quarter <= 4) && !Utils.isEmpty(depositFileName)) {
			if (depositFileName.toLowerCase().endsWith("csv")) {
				boolean csvRead = readCsvDeposits();
				if (csvRead) {
					applySettlements();
				}
				return csvRead;
			} else {
				if (!openWorkbook(depositFileName)) {
					return false;
				}
				XSSFSheet sheet = workbook.getSheetAt(0);
	
				// getLastRowNum is zero-based, so adding 1 gives a row count; a count of 1 means
				// only the header row exists.
				int rows = sheet.getLastRowNum() + 1;
		
				logger.info("EFTPS Deposit file last row number: {}", rows);
		
				if (rows <= 1) {
					logger.info("EFTPS deposit file is empty:[" + depositFileName + "]");
					return false;
				}
				int taxFormIdx = -1;
				int taxPeriodIdx = -1;
				int totalPaymentIdx = -1;
				int settlementDateIdx = -1;
				int cancelIdx = -1;
				XSSFRow row = sheet.getRow(0);
				String cval;
				// Header names are matched ignoring case, and all five must be present; if a name
				// repeats, the rightmost column wins.
				for (int col = 0; col < row.getLastCellNum(); col++) {
					XSSFCell cell = row.getCell(col);
					cval = cell.getStringCellValue();
					if ("Tax Form".equalsIgnoreCase(cval)) {
						taxFormIdx = col;
					} else if ("Tax Period".equalsIgnoreCase(cval)) {
						taxPeriodIdx = col;
					} else if ("Total Payment".equalsIgnoreCase(cval)) {
						totalPaymentIdx = col;
					} else if ("Settlement Date".equalsIgnoreCase(cval)) {
						settlementDateIdx = col;
					} else if ("Cancellation".equalsIgnoreCase(cval)) {
						cancelIdx = col;
					}
				}
				if ((taxFormIdx < 0) || (taxPeriodIdx < 0) || (totalPaymentIdx < 0) || (settlementDateIdx < 0) || (cancelIdx < 0)) {
					logger.info("EFTPS deposit file is invalid. header column(s) missing: [" + depositFileName + "]");
					return false;			
				}
				String taxForm;
				String cancel;
				String taxPeriod;
				// The period text rows must equal, ignoring case, e.g. quarter 3 gives the year
				// followed by "/Q3".
				String quarterPeriod = getYear() + "/Q" + getQuarter();
				Decimal totalPayment;
				LocalDate settlementDate;
				settlementList = new ArrayList<>();
	
				for (int i = 1; i < rows; i++) {
					row = sheet.getRow(i);
					if (row == null) {
						continue;
					}
					logger.info("Row({}): [{}], [{}], [{}], [{}]", i + 1, row.getCell(taxFormIdx), row.getCell(taxPeriodIdx), row.getCell(totalPaymentIdx), row.getCell(settlementDateIdx));
					taxForm = cellText(row.getCell(taxFormIdx));
					taxPeriod = cellText(row.getCell(taxPeriodIdx));
					cancel = cellText(row.getCell(cancelIdx));
					String amount = cellText(row.getCell(totalPaymentIdx));
					if (Utils.isEmpty(amount)) {
						totalPayment = Decimal.ZERO;
					} else {
						// Strips dollar signs, commas, quotes and spaces so "$1,234.50" becomes
						// "1234.50" before conversion.
						amount = amount.replaceAll("[$,\" ]", "");
						totalPayment = Decimal.of(amount);
					}
	
					String sdate = cellText(row.getCell(settlementDateIdx));
					if (Utils.isEmpty(sdate)) {
						settlementDate = null;
					} else {
						DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MMM-yyyy");
						// Slash dates are read as month/day/year and one-digit parts are padded,
						// so month 3 and day 7 become "03/07"; fewer than three parts yields no
						// date and the row is skipped.
						if (sdate.contains("/")) {
							String[] part = sdate.split("/");
							if (part.length < 3) {
								settlementDate = null;
							} else {
								sdate = String.format("%02d/%02d/%s", Integer.parseInt(part[0]), Integer.parseInt(part[1]), part[2]);
								format = DateTimeFormatter.ofPattern("MM/dd/yyyy");
								settlementDate = LocalDate.parse(sdate, format.withLocale(Locale.US));
							}
						} else {
							// Text without a slash is parsed as day, three-letter US month name
							// and four-digit year, separated by hyphens.
							settlementDate = LocalDate.parse(sdate, format.withLocale(Locale.US));
						}
					}
	
					// A row counts only if its form contains "941", its period is this quarter,
					// its cancellation cell is blank and a settlement date was found.
					if (!Utils.isEmpty(taxForm) && taxForm.contains("941") && quarterPeriod.equalsIgnoreCase(taxPeriod) && Utils.isEmpty(cancel) && settlementDate != null) {
						logger.info("Row({}): [{}], [{}], [{}], [{}]", i + 1, taxForm, taxPeriod, totalPayment, settlementDate);
						FederalTaxDepositSettlement settlement = new FederalTaxDepositSettlement(taxPeriod, totalPayment, settlementDate);
						boolean matched = false;
						// Rows on the same settlement date are summed into the first settlement
						// for that date, so payments of 100 and 250 on one day become a single
						// settlement of 350.
						for (FederalTaxDepositSettlement ts : settlementList) {
							if (ts.getSettlementDate().equals(settlementDate)) {
								ts.setAmount(ts.getAmount().add(totalPayment));
								matched = true;
								break;
							}
						}
						if (!matched) {
							settlementList.add(settlement);
						}
					}
				}		
				// The workbook is closed before matching, which needs only the in-memory
				// settlement list.
				closeWorkbook();
				applySettlements();
				return true;						
			}
		} else {
			logger.info("Invalid value for Quarter - " + quarter + " Or no deposit file - " + depositFileName);
			return false;			
		}
	}
	
	/**
	 * Applies the same header names and filtering as the workbook path, with Utils converting the
	 * amount and date text; any exception returns false, and settlements are then not applied.
	 */
	private boolean readCsvDeposits() {
		Path fpath = Path.of(depositFileName);
		// Captured by the lambda below, which is why the per-row value is named taxPeriod_.
		String taxPeriod = getYear() + "/Q" + getQuarter();
		settlementList = new ArrayList<>();
		
		try (CsvReader<NamedCsvRecord> csv = CsvReader.builder().ofNamedCsvRecord(fpath)) {
			csv.forEach(row -> {
				String taxForm = row.getField("Tax Form");
				String taxPeriod_ = row.getField("Tax Period");
				String cancel = row.getField("Cancellation");
				Decimal totalPayment = Utils.stringToDecimal(row.getField("Total Payment"));
				LocalDate settlementDate = Utils.stringToLocalDate(row.getField("Settlement Date"));
				
				if (!Utils.isEmpty(taxForm) && taxForm.contains("941") && taxPeriod.equalsIgnoreCase(taxPeriod_) && Utils.isEmpty(cancel) && settlementDate != null) {
					logger.info("Row({}): [{}], [{}], [{}], [{}]", taxForm, taxPeriod_, totalPayment, settlementDate);
					FederalTaxDepositSettlement settlement = new FederalTaxDepositSettlement(taxPeriod_, totalPayment, settlementDate);
					boolean matched = false;
					for (FederalTaxDepositSettlement ts : settlementList) {
						if (ts.getSettlementDate().equals(settlementDate)) {
							ts.setAmount(ts.getAmount().add(totalPayment));
							matched = true;
							break;
						}
					}
					if (!matched) {
						settlementList.add(settlement);
					}
				}				
			});
		} catch (FileNotFoundException ex) {
			logger.error("Exception Caught:", ex);
			return false;
		} catch (Exception ex) {
			logger.error("Exception Caught:", ex);
			return false;
		}
		return true;	
	}
	
	/**
	 * Sorting by date lets earlier settlements claim deposits first. Both matchers skip deposits
	 * that already carry a settlement, so each deposit receives at most one, and a settlement with
	 * no eligible deposit stays unlinked.
	 */
	private void applySettlements() {
		if (settlementList == null || settlementList.isEmpty()) {
			return;
		}
		Collections.sort(settlementList, Comparator.comparing(FederalTaxDepositSettlement::getSettlementDate));
		for (FederalTaxDepositSettlement settlement : settlementList) {
			if (!matchExactDeposit(settlement)) {
				matchLatestPriorDeposit(settlement);
			}
		}
	}
	
	/**
	 * Takes the first unlinked deposit, in depositList order, whose tax amount equals the
	 * settlement amount and whose pay date is on or before the settlement date.
	 */
	private boolean matchExactDeposit(FederalTaxDepositSettlement settlement) {
		if (settlement == null) {
			return false;
		}
		LocalDate settlementDate = settlement.getSettlementDate();
		for (FederalTaxDeposit deposit : depositList) {
			Decimal amount = deposit.getTaxAmount();
			if (deposit.getSettlement() != null || amount == null) {
				continue;
			}
			if ((amount.compareTo(settlement.getAmount()) == 0) && !deposit.getPayDate().isAfter(settlementDate)) {
				deposit.setSettlement(settlement);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fallback that ignores amounts and picks the unlinked deposit with the latest pay date not
	 * after the settlement date; because isAfter is strict, a tie keeps the deposit found first.
	 */
	private boolean matchLatestPriorDeposit(FederalTaxDepositSettlement settlement) {
		LocalDate settlementDate = settlement.getSettlementDate();
		if (settlementDate == null) {
			return false;
		}
		FederalTaxDeposit bestDeposit = null;
		for (FederalTaxDeposit deposit : depositList) {
			LocalDate payDate = deposit.getPayDate();
			if (payDate == null || payDate.isAfter(settlementDate) || deposit.getSettlement() != null) {
				continue;
			}
			if (bestDeposit == null || payDate.isAfter(bestDeposit.getPayDate())) {
				bestDeposit = deposit;
			}
		}
		if (bestDeposit != null) {
			bestDeposit.setSettlement(settlement);
			return true;
		}
		return false;
	}

	/**
	 * A missing cell reads as empty text, so absent values fall into the same blank-value branches
	 * as empty cells.
	 */
	private static String cellText(XSSFCell cell) {
		if (cell == null) {
			return "";
		}
		return cell.toString();
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public List<FederalTaxDepositSettlement> getSettlementList() {
		return settlementList;
	}

	public boolean isFillMatched() {
		return fillMatched;
	}

	public void setFillMatched(boolean fillMatched) {
		this.fillMatched = fillMatched;
	}

	public boolean isFlattenedForm() {
		return flattenedForm;
	}

	public void setFlattenedForm(boolean flattenedForm) {
		this.flattenedForm = flattenedForm;
	}
}
