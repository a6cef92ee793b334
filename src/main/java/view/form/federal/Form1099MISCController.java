/*
 * Drives the 1099-MISC window. It loads vendor payment totals for the year range and lists them in
 * a filterable ListView. It fills a PDF 1099-MISC for the vendors currently shown, and lets the
 * user zoom, export the PDF or open the e-file dialog. The name and ID filter fields both set the
 * FilteredList predicate to matchesFilter, which combines the typed name with the idRanges parsed
 * from the ID field, so a change to either field re-applies both criteria. generateForm reads the
 * filtered list and the three copy check boxes, and renders the result through the inherited page
 * control and document.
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

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.util.Pair;

import log.PrsLogger;

import model.GLB;

import pdf.form.federal.PdfForm1099MISC;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class Form1099MISCController extends AbstractDocumentWin {

    private static PrsLogger logger = PrsLogger.getLogger(Form1099MISCController.class);

    @FXML private ResourceBundle resources;

    @FXML private URL location;

    @FXML private CheckBox copy1Box;

    @FXML private CheckBox copy2Box;

    @FXML private CheckBox copyBBox;

    @FXML private TextField filterByIdFld;

    @FXML private TextField filterByNameFld;

    @FXML private AnchorPane form1099MISCWin;

    @FXML private Button generateFormBtn;

    @FXML private Button EFileBtn;

    @FXML private ListView<VendorPaymentSumDTO> vendorListView;

    /**
     * All rows are loaded in initialize. observableVendors wraps them, and filteredVendors is what
     * the list, the buttons and generateForm see.
     */
    private List<VendorPaymentSumDTO> vendors = null;
    private ObservableList<VendorPaymentSumDTO> observableVendors = null;
    private FilteredList<VendorPaymentSumDTO> filteredVendors = null;
    /**
     * Inclusive [low, high] vendor ID ranges from the ID filter; null or empty means no ID
     * restriction.
     */
    private List<Pair<Integer, Integer>> idRanges = null;

    /**
     * The cumulative zoom factor used when rendering pages; zoomDocumentView multiplies it.
     */
    private float zoom = 1.0f;


    @FXML
    void onClickGenerateFormButton(MouseEvent event) {
        generateForm();
    }

    @FXML
    void onClick1099EFileButton(MouseEvent event) {
        // This is the FXML file named in EFile1099DialogController's injection checks; the dialog
        // is opened with a null argument.
        String resourcePath = "/view/fxml/EFile1099SubmitDialog.fxml";
        String iconPath = "/graphics/icon-preview.png";
        UiService.getInstance().runEditDialog(resourcePath, null, iconPath);
    }

    /**
     * This method is invoked by the FXMLLoader when initialization of FXML file is completed
     */
    @FXML
    void initialize() {
        assert copy1Box != null : "fx:id=\"copy1Box\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert copy2Box != null : "fx:id=\"copy2Box\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert copyBBox != null : "fx:id=\"copyBBox\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert filterByIdFld != null : "fx:id=\"filterByIdFld\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert filterByNameFld != null : "fx:id=\"filterByNameFld\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert form1099MISCWin != null : "fx:id=\"form1099MISCWin\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert generateFormBtn != null : "fx:id=\"generateFormBtn\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";
        assert vendorListView != null : "fx:id=\"vendorListView\" was not injected: check your FXML file 'Form1099MISCPane.fxml'.";

        final Form1099MISCController controller = this;

        // retrieve all vendor payment info
        String formName = "1099-MISC";
        // Loads per-vendor payment totals for the 1099-MISC form between Utils.YEARSTART and
        // Utils.YEAREND. The log line reports 0 when the result is null.
        vendors = DbService.getInstance().findVendorPaymentSum(formName, Utils.YEARSTART, Utils.YEAREND);
        logger.info("vendor records={}", vendors != null ? vendors.size() : 0);

        // load vendors to ListView
        controller.observableVendors = FXCollections.observableArrayList(controller.vendors);
        // Starts with an accept-all predicate, so every vendor shows until a filter is typed.
        controller.filteredVendors = new FilteredList<>(controller.observableVendors, vendorPayment -> true);
        controller.vendorListView.setItems(controller.filteredVendors);
        controller.vendorListView.setCellFactory(new Form1099MiscCellFactory(controller));

        // A form is generated at once only for 1 to 9 vendors; larger lists wait for the user to
        // filter or click Generate.
        if (controller.vendors != null && controller.vendors.size() > 0 && controller.vendors.size() < 10) {
            controller.generateForm();
        }

        // disable/enable buttons
        controller.generateFormBtn.disableProperty().bind(Bindings.isEmpty(controller.filteredVendors));
        // Both buttons are disabled whenever the filters leave no vendor.
        controller.EFileBtn.disableProperty().bind(Bindings.isEmpty(controller.filteredVendors));

        // checkbox listener
        controller.copy1Box.selectedProperty().addListener((observable, oldValue, newValue) -> generateForm());
        // Toggling any copy box regenerates the form with the new set of copies.
        controller.copy2Box.selectedProperty().addListener((observable, oldValue, newValue) -> generateForm());
        controller.copyBBox.selectedProperty().addListener((observable, oldValue, newValue) -> generateForm());

        // search by name listener
        controller.filterByNameFld.textProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("name entered [" + newValue + "]");

            // Name filtering uses the new text directly, and the current idRanges are applied in
            // the same pass.
            controller.filteredVendors.setPredicate(vendorPayment -> matchesFilter(vendorPayment, newValue));
            UiService.getInstance().setCenterLabel(controller.filteredVendors.size() + " records");
        });

        // search by ID listener
        controller.filterByIdFld.textProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("Id entered [" + newValue + "]");
            String idCriteria = newValue;
            final Form1099MISCController dialog = this;

            // parse ID criteria to list of ranges
            dialog.idRanges = new ArrayList<>();
            if (!Utils.isEmpty(idCriteria)) {
                // Entries are comma-separated, each a single ID or a low-high pair. For example,
                // '3,10-20' yields the ranges (3,3) and (10,20).
                String[] idList = idCriteria.split(",");

                for (String idRange: idList) {
                    String[] split = idRange.split("-");
                    // Parsing stops at an entry with more than one dash, or with a part that fails
                    // Utils.isPositiveInteger. Ranges already added stay and later entries are
                    // dropped, so '3,x,7' keeps only (3,3).
                    if (split.length > 2) {
                        logger.warn("Invalid ID range: [{}]", idCriteria);
                        break;
                    } else if (split.length == 1) {
                        if (!Utils.isPositiveInteger(split[0])) {
                            logger.warn("Invalid ID range: [{}]", idCriteria);
                            break;
                        }
                        int id = Integer.parseInt(split[0]);
                        Pair<Integer, Integer> idPair = new Pair<>(id, id);
                        dialog.idRanges.add(idPair);
                    } else {
                        if (!(Utils.isPositiveInteger(split[0]) && Utils.isPositiveInteger(split[1]))) {
                            logger.warn("Invalid ID range: [{}]", idCriteria);
                            break;
                        }
                        int lowerBound = Integer.parseInt(split[0]);
                        int upperBound = Integer.parseInt(split[1]);
                        Pair<Integer, Integer> idPair = new Pair<>(lowerBound, upperBound);
                        dialog.idRanges.add(idPair);
                    }
                }
            }

            // Setting the predicate again makes the list re-evaluate with the new idRanges; the
            // name criterion is read from its field.
            controller.filteredVendors.setPredicate(vendorPayment -> matchesFilter(vendorPayment, controller.filterByNameFld.getText()));
            UiService.getInstance().setCenterLabel(controller.filteredVendors.size() + " records");
        });
    }

    /**
     * Returns true only when the vendor passes both the name test and the ID-range test. Each test
     * passes automatically when its criterion is empty.
     */
    private boolean matchesFilter(VendorPaymentSumDTO vendorPayment, String filterText) {
        boolean matchesName = false;
        if (Utils.isEmpty(filterText)) {
            matchesName = true;
        } else {
            // One word is matched with startsWithIgnoreCase as a prefix of the last name or the
            // company name. Two or more words are taken as first name then last name, so 'jo sm'
            // matches John Smith; words after the second are ignored.
            String[] nameList = filterText.split(" ");
            if (nameList.length == 1) {
                if ((!Utils.isEmpty(vendorPayment.getLastName()) && Utils.startsWithIgnoreCase(vendorPayment.getLastName(), nameList[0])) ||
                    (!Utils.isEmpty(vendorPayment.getCompanyName()) && Utils.startsWithIgnoreCase(vendorPayment.getCompanyName(), nameList[0]))) {
                    matchesName = true;
                }
            } else if (nameList.length > 1) {       // first and last name
                if (!Utils.isEmpty(vendorPayment.getLastName()) && !Utils.isEmpty(vendorPayment.getFirstName()) &&
                    (Utils.startsWithIgnoreCase(vendorPayment.getLastName(), nameList[1]) && Utils.startsWithIgnoreCase(vendorPayment.getFirstName(), nameList[0]))) {
                    matchesName = true;
                }
            }
        }


        // check if vendor ID is inside ranges
        boolean inIdRange = false;
        // Any one range containing the vendor ID is enough. Bounds are inclusive, so the range
        // (10,20) accepts both 10 and 20.
        if (Utils.isEmpty(idRanges)) {
            inIdRange = true;
        } else {
            int vendorId = vendorPayment.getVendorId();
            for (Pair<Integer, Integer> range: idRanges) {
                if (vendorId >= range.getKey() && vendorId <= range.getValue()) {
                    inIdRange = true;
                    break;
                }
            }
        }


        if (matchesName && inIdRange) {
            return true;
        }

        return false;
    }


    /**
     * Zoom in/out the current document view
     * @param factor: compared to 1.0 factor, how much to zoom in or out
     */
    @Override
    public void zoomDocumentView(float factor) {
        if (document == null || factor <= 0)
            return;

        // Zoom is cumulative: factors 1.25 then 0.8 bring it back to 1.0. A non-positive factor or
        // a missing document is ignored above.
        this.zoom *= factor;

        pg.setPageCount(document.numPages());
        // Replacing the page factory makes the page control render pages at the new zoom.
        pg.setPageFactory((Integer index) -> new ImageView(document.getImage(index, zoom)));
    }

    @Override
    public void exportPdfDocument() {
        // Only a document produced by generateForm can be exported.
        if (document == null) {
            logger.warn("Clicked save form button while quarter box is empty...");
            UiService.alert("Error saving form", "Please generate the form first!");
            return;
        }

        String suggestFileName = "Form1099-MISC" + " 2026.pdf";
        String defaultPath = UserSettings.getInstance().getWorkspaceDir()
            + File.separator + GLB.getCompanyName() + File.separator + "Forms" + File.separator + "Federal";
        // Shares the 'federal_forms' directory key with the e-file dialog's save prompt.
        String filePath = UserPrefUtils.getDirectory("federal_forms", defaultPath, true);

        String selectedFile = UiHelper.promptFileNameToSave(filePath, suggestFileName, "PDF Document (*.pdf)", "*.pdf");
        // Cancelling, or choosing an empty name, skips the save and keeps the stored directory.
        if (selectedFile != null && !selectedFile.isEmpty()) {
            document.saveDocumentAs(new File(selectedFile));
            UserPrefUtils.saveDirectory("federal_forms", selectedFile, true);
        }
    }
    @Override
    public boolean[] getEnabledToolbarControls() {
        // Nine flags for the inherited toolbar; only the third and fourth controls are disabled
        // here.
        return new boolean[] {true, true, false, false, true, true, true, true, true};
    }

    /**
     * Fills out the 1099-MISC form for the filtered vendors with the selected copies
     * and displays it in the document view.
     */
    private void generateForm() {
        // Works on the filtered list, so only vendors passing the current filters go on the form.
        if (filteredVendors == null || filteredVendors.size() == 0) {
            UiService.alert("Empty List", "No vendor selected");
            return;
        }

        // The previous document is closed before the copy check, so unchecking every copy leaves
        // the view with no document.
        closeDocument();

        // The order copy 1, copy 2, copy B is the order in which filloutForm receives the flags.
        boolean[] checkedBox = new boolean[] { copy1Box.isSelected(), copy2Box.isSelected(), copyBBox.isSelected() };
        if (!(checkedBox[0] || checkedBox[1] || checkedBox[2])) {
            return;
        }

        PdfForm1099MISC form = new PdfForm1099MISC(filteredVendors);
        try {
            document = form.filloutForm(checkedBox);
            // The page control is sized to the new document and renders each page at the current
            // zoom; initPageBox then runs against the new page count.
            pageCount = document.numPages();
            pg.setPageCount(pageCount);
            pg.setPageFactory((Integer index) -> new ImageView(document.getImage(index, zoom)));
            initPageBox();

        } catch (IOException ex) {
            // A failure to fill the form is logged and shown in an alert; the earlier document has
            // already been closed by this point.
            logger.error("Exception Caught:", ex);
            UiService.alert("Error processing file", "Failed to open or fill document - 1099-MISC");
        }
    }
}
