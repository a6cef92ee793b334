package base;

import math.Decimal;

/**
 * Tax year 2026 figures and zero values with the scales the program uses.
 */
public class Consts {
	public static final int taxyear = 2026;

	public static final Decimal Zero = Decimal.of("0");
	public static final Decimal ZeroDollar = Decimal.of("0.00");
	public static final Decimal ZeroQty = Decimal.of("0.00");
	public static final Decimal ZeroRate = Decimal.of("0.0000");

	// Social Security: 6.2% each side on wages up to the wage base (941 uses the combined 12.4%)
	public static final Decimal ssWageBase = Decimal.of("184500.00");
	public static final Decimal ssTaxRateEmployee = Decimal.of("0.062");
	public static final Decimal ssTaxRate = Decimal.of("0.124");

	// Medicare: 1.45% each side (941 uses the combined 2.9%), 0.9% employee-only on wages above the threshold
	public static final Decimal mcTaxRateEmployee = Decimal.of("0.0145");
	public static final Decimal mcTaxRate = Decimal.of("0.029");
	public static final Decimal mcTaxRateExcess = Decimal.of("0.009");
	public static final Decimal mcThreshold = Decimal.of("200000.00");

	// FUTA: 0.6% on the first $7,000 of wages, so at most $42.00 a year per employee
	public static final Decimal futaRate = Decimal.of("0.006");
	public static final Decimal futaMaxAmt = Decimal.of("42.00");

	public static final Decimal max401kDeduction = Decimal.of("24500.00");
	public static final Decimal maxIRADeduction = Decimal.of("7500.00");
}
