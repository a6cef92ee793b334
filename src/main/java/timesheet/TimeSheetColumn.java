/*
 * Maps a spreadsheet-style column letter to a zero-based index alongside a field name, recomputing
 * the index whenever the name is set.
 */
package timesheet;

import java.io.Serializable;

import util.Utils;

public class TimeSheetColumn implements Serializable {
	private static final long serialVersionUID = 1L;

	int idx = -1;
	String columnName;
	String fieldName;
	
	public TimeSheetColumn() {
		idx = -1;	
	}
	public TimeSheetColumn(String columnName) {
		this.columnName = columnName;
		// Only the first character counts: "C" gives 'C' - 'A' = 2, "AB" gives 0; an empty name
		// gives -1.
		idx = Utils.isEmpty(this.columnName) ? -1 : this.columnName.charAt(0) - 'A';
	}
	public int index() {
		return idx;
	}
	public void fixIndex() {
		idx = Utils.isEmpty(columnName) ? -1 : columnName.charAt(0) - 'A';
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
		idx = Utils.isEmpty(this.columnName) ? -1 : this.columnName.charAt(0) - 'A';
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

}
