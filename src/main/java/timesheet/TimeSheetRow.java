/*
 * Holds one raw timesheet line as its column strings; the row counts as empty when all its columns
 * joined together are empty per Utils.isEmpty.
 */
package timesheet;

import java.util.Arrays;

import util.Utils;

public class TimeSheetRow {
	
	private String[] cols;
	
	public TimeSheetRow() {
		// Default constructor
	}
	
	public TimeSheetRow(String[] cols) {
		this.cols = cols;
	}

	public String[] getCols() {
		return cols;
	}

	public boolean isEmpty() {
		return Utils.isEmpty(String.join("", cols));
	}

	@Override
	public String toString() {
		return "TimeSheetRow [cols=" + Arrays.toString(cols) + "]";
	}
	

}
