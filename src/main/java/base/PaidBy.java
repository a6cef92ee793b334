package base;

/**
 * Who pays a tax or deduction.
 */
public enum PaidBy {
	Employee, Employer;

	public static final String[] dispName = { Employee.name(), Employer.name() };
}
