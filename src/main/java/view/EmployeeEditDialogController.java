/*
 * Loads an existing employee into the edit dialog and writes the user's changes back. initDialog
 * takes the employee record and sets up a state tax helper from its income tax state. It then
 * copies the record's fields into the inherited form controls and builds the pay type, tax and
 * deduction rows by matching each company-level category to the employee's stored rows.
 * saveChanges updates the employee record, then saves each selected row and deletes each
 * unselected one. initDialog must run first, because saveChanges reads the employee and the three
 * row lists that it fills.
 */
package view;

import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.CompanyDeductionCategoryDao;
import entity.CompanyPayTypeDao;
import entity.CompanyTaxCategoryDao;
import entity.EmployeeDao;
import entity.EmployeeDeductionCategoryDao;
import entity.EmployeePayTypeDao;
import entity.EmployeeTaxCategoryDao;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.stage.Stage;

import log.PrsLogger;

import model.EmployeeDeductionCategoryModel;
import model.EmployeePayTypeModel;
import model.EmployeeTaxCategoryModel;
import model.GLB;

import tax.StateTaxFactory;

import util.Utils;

public class EmployeeEditDialogController extends EmployeeAbstractDialogController{
	private static PrsLogger logger=PrsLogger.getLogger(EmployeeEditDialogController.class);

	@Override
	public void initDialog(Object o) {
		// The cast throws ClassCastException if the dialog is opened with anything other than an
		// EmployeeDao.
		employee = (EmployeeDao) o;
		// initialize tax withhold info agent
		String incomeTaxState = employee.getIncomeTaxState();
		if (!Utils.isEmpty(incomeTaxState)) {
			// The helper is built only when an income tax state is set; otherwise stateTaxAgent
			// and stateTaxWithholdInfo keep their previous values.
			stateTaxAgent = StateTaxFactory.getInstance().makeStateTax(incomeTaxState);
			// The factory may return null, and then no withhold info is loaded for this employee.
			if (stateTaxAgent != null) {
				stateTaxWithholdInfo = stateTaxAgent.getStateTaxWithholdInfoImpl(employee);
			}
		}

		firstName.setText(employee.getFirstName());
		middleName.setText(employee.getMiddleName());
		lastName.setText(employee.getLastName());
		address1.setText(employee.getAddress1());
		address2.setText(employee.getAddress2());
		zipCode.setText(employee.getZipCode());
		city.setText(employee.getCity());
		stateChoice.setValue(employee.getState());
		phoneNumber.setPlainText(employee.getPhoneNumber());
		faxNumber.setPlainText(employee.getFaxNumber());
		email.setText(employee.getEmail());
		memo.setText(employee.getEmployeeMemo());
		ssn.setPlainText(employee.getSocialSecurityNumber());
		dateOfBirth.setPlainText(Utils.localDateToString(employee.getDateOfBirth()));

		isDirectDeposit.setSelected(employee.getIsDirectDeposit());
		bankAccountType.setValue(employee.getBankAccountType());
		bankAccountNumber.setText(employee.getBankAccountNumber());
		bankRoutingNumber.setText(employee.getBankRoutingNumber());
		// Any status other than exactly "Active", null included, checks inactive; for an active
		// employee the box is left in whatever state it already had.
		if (!("Active".equals(employee.getEmployeeStatus()))) {
			inactive.setSelected(true);
		}
		vacationHoursAccrualRate.setText("" + employee.getVacationHourAccrualRate());
		maxVacationHoursPerYear.setText("" + employee.getVacationHoursMaxPerYear());
		sickHoursAccrualRate.setText("" + employee.getSickHourAccrualRate());
		maxSickHoursPerYear.setText("" + employee.getSickHoursMaxPerYear());

		// A null accrual method falls back to index 0, the first choice in the list, because
		// select needs a primitive index.
		Integer vacationMethod = (employee.getVacationHourAccrualMethod() == null) ? 0 : employee.getVacationHourAccrualMethod();
		vacationHourMethod.getSelectionModel().select(vacationMethod.intValue());

		Integer sickMethod = (employee.getSickHourAccrualMethod() == null) ? 0 : employee.getSickHourAccrualMethod();
		sickHourMethod.getSelectionModel().select(sickMethod.intValue());

		// Income tax information

		zeroFederal.setSelected(employee.getIsZeroFederalTaxWithholding());
		zeroState.setSelected(employee.getIsZeroStateTaxWithholding());
		zeroSSMEmployee.setSelected(employee.getIsZeroEmployeeFICATaxWithholding());
		zeroSSMEmployer.setSelected(employee.getIsZeroEmployerFICATaxWithholding());
		payFrequency.setValue(employee.getPayFrequency());
		allowance.setValue(employee.getFederalAllowances());
		filingStatus.setValue(employee.getFederalTaxFilingStatus());
		taxState.setValue(employee.getIncomeTaxState());
		additionalFederalWithholding.setText(Utils.DecimalToString(employee.getAdditionalFederalWithholding()));
		additionalStateWithholding.setText(Utils.DecimalToString(employee.getAdditionalStateWithholding()));
		statutoryEmployee.setSelected(employee.getIsW2StatutoryEmployee());
		retirementPlan.setSelected(employee.getIsW2RetirementPlan());
		w4New.setSelected(employee.getIsW4New());
		w4Step2Checked.setSelected(employee.getIsW4Step2Checked());
		w4Step3Amt.setText(Utils.DecimalToString(employee.getW4Step3Amount()));
		w4Step4aAmt.setText(Utils.DecimalToString(employee.getW4Step4aAmount()));
		w4Step4bAmt.setText(Utils.DecimalToString(employee.getW4Step4bAmount()));

		// Both calls run only after every control above has been filled from the record.
		this.showStateTaxFields();
		this.setupAutoComplete();

		// Pay types
		List<EmployeePayTypeDao> empAllPayTypes = DbService.getInstance().findEmployeePayTypeDaoList(employee.getEmployeeId());
		payTypes.clear();
		// Inactive company pay types are skipped, so they get no row, and saveChanges never
		// upserts or deletes the employee's stored rows for them.
		for (CompanyPayTypeDao cPDao : GLB.PAYTYPES) {
			if (!cPDao.getIsPayTypeActive()) {
				continue;
			}
			EmployeePayTypeModel model = null;
			for (EmployeePayTypeDao ePDao : empAllPayTypes) {
				if (ePDao.getPayTypeId().equals(cPDao.getPayTypeId())) {
					model = new EmployeePayTypeModel(cPDao, ePDao);
					// Every type that reaches this point is active, so a pay type the employee
					// already has always starts out selected.
					model.setSelected(cPDao.getIsPayTypeActive());
					break;
				}
			}
			if (model == null) {
				// A company pay type with no stored employee row gets a fresh model tagged with
				// this employee's id, using the model's default selection.
				model = new EmployeePayTypeModel(cPDao);
				model.setEmployeeId(employee.getEmployeeId());
			}
			payTypes.add(model);
		}
		payTypeTable.setItems(payTypes);

		// Taxes
		List<EmployeeTaxCategoryDao> data = DbService.getInstance().findEmployeeTaxDaoList(employee.getEmployeeId());
		// This creates a new list instead of clearing the old one, so taxCategories now refers to
		// a different object than any list given to the table before.
		taxCategories = FXCollections.observableArrayList();

		for (CompanyTaxCategoryDao taxCategoryDao : GLB.TAXES) {
			EmployeeTaxCategoryModel model = null;
			EmployeeTaxCategoryDao employeeTaxDao = null;
			for (EmployeeTaxCategoryDao dao : data) {
				// Comparing int values avoids the Integer identity comparison that == on two boxed
				// ids would do.
				if (dao.getTaxId().intValue() == taxCategoryDao.getTaxId().intValue()) {
					employeeTaxDao = dao;
					model = new EmployeeTaxCategoryModel(taxCategoryDao, employeeTaxDao);
					model.setTaxSelected(taxCategoryDao.getIsTaxActive());
					break;
				}
			}
			if (model == null) {
				model = new EmployeeTaxCategoryModel(taxCategoryDao);
				model.setEmployeeId(employee.getEmployeeId());
			} 
			// Social Security and Medicare rows, for both employee and employer, are always forced
			// on, whatever is stored, so saveChanges always upserts them.
			if (taxCategoryDao.getTaxId().intValue()==TaxBaseCategory.SSTaxEmployee.ID || 
					taxCategoryDao.getTaxId().intValue()==TaxBaseCategory.SSTaxEmployer.ID ||
					taxCategoryDao.getTaxId().intValue()==TaxBaseCategory.MedicareTaxEmployee.ID ||
					taxCategoryDao.getTaxId().intValue()==TaxBaseCategory.MedicareTaxEmployer.ID) {
				model.setTaxSelected(Boolean.TRUE);
			
			}
			
			taxCategories.add(model);
		}
		taxesTable.setItems(taxCategories);

		// Deductions
		List<EmployeeDeductionCategoryDao> deductionData = DbService.getInstance().findEmployeeDeductionDaoList(employee.getEmployeeId());
		deductionCategories.clear();
		for (CompanyDeductionCategoryDao dedCategoryDao : GLB.DEDUCTIONS) {
			EmployeeDeductionCategoryModel model = null;
			EmployeeDeductionCategoryDao employeeDeductionDao = null;
			for (EmployeeDeductionCategoryDao dao : deductionData) {
				if (dao.getDeductionId() == dedCategoryDao.getDeductionId()) {
					employeeDeductionDao = dao;
					model = new EmployeeDeductionCategoryModel(dedCategoryDao, employeeDeductionDao);
					model.setSelected(dedCategoryDao.getIsDeductionActive());
					break;
				}
			}
			if (model == null) {
				model = new EmployeeDeductionCategoryModel(dedCategoryDao);
				model.setEmployeeId(employee.getEmployeeId());
			}
			deductionCategories.add(model);
		}

		deductionTable.setItems(deductionCategories);

		// This needs employeeEditPane to be attached to a scene that is shown in a Stage;
		// otherwise the window lookup or the cast fails.
		Stage stage = (Stage)employeeEditPane.getScene().getWindow();
		stage.setTitle("Update Employee Information");
	}

	@Override
	public void saveChanges() {
		logger.info("save changes");
		// Runs before updateRecord so that whatever saveEmployee sets on the employee is part of
		// the record written.
		this.saveEmployee();

		DbService.getInstance().updateRecord(employee);

		// save pay types
		for (EmployeePayTypeModel model : payTypes) {
			// A checked row is upserted, and an unchecked row is passed to deleteRecord. For
			// example, an unchecked pay type the employee never had still goes through
			// deleteRecord.
			if (model.isSelected()) {
				// The employee id is set again before the upsert so the saved row points to this
				// employee.
				model.setEmployeeId(employee.getEmployeeId());
				DbService.getInstance().upsertRecord(model.getDao());
			}else {
				DbService.getInstance().deleteRecord(model.getDao());
			}
		}

		// Save taxes
		for (EmployeeTaxCategoryModel model : taxCategories) {
			// The selection is an observable property here, so its value is read with get(), while
			// pay type models expose a plain boolean.
			if (model.isTaxSelected().get()) {
				model.setEmployeeId(employee.getEmployeeId());
				DbService.getInstance().upsertRecord(model.getDao());
			}else {
				DbService.getInstance().deleteRecord(model.getDao());
			}
		}

		// Save deductions
		for (EmployeeDeductionCategoryModel model : deductionCategories) {
			if (model.isSelected().get()) {
				model.setEmployeeId(employee.getEmployeeId());
				DbService.getInstance().upsertRecord(model.getDao());
			}else {
				DbService.getInstance().deleteRecord(model.getDao());
			}
		}

		// The reload comes after all updates, upserts and deletes, so the refreshed table shows
		// the saved data.
		UiService.getInstance().reloadTableWin();
	}
}
