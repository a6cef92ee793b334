/*
 * Drives a dialog table in which each incoming pay type row (a CompanyPayTypeEditModel) gets an
 * action, a matched existing pay type, a rate type, a pay rate and w2Code/w2Box14Code values
 * before saving. initDialog runs after initialize and receives the row list. It pre-fills each
 * row's match from GLB.PAYTYPES by LevenshteinDistance.calc, flags near-duplicate rows and then
 * shows them. The cell factories bind editors to each row model's properties. Listeners on the
 * action and matched-pay-type combos keep those two columns consistent with each other and with
 * other rows. saveChanges hands the same list to CompanyAddPayTypesOperation.
 */
package view;

import base.PRSException;

import entity.CompanyPayTypeDao;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import log.PrsLogger;

import model.CompanyPayTypeEditModel;
import model.GLB;

import task.SimpleTaskRunner;

import timesheet.EarningTypeEnum;

import util.LevenshteinDistance;
import util.Utils;

public class CompanyAddPayTypesDialogController implements IEditDialog {

    private static PrsLogger logger = PrsLogger.getLogger(CompanyAddPayTypesDialogController.class);

    public CompanyAddPayTypesDialogController() {
    }

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane companyAddPayTypesDialogPane;

    @FXML
    private TableView<CompanyPayTypeEditModel> payTypeTable;

    @FXML
    private TableColumn<CompanyPayTypeEditModel, String> payTypeName;

    @FXML
    private TableColumn<CompanyPayTypeEditModel, StringProperty> rateType;

    @FXML
    private TableColumn<CompanyPayTypeEditModel, StringProperty> matchedPayType;

    @FXML
    private TableColumn<CompanyPayTypeEditModel, StringProperty> payRate;

    @FXML
    private TableColumn<CompanyPayTypeEditModel, String> w2Box14Code;

    @FXML
    private TableColumn<CompanyPayTypeEditModel, String> w2Code;

    @FXML
    private TableColumn<CompanyPayTypeEditModel, StringProperty> action;

    @FXML
    private TableColumn<CompanyPayTypeEditModel, String> notes;

    /**
     * Choices for the action combo; every action cell shares this one list.
     */
    private ObservableList<String> actionNames = FXCollections.observableArrayList(CompanyPayTypeActionEnum.names);
    /**
     * Choices for the matched-pay-type combo; initialize replaces this list before any cell is
     * built, and all matched-pay-type cells share the replacement.
     */
    private ObservableList<String> matchedPayTypeNames = FXCollections.observableArrayList();

    /**
     * Rows passed to initDialog. Their model objects back the table, the action listener scans
     * them to update other rows, and saveChanges passes them to the save operation. This field is
     * null until initDialog runs with a non-null argument.
     */
    private List<CompanyPayTypeEditModel> editModels;

    @FXML
    void initialize() {
        // These checks only run when Java assertions are enabled; they report an FXML file whose
        // fx:id values do not match these fields.
        assert action != null : "fx:id=\"action\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;
        assert companyAddPayTypesDialogPane != null : "fx:id=\"companyAddPayTypesDialogPane\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;
        assert payTypeTable != null : "fx:id=\"payTypeTable\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;
        assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;
        assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;
        assert matchedPayType != null : "fx:id=\"matchedPayType\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;
        assert notes != null : "fx:id=\"notes\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;
        assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;
        assert w2Box14Code != null : "fx:id=\"w2Box14Code\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;
        assert w2Code != null : "fx:id=\"w2Code\" was not injected: check your FXML file 'CompanyAddPayTypesDialog.fxml'."
                ;

        // Captured so the cell-factory lambdas can reach editModels, the shared choice lists and
        // the table.
        final CompanyAddPayTypesDialogController controller = this;

        payTypeName.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));

        notes.setCellValueFactory(new PropertyValueFactory<>("notes"));

        // The cell's item is the row's StringProperty itself, wrapped in a binding, rather than
        // its current text. This lets the cell factory below bind an editor to the model directly.
        payRate.setCellValueFactory(cellData -> {
            StringProperty property = cellData.getValue().payRateProperty();
            return Bindings.createObjectBinding(() -> property);
        });

        // Each cell owns one TextField. Cells are reused for different rows as the table scrolls,
        // so the item listener unbinds the field from the previous row's property before binding
        // it to the new one; otherwise edits would keep reaching the old row.
        payRate.setCellFactory(param -> {
            TableCell<CompanyPayTypeEditModel, StringProperty> cell = new TableCell<>();

            final TextField text = new TextField();
            // Empty cells, such as those below the last row, show no editor.
            cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(text));
            // Also writes edits into the row shown; the null checks skip cells that have no row
            // item.
            text.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
                    CompanyPayTypeEditModel ctu = cell.getTableRow().getItem();
                    ctu.setPayRate(newValue);
                }
            });

            cell.itemProperty().addListener((ObservableValue<? extends StringProperty> observable, StringProperty oldValue, StringProperty newValue) -> {
                if (oldValue != null) {
                    text.textProperty().unbindBidirectional(oldValue);
                }
                if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
                    if (newValue != null) {
                        text.textProperty().bindBidirectional(newValue);
                    }
                }
            });

            return cell;
        });

        w2Box14Code.setCellValueFactory(new PropertyValueFactory<>("w2Box14Code"));

        // The item here is a plain String, so the field is filled by copying the value whenever
        // the item changes. The text listener writes edits back through setW2Box14Code, and there
        // is no binding to undo when the cell moves to another row.
        w2Box14Code.setCellFactory(param -> {
            TableCell<CompanyPayTypeEditModel, String> cell = new TableCell<>();

            final TextField text = new TextField();
            cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(text));
            text.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
                    CompanyPayTypeEditModel ctu = cell.getTableRow().getItem();
                    ctu.setW2Box14Code(newValue);
                }
            });
            cell.itemProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                text.setText(newValue == null ? "" : newValue);
            });
            return cell;
        });

        w2Code.setCellValueFactory(new PropertyValueFactory<>("w2Code"));

        // Same copy-in and write-back scheme as the w2Box14Code column, using setW2Code.
        w2Code.setCellFactory(param -> {
            TableCell<CompanyPayTypeEditModel, String> cell = new TableCell<>();

            final TextField text = new TextField();

            cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(text));

            text.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
                    CompanyPayTypeEditModel ctu = cell.getTableRow().getItem();
                    ctu.setW2Code(newValue);
                }
            });
            cell.itemProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                text.setText(newValue == null ? "" : newValue);
            });
            return cell;
        });

        rateType.setCellValueFactory(cellData -> {
            StringProperty property = cellData.getValue().rateTypeProperty();
            return Bindings.createObjectBinding(() -> property);
        });

        // Rate type choices come from EarningTypeEnum.getNames(). Each cell builds its own combo
        // and list, and rebindBoxValue ties the combo's value to the row's rateType property.
        rateType.setCellFactory(param -> {
            final TableCell<CompanyPayTypeEditModel, StringProperty> cell = new TableCell<>();

            final ComboBox<String> fieldBox = new ComboBox<>(FXCollections.observableArrayList(EarningTypeEnum.getNames()));
            fieldBox.getStyleClass().add("combo-box-table-cell");

            cell.itemProperty().addListener((ObservableValue<? extends StringProperty> observable, StringProperty oldValue, StringProperty newValue) -> {
                rebindBoxValue(fieldBox, observable, oldValue, newValue);
            });

            cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(fieldBox));

            return cell;
        });

        action.setCellValueFactory(cellData -> {
            StringProperty property = cellData.getValue().actionProperty();
            return Bindings.createObjectBinding(() -> property);
        });

        action.setCellFactory(param -> {
            final TableCell<CompanyPayTypeEditModel, StringProperty> cell = new TableCell<>();

            // Uses the shared actionNames, so every row offers the same choices.
            final ComboBox<String> fieldBox = new ComboBox<>(controller.actionNames);
            fieldBox.getStyleClass().add("combo-box-table-cell");

            cell.itemProperty().addListener((ObservableValue<? extends StringProperty> observable, StringProperty oldValue, StringProperty newValue) -> {
                rebindBoxValue(fieldBox, observable, oldValue, newValue);
            });

            // Runs on every value change, including changes caused by rebinding the combo to
            // another row's property. It only acts when the cell has a row item and the new value
            // is non-null.
            fieldBox.valueProperty().addListener((ObservableValue<? extends String> observable1, String oldValue1, String newValue1) -> {
                CompanyPayTypeEditModel ctu = cell.getTableRow().getItem();
                if (ctu != null) {
                    if (newValue1 != null) {
                        // Choosing Add makes this row a new pay type, so its own match is cleared
                        // and rows noted as duplicates of it become matches of it. Example: rows
                        // Bonus and Bonus1 have notes duplicate:Bonus1 and duplicate:Bonus.
                        // Setting Bonus to Add gives Bonus1 matched type Bonus, empty notes and
                        // action Match, and the save operation later resolves this to the id
                        // assigned to Bonus.
                        if (newValue1.equals(CompanyPayTypeActionEnum.Add.desc)) {
                            CompanyPayTypeEditModel model = ctu;
                            boolean modified = false;
                            if (null != model) {
                                if (!Utils.isEmpty(model.getMatchedPayType())) {
                                    modified = true;
                                    model.setMatchedPayType("");
                                }

                                for (CompanyPayTypeEditModel m : controller.editModels) {
                                    if (model != m) {
                                        String desc;
                                        // Only rows with no action or NoAction are changed, so
                                        // rows already set to Add or Match keep their choice. The
                                        // notes test is a substring test: notes naming Bonus1 also
                                        // contain Bonus.
                                        if (m.getAction() == null || m.getAction().equals(CompanyPayTypeActionEnum.NoAction.desc)) {
                                            if ((desc = m.getNotes()) != null) {
                                                if (desc.contains(model.getPayTypeName())) {
                                                    modified = true;
                                                    m.setMatchedPayType(model.getPayTypeName());
                                                    m.setNotes("");
                                                    m.setAction(CompanyPayTypeActionEnum.Match.desc);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The other rows were changed through their models rather than
                                // through these cells, so the table is refreshed to redraw them.
                                if (modified) {
                                    controller.payTypeTable.refresh();
                                }
                            }
                        } else if (newValue1.equals(CompanyPayTypeActionEnum.Match.desc) &&
                                Utils.isEmpty(ctu.getMatchedPayType())) {
                            // Match needs a matched pay type to resolve to an id at save time.
                            // Picking it on a row with none is undone by restoring the previous
                            // value, which runs this listener again with that value.
                            UiService.alert("Empty matched pay type name", "Please select a matched pay type name first");
                            fieldBox.setValue(oldValue1);
                        }
                    }
                }
            });

            cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(fieldBox));

            return cell;
        });

        // The leading empty entry lets the user clear a row's match; it is followed by the
        // abbreviations of the pay types in GLB.PAYTYPES, in that order.
        controller.matchedPayTypeNames = FXCollections.observableArrayList();
        controller.matchedPayTypeNames.add("");
        for (CompanyPayTypeDao dao : GLB.PAYTYPES) {
            controller.matchedPayTypeNames.add(dao.getPayTypeAbbreviation());
        }

        matchedPayType.setCellValueFactory(cellData -> {
            StringProperty property = cellData.getValue().matchedPayTypeProperty();
            return Bindings.createObjectBinding(() -> property);
        });

        matchedPayType.setCellFactory(param -> {
            final TableCell<CompanyPayTypeEditModel, StringProperty> cell = new TableCell<>();

            final ComboBox<String> fieldBox = new ComboBox<>(controller.matchedPayTypeNames);
            fieldBox.getStyleClass().add("combo-box-table-cell");

            cell.itemProperty().addListener((ObservableValue<? extends StringProperty> observable, StringProperty oldValue, StringProperty newValue) -> {
                rebindBoxValue(fieldBox, observable, oldValue, newValue);
            });

            // Keeps the action in step with the match. Picking a non-empty name sets Match.
            // Clearing the name turns Match back into NoAction and leaves any other action
            // unchanged.
            fieldBox.valueProperty().addListener((ObservableValue<? extends String> observable1, String oldValue1, String newValue1) -> {
                CompanyPayTypeEditModel ctu = cell.getTableRow().getItem();
                if (ctu != null) {
                    if (newValue1 != null && !newValue1.isEmpty()) {
                        ctu.setAction(CompanyPayTypeActionEnum.Match.desc);
                    } else {
                        if (CompanyPayTypeActionEnum.Match.desc.equals(ctu.getAction())) {
                            ctu.setAction(CompanyPayTypeActionEnum.NoAction.desc);
                        }
                    }
                }
            });

            cell.graphicProperty().bind(Bindings.when(cell.emptyProperty()).then((Node) null).otherwise(fieldBox));

            return cell;
        });
    }

    @Override
    public void initDialog(Object obj) throws PRSException {
        // A null argument returns before the title, button and rows are set, so the table stays
        // without rows.
        if (obj == null) {
            return;
        }

        ((Stage) companyAddPayTypesDialogPane.getScene().getWindow()).setTitle("Add Company Pay Types");

        // FINISH stays in the dialog but is no longer the default button, so pressing Enter while
        // editing a cell does not fire it.
        Button finishButton = (Button) companyAddPayTypesDialogPane.lookupButton(ButtonType.FINISH);
        finishButton.setDefaultButton(false);

        // Unchecked cast: obj must be a List of CompanyPayTypeEditModel. The list itself is kept,
        // so edits in the table change the caller's models.
        editModels = (List<CompanyPayTypeEditModel>) obj;
        final CompanyAddPayTypesDialogController controller = this;

        for (CompanyPayTypeEditModel model : editModels) {
            String payTypeName = model.getPayTypeName();
            // Cleared first so a row with no close pay type ends with an empty match; in that case
            // its incoming action is left as it was.
            model.setMatchedPayType("");

            // The first pay type in GLB.PAYTYPES whose abbreviation is within distance 3 wins.
            // Example: a distance of 2 to one abbreviation and 1 to a later one still matches the
            // first.
            for (CompanyPayTypeDao payType : GLB.PAYTYPES) {
                int distance = LevenshteinDistance.calc(payTypeName, payType.getPayTypeAbbreviation());
                if (distance <= 3) {
                    model.setMatchedPayType(payType.getPayTypeAbbreviation());
                    model.setAction(CompanyPayTypeActionEnum.Match.desc);
                    break;
                }
            }

            // Compares this row with every other row. A distance under 3 (0, 1 or 2) marks both
            // rows as duplicates of each other with NoAction. This is stricter than the match
            // threshold, and it overrides a Match just set on this row while keeping its matched
            // name.
            for (CompanyPayTypeEditModel m : controller.editModels) {
                if (model != m) {
                    String name = m.getPayTypeName();
                    int cmp = LevenshteinDistance.calc(payTypeName, name);
                    if (cmp < 3) { //Consider as Duplicate
                        model.setNotes("duplicate:" + name);
                        model.setAction(CompanyPayTypeActionEnum.NoAction.desc);

                        m.setNotes("duplicate:" + payTypeName);
                        m.setAction(CompanyPayTypeActionEnum.NoAction.desc);
                    }
                }
            }
        }

        // The table gets a new observable list, but it holds the same model objects as editModels.
        payTypeTable.setItems(FXCollections.observableArrayList(editModels));
    }

    /**
     * Used by every combo column. The combo is detached from the previous row's property before it
     * is bound to the new one, because a reused cell would otherwise push its value into both
     * rows.
     */
    private static void rebindBoxValue(ComboBox<String> fieldBox, ObservableValue<? extends StringProperty> observable,
                                       StringProperty oldValue, StringProperty newValue) {
        if (oldValue != null) {
            fieldBox.valueProperty().unbindBidirectional(oldValue);
        }
        if (newValue != null) {
            fieldBox.valueProperty().bindBidirectional(newValue);
        }
    }

    @Override
    public void saveChanges() {
        // A null or empty list saves nothing; otherwise the operation is run through
        // SimpleTaskRunner with a progress title.
        if (editModels != null && editModels.size() != 0) {
            CompanyAddPayTypesOperation operation = new CompanyAddPayTypesOperation(editModels);
            SimpleTaskRunner.makeRunner(operation).withTitle("Generating Company Pay Type Codes").run();
            logger.debug("Finished saving Pay Types!");
        }
    }
}
