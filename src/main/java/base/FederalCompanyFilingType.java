package base;

import java.util.Arrays;

/**
 * The federal employment tax return the company files: Form 941 quarterly or Form 944 annually.
 */
public enum FederalCompanyFilingType {
	Form941("Regular (Form 941)"),
	Form944("Annual (Form 944)");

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
