/*
 * Backs a setup dialog that maps spreadsheet columns of a time sheet file onto the fields of a
 * TimeSheetTemplate, sets minimum net pay and maximum hours, and lists stored employee-name and
 * pay-type aliases for deletion. FXMLLoader first runs initialize, which fills the choice boxes;
 * initDialog must then be called with the pane already in a Stage. It loads or creates the
 * template, copies it into the controls, and only afterwards installs listeners, so the first fill
 * does not mark the template unsaved. From then on each control change is written straight into
 * the shared template, and saveChanges persists it. Picking or re-parsing a file reads the header
 * into the template and pushes it back through applyTemplate, which now passes through those
 * listeners.
 */
package view;

import dbaccess.DbService;

import entity.CompanyDeductionCategoryDao;
import entity.CompanyPayTypeMappingDTO;
import entity.EmployeeNameMappingDTO;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import log.PrsLogger;

import model.GLB;

import timesheet.TimeSheetHelper;
import timesheet.TimeSheetReader;
import timesheet.TimeSheetTemplate;

import util.UserSettings;
import util.Utils;

/**
 * Controller whose state lives mostly in one TimeSheetTemplate instance that every listener, the
 * parse step and saveChanges share.
 */
@SuppressWarnings("Duplicates")
public class TimeSheetSetupDialogController implements IEditDialog {

    private static PrsLogger logger = PrsLogger.getLogger(TimeSheetSetupDialogController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane timeSheetSetupDialogPane;

    @FXML
    private Button btnDeleteNameMapping;

    @FXML
    private Button btnDeletePayTypeMapping;

    @FXML
    private ListView<EmployeeNameMappingDTO> nameMappingsListView;

    @FXML
    private ListView<CompanyPayTypeMappingDTO> payTypeMappingsListView;

    @FXML // fx:id="timeSheetFileName"
    private TextField timeSheetFileName; // Value injected by FXMLLoader

    @FXML // fx:id="parseBtn"
    private Button parseBtn; // Value injected by FXMLLoader

    @FXML
    private TextField minNetPayField;

    @FXML
    private TextField maxHoursField;

    @FXML
    ChoiceBox<String> fullNameColumn;

    @FXML
    ChoiceBox<String> lastNameColumn;

    @FXML
    ChoiceBox<String> firstNameColumn;

    @FXML
    private ChoiceBox<String> payTypeColumn;

    @FXML
    ChoiceBox<String> payQtyColumn;

    @FXML
    ChoiceBox<String> payRateColumn;

    @FXML
    private ChoiceBox<String> cashTipsColumn;

    @FXML
    private ChoiceBox<String> paycheckTipsColumn;

    @FXML
    private ChoiceBox<String> overtimeHoursColumn;

    @FXML
    private ChoiceBox<String> overtimeRateColumn;

    @FXML
    private ChoiceBox<CompanyDeductionCategoryDao> deductionName1;

    @FXML
    private ChoiceBox<String> deductionColumn1;

    @FXML
    private ChoiceBox<CompanyDeductionCategoryDao> deductionName2;

    @FXML
    private ChoiceBox<String> deductionColumn2;

    @FXML
    private Label errorDetails;

    /**
     * Looked up from the dialog pane in initDialog, so it stays null until then.
     */
    private Button finishButton;

    /**
     * The currently chosen sheet; null when nothing is chosen or the saved path no longer exists,
     * and parseTimeSheet does nothing while it is null.
     */
    private File timeSheetFile = null;
    /**
     * Null until initDialog assigns either the passed template, the saved one, or a fresh one;
     * every listener dereferences it.
     */
    private TimeSheetTemplate template = null;

    /**
     * One list instance shared as the items of all twelve column choice boxes, so all boxes always
     * offer the same column labels.
     */
    private final ObservableList<String> columnNames =  FXCollections.observableArrayList(TimeSheetTemplate.cols);

    /**
     * Holds the same list object GLB.DEDUCTIONS refers to at construction; findDeductionByTitle
     * searches all of it, not only the filtered choices.
     */
    private List<CompanyDeductionCategoryDao> deductionCategories = GLB.DEDUCTIONS;
    /**
     * Items for both deduction-name boxes; initialize puts a leading null so a box can show no
     * deduction.
     */
    private ObservableList<CompanyDeductionCategoryDao> deductionChoices = FXCollections.observableArrayList();

    private ObservableList<EmployeeNameMappingDTO> nameMappings = FXCollections.observableArrayList();
    private ObservableList<CompanyPayTypeMappingDTO> payTypeMappings = FXCollections.observableArrayList();

    /**
     * Stays null until the end of initDialog; checkUniqueColumn skips its duplicate check while it
     * is null.
     */
    private List<ChoiceBox<String>> columnChoiceBoxes = null;

    /**
     * Runs once after injection and before initDialog; the assertions only fire when the JVM runs
     * with assertions enabled.
     */
    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert timeSheetSetupDialogPane != null : "fx:id=\"timeSheetSetupDialogPane\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert fullNameColumn != null : "fx:id=\"fullNameColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert firstNameColumn != null : "fx:id=\"firstNameColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert lastNameColumn != null : "fx:id=\"lastNameColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert payTypeColumn != null : "fx:id=\"payTypeColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert payQtyColumn != null : "fx:id=\"payQtyColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert payRateColumn != null : "fx:id=\"payRateColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert cashTipsColumn != null : "fx:id=\"cashTipsColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert paycheckTipsColumn != null : "fx:id=\"paycheckTipsColumn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert minNetPayField != null : "fx:id=\"minNetPayField\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert maxHoursField != null : "fx:id=\"maxHoursField\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert deductionName1 != null : "fx:id=\"deductionName1\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert deductionColumn1 != null : "fx:id=\"deductionColumn1\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert deductionName2 != null : "fx:id=\"deductionName2\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert deductionColumn2 != null : "fx:id=\"deductionColumn2\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert timeSheetFileName != null : "fx:id=\"timeSheetFileName\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";
        assert parseBtn != null : "fx:id=\"parseBtn\" was not injected: check your FXML file 'TimeSheetSetupDialog.fxml'.";

        // mandatory fields
        UiHelper.setRequired(payRateColumn);
        UiHelper.setRequired(payQtyColumn);

        // set format and pattern
        UiHelper.setCurrencyField(minNetPayField);
        // After this the two text fields carry the currency and integer formats that their
        // listeners later copy into the template as strings.
        UiHelper.setIntegerField(maxHoursField);

        // setup choice box value selections
        fullNameColumn.setItems(columnNames);
        firstNameColumn.setItems(columnNames);
        lastNameColumn.setItems(columnNames);
        payTypeColumn.setItems(columnNames);
        payRateColumn.setItems(columnNames);
        payQtyColumn.setItems(columnNames);
        cashTipsColumn.setItems(columnNames);
        paycheckTipsColumn.setItems(columnNames);
        overtimeHoursColumn.setItems(columnNames);
        overtimeRateColumn.setItems(columnNames);
        deductionColumn1.setItems(columnNames);
        deductionColumn2.setItems(columnNames);


        // The null entry is what lets a user clear a deduction; the name listeners then store a
        // null field name.
        deductionChoices.add(null);
        for (CompanyDeductionCategoryDao d : deductionCategories) {
            // Only categories paid by the employee with a variable method are offered; the
            // comparison ignores case, so "employee"/"VARIABLE" also match.
            if ("Employee".equalsIgnoreCase(d.getPaidBy()) && "Variable".equalsIgnoreCase(d.getDeductionMethod())) {
                deductionChoices.add(d);
            }
        }
        deductionName1.setItems(deductionChoices);
        // The two boxes get different converter classes, each handed this controller.
        deductionName1.setConverter(new DeductionCategoryConverter(this));
        deductionName2.setItems(deductionChoices);
        deductionName2.setConverter(new DeductionCategoryTextConverter(this));
    }

    @Override
    public void initDialog(Object args) {
        // A passed template is used as is; its stored file path is kept only if the file still
        // exists, e.g. a deleted sheet leaves both timeSheetFile and the text field empty.
        if (args instanceof TimeSheetTemplate) {
            template = (TimeSheetTemplate) args;
            String fname = template.getTimeSheetFileName();
            if (!Utils.isEmpty(fname)) {
                timeSheetFile = new File(fname);
                if (timeSheetFile != null && timeSheetFile.exists()) {
                    timeSheetFileName.setText(template.getTimeSheetFileName());
                } else {
                    timeSheetFile = null;
                    timeSheetFileName.setText(null);
                }
            }
        } else {
            // Without a template argument the saved one is read; if that yields null a blank
            // template is created and applyTemplate is skipped.
            template = TimeSheetHelper.getInstance().readTimeSheetTemplate();
        }
        if (template != null) {
            // Runs before any listener exists and before columnChoiceBoxes is built, so setting
            // these values neither checks uniqueness nor marks the template unsaved.
            applyTemplate();
        } else {
            template = new TimeSheetTemplate();
        }

        // These two listeners copy text into the template on each keystroke but, unlike the column
        // listeners, do not set the unsaved flag.
        minNetPayField.textProperty().addListener((observable, oldValue, newValue) -> {
            template.setMinNetPay(newValue);
            logger.debug("minimum net pay amount changed to " + newValue);
        });
        maxHoursField.textProperty().addListener((observable, oldValue, newValue) -> {
            template.setMaxHours(newValue);
            logger.debug("max Hours changed to " + newValue);
        });

        // Pattern repeated for every column box: a unique value is stored and flags the template
        // unsaved; a duplicate is reverted by setValue(oldValue), which fires the listener again
        // with the old value. Example: payRate holds "C" and the user picks "C" here, so the alert
        // shows and the box returns to its previous value.
        fullNameColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(fullNameColumn, newValue)) {
                template.getFullName().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("full name column changed to " + newValue);
            } else {
                fullNameColumn.setValue(oldValue);
            }
        });
        firstNameColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(firstNameColumn, newValue)) {
                template.getFirstName().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("first name column changed to " + newValue);
            } else {
                firstNameColumn.setValue(oldValue);
            }
        });
        lastNameColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(lastNameColumn, newValue)) {
                template.getLastName().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("last name column changed to " + newValue);
            } else {
                lastNameColumn.setValue(oldValue);
            }
        });
        payTypeColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(payTypeColumn, newValue)) {
                template.getPayType().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("rate type column changed to " + newValue);
            } else {
                payTypeColumn.setValue(oldValue);
            }
        });
        payRateColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(payRateColumn, newValue)) {
                template.getPayRate().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("pay rate column changed to " + newValue);
            } else {
                payRateColumn.setValue(oldValue);
            }
        });
        payQtyColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(payQtyColumn, newValue)) {
                template.getPayQty().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("pay Qty column changed to " + newValue);
            } else {
                payQtyColumn.setValue(oldValue);
            }
        });
        cashTipsColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(cashTipsColumn, newValue)) {
                template.getCashTips().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("Tips column changed to " + newValue);
            } else {
                cashTipsColumn.setValue(oldValue);
            }
        });
        paycheckTipsColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(paycheckTipsColumn, newValue)) {
                template.getPaycheckTips().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("Paycheck Tips column changed to " + newValue);
            } else {
                paycheckTipsColumn.setValue(oldValue);
            }
        });
        overtimeHoursColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(overtimeHoursColumn, newValue)) {
                template.getOvertimeHours().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("Overtime Hours column changed to " + newValue);
            } else {
                overtimeHoursColumn.setValue(oldValue);
            }
        });
        overtimeRateColumn.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(overtimeRateColumn, newValue)) {
                template.getOvertimeRate().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("Overtime Rate column changed to " + newValue);
            } else {
                overtimeRateColumn.setValue(oldValue);
            }
        });

        deductionColumn1.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(deductionColumn1, newValue)) {
                template.getDeduction1().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("Deduction1 column name changed to " + newValue);
            } else {
                deductionColumn1.setValue(oldValue);
            }
        });
        // Deduction names are stored by title, not by object, and findDeductionByTitle reverses
        // this when the template is applied.
        deductionName1.valueProperty().addListener((observable, oldValue, newValue) -> {
            template.getDeduction1().setFieldName(newValue == null ? null : newValue.getDeductionTitle());
            template.setUnsaved(true);
            logger.debug("Deduction1 field name changed to " + newValue);
        });
        deductionColumn2.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (checkUniqueColumn(deductionColumn2, newValue)) {
                template.getDeduction2().setColumnName(newValue);
                template.setUnsaved(true);
                logger.debug("Deduction2 column name changed to " + newValue);
            } else {
                deductionColumn2.setValue(oldValue);
            }
        });
        deductionName2.valueProperty().addListener((observable, oldValue, newValue) -> {
            template.getDeduction2().setFieldName(newValue == null ? null : newValue.getDeductionTitle());
            template.setUnsaved(true);
            logger.debug("Deduction2 field name changed to " + newValue);
        });

        // bind disable logic to finish button
        finishButton = (Button) timeSheetSetupDialogPane.lookupButton(ButtonType.FINISH);
        finishButton.setDefaultButton(false);
        PayColumnsMissingBinding bind = new PayColumnsMissingBinding(this);
        // Finish stays disabled for as long as this binding, built on this controller, evaluates
        // to true.
        finishButton.disableProperty().bind(bind);

        // Parsing is offered only while a file path is shown, which parseTimeSheet still re-checks
        // against the file itself.
        parseBtn.disableProperty().bind(timeSheetFileName.textProperty().isEmpty());

        // Exactly the twelve string column boxes take part in the duplicate check; the two
        // deduction-name boxes hold categories and are left out.
        columnChoiceBoxes = Arrays.asList(fullNameColumn, firstNameColumn, lastNameColumn, payTypeColumn, payRateColumn, payQtyColumn,
                cashTipsColumn, paycheckTipsColumn, overtimeHoursColumn, overtimeRateColumn, deductionColumn1, deductionColumn2);


        // ============================================ setup mapping tabs ====================================
        // name mapping
        nameMappings.clear();
        // The mapping lists are cleared before reloading, so calling initDialog again does not
        // duplicate rows.
        List<EmployeeNameMappingDTO> list = DbService.getInstance().findEmployeeNameMappings();
        nameMappings.addAll(list);
        // Disabling delete while nothing is selected is what lets the delete handlers read the
        // selected item without a null check.
        btnDeleteNameMapping.disableProperty().bind(nameMappingsListView.getSelectionModel().selectedItemProperty().isNull());
        nameMappingsListView.setItems(nameMappings);
        nameMappingsListView.setCellFactory(lv -> new EmployeeMappingCell(this));

        // pay type mapping
        payTypeMappings.clear();
        payTypeMappings.addAll(DbService.getInstance().findCompanyPayTypeAliases());
        btnDeletePayTypeMapping.disableProperty().bind(payTypeMappingsListView.getSelectionModel().selectedItemProperty().isNull());
        payTypeMappingsListView.setItems(payTypeMappings);
        payTypeMappingsListView.setCellFactory(lv -> new PayTypeMappingCell(this));

        ((Stage)timeSheetSetupDialogPane.getScene().getWindow()).setTitle("Time Sheet Setup");
    }

    /**
     * Copies every template column name into its box and the two limits into their fields; when
     * called from parseTimeSheet the listeners are live, so each value is checked against what the
     * other boxes still hold at that moment and marks the template unsaved.
     */
    private void applyTemplate() {
        fullNameColumn.setValue(template.getFullName().getColumnName());
        firstNameColumn.setValue(template.getFirstName().getColumnName());
        lastNameColumn.setValue(template.getLastName().getColumnName());
        payTypeColumn.setValue(template.getPayType().getColumnName());
        payRateColumn.setValue(template.getPayRate().getColumnName());
        payQtyColumn.setValue(template.getPayQty().getColumnName());
        cashTipsColumn.setValue(template.getCashTips().getColumnName());
        paycheckTipsColumn.setValue(template.getPaycheckTips().getColumnName());
        overtimeHoursColumn.setValue(template.getOvertimeHours().getColumnName());
        overtimeRateColumn.setValue(template.getOvertimeRate().getColumnName());
        deductionName1.setValue(findDeductionByTitle(template.getDeduction1().getFieldName()));
        deductionColumn1.setValue(template.getDeduction1().getColumnName());
        deductionName2.setValue(findDeductionByTitle(template.getDeduction2().getFieldName()));
        deductionColumn2.setValue(template.getDeduction2().getColumnName());

        // Concatenating with "" turns whatever type the getters return into text.
        maxHoursField.setText("" + template.getMaxHours());
        minNetPayField.setText("" + template.getMinNetPay());
        // An empty minimum net pay falls back to "0.00"; the template is set directly because on
        // the first call the text listener is not yet installed.
        if (Utils.isEmpty(minNetPayField.getText())) {
            minNetPayField.setText("0.00");
            template.setMinNetPay("0.00");
        }

    }

    /**
     * Returns the first category whose title matches ignoring case, or null for an empty title or
     * no match; it searches every category, including ones the filtered choices exclude.
     */
    private CompanyDeductionCategoryDao findDeductionByTitle(String title) {
        CompanyDeductionCategoryDao dao = null;
        if (Utils.isEmpty(title)) {
            return null;
        }
        for (CompanyDeductionCategoryDao d : deductionCategories) {
            if (title.equalsIgnoreCase(d.getDeductionTitle())) {
                dao = d;
                break;
            }
        }
        return dao;
    }

    /**
     * Returns true for an empty or null value, so any number of boxes may be left blank; otherwise
     * false, after an alert, when another box already holds the same label.
     */
    private boolean checkUniqueColumn(ChoiceBox<String> current, String value) {
        if (current == null || Utils.isEmpty(value)) {
            return true;
        }
        if (columnChoiceBoxes == null) {
            return true;
        }
        for (ChoiceBox<String> cb : columnChoiceBoxes) {
            if (cb != current && value.equals(cb.getValue())) {
                UiService.alert("Invalid Selection", "Duplicate value found in another field.");
                return false;
            }
        }
        return true;
    }

    @FXML
    void onBrowseButtonClicked(MouseEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Time Sheet File");
        File timeSheetDir = new File(UserSettings.getInstance().getWorkspaceDir() + File.separator +
                GLB.COMPANY.getCompanyName() + File.separator + "Time Sheet");
        if (!timeSheetDir.exists()) {
            timeSheetDir.mkdirs();
        }
        if (timeSheetDir.isDirectory()) {
            fileChooser.setInitialDirectory(timeSheetDir);
        }
        // With no owner window the chooser is not tied to the dialog; cancelling returns null and
        // the else branch clears both the field and the template's file name.
        timeSheetFile = fileChooser.showOpenDialog(null);
        if (timeSheetFile != null && timeSheetFile.exists()) {
            String s = timeSheetFile.getAbsolutePath();
            logger.info("Time sheet file selected:[" + s + "]");  //$NON-NLS-1$//$NON-NLS-2$
            timeSheetFileName.setText(s);
            template.setTimeSheetFileName(s);
        } else {
            timeSheetFileName.setText(null);
            template.setTimeSheetFileName(null);
            timeSheetFile = null;
        }
        // When the template already holds valid mappings the user must confirm before the file
        // header overwrites them; declining keeps the new file name but skips parsing.
        if (template.isValid() && !UiService.confirm("Time Sheet Column mappings exist",
                            "Are you sure you want to overwrite the mapping based on the header of the time sheet file?")) {
            // no need to parse
            return;
        }
        // parseTimeSheet returns at once when no file was chosen.
        parseTimeSheet();
    }

    @FXML
    void onParseButtonClicked(MouseEvent event) {
        // Same overwrite confirmation as the browse handler, since parsing replaces the current
        // column mappings.
        if (template.isValid() && !UiService.confirm("Time Sheet Column mappings exist",
                            "Are you sure you want to overwrite the mapping based on the header of the time sheet file?")) {
            // no need to parse
            return;
        }
        parseTimeSheet();
        // Runs after applyTemplate has pushed the parsed columns through the listeners.
        template.validateTemplate();
    }

    @FXML
    void onDeleteNameMapping(ActionEvent event) {
        // Index and item are read before the confirmation dialog so the row removed afterwards is
        // the one named in the prompt.
        int idx = nameMappingsListView.getSelectionModel().getSelectedIndex();
        EmployeeNameMappingDTO selected = nameMappingsListView.getSelectionModel().getSelectedItem();
        boolean choice = UiService.confirm("Confirmation", "Are you sure you want to delete name mapping for " +
                selected.getFirstName2() + " " + selected.getLastName2() + "?");
        if (choice) {
            // The database row is identified by employee id plus the alternate first and last
            // name, and the list row is removed only after this call returns.
            DbService.getInstance().deleteEmployeeChosenName(selected.getEmployeeId(),
                    selected.getFirstName2(), selected.getLastName2());
            nameMappingsListView.getItems().remove(idx);
        }
    }

    @FXML
    void onDeletePayTypeMapping(ActionEvent event) {
        int idx = payTypeMappingsListView.getSelectionModel().getSelectedIndex();
        CompanyPayTypeMappingDTO selected = payTypeMappingsListView.getSelectionModel().getSelectedItem();
        boolean choice = UiService.confirm("Confirmation", "Are you sure you want to delete pay type mapping for " +
                selected.getPayTypeAlias() + "?");
        if (choice) {
            // Deletes the alias by pay type id and alias text, then drops the same row from the
            // list by its saved index.
            DbService.getInstance().deleteCompanyPayTypeAlias(selected.getPayTypeId(), selected.getPayTypeAlias());
            payTypeMappingsListView.getItems().remove(idx);
        }
    }

    private void parseTimeSheet() {

        // Re-checks existence because the file may have been removed since it was chosen.
        if (timeSheetFile != null && timeSheetFile.exists()) {
            String s = timeSheetFile.getAbsolutePath();
            logger.info("Time sheet file selected:[" + s + "]");  //$NON-NLS-1$//$NON-NLS-2$
        } else {
            return;
        }
        // First and last row are blanked before reading so the reader starts from empty row bounds
        // instead of those of an earlier sheet.
        template.setFirstRow("");
        template.setLastRow("");
        TimeSheetReader reader = new TimeSheetReader();
        reader.parseTimeSheetFile(template, true);
        // Pushes the parsed column names back into the boxes, where the live listeners store them
        // again and mark the template unsaved.
        applyTemplate();
    }

    @Override
    public void saveChanges() {
        logger.debug("starting saving time sheet template......");
        TimeSheetHelper.getInstance().saveTimeSheetTemplate(template);
    }


}
