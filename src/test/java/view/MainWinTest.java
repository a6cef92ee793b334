package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.TestWorkspace.onFx;

import dbaccess.DbService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import jpa.DbManager;

import org.junit.jupiter.api.Test;

import support.TestWorkspace;
import util.UserSettings;

class MainWinTest {

	@SuppressWarnings("unchecked")
	@Test
	void theMainWindowListsTheCompaniesAndOpensTheOneChosen() throws Exception {
		Path workspace = TestWorkspace.newWorkspace();
		DbService.createDB("Beta Farms");
		DbService.createDB("Acme Tools");
		Files.createDirectories(workspace.resolve("db2026").resolve("not a company"));

		Scene scene = TestWorkspace.showMainWindow();
		ComboBox<String> companyList = (ComboBox<String>) scene.lookup("#companyList");
		assertEquals(List.of("Acme Tools", "Beta Farms"), companyList.getItems());
		assertTrue(scene.lookup("#dashboardButton").isDisabled());

		onFx(() -> companyList.setValue("Beta Farms"));
		assertEquals("Beta Farms", DbService.getInstance().getDBName());
		assertTrue(DbManager.isConnected());
		assertFalse(scene.lookup("#employeeButton").isDisabled());
	}

	@Test
	void aMaintenanceFileInTheWorkspaceBringsEachCompanyDatabaseUpToDate() throws Exception {
		Path workspace = TestWorkspace.newWorkspace();
		DbService.createDB("Acme Tools");
		String url = "jdbc:sqlite:" + UserSettings.getInstance().getDbDir() + "/Acme Tools.db";
		try (Connection connection = DriverManager.getConnection(url)) {
			connection.createStatement().execute("DROP TABLE EmployeeChosenName");
		}
		Path maintenance = Files.createFile(workspace.resolve("prs.dbMaint"));

		onFx(() -> UiService.getInstance().loadMainScene());
		assertFalse(Files.exists(maintenance));
		try (Connection connection = DriverManager.getConnection(url);
				ResultSet table = connection.getMetaData().getTables(null, null, "EmployeeChosenName", null)) {
			assertTrue(table.next());
		}
	}

	@Test
	void theAboutDialogShowsTheVersion() throws Exception {
		TestWorkspace.openDialog("/view/fxml/AboutDialog.fxml", null);
		assertEquals("Payroll4US 2026", ((Label) TestWorkspace.dialogPane.lookup("#titleLbl")).getText());
		assertEquals("Version:3.0.0", ((Label) TestWorkspace.dialogPane.lookup("#versionLbl")).getText());
		assertTrue(((Label) TestWorkspace.dialogPane.lookup("#buildTimeLbl")).getText().startsWith("Build Time: 20"));
	}
}
