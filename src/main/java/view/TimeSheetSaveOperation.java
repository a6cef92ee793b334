/*
 * Saves an imported time sheet as a progress-reporting operation: it stores the template and the
 * employee name mapping, then persists every paycheck that has an edit model, after stamping it
 * with the import's begin, end and pay dates. The constructor counts those paychecks once to give
 * the progress total, so the list should not change between construction and execute.
 */
package view;

import jpa.DbManager;

import log.PrsLogger;

import model.PaycheckEditModel;
import model.PaycheckHelper;
import model.TimeSheetImportEditModel;

import task.IProgressUpdater;
import task.ISimpleOperation;

import timesheet.TimeSheetHelper;
import timesheet.TimeSheetPaycheck;

public class TimeSheetSaveOperation implements ISimpleOperation<Boolean> {

	private static PrsLogger logger = PrsLogger.getLogger(TimeSheetSaveOperation.class);
	private TimeSheetImportEditModel importEditModel;
	/**
	 * Number of paychecks with a non-null edit model, fixed at construction and used as the
	 * progress total.
	 */
	private int paycheckCount;

	public TimeSheetSaveOperation(TimeSheetImportEditModel importEditModel) {
		this.importEditModel = importEditModel;
		int count = 0;
		for (TimeSheetPaycheck paycheck : this.importEditModel.getTimeSheetPaycheckList()) {
			if (paycheck.getCheckInfoEditModel() != null) {
				count++;
			}
		}
		this.paycheckCount = count;
	}

	@Override
	public Boolean execute(IProgressUpdater updater) {
		int currentItem = 0;
		TimeSheetHelper.getInstance().saveTimeSheetTemplate(this.importEditModel.getTemplate());
		this.importEditModel.saveEmployeeNameMapping();
		for (TimeSheetPaycheck paycheck : this.importEditModel.getTimeSheetPaycheckList()) {
			PaycheckEditModel editModel = paycheck.getCheckInfoEditModel();
			if (editModel != null) {
				logger.info("save paycheck for :[" + paycheck.getFullName() + "]");
				editModel.setBeginDate(this.importEditModel.getBeginDate());
				editModel.setEndDate(this.importEditModel.getEndDate());
				editModel.setPayDate(this.importEditModel.getPayDate());
				editModel.persistPaycheck(false);
				// commit after the first paycheck and then every 50
				if (currentItem++ % 50 == 0) {
					DbManager.commitNoThrow();
				}
				// currentItem was already post-incremented, so the first report is 1 of
				// paycheckCount.
				updater.updateProgress(currentItem, this.paycheckCount, null);
			}
		}
		// Commits whatever the batch commits missed; with 120 paychecks, batch commits run after
		// items 1, 51 and 101, and this one saves 102 to 120.
		DbManager.commitNoThrow();
		if (currentItem > 0) {
			// Passes the number of paychecks saved; it is skipped when nothing was saved.
			PaycheckHelper.updateNextCheckNumber(currentItem);
		}
		return Boolean.TRUE;
	}

}
