package base;

/**
 * How a deduction is taken: a fixed amount, a percentage of the pay, or an amount entered on each paycheck.
 */
public enum DeductionMethod {
	Fixed, Percentage, Variable;

	public final String desc = name();

	public static final String[] dispName = { Fixed.name(), Percentage.name(), Variable.name() };
}
