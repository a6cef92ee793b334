package model;

import dbaccess.ImportEmployee;

import de.siegmar.fastcsv.reader.CsvReader;
import de.siegmar.fastcsv.reader.CsvRecord;

import field.EmployeeFieldEnum;
import field.EmployeePayTypeFieldEnum;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import jpa.DbManager;

import log.PrsLogger;

import task.IProgressUpdater;
import task.ISimpleOperation;

import util.Utils;

import view.ImportResult;

/**
 * Backs the employee import screen: parses a CSV file, maps its header columns to employee or
 * employee pay type fields, and imports a chosen row range. Mapped columns are stored on the enum
 * constants, so every instance shares them.
 */
public class EmployeeImportEditModel implements ISimpleOperation<List<ImportResult>> {

	private static PrsLogger logger = PrsLogger.getLogger(EmployeeImportEditModel.class);
	
	private String importFileName = null;
	private String errorMsg;
	
	private List<String> headerFields = null;
	private List<List<String>> dataRows = null;
	
	private int numberOfRows = 0;
	
	private boolean csv = false;
	
	private int startRow = -1;
	private int endRow = -1;
	
	private int successRows;
	private int failureRows;
	
	private String defaultPayFrequency;
	private String defaultFilingStatus;
	
	private String recordType = "Employee";
	
	private BooleanProperty valid = new SimpleBooleanProperty();
	
	// list of field names available
	private ObservableList<String> fieldList =  FXCollections.observableArrayList (EmployeeFieldEnum.getDescs());
	
	// list of field mappings
	private ObservableList<ImportColumnMapping> mappingList = FXCollections.observableArrayList();

	/**
	 * init() resets recordType to "Employee", so it must run before the assignment or the new type
	 * would be overwritten.
	 */
	public void setRecordType(String recordType) {
		init();
		this.recordType = recordType;
	}
	
	/**
	 * Also clears the mapped columns on both field enums, which are shared by all instances.
	 */
	public void init() {
		importFileName = null;
		fieldList.add(0, "Unmapped");
		valid.set(false);
		EmployeeFieldEnum.resetMappedCols();
		EmployeePayTypeFieldEnum.resetMappedCols();
		mappingList.clear();
		recordType = "Employee";
	}
	
	public EmployeeImportEditModel() {
		init();
	}
	
	public String getImportFileName() {
		return importFileName;
	}

	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public ObservableList<String> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<String> list) {
		this.fieldList = FXCollections.observableArrayList(list);
	}
	
	public ObservableList<ImportColumnMapping> getMappingList() {
		return mappingList;
	}

	public void setMappingList(ObservableList<ImportColumnMapping> mappingList) {
		this.mappingList = mappingList;
	}

	public int getNumberOfRows() {
		return numberOfRows;
	}
	
	public boolean isCSV() {
		return csv;
	}	
	
	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}	
	
	public int getSuccessRows() {
		return successRows;
	}
	
	public int getFailureRows() {
		return failureRows;
	}	
	
	public BooleanProperty getValid() {
		return valid;
	}
	
	public void setDefaultPayFrequency(String defaultPayFrequency) {
		this.defaultPayFrequency = defaultPayFrequency;
	}

	public void setDefaultFilingStatus(String defaultFilingStatus) {
		this.defaultFilingStatus = defaultFilingStatus;
	}

	/**
	 * Parse the CSV import file
	 * Check the header row, count the data rows
	 * Read the first two data rows to display to the user as sample values
	 * Also keep up to the first 200 data rows in memory
	 * 
	 * @return true if successful, false if failed
	 **/
	public boolean parseCSVImportFile() {
		
    	if (importFileName == null) {
    		logger.error("Error: import file name is empty");
    		csv = false;
    		return false;
    	}
    	
    	EmployeeFieldEnum.resetMappedCols();
    	EmployeePayTypeFieldEnum.resetMappedCols();
    	
    	// a valid employee file has an EmployeeId column and no CheckId column
    	boolean rVal = false; // invalid
    	// The file is opened three times: the header check, a full row count, then the first 201
    	// records.
    	Path path = Path.of(importFileName);
    	
    	// Only the first record is read, and a file with no records fails the check. Column names
    	// must match exactly, including case.
    	try (Stream<CsvRecord> stream = CsvReader.builder().ofCsvRecord(path).stream()) {
			rVal = stream.findFirst().map(row -> {
				List<String> fields = row.getFields();
				return (fields.contains("EmployeeId") && !fields.contains("CheckId"));
			}).orElse(false);
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
		}
    	
    	if (!rVal) {
    		errorMsg = "Invalid CSV file for employee import";
    		return false;
    	}
    	
    	// read number of rows
		try (CsvReader<CsvRecord> csvReader = CsvReader.builder().ofCsvRecord(path) ) {
			// Counts every record, so numberOfRows includes rows beyond the 200 kept in memory.
			// For example, a header plus 350 data rows gives 350.
			numberOfRows = (int) csvReader.stream().count() - 1; // 1st row is title
		} catch (Exception e) {
			logger.error("Exception Caught:", e);
            errorMsg = "Invalid CSV file, please select a valid file";
            csv = false;
    		return false;
		}    	
    	
		List<List<String>> recordSet = null;
		
    	// read file
		try (CsvReader<CsvRecord> csvReader = CsvReader.builder().ofCsvRecord(path)) {
			// limit to first 200 data rows
			recordSet = csvReader.stream()
					.limit(201) // title + 200 data
					.map(CsvRecord::getFields).toList();
		} catch (Exception e) {
			logger.error("Exception Caught:", e);
            errorMsg = "Invalid CSV file, please select a valid file";
            csv = false;
    		return false;
		} 		
		
		// A file with a header and no data rows is rejected as empty.
		if (recordSet == null || recordSet.size() < 2) {
			logger.error("Error reading CSV file - empty file?");
    		errorMsg = "Empty CSV file, please select a valid file";
    		csv = false;
    		return false;			
		}

		// first row is header row
		headerFields = recordSet.get(0);
		// remaining rows is the data
		dataRows = recordSet.subList(1, recordSet.size());
		
		// one sample value row -- the first data row
		List<String> firstSampleRow = dataRows.size() > 0 ? dataRows.get(0) : null;
		// and another sample value row -- the second data row
		List<String> secondSampleRow = dataRows.size() > 1 ? dataRows.get(1) : null;
	
		mappingList.clear();
		
		for (int i = 0; i < headerFields.size(); i++) {
			// Columns are numbered from 1 for display, while the mapped column stored on the enum
			// is the 0-based index i.
			ImportColumnMapping item = new ImportColumnMapping(i + 1);
			item.setColumnName(headerFields.get(i));
			
			if (firstSampleRow != null && i < firstSampleRow.size()) {
				item.setExampleValue1(firstSampleRow.get(i));
			}
			
			if (secondSampleRow != null && i < secondSampleRow.size()) {
				item.setExampleValue2(secondSampleRow.get(i));
			}		
			
			logger.info("item=[{}]", item);

			// assign the field name, and mapped col
			item.getFieldName().set("Unmapped");
			String val = item.getColumnName();
			if (val != null && !val.isEmpty()) {
				// Name, description and database name match ignoring case, but other names match
				// only exactly. The first matching enum constant wins. Any other record type
				// leaves every column Unmapped.
				if ("Employee".equals(recordType)) {
					for (EmployeeFieldEnum e: EmployeeFieldEnum.values()) {
						if (val.equalsIgnoreCase(e.getDesc()) || val.equalsIgnoreCase(e.name()) || 
								val.equalsIgnoreCase(e.getDBFieldName()) || e.getOtherNames().contains(val)) {
							e.setMappedCol(i);
							item.getFieldName().set(e.getDesc());
							break;
						}
					}					
				} else if ("EmployeePayType".equals(recordType)) {
					for (EmployeePayTypeFieldEnum e: EmployeePayTypeFieldEnum.values()) {
						if (val.equalsIgnoreCase(e.getDesc()) || val.equalsIgnoreCase(e.name()) || 
								val.equalsIgnoreCase(e.getDBFieldName()) || e.getOtherNames().contains(val)) {
							e.setMappedCol(i);
							item.getFieldName().set(e.getDesc());
							break;
						}
					}
				}
			}
			// add to list
			mappingList.add(item);	
		}
		
		// set start/end row number
		startRow = 1;  // first row 
		// Row numbers count data rows from 1, so the default range covers the whole file, not just
		// the rows held in memory.
		endRow = numberOfRows;
		
		return true;
	}
	
	/**
	 * Set mapping example value with the row's values of imported CSV file
	 * @param row
	 */
	public void setExampleValues(int row) {
		// row is a 0-based index into the cached rows, and row + 1 must exist too. So the last
		// cached row, and anything past 200, is ignored.
		if (row < 0 || row + 1 >= dataRows.size()) {
			return;
		}
		
		List<String> sampleRow = dataRows.get(row);
		
		for (int i = 0; i < mappingList.size(); i++) {
			ImportColumnMapping item = mappingList.get(i);
			// A short row blanks the example instead of leaving an earlier value in place.
			if (i < sampleRow.size()) {
				item.setExampleValue1(sampleRow.get(i));
			} else {
				item.setExampleValue1("");
			}
		}
		
		sampleRow = dataRows.get(row + 1);
		
		for (int i = 0; i < mappingList.size(); i++) {
			ImportColumnMapping item = mappingList.get(i);
			if (i < sampleRow.size()) {
				item.setExampleValue2(sampleRow.get(i));
			} else {
				item.setExampleValue2("");
			}
		}	
	}
	
	/**
	 * Validate mapping 
	 **/
	public void validateMapping() {
		
		// duplicated field check
    	EmployeeFieldEnum.resetMappedCols();
    	// Rebuilds the mapped columns from scratch, so a mapping removed in the grid no longer
    	// counts.
    	EmployeePayTypeFieldEnum.resetMappedCols();		
		
		// count the number of mappings
		int col = 0;
		boolean isValid = true; // assume all is valid
		errorMsg = "";
		for (ImportColumnMapping m : mappingList) {

			// count position
			col++;
			
			String fld = m.getFieldName().getValue();

			// if not mapped, skip it
			if (Utils.isEmpty(fld) || "Unmapped".equals(fld)) {
				continue;
			}
			
			int dupCol = -1;
			
			switch(recordType) {
			
			case "Employee":
				// check if duplicate mapping
				EmployeeFieldEnum efe = EmployeeFieldEnum.valueByDesc(fld);
				// An earlier column for the same field makes the mapping invalid. The later column
				// still takes the field, and errorMsg keeps only the last duplicate found.
				if (efe.getMappedCol() >= 0) {
					dupCol = efe.getMappedCol() + 1;
					// duplicate mapping detected
					errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s", efe.getMappedCol() + 1, col, efe.name());
					logger.error(errorMsg);
				} 
				// set the mapped field
				efe.setMappedCol(col - 1);
				break;
				
			case "EmployeePayType":
				EmployeePayTypeFieldEnum eptfe = EmployeePayTypeFieldEnum.valueByDesc(fld);
				// check if duplicate mapping
				if (eptfe.getMappedCol() >= 0) {
					dupCol = eptfe.getMappedCol() + 1;
					// duplicate mapping detected
					errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s", eptfe.getMappedCol() + 1, col, eptfe.name());
					logger.error(errorMsg);
				} 
				// set the mapped field
				eptfe.setMappedCol(col - 1);
				break;
				
			// Unknown record types record no mapping and stay valid.
			default: 
				
			}
			
			if (dupCol >= 0) {
				// duplicated detected, set to false to disallow
				isValid = false;
			}
				
		}
		
		valid.setValue(isValid);
	}
	
	
	@Override	
	public List<ImportResult> execute(IProgressUpdater pu) {
		
		List<ImportResult> resultList = new ArrayList<>();
		
		if (headerFields == null || headerFields.size() == 0 || dataRows == null || dataRows.size() == 0) {
			logger.error("Error reading CSV file header row");
			resultList.add(new ImportResult(null, "", "Error reading CSV file header row"));
			return resultList;
		}
		
		// Defaults are stored on the enum constants, which every import shares.
		EmployeeFieldEnum.PayFrequency.setDefaultValue(defaultPayFrequency);
		EmployeeFieldEnum.FederalTaxFilingStatus.setDefaultValue(defaultFilingStatus);
		
		// create the update record SQL statement
		// if record exists, update
		if (!ImportEmployee.createUpdateEmployeeQuery(recordType)) {
			logger.error("Error creating employee insert/update query");		
			resultList.add(new ImportResult(-2, "", "Internal Error - failed to create import query"));
			return resultList;
		}	
	
		// create the insert record SQL statement
		// if record not exists, insert
		if (!ImportEmployee.createInsertEmployeeQuery(recordType)) {
			logger.error("Error creating employee insert/update query");		
			resultList.add(new ImportResult(-2, "", "Internal Error - failed to create import query"));
			return resultList;
		}	
		
		successRows = 0;
		failureRows = 0;
		
		Path path = Path.of(importFileName);
		
		// read file
		try (CsvReader<CsvRecord> reader = CsvReader.builder().ofCsvRecord(path)) {

			int count = 0;
			// skip(startRow) drops the header plus startRow - 1 data rows, and limit takes endRow
			// - startRow + 1 records. For example, rows 1 to 350 gives 350 records.
			Iterator<CsvRecord> csvIter = reader.stream()
					.skip(startRow)
					.limit(endRow - startRow + 1).iterator();

			// update progress
			pu.updateProgress(0, endRow - startRow + 1, null);
			
			// process the row
			while (csvIter.hasNext()) {				
				// loop each record
				CsvRecord rec = csvIter.next();
								
				// increase processing count
				count++;
				
				// convert to List<String> and import
				List<String> fieldList = rec.getFields();
				if (ImportEmployee.upsertEmployeeRecord(fieldList, recordType)) {
					successRows++;
				} else {
					// count + startRow is the record's position in the file with the header as 1,
					// so the first data row is reported as 2.
					resultList.add(new ImportResult(count + startRow, String.join(",", fieldList), ImportEmployee.getMsg()));
					failureRows++;
				}
				
				logger.debug("Employee record row={} processed count={} total rows={}", (count + startRow), count, numberOfRows);
				
				// update progress
				pu.updateProgress(count, endRow - startRow + 1, null);
				
				// commit every 500 records
				if (count % 500 == 0) {
					DbManager.commit();
				}
			}
		} catch (Exception e) {
			// The final commit below still runs, so rows processed before the exception stay
			// committed.
			logger.error("Exception Caught:", e);
			errorMsg = "Error reading file, check the file permissions";
			resultList.add(new ImportResult(null, "", errorMsg));
		}

		// final commit
		DbManager.commitNoThrow();
		
		// done
    	logger.info("Success rows={} failure rows={}", successRows, failureRows);
    	
    	return resultList;
	}

	
}
