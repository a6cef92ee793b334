/*
 * Defines a fixed set of import statuses, each pairing a numeric value with a display message; the
 * private constructors keep other classes from creating instances. Several statuses share a value,
 * such as 1 for NOPAY and NOEMP and 10 for TOOLARGE, RATETOOLARGE and ABNORMALRATE, so the value
 * alone does not identify a status. TimeSheetPaycheck compares statuses by reference and uses the
 * value only to pick an icon: 0 none, 1 error, any other a warning.
 */
package timesheet;

public class TimeSheetStats {
	
	private Integer value;
	private String errorMsg;
	
	private TimeSheetStats(Integer value, String errorMsg) {
		this.value = value;
		this.errorMsg = errorMsg;
	}
	
	private TimeSheetStats() {}
	
	public Integer getValue() {
		return value;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	/**
	 * SUCCESS alone has value 0, which setStat maps to no icon.
	 */
	public static final TimeSheetStats SUCCESS = new TimeSheetStats(0, "");
	public static final TimeSheetStats NOPAY 	= new TimeSheetStats(1, "No Pay");
	public static final TimeSheetStats NOEMP 	= new TimeSheetStats(1, "Employee not found");
	public static final TimeSheetStats DUPEMP 	= new TimeSheetStats(3, "Duplicate employees");
	public static final TimeSheetStats MISSINGPAY	= new TimeSheetStats(4, "Missing pay");
	public static final TimeSheetStats NONETPAY	= new TimeSheetStats(5, "Invalid net pay");
	public static final TimeSheetStats NEGATIVENETPAY = new TimeSheetStats(6, "Negative net pay");
	public static final TimeSheetStats UNREPORTEDTIPS = new TimeSheetStats(7, "No Pay - unreported tips");
	public static final TimeSheetStats OVERTIMENEEDED = new TimeSheetStats(8, "Overtime Pay Needed");
	public static final TimeSheetStats INVALIDAMT     = new TimeSheetStats(9, "Invalid Amount");
	public static final TimeSheetStats TOOLARGE       = new TimeSheetStats(10, "Value Too Large");
	public static final TimeSheetStats RATETOOLARGE   = new TimeSheetStats(10, "Rate Too Large");
	public static final TimeSheetStats ABNORMALRATE   = new TimeSheetStats(10, "Abnormal Pay Rate");
	public static final TimeSheetStats DEDUCTIONERR   = new TimeSheetStats(11, "Deduction Error");
	public static final TimeSheetStats DEDUCTIONLOST  = new TimeSheetStats(11, "Deduction Lost");
	public static final TimeSheetStats OVERTIMELOST   = new TimeSheetStats(11, "Overtime Lost");
}
