/*
 * Reads an .xlsx time sheet with Apache POI and turns its rows into paychecks, into time-entry
 * rows for review, or into template settings (data row range and header columns).
 * readTimeSheetMakeChecks and readTimeEntries both go through loadSettings, which takes the row
 * range and max hours from the import model's template and then opens the workbook.
 * parseTimeSheetFile opens the workbook itself to detect that range. All three read the first
 * visible sheet through getCellText and close the file once their row loop ends. The instance
 * fields (stream, workbook, the lazily built formula evaluator, row range, maxHours and errorMsg)
 * are shared by every call on the same instance, and callers read errorMsg through getErrorMsg
 * after a false or null result.
 */
package timesheet;

import base.PRSException;
import base.PayPeriod;
import base.PayTypeBaseEnum;

import entity.EmployeeDao;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import log.PrsLogger;

import math.Decimal;

import model.GLB;
import model.TimeEntryModel;
import model.TimeSheetImportEditModel;

import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import util.Utils;

public class TimeSheetReader {
	
	/**
	 * One logger shared by all instances; row contents are logged at info level in
	 * readTimeSheetMakeChecks and at debug level in readTimeEntries.
	 */
	private static PrsLogger logger = PrsLogger.getLogger(TimeSheetReader.class);
	
	/**
	 * Set by openWorkbook and released by closeTimeSheetFile; neither field is reset to null, so
	 * each call replaces whatever an earlier call on this instance left behind.
	 */
	private FileInputStream fileStream = null;
	private XSSFWorkbook workbook = null;
	/**
	 * Built on the first formula cell met in getCellText and kept for later cells on this
	 * instance.
	 */
	private FormulaEvaluator formulaEvaluator = null;
	/**
	 * Excel-style 1-based row numbers copied from the template; loadSettings only opens the
	 * workbook when 0 < firstRow <= lastRow holds.
	 */
	private int firstRow;
	private int lastRow;
	/**
	 * Scaled to 4 places and copied into every PayItem built by makePayItem; it stays null when no
	 * template has supplied a value.
	 */
	private Decimal maxHours = null;
	
	/**
	 * Null before any call, "" after a successful open, load or close, otherwise a message
	 * suitable for showing to the user.
	 */
	private String errorMsg = null;
	private String fileName = null;
	
	private TimeSheetImportEditModel importModel = null;
	private TimeSheetTemplate template = null;
	/**
	 * The import model's own list: readTimeSheetMakeChecks appends finished paychecks straight
	 * into it.
	 */
	private ObservableList<TimeSheetPaycheck> paychecks = null;

	
	private boolean openWorkbook(String fileName) {
		
		// Returns true only when the file opens as an XSSF (Office Open XML) workbook; any
		// exception is caught here and turned into errorMsg rather than thrown.
		boolean ok = false;
		// Kept so closeTimeSheetFile can name the file in its log line.
		this.fileName = fileName;
		
		try {
			
			logger.info("open file input stream, filename={}", fileName);
			fileStream = new FileInputStream(fileName);
			workbook = new XSSFWorkbook(fileStream);
			errorMsg = "";
			ok = true;
			
		} catch (Exception exception) {
			logger.error("Exception Caught:", exception);
			
			// The stream must be closed here because a failed XSSFWorkbook constructor leaves it
			// open and no caller will close it.
			try { 
				if (fileStream != null) {
					fileStream.close(); 
				}
			} catch (IOException ex) { 
				logger.error("Exception Caught:", ex);
			}
			
			try { 
				if (workbook != null) {
					workbook.close(); 
				}
			} catch (IOException ex) { 
				logger.error("Exception Caught:", ex);
			}
			
			// A file that is not Office Open XML, such as a renamed text file, gets a short
			// readable message instead of POI's exception text.
			if (exception instanceof NotOfficeXmlFileException) {
				errorMsg = "Not a Valid Excel File: " + fileName;
			}
			else {
				errorMsg = exception.getMessage() + "\n"
						+ "File Name: " + fileName;
			}
			
		}
		
		return ok;
	}
	
	public boolean closeTimeSheetFile() {
		
		// The workbook and the stream are closed in separate try blocks so a failure on one still
		// lets the other close; the result is false if either fails, and errorMsg then holds the
		// message of the later failure.
		boolean ok = true;
		errorMsg = "";
		
		try {
			
			if (workbook != null) {
				workbook.close();
			}
			
		} catch (IOException exception) {
			logger.error("Exception Caught:", exception);
			ok = false;
			errorMsg = "Error closing Excel workbook";
		}
		
		try {
			
			if (fileStream != null) {
				fileStream.close();
			}
			
		} catch (IOException exception) {
			logger.error("Exception Caught:", exception);
			ok = false;
			errorMsg = "Error closing Excel file stream";
		}
		
		logger.info("time sheet file closed: " + fileName);
		
		return ok;
	}
	
	private boolean loadSettings(TimeSheetImportEditModel importModel) {
		
		boolean ok = true;
		
		// The template and paycheck list are cached in fields so getCellText and the row loops can
		// reach them without passing them around.
		this.importModel = importModel;
		template = this.importModel.getTemplate();
		paychecks = importModel.getTimeSheetPaycheckList();
		errorMsg = "";

		try {
			// Example: first row "5" and last row "40" pass; "0" and "40", or "40" and "5", set
			// errorMsg and return false; non-numeric text lands in the NumberFormatException
			// branch.
			firstRow = Integer.parseInt(template.getFirstRow());
			lastRow = Integer.parseInt(template.getLastRow());
			
			if (firstRow <= 0 || lastRow <= 0 || firstRow > lastRow) {
				errorMsg = "Invalid first/last row number: firstRow=" 
						+ firstRow + ", lastRow=" + lastRow;
				logger.error(errorMsg);
				ok = false;
			}
			
		} catch (NumberFormatException exception) {
			ok = false;
			errorMsg = "Exception caught retrieving first/last row number";
			logger.error(errorMsg, exception);
		}
		
		String sMaxHours = null;
		
		// maxHours is parsed even when the row range was rejected, but only a non-empty value
		// replaces an earlier one.
		if (!Utils.isEmpty(sMaxHours = template.getMaxHours())) {
			maxHours = Decimal.of(sMaxHours).setScale(4, RoundingMode.HALF_UP);
		}
		
		if (ok == false) {
			return ok;
		}
		
		// The workbook is opened last, so an invalid row range never leaves a file open.
		return ok = openWorkbook(template.getTimeSheetFileName());
	}

	
	public boolean readTimeSheetMakeChecks(TimeSheetImportEditModel importModel) throws PRSException {
		
		// Walks the configured rows, groups consecutive rows into one TimeSheetPaycheck per
		// employee and turns each row's type, rate and hours into pay items plus tips, overtime
		// and deductions. It returns false only when settings or the sheet cannot be loaded.
		if (!loadSettings(importModel)) {
			logger.error("failed to start readTimeSheet");
			return false;
		}
		
		// Local copies of the model's starting id and check number, raised by one each time a
		// paycheck receives its first pay item.
		int beginningCheckId = importModel.getStartingCheckId();
		int beginningCheckNumber = importModel.getStartingCheckNumber();
		
		TimeSheetPaycheck paycheckRow = null;
		TimeSheetPaycheck paycheck = null;
		
		int num, lastRowNo;
		XSSFSheet sheet = null;

		if ((sheet = getVisibleSheet()) == null) {
			logger.warn("Cannot find a visible sheet to read data");
			return false;
		}
		
		//------ get the last non-blank row, note we use POI row
		//------ number index which starts at 0
		
	 	num = sheet.getLastRowNum() + 1;
        logger.info("Time sheet last row number: {}", num);
        
        // The loop stops at whichever ends first, the sheet or the template range. Example:
        // lastRow 40 and getLastRowNum() 29 give num 30, so r0 runs from firstRow-1 to 29, which
        // is Excel rows firstRow through 30.
        lastRowNo = (num > lastRow) ? lastRow : num;
        
        for (int r0 = (firstRow-1); r0 < lastRowNo; r0++) {
    	
        	XSSFRow row = sheet.getRow(r0);
        	
        	// POI returns null for rows that were never written, and such rows are passed over
        	// without touching the current paycheck.
        	if (row == null) {
        		continue;
        	}
        	
    		logger.info("Row({}): [{}], [{}], [{}], [{}], [{}], [{}], [{}], [{}]", 
    				(r0+1), row.getCell(0), row.getCell(1),
    				row.getCell(2), row.getCell(3),
    				row.getCell(4), row.getCell(5),
    				row.getCell(6), row.getCell(7));
        	
    		// Rows hidden through the zero-height flag or a height of 0 are skipped only when the
    		// template asks for it.
    		if ( (row.getZeroHeight() || (row.getHeight() == 0)) && template.isSkipHiddenRows()) {
    			logger.info("Skipping hidden row at row number: ", (r0+1));
    	    	continue;
    		}
    		
    		//------------------------------------------------------//
    		//--- flag if a separate check is found, get out of the 
    		//--- loop immediately to save time
    		//------------------------------------------------------//
    		
    		String keyword = "SEPARATE CHECK";
    		// Set when any of the first 20 cells (A to T) contains the keyword, in any letter
    		// case.
    		boolean separate = false;
    		
    		//------ check row contains separate check by detecting a key word

    		if (row != null) {
    			for (int j = 0; j < 20; j++) {
    				String rowContent = getCellText(row, j);
    				
    				if ((rowContent != null)
    						&& rowContent.toUpperCase().contains(keyword.toUpperCase())) {
    					separate = true;
    					break;
    				}
    			}
    		}
    		
    		//--- save the row no (in Excel, it starts from 1)
    		
    		int rowNo = r0 + 1;
        	// The full-name column wins; only when it is empty are the first- and last-name
        	// columns joined. Example: "Ann" and "Lee" give "Ann Lee". Unconfigured columns read
        	// as "", so first + last is empty when neither is set.
        	String s = getCellText(row, template.fullNameCol());
        	String first = getCellText(row, template.firstNameCol());
        	String last = getCellText(row, template.lastNameCol());
        	
        	if (Utils.isEmpty(s) && !Utils.isEmpty(first + last)) {
        		s = first + " " + last;
        	}
        	
        	if (s != null) {
        		// Line breaks inside the cell are dropped without a space, so "Ann\nLee" becomes
        		// "AnnLee".
        		s = s.replaceAll("[\n\r]", "");
        	}
        	
        	//---- rows without a name do not start a new paycheck
        	
        	if (Utils.isEmpty(s)) {
        		// A nameless row yields no paycheckRow and is handled below as a continuation or a
        		// break of the current paycheck.
        		paycheckRow = null;
        	}
        	else {
        		
	        	// A full name is split only when the full-name column is configured. "Lee, Ann"
	        	// gives last "Lee" and first "Ann"; "Mary Ann Lee" gives first "Mary Ann" and last
	        	// "Lee". A single word keeps first and last from their own columns.
	        	if (template.fullNameCol() >= 0) {
	        		
	        		String[] name = null;
	        		
	        		if (s.contains(",")) {
	        			name = s.split(",");
	        			
	        			if (name != null && name.length > 1) {
	        				last = name[0].trim();
	        				first = name[1].trim();
	        			}
	        		}
	        		else {
	        			name = s.split(" ");
	        			
	        			if (name != null && name.length > 1) {
	        				first = name[0];
	        				
	        				// The emptiness checks matter for runs of spaces: "Ann  Lee" splits
	        				// into "Ann", "" and "Lee", so first stays "Ann" and last is "Lee".
	        				if (name.length > 2
	        						&& (!Utils.isEmpty(name[1]) && !Utils.isEmpty(name[2]))) {
	        					first = name[0] + " " + name[1];
	        				}
	        				
	        				last = name[name.length-1];
	        			}
	        		}
	        	}
	        	
        		//---- collecting one employee's pay items
	            
		        paycheckRow = new TimeSheetPaycheck(importModel);
		        paycheckRow.setFullName(s);
		        paycheckRow.setRow(rowNo);  
		        
		        paycheckRow.setSeparateCheck(separate);	
		        
		        List<EmployeeDao> eds = null;
				
				// Exactly one match sets the employee; two or more mark DUPEMP; none, or a null
				// list, marks NOEMP. Unmatched paychecks still collect rows but get no pay items.
				if ((eds = importModel.findEmployeesByName(first, last)) != null && eds.size() == 1) {
					paycheckRow.setEmployee(eds.get(0));
				}
				else if (eds != null && eds.size() != 0) {
					// Reached only with size of at least 2, so get(1) exists.
					String dups = String.format(
							"Multiple Employees found: [%s %s] [%s %s]...", 
							eds.get(0).getFirstName(), eds.get(0).getLastName(),
							eds.get(1).getFirstName(), eds.get(1).getLastName());
					logger.warn(dups);
					paycheckRow.setStat(TimeSheetStats.DUPEMP);
					paycheckRow.setErrorDetails(dups);
				}
				else {
					logger.warn("Employee not found: {}", s);
					paycheckRow.setStat(TimeSheetStats.NOEMP);
				}
        	}
        	
        	//---- decide whether this row continues the current paycheck or starts a new one
        	
        	if (paycheck == null) {
        		// Leading rows are ignored until the first named row opens a paycheck.
        		if (paycheckRow == null) {
        			logger.info("Skipping empty row at the beginning{}", rowNo);
        		}
        		else {
        			paycheck = paycheckRow;
        		}
        	}
        	else if (paycheckRow == null) {
        		
        		//---- a row without a name closes the current check only when a separate check is requested
        		
        		if (paycheck.getEmployee() != null && !Utils.isEmpty(paycheck.getTimesheetRows())
        				&& (separate || paycheck.isSeparateCheck())) {
        			paycheck.checkTotalPay();
        			paychecks.add(paycheck);
        			
        			// The follow-on check has no check id yet; it gets one when its first pay item
        			// arrives.
        			TimeSheetPaycheck nextPaycheck = new TimeSheetPaycheck(importModel);
        			nextPaycheck.setFullName(paycheck.getFullName());
        			nextPaycheck.setRow(rowNo);
        			nextPaycheck.setEmployee(paycheck.getEmployee());
        			nextPaycheck.setSeparateCheck(separate);
        			paycheck = nextPaycheck;
        		}
        	}
        	else {
        		EmployeeDao currentEmployee = paycheck.getEmployee();
        		EmployeeDao rowEmployee = paycheckRow.getEmployee();
        		
        		// Consecutive named rows stay on one check only when both resolve to the same
        		// employee id and neither is flagged separate. Example: two rows for one employee
        		// with different positions form one check, while an unmatched name always starts a
        		// new one.
        		if (currentEmployee != null && rowEmployee != null
        				&& currentEmployee.getEmployeeId().intValue() == rowEmployee.getEmployeeId().intValue()
        				&& !paycheck.isSeparateCheck() && !paycheckRow.isSeparateCheck()) {
        			logger.info("continue with same employee: {}", paycheck.getFullName());
        		}
        		else {
        			// The finished check is totalled before it is handed to the model's list.
        			paycheck.checkTotalPay();
        			paychecks.add(paycheck);
        			paycheck = paycheckRow;
        		}
        	}
        	
            // Only true while no named row has been seen yet.
            if (paycheck == null) {
            	logger.info("Skipping empty row at the beginning{}", (r0+1));
            	continue;
            }
            
            //---- keep the first ten cells of the row with the paycheck
            
            String[] cells = new String[10];
            
            // The raw text of columns A to J travels with the paycheck; when addTimeSheetRow
            // returns null, the row is skipped and gets no pay items.
            for (int j = 0; j < 10; j++) {
            	cells[j] = getCellText(row, j);
            }
            
            if (paycheck.addTimeSheetRow(cells) == null) {
            	logger.info("Skipping empty row {}", (r0+1));
            	continue;
            }
            
            // Rows of an unmatched employee are recorded above but produce no pay items, tips or
            // deductions.
            if (paycheck.getEmployee() == null) {
            	continue;
            }
            
        	//---- from each row, get pay type, rate, and hours
            
            PayItem item = makePayItem(getCellText(row, template.payTypeCol()),
            		getCellText(row, template.payRateCol()), getCellText(row, template.payQtyCol()));
            
            // A null item means the hours cell did not hold a number, which leads to the tips-only
            // check in the else branch.
            if (item != null) {
            	
            	// The check id and number are assigned on the first pay item only. Example:
            	// starting at id 100 and number 7001, the first paid check gets 100/7001 and the
            	// next gets 101/7002.
            	if (paycheck.getCheckInfoEditModel() == null) {
            		paycheck.setCheckId(beginningCheckId++);
            		paycheck.setCheckNo(beginningCheckNumber++);
            		paycheck.makeCheck();
            	}
            	
            	String cashTips = getCellText(row, template.cashTipsCol());
            	String paycheckTips = getCellText(row, template.paycheckTipsCol());
            	String deduction1 = getCellText(row, template.deduction1Col());
            	String deduction2 = getCellText(row, template.deduction2Col());
            	String overtimeHours = getCellText(row, template.overtimeHoursCol());
            	String overtimeRate = getCellText(row, template.overtimeRateCol());
            	
            	// Salary lines take no tips or overtime from the same row.
            	boolean salary = PayTypeBaseEnum.Salary.ABBREV.equalsIgnoreCase(item.getPayTypeName());
            	
            	paycheck.addPayItem(item);
            	
            	if (!salary && !Utils.isEmpty(cashTips)) {
            		
            		// Tip text that is not a plain number is reduced by
            		// Utils.DecimalSubstringFromString, and it is ignored when that leaves
            		// nothing.
            		if (!Utils.isNumeric(cashTips)) {
            			cashTips = Utils.DecimalSubstringFromString(cashTips);
            		}
            		
            		if (!Utils.isEmpty(cashTips)) {
            			paycheck.addPayItem(makeTipsPayItem(cashTips,
            					GLB.getPayTypeNameById(PayTypeBaseEnum.CashTips.ID)));
            		}
            	}
            	
            	if (!salary && !Utils.isEmpty(paycheckTips)) {
            		
            		if (!Utils.isNumeric(paycheckTips)) {
            			paycheckTips = Utils.DecimalSubstringFromString(paycheckTips);
            		}
            		
            		if (!Utils.isEmpty(paycheckTips)) {
            			paycheck.addPayItem(makeTipsPayItem(paycheckTips,
            					GLB.getPayTypeNameById(PayTypeBaseEnum.PaycheckTips.ID)));
            		}
            	}
            	
            	Decimal overtimeDecimal;
            	
            	// Overtime is added only when the overtime hours cell yields a value above zero.
            	// If makePayItem still rejects that text, the paycheck is flagged OVERTIMELOST so
            	// the hours are not dropped silently.
            	if (!salary && !Utils.isEmpty(overtimeHours)
            			&& (overtimeDecimal = Utils.DecimalFromSubstring(overtimeHours)) != null
            			&& overtimeDecimal.compareTo(Decimal.ZERO) > 0) {
            		
            		PayItem overtimeItem;
            		
            		if ((overtimeItem = makePayItem(PayTypeBaseEnum.Overtime.ABBREV, overtimeRate, overtimeHours)) != null) {
            			paycheck.addPayItem(overtimeItem);
            		}
            		else {
            			logger.warn("Overtime hours {} unreported", overtimeDecimal);
            			paycheck.setStat(TimeSheetStats.OVERTIMELOST);
            		}
            	}
            	
            	// Both deduction columns are applied on every row that produced a pay item, each
            	// with its own deduction setting from the template.
            	paycheck.addDeduction(deduction1, template.getDeduction1());
            	paycheck.addDeduction(deduction2, template.getDeduction2());
            }
            else {
            	
            	//---- tips without any other pay cannot be reported
            	
            	String cashTips = getCellText(row, template.cashTipsCol());
            	
            	// Only the cash tips column is checked here: a positive plain number with no pay
            	// line flags UNREPORTEDTIPS, while paycheck tips on such a row are not looked at.
            	if (Utils.isNumeric(cashTips)
            			&& Decimal.of(cashTips).compareTo(Decimal.ZERO) > 0) {
            		logger.warn("Tip amount {} unreported due to no other pay", cashTips);
            		paycheck.setStat(TimeSheetStats.UNREPORTEDTIPS);
            	}
            }
        }
        
		// The last open paycheck is only added here, because inside the loop a check is added only
		// when a later row ends it.
		if (paycheck != null) {
			paycheck.checkTotalPay();
			paychecks.add(paycheck);
		}
		
        // The result of closing is not checked, and true is returned even if the close fails.
        closeTimeSheetFile();
		
		return true;
	}

	/**
	 * Meant to be read after a false or null result from one of the entry points.
	 */
	public String getErrorMsg() {
		return errorMsg;
	}
	
	//---- a safety routine to handle code reference to non-existing column
	
	private String getCellText(XSSFRow row, int columnNo) {

		// Returns "" when the column is negative (not configured) or the cell is missing, so
		// callers never test for missing cells. Formula cells are evaluated; other cells use
		// toString, so a number such as 8 comes back as "8.0". The text is trimmed before it is
		// returned.
		String str = "";
		XSSFCell cell = null;
		
		if (columnNo < 0) {
			return "";
		}
		
		if ( (cell = row.getCell(columnNo)) == null) {
			return "";
		}
		
		//-----
		//---- many cells come from formula, so evaluate them 
		//---- instead of using the toString method. FormulaEvaluator used.
		//-----
		
		if (cell.getCellTypeEnum() == CellType.FORMULA) {
	        CellType cellType = null;
	        CellValue cellValue = null;
			
			if (formulaEvaluator == null) {
				// The evaluator is created only when the first formula cell is read, since many
				// sheets have none.
				formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
			}
	        
	        if (formulaEvaluator != null) {
	    		
	            cellValue = formulaEvaluator.evaluate(cell);
	            
	            cellType = cellValue.getCellTypeEnum();
	            
				// Formula results of type error or blank fall to the default branch and give "".
				switch (cellType) {
	            case STRING: 	str = cellValue.getStringValue(); 			break;
	            case NUMERIC: 	str = String.valueOf(cellValue.getNumberValue()); break;
	            case BOOLEAN:	str = String.valueOf(cellValue.getBooleanValue()); break;
	            default:		break;
	            }
	        }
		}
		else {
			str = cell.toString();
		}
		
		//---- strip surrounding whitespace
		
		if (str != null) {
			str = str.trim();
		}
		
		return str;
	}
	
	private PayItem makePayItem(String payType, String payRate, String payHours) {
		
		// Resolves the pay type, parses the rate and hours, and returns null when the hours are
		// not numeric, which callers read as "this row has no pay".
		PayItem item = null;
		
		Decimal rateDecimal = null;		
		Decimal hoursDecimal = null;
		
		// With an empty type the rate text decides it: "$15 per hour" gives the Regular
		// abbreviation and "Salary 2000" gives Salary. payRate comes from getCellText, so it is
		// not null here.
		if (Utils.isEmpty(payType)) {
			logger.warn("empty pay name");
			if (payRate.toUpperCase().contains("PER HOUR")) {
				payType = PayTypeBaseEnum.Regular.ABBREV;
			}
			else if (payRate.toUpperCase().contains("SALARY")) {
				payType = PayTypeBaseEnum.Salary.ABBREV;				
			}
		}
		else if (payType.toUpperCase().contains("SALARY")) {
			payType = PayTypeBaseEnum.Salary.ABBREV;				
		}
		
		//----- convert rate to decimal value if rate exists
		
		rateDecimal = Utils.DecimalFromSubstring(payRate);

		//----- if hours exists, convert to decimal
		
		if (!Utils.isEmpty(payHours) && Utils.isNumeric(payHours)) {
			// Example: hours "8.0" become 8.0000; text such as "8 hrs" fails isNumeric, so
			// hoursDecimal stays unset and null is returned.
			hoursDecimal = Decimal.of(payHours).setScale(4, RoundingMode.HALF_UP);	
		}
		
		if (Utils.isEmpty(hoursDecimal)) {
			return null;
		}
		
		item = new PayItem();
		
		item.setPayTypeName(payType);
		item.setQty(hoursDecimal);
		item.setRate(rateDecimal);
		item.setMaxHours(maxHours);
		
		return item;
	}
	
	
	public PayItem makeTipsPayItem(String cashTips, String cashTipsPayCode) {
		
		// Builds a tips item whose amount is stored as the rate, with no quantity set; null comes
		// back for empty or non-numeric text. Example: "12.5" gives a rate of 12.5000.
		PayItem ti = null;
		Decimal cashAmount = null;

		if (Utils.isEmpty(cashTips)) {
			return null;
		}
		
		ti = new PayItem();
		
		if (Utils.isNumeric(cashTips)) {
			cashAmount = Decimal.of(cashTips).setScale(4, RoundingMode.HALF_UP);
			ti.setPayTypeName(cashTipsPayCode);
			ti.setRate(cashAmount);
			
			return ti;
		}
				
		return null;
	}
	
	//--------------------------------------------------------------------------------------------------------
	//--- parsing routine created for extracting employee information from time sheet, rather than real creation
	//--------------------------------------------------------------------------------------------------------
	
	public List<TimeEntryModel> readTimeEntries(TimeSheetImportEditModel importModel) {
		
		// Builds one TimeEntryModel for each meaningful row, plus an extra overtime entry when the
		// row carries overtime hours, so the rows can be reviewed without creating checks. It
		// returns null when settings or the sheet cannot be loaded.
		if (!loadSettings(importModel)) {
			logger.error("failed to start readTimeSheet");
			return null;
		}
		
		List<TimeEntryModel> modelRows = new ArrayList<>();
		// previous is the last entry added and supplies the employee to nameless rows; overtime
		// holds the extra entry built for the current row, if any.
		TimeEntryModel previous = null, overtime = null;
		
		int r0, num, lastRowNo;
		XSSFSheet sheet = null;

		if ((sheet = getVisibleSheet()) == null) {
			logger.warn("Cannot find a visible sheet to read data");
			return null;
		}
		
		//------ get the last non-blank row, note we use POI row
		//------ number index which starts at 0
		
	 	num = sheet.getLastRowNum() + 1;
        logger.info("Time sheet last row number: {}", num);
        
        // The same row bound as readTimeSheetMakeChecks: the smaller of the template's last row
        // and the sheet's last row.
        lastRowNo = (num > lastRow) ? lastRow : num;
        
        for (r0 = (firstRow-1); r0 < lastRowNo; r0++) {
    	
        	XSSFRow row = sheet.getRow(r0);
        	
        	if (row == null) {
        		continue;
        	}
        	
    		logger.debug("Row({}): [{}], [{}], [{}], [{}], [{}], [{}], [{}], [{}]", 
    				(r0+1), row.getCell(0), row.getCell(1),
    				row.getCell(2), row.getCell(3),
    				row.getCell(4), row.getCell(5),
    				row.getCell(6), row.getCell(7));
        	
    		if ( (row.getZeroHeight() || (row.getHeight() == 0)) && template.isSkipHiddenRows()) {
    			logger.info("Skipping hidden row at row number: ", (r0+1));
    	    	continue;
    		}
    		
    		//--- save the row no (in Excel, it starts from 1)
    		
    		String sCashTips = "", sPaycheckTips = "", payType = "", payRate = "";
    		String full = "", first = null, last = null;
    		int rowNo = r0 + 1;
        	sCashTips = getCellText(row, template.cashTipsCol());
        	sPaycheckTips = getCellText(row, template.paycheckTipsCol());
        	payType = getCellText(row, template.payTypeCol());
        	payRate = getCellText(row, template.payRateCol()); 
        	full = getCellText(row, template.fullNameCol());
        	first = getCellText(row, template.firstNameCol());
        	last = getCellText(row, template.lastNameCol());
        	
        	if (Utils.isEmpty(full) && !Utils.isEmpty(first + last)) {
        		full = first + " " + last;
        	}
        	
        	if (full != null) {
        		full = full.replaceAll("[\n\r]", "");
        	}
        	
        	//---- skip empty or meaningless rows, which can happen at the beginning
        	//---- or end of a time sheet, or after a total row
        	
        	if (Utils.isEmpty(full) && Utils.isEmpty(payType) && Utils.isEmpty(payRate)) {
            	// Rows with no name, no pay type and no rate are dropped even if they contain
            	// hours or tips.
            	logger.debug("Skipping empty row at row number {}", (r0+1));
        		continue;
        	}

        	// The same name-splitting rules as readTimeSheetMakeChecks: "Last, First" or "First
        	// [Middle] Last".
        	if (template.fullNameCol() >= 0) {
        		
        		String[] name = null;
        		
        		if (full.contains(",")) {
        			name = full.split(",");
        			
        			if (name != null && name.length > 1) {
        				last = name[0].trim();
        				first = name[1].trim();
        			}
        		}
        		else {
        			name = full.split(" ");
        			
        			if (name != null && name.length > 1) {
        				first = name[0];
        				
        				if (name.length > 2
        						&& (!Utils.isEmpty(name[1]) && !Utils.isEmpty(name[2]))) {
        					first = name[0] + " " + name[1];
        				}
        				
        				last = name[name.length-1];
        			}
        		}
        	}
        	
       		//---- collecting one employee's pay items
            
        	TimeEntryModel row0 = new TimeEntryModel();
        	row0.setFirstName(first);
        	row0.setLastName(last);
        	row0.setFullName(full);
        	row0.setRowNo(rowNo);
        	row0.setPayTypeName(payType);
        	row0.setPayRate(payRate);
        	
        	// The default only changes the local payType used for the lookup below; the entry
        	// keeps the empty pay type name that was already stored.
        	if (Utils.isEmpty(payType) && !Utils.isEmpty(payRate) && payRate.toUpperCase().contains("PER HOUR")) {
        		payType = PayTypeBaseEnum.Regular.ABBREV; // default to regular
        		row0.setRateType(EarningTypeEnum.Hourly.name());
        	}
        	
        	// Rate types are matched against the EarningTypeEnum names, ignoring case; any other
        	// text, including the Regular default, counts as Hourly.
        	if (!Utils.isEmpty(payType)) {
        		if (payType.equalsIgnoreCase(EarningTypeEnum.Salary.name())) {
        			row0.setRateType(EarningTypeEnum.Salary.name());
        		}
        		else if (payType.equalsIgnoreCase(EarningTypeEnum.CashTip.name())) {
        			row0.setRateType(EarningTypeEnum.CashTip.name());
        		}
        		else if (payType.equalsIgnoreCase(EarningTypeEnum.PaycheckTip.name())) {
        			row0.setRateType(EarningTypeEnum.PaycheckTip.name());
        		}
        		else {
        			row0.setRateType(EarningTypeEnum.Hourly.name());
        		}
        	}
        	else {
        		row0.setRateType(EarningTypeEnum.Hourly.name());
        	}
        	
  			// The pay type record is looked up with the possibly defaulted payType, not with the
  			// cell text stored on the entry.
  			row0.setCidao(GLB.getPayTypeByName(payType));

     		// The tip flags are set only when the tip cell yields a number, either directly or
     		// after substring extraction.
     		if (!(PayTypeBaseEnum.Salary.ABBREV.equalsIgnoreCase(row0.getRateType())) 
     				&& !(Utils.isEmpty(sCashTips))) {
				
				if (!Utils.isNumeric(sCashTips)) {
					sCashTips = Utils.DecimalSubstringFromString(sCashTips);
				}
				
			 	if (!Utils.isEmpty(sCashTips)) {
			 		row0.setHasCashTips(true);
			 	}
			}
     		
     		if (!(PayTypeBaseEnum.Salary.ABBREV.equalsIgnoreCase(row0.getRateType())) 
     				&& !(Utils.isEmpty(sPaycheckTips))) {
				
				if (!Utils.isNumeric(sPaycheckTips)) {
					sPaycheckTips = Utils.DecimalSubstringFromString(sPaycheckTips);
				}
				
			 	if (!Utils.isEmpty(sPaycheckTips)) {
			 		row0.setHasPaycheckTips(true);
			 	}
			}
     		
     		// The employee lookup runs only when a name exists; nameless rows are handled below by
     		// inheriting an employee.
     		if (!Utils.isEmpty(first+last)) {
     			
     			List<EmployeeDao> eds = null;
    			
    			if ((eds = importModel.findEmployeesByName(first, last)) != null && eds.size() == 1) {
					row0.setEdao(eds.get(0));
					
					//---- if employee is salary, convert the rate per pay period 
					//---- to an annual amount
						
					if (row0.getRateType().equalsIgnoreCase(EarningTypeEnum.Salary.name())) {
						
						// A salary rate per pay period becomes an annual figure. Example: 2000
						// with a pay period of 26 pays gives "52000.00". The rate is left
						// unchanged when the pay frequency or the rate cannot be parsed.
						PayPeriod payPeriod = PayPeriod.fromDesc(eds.get(0).getPayFrequency());
						Decimal rateDecimal = null;
						
						if ((payPeriod != null)
								&& (rateDecimal = Utils.stringToRate(row0.getPayRate())) != null) {
							rateDecimal = rateDecimal.multiply(payPeriod.getNumberOfPays()).setScale(2, RoundingMode.HALF_UP);
							row0.setPayRate(rateDecimal.toString());
						}
					}
    			}
    			else if (eds != null && eds.size() != 0) {
					// Reached only with two or more matches, so get(1) exists.
					String dups = String.format(
							"Multiple Employees found: [%s %s] [%s %s]...", 
							eds.get(0).getFirstName(), eds.get(0).getLastName(),
							eds.get(1).getFirstName(), eds.get(1).getLastName());
					logger.warn(dups);
    				row0.setStat(TimeSheetStats.DUPEMP);
    				row0.setErrorDetails(dups);
				}
				else {
					logger.warn("Employee not found: {}", full);
    				row0.setStat(TimeSheetStats.NOEMP);
				}
     		}

        	// Entries are dropped until the first row that matches one employee. From then on
        	// every row is kept, including named rows flagged NOEMP or DUPEMP.
        	if (previous == null) {
        		//---- previous==null means this is the first row
        		//---- if it has no employee, just ignore it
        		
        		if (row0.getEdao() != null) {
        			modelRows.add(row0);
        			previous = row0;
        		}
        		else {
        			previous = null;
        		}
        	}
        	else {
	        	// A row with no name and no employee inherits the previous entry's employee, which
	        	// may come from an overtime entry built from the same earlier row.
	        	if (row0.getEdao() == null
	        			&& Utils.isEmpty(row0.getFullName())) {
	        		row0.setEdao(previous.getEdao());
	        	}
	        	
	        	modelRows.add(row0);
	        	previous = row0;
        	}
        	
    		//---- also check if the row has overtime information

  			String hours = getCellText(row, template.overtimeHoursCol());
  			String rate = getCellText(row, template.overtimeRateCol());
  			
	  		// overtime is cleared for each row, so only rows with overtime hours above zero add an
	  		// extra entry.
	  		if (Utils.isEmpty(hours)) {
	  			overtime = null;
	  		}
	  		else {
    			Decimal hoursDecimal = null;
    			Decimal rateDecimal = null;
    			
	    		if ((hoursDecimal = Utils.DecimalFromSubstring(hours)) == null
	    				|| hoursDecimal.compareTo(Decimal.ZERO) == 0) {
	    			overtime = null;
	    		}
	    		else {
	    			// A missing or zero overtime rate is derived from the row's pay rate times
	    			// 1.5. Example: "12" gives "18.0000". A rate text of exactly "2.13" maps to
	    			// the fixed "5.76", and a non-positive pay rate leaves the overtime cell text
	    			// as it was.
	    			if ((rateDecimal = Utils.DecimalFromSubstring(rate)) == null
	    					|| rateDecimal.compareTo(Decimal.ZERO) == 0) {
	    				
	    				//---- use previous pay rate * 1.5
	    				
	    				if (row0.getPayRate().equals("2.13")) {
	    					rate = "5.76";
	    				}
	    				else {
		    				rateDecimal = null;
		    				
		    				if ((rateDecimal = Utils.DecimalFromSubstring(row0.getPayRate())) != null
		    						&& rateDecimal.compareTo(Decimal.ZERO) > 0) {
		    					rate = rateDecimal.multiply(Decimal.of(1.50d)).setScale(4, RoundingMode.HALF_UP).toString();
		    				}
	    				}
	    			}
	    			
	    			// The overtime entry copies the row's names, row number and employee, and is
	    			// always Hourly with the Overtime pay type.
	    			overtime = new TimeEntryModel();
	            	overtime.setFirstName(row0.getFirstName());
	            	overtime.setLastName(row0.getLastName());
	            	overtime.setFullName(row0.getFullName());
	            	overtime.setRowNo(rowNo);
	            	overtime.setPayTypeName(PayTypeBaseEnum.Overtime.ABBREV);
	            	overtime.setPayRate(rate);
	            	overtime.setRateType(EarningTypeEnum.Hourly.name());
	          		overtime.setCidao(GLB.getPayTypeByName(PayTypeBaseEnum.Overtime.ABBREV));
	          		overtime.setEdao(row0.getEdao());
	    		}
	  		}
    			
           	// Added directly after its source row and made previous, so a following nameless row
           	// inherits the same employee.
           	if (overtime != null) {
        		modelRows.add(overtime);
        		previous = overtime;
        	}
        }
        
		// The file is closed before the list is returned; an empty list means no row matched an
		// employee.
		closeTimeSheetFile();
		
		return modelRows;
	}

	//--------------------------------------------------------------------------------------------------------
	//--- end of parsing routine created for extracting employee information from time sheet, rather than real creation
	//--------------------------------------------------------------------------------------------------------

	/*
	 * Detect the first and last data rows of the time sheet and, if requested,
	 * the column assignments from the header row
	 */
	
	public void parseTimeSheetFile(TimeSheetTemplate template, boolean needsSetting) {
		
		// Scans the first visible sheet from the top. The first column-A cell containing "NAME"
		// sets firstRow to the next Excel row, but only if firstRow is still empty. The first
		// column-A "TOTAL", or three blank rows in a row, sets lastRow. With needsSetting, the
		// header cells also fill in the template's column letters. Unlike the readers, it closes
		// the file on every path.
		if (template == null || !(openWorkbook(template.getTimeSheetFileName()))) {
			logger.error("open time sheet file failed");
			closeTimeSheetFile();
			return;
		}
		
		XSSFSheet sheet = null;

		if ((sheet = getVisibleSheet()) == null) {
			logger.warn("Cannot find a visible sheet to read data");
			closeTimeSheetFile();
			return;
		}
		
        int lastRowNo = sheet.getLastRowNum();
        logger.info("Last row number: {}", lastRowNo);
        String col0Text = null;
        String col1Text = null;
        int col0NumOfBlankRows = 0;
		
        // The scan covers the whole sheet, not the template range, because this method is what
        // sets that range.
        for (int r0 = 0; r0 <= lastRowNo; r0++) {
    	
        	XSSFRow row = sheet.getRow(r0);
        	
        	// Rows POI does not store neither add to nor reset the blank-row run.
        	if (row == null) {
        		continue;
        	}
        	
        	col0Text = getCellText(row, 0);
        	col1Text = getCellText(row, 1);
        	
    		logger.debug("r={} col0=[{}], col1=[{}]", r0, col0Text, col1Text);
    		
    		if (col0Text != null 
    				&& col0Text.toUpperCase().contains("NAME")
    				&& Utils.isEmpty(template.getFirstRow())) {
    			// r0 is 0-based and the data starts one row below the header. Example: a header at
    			// r0 2 (Excel row 3) gives firstRow "4".
    			template.setFirstRow("" + (r0+2));
    			
    			if (needsSetting) {
	                // get the text that can be used to display the column name
	                if (row != null && template != null) {
		                // getLastCellNum is one past the last cell index and is capped at 26, so
		                // column letters stay within A to Z. Example: colIx 2 becomes "C".
		                short maxColIx = row.getLastCellNum();
		                if (maxColIx < 26)
		                	maxColIx = row.getLastCellNum();
		                else
		                	maxColIx = (short) 26;
		
		                for (int colIx = 0; colIx < maxColIx; colIx++) {
		                	String cellText = getCellText(row, colIx); 
		                	String colName = Character.toString((char) (65+colIx));
		                	if (!Utils.isEmpty(cellText)) {
		                		String cellTextUpper = cellText.toUpperCase();
		                		
			                	// Headers must match exactly after uppercasing: "Employee Name"
			                	// sets the full-name column, while "Employee" is only logged as
			                	// unknown.
			                	if (cellTextUpper.equals("NAME") || cellTextUpper.equals("EMPLOYEE NAME")) { 
					                template.getFullName().setColumnName(colName);
			            		}
			                	else if (cellTextUpper.equals("FIRST NAME")) { 
					                template.getFirstName().setColumnName(colName);
			            		}
			                	else if (cellTextUpper.equals("LAST NAME")) {
			                		template.getLastName().setColumnName(colName);
			            		}
			                	else if (cellTextUpper.equals("POSITION")
			                			|| cellTextUpper.equals("JOB")) {
			                		template.getPayType().setColumnName(colName);
			            		}
			                	else if (cellTextUpper.equals("HOURS")) {
			                		template.getPayQty().setColumnName(colName);
			            		}
			                	else if (cellTextUpper.equals("RATE")) {
			                		template.getPayRate().setColumnName(colName);
			            		}
			                	else if (cellTextUpper.equals("TIPS")
			                			|| cellTextUpper.equals("CASH TIPS")) {
			                		template.getCashTips().setColumnName(colName);
			            		}
			                	else if (cellTextUpper.equals("PAYCHECK TIPS")) {
			                		template.getPaycheckTips().setColumnName(colName);
			            		}
			                	else {
			                		logger.info("unknown column name: [{}]", cellTextUpper);
			            		}
		                	} // if (!Utils.isEmpty(cellText)
		        		}
	                }
    			}
            }
		                    	
    		// A row counts as blank when both column A and column B are empty, and any non-blank
    		// row restarts the run.
    		if (Utils.isEmpty(col0Text) && Utils.isEmpty(col1Text)) {
    			++col0NumOfBlankRows;
    		}
    		else {
    			col0NumOfBlankRows = 0;
    		}
    		
    		if (!Utils.isEmpty(col0Text) && col0Text.toUpperCase().contains("TOTAL")) {
    			// The total row itself is excluded: with TOTAL at r0 20 (Excel row 21), lastRow
    			// becomes "20".
    			template.setLastRow("" + (r0));
    			break;
    		} 
    		
    		if (col0NumOfBlankRows >= 3) {
    			// With blank rows at r0-2, r0-1 and r0, the Excel number r0-2 is the last
    			// non-blank row. Example: blanks at r0 10, 11 and 12 give lastRow "10", which is
    			// r0 9.
    			template.setLastRow("" + (r0-2));
    			break;
    		}
    		
    		// When neither a total row nor a blank run is found, the sheet's last row (converted
    		// to Excel numbering) ends the range.
    		if (r0 == lastRowNo) {
    			template.setLastRow("" + (r0+1));
    		}
        }
        
        closeTimeSheetFile();
    }
	
    // get first visible sheet in the file
    private XSSFSheet getVisibleSheet() {
        // Sheets are checked in workbook order and the first one not marked hidden is returned;
        // null comes back only when every sheet is hidden.
        int n = workbook.getNumberOfSheets();
        for (int i = 0; i < n; i++) {
            if (!workbook.isSheetHidden(i)) {
                return workbook.getSheetAt(i); // return first visible sheet in the file
            }
        }
        return null; 
    }
    
}
