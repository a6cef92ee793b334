package base;

import java.util.Arrays;

/**
 * The federal employment tax return the company files: Form 941 quarterly or Form 944 annually.
 */
public enum FederalCompanyFilingType {
	Form941("941 - Employer's Quarterly Federal Tax Return"),
	Form944("944 - Employer's Annual Federal Tax Return");

	private final String desc;

	FederalCompanyFilingType(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public static String[] getFederalCompanyFilingType() {
		return Arrays.stream(values()).map(FederalCompanyFilingType::getDesc).toArray(String[]::new);
	}
}
