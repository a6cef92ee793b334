-- Rows a new company's database starts with (DbService.createDB). Tables and columns follow the entities:
-- a table is named after its entity without "Dao", a column after its field in snake case.

-- base pay types (PayTypeBaseEnum)
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (1, 'Regular Pay', 'Regular', 'Per Hour', NULL, 0, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (2, 'Overtime Pay', 'Overtime', 'Per Hour', NULL, 0, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (3, 'Salary', 'Salary', 'Per Year', NULL, 0, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (4, 'Sick Pay', 'Sick', 'Per Hour', NULL, 0, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (5, 'Vacation Pay', 'Vacation', 'Per Hour', NULL, 0, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (6, 'Holiday Pay', 'Holiday', 'Per Hour', NULL, 0, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (7, 'Bonus', 'Bonus', 'Variable', NULL, 0, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (8, 'Commission', 'Commission', 'Variable', NULL, 0, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (9, 'Cash Tips', 'CashTips', 'Variable', NULL, 1, 1, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (10, 'Paycheck Tips', 'Tips', 'Variable', NULL, 1, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (11, 'Fringe Benefit', 'Fringe', 'Variable', NULL, 0, 1, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (12, 'Group-Term Life Insurance', 'GTL', 'Variable', 'C', 0, 1, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (13, 'Piece Work', 'Piece', 'Per Piece', NULL, 0, 0, 1);
INSERT INTO CompanyPayType (pay_type_id, pay_type_name, pay_type_abbreviation, rate_type, pay_typew2code, is_reported_tips, is_omitted_from_net_pay, is_pay_type_active) VALUES (14, 'Mileage Pay', 'Mileage', 'Per Mile', NULL, 0, 0, 1);

-- base taxes (TaxBaseCategory)
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (1, 'Federal Income Tax', 'FIT', 'Employee', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (2, 'Social Security (Employee)', 'SS', 'Employee', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (3, 'Social Security (Employer)', 'SS-ER', 'Employer', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (4, 'Medicare (Employee)', 'MED', 'Employee', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (5, 'Medicare (Employer)', 'MED-ER', 'Employer', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (6, 'Federal Unemployment Tax', 'FUTA', 'Employer', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (7, 'State Income Tax', 'SIT', 'Employee', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (8, 'State Unemployment (Employee)', 'SUI', 'Employee', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (9, 'State Unemployment (Employer)', 'SUI-ER', 'Employer', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (10, 'State Disability (Employee)', 'SDI', 'Employee', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (11, 'State Disability (Employer)', 'SDI-ER', 'Employer', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (12, 'State Family Leave (Employee)', 'FLI', 'Employee', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (13, 'State Family Leave (Employer)', 'FLI-ER', 'Employer', '', 0, 1);
INSERT INTO CompanyTaxCategory (tax_id, tax_title, tax_abbreviation, paid_by, tax_method, is_used_onw2box19, is_tax_active) VALUES (14, 'Local Income Tax', 'LIT', 'Employee', '', 1, 1);

-- base deductions (DeductionBaseCategory)
INSERT INTO CompanyDeductionCategory (deduction_id, deduction_title, abbreviation, deduction_method, paid_by, value_quat1, value_quat2, value_quat3, value_quat4, is_used_onw2box10, is_used_onw2box12, is_used_onw2box14, is_deduction_active) VALUES (1, '401(k) Employee Contribution', '401k', 'Percentage', 'Employee', 0, 0, 0, 0, 0, 1, 0, 1);
INSERT INTO CompanyDeductionCategory (deduction_id, deduction_title, abbreviation, deduction_method, paid_by, value_quat1, value_quat2, value_quat3, value_quat4, is_used_onw2box10, is_used_onw2box12, is_used_onw2box14, is_deduction_active) VALUES (2, '401(k) Employer Match', '401k-ER', 'Percentage', 'Employer', 0, 0, 0, 0, 0, 0, 0, 1);
INSERT INTO CompanyDeductionCategory (deduction_id, deduction_title, abbreviation, deduction_method, paid_by, value_quat1, value_quat2, value_quat3, value_quat4, is_used_onw2box10, is_used_onw2box12, is_used_onw2box14, is_deduction_active) VALUES (3, 'SIMPLE IRA Employee Contribution', 'IRA', 'Percentage', 'Employee', 0, 0, 0, 0, 0, 1, 0, 1);
INSERT INTO CompanyDeductionCategory (deduction_id, deduction_title, abbreviation, deduction_method, paid_by, value_quat1, value_quat2, value_quat3, value_quat4, is_used_onw2box10, is_used_onw2box12, is_used_onw2box14, is_deduction_active) VALUES (4, 'SIMPLE IRA Employer Contribution', 'IRA-ER', 'Percentage', 'Employer', 0, 0, 0, 0, 0, 0, 0, 1);
INSERT INTO CompanyDeductionCategory (deduction_id, deduction_title, abbreviation, deduction_method, paid_by, value_quat1, value_quat2, value_quat3, value_quat4, is_used_onw2box10, is_used_onw2box12, is_used_onw2box14, is_deduction_active) VALUES (5, 'Health Insurance (Section 125)', 'Health', 'Fixed', 'Employee', 0, 0, 0, 0, 0, 0, 0, 1);
INSERT INTO CompanyDeductionCategory (deduction_id, deduction_title, abbreviation, deduction_method, paid_by, value_quat1, value_quat2, value_quat3, value_quat4, is_used_onw2box10, is_used_onw2box12, is_used_onw2box14, is_deduction_active) VALUES (6, 'Dependent Care (Section 125)', 'DepCare', 'Fixed', 'Employee', 0, 0, 0, 0, 1, 0, 0, 1);
INSERT INTO CompanyDeductionCategory (deduction_id, deduction_title, abbreviation, deduction_method, paid_by, value_quat1, value_quat2, value_quat3, value_quat4, is_used_onw2box10, is_used_onw2box12, is_used_onw2box14, is_deduction_active) VALUES (7, 'Wage Garnishment', 'Garnish', 'Fixed', 'Employee', 0, 0, 0, 0, 0, 0, 0, 1);
INSERT INTO CompanyDeductionCategory (deduction_id, deduction_title, abbreviation, deduction_method, paid_by, value_quat1, value_quat2, value_quat3, value_quat4, is_used_onw2box10, is_used_onw2box12, is_used_onw2box14, is_deduction_active) VALUES (8, 'Advance Repayment', 'Advance', 'Variable', 'Employee', 0, 0, 0, 0, 0, 0, 0, 1);

-- taxes the pre-tax deductions are taken before: 401(k) and SIMPLE IRA before income taxes,
-- Section 125 plans before income, Social Security, Medicare and unemployment taxes
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (1, 1);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (1, 7);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (3, 1);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (3, 7);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (5, 1);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (5, 2);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (5, 3);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (5, 4);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (5, 5);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (5, 6);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (5, 7);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (5, 8);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (5, 9);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (6, 1);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (6, 2);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (6, 3);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (6, 4);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (6, 5);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (6, 6);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (6, 7);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (6, 8);
INSERT INTO CompanyDeductionTaxExemption (deduction_id, tax_id) VALUES (6, 9);

-- states
INSERT INTO State (state_abbrev, state_name) VALUES ('AK', 'Alaska');
INSERT INTO State (state_abbrev, state_name) VALUES ('AL', 'Alabama');
INSERT INTO State (state_abbrev, state_name) VALUES ('AR', 'Arkansas');
INSERT INTO State (state_abbrev, state_name) VALUES ('AZ', 'Arizona');
INSERT INTO State (state_abbrev, state_name) VALUES ('CA', 'California');
INSERT INTO State (state_abbrev, state_name) VALUES ('CO', 'Colorado');
INSERT INTO State (state_abbrev, state_name) VALUES ('CT', 'Connecticut');
INSERT INTO State (state_abbrev, state_name) VALUES ('DC', 'District of Columbia');
INSERT INTO State (state_abbrev, state_name) VALUES ('DE', 'Delaware');
INSERT INTO State (state_abbrev, state_name) VALUES ('FL', 'Florida');
INSERT INTO State (state_abbrev, state_name) VALUES ('GA', 'Georgia');
INSERT INTO State (state_abbrev, state_name) VALUES ('HI', 'Hawaii');
INSERT INTO State (state_abbrev, state_name) VALUES ('IA', 'Iowa');
INSERT INTO State (state_abbrev, state_name) VALUES ('ID', 'Idaho');
INSERT INTO State (state_abbrev, state_name) VALUES ('IL', 'Illinois');
INSERT INTO State (state_abbrev, state_name) VALUES ('IN', 'Indiana');
INSERT INTO State (state_abbrev, state_name) VALUES ('KS', 'Kansas');
INSERT INTO State (state_abbrev, state_name) VALUES ('KY', 'Kentucky');
INSERT INTO State (state_abbrev, state_name) VALUES ('LA', 'Louisiana');
INSERT INTO State (state_abbrev, state_name) VALUES ('MA', 'Massachusetts');
INSERT INTO State (state_abbrev, state_name) VALUES ('MD', 'Maryland');
INSERT INTO State (state_abbrev, state_name) VALUES ('ME', 'Maine');
INSERT INTO State (state_abbrev, state_name) VALUES ('MI', 'Michigan');
INSERT INTO State (state_abbrev, state_name) VALUES ('MN', 'Minnesota');
INSERT INTO State (state_abbrev, state_name) VALUES ('MO', 'Missouri');
INSERT INTO State (state_abbrev, state_name) VALUES ('MS', 'Mississippi');
INSERT INTO State (state_abbrev, state_name) VALUES ('MT', 'Montana');
INSERT INTO State (state_abbrev, state_name) VALUES ('NC', 'North Carolina');
INSERT INTO State (state_abbrev, state_name) VALUES ('ND', 'North Dakota');
INSERT INTO State (state_abbrev, state_name) VALUES ('NE', 'Nebraska');
INSERT INTO State (state_abbrev, state_name) VALUES ('NH', 'New Hampshire');
INSERT INTO State (state_abbrev, state_name) VALUES ('NJ', 'New Jersey');
INSERT INTO State (state_abbrev, state_name) VALUES ('NM', 'New Mexico');
INSERT INTO State (state_abbrev, state_name) VALUES ('NV', 'Nevada');
INSERT INTO State (state_abbrev, state_name) VALUES ('NY', 'New York');
INSERT INTO State (state_abbrev, state_name) VALUES ('OH', 'Ohio');
INSERT INTO State (state_abbrev, state_name) VALUES ('OK', 'Oklahoma');
INSERT INTO State (state_abbrev, state_name) VALUES ('OR', 'Oregon');
INSERT INTO State (state_abbrev, state_name) VALUES ('PA', 'Pennsylvania');
INSERT INTO State (state_abbrev, state_name) VALUES ('RI', 'Rhode Island');
INSERT INTO State (state_abbrev, state_name) VALUES ('SC', 'South Carolina');
INSERT INTO State (state_abbrev, state_name) VALUES ('SD', 'South Dakota');
INSERT INTO State (state_abbrev, state_name) VALUES ('TN', 'Tennessee');
INSERT INTO State (state_abbrev, state_name) VALUES ('TX', 'Texas');
INSERT INTO State (state_abbrev, state_name) VALUES ('UT', 'Utah');
INSERT INTO State (state_abbrev, state_name) VALUES ('VA', 'Virginia');
INSERT INTO State (state_abbrev, state_name) VALUES ('VT', 'Vermont');
INSERT INTO State (state_abbrev, state_name) VALUES ('WA', 'Washington');
INSERT INTO State (state_abbrev, state_name) VALUES ('WI', 'Wisconsin');
INSERT INTO State (state_abbrev, state_name) VALUES ('WV', 'West Virginia');
INSERT INTO State (state_abbrev, state_name) VALUES ('WY', 'Wyoming');

-- 2026 state unemployment tax: the wage base and the employee rate in percent (AK, NJ and PA)
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('AK', 54200, 0.5);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('AL', 8000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('AR', 7000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('AZ', 8000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('CA', 7000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('CO', 30600, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('CT', 27000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('DC', 9000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('DE', 14500, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('FL', 7000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('GA', 9500, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('HI', 64500, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('IA', 20400, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('ID', 58300, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('IL', 14250, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('IN', 9500, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('KS', 15100, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('KY', 12000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('LA', 7000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('MA', 15000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('MD', 8500, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('ME', 12000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('MI', 9000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('MN', 44000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('MO', 9000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('MS', 14000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('MT', 47300, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('NC', 34200, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('ND', 46600, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('NE', 9000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('NH', 14000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('NJ', 44800, 0.3825);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('NM', 34800, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('NV', 43700, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('NY', 17600, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('OH', 9000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('OK', 25000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('OR', 56700, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('PA', 10000, 0.07);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('RI', 30800, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('SC', 14000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('SD', 15000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('TN', 7000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('TX', 9000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('UT', 50700, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('VA', 8000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('VT', 15400, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('WA', 78200, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('WI', 14000, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('WV', 9500, 0);
INSERT INTO TaxSuta (state, wage_base, employee_rate) VALUES ('WY', 33800, 0);

-- vendor payment expense categories
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (1, 'Advertising');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (2, 'Car and Truck Expenses');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (3, 'Commissions and Fees');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (4, 'Contract Labor');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (5, 'Insurance');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (6, 'Legal and Professional Services');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (7, 'Office Expense');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (8, 'Rent or Lease');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (9, 'Repairs and Maintenance');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (10, 'Supplies');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (11, 'Taxes and Licenses');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (12, 'Travel');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (13, 'Meals');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (14, 'Utilities');
INSERT INTO ExpenseCategory (expense_category_id, expense_category_name) VALUES (15, 'Other Expenses');

-- next check id and number, direct deposit file id and trace number
INSERT INTO SequenceNumber (id, check_id, check_number, direct_deposit_id, direct_deposit_trace) VALUES (1, 1, 1001, 1, 1);
