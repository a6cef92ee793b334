/*
 * Drives the vendor screens end to end in a fresh workspace and company, then checks both the
 * visible controls and the saved records. The helpers find a dialog's controls by field name
 * through TestWorkspace.field and apply each change on the FX thread through onFx before calling
 * the dialog's saveChanges. The single test depends on its step order: it adds vendors, filters
 * them, records and edits payments, then tries deletions, and it calls DbManager.cleanup before
 * several database reads.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.TestWorkspace.field;
import static support.TestWorkspace.onFx;

import base.StateEnum;

import dbaccess.DbService;

import entity.ExpenseCategoryDao;
import entity.SequenceNumberDao;
import entity.VendorDao;
import entity.VendorPaymentDTO;
import entity.VendorPaymentDao;
import entity.VendorPaymentSumDTO;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import jpa.DbManager;

import math.Decimal;

import model.GLB;

import org.junit.jupiter.api.Test;

import support.TestWorkspace;

import util.Utils;

class VendorScreensTest {
	/**
	 * Reads persisted records directly, bypassing the screens, so each UI action can be checked
	 * against what was saved.
	 */
	private final DbService db = DbService.getInstance();

	/**
	 * Sets the named TextField's text on the FX thread, where JavaFX expects control changes to
	 * happen.
	 */
	private static void text(Object dialog, String name, String value) throws Exception {
		TextField fld = field(dialog, name);
		onFx(() -> fld.setText(value));
	}

	/**
	 * The cast to ChoiceBox<T> is unchecked, so the caller must pass a value of the box's element
	 * type.
	 */
	private static <T> void choose(Object dialog, String name, T value) throws Exception {
		ChoiceBox<T> box = field(dialog, name);
		onFx(() -> box.setValue(value));
	}

	/**
	 * Opens the add dialog with no input and checks that Finish is disabled until every field is
	 * filled; tax id, address, state and zip are the same for each vendor.
	 */
	private static void addVendor(String company, String first, String last, String form1099) throws Exception {
		VendorAddEditDialogController dialog = TestWorkspace.openDialog("/view/fxml/VendorAddEditDialog.fxml", null);
		assertTrue(TestWorkspace.dialogPane.lookupButton(ButtonType.FINISH).isDisabled());
		text(dialog, "companyNameFld", company);
		text(dialog, "firstNameFld", first);
		text(dialog, "lastNameFld", last);
		text(dialog, "taxIdFld", "57-1234567");
		text(dialog, "addressFld", "12 Gervais St");
		text(dialog, "cityFld", "Columbia");
		choose(dialog, "stateChoice", StateEnum.SC);
		text(dialog, "zipCodeFld", "29201");
		// A null form1099 leaves the vendor without a 1099 form, as for the second vendor.
		choose(dialog, "form1099", form1099);
		assertFalse(TestWorkspace.dialogPane.lookupButton(ButtonType.FINISH).isDisabled());
		onFx(dialog::saveChanges);
	}

	/**
	 * Invoice numbers come from the expense id, so expense 4 gives "INV-4"; a null form1099Box
	 * leaves both 1099 choices untouched.
	 */
	private static void addPayment(VendorDao vendor, LocalDate date, String amount, int expense, String form1099Box)
			throws Exception {
		VendorPaymentAddDialogController dialog = TestWorkspace.openDialog("/view/fxml/VendorPaymentAddDialog.fxml", vendor);
		DatePicker datePicker = field(dialog, "paymentDatePicker");
		onFx(() -> datePicker.setValue(date));
		text(dialog, "paymentAmountFld", amount);
		text(dialog, "invoiceNoFld", "INV-" + expense);
		choose(dialog, "expenseCategoryChoice", GLB.getExpenseById(expense));
		if (form1099Box != null) {
			choose(dialog, "form1099", "1099-MISC");
			choose(dialog, "form1099Box", form1099Box);
		}
		onFx(dialog::saveChanges);
	}

	@SuppressWarnings("unchecked")
	@Test
	void aVendorIsAddedTakesTwoPaymentsOneEditedOneDeletedAndOnlyAVendorWithoutPaymentsIsDeleted() throws Exception {
		// The workspace and company must exist before the main window reloads, and the vendor
		// button must switch the view before the list and table lookups.
		TestWorkspace.newWorkspace();
		Scene scene = TestWorkspace.showMainWindow();
		onFx(() -> UiService.getInstance().reloadMainWin(TestWorkspace.openNewCompany("Acme Tools", "SC").getCompanyName()));
		TestWorkspace.click(scene.lookup("#vendorButton"), 1);
		ListView<VendorDao> vendorList = (ListView<VendorDao>) scene.lookup("#vendorList");
		TableView<VendorPaymentDTO> paymentTable = (TableView<VendorPaymentDTO>) scene.lookup("#paymentTable");

		addVendor("Palmetto Lawn Care", "Sam", "Reed", "1099-NEC");
		addVendor(null, "Lee", "Morgan", null);
		// The second vendor has no company name, so its full name falls back to "Lee Morgan".
		assertEquals(List.of("Palmetto Lawn Care", "Lee Morgan"),
				vendorList.getItems().stream().map(VendorDao::getVendorFullName).toList());
		// the search field: a company or last name, or a first and last name
		TextField search = (TextField) scene.lookup("#nameSearchField");
		// The lowercase fragment "mor" still matches Morgan.
		onFx(() -> search.setText("mor"));
		assertEquals(List.of("Lee Morgan"), vendorList.getItems().stream().map(VendorDao::getVendorFullName).toList());
		// "sam re" matches the first and last name of the Palmetto contact, not its company name.
		onFx(() -> search.setText("sam re"));
		assertEquals(List.of("Palmetto Lawn Care"), vendorList.getItems().stream().map(VendorDao::getVendorFullName).toList());
		// Clearing the filter restores both vendors, so index 0 is the lawn care vendor again.
		onFx(() -> search.setText(""));
		VendorDao lawnCare = vendorList.getItems().get(0);
		assertEquals("57-1234567", db.findRecordById(VendorDao.class, 1).getVendorTaxId());

		// Expense ids 4 and 8 appear as Contract Labor and Rent or Lease; the year-to-date label
		// shows 250.00 + 125.50 = 375.50.
		addPayment(lawnCare, LocalDate.of(2026, 3, 2), "250.00", 4, null);
		addPayment(lawnCare, LocalDate.of(2026, 4, 6), "125.50", 8, "Box 1");
		onFx(() -> vendorList.getSelectionModel().select(0));
		assertEquals("Sam Reed", ((Label) scene.lookup("#vendorContactLbl")).getText());
		assertEquals("1099-NEC", ((Label) scene.lookup("#f1099Lbl")).getText());
		assertEquals("375.50", ((Label) scene.lookup("#ytdAmountLbl")).getText());
		assertEquals(List.of("Contract Labor", "Rent or Lease"),
				paymentTable.getItems().stream().map(VendorPaymentDTO::getExpenseCategoryName).toList());
		// each payment takes the next check number of the company's sequence, which is saved
		DbManager.cleanup();
		assertEquals(1001, db.findRecordById(VendorPaymentDao.class, 1).getCheckNumber());
		assertEquals(1002, db.findRecordById(VendorPaymentDao.class, 2).getCheckNumber());
		assertEquals(1003, db.findRecordById(SequenceNumberDao.class, 1).getCheckNumber());
		// Only the second payment carries 1099-MISC, so one sum row holds 125.50; compareTo
		// ignores decimal scale.
		List<VendorPaymentSumDTO> misc = db.findVendorPaymentSum("1099-MISC", Utils.YEARSTART, Utils.YEAREND);
		assertEquals(1, misc.size());
		assertEquals("Box 1", misc.get(0).getForm1099Box());
		assertEquals(0, Decimal.of("125.50").compareTo(misc.get(0).getTotalAmount()));

		// Row 0 is the Contract Labor payment, which has no 1099 form, so its box choice is
		// disabled.
		onFx(() -> paymentTable.getSelectionModel().select(0));
		VendorPaymentEditDialogController edit = TestWorkspace.openDialog("/view/fxml/VendorPaymentEditDialog.fxml",
				paymentTable.getSelectionModel().getSelectedItem());
		ChoiceBox<ExpenseCategoryDao> expense = field(edit, "expenseCategoryChoice");
		assertEquals("Contract Labor", expense.getValue().getName());
		assertTrue(((ChoiceBox<?>) field(edit, "form1099Box")).isDisabled());
		text(edit, "paymentAmountFld", "275.00");
		text(edit, "memoFld", "March mowing");
		onFx(edit::saveChanges);
		DbManager.cleanup();
		VendorPaymentDao edited = db.findRecordById(VendorPaymentDao.class, 1);
		// compareTo treats 275 and 275.00 as equal; the date was not touched and stays unchanged.
		assertEquals(0, Decimal.of("275").compareTo(edited.getPaymentAmount()));
		assertEquals("March mowing", edited.getPaymentMemo());
		assertEquals(LocalDate.of(2026, 3, 2), edited.getPaymentDate());
		// the edited payment keeps its check number, and the sequence is not advanced
		assertEquals(1001, edited.getCheckNumber());
		assertEquals(1003, db.findRecordById(SequenceNumberDao.class, 1).getCheckNumber());

		// a vendor with payments is kept; the payment menu deletes a payment
		onFx(() -> vendorList.getSelectionModel().select(0));
		// Even after OK is confirmed, the vendor record remains because it still has payments.
		TestWorkspace.answerNextDialog(ButtonType.OK);
		TestWorkspace.click(scene.lookup("#deleteVendor"), 1);
		assertNotNull(db.findRecordById(VendorDao.class, 1));
		onFx(() -> vendorList.getSelectionModel().select(0));
		// Row 1 is the Rent or Lease payment; context menu item 2 deletes it after the YES answer,
		// leaving one payment.
		onFx(() -> paymentTable.getSelectionModel().select(1));
		TestWorkspace.answerNextDialog(ButtonType.YES);
		onFx(() -> paymentTable.getContextMenu().getItems().get(2).fire());
		assertEquals(1, db.getRecordCountById("VendorPayment", "vendor_id", 1));

		// Index 1 is Lee Morgan, who has no payments, so the confirmed delete removes the record.
		onFx(() -> vendorList.getSelectionModel().select(1));
		TestWorkspace.answerNextDialog(ButtonType.YES);
		TestWorkspace.click(scene.lookup("#deleteVendor"), 1);
		DbManager.cleanup();
		assertNull(db.findRecordById(VendorDao.class, 2));
		assertEquals(List.of("Palmetto Lawn Care"), vendorList.getItems().stream().map(VendorDao::getVendorFullName).toList());
		// With vendor 2 gone, the next vendor id is 2 again.
		assertEquals(2, GLB.getNextVendorId());
	}
}
