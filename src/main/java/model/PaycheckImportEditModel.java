/*
 * Runs a CSV import of one paycheck record type in three steps that must come in order.
 * parseCSVImportFile reads the file's header and a preview and proposes a column-to-field mapping,
 * validateMapping rechecks the mapping after the user edits it, and execute streams the chosen row
 * range into ImportPaycheck upserts. The column chosen for each field is held inside the field
 * enum constants, which are shared by the whole program, so parse and validate reset and refill
 * them before use. Row numbers count the header as record 0, and the start and end rows select
 * which records execute reads.
 */
package model;

import dbaccess.DbService;
import dbaccess.ImportPaycheck;

import de.siegmar.fastcsv.reader.CsvReader;
import de.siegmar.fastcsv.reader.CsvRecord;

import field.PaycheckDeductionDetailFieldEnum;
import field.PaycheckFieldEnum;
import field.PaycheckFieldTypeEnum;
import field.PaycheckPayDetailFieldEnum;
import field.PaycheckTaxDetailFieldEnum;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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

public class PaycheckImportEditModel implements ISimpleOperation<List<ImportResult>>{
	private static PrsLogger log = PrsLogger.getLogger(PaycheckImportEditModel.class);

	private String importFileName = null;
	private String errorMsg;
	private List<String> headerFields = null;
	private List<List<String>> dataRows = null;
	private int numberOfRows = 0;
	private boolean csv = false;
	/**
	 * Start and end are record indexes where 0 is the header; both are -1 until a file is parsed.
	 */
	private int startRow = -1;
	private int endRow = -1;
	private int successRows;
	private int failureRows;
	
	private BooleanProperty valid = new SimpleBooleanProperty();
	
	private PaycheckFieldTypeEnum recordType = PaycheckFieldTypeEnum.Paycheck;
	/**
	 * Starts with the Paycheck field descriptions; setRecordType does not change it, so the
	 * choices for other types come through setFieldList.
	 */
	private ObservableList<String> fieldList = FXCollections.observableArrayList(PaycheckFieldEnum.getDescs());
	private ObservableList<ImportColumnMapping> mappingList = FXCollections.observableArrayList();
	
	public void setFieldList(List<String> sList) {
		this.fieldList = FXCollections.observableArrayList(sList);
	}
	
	public void setRecordType(PaycheckFieldTypeEnum recordType) {
		this.recordType = recordType;
		// Changing the type clears the file name, mappings and valid flag, so a file must be
		// parsed again for the new type.
		init();
	}

	/**
	 * Default Constructor
	 */
	public PaycheckImportEditModel() {
		init(); 
	}
	
	public void init() {
		this.importFileName = null;
		// Inserted at the front of the current list on every call, giving the choice that
		// validateMapping skips.
		fieldList.add(0, "Unmapped");
		valid.set(false);
		resetAllMappedCols();
		mappingList.clear();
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
	
	public void setErrorMsg(String value) {
		this.errorMsg = value;
	}

	public ObservableList<String> getFieldList() {
		return fieldList;
	}

	public void setFieldList(ObservableList<String> fieldList) {
		this.fieldList = fieldList;
	}

	public ObservableList<ImportColumnMapping> getMappingList() {
		return mappingList;
	}

	public void setMappingList(ObservableList<ImportColumnMapping> mappingList) {
		this.mappingList = mappingList;
	}
	
	public int getNumberOfRows() {
		return this.numberOfRows;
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

	/**
	 * The mapped columns live in enum constants, so they are global; every record type is reset,
	 * not only the current one.
	 */
	private static  void resetAllMappedCols() {
		PaycheckFieldEnum.resetMappedCols();
		PaycheckPayDetailFieldEnum.resetMappedCols();
		PaycheckTaxDetailFieldEnum.resetMappedCols();
		PaycheckDeductionDetailFieldEnum.resetMappedCols();
	}
	
	public boolean parseCSVImportFile() {
		errorMsg = null;
		if (importFileName == null) {
			log.warn("Warning: import file name is empty");
			errorMsg = "No import file selected.";
			this.csv = false;
			return false;
		}
		
		// Preview limit: only the header and the first 200 data rows are kept in memory, while
		// numberOfRows counts the whole file.
		int maxLines = 200;
		List<List<String>> lines = null;

		resetAllMappedCols();
		
		Path path = Path.of(importFileName);
		try (CsvReader<CsvRecord> csv = CsvReader.builder().ofCsvRecord(path)) {
			// The first pass only counts records, minus one for the header, so a header-only file
			// gives 0 and an empty one gives -1; both are rejected by the size check below.
			this.numberOfRows = (int) csv.stream().count() - 1;
		} catch (Exception e) {
			log.error("Exception Caught:", e);
			this.errorMsg = "Invalid CSV file, please select a valid file";
			this.csv = false;
			return false;
		}
		
		// header row plus up to maxLines data rows
		try (CsvReader<CsvRecord> csv = CsvReader.builder().ofCsvRecord(path)) {
			lines = csv.stream()
					.limit(maxLines + 1L)
					.map(CsvRecord::getFields)
					.toList();
		} catch (Exception e) {
			log.error("Exception Caught:", e);
			this.errorMsg = "Invalid CSV file, please select a valid file";
			this.csv = false;
			return false;
		}

		// Fewer than two records means no data row, which is rejected as an empty file.
		if (lines == null || lines.size() < 2) {
			log.error("Error reading CSV file - empty file?");
			this.errorMsg = "Empty CSV file, please select a valid file";
			this.csv = false;
			return false;
		}

		this.headerFields = lines.get(0);
		this.dataRows = lines.subList(1, lines.size());
		List<String> dataRow1 = this.dataRows.size() > 0 ? this.dataRows.get(0) : null;
		// dataRow1 is always present after the check above; dataRow2 is null when the file has one
		// data row, which leaves the second example blank.
		List<String> dataRow2 = this.dataRows.size() > 1 ? this.dataRows.get(1) : null;

		this.mappingList.clear();
		for (int i = 0; i < headerFields.size(); i++) {
			// Mapping numbers are 1-based column positions, while the enums get the 0-based index
			// i.
			ImportColumnMapping item = new ImportColumnMapping(i + 1);
			item.setColumnName(headerFields.get(i));
			if (dataRow1 != null && i < dataRow1.size()) item.setExampleValue1(dataRow1.get(i));
			if (dataRow2 != null && i < dataRow2.size()) item.setExampleValue2(dataRow2.get(i));
			log.info("item=[{}]", item);

			
			// default value
			item.getFieldName().set("Unmapped");

			String columnName = item.getColumnName();
			// A blank header keeps Unmapped and is never matched against fields.
			if (columnName == null || columnName.isEmpty()) {
				mappingList.add(item);
				continue;
			}
			
			if(this.recordType == PaycheckFieldTypeEnum.Paycheck) {
				for (PaycheckFieldEnum pe : PaycheckFieldEnum.values()) {
					// A header matches a field by its description, constant name or database field
					// name ignoring case, or by an exact entry in its other names; the first match
					// in enum order wins. If two headers match the same field, the later one
					// overwrites that field's column, and validateMapping reports the pair.
					if (columnName.equalsIgnoreCase(pe.getDesc())
							|| columnName.equalsIgnoreCase(pe.name())
							|| columnName.equalsIgnoreCase(pe.getDBFieldName())
							|| pe.getOtherNames().contains(columnName)) {
						pe.setMappedCol(i);
						item.getFieldName().set(pe.getDesc());
						break;
					}
				}
			} else if(this.recordType == PaycheckFieldTypeEnum.PaycheckPayDetail) {
				for (PaycheckPayDetailFieldEnum pe : PaycheckPayDetailFieldEnum.values()) {
					if (columnName.equalsIgnoreCase(pe.getDesc())
							|| columnName.equalsIgnoreCase(pe.name())
							|| columnName.equalsIgnoreCase(pe.getDBFieldName())
							|| pe.getOtherNames().contains(columnName)) {
						pe.setMappedCol(i);
						item.getFieldName().set(pe.getDesc());
						break;
					}
				}
			} else if(this.recordType == PaycheckFieldTypeEnum.PaycheckTaxDetail) {
				for (PaycheckTaxDetailFieldEnum pe : PaycheckTaxDetailFieldEnum.values()) {
					if (columnName.equalsIgnoreCase(pe.getDesc())
							|| columnName.equalsIgnoreCase(pe.name())
							|| columnName.equalsIgnoreCase(pe.getDBFieldName())
							|| pe.getOtherNames().contains(columnName)) {
						pe.setMappedCol(i);
						item.getFieldName().set(pe.getDesc());
						break;
					}
				}
			} else if(this.recordType == PaycheckFieldTypeEnum.PaycheckDeductionDetail) {
				for (PaycheckDeductionDetailFieldEnum pe : PaycheckDeductionDetailFieldEnum.values()) {
					if (columnName.equalsIgnoreCase(pe.getDesc())
							|| columnName.equalsIgnoreCase(pe.name())
							|| columnName.equalsIgnoreCase(pe.getDBFieldName())
							|| pe.getOtherNames().contains(columnName)) {
						pe.setMappedCol(i);
						item.getFieldName().set(pe.getDesc());
						break;
					}
				}
			}
			mappingList.add(item);
		}
		// The default range covers every data record: with 10 data rows, start 1 and end 10 make
		// execute skip the header and read 10 records.
		this.startRow = 1;
		this.endRow = numberOfRows;
		return true;
	}
	
	public void setExampleValues(int row) {
		// row indexes the preview rows from 0 and needs a following row too; with 200 preview
		// rows, 198 is the last accepted value, and any other value returns without change.
		if(row < 0 || row + 1 >= this.dataRows.size()) return;
		
		List<String> dataRow1 = this.dataRows.get(row);
		
		for(int col = 0; col < this.mappingList.size(); col++) {
			ImportColumnMapping mapping = this.mappingList.get(col);
			// Cells missing from a short row are shown as empty.
			if(col < dataRow1.size()) {
				mapping.setExampleValue1(dataRow1.get(col));
			} else {
				mapping.setExampleValue1("");
			}
		}

		List<String> dataRow2 = this.dataRows.get(row + 1);
		for(int col = 0; col < this.mappingList.size(); col++) {
			ImportColumnMapping mapping = this.mappingList.get(col);
			if(col < dataRow2.size()) {
				mapping.setExampleValue2(dataRow2.get(col));
			} else {
				mapping.setExampleValue2("");
			}
		}
	}
	
	public void validateMapping() {
		// Rebuilds every enum column from the current mapping, so edits made in the view replace
		// the columns that parse proposed.
		resetAllMappedCols();
		boolean isValid = true;
		
		int col = 0;
		this.errorMsg = "";
		for(ImportColumnMapping m : this.mappingList) {
			col++;
			String descStr;
			// Blank and Unmapped entries are skipped but still advance col, keeping it equal to
			// the column's 1-based position.
			if(Utils.isEmpty(descStr = m.getFieldName().getValue()) || "Unmapped".equals(descStr)) 
				continue;
			int dupCol = -1;
			
			switch (this.recordType) {
			case Paycheck -> {
				PaycheckFieldEnum pfe = PaycheckFieldEnum.valueByDesc(descStr);
				if(pfe.getMappedCol() >= 0) {
					// Example: columns 2 and 5 are both mapped to one field; column 2 stores index
					// 1, then column 5 finds it, reports 2 and 5, and overwrites the index with 4.
					// Only the last duplicate's message stays in errorMsg, which is empty when
					// none is found.
					dupCol = pfe.getMappedCol() + 1;
					this.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s", dupCol, col, pfe.name());
					log.error(this.errorMsg);
				}
				pfe.setMappedCol(col-1);
			}
			case PaycheckPayDetail -> {
				PaycheckPayDetailFieldEnum ppdfe = PaycheckPayDetailFieldEnum.valueByDesc(descStr);
				if(ppdfe.getMappedCol() >= 0) {
					dupCol = ppdfe.getMappedCol() + 1;
					this.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s", dupCol, col, ppdfe.name());
					log.error(this.errorMsg);
				}
				ppdfe.setMappedCol(col-1);
			}
			case PaycheckTaxDetail -> {
				PaycheckTaxDetailFieldEnum ptdfe = PaycheckTaxDetailFieldEnum.valueByDesc(descStr);
				if(ptdfe.getMappedCol() >= 0) {
					dupCol = ptdfe.getMappedCol() + 1;
					this.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s", dupCol, col, ptdfe.name());
					log.error(this.errorMsg);
				}
				ptdfe.setMappedCol(col-1);
			}
			case PaycheckDeductionDetail -> {
				PaycheckDeductionDetailFieldEnum pddfe = PaycheckDeductionDetailFieldEnum.valueByDesc(descStr);
				if(pddfe.getMappedCol() >= 0) {
					dupCol = pddfe.getMappedCol() + 1;
					this.errorMsg = String.format("Duplicate mapping, two columns (%d and %d) mapped to same field %s", dupCol, col, pddfe.name());
					log.error(this.errorMsg);
				}
				pddfe.setMappedCol(col-1);
			}
			default -> { }
			}
			
			// A duplicate in any column makes the whole mapping invalid.
			if(dupCol >= 0) isValid = false;
		}
		this.valid.setValue(isValid);
	}
	
	@Override
	public List<ImportResult> execute(IProgressUpdater updater) {
		List<ImportResult> resultList = new ArrayList<>();
		// Needs a successful parseCSVImportFile first, since only that method fills the header and
		// preview rows.
		if(this.headerFields == null || this.headerFields.size() == 0 || this.dataRows == null || this.dataRows.size() == 0) {
			log.error("Error reading CSV file header row");
			resultList.add(new ImportResult(null, "", "Error reading CSV file header row"));
			return resultList;
		}
		
		// The update and insert queries for the record type are both built before any row is read;
		// a failure is reported with the row value -2.
		if(!ImportPaycheck.createUpdatePaycheckQuery(this.recordType) || !ImportPaycheck.createInsertPaycheckQuery(this.recordType)) {
			log.error("Error creating paycheck insert/update query");
			resultList.add(new ImportResult(-2, "", "Internal Error - failed to create import query"));
			return resultList;
		}

		successRows = 0;
		failureRows = 0;
		Path path = Path.of(this.importFileName);
		// The file is opened again, so rows come from the file on disk as it is now, not from the
		// preview kept in memory.
		try (CsvReader<CsvRecord> csv = CsvReader.builder().ofCsvRecord(path)) {
			// skip(startRow) drops the header and any earlier records; limit then takes endRow -
			// startRow + 1 records.
			var i = csv.stream()
					.skip(startRow)
					.limit(endRow - startRow + 1)
					.iterator();

			int count = 0;
			updater.updateProgress(0, endRow - startRow + 1, "Importing Paychecks");
			while (i.hasNext()) {
				CsvRecord record = i.next();
				count++;
				List<String> row = record.getFields();
				if(ImportPaycheck.upsertPaycheckRecord(row, this.recordType )) {
					successRows++;
				} else {
					// The reported number is count + startRow; the first record read with start 1
					// gives 2, its position when the header counts as 1. The message is whatever
					// DbService.getMsg holds after the failed upsert.
					resultList.add(new ImportResult(count + startRow, String.join(",", row), DbService.getMsg()));
					failureRows++;
				}
				log.debug("Paycheck record row={} processed count={} total rows={}", count + startRow, count, numberOfRows);
				updater.updateProgress(count, endRow - startRow + 1, null);
				// Committing every 500 rows keeps each transaction bounded; rows upserted before a
				// read error stay written and are committed below.
				if(count % 500 == 0) {
					DbManager.commit();
				}
			}
		} catch (Exception e) {
			log.error("Exception Caught:", e);
			this.errorMsg = "Error reading file, check the file permissions";
			resultList.add(new ImportResult(null, "", this.errorMsg));
		}

		// Runs even after a read error, so everything upserted so far is committed.
		DbManager.commitNoThrow();
		// The three ImportPaycheck update calls run only after tax detail imports, once all rows
		// are committed.
		if(this.recordType == PaycheckFieldTypeEnum.PaycheckTaxDetail) {
			ImportPaycheck.updateSocialSecurityTaxable();
			ImportPaycheck.updateFutaTaxable();
			ImportPaycheck.updateHoursWorked();
		}
		// Runs after every import that reaches the row loop, whatever the outcome of its rows.
		GLB.validateSequenceNumbers();
		log.info("Success rows={} failure rows={}", successRows, failureRows);
		return resultList;
	}


}
