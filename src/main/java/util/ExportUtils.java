/*
 * Writes a list of objects to an Excel workbook or a CSV file, using reflection to turn fields
 * marked with ExportedField into columns, with the annotation's name in the header row. The first
 * element's class fixes the header, and each element's own annotated fields fill its row in
 * getDeclaredFields order. exportExcel builds the workbook in shared static fields and releases it
 * through closeWorkbook when done. Both methods log failures instead of throwing them.
 */
package util;

import base.ExportedField;
import base.ExportedFieldType;

import de.siegmar.fastcsv.writer.CsvWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import log.PrsLogger;

import math.Decimal;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExportUtils {

	private static PrsLogger logger = PrsLogger.getLogger(ExportUtils.class);

	/**
	 * Shared between calls: exportExcel replaces both at its start, and closeWorkbook nulls the
	 * workbook after a successful close.
	 */
	private static XSSFWorkbook workbook = null;
	private static XSSFSheet sheet = null;

	public static void exportExcel(List<?> data, String fileName, String sheetName) {
		if (data == null || data.size() == 0) {
			logger.warn("No data to export: {}", sheetName);
			return;
		}
		workbook = new XSSFWorkbook();
		sheet = workbook.createSheet(sheetName);

		XSSFCellStyle decimalStyle = workbook.createCellStyle();
		// Currency cells show dollars with thousands separators and two decimals, so 1234.5
		// displays as $1,234.50.
		decimalStyle.setDataFormat(workbook.createDataFormat().getFormat("$#,##0.00"));
		Object rowData = data.get(0);

		Class clazz = rowData.getClass();
		XSSFRow row = sheet.createRow(0);
		XSSFCell cell;
		int c = 0;
		// Header cells follow getDeclaredFields order, which the JDK does not promise to be
		// declaration order. The data loop uses the same call, so headers and values line up when
		// all elements share one class.
		for (Field f : clazz.getDeclaredFields()) {
			if (f.isAnnotationPresent(ExportedField.class)) {
				cell = row.createCell(c++);
				cell.setCellValue(f.getDeclaredAnnotation(ExportedField.class).name());
			}
		}

		int r = 1;
		for (Object o : data) {
			clazz = o.getClass();
			row = sheet.createRow(r++);
			c = 0;
			for (Field f : clazz.getDeclaredFields()) {
				if (f.isAnnotationPresent(ExportedField.class)) {
					cell = row.createCell(c++);
					ExportedFieldType fieldType = f.getDeclaredAnnotation(ExportedField.class).type();
					// A failure here, such as a null value unboxed for INTEGER, is logged and
					// leaves this cell empty. The export then goes on with the next field.
					try {
						f.setAccessible(true);
						Object fieldValue = f.get(o);
						switch (fieldType) {
						case INTEGER -> cell.setCellValue((int) fieldValue);
						case STRING -> cell.setCellValue((String) fieldValue);
						case CURRENCY -> {
							cell.setCellStyle(decimalStyle);
							cell.setCellValue(Utils.DecimalToDouble((Decimal) fieldValue));
						}
						}
					} catch (Exception e) {
						logger.error("Exception Caught:", e);
					}
				}
			}
		}

		// getLastCellNum is one past the last header cell, so three headers size columns 0 to 2. A
		// header row with no cells returns -1 and skips the loop.
		for (int i = 0; i < sheet.getRow(0).getLastCellNum(); i++) {
			sheet.autoSizeColumn(i);
		}

		String filePath = fileName;
		logger.info("saving excel file:" + filePath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			workbook.write(out);
		} catch (FileNotFoundException fne) {
			logger.error("file not found:" + filePath, fne);
		} catch (IOException io) {
			logger.error("file IO error:" + filePath, io);
		}
		// The stream is closed whichever way the write ended, and the workbook is released after
		// it.
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				logger.error("Error closing file::" + out, e);
			}
		}
		closeWorkbook();
		logger.info("done");
	}

	private static void closeWorkbook() {
		if (workbook != null) {
			try {
				workbook.close();
				workbook = null;
			} catch (IOException e) {
				logger.error("Error closing file::" + workbook, e);
			}
		}
	}

	public static void exportCSV(List<?> data, String fileName, String sheetName) {
		if (data == null || data.size() == 0) {
			logger.warn("No data to export: {}", sheetName);
			return;
		}
		Path filePath = Path.of(fileName);
		try (CsvWriter csvWriter = CsvWriter.builder().build(filePath)) {
			String[] line;

			// write header
			Object rowData = data.get(0);
			Class clazz = rowData.getClass();
			List<String> headers = new ArrayList<String>();
			for (Field f : clazz.getDeclaredFields()) {
				if (f.isAnnotationPresent(ExportedField.class)) {
					headers.add(f.getDeclaredAnnotation(ExportedField.class).name());
				}
			}
			int numCols = headers.size();
			// Returning here still closes the writer through try-with-resources.
			if (numCols == 0) {
				logger.warn("No fields found to export to CSV");
				return;
			}
			csvWriter.writeRecord(headers.toArray(new String[headers.size()]));

			// write data
			int c = 0;
			// One array is reused for every row: each row overwrites its positions, and
			// writeRecord runs before the next row changes them. A row whose class has more
			// annotated fields than the header overruns the array, and the catch below ends the
			// export there.
			line = new String[numCols];
			for (Object o : data) {
				clazz = o.getClass();
				c = 0;
				for (Field f : clazz.getDeclaredFields()) {
					if (f.isAnnotationPresent(ExportedField.class)) {
						line[c] = "";
						f.setAccessible(true);
						Object fieldValue = f.get(o);
						// Values are written through toString, with null as an empty field, so
						// none of exportExcel's integer or currency formatting applies.
						line[c] = (fieldValue == null) ? "" : fieldValue.toString();
						c++;
					}
				}
				csvWriter.writeRecord(line);
			}				
		} catch (Exception e) {
			logger.error("Exception Caught:", e);
		}
	}

}
