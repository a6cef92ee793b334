/*
 * Backs a JavaFX paycheck dialog whose widgets are injected from FXML. initialize wires the pay,
 * tax and deduction tables, their editable cells, and the listeners on the text and date fields.
 * Every edit writes into the shared PaycheckEditModel, recalculates it, then copies totals back
 * into labels and refreshes the tables, because row objects change in place. Concrete subclasses
 * must assign model before calling populateView or letting the user edit, since the handlers use
 * it directly. The package-visible modified flag records whether any handler has changed the
 * paycheck.
 */
package view;

import static util.Utils.DecimalToString;
import static util.Utils.isInteger;
import static util.Utils.isNumeric;
import static util.Utils.stringToAmount;
import static util.Utils.stringToInt;
import static util.Utils.stringToQty;
import static view.UiHelper.setDecimalField;
import static view.UiHelper.setRequired;

import base.Consts;
import base.DeductionMethod;

import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import log.PrsLogger;

import math.Decimal;

import model.PaycheckDeductionDetailModel;
import model.PaycheckEditModel;
import model.PaycheckPayTypeDetailModel;
import model.PaycheckTaxDetailModel;

import sbm.javafx.scene.control.cell.PrsTextTableCell;

/**
 * Suppresses the duplicate-code inspection; the quantity and rate commit handlers below share an
 * identical body.
 */
@SuppressWarnings("Duplicates")
public abstract class PaycheckAbstractDialogController implements IEditDialog {

    /**
     * One logger shared by every dialog instance, used for the debug and info traces in the
     * handlers.
     */
    private static PrsLogger logger = PrsLogger.getLogger(PaycheckAbstractDialogController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane paycheckDialogPane;

    @FXML
    private Label employeeNameLabel;

    @FXML
    private Label filingStatusLabel;

    @FXML
    private Label payFrequencyLabel;

    @FXML
    private Label netPayLabel;

    @FXML
    private Label totalTaxesLabel;

    @FXML
    private Label grossPayLabel;

    @FXML
    private TextField checkNumberField;

    @FXML
    private DatePicker payDate;

    @FXML
    private DatePicker beginDate;

    @FXML
    private DatePicker endDate;

    @FXML
    private TextField minNetPayField;

    @FXML
    private TableView<PaycheckPayTypeDetailModel> payDetailsTable;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payTypeName;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payRate;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> rateType;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payQty;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payAmt;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payTypeYTD;

    @FXML
    private TableView<PaycheckTaxDetailModel> taxDetailsTable;

    @FXML
    private TableColumn<PaycheckTaxDetailModel, String> taxTitle;

    @FXML
    private TableColumn<PaycheckTaxDetailModel, String> taxAmount;

    @FXML
    private TableColumn<PaycheckTaxDetailModel, String> taxYTD;

    @FXML
    private TableColumn<PaycheckTaxDetailModel, String> taxPaidBy;

    @FXML
    private TableView<PaycheckDeductionDetailModel> deductionDetailsTable;

    @FXML
    private TableColumn<PaycheckDeductionDetailModel, String> deductionTitle;

    @FXML
    private TableColumn<PaycheckDeductionDetailModel, String> deductionAmount;

    @FXML
    private TableColumn<PaycheckDeductionDetailModel, String> deductionYTD;

    @FXML
    private TableColumn<PaycheckDeductionDetailModel, String> deductionMethod;

    @FXML
    private TableColumn<PaycheckDeductionDetailModel, String> deductionRate;

    @FXML
    private TextField sickHourRateFld;

    @FXML
    private TextField vacationHourRateFld;

    @FXML
    private TextField sickHoursEarnedFld;

    @FXML
    private Label sickHoursEarnedYTD;

    @FXML
    private TextField sickHoursUsedFld;

    @FXML
    private Label sickHoursUsedYTD;

    @FXML
    private TextField vacationHoursEarnedFld;

    @FXML
    private Label vacationHoursEarnedYTD;

    @FXML
    private TextField vacationHoursUsedFld;

    @FXML
    private Label vacationHoursUsedYTD;

    /**
     * Becomes true in the edit handlers below. Package-visible so subclasses and same-package code
     * can ask whether the paycheck was changed.
     */
    boolean modified = false;

    /**
     * The paycheck being edited. The handlers and populateView dereference it with no null check,
     * so it must be set before the view is populated or any edit event arrives.
     */
    PaycheckEditModel   model;

    @FXML
    void initialize() {
        // These checks run only when the JVM has assertions enabled. They stop at the first widget
        // the FXML loader did not inject.
        assert beginDate != null : "fx:id=\"beginDate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert checkNumberField != null : "fx:id=\"checkNumberField\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionAmount != null : "fx:id=\"deductionAmount\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionDetailsTable != null : "fx:id=\"deductionDetailsTable\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionMethod != null : "fx:id=\"deductionMethod\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionRate != null : "fx:id=\"deductionRate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionTitle != null : "fx:id=\"deductionTitle\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert deductionYTD != null : "fx:id=\"deductionYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert employeeNameLabel != null : "fx:id=\"employeeNameLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert filingStatusLabel != null : "fx:id=\"filingStatusLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert grossPayLabel != null : "fx:id=\"grossPayLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payAmt != null : "fx:id=\"payAmt\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payDetailsTable != null : "fx:id=\"payDetailsTable\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payQty != null : "fx:id=\"payQty\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payTypeYTD != null : "fx:id=\"payTypeYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert minNetPayField != null : "fx:id=\"minNetPayField\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert netPayLabel != null : "fx:id=\"netPayLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payDate != null : "fx:id=\"payDate\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert payFrequencyLabel != null : "fx:id=\"payFrequencyLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert paycheckDialogPane != null : "fx:id=\"paycheckDialogPane\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert sickHourRateFld != null : "fx:id=\"sickHourRateFld\" was not injected: check your FXML file 'PaycheckEditDialog.fxml'.";
        assert sickHoursEarnedFld != null : "fx:id=\"sickHoursEarnedFld\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert sickHoursEarnedYTD != null : "fx:id=\"sickHoursEarnedYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert sickHoursUsedFld != null : "fx:id=\"sickHoursUsedFld\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert sickHoursUsedYTD != null : "fx:id=\"sickHoursUsedYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxAmount != null : "fx:id=\"taxAmount\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxDetailsTable != null : "fx:id=\"taxDetailsTable\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxPaidBy != null : "fx:id=\"taxPaidBy\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxTitle != null : "fx:id=\"taxTitle\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert taxYTD != null : "fx:id=\"taxYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert totalTaxesLabel != null : "fx:id=\"totalTaxesLabel\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert vacationHourRateFld != null : "fx:id=\"vacationHourRateFld\" was not injected: check your FXML file 'PaycheckEditDialog.fxml'.";
        assert vacationHoursEarnedFld != null : "fx:id=\"vacationHoursEarnedFld\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert vacationHoursEarnedYTD != null : "fx:id=\"vacationHoursEarnedYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert vacationHoursUsedFld != null : "fx:id=\"vacationHoursUsedFld\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";
        assert vacationHoursUsedYTD != null : "fx:id=\"vacationHoursUsedYTD\" was not injected: check your FXML file 'PaycheckAddDialog.fxml'.";

        //  Keep the Finish button from being the default button, so the Enter key
        //  does not trigger it.
        Button finishButton = (Button) paycheckDialogPane.lookupButton(ButtonType.FINISH);
        // lookupButton returns null when the pane has no FINISH button type, and the cast result
        // is used at once, so the dialog's FXML must declare that button.
        finishButton.setDefaultButton(false);

        // Inside the lambdas below, this alias names the same instance that this would.
        PaycheckAbstractDialogController controller = this;

        // An empty label replaces TableView's default empty-table message when there are no
        // deduction rows.
        deductionDetailsTable.setPlaceholder(new Label(""));

        // PropertyValueFactory resolves each name by reflection on the row object, first as a
        // nameProperty() method and then as a getName() getter. Renaming a model accessor
        // therefore silently blanks its column.
        payTypeName.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
        rateType.setCellValueFactory(new PropertyValueFactory<>("rateType"));
        payRate.setCellValueFactory(new PropertyValueFactory<>("payRateStr"));
        payQty.setCellValueFactory(new PropertyValueFactory<>("payQtyStr"));
        payAmt.setCellValueFactory(new PropertyValueFactory<>("payValue"));
        payTypeYTD.setCellValueFactory(new PropertyValueFactory<>("payTypeYTD"));

        // Editable quantity cell. The column's header text, upper-cased, is passed to
        // updatePayDetail as the key for which field changed, so renaming the header in FXML
        // changes that key.
        payQty.setCellFactory(new PrsTextTableCell.Builder<PaycheckPayTypeDetailModel, String>()
                .withAlignment(Pos.CENTER_RIGHT)
                .withFormatterSupplier(UiHelper.decimalFormatterSupplier())
                .onCommit((column, payType, value) -> {
                    // The model recalculates the check from the edited pay line. Everything after
                    // this only copies the results back into the view.
                    model.updatePayDetail(payType, column.getText().toUpperCase(), value.trim());
                    controller.netPayLabel.setText(model.getNetPayAmt().toString());
                    controller.grossPayLabel.setText(model.getGrossPayAmt().toString());
                    controller.totalTaxesLabel.setText(model.getTotalTaxAmt().toString());
                    // Sick and vacation hours are re-read because a pay change can alter the hours
                    // the model derives for them.
                    controller.sickHoursEarnedFld.setText(DecimalToString(model.getCheck().getSickHoursEarned()));
                    controller.sickHoursUsedFld.setText(DecimalToString(model.getCheck().getSickHoursUsed()));
                    controller.sickHoursEarnedYTD.setText(DecimalToString(model.getCheckYTD().getSickHoursEarnedYTD()));
                    controller.sickHoursUsedYTD.setText(DecimalToString(model.getCheckYTD().getSickHoursUsedYTD()));
                    controller.vacationHoursEarnedFld.setText(DecimalToString(model.getCheck().getVacationHoursEarned()));
                    controller.vacationHoursUsedFld.setText(DecimalToString(model.getCheck().getVacationHoursUsed()));
                    controller.vacationHoursEarnedYTD.setText(DecimalToString(model.getCheckYTD().getVacationHoursEarnedYTD()));
                    controller.vacationHoursUsedYTD.setText(DecimalToString(model.getCheckYTD().getVacationHoursUsedYTD()));
                    // refresh forces every visible cell to re-read its row, since the model
                    // mutates existing row objects and TableView does not see plain field changes.
                    column.getTableView().refresh();
                    controller.taxDetailsTable.refresh();
                    controller.deductionDetailsTable.refresh();
                    // Set only after the update succeeds, so a commit that throws does not mark
                    // the dialog modified.
                    modified = true;
                }).build(payDetailsTable, payQty));

        // Same commit path as the quantity column. The header text of the rate column becomes the
        // key passed to updatePayDetail.
        payRate.setCellFactory(new PrsTextTableCell.Builder<PaycheckPayTypeDetailModel, String>()
                .withAlignment(Pos.CENTER_RIGHT)
                .withFormatterSupplier(UiHelper.decimalFormatterSupplier())
                .onCommit((column, payType, value) -> {
                    model.updatePayDetail(payType, column.getText().toUpperCase(), value.trim());
                    controller.netPayLabel.setText(model.getNetPayAmt().toString());
                    controller.grossPayLabel.setText(model.getGrossPayAmt().toString());
                    controller.totalTaxesLabel.setText(model.getTotalTaxAmt().toString());
                    controller.sickHoursEarnedFld.setText(DecimalToString(model.getCheck().getSickHoursEarned()));
                    controller.sickHoursUsedFld.setText(DecimalToString(model.getCheck().getSickHoursUsed()));
                    controller.sickHoursEarnedYTD.setText(DecimalToString(model.getCheckYTD().getSickHoursEarnedYTD()));
                    controller.sickHoursUsedYTD.setText(DecimalToString(model.getCheckYTD().getSickHoursUsedYTD()));
                    controller.vacationHoursEarnedFld.setText(DecimalToString(model.getCheck().getVacationHoursEarned()));
                    controller.vacationHoursUsedFld.setText(DecimalToString(model.getCheck().getVacationHoursUsed()));
                    controller.vacationHoursEarnedYTD.setText(DecimalToString(model.getCheckYTD().getVacationHoursEarnedYTD()));
                    controller.vacationHoursUsedYTD.setText(DecimalToString(model.getCheckYTD().getVacationHoursUsedYTD()));
                    column.getTableView().refresh();
                    controller.taxDetailsTable.refresh();
                    controller.deductionDetailsTable.refresh();
                    modified = true;
                }).build(payDetailsTable, payRate));

        taxTitle.setCellValueFactory(new PropertyValueFactory<>("taxTitle"));
        taxAmount.setCellValueFactory(new PropertyValueFactory<>("taxAmountStr"));
        taxYTD.setCellValueFactory(new PropertyValueFactory<>("taxYTD"));
        taxPaidBy.setCellValueFactory(new PropertyValueFactory<>("paidBy"));

        // Manual tax override. The typed text is parsed directly, stored as this tax's amount, and
        // YTD becomes the previous YTD plus it. For example, a previous YTD of 1200.00 and an
        // entry of 50.00 gives 1250.00.
        taxAmount.setCellFactory(new PrsTextTableCell.Builder<PaycheckTaxDetailModel, String>()
                .withAlignment(Pos.CENTER_RIGHT)
                .withFormatterSupplier(UiHelper.decimalFormatterSupplier())
                .onCommit((column, tax, value) -> {
                    Decimal amount = stringToAmount(value.trim());
                    tax.setTaxAmount(amount);
                    tax.setTaxYTD(tax.getTaxYTDPrev().add(amount));
                    // Calls calcCheckAllButTaxes rather than the calcCheckAll used by the
                    // deduction editor. Only the three total labels are refreshed here, not the
                    // sick and vacation fields.
                    model.calcCheckAllButTaxes();
                    controller.netPayLabel.setText(model.getNetPayAmt().toString());
                    controller.grossPayLabel.setText(model.getGrossPayAmt().toString());
                    controller.totalTaxesLabel.setText(model.getTotalTaxAmt().toString());
                    column.getTableView().refresh();
                    controller.payDetailsTable.refresh();
                    controller.deductionDetailsTable.refresh();
                    modified = true;
                }).build(taxDetailsTable, taxAmount));

        // Rows are recycled as the table scrolls, so the disabled state is recomputed whenever a
        // row receives a new item. A row with no item is always enabled.
        taxDetailsTable.setRowFactory((TableView<PaycheckTaxDetailModel> view) -> {
            TableRow<PaycheckTaxDetailModel> row = new TableRow<>();
            row.itemProperty().addListener((ChangeListener<PaycheckTaxDetailModel>) (observable, oldTax, tax) -> {
                row.setDisable(tax != null && tax.isDisabled());
            });
            return row;
        });

        deductionTitle.setCellValueFactory(new PropertyValueFactory<>("deductionTitle"));
        deductionAmount.setCellValueFactory(new PropertyValueFactory<>("deductionAmountStr"));
        deductionYTD.setCellValueFactory(new PropertyValueFactory<>("deductionYTD"));
        deductionMethod.setCellValueFactory(new PropertyValueFactory<>("deductionMethodStr"));
        deductionRate.setCellValueFactory(new PropertyValueFactory<>("deductionRate"));

        // This column has no custom cell factory to set alignment, so CSS right-aligns it to match
        // the other amount columns.
        deductionYTD.setStyle("-fx-alignment: CENTER-RIGHT;");

        deductionAmount.setCellFactory(new PrsTextTableCell.Builder<PaycheckDeductionDetailModel, String>()
                .withAlignment(Pos.CENTER_RIGHT)
                .withFormatterSupplier(UiHelper.decimalFormatterSupplier())
                .onCommit((column, deduction, value) -> {
                    // Unlike the tax editor, deduction input is validated first. Non-numeric text
                    // falls back to the current amount, or to 0.00 when there is none. For
                    // example, typing "abc" over 25.00 keeps 25.00 and recomputes YTD from it.
                    String val = value.trim();
                    if (!isNumeric(val)) {
                        logger.info("non-numeric value for deduction - " +
                                val + ", old value=" + deduction.getDeductionAmountStr());
                        if (deduction.getDeductionAmount() != null)
                            val = DecimalToString(deduction.getDeductionAmount());
                        else
                            val = "0.00";
                    }
                    logger.debug("deduction amount: {}", val);
                    Decimal amount = stringToAmount(val);
                    deduction.setDeductionAmount(amount);
                    // YTD is always rebuilt from the previous-YTD base, so repeated edits replace
                    // this check's share rather than adding to it again.
                    deduction.setDeductionYTD(deduction.getDeductionYTDPrev().add(amount));
                    // A full recalculation, after which the pay and tax tables are refreshed
                    // alongside the labels.
                    model.calcCheckAll();
                    controller.netPayLabel.setText(model.getNetPayAmt().toString());
                    controller.grossPayLabel.setText(model.getGrossPayAmt().toString());
                    controller.totalTaxesLabel.setText(model.getTotalTaxAmt().toString());
                    column.getTableView().refresh();
                    controller.payDetailsTable.refresh();
                    controller.taxDetailsTable.refresh();
                    modified = true;
                }).build(deductionDetailsTable, deductionAmount));

        // selectString follows the row item's deductionMethod property and yields a value equal to
        // neither name when the row is empty. Rows whose method equals the Percentage or Fixed
        // enum name are disabled, which blocks editing their amount. The property must hold the
        // enum constant's name for the match to work.
        deductionDetailsTable.setRowFactory(table -> {
            TableRow<PaycheckDeductionDetailModel> row = new TableRow<>();
            StringBinding methodSelect = Bindings.selectString(row.itemProperty(),"deductionMethod");
            BooleanBinding disable = methodSelect.isEqualTo(DeductionMethod.Percentage.name())
                    .or(methodSelect.isEqualTo(DeductionMethod.Fixed.name()));
            row.disableProperty().bind(disable);
            return row;
        });

        // Text that is not an integer is reverted to the previous value. That revert fires this
        // listener again with the earlier text, which is accepted. Programmatic setText calls,
        // including the one in populateView, also pass through here and set modified.
        checkNumberField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (isInteger(newValue)) {
                model.getCheck().setCheckNumber(stringToInt(newValue));
                modified = true;
                logger.debug("check number changed to " + newValue);
            } else {
                checkNumberField.setText(oldValue);
            }
        });

        // Each date change is pushed straight to the model. The setValue calls in populateView
        // also trigger these listeners when the value differs.
        payDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            model.setPayDate(newValue);
            modified = true;
            logger.debug("check pay date changed to " + newValue);
        });

        beginDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            model.setBeginDate(newValue);
            modified = true;
            logger.debug("check pay period begin date changed to " + newValue);
        });

        endDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            model.setEndDate(newValue);
            modified = true;
            logger.debug("check pay period end date changed to " + newValue);
        });

        // The default is set before the listener is attached, so it does not reach the model while
        // model is still unset. populateView copies it across later.
        minNetPayField.setText("0");
        minNetPayField.textProperty().addListener((observable, oldValue, newValue) -> {
            model.setMinNetPay(newValue);
            logger.debug("minimum net pay amount changed to " + newValue);
            if (model != null) {
                modified = true;
                // A new minimum net pay means a full recalculation. Only the net-pay label and the
                // tax and pay tables are refreshed afterwards.
                model.calcCheckAll();
                final Decimal netPayAmt = model.getNetPayAmt();
                if (netPayAmt != null) {
                    netPayLabel.setText(netPayAmt.toString());
                }
                taxDetailsTable.refresh();
                payDetailsTable.refresh();
            }
        });

        // Runs when the field loses focus. The earned hours are stored, and when hours worked is
        // positive the accrual rate is derived as earned divided by worked, to 4 places with
        // HALF_UP rounding. For example, 3 earned over 80 worked gives 0.0375. With zero or null
        // hours worked, the rate is left unchanged.
        vacationHoursEarnedFld.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
            if (!isFocused) {
                Decimal hoursWorked = model.getCheck().getHoursWorked();
                Decimal qty = stringToQty(vacationHoursEarnedFld.getText());
                model.getCheck().setVacationHoursEarned(qty);
                if (hoursWorked != null && hoursWorked.compareTo(Consts.Zero) > 0) {
                    Decimal rate = qty.divide(hoursWorked, 4, RoundingMode.HALF_UP);
                    model.setVacationHourRate(rate);
                    vacationHourRateFld.setText(DecimalToString(rate));
                }
                // The field is rewritten with the parsed value so the display matches what was
                // stored.
                vacationHoursEarnedFld.setText(DecimalToString(qty));
            }
        });

        // The inverse of the earned-hours handler: earned = hoursWorked × rate, so 80 worked at
        // 0.0375 gives 3. No positive check is needed because multiplying by zero is harmless, but
        // a null rate or null hours skips the update.
        vacationHourRateFld.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
            if (!isFocused) {
                Decimal hoursWorked = model.getCheck().getHoursWorked();
                Decimal rate = stringToQty(vacationHourRateFld.getText());
                model.setVacationHourRate(rate);
                vacationHourRateFld.setText(DecimalToString(rate));
                if (hoursWorked != null && rate != null) {
                    Decimal earned = hoursWorked.multiply(rate);
                    vacationHoursEarnedFld.setText(DecimalToString(earned));
                    model.getCheck().setVacationHoursEarned(earned);
                }
            }
        });

        // Same derivation as the vacation handler, applied to sick hours: a positive hours-worked
        // value yields rate = earned / worked, to 4 places with HALF_UP.
        sickHoursEarnedFld.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
            if (!isFocused) {
                Decimal hoursWorked = model.getCheck().getHoursWorked();
                Decimal qty = stringToQty(sickHoursEarnedFld.getText());
                model.getCheck().setSickHoursEarned(qty);
                if (hoursWorked != null && hoursWorked.compareTo(Consts.Zero) > 0) {
                    Decimal rate = qty.divide(hoursWorked, 4, RoundingMode.HALF_UP);
                    model.setSickHourRate(rate);
                    sickHourRateFld.setText(DecimalToString(rate));
                }
                sickHoursEarnedFld.setText(DecimalToString(qty));
            }
        });

        // Sick-rate counterpart of the vacation-rate handler. Leaving the field recomputes earned
        // hours as hoursWorked × rate whenever both are non-null.
        sickHourRateFld.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
            if (!isFocused) {
                Decimal hoursWorked = model.getCheck().getHoursWorked();
                Decimal rate = stringToQty(sickHourRateFld.getText());
                model.setSickHourRate(rate);
                sickHourRateFld.setText(DecimalToString(rate));
                if (hoursWorked != null && rate != null) {
                    Decimal earned = hoursWorked.multiply(rate);
                    sickHoursEarnedFld.setText(DecimalToString(earned));
                    model.getCheck().setSickHoursEarned(earned);
                }
            }
        });


        // Applied after all listeners are attached, using the UiHelper settings for required and
        // decimal fields.
        setRequired(payDate);
        setRequired(beginDate);
        setRequired(endDate);
        setDecimalField(checkNumberField);
        setDecimalField(minNetPayField);
        setDecimalField(vacationHoursEarnedFld);
        setDecimalField(sickHoursEarnedFld);
    }

    /**
     * Called by subclasses once model is set. calcCheckAll runs first so the labels show current
     * totals. The field setters that follow go through the listeners above, which is how the check
     * number and dates reach the model. The three tables are given the model's own lists rather
     * than copies.
     */
    protected final void populateView(String title) {
        model.calcCheckAll();
        employeeNameLabel.setText(model.getEmployee().getEmployeeName());
        filingStatusLabel.setText(model.getEmployee().getFederalTaxFilingStatus());
        payFrequencyLabel.setText(model.getEmployee().getPayFrequency());
        // Concatenating with an empty string turns the numeric check number into the text the
        // integer-check listener accepts.
        checkNumberField.setText("" + model.getCheckNumber());
        payDate.setValue(model.getPayDate());
        beginDate.setValue(model.getBeginDate());
        endDate.setValue(model.getEndDate());
        payDetailsTable.setItems(model.getPayDetailList());
        taxDetailsTable.setItems(model.getTaxDetailList());
        deductionDetailsTable.setItems(model.getDeductionDetailList());
        netPayLabel.setText(model.getNetPayAmt().toString());
        grossPayLabel.setText(model.getGrossPayAmt().toString());
        totalTaxesLabel.setText(model.getTotalTaxAmt().toString());
        sickHourRateFld.setText(DecimalToString(model.getSickHourRate()));
        sickHoursEarnedFld.setText(DecimalToString(model.getCheck().getSickHoursEarned()));
        sickHoursUsedFld.setText(DecimalToString(model.getCheck().getSickHoursUsed()));
        sickHoursEarnedYTD.setText(DecimalToString(model.getCheckYTD().getSickHoursEarnedYTD()));
        sickHoursUsedYTD.setText(DecimalToString(model.getCheckYTD().getSickHoursUsedYTD()));
        vacationHourRateFld.setText(DecimalToString(model.getVacationHourRate()));
        vacationHoursEarnedFld.setText(DecimalToString(model.getCheck().getVacationHoursEarned()));
        vacationHoursUsedFld.setText(DecimalToString(model.getCheck().getVacationHoursUsed()));
        vacationHoursEarnedYTD.setText(DecimalToString(model.getCheckYTD().getVacationHoursEarnedYTD()));
        vacationHoursUsedYTD.setText(DecimalToString(model.getCheckYTD().getVacationHoursUsedYTD()));
        // Pushes the field's text into the model directly, because the field's listener was not
        // attached when its default "0" was set.
        model.setMinNetPay(minNetPayField.getText());

        // Needs the dialog pane already placed in a scene whose window is a Stage. Called earlier,
        // getScene() is null and this line throws.
        Stage dialogStage = (Stage) paycheckDialogPane.getScene().getWindow();

        dialogStage.setTitle(title);
    }

}
