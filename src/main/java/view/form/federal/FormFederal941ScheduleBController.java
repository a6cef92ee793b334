/*
 * Builds, displays and saves the federal 941 Schedule B PDF for a chosen quarter. One
 * Federal941SBFormModel, created at the end of initialize, carries the form state. Choosing a
 * quarter sets it on the model, reloads data and the deposit file, then regenerates the form; the
 * flattened checkbox and the two fill buttons each change one model setting and regenerate. Review
 * Deposit loads an EFTPS deposit file into the model on first use, then opens a review dialog on
 * the same model. Regeneration goes through generatePdfForm, and save and export write the
 * resulting inherited document.
 */
package view.form.federal;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

import log.PrsLogger;

import model.GLB;
import model.form.Federal941SBFormModel;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import pdf.form.federal.PdfFormFederalQuarterly941SB;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

/**
 * Federal Quarterly Tax Report 941 Schedule B
 */
public class FormFederal941ScheduleBController extends AbstractDocumentWin {

	private static PrsLogger logger = PrsLogger.getLogger(FormFederal941ScheduleBController.class);

	@FXML // ResourceBundle that was given to the FXMLLoader
	private ResourceBundle resources;

	@FXML // URL location of the FXML file that was given to the FXMLLoader
	private URL location;

	@FXML // fx:id="federal941SBFormWin"
	private AnchorPane federal941SBFormWin; // Value injected by FXMLLoader

	@FXML
	private ChoiceBox<String> quarterBox;

	@FXML
	private CheckBox flattenedForm;

	@FXML // fx:id="fillAllBtn"
	private Button fillAllBtn; // Value injected by FXMLLoader

	@FXML // fx:id="fillMatchedBtn"
	private Button fillMatchedBtn; // Value injected by FXMLLoader

	@FXML // fx:id="reviewDepositBtn"
	private Button reviewDepositBtn; // Value injected by FXMLLoader

	@FXML // fx:id="saveFormBtn"
	private Button saveFormBtn; // Value injected by FXMLLoader

	private String depositFileName = null;
	private FileInputStream depositStream = null;
	private XSSFWorkbook workbook = null;
	private String quarterName = null;

	/**
	 * Passed to the review dialog and read by every form generation, so it must exist before any
	 * handler runs.
	 */
	private Federal941SBFormModel model = null;

	/**
	 * Cumulative zoom factor that zoomDocumentView multiplies on each call.
	 */
	private float zoomLevel = 1f;

	@FXML
	void onClickReviewDepositButton(MouseEvent event) {
		boolean proceedToReview = true;
		// Once a settlement list exists, the file chooser is skipped and the dialog opens directly
		// on the loaded data.
		if (model.getSettlementList() != null) {
			logger.debug("Settlement list already loaded...");
		} else {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("F941 Deposit File");
			String company = GLB.getCompanyName();
			String defaultWorkFolder = UserSettings.getInstance().getWorkspaceDir() + File.separator + company +
					File.separator + "Forms" + File.separator + "Federal";
			// Looked up under the same "federal_forms" key that the 1099-NEC window uses, with the
			// workspace path as the default.
			defaultWorkFolder = UserPrefUtils.getDirectory("federal_forms", defaultWorkFolder, true);
			File initialDir = new File(defaultWorkFolder);
			// An existing directory is the only kind used as the chooser's start folder; otherwise
			// the chooser keeps its own default.
			if (initialDir.isDirectory()) {
				fileChooser.setInitialDirectory(initialDir);
			}
			fileChooser.setTitle("Select EFTPS deposit file...");
			File selectedFile = fileChooser.showOpenDialog(null);
			if (selectedFile != null) {
				depositFileName = selectedFile.getAbsolutePath();
				logger.info("EFTPS deposit file selected:[" + depositFileName + "]");
				model.setDepositFileName(depositFileName);
				model.readDepositFile();
				// Fill Matched becomes usable only when reading the file produced a settlement
				// list.
				fillMatchedBtn.setDisable(model.getSettlementList() == null);
				// Stores the file's folder, not the file itself, as the next start directory.
				String settlementFolder = selectedFile.getParentFile().getAbsolutePath();
				UserPrefUtils.saveDirectory("federal_forms", settlementFolder, true);
			} else {
				logger.warn("User cancelled selecting EFTPS deposit file...");
				// A cancelled chooser also skips the review dialog, since no deposit data was
				// loaded.
				proceedToReview = false;
			}
		}

		if (proceedToReview) {
			UiService.getInstance().runEditDialog("/view/fxml/FederalDepositReviewDialog.fxml", model);
		}
	}

	@FXML
	void onClickSaveFormButton(MouseEvent event) {

		if (Utils.isEmpty(quarterBox.getValue())) {
			UiService.alert("Error saving form", "Please select a quarter first!");
			return;
		}

		// Built from the model year and the 1-based quarter; for example the 3rd quarter gives
		// F941-SB-<year>-Q3.pdf.
		String outputFileName = "F941-SB-" + model.getYear() + "-Q" + model.getQuarter() + ".pdf";

		String defaultWorkFolder = UserSettings.getInstance().getWorkspaceDir() + File.separator +
				GLB.getCompanyName() + File.separator + "Forms" + File.separator + "Federal";

		String curDir = UserPrefUtils.getDirectory("federal_forms", defaultWorkFolder, true);

		String fileName = UiHelper.promptFileNameToSave(curDir, outputFileName, "PDF Document (*.pdf)", "*.pdf");

		// A cancelled or empty choice leaves the document unsaved and the folder preference
		// unchanged.
		if ((fileName != null) && !fileName.isEmpty()) {
			document.saveDocumentAs(new File(fileName));
			UserPrefUtils.saveDirectory("federal_forms", fileName, true);
		}
	}

	@FXML
	void initialize() {
		assert federal941SBFormWin != null
				: "fx:id=\"federal941SBFormWin\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
		assert fillAllBtn != null
				: "fx:id=\"fillAllBtn\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
		assert fillMatchedBtn != null
				: "fx:id=\"fillMatchedBtn\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
		assert flattenedForm != null
				: "fx:id=\"flattenedForm\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
		assert pg != null
				: "fx:id=\"pg\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
		assert quarterBox != null
				: "fx:id=\"quarterBox\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
		assert reviewDepositBtn != null
				: "fx:id=\"reviewDepositBtn\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";
		assert saveFormBtn != null
				: "fx:id=\"saveFormBtn\" was not injected: check your FXML file 'FormFederal941ScheduleBPane.fxml'.";

		// Item order matters: the selected index plus one becomes the model's quarter, so "3rd
		// Quarter" at index 2 sets quarter 3.
		quarterBox.getItems().addAll("1st Quarter", "2nd Quarter", "3rd Quarter", "4th Quarter");
		quarterBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
			// Acts only when the index actually changes. The order of steps matters: the quarter
			// is set first, then data and the deposit file are reloaded for it, then the current
			// checkbox state is applied, then the form is generated.
			if ((newValue != null) && ((oldValue == null) || (oldValue.intValue() != newValue.intValue() ))) {
				model.setQuarter(newValue.intValue() + 1);
				model.retrieveData();
				model.readDepositFile();
				model.setFlattenedForm(flattenedForm.isSelected());
				generatePdfForm();
			}
		});

		// Before a quarter is picked, toggling only records the flattening setting; afterwards it
		// also regenerates the form.
		flattenedForm.selectedProperty().addListener((observable, oldValue, newValue) -> {
			model.setFlattenedForm(newValue);
			if (!Utils.isEmpty(quarterBox.getValue())) { // generate form only if a quarter is selected
				generatePdfForm();
			}
		});

		// These bindings keep fill-all, review and save unusable until a quarter is chosen. Fill
		// Matched starts disabled and only the deposit review handler enables it.
		fillAllBtn.disableProperty().bind(quarterBox.valueProperty().isNull());
		fillMatchedBtn.setDisable(true);
		reviewDepositBtn.disableProperty().bind(quarterBox.valueProperty().isNull());
		saveFormBtn.disableProperty().bind(quarterBox.valueProperty().isNull());

		// The listeners registered above use this model when they fire, so no quarter or checkbox
		// change may happen before this assignment.
		model = new Federal941SBFormModel();
	}

	@FXML
	void onClickFillAllButton(MouseEvent event) {
		if (Utils.isEmpty(quarterBox.getValue())) {
			UiService.alert("Error filling form", "Please select a quarter first!");
			return;
		}
		// The two fill buttons differ only in the fillMatched flag they set on the model before
		// regenerating.
		model.setFillMatched(false);
		generatePdfForm();
	}

	@FXML
	void onClickFillMatchedButton(MouseEvent event) {
		if (Utils.isEmpty(quarterBox.getValue())) {
			UiService.alert("Error filling form", "Please select a quarter first!");
			return;
		}
		model.setFillMatched(true);
		generatePdfForm();

	}

	private void generatePdfForm() {
		logger.debug("filloutForm() called...");
		// Replaces any previous document with one filled from the model, and the page factory
		// renders each page at the current zoom level.
		closeDocument();
		document = new PdfFormFederalQuarterly941SB().filloutForm(this.model);
		pageCount = document.numPages();
		pg.setPageCount(pageCount);
		pg.setPageFactory((Integer pgIndex)
				-> new ImageView(document.getImage(pgIndex, zoomLevel)));
		initPageBox();
	}

	@Override
	public void zoomDocumentView(float scale) {
		if ((document == null) || (scale <= 0f))
			return;
		// Setting the page factory again after scaling makes the pages re-render at the new
		// cumulative zoom.
		zoomLevel *= scale;
		pg.setPageCount(document.numPages());
		pg.setPageFactory((Integer pgIndex)
				-> new ImageView(document.getImage(pgIndex, zoomLevel)));

	}

	@Override
	public void exportPdfDocument() {
		// Export reuses the save handler with no event, so it too requires a selected quarter.
		onClickSaveFormButton(null);
	}

	@Override
	public boolean[] getEnabledToolbarControls() {
		return new boolean[] {true, true, false, false, true, true, false, false, false};
	}

}
