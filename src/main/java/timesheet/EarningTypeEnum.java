package timesheet;

public enum EarningTypeEnum {
	Hourly,
	Salary,
	CashTip,
	PaycheckTip;

	/**
	 * Must list every constant, so add new constants here as well.
	 */
	private static String names[] = {Hourly.name(), Salary.name(), CashTip.name(), PaycheckTip.name()};
	
	/**
	 * getNames - get list of possible values
	 * 
	 * @return - names of all values
	 */
	public static String[] getNames() {
		return names;
	}

	/**
	 * fromString - return EarningTypeEnum for the given name if found, null if not
	 * 
	 * @param earningTypeName
	 * @return - matching value or null
	 */
	public static EarningTypeEnum fromString(String earningTypeName) {
		if( earningTypeName == null )
			return null;

		try {
		    // Match is exact and case-sensitive, so "hourly" returns null.
		    return valueOf(earningTypeName);
		} catch (IllegalArgumentException ex) {
		    return null;
		}
	}
	
}
