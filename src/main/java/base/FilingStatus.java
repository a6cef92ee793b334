package base;

import java.util.Arrays;

/**
 * Federal income tax filing statuses of the W-4: Single, Married and Head of Household (W-4 from 2020 on)
 * and Married withholding at the higher Single rate (W-4 from 2019 and before).
 */
public enum FilingStatus {
	Single("Single"),
	Married("Married"),
	HeadOfHousehold("Head of Household"),
	MarriedSingleRate("Married, but withhold at higher Single rate");

	private final String desc;

	FilingStatus(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public static String[] getFederalFilingStatus() {
		return Arrays.stream(values()).map(FilingStatus::getDesc).toArray(String[]::new);
	}
}
