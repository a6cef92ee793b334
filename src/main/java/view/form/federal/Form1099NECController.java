/*
 * Lists the vendors with payment sums for the 1099-NEC form over the year from Utils.YEARSTART to
 * Utils.YEAREND, lets the user narrow them by name and vendor ID, and renders the narrowed set as
 * a PDF. initialize loads the list once into vendorItems, wraps it in filteredVendors and binds
 * that to the list view. The listeners on the two text fields replace the filter predicate, and
 * the ID listener also rebuilds idRanges, which matchesFilter reads. generateForm builds the PDF
 * from filteredVendors, so the form holds exactly the vendors currently shown. Zoom and export act
 * on the document inherited from AbstractDocumentWin.
 */
package view.form.federal;

import dbaccess.DbService;

import entity.VendorPaymentSumDTO;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.util.Pair;

import log.PrsLogger;

import model.GLB;

import pdf.form.federal.PdfForm1099NEC;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class Form1099NECController extends AbstractDocumentWin {

	private static PrsLogger logger = PrsLogger.getLogger(Form1099NECController.class);

	@FXML // ResourceBundle that was given to the FXMLLoader
	private ResourceBundle resources;

	@FXML // URL location of the FXML file that was given to the FXMLLoader
	private URL location;

	@FXML // fx:id="filterByIdFld"
	private TextField filterByIdFld; // Value injected by FXMLLoader

	@FXML // fx:id="filterByNameFld"
	private TextField filterByNameFld; // Value injected by FXMLLoader

	@FXML // fx:id="form1099NECWin"
	private AnchorPane form1099NECWin; // Value injected by FXMLLoader

	@FXML // fx:id="saveFormBtn"
	private Button saveFormBtn; // Value injected by FXMLLoader

	@FXML // fx:id="vendorListView"
	private ListView<VendorPaymentSumDTO> vendorListView; // Value injected by FXMLLoader

	private List<VendorPaymentSumDTO> vendorList = null;

	private ObservableList<VendorPaymentSumDTO> vendorItems = null;

	/**
	 * Live view over vendorItems that both the list view and generateForm read, so changing its
	 * predicate changes what is shown and what gets printed.
	 */
	private FilteredList<VendorPaymentSumDTO> filteredVendors = null;


	/**
	 * Inclusive start and end vendor ID pairs parsed from filterByIdFld. When it is null or empty,
	 * no ID restriction applies.
	 */
	private List<Pair<Integer, Integer>> idRanges = null;

	/**
	 * Cumulative zoom factor: each zoomDocumentView call multiplies it, so two calls with 1.25
	 * give 1.5625.
	 */
	private float zoomLevel = 1f;

	@FXML
	void onClickGenerateFormButton(MouseEvent event) {

		// Checks the filtered view rather than the full list, because the form is built only from
		// vendors that pass the current filters.
		if ((filteredVendors == null) || (filteredVendors.size() == 0)) {
			UiService.alert("Empty vendor list", "No form to generate.");
			return;
		}

		generateForm();

	}

	@FXML // This method is called by the FXMLLoader when initialization is complete
	void initialize() {
		assert filterByIdFld != null
				: "fx:id=\"filterByIdFld\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
		assert filterByNameFld != null
				: "fx:id=\"filterByNameFld\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
		assert form1099NECWin != null
				: "fx:id=\"form1099NECWin\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
		assert pg != null
				: "fx:id=\"pg\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
		assert saveFormBtn != null
				: "fx:id=\"saveFormBtn\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";
		assert vendorListView != null
				: "fx:id=\"vendorListView\" was not injected: check your FXML file 'Form1099NECPane.fxml'.";

		vendorList = DbService.getInstance().findVendorPaymentSum("1099-NEC", Utils.YEARSTART, Utils.YEAREND);
		logger.info("vendor records={}", vendorList != null ? vendorList.size() : 0); // Log the number of records

		vendorItems = FXCollections.observableArrayList(vendorList);

		filteredVendors = new FilteredList<>(vendorItems, dto -> true); // default: show everything

		vendorListView.setItems(filteredVendors); // Bind ListView to the filtered list
		vendorListView.setCellFactory(new Form1099NecCellFactory(this));

		// Lists of 1 to 9 vendors are rendered at once, while an empty list or one of 10 or more
		// waits for the generate button.
		if ((vendorList != null) && (vendorList.size() > 0) && (vendorList.size() < 10))
			generateForm();

		// A name edit only swaps the predicate, and the ID ranges from the last ID edit stay in
		// force because matchesFilter reads idRanges.
		filterByNameFld.textProperty().addListener((obs, oldText, newText) -> {
			logger.debug("name entered [" + newText + "]");
			filteredVendors.setPredicate(dto -> matchesFilter(dto, newText));
			UiService.getInstance().setCenterLabel(filteredVendors.size() + " records");
		});

		filterByIdFld.textProperty().addListener((obs, oldText, newText) -> {
			logger.debug("Id entered [" + newText + "]");
			String idText = newText;
			// A fresh list on every edit, so ranges parsed from earlier text never linger.
			idRanges = new ArrayList<>();
			if (!Utils.isEmpty(idText)) {
				// Accepts comma-separated entries, each a single ID or a low-high range; for
				// example "5,10-12" yields (5,5) and (10,12).
				String[] idList = idText.split(",");
				for (String id: idList) {
					String[] ids = id.split("-");
					// Parsing stops at the first bad entry but keeps the ranges already added, so
					// "5,x,7" filters by ID 5 only.
					if (ids.length > 2) {
						logger.warn("Invalid ID range: [{}]", idText);
						break;
					}
					if (ids.length == 1) {
						if (Utils.isPositiveInteger(ids[0])) {
							Integer i = Integer.parseInt(ids[0]);
							Pair<Integer, Integer> pairs = new Pair<>(i, i);
							idRanges.add(pairs);
						} else {
							logger.warn("Invalid ID range: [{}]", idText);
							break;
						}
					} else {
						if (Utils.isPositiveInteger(ids[0]) && Utils.isPositiveInteger(ids[1])) {
							Integer i1 = Integer.parseInt(ids[0]);
							Integer i2 = Integer.parseInt(ids[1]);
							Pair<Integer, Integer> pairs = new Pair<>(i1, i2);
							idRanges.add(pairs);
						} else {
							logger.warn("Invalid ID range: [{}]", idText);
							break;
						}
					}
				}
			}
			// Reapplies the predicate with the current name text so that the name and ID filters
			// combine.
			filteredVendors.setPredicate(dto -> matchesFilter(dto, filterByNameFld.getText()));
			UiService.getInstance().setCenterLabel(filteredVendors.size() + " records");
		});

	}

	/**
	 * Both criteria must hold. A one-word filter matches the start of the last name or the company
	 * name, ignoring case. Two or more words are read as first name then last name, so "jo sm"
	 * matches John Smith, and any words after the second are ignored.
	 */
	private boolean matchesFilter(VendorPaymentSumDTO dto, String filterText) {
		boolean nameMatch = false;
		if (Utils.isEmpty(filterText)) {
			nameMatch = true;
		} else {
			String[] nameList = filterText.split(" ");
			if (nameList.length == 1) {
				nameMatch = (!Utils.isEmpty(dto.getLastName()) && Utils.startsWithIgnoreCase(dto.getLastName(), nameList[0])) ||
						(!Utils.isEmpty(dto.getCompanyName()) && Utils.startsWithIgnoreCase(dto.getCompanyName(), nameList[0]));
			} else if (nameList.length > 1) { // only the first 2
				nameMatch = (!Utils.isEmpty(dto.getLastName()) && !Utils.isEmpty(dto.getFirstName())) &&
						Utils.startsWithIgnoreCase(dto.getLastName(), nameList[1]) &&
						Utils.startsWithIgnoreCase(dto.getFirstName(), nameList[0]);
			}
		}
		// With no ranges every ID passes; otherwise the ID must fall inside at least one inclusive
		// range, so ID 11 passes (10,12) but ID 13 does not.
		boolean idMatches = Utils.isEmpty(this.idRanges);
		if (!Utils.isEmpty(idRanges)) {
			int id = dto.getVendorId();
			for (Pair<Integer, Integer> pair: idRanges) {
				if (id < pair.getKey() || id > pair.getValue()) {
					continue;
				}
				idMatches = true;
				break;
			}
		}
		return nameMatch && idMatches;
	}

	@Override
	public void zoomDocumentView(float scale) {
		// Ignored until a form exists, and for non-positive scales, which would zero or flip the
		// cumulative zoom.
		if ((document == null) || (scale <= 0f))
			return;
		zoomLevel *= scale;
		// Setting the page factory again makes the pages render at the new zoom level.
		pg.setPageCount(document.numPages());
		pg.setPageFactory((Integer pgIndex)
				-> new ImageView(document.getImage(pgIndex, zoomLevel)));
	}

	@Override
	public void exportPdfDocument() {
		if (document == null) {
			logger.warn("Clicked save form button while quarter box is empty...");
			UiService.alert("Error saving form", "Please generate the form first!");
			return;
		}

		String outputFileName = "Form1099-NEC 2026.pdf";

		String defaultWorkFolder = UserSettings.getInstance().getWorkspaceDir() + File.separator +
				GLB.getCompanyName() + File.separator + "Forms" + File.separator + "Federal";

		// The folder is looked up under the "federal_forms" preference key, with the workspace
		// path as the default, and a successful save below updates that key.
		String curDir = UserPrefUtils.getDirectory("federal_forms", defaultWorkFolder, true);

		String fileName = UiHelper.promptFileNameToSave(curDir, outputFileName, "PDF Document (*.pdf)", "*.pdf");

		// A cancelled or empty choice leaves the document unsaved and the preference unchanged.
		if ((fileName != null) && !fileName.isEmpty()) {
			document.saveDocumentAs(new File(fileName));
			UserPrefUtils.saveDirectory("federal_forms", fileName, true);
		}

	}

	@Override
	public boolean[] getEnabledToolbarControls() {
		return new boolean[] {true, true, false, false, true, true, true, true, true};
	}

	private void generateForm() {
		// Closes the previous document before building a new one. If filloutForm throws an
		// IOException, document is not reassigned and an alert is shown instead.
		closeDocument();
		PdfForm1099NEC form1099NEC = new PdfForm1099NEC(filteredVendors);
		try {
			document = form1099NEC.filloutForm();
			pageCount = document.numPages();
			pg.setPageCount(pageCount);
			pg.setPageFactory((Integer pgIndex)
					-> new ImageView(document.getImage(pgIndex, zoomLevel)));
			initPageBox();
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
			UiService.alert("Error processing file", "Failed to open or fill document - 1099-NEC");
		}
	}

}
