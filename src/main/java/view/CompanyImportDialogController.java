/*
 * Drives a dialog that imports company records from a CSV file into a new company or into the
 * currently loaded one. A file chosen by browsing or typed into the path field goes through
 * parseImportFile, which asks the edit model to parse it and then shows one mapping row per file
 * column. Each row's combo box is bound to that mapping's field name. The left and right buttons
 * page through data rows to show example values. initDialog must set editModel before the table
 * builds its cells, and saveChanges copies the row range, defaults and overwrite flag into the
 * model before it creates or updates the company.
 */
package view;

import base.FederalCompanyFilingType;
import base.PayPeriod;

import field.CompanyFieldEnum;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import log.PrsLogger;

import model.CompanyImportEditModel;
import model.GLB;
import model.ImportColumnMapping;

import util.Utils;

public class CompanyImportDialogController implements IEditDialog {

	private static PrsLogger logger = PrsLogger.getLogger(CompanyImportDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private DialogPane companyImportDialogPane;

	@FXML
	private TextField importFileName;

	@FXML
	private Button leftBtn;

	@FXML
	private Button rightBtn;

	@FXML
	private TableView<ImportColumnMapping> fieldMappingTable;

	@FXML
	private TableColumn<ImportColumnMapping, Integer> colNumber;

	@FXML
	private TableColumn<ImportColumnMapping, String> fileColumn;

	@FXML
	private TableColumn<ImportColumnMapping, StringProperty> matchedField;

	@FXML
	private TableColumn<ImportColumnMapping, String> exampleValue1;

	@FXML
	private TableColumn<ImportColumnMapping, String> exampleValue2;

	@FXML
	Label errorDetails;

	@FXML
	private TextField firstRowField;

	@FXML
	private TextField lastRowField;

	@FXML
	private ComboBox<String> payFrequencyBox;

	@FXML
	private ComboBox<String> federalCompanyTypeBox;

	@FXML
	private CheckBox overwriteBox;

	/**
	 * One-based number of the data row whose values fill the example columns, which read model row
	 * currentRow - 1; it is -1 until a file parses and again after a failed parse, which turns
	 * both paging handlers into no-ops.
	 */
	private int currentRow = -1;
	
	CompanyImportEditModel editModel;

	@FXML
	void initialize() {
		assert colNumber != null : "fx:id=\"colNumber\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert errorDetails != null : "fx:id=\"errorDetails\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert exampleValue1 != null : "fx:id=\"exampleValue1\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert exampleValue2 != null : "fx:id=\"exampleValue2\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert fieldMappingTable != null : "fx:id=\"fieldMappingTable\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";		
		assert fileColumn != null : "fx:id=\"fileColumn\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";		
		assert firstRowField != null : "fx:id=\"firstRowField\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";				
		assert companyImportDialogPane != null : "fx:id=\"companyImportDialogPane\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert importFileName != null : "fx:id=\"importFileName\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert lastRowField != null : "fx:id=\"lastRowField\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert leftBtn != null : "fx:id=\"leftBtn\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert matchedField != null : "fx:id=\"matchedField\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert federalCompanyTypeBox != null : "fx:id=\"federalCompanyTypeBox\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert payFrequencyBox != null : "fx:id=\"payFrequencyBox\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";
		assert rightBtn != null : "fx:id=\"rightBtn\" was not injected: check your FXML file 'CompanyImportDialog.fxml'.";

		final CompanyImportDialogController controller = this;

		// init table cell
		colNumber.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, Integer>("colNo"));
		fileColumn.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, String>("columnName"));
		exampleValue1.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, String>("exampleValue1"));
		exampleValue2.setCellValueFactory(new PropertyValueFactory<ImportColumnMapping, String>("exampleValue2"));
		// Returns the mapping's own StringProperty wrapped in a binding, so the cell's item is the
		// property itself rather than its current text; the combo box below needs the property to
		// bind to.
		matchedField.setCellValueFactory(features -> {
			StringProperty matchedField = features.getValue().getFieldName();
			return Bindings.createObjectBinding(() -> matchedField);
		});

		// init field mapping column
		matchedField.setCellFactory(ttc -> {
			// Each cell owns one combo box listing the model's fields, so editModel must already
			// be set when rows are first rendered.
			TableCell<ImportColumnMapping, StringProperty> cell = new TableCell<>();
			ComboBox<String> combo = new ComboBox<>(controller.editModel.getFieldList());
			combo.setPrefWidth(180d);
			combo.getStyleClass().add("combo-box-table-cell-transparent");
			combo.setButtonCell(new ImportMappingCell(controller));
			// Cells are reused for different rows, so the binding moves from the old property to
			// the new one; without the unbind, a recycled cell would keep writing its selection
			// into a row it no longer shows.
			cell.itemProperty().addListener((obs, oldProp, newProp) -> {
				if (oldProp != null) {
					combo.valueProperty().unbindBidirectional(oldProp);
				}
				if (newProp != null) {
					combo.valueProperty().bindBidirectional(newProp);
				}
			});
			// Empty cells at the bottom of the table show no combo box.
			cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(combo));
			return cell;
		});

		// disable the buttons
		controller.leftBtn.setDisable(true);
		controller.rightBtn.setDisable(true);
		
		controller.overwriteBox.setSelected(true);

	}

	/**
	 * Initializes the dialog with the import model to edit.
	 * 
	 * @param object
	 *            The object to edit.
	 */
	@Override
	public void initDialog(Object object) {
		// Set the dialog title.
		final Stage dialogStage = (Stage) companyImportDialogPane.getScene().getWindow();
		// The stage comes from the pane's scene, so this must run after the pane is placed in a
		// window.
		dialogStage.setTitle("Import Company");

		// Null or any other argument type gets a fresh model.
		if (object instanceof CompanyImportEditModel) {
			editModel = (CompanyImportEditModel) object;
		} else {
			editModel = new CompanyImportEditModel();
		}

		final Button finishButton = (Button) companyImportDialogPane.lookupButton(ButtonType.FINISH);

		// Finish stays disabled whenever the model's valid flag is false.
		finishButton.disableProperty().bind(editModel.getValid().not());

		payFrequencyBox.setItems(FXCollections.observableArrayList(PayPeriod.getDescriptions()));
		// The first description is the default until the user picks another.
		payFrequencyBox.getSelectionModel().select(0);

		federalCompanyTypeBox
				.setItems(FXCollections.observableArrayList(FederalCompanyFilingType.getFederalCompanyFilingType()));
		federalCompanyTypeBox.getSelectionModel().select(0);
		
	}

	@FXML
	void onBrowseButtonClicked(MouseEvent event) {
		boolean isNewFileSelected = false;

		final CompanyImportDialogController controller = this;

		final FileChooser fc = new FileChooser();

		// title shows the current company, if any
		if (GLB.COMPANY != null) {
			fc.setTitle("Company Import CSV File - " + GLB.COMPANY.getCompanyName());
		} else {
			fc.setTitle("Company Import CSV File ");
		}

		final File defaultDirectory = new File(GLB.getImportFilePath());
		if (defaultDirectory.isDirectory()) {
			fc.setInitialDirectory(defaultDirectory);
		}

		// Passing null opens the chooser with no owner window; a cancelled chooser returns null
		// and leaves the current file and table untouched.
		final File selectedFile = fc.showOpenDialog(null);
		String filePath = "";
		if (selectedFile != null && selectedFile.exists()) {
			filePath = selectedFile.getAbsolutePath();
			// Remembers the chosen folder so the next browse opens there.
			final String path = selectedFile.getParentFile().getAbsolutePath();
			GLB.setImportFilePath(path);
			isNewFileSelected = true;
			logger.info("Import file selected:[" + filePath + "]");
			controller.importFileName.setText(filePath);
			controller.editModel.setImportFileName(filePath);
		}

		if (isNewFileSelected) {
			this.parseImportFile();
		}
	}

	@FXML
	void onLeftButtonClicked(MouseEvent event) {
		// Stops at row 1, and also ignores clicks while currentRow is -1; going from row 3 to 2
		// keeps left enabled and re-enables right only if row 3 is still below the row count.
		if (currentRow > 1) {
			currentRow--;
			if (currentRow == 1) {
				leftBtn.setDisable(true);
			}
			if (currentRow + 1 < editModel.getNumberOfRows()) {
				rightBtn.setDisable(false);
			} else {
				rightBtn.setDisable(true);
			}
			editModel.setExampleValues(currentRow - 1);
			fieldMappingTable.refresh();

		}
	}

	@FXML
	void onRightButtonClicked(MouseEvent event) {
		// The move is allowed only while currentRow + 1 stays below the row count; with 5 rows,
		// moving 3 to 4 makes 4 + 1 >= 5 true and disables right, so row 4 is the highest
		// reachable.
		if (currentRow > 0 && currentRow + 1 < editModel.getNumberOfRows()) {
			currentRow++;
			if (currentRow + 1 >= editModel.getNumberOfRows()) {
				rightBtn.setDisable(true);
			}
			leftBtn.setDisable(false);
			editModel.setExampleValues(currentRow - 1);
			fieldMappingTable.refresh();
		}
	}

	@FXML
	void onPayTypeMappingButtonClicked(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/PayTypeMappingDialog.fxml", null);
		// reload global variables after save/update
		GLB.init();

	}

	@FXML
	void onTaxTypeMappingButtonClicked(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/TaxTypeMappingDialog.fxml", null);
		// reload global variables after save/update
		GLB.init();
	}

	@FXML
	void onImportFileNameAction(ActionEvent event) {
		final String fileName = importFileName.getText();
		// A blank path is ignored and the model keeps whatever file name it had.
		if (fileName == null || fileName.isEmpty()) {
			return;
		} else {
			editModel.setImportFileName(fileName);
			logger.info("Import file name action:[" + fileName + "]");
			parseImportFile();
		}
	}

	private void parseImportFile() {
		// read the CSV file
		if (!editModel.parseCSVImportFile()) {
			// The table keeps any mapping rows from an earlier successful parse; only paging is
			// reset.
			currentRow = -1;
			UiService.alert("Error Importing Company: {}", editModel.getErrorMsg());
		} else {
			// init table cell
			fieldMappingTable.setItems(editModel.getMappingList());
			if (editModel.getNumberOfRows() > 0) {
				// A new file always restarts paging at row 1 and pre-fills the row range with 1 to
				// the row count.
				this.currentRow = 1;
				firstRowField.setText("1");
				lastRowField.setText("" + editModel.getNumberOfRows());

			}
			// With 2 rows, starting at row 1 gives 1 + 1 < 2 as false, so no next row is reachable
			// and right stays disabled.
			rightBtn.setDisable(editModel.getNumberOfRows() <= 2);
		}
	}

	/**
	 * Called when the user clicks Finish; imports the records into the current or a new company.
	 * 
	 */
	@Override
	public void saveChanges() {
		// A typed start or end row is applied only if it lies between 1 and the row count;
		// otherwise the model keeps its own value.
		int startNum = Utils.stringToInt(firstRowField.getText());
		if (startNum > 0 && startNum <= editModel.getNumberOfRows()) {
			editModel.setStartRow(startNum);
		}
		int endNum = Utils.stringToInt(lastRowField.getText());
		if (endNum > 0 && endNum <= editModel.getNumberOfRows()) {
			editModel.setEndRow(endNum);
		}
		editModel.setDefaultPayFrequency(payFrequencyBox.getValue());
		editModel.setDefaultCompanyFilingType(federalCompanyTypeBox.getValue());
		editModel.setOverwrite(overwriteBox.isSelected());
		// check the Company related fields
		if(GLB.COMPANY ==  null || 			
			(editModel.getCompanyName() != null && 
					!editModel.getCompanyName().equalsIgnoreCase(GLB.getCompanyName()))) {
				// check if the Company Name field is imported.
				if(CompanyFieldEnum.CompanyName.getMappedCol()<0) {
					// Reached when no company is loaded, or the imported company name differs from
					// the loaded one ignoring case, and no file column is mapped to the company
					// name field; nothing is imported.
					UiService.alert("Company Import Error", "Cannot Import - Company name needed");
				}else {	
					// create a Company and import all the records.
					editModel.createCompany();
					// The counts are read after createCompany returns, so they report that run.
					UiService.notify("Company Create Completed", "Successfully loaded records: " + editModel.getSuccessRows() + ", failed records: " + editModel.getFailureRows());
				}
		}else {
			// update the current Company and import records
			editModel.updateCompany();
			// Taken when a company is loaded and the imported name is null or equal to it ignoring
			// case, so records go into the loaded company.
			UiService.notify("Company Update Completed - " + GLB.getCompanyName(), 
					"Successfully loaded records: " + editModel.getSuccessRows() + ", failed records: " + editModel.getFailureRows());
		}
	}
}
