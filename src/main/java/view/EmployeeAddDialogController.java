/*
 * Sets up and saves the add-employee form. initDialog creates an EmployeeDao with the next id from
 * GLB and fills the pay type, tax and deduction tables with one row for each active company
 * category. saveChanges inserts the employee and then one record for each checked row. The tables,
 * lists and helpers come from EmployeeAbstractDialogController, and saveChanges relies on the
 * employee and lists that initDialog prepares, so initDialog must run first, once the pane is
 * shown in a window.
 */
package view;

import dbaccess.DbService;

import entity.CompanyDeductionCategoryDao;
import entity.CompanyPayTypeDao;
import entity.CompanyTaxCategoryDao;
import entity.EmployeeDao;

import javafx.collections.FXCollections;
import javafx.stage.Stage;

import log.PrsLogger;

import model.EmployeeDeductionCategoryModel;
import model.EmployeePayTypeModel;
import model.EmployeeTaxCategoryModel;
import model.GLB;

import util.Utils;

public class EmployeeAddDialogController extends EmployeeAbstractDialogController {

	private static PrsLogger logger = PrsLogger.getLogger(EmployeeAddDialogController.class);
	
	@Override
	public void initDialog(Object daoObj) {
		employee = new EmployeeDao(); 
		employee.setEmployeeId(GLB.getNextEmployeeId());
		
		// add pay types
		payTypes.clear();
		for (CompanyPayTypeDao cptd : GLB.PAYTYPES) {
			if (cptd.getIsPayTypeActive()) {
				EmployeePayTypeModel epm = new EmployeePayTypeModel();
				epm.setEmployeeId(employee.getEmployeeId());
				epm.setPayTypeId(cptd.getPayTypeId());
				epm.setPayTypeName(cptd.getPayTypeName());
				epm.setRateType(cptd.getRateType());
				// Only pay types with an id below 2 start checked; for example, id 1 is checked
				// and id 2 is not.
				epm.setSelected(cptd.getPayTypeId() < 2);
				payTypes.add(epm);
			}
		}
		payTypeTable.setItems(payTypes);
		
		// add Taxes
		taxCategories = FXCollections.observableArrayList();
		for (CompanyTaxCategoryDao ctcd : GLB.TAXES) {
			if (ctcd.getIsTaxActive()) {
				EmployeeTaxCategoryModel etcd = new EmployeeTaxCategoryModel();
				etcd.setEmployeeId(employee.getEmployeeId());
				etcd.setTaxId(ctcd.getTaxId());
				etcd.setTaxTitle(ctcd.getTaxTitle());
				etcd.setTaxSelected(true);
				taxCategories.add(etcd);
			}
		}
		taxesTable.setItems(taxCategories);
		
		// add deductions
		deductionCategories.clear();
		for (CompanyDeductionCategoryDao cdd : GLB.DEDUCTIONS) {
			if (cdd.getIsDeductionActive()) {
				EmployeeDeductionCategoryModel edcm = new EmployeeDeductionCategoryModel();
				edcm.setEmployeeId(employee.getEmployeeId());
				edcm.setDeductionId(cdd.getDeductionId());
				edcm.setDeductionTitle(cdd.getDeductionTitle());
				edcm.setDeductionType(cdd.getDeductionMethod());
				edcm.setSelected(false);
				deductionCategories.add(edcm);
			}
		}
		deductionTable.setItems(deductionCategories);
		
		setupAutoComplete();
		
		// The pane must already be attached to a scene and window; getScene returns null
		// otherwise, and this line then fails.
		Stage stg = (Stage) employeeEditPane.getScene().getWindow();
		stg.setTitle("Add New Employee");		
	}

	@Override
	public void saveChanges() {		
		logger.info("save changes");
		saveEmployee();
		DbService.getInstance().insertRecord(employee);
		// An insert failure shows up as a message from DbService.getMsg rather than as an
		// exception. A non-empty message skips all the pay type, tax and deduction inserts.
		String errMsg = DbService.getMsg();
		if (!Utils.isEmpty(errMsg)) {
			UiService.alert("Error Saving Employee", errMsg);
		} else {
			// add employee pay types
			for (EmployeePayTypeModel epm : payTypes) {
				if (epm.isSelected()) {
					// Each child row is stamped with the employee id read after the insert, before
					// its DAO is taken.
					epm.setEmployeeId(employee.getEmployeeId());
					DbService.getInstance().insertRecord(epm.getDao());
				}
			}
			
			// add employee taxes
			for (EmployeeTaxCategoryModel etcm : taxCategories) {
				if (etcm.isTaxSelected().get()) {
					etcm.setEmployeeId(employee.getEmployeeId());
					DbService.getInstance().insertRecord(etcm.getDao());
				}
			}
			
			// add employee deductions
			for (EmployeeDeductionCategoryModel edcm : deductionCategories) {
				if (edcm.isSelected().get()) {
					edcm.setEmployeeId(employee.getEmployeeId());
					DbService.getInstance().insertRecord(edcm.getDao());
				}
			}
		}		
		// Runs whether or not the employee insert succeeded, so the table window reloads in both
		// cases.
		UiService.getInstance().reloadTableWin();
	}
}
