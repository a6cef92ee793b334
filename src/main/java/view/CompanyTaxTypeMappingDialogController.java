/*
 * Lets the user pick or type the path of a tax-type CSV, parses it through the edit model, and
 * shows each imported row in a table with a combo box for matching it to one of the company's tax
 * types from GLB.TAXES. Rows are matched first by a per-company mapping file in the workspace (or
 * a built-in default map), then by title and paid-by. On save, unmatched rows become new tax types
 * created by a task, and the mapping of import ids to company tax ids is updated and written back.
 * initialize must run before any file is loaded, since it builds the options that matching looks
 * up.
 */
package view;

import base.PRSException;

import entity.CompanyTaxCategoryDao;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import log.PrsLogger;

import model.CompanyTaxTypeEditModel;
import model.CompanyTaxTypeMappingEditModel;
import model.CompanyTaxTypeOption;
import model.CompanyTaxTypeRowModel;
import model.GLB;

import sbm.javafx.scene.control.cell.SbmComboBoxCell;

import task.SimpleTaskRunner;

import util.MapFileUtils;
import util.UserSettings;
import util.Utils;

public class CompanyTaxTypeMappingDialogController implements IEditDialog {
	
	/*
	 * Logger
	 */
	private static PrsLogger logger = PrsLogger.getLogger(CompanyTaxTypeMappingDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private DialogPane companyTaxTypeMappingDialogPane;

	@FXML
	private Label errorDetails;

	@FXML
	private TableView<CompanyTaxTypeRowModel> taxTypeMappingTable;

	@FXML
	private TableColumn<CompanyTaxTypeRowModel, String> paidBy;

	@FXML
	private TableColumn<CompanyTaxTypeRowModel, Integer> id;

	@FXML
	private TableColumn<CompanyTaxTypeRowModel, String> taxTitle;

	@FXML
	private TableColumn<CompanyTaxTypeRowModel, CompanyTaxTypeOption> matchedTaxType;

	@FXML
	private TableColumn<CompanyTaxTypeRowModel, String> notes;

	@FXML
	private CheckBox overwriteBox;

	@FXML
	private TextField taxTypeFileNameFld;
	
	/**
	 * Holds the chosen file name and parses the CSV; rows is replaced by its parsed list each time
	 * a file loads.
	 */
	private CompanyTaxTypeMappingEditModel editModel = new CompanyTaxTypeMappingEditModel();
	private ObservableList<CompanyTaxTypeRowModel> rows = FXCollections.observableArrayList();
	/**
	 * Combo-box choices; the first entry is a blank placeholder with id -1, while optionsById
	 * indexes only the real tax types by id.
	 */
	private ObservableList<CompanyTaxTypeOption> taxTypeOptions = FXCollections.observableArrayList();
	private Map<Integer, CompanyTaxTypeOption> optionsById = new HashMap<>();
	
	/**
	 * Used when no mapping file loads, mapping import id to company tax id, e.g. import 8 to tax
	 * 9. A value of -2 makes saveChanges skip that row: no tax type is created and its entry is
	 * left as is.
	 */
	private static final Map<Integer, Integer> defaultMapping = Map.ofEntries(
			Map.entry(1, 1), Map.entry(2, 2), Map.entry(3, 3), Map.entry(4, 4), Map.entry(5, 5), Map.entry(6, 6), Map.entry(7, 7), Map.entry(8, 9),
			Map.entry(9, 10), Map.entry(10, 11), Map.entry(11, 12), Map.entry(12, -2));
	/**
	 * Static, so it is shared by every instance of this controller; matchRows reloads it and
	 * saveChanges updates and persists it.
	 */
	private static Map<Integer, Integer> mapping = new HashMap<>();
	/**
	 * Computed when the controller is constructed, so GLB.COMPANY must already be set or
	 * getCompanyName() throws.
	 */
	private String mappingFilePath = UserSettings.getInstance().getWorkspaceDir() + File.separator + GLB.COMPANY.getCompanyName() + File.separator + "tax_type_mapping";

	@FXML
	void initialize() {
		assert paidBy != null : "fx:id=\"paidBy\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";
		assert companyTaxTypeMappingDialogPane != null : "fx:id=\"companyTaxTypeMappingDialogPane\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";
		assert errorDetails != null : "fx:id=\"errorDetails\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";
		assert id != null : "fx:id=\"id\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";
		assert matchedTaxType != null : "fx:id=\"matchedTaxType\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";
		assert taxTitle != null : "fx:id=\"taxTitle\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";
		assert overwriteBox != null : "fx:id=\"overwriteBox\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";
		assert taxTypeFileNameFld != null : "fx:id=\"taxTypeFileNameFld\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";
		assert taxTypeMappingTable != null : "fx:id=\"taxTypeMappingTable\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";
		assert notes != null : "fx:id=\"notes\" was not injected: check your FXML file 'TaxTypeMappingDialog.fxml'.";

		// Initialize table view
		taxTitle.setCellValueFactory(new PropertyValueFactory<>("taxTitle"));
		id.setCellValueFactory(new PropertyValueFactory<>("id"));
		paidBy.setCellValueFactory(new PropertyValueFactory<>("paidBy"));
		// Bound to the property itself, so setNotes calls from the duplicate check show up in the
		// table at once.
		notes.setCellValueFactory(cellData -> cellData.getValue().notesProperty());
		
		taxTypeOptions = FXCollections.observableArrayList();
		// The empty-titled placeholder lets a user clear a match; saveChanges treats a row matched
		// to it as unmatched.
		taxTypeOptions.add(new CompanyTaxTypeOption(-1,"",""));
		for (CompanyTaxCategoryDao taxType : GLB.TAXES) {
			CompanyTaxTypeOption option = new CompanyTaxTypeOption(taxType.getTaxId(), taxType.getTaxTitle(), taxType.getPaidBy());
			taxTypeOptions.add(option);
			optionsById.put(option.getId(), option);
		}
		matchedTaxType.setCellValueFactory(cellData -> cellData.getValue().matchedProperty());
		matchedTaxType.setCellFactory(SbmComboBoxCell.forTableColumn(taxTypeOptions));
	}
	
	@Override
	public void initDialog(Object data) throws PRSException {
		// Set the title of the Dialog
		((Stage) companyTaxTypeMappingDialogPane.getScene().getWindow()).setTitle("Company Tax Type Mapping For Import");
		
		// Keep the 'Finish' button from being the default button
		Button b = (Button) companyTaxTypeMappingDialogPane.lookupButton(ButtonType.FINISH);
		// With no default button, pressing Enter in the file name field fires
		// onTaxTypeFileNameAction instead of finishing the dialog.
		b.setDefaultButton(false);
	}

	@FXML
	void onBrowseButtonClicked(MouseEvent event) {
		String importTaxTypeFilePath = null;

		// Launch selection of import file
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Company Tax Type Import CSV File - " + GLB.COMPANY.getCompanyName());

		// Starts in the last-used import directory, if it still exists as a directory.
		File initDir = new File(GLB.getImportFilePath());
		if (initDir.isDirectory()) {
			fileChooser.setInitialDirectory(initDir);
		}

		// Launch the file chooser
		File taxTypeFile = fileChooser.showOpenDialog(null);
		if (taxTypeFile != null) {
			if (taxTypeFile.exists()) {
				importTaxTypeFilePath = taxTypeFile.getAbsolutePath();
				// Remembers the chosen folder so the next browse opens there.
				GLB.setImportFilePath(taxTypeFile.getParentFile().getAbsolutePath());
				logger.info("Import file selected:[" + importTaxTypeFilePath + "]");
			}
		}

		// Set the input file
		taxTypeFileNameFld.setText(importTaxTypeFilePath);

		// Do we have anything to process?
		String taxTypeFileName = taxTypeFileNameFld.getText();
		// Reached when the chooser is cancelled or the file does not exist, because
		// importTaxTypeFilePath stayed null.
		if (taxTypeFileName == null || taxTypeFileName.isEmpty()) {
			return;
		} else {
			editModel.setTaxTypeFileName(taxTypeFileName);
			
			logger.info("Tax Type Mapping file name action:[" + taxTypeFileName + "]");

			boolean status = editModel.parseCSVImportFile();
			if (!status) {
				UiService.alert("Failed reading import file", "Error Message: " + editModel.getErrorMsg());
				// Clears the field so a file that failed to parse is not left showing.
				taxTypeFileNameFld.setText(null);

			} else {
				matchRows();
			}
		}

	}
	
	private void matchRows() {
		// The table shows the model's list directly, so rows and the table share one list.
		rows = editModel.getTaxTypeList();
		taxTypeMappingTable.setItems(rows);
		
		// Init mapping
		mapping = MapFileUtils.loadMapFromFile(mappingFilePath);
		// A null result from the loader falls back to a modifiable copy of the default map.
		if (mapping == null) {
			mapping = new HashMap<>(defaultMapping);
		}
		
		// Auto match whatever we find;
		for (CompanyTaxTypeRowModel row : rows) {
			// Check against the stored or default mapping
			Integer mappedId = mapping.get(row.getId());
			CompanyTaxTypeOption mappedOption = optionsById.get(mappedId);
			
			// A stored id is used only if it is positive, names a known tax type and that type's
			// paid-by matches the row's, e.g. row 8 goes to tax 9 under the default map only if
			// tax 9 has the same paid-by; otherwise title matching is tried.
			if (mappedId != null && mappedId > 0 && mappedOption != null && mappedOption.getPaidBy().equalsIgnoreCase(row.getPaidBy())) {
				row.setMatched(mappedOption);
			} else {
				autoMatch(row);
			}
			// Mark rows that are matched to the same tax type
			row.matchedProperty().addListener((observable, oldOption, newOption) -> {
				for (CompanyTaxTypeRowModel r : rows ) {
					r.setNotes("");
				}
				for (int i=0; i<rows.size(); i++ ) {
					CompanyTaxTypeRowModel row1 = rows.get(i);
					CompanyTaxTypeOption option1 = row1.getMatched();
					if (option1 == null || Utils.isEmpty(option1.getTaxTitle())) {
						continue;
					}
					for ( int j=i+1; j<rows.size(); j++ ) {
						CompanyTaxTypeRowModel row2 = rows.get(j);
						CompanyTaxTypeOption option2 = row2.getMatched();
						if (option2 == null || Utils.isEmpty(option1.getTaxTitle()) ) {
							continue;
						}
						if ( option1.getId() == option2.getId() ) {
							row1.setNotes("duplicate with " + row2.getId());
							row2.setNotes("duplicate with " + row1.getId());
						}
					}
				}
			});
		}
	}

	private void autoMatch(CompanyTaxTypeRowModel row) {
		CompanyTaxTypeOption matchingOption = null;
		// Find matching Tax Title
		for (CompanyTaxTypeOption option : taxTypeOptions) {
			// Titles are compared with everything but letters and digits stripped, ignoring case,
			// so "Medicare Tax" matches "medicare-tax"; paid-by must also match ignoring case, and
			// the first such option wins.
			if (row.getTaxTitle().replaceAll("[^a-zA-Z0-9]", "").equalsIgnoreCase(option.getTaxTitle().replaceAll("[^a-zA-Z0-9]", ""))
					&& row.getPaidBy().equalsIgnoreCase(option.getPaidBy())) {
				matchingOption = option;
				break;
			}
		}
		if ( matchingOption == null ) return;

		// Check already used	
		for (CompanyTaxTypeRowModel otherRow : rows) {
			if ( otherRow.getMatched() != null && otherRow.getMatched().getId() == matchingOption.getId()) {
				return;
			}
		}
		row.setMatched(matchingOption);
	}


	@FXML
	void onTaxTypeFileNameAction(ActionEvent event) {

		// Handles a path typed into the field and confirmed with Enter the same way as a browsed
		// file.
		String taxTypeFileName = taxTypeFileNameFld.getText();
		if (taxTypeFileName == null || taxTypeFileName.isEmpty()) {
			return;
		}

		editModel.setTaxTypeFileName(taxTypeFileNameFld.getText());
		
		// Log the file name we are going to load
		logger.info("Tax Type Mapping file name action:[" + taxTypeFileName + "]");

		boolean status = editModel.parseCSVImportFile();
		if (!status) {
			UiService.alert("Failed reading import file", "Error Message: " + editModel.getErrorMsg());
			taxTypeFileNameFld.setText(null);

		} else {
			
			matchRows();
		}

	}

	@Override
	public void saveChanges() {
		// With nothing loaded, nothing is created and the mapping file is left untouched.
		if ( rows == null || rows.size() == 0 ) {
			return;
		}
		List<CompanyTaxTypeEditModel> taxTypesToAdd = new ArrayList<>();
		for (CompanyTaxTypeRowModel row: rows) {
			Integer mappedId = mapping.get(row.getId());
			// Rows whose current mapping is -2 are skipped here and in the second pass below.
			if ( mappedId == null || mappedId != -2 ) {
				// Not interested in non-existing
				CompanyTaxTypeOption matchedOption = row.getMatched();
				// A row with no match, or matched to the blank placeholder, becomes a new tax
				// type; the list keeps row order, which the second pass relies on.
				if (matchedOption == null || Utils.isEmpty(matchedOption.getTaxTitle())) {
					// New tax type
					CompanyTaxTypeEditModel newTaxType = new CompanyTaxTypeEditModel(row.getTaxTitle(), row.getPaidBy());
					taxTypesToAdd.add(newTaxType);
				}
				
			}
		}
		// A one-element array lets the failure-handler lambda set a flag that is read after run().
		final boolean[] addFailed = { false };
		SimpleTaskRunner<Boolean> saveTaxMapTask = SimpleTaskRunner.makeRunner(new CompanyAddTaxTypesOperation(taxTypesToAdd))
				.withTitle("Generating Company Tax Type Codes")
				.withSuccessHandler((r) -> {
					logger.debug("Operation to save tax type mapping succeeded!");
				})
				.withFailureHandler((r) -> {
					logger.error("Operation to save tax type mapping failed?!");
					addFailed[0] = true;
				});
		saveTaxMapTask.run();
		if (addFailed[0]) {
			UiService.alert("Failed saving tax type mapping", "Error Message: the new tax types could not be created.");
			// On failure the mapping is neither updated nor saved.
			return;
		}
		
		// Update map, build ids of new tax types
		int newTaxTypeIx = 0;
		for (CompanyTaxTypeRowModel row: rows) {
			Integer mappedId = mapping.get(row.getId());
			if ( mappedId == null || mappedId != -2 ) {
				CompanyTaxTypeOption matchingOption = row.getMatched();
				if (matchingOption != null && !Utils.isEmpty(matchingOption.getTaxTitle())) {
					mapping.put(row.getId(), matchingOption.getId());
				} else {
					CompanyTaxTypeEditModel nttModel = taxTypesToAdd.get(newTaxTypeIx++);
					mapping.put(row.getId(), nttModel.getId());
				}
			}
		}
		// Saving lets the next import for this company reuse these matches; GLB.init() then runs
		// so global data is rebuilt after the additions.
		MapFileUtils.saveMapToFile(mapping, mappingFilePath);
		GLB.init();
	}

}
