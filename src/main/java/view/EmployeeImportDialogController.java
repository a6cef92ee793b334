/*
 * Drives a JavaFX dialog that imports Employee or EmployeePayType records from a CSV file. The
 * user picks a record type and a file; EmployeeImportEditModel parses the file into a list of
 * column mappings shown in the table, where each row's matched field is edited through a combo box
 * bound both ways to that mapping's StringProperty. The left and right buttons step a preview row
 * through the parsed data and refresh the example values. initDialog creates importModel, which
 * every handler and the matched-field cell factory dereference, so it must run before any of them.
 * saveChanges passes the row range and defaults to the model, runs it as a task, reports the
 * counts and can open a results review dialog.
 */
package view;

import base.FilingStatus;
import base.PayPeriod;

import field.EmployeeFieldEnum;
import field.EmployeePayTypeFieldEnum;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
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

import model.EmployeeImportEditModel;
import model.GLB;
import model.ImportColumnMapping;

import task.SimpleTaskRunner;

import util.Utils;

public class EmployeeImportDialogController implements IEditDialog{
	private static PrsLogger logger = PrsLogger.getLogger(EmployeeImportDialogController.class);

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML //  fx:id="colNumber"
    private TableColumn<ImportColumnMapping, Integer> colNumber; // Value injected by FXMLLoader

    @FXML //  fx:id="importEmployeeDialogPane"	
	private DialogPane importEmployeeDialogPane; // Value injected by FXMLLoader

    @FXML //  fx:id="errorDetails"
    Label errorDetails; // Value injected by FXMLLoader

    @FXML //  fx:id="exampleValue1"
    private TableColumn<ImportColumnMapping, String> exampleValue1; // Value injected by FXMLLoader

    @FXML //  fx:id="exampleValue2"
    private TableColumn<ImportColumnMapping, String> exampleValue2; // Value injected by FXMLLoader

	@FXML //  fx:id="fieldMappingTable"
	private TableView<ImportColumnMapping> fieldMappingTable; // Value injected by FXMLLoader

    @FXML //  fx:id="fileColumn"
    private TableColumn<ImportColumnMapping, String> fileColumn; // Value injected by FXMLLoader

    @FXML //  fx:id="firstRowField"
    private TextField firstRowField; // Value injected by FXMLLoader

    @FXML //  fx:id="importFileName"
    private TextField importFileName; // Value injected by FXMLLoader

    @FXML //  fx:id="lastRowField"
    private TextField lastRowField; // Value injected by FXMLLoader

    @FXML //  fx:id="leftBtn"
    private Button leftBtn; // Value injected by FXMLLoader

    @FXML //  fx:id="matchedField"
    private TableColumn<ImportColumnMapping, StringProperty> matchedField; // Value injected by FXMLLoader

    @FXML //  fx:id="payFrequencyBox"
    private ComboBox<String> payFrequencyBox; // Value injected by FXMLLoader

    @FXML //  fx:id="filingStatusBox"
    private ComboBox<String> filingStatusBox; // Value injected by FXMLLoader

    @FXML //  fx:id="rightBtn"
	private Button rightBtn; // Value injected by FXMLLoader

    @FXML //  fx:id="recordTypeChoice"
	private ComboBox<String> recordTypeChoice; // Value injected by FXMLLoader

	/**
	 * Created in initDialog and reset by init() on each record type change; it holds the field
	 * list, the parsed mappings and the validity flag, and is itself the task that saveChanges
	 * runs.
	 */
	EmployeeImportEditModel importModel;
	/**
	 * Filled by the task's success or failure handler and read in saveChanges right after run()
	 * returns.
	 */
	private List<ImportResult> importResults;

	/**
	 * 1-based number of the data row whose values fill the example columns; -1 means no file has
	 * been parsed successfully, which stops both navigation handlers.
	 */
	private int      previewRow = -1;
    
    @FXML
    void initialize() {
        assert colNumber != null : "fx:id=\"colNumber\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert errorDetails != null : "fx:id=\"errorDetails\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert exampleValue1 != null : "fx:id=\"exampleValue1\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert exampleValue2 != null : "fx:id=\"exampleValue2\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert fieldMappingTable != null : "fx:id=\"fieldMappingTable\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert fileColumn != null : "fx:id=\"fileColumn\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert firstRowField != null : "fx:id=\"firstRowField\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert importEmployeeDialogPane != null : "fx:id=\"importEmployeeDialogPane\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert importFileName != null : "fx:id=\"importFileName\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert lastRowField != null : "fx:id=\"lastRowField\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert leftBtn != null : "fx:id=\"leftBtn\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert matchedField != null : "fx:id=\"matchedField\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert filingStatusBox != null : "fx:id=\"filingStatusBox\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert payFrequencyBox != null : "fx:id=\"payFrequencyBox\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";
        assert rightBtn != null : "fx:id=\"rightBtn\" was not injected: check your FXML file 'EmployeeImportDialog.fxml'.";

        // Initialize your logic here: all @FXML variables will have been injected
		colNumber.setCellValueFactory(new PropertyValueFactory<>("colNo"));
		fileColumn.setCellValueFactory(new PropertyValueFactory<>("columnName"));
		exampleValue1.setCellValueFactory(new PropertyValueFactory<>("exampleValue1"));
		exampleValue2.setCellValueFactory(new PropertyValueFactory<>("exampleValue2"));
		// The cell value is the mapping's StringProperty object itself, not its text, so the cell
		// factory can bind a combo box to it and edits go straight back into the mapping.
		matchedField.setCellValueFactory(cellData -> {
			StringProperty property = cellData.getValue().getFieldName();

			return Bindings.createObjectBinding(() -> property);
		});

		// The factory only builds cells later, and each cell reads importModel.getFieldList() when
		// it is built, so no cell may be created before initDialog sets importModel.
		configureMatchedFieldCells();
		
		// disable navigation buttons until a file is loaded
		leftBtn.setDisable(true);
		rightBtn.setDisable(true);
		
		// select Employee record type
		recordTypeChoice.setItems(FXCollections.observableArrayList("Employee", "EmployeePayType"));
		// Index 0 is Employee and index 1 is EmployeePayType, matching the switch in
		// onSelectRecordTypeAction.
		recordTypeChoice.getSelectionModel().selectFirst();
    }

	@Override
	public void initDialog(Object type) {
		// A non-empty String argument locks the dialog to pay type import and is also added to the
		// window title.
		String nodeName = "";
		if(type != null && type instanceof String){
			nodeName = (String) type;
		}
		
		String title = "Import Employee " + nodeName + " (" + GLB.COMPANY.getCompanyName() + ")";
		Stage stage = (Stage) importEmployeeDialogPane.getScene().getWindow();
		stage.setTitle(title);

		
		importModel = new EmployeeImportEditModel();

		// disable FINISH button when validation fails
		Button finishBtn = (Button) importEmployeeDialogPane.lookupButton(ButtonType.FINISH);
		// Finish stays disabled for as long as the model's valid property is false.
		finishBtn.disableProperty().bind(importModel.getValid().not());
		
		// initialize comboboxes
		payFrequencyBox.setItems(FXCollections.observableArrayList(PayPeriod.getDescriptions()));
		filingStatusBox.setItems(FXCollections.observableArrayList(FilingStatus.getFederalFilingStatus()));

		// set default pay frequency
		if(!Utils.isEmpty(GLB.COMPANY.getPayFrequency())){
			payFrequencyBox.setValue(GLB.COMPANY.getPayFrequency());
		}
		
		// With a node name, the record type is forced to index 1, the choice is locked, and the
		// handler is called directly so the pay type field list is loaded.
		if(!Utils.isEmpty(nodeName)){
			recordTypeChoice.getSelectionModel().select(1);
			recordTypeChoice.setDisable(true);
			onSelectRecordTypeAction(null);
		}
	}

    @FXML
    void onSelectRecordTypeAction(ActionEvent event) {
		// Clearing the file name, the model and the table means no mappings from the previous
		// record type survive a switch.
		importFileName.setText(null);

    	importModel.init();
    	fieldMappingTable.setItems(null);
    	
		int idx = recordTypeChoice.getSelectionModel().getSelectedIndex();
    	// Any other index, such as -1 with nothing selected, sets no field list, leaving whatever
    	// init() left.
    	switch(idx){
    	case 0:
    		importModel.setFieldList(EmployeeFieldEnum.getDescs());
    		importModel.setRecordType("Employee");
    		break;
    	case 1:
    		importModel.setFieldList(EmployeePayTypeFieldEnum.getDescs());
    		importModel.setRecordType("EmployeePayType");
    		break;
    	}
    	
		// The cell factory is set again so that new cells build their combo boxes from the field
		// list just chosen.
		configureMatchedFieldCells();
    }

	private void configureMatchedFieldCells() {

		matchedField.setCellFactory(list -> {
			// A raw TableCell is used because its item is the StringProperty, not a displayable
			// value.
			TableCell tableCell = new TableCell();

			// setting up the ComboCell
			ComboBox<String> comboBox = new ComboBox<String>(importModel.getFieldList());
			comboBox.setPrefWidth(180);
			comboBox.getStyleClass().add("combo-box-table-cell-transparent");
			comboBox.setButtonCell(new EmployeeImportCell(this));
			// pick up oldValue and newValue
			tableCell.itemProperty().addListener((observable, oldValue, newValue) -> {
				if (oldValue != null)
					comboBox.valueProperty().unbindBidirectional((StringProperty) oldValue);
				if (newValue != null)
					comboBox.valueProperty().bindBidirectional((StringProperty) newValue);
			});

			// Empty cells show no combo box; filled cells show the one built for this cell.
			tableCell.graphicProperty().bind(
					Bindings.when(tableCell.emptyProperty()).then((Node) null).otherwise(comboBox));

			return tableCell;
		});

	}

    @FXML
    void onBrowseButtonClicked(MouseEvent event) {
		String fileName = null;

		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Employee Information File - " + GLB.COMPANY.getCompanyName());
		// set initial directory
		File importDir = new File(GLB.getImportFilePath());
		if (importDir.isDirectory()) {
			fileChooser.setInitialDirectory(importDir);
		}

		File file = fileChooser.showOpenDialog(null);
		// A cancelled chooser returns null and the current file is left unchanged.
		if (file == null || !file.exists())
			return;

		if (file != null && file.exists()){
			fileName = file.getAbsolutePath();
			
			// Stores the file's folder so the next browse starts there.
			GLB.setImportFilePath(file.getParentFile().getAbsolutePath());

			logger.info("Import file selected:[" + fileName + "]");
		}

		importFileName.setText(fileName);
		importModel.setImportFileName(fileName);
		
		reloadImportFile();
    }

	@FXML
	void onLeftButtonClicked(MouseEvent event) {
		
		// Row 1 is the lowest preview row. Example with 5 rows: stepping back from 4 to 3 gives
		// 3+1 < 5, so right is enabled again, and reaching 1 disables left.
		if(previewRow > 1){
			previewRow--;
			if(previewRow == 1)
				leftBtn.setDisable(true);
			if(previewRow+1 < importModel.getNumberOfRows())
				rightBtn.setDisable(false);
			else
				rightBtn.setDisable(true);

			// The model's example values take a 0-based index, one less than previewRow.
			importModel.setExampleValues(previewRow - 1);
				
			fieldMappingTable.refresh();
		}
	}

    @FXML
    void onRightButtonClicked(MouseEvent event) {

		// previewRow can reach at most getNumberOfRows()-1. With 5 rows it can move from 3 to 4,
		// after which 4+1 >= 5 disables right.
		if(previewRow > 0 && previewRow+1 < importModel.getNumberOfRows()){
			previewRow++;
			if(previewRow + 1 >= importModel.getNumberOfRows())
				rightBtn.setDisable(true);
			leftBtn.setDisable(false);

			importModel.setExampleValues(previewRow - 1);
				
			fieldMappingTable.refresh();
		}

    }
    
    @FXML
    void onImportFileNameAction(ActionEvent event) {
    	String fileName;
    	
    	fileName = importFileName.getText();
    	
    	// An empty or null field does nothing, so the previously loaded file stays in place.
    	if(fileName == null || fileName.isEmpty())
    		return;
    	
    	importModel.setImportFileName(fileName);
    	
		logger.info("Import file name action:[" + fileName + "]");
    	
    	reloadImportFile();

    }
    
    private void reloadImportFile(){
		// On a parse failure previewRow goes back to -1 so the navigation handlers do nothing, and
		// the model's error message is shown.
		if (!(importModel.parseCSVImportFile())) {
			previewRow = -1;
			UiService.alert("Error Importing Employees",importModel.getErrorMsg());
			return;
		}
    	
		fieldMappingTable.setItems(importModel.getMappingList());
		
    	// The row range fields default to the full range, 1 to the row count.
    	if(importModel.getNumberOfRows() > 0){
    		previewRow = 1;
    		firstRowField.setText("1");
    		lastRowField.setText("" + importModel.getNumberOfRows());
    	}
    	// Right is enabled only with more than 2 rows, since previewRow starts at 1 and stops at
    	// rows-1; with 2 rows there is nowhere to move.
    	if(importModel.getNumberOfRows() > 2)
    		rightBtn.setDisable(false);
    	else
    		rightBtn.setDisable(true);
    }
    
    /* 
     * (non-Javadoc)
     * @see view.IEditDialog#saveChanges()
     */
	@Override
	public void saveChanges() {
		int startRow, endRow;
		
		// Only values from 1 to the row count are passed on; anything else leaves the model's own
		// start row, and the end row below works the same way.
		startRow = Utils.stringToInt(firstRowField.getText());
		if(startRow > 0 && startRow <= importModel.getNumberOfRows())
			importModel.setStartRow(startRow);

		endRow = Utils.stringToInt(lastRowField.getText());
		if(endRow > 0 && endRow <= importModel.getNumberOfRows())
			importModel.setEndRow(endRow);

		// These defaults go to the model as chosen and may be null if the user picked nothing.
		importModel.setDefaultPayFrequency(payFrequencyBox.getValue());
		importModel.setDefaultFilingStatus(filingStatusBox.getValue());
		
		// The model runs as the task; the success and failure handlers both store the returned
		// result list so it can be reviewed either way.
		SimpleTaskRunner.makeRunner(importModel)
			.withTitle("Importing Employees")
			.withSuccessHandler(results -> {
				logger.debug("Operation to import employees succeeded!");
				importResults = results;
			})
			.withFailureHandler(failedTask -> {
				logger.error("Operation to generate employees failed!");
                importResults = failedTask.getValue();
			})
		.run();

		boolean isReviewResult = false;
		String msgTitle = "Employee Import Completed";
		// With no results there is nothing to review, so a plain notice shows the success and
		// failure counts; otherwise the user is asked whether to open the review.
		if(importResults == null || importResults.size() == 0){
			UiService.notify(msgTitle, "Successfully loaded records: " + importModel.getSuccessRows() + ", failed records: " + importModel.getFailureRows());
		}else{
			isReviewResult = UiService.confirm(msgTitle, "Successfully loaded records: " + importModel.getSuccessRows() + ", failed records: " + importModel.getFailureRows() + ". Do you want to review results?");
		}
		
		// The review dialog receives the same result list gathered from the task.
		if(isReviewResult)
			UiService.getInstance().runEditDialog("/view/fxml/ImportResultDialog.fxml", importResults, "/graphics/icon-import.png");
		
		// reload employee table
		UiService.getInstance().reloadTableWin();
	}

}
