package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.TestWorkspace.field;
import static support.TestWorkspace.onFx;

import dbaccess.DbService;

import entity.CompanyDao;
import entity.EFileDataDao;
import entity.VendorDao;
import entity.VendorPaymentDao;
import entity.VendorPaymentSumDTO;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.IntStream;

import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import jpa.DbManager;

import math.Decimal;

import model.form.EFile1099EditModel;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.junit.jupiter.api.Test;

import pdf.PdfModel;

import support.TestWorkspace;

import util.UserSettings;

import view.form.federal.EFile1099DialogController;

class Form1099Test {
	private int paymentId = 0;

	private static void vendor(int id, String company, String first, String last, String form1099) {
		VendorDao vendor = new VendorDao();
		vendor.setVendorId(id);
		vendor.setCompanyName(company);
		vendor.setFirstName(first);
		vendor.setLastName(last);
		vendor.setVendorTaxId("57-12345" + id + id);
		vendor.setAddressLine1(id + "2 Gervais St");
		vendor.setCity("Columbia");
		vendor.setState("SC");
		vendor.setZipCode("29201");
		vendor.setForm1099(form1099);
		DbService.getInstance().insertRecord(vendor);
	}

	/** a payment as the payment dialogs save it: a 1099-NEC payment is in Box 1 */
	private void paid(int vendorId, LocalDate day, String amount, String form1099, String box) {
		VendorPaymentDao payment = new VendorPaymentDao();
		payment.setPaymentId(++paymentId);
		payment.setVendorId(vendorId);
		payment.setPaymentDate(day);
		payment.setPaymentAmount(Decimal.of(amount));
		payment.setForm1099(form1099);
		payment.setForm1099Box(box);
		DbService.getInstance().insertRecord(payment);
	}

	/** two 1099-NEC vendors, two 1099-MISC vendors and one without a 1099, paid in 2026 and before */
	private void openCompanyWithPayments() {
		TestWorkspace.newWorkspace();
		CompanyDao company = TestWorkspace.openNewCompany("Acme Tools", "SC");
		company.setFederalEmployerIdNumber("12-3456789");
		company.setAddress1("40 Lady St");
		company.setCity("Columbia");
		company.setZipCode("29201");
		company.setPhoneNumber("803-555-1234");
		company.setContactFirstName("Ann");
		company.setContactLastName("Lee");
		DbService.getInstance().updateRecord(company);
		vendor(1, "Palmetto Lawn Care", "Sam", "Reed", "1099-NEC");
		vendor(2, null, "Lee", "Morgan", "1099-NEC");
		vendor(3, "Gervais Properties", "Kim", "Hart", "1099-MISC");
		vendor(4, "Main St Law", "Joe", "Diaz", "1099-MISC");
		vendor(5, "Office Depot", null, null, null);
		paid(1, LocalDate.of(2026, 3, 2), "1500.00", "1099-NEC", "Box 1");
		paid(1, LocalDate.of(2026, 7, 6), "1250.50", "1099-NEC", "Box 1");
		paid(1, LocalDate.of(2025, 12, 30), "999.00", "1099-NEC", "Box 1");
		paid(2, LocalDate.of(2026, 5, 1), "700.00", "1099-NEC", "Box 1");
		paid(3, LocalDate.of(2026, 1, 5), "1200.00", "1099-MISC", "Box 1");
		paid(3, LocalDate.of(2026, 2, 5), "1200.00", "1099-MISC", "Box 1");
		paid(3, LocalDate.of(2026, 6, 9), "300.00", "1099-MISC", "Box 3");
		paid(4, LocalDate.of(2026, 9, 15), "5000.00", "1099-MISC", "Box 10");
		paid(5, LocalDate.of(2026, 4, 1), "80.00", null, null);
	}

	private static PDDocument saved(AbstractDocumentWin win, String fileName) throws Exception {
		File file = new File(UserSettings.getInstance().getWorkspaceDir() + "/Acme Tools/Forms/Federal/" + fileName);
		((PdfModel) field(win, "document")).saveDocumentAs(file);
		return PDDocument.load(file);
	}

	/** the amount in box i of the page's copy-th form, as PdfForm1099 draws the boxes: two to a row of 25 pt */
	private static String box(PDDocument doc, int page, int copy, int i) throws Exception {
		PDFTextStripperByArea stripper = new PDFTextStripperByArea();
		stripper.addRegion("box", new Rectangle2D.Float(306 + (i % 2) * 145, 17 + copy * 260 + 30 + (i / 2) * 25 + 10, 145, 15));
		stripper.extractRegions(doc.getPage(page));
		return stripper.getTextForRegion("box").trim();
	}

	/** whether the page begins a text object while a path is still open, which the PDF format does not allow */
	private static boolean textInsidePath(PDDocument doc, int page) throws Exception {
		PDFStreamParser parser = new PDFStreamParser(doc.getPage(page));
		parser.parse();
		boolean pathOpen = false;
		for (Object token : parser.getTokens()) {
			if (token instanceof Operator op) {
				if (List.of("m", "l", "re").contains(op.getName())) {
					pathOpen = true;
				} else if (List.of("S", "f", "B", "n").contains(op.getName())) {
					pathOpen = false;
				} else if (op.getName().equals("BT") && pathOpen) {
					return true;
				}
			}
		}
		return false;
	}

	/** the record's characters from position from to position to, counted from 1 as Publication 1220 does */
	private static String pos(String record, int from, int to) {
		return record.substring(from - 1, to);
	}

	private static String amount(String payeeRecord, int n) {
		return pos(payeeRecord, 55 + (n - 1) * 12, 54 + n * 12);
	}

	private static String total(String record, int n) {
		return pos(record, 16 + (n - 1) * 18, 15 + n * 18);
	}

	@SuppressWarnings("unchecked")
	@Test
	void theYearsPaymentsGiveEachVendorsForm1099NecAndMiscAmountsInTheSavedPdfs() throws Exception {
		openCompanyWithPayments();
		Scene scene = TestWorkspace.showMainWindow();
		onFx(() -> UiService.getInstance().reloadMainWin("Acme Tools"));
		TestWorkspace.click(scene.lookup("#formButton"), 1);
		FormWinController forms = field(UiService.getInstance(), "tableWin");
		ComboBox<String> formBox = field(forms, "formBox");
		onFx(() -> formBox.setValue("Form 1099-NEC"));

		// 1099-NEC: the vendors' 2026 payments summed in box 1; the 2025 payment is left out
		AbstractDocumentWin nec = field(forms, "document");
		ListView<VendorPaymentSumDTO> necList = field(nec, "vendorListView");
		assertEquals(List.of(1, 2), necList.getItems().stream().map(VendorPaymentSumDTO::getVendorId).toList());
		PDDocument necDoc = saved(nec, "Form1099-NEC 2026.pdf");
		assertEquals(2, necDoc.getNumberOfPages());
		assertFalse(textInsidePath(necDoc, 0));  // each box is stroked before its label is written
		for (int copy = 0; copy < 3; copy++) {
			assertEquals("$2750.50", box(necDoc, 0, copy, 0));
			assertEquals("$700.00", box(necDoc, 1, copy, 0));
		}
		String page1 = new PDFTextStripper().getText(necDoc).split("Copy 2")[0];
		for (String text : new String[] { "1099-NEC", "Acme Tools", "12-3456789", "Palmetto Lawn Care", "57-1234511",
				"12 Gervais St", "Columbia, SC 29201", "Copy 1" }) {
			assertTrue(page1.contains(text), text);
		}
		// the filters pick the vendors whose forms are generated
		TextField byName = field(nec, "filterByNameFld");
		onFx(() -> byName.setText("Morgan"));
		TestWorkspace.click(field(nec, "saveFormBtn"), 1);
		assertEquals(1, nec.getDocumentPageCount());
		assertEquals("$700.00", box(saved(nec, "Morgan.pdf"), 0, 0, 0));
		TextField byId = field(nec, "filterByIdFld");
		onFx(() -> {
			byName.setText("");
			byId.setText("1-1,9");
		});
		assertEquals(List.of(1), necList.getItems().stream().map(VendorPaymentSumDTO::getVendorId).toList());

		// 1099-MISC: each payment in its box, Box 10 (attorney) in the tenth box of the form
		onFx(() -> formBox.setValue("Form 1099-MISC"));
		AbstractDocumentWin misc = field(forms, "document");
		PDDocument miscDoc = saved(misc, "Form1099-MISC 2026.pdf");
		assertEquals(2, miscDoc.getNumberOfPages());
		assertEquals(List.of("$2400.00", "", "$300.00"), List.of(box(miscDoc, 0, 0, 0), box(miscDoc, 0, 0, 1), box(miscDoc, 0, 0, 2)));
		assertEquals("$5000.00", box(miscDoc, 1, 2, 8));
		assertTrue(new PDFTextStripper().getText(miscDoc).contains("10 Gross proceeds paid to an attorney"));
		// the copies drawn are those checked
		CheckBox copy2 = field(misc, "copy2Box");
		onFx(() -> copy2.setSelected(false));
		String copies = new PDFTextStripper().getText(saved(misc, "Form1099-MISC copies.pdf"));
		assertTrue(copies.contains("Copy 1 -") && copies.contains("Copy B -"));
		assertFalse(copies.contains("Copy 2 -"));
		assertEquals("$5000.00", box(saved(misc, "Form1099-MISC copies.pdf"), 1, 1, 8));
		assertEquals(List.of(), TestWorkspace.controlsOutside(scene));  // the drawn forms leave the boxes and buttons in the window
	}

	@Test
	void theEFileHas750CharacterRecordsWithEachFormsPayeesAndTotalsAndKeepsTheTransmitterForNextTime() throws Exception {
		openCompanyWithPayments();
		EFile1099DialogController dialog = TestWorkspace.openDialog("/view/fxml/EFile1099SubmitDialog.fxml", null);
		// the transmitter starts as the company; Finish waits for the required control code
		assertEquals("12-3456789", ((TextField) field(dialog, "submitterCompanyTINFld")).getText());
		assertEquals("Ann Lee", ((TextField) field(dialog, "contactNameFld")).getText());
		assertTrue(TestWorkspace.dialogPane.lookupButton(ButtonType.FINISH).isDisabled());
		TextField tcc = field(dialog, "tccFld");
		onFx(() -> tcc.setText("5X7Y9"));
		assertFalse(TestWorkspace.dialogPane.lookupButton(ButtonType.FINISH).isDisabled());
		TextField phone = field(dialog, "contactPhoneFld");
		onFx(() -> phone.setText(""));
		assertTrue(TestWorkspace.dialogPane.lookupButton(ButtonType.FINISH).isDisabled());
		onFx(() -> phone.setText("803-555-1234"));
		// a 5-digit zip code fills in the city and state; anything but digits is refused
		TextField zip = field(dialog, "submitterCompanyZipCodeFld");
		onFx(() -> {
			zip.setText("2960");
			zip.setText("2960x");
			zip.setText("29601");
		});
		assertEquals("29601", zip.getText());
		assertEquals("Greenville", ((TextField) field(dialog, "submitterCompanyCityFld")).getText());
		assertEquals("SC", ((ChoiceBox<?>) field(dialog, "submitterCompanyStateChoice")).getValue());

		// what Finish does: the fields into the e-file data, then, once the file chooser has named the file, the file
		EFileDataDao data = field(dialog, "dataDao");
		data.setTransmitterControlCode(tcc.getText());
		data.setSubmitterCompanyZipCode(zip.getText());
		data.setSubmitterCompanyCity(((TextField) field(dialog, "submitterCompanyCityFld")).getText());
		EFile1099EditModel model = field(dialog, "editModel");
		File file = new File(UserSettings.getInstance().getWorkspaceDir() + "/Acme Tools/Forms/Federal/Acme Tools-EF1099-2026.txt");
		file.getParentFile().mkdirs();
		model.setFileName(file.getPath());
		assertEquals(List.of(), TestWorkspace.runTask(updater -> {
			model.generateEF1099Form();
			return true;
		}));

		// IRS Publication 1220: T transmitter, per form A payer, B payees, C end of payer, K state totals; F end of file
		String content = Files.readString(file.toPath());
		assertEquals(12 * 750, content.length());
		List<String> records = IntStream.range(0, 12).mapToObj(i -> content.substring(i * 750, i * 750 + 750)).toList();
		assertEquals("TABBCKABBCKF", String.join("", records.stream().map(r -> r.substring(0, 1)).toList()));
		for (int i = 0; i < 12; i++) {
			assertEquals(String.format("%08d", i + 1), pos(records.get(i), 500, 507));
			assertTrue(records.get(i).endsWith("\r\n"));
		}
		String t = records.get(0);
		assertEquals(List.of("123456789", "5X7Y9", "GREENVILLE", "29601", "00000004", "ANN LEE"), List.of(pos(t, 7, 15),
				pos(t, 16, 20), pos(t, 230, 269).trim(), pos(t, 272, 280).trim(), pos(t, 296, 303), pos(t, 304, 343).trim()));
		assertEquals(List.of("A ", "NE"), List.of(pos(records.get(1), 26, 27), pos(records.get(6), 26, 27)));
		// payee amounts 1-9, A-H, J of 12 digits in cents: MISC box 10 has code C, the twelfth
		assertEquals(List.of("571234533", "000000240000", "000000030000", "45"),
				List.of(pos(records.get(2), 12, 20), amount(records.get(2), 1), amount(records.get(2), 3), pos(records.get(2), 747, 748)));
		assertEquals("000000500000", amount(records.get(3), 12));
		assertEquals(List.of("000000275050", "000000070000"), List.of(amount(records.get(7), 1), amount(records.get(8), 1)));
		// C and K: the payer's payee count and 18-digit totals
		String c = records.get(4);
		assertEquals(List.of("00000002", "000000000000240000", "000000000000030000", "000000000000500000"),
				List.of(pos(c, 2, 9), total(c, 1), total(c, 3), total(c, 12)));
		assertEquals(pos(c, 2, 339), pos(records.get(5), 2, 339));
		assertEquals(List.of("00000002", "000000000000345050"), List.of(pos(records.get(9), 2, 9), total(records.get(9), 1)));
		assertEquals(List.of("00000002", "00000004"), List.of(pos(records.get(11), 2, 9), pos(records.get(11), 50, 57)));

		// the transmitter's fields are kept for the next filing
		DbManager.cleanup();
		EFile1099DialogController next = TestWorkspace.openDialog("/view/fxml/EFile1099SubmitDialog.fxml", null);
		assertEquals("29601", ((TextField) field(next, "submitterCompanyZipCodeFld")).getText());
		assertEquals("Greenville", ((TextField) field(next, "submitterCompanyCityFld")).getText());

		// a year of 1099-NEC payees only has one payer record, and the end of file counts one
		DbService.getInstance().deleteRecordsForId(VendorPaymentDao.class, "vendor_id", 3);
		DbService.getInstance().deleteRecordsForId(VendorPaymentDao.class, "vendor_id", 4);
		EFile1099EditModel necOnly = field(TestWorkspace.openDialog("/view/fxml/EFile1099SubmitDialog.fxml", null), "editModel");
		necOnly.setFileName(file.getPath());
		assertEquals(List.of(), TestWorkspace.runTask(updater -> {
			necOnly.generateEF1099Form();
			return true;
		}));
		String last = Files.readString(file.toPath());
		assertEquals(List.of("TABBCKF", "00000001"), List.of(IntStream.range(0, last.length() / 750)
				.mapToObj(i -> last.substring(i * 750, i * 750 + 1)).reduce("", String::concat), pos(last.substring(last.length() - 750), 2, 9)));
	}
}
