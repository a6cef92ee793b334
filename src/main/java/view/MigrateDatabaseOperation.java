/*
 * Copies each prior-year company database into the current database directory and prepares it for
 * the new year, reporting progress through the given IProgressUpdater. For each name,
 * DbService.validateCloneDB decides whether to skip it, ask before overwriting, or go on. cloneDB
 * then copies the file, and the copy is opened. Its paid dates and monthly gross and vendor totals
 * are updated, all checks and vendor payments are deleted, and DbManager.vacuumAndClose closes it
 * before the next company.
 */
package view;

import dbaccess.DbService;

import java.io.File;
import java.util.List;

import jpa.DbManager;

import log.PrsLogger;

import task.IProgressUpdater;
import task.ISimpleOperation;

import util.UserSettings;
import util.Utils;

public class MigrateDatabaseOperation implements ISimpleOperation<Integer> {

	private static PrsLogger log = PrsLogger.getLogger(MigrateDatabaseOperation.class);
	private List<String> companies = null;

	public MigrateDatabaseOperation(List<String> companies) {
		this.companies = companies;
	}

	@Override
	public Integer execute(IProgressUpdater caller) {
		int rtn, i;
		String fullDbFileName, fullDbClonePathName;
		// i counts the companies migrated to the end and is the returned value. Skipped or failed
		// companies don't advance it, so the progress step stays put; for example, with three
		// companies and the first skipped, the second also shows step 1 of 3.
		i = 0;
		int cnt = companies.size();
		for (String name : companies) {
			caller.updateProgress(i + 1, cnt, "Migrating DB for: " + name);
			fullDbFileName = UserSettings.getInstance().getPriorYearDbDir() + File.separator + name;
			fullDbClonePathName = UserSettings.getInstance().getDbDir() + File.separator + name;
			rtn = DbService.validateCloneDB(fullDbFileName, fullDbClonePathName);
			log.info("validateCloneDB return value: {}", rtn);
			// 1: invalid company name
			if (rtn == 1) {
				log.error("Invalid company name: {}", name);
				UiService.alertOnFxThread("Invalid Company Name: " + name, "Press OK to continue...");
				continue;
			}
			// 3: company already exists
			if (rtn == 3) {
				log.warn("company already exists: {}", name);
				if (!UiService.confirm2("Database Migration",
						"The company - \"" + name + "\" already exists. Do you want to overwrite?")) {
					continue;
				}
			}
			if (!DbService.cloneDB(fullDbFileName, fullDbClonePathName)) {
				log.error("Error migrating database for company: {}", name);
				UiService.alertOnFxThread("Error migrating Database for Company: " + name, "Press OK to continue...");
				continue;
			}
			/*
			 * do migration
			 */
			caller.updateProgress(i + 1, cnt, "Connecting to DB for: " + name);
			DbService.getInstance().connectDBAndInit(name);
			caller.updateProgress(i + 1, cnt, "Updating to DB for: " + name);
			DbService.getInstance().updateEmployeePaidDate();
			DbService.getInstance().updateGrossPayByMonth();
			DbService.getInstance().updateVendorPayByMonth();
			/*
			 * delete old checks and vendor pay
			 */
			DbService.getInstance().deleteAllChecks();
			DbService.getInstance().deleteAllVendorPayments();
			/*
			 * finish up
			 */
			log.info("VACUUM database: {}", name);
			caller.updateProgress(i + 1, cnt, "Finishing up DB update for: " + name);
			DbManager.vacuumAndClose();
			++i;
			Utils.sleep(100);
		}
		return i;
	}

}
