package base;

import java.util.Arrays;

/**
 * How a pay type's rate is given.
 */
public enum PayRateTypeEnum {
	PerHour("Per Hour"),
	PerYear("Per Year"),
	Fixed("Fixed"),
	PerMile("Per Mile"),
	PerPiece("Per Piece"),
	Variable("Variable");

	public final String desc;

	public static final String[] dispName = Arrays.stream(values()).map(r -> r.desc).toArray(String[]::new);

	PayRateTypeEnum(String desc) {
		this.desc = desc;
	}
}
