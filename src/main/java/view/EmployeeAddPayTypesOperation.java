/*
 * Inserts one EmployeePayTypeDao for each selected model, with its pay rate parsed from the
 * model's text. It reports progress after each insert and commits in batches, and it always
 * returns true.
 */
package view;

import entity.EmployeePayTypeDao;

import java.util.List;

import jpa.DbManager;

import log.PrsLogger;

import model.EmployeePayTypeEditModel;

import task.IProgressUpdater;
import task.ISimpleOperation;

import util.Utils;

public class EmployeeAddPayTypesOperation implements ISimpleOperation<Boolean>{	
	private static PrsLogger logger = PrsLogger.getLogger(EmployeeAddPayTypesOperation.class);
	
	private List<EmployeePayTypeEditModel> models;
	/**
	 * Counted once in the constructor and used as the progress total; selections changed after
	 * construction are not counted.
	 */
	private int selectedCount = 0;
	
	public EmployeeAddPayTypesOperation(List<EmployeePayTypeEditModel> models) {
		this.models = models;
		
		if (models != null) {
			for (EmployeePayTypeEditModel model:models) {
				if (model.getSelected()) {
					selectedCount++;
				}
			}
		}
	}


	@Override
	public Boolean execute(IProgressUpdater updater) {
		logger.info("started running EmployeeAddPayTypesOperation method");
		
		int recCount = 0;
		for (EmployeePayTypeEditModel model : models) {
			if (!model.getSelected()) continue;
			
			EmployeePayTypeDao pt = new EmployeePayTypeDao();
			pt.setEmployeeId(model.getEmployeeId());
			pt.setPayTypeId(model.getPayTypeId());
			pt.setPayRate(Utils.DecimalFromSubstring(model.getPayRate()));
			
			DbManager.insertQuiet(pt);
			
			updater.updateProgress(++recCount, selectedCount, null);
			
			// commit in batches of 100
			if (recCount % 100 == 0)
				DbManager.commitNoThrow();
		}

		// Commits the remainder; with 250 selected rows, commits follow rows 100 and 200, and this
		// one saves the last 50.
		DbManager.commitNoThrow();
		return true;
	}

}
