package dbaccess;

import java.io.File;

import jpa.DbManager;

import log.PrsLogger;

import util.UserSettings;

/**
 * Maintenance of a company's database, run at start when the workspace holds the file prs.dbMaint:
 * opening the database brings its tables up to the program's entities, then the file is compacted.
 */
public class DbMaint {
	private static PrsLogger logger = PrsLogger.getLogger(DbMaint.class);

	public boolean runDBMaintQuery(String companyName) {
		String path = UserSettings.getInstance().getDbDir() + File.separator + companyName + UserSettings.DB_FILE_EXT;
		logger.info("database maintenance for {}", path);
		if (!DbManager.connect(path)) {
			return false;
		}
		DbManager.vacuumAndClose();
		return true;
	}
}
