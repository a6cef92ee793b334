/*
 * Renders 1099 forms into a new PDF, one page per payee. filloutForm walks the vendor rows, sums
 * consecutive rows of one vendor into per-box amounts, then for each selected copy calls
 * drawFormLayout for the frame and labels and fillFormFields for payer, payee and amounts.
 * Subclasses supply the title, box labels and each row's box index. Both drawing methods write
 * through the shared formStream field, which filloutForm opens per page and closes after the
 * copies. They therefore work only between those two calls.
 */
package pdf.form.federal;

import base.Consts;

import entity.CompanyDao;
import entity.VendorPaymentSumDTO;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import log.PrsLogger;

import math.Decimal;

import model.GLB;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import util.Utils;

/**
 * Draws the 1099 forms of PdfForm1099NEC and PdfForm1099MISC: a page for each payee with up to three copies, the
 * payer and the recipient on the left, the form's amount boxes on the right.
 */
abstract class PdfForm1099 {
	private static PrsLogger logger = PrsLogger.getLogger(PdfForm1099.class);

	private float formWidth = 580;
	private float formHeight = 235;
	private float boxHeight = 25;
	// top left corner of the first, second and third copy of a page
	private float[][] boxOrigins = new float[][] { { 16, 775 }, { 16, 515 }, { 16, 255 } };

	// in the order of the copies filloutForm is asked for
	private final String[] copyNotes = new String[] {
		"Copy 1 - For State Tax Department",
		"Copy 2 - To be filed with recipient's state income tax return, when required",
		"Copy B - For Recipient. This is important tax information and is being furnished to the IRS." };

	/**
	 * Set anew for every page in filloutForm; holds a closed stream once that page is done.
	 */
	private PDPageContentStream formStream = null;
	private PDFont regularFont = PDType1Font.TIMES_ROMAN;
	private PDFont boldFont = PDType1Font.TIMES_BOLD;
	private PDFont courierFont = PDType1Font.COURIER;
	private float smallFontSize = 5.5f;
	private float largeFontSize = 14;
	private final float defaultFontSize = 9;

	private final List<VendorPaymentSumDTO> vendors;

	PdfForm1099(List<VendorPaymentSumDTO> vendors) {
		this.vendors = vendors;
	}

	/** @return the form's name and title: "1099-NEC", "Nonemployee Compensation" */
	abstract String[] getTitle();

	/** @return the amount boxes' labels */
	abstract String[] getBoxLabels();

	/** @return the index among the box labels of the box a payment sum is reported in */
	abstract int getBoxIndex(VendorPaymentSumDTO sum);

	/**
	 * @param copies whether to draw Copy 1, Copy 2 and Copy B
	 * @return a page for each vendor of the list (its rows by box follow each other)
	 */
	public PdfModel filloutForm(boolean[] copies) throws IOException {
		PDDocument document = new PDDocument();
		for (int i = 0; i < vendors.size();) {
			VendorPaymentSumDTO payee = vendors.get(i);
			Decimal[] amounts = new Decimal[getBoxLabels().length];
			Arrays.fill(amounts, Consts.ZeroDollar);
			// Rows must be grouped by vendor id. A vendor whose rows are not adjacent gets one
			// page per run. The loop starts at the payee's own row, so each pass consumes at least
			// one row; the outer loop has no increment of its own. For example, ids 1,1,2 give a
			// page summing rows 0 and 1, then a page for row 2.
			for (; i < vendors.size() && payee.getVendorId().equals(vendors.get(i).getVendorId()); i++) {
				// An index outside the label count throws ArrayIndexOutOfBoundsException.
				int box = getBoxIndex(vendors.get(i));
				amounts[box] = amounts[box].add(vendors.get(i).getTotalAmount());
			}

			PDPage page = new PDPage();
			document.addPage(page);
			// The last argument turns off compression of the page's content stream.
			formStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
			// `index` counts only the copies drawn, so checked copies fill the slots from the top
			// without gaps, while `copy` picks the note. With {true,false,true}, Copy 1 goes at y
			// 775 and Copy B at 515. More than three entries would run past boxOrigins and
			// copyNotes.
			int index = 0;
			for (int copy = 0; copy < copies.length; ++copy) {
				if (copies[copy]) {
					drawFormLayout(boxOrigins[index], copyNotes[copy]);
					fillFormFields(boxOrigins[index++], payee, amounts);
				}
			}
			formStream.close();
			logger.info("created {} form for vendor {}", getTitle()[0], payee.getVendorId());
		}
		return new PdfModel(document);
	}

	private void drawFormLayout(float[] origin, String copyNote) throws IOException {
		float x = origin[0];
		float y = origin[1];
		float mid = x + formWidth / 2;
		float col = formWidth / 4;

		formStream.setLineWidth(0.8f);
		formStream.addRect(x, y - formHeight, formWidth, formHeight);
		formStream.stroke();

		// the title row, then the payer and recipient boxes on the left
		formStream.setLineWidth(0.5f);
		// Offsets below the form's top edge. Only the title line at 30 spans the full width; the
		// rest stop at the centre line.
		float[] rows = { 30, 90, 110, 140, 165, 195 };
		for (float row : rows) {
			formStream.moveTo(x, y - row);
			formStream.lineTo(row == 30 ? x + formWidth : mid, y - row);
		}
		formStream.moveTo(x + col, y - 90);
		formStream.lineTo(x + col, y - 110);
		formStream.moveTo(mid, y - 30);
		formStream.lineTo(mid, y - formHeight);
		formStream.stroke();

		formStream.setFont(boldFont, smallFontSize);
		showText(x + 2, y - 36, "PAYER'S name, street address, city or town, state, ZIP code, and telephone no.");
		showText(x + 2, y - 96, "PAYER'S TIN");
		showText(x + col + 2, y - 96, "RECIPIENT'S TIN");
		showText(x + 2, y - 116, "RECIPIENT'S name");
		showText(x + 2, y - 146, "Street address (including apt. no.)");
		showText(x + 2, y - 171, "City or town, state or province, country, and ZIP or foreign postal code");
		showText(x + 2, y - 201, "Account number (see instructions)");

		// the amount boxes, two to a row
		String[] labels = getBoxLabels();
		// Box i sits in column i % 2 and row i / 2. For i = 3 that gives bx = mid + col and by = y
		// - 55.
		for (int i = 0; i < labels.length; ++i) {
			float bx = mid + (i % 2) * col;
			float by = y - 30 - (i / 2) * boxHeight;
			formStream.addRect(bx, by - boxHeight, col, boxHeight);
			// Each rectangle is stroked before its label, because PDF does not allow a text object
			// to begin while a path is still open.
			formStream.stroke();
			showText(bx + 2, by - 6, labels[i]);
		}

		showText(x + 2, y - largeFontSize, "Form");
		showText(x + formWidth - 80, y - 8, "OMB No. 1545-0116");
		showText(x + formWidth - 80, y - formHeight - smallFontSize, "Department of the Treasury - IRS");
		formStream.setFont(boldFont, largeFontSize);
		showText(x + 18, y - largeFontSize - 4, getTitle()[0]);
		showText(x + formWidth - 80, y - 26, String.valueOf(Consts.taxyear));
		showText(mid, y - largeFontSize - 4, getTitle()[1]);
		formStream.setFont(regularFont, smallFontSize);
		showText(x + 1, y - formHeight - smallFontSize, copyNote);
	}

	private void fillFormFields(float[] origin, VendorPaymentSumDTO payee, Decimal[] amounts) throws IOException {
		float x = origin[0];
		float y = origin[1];
		// The payer is always the global company.
		CompanyDao payer = GLB.COMPANY;

		formStream.setFont(courierFont, defaultFontSize);
		showText(x + 6, y - 48, payer.getCompanyName());
		showText(x + 6, y - 58, payer.getAddress1());
		showText(x + 6, y - 68, Utils.show(payer.getCity()) + ", " + Utils.show(payer.getState()) + " "
				+ Utils.show(payer.getZipCode()));
		showText(x + 6, y - 78, Utils.formatPhoneForDisplay(payer.getPhoneNumber()));
		showText(x + 6, y - 107, payer.getFederalEmployerIdNumber());
		// Sits a quarter width in, under the RECIPIENT'S TIN label drawn at x + col.
		showText(x + formWidth / 4 + 6, y - 107, payee.getVendorTaxId());
		showText(x + 6, y - 130, payee.getVendorOfficialName());
		showText(x + 6, y - 158, payee.getAddressLine1());
		showText(x + 6, y - 185, Utils.show(payee.getCity()) + ", " + Utils.show(payee.getState()) + " "
				+ Utils.show(payee.getZipCode()));
		showText(x + 6, y - 215, String.valueOf(payee.getVendorId()));

		for (int i = 0; i < amounts.length; ++i) {
			// Amounts that Utils.isEmpty reports as empty leave their box blank.
			if (!Utils.isEmpty(amounts[i])) {
				// Right edge of the box's column, less 4 pt. For i = 0 that is x + 290 + 145 - 4 =
				// x + 431; the baseline is 20 pt below the box's top.
				float right = x + formWidth / 2 + (i % 2 + 1) * formWidth / 4 - 4;
				showTextRightAligned(right, y - 30 - (i / 2) * boxHeight - 20, "$" + Utils.DecimalToString(amounts[i]));
			}
		}
	}

	private void showText(float x, float y, String text) throws IOException {
		// Null fields are skipped, so a missing value leaves its spot blank.
		if (text == null) return;

		formStream.beginText();
		formStream.newLineAtOffset(x, y);
		formStream.showText(text);
		formStream.endText();
	}

	private void showTextRightAligned(float x, float y, String text) throws IOException {
		// Font widths are in thousandths of the font size. The width is measured in Courier at
		// defaultFontSize, which matches only because fillFormFields sets that font before calling
		// this.
		showText(x - courierFont.getStringWidth(text) / 1000 * defaultFontSize, y, text);
	}
}
