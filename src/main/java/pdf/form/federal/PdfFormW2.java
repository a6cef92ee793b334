/*
 * Renders W-2 wage statements into a PDF with PDFBox. Each employee gets one page holding four
 * copies of the form in a two-by-two grid, plus extra pages when the employee has more than two
 * local taxes. CreateW2FormsAllCopies drives everything. For each employee it loads the form data
 * into the shared formData and localTaxes fields and opens three content streams on a new page.
 * For each copy it then calls drawFormLayout, shadeBox9 and fillFormFields in that order, and it
 * closes the streams before the next page. The helpers only work while those streams are open and
 * those fields hold the current employee.
 */
package pdf.form.federal;

import entity.W2LocalTaxSumDTO;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import javafx.collections.ObservableList;

import log.PrsLogger;

import model.EmployeeModel;
import model.form.W2W3FormEditModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import tax.W2FormFieldData;

import util.Utils;

/**
 * Instances keep per-page and per-employee state in fields, so one instance renders one document
 * at a time.
 */
public class PdfFormW2 {
	private static PrsLogger logger = PrsLogger.getLogger(PdfFormW2.class);
	
	/**
	 * Size in PDF points of one copy's frame; every offset in the drawing methods is measured down
	 * and right from a copy's top-left corner within this 280 by 360 area.
	 */
	private float formWidth = 280;
	private float formHeight = 360;
	// top left corner of each copy
	private float [][] boxOrigins = new float[][] {
		{ 16, 775 },	// Copy B
		{316, 775 },	// Copy C
		{ 16, 380 },	// Copy 1
		{316, 380 },	// Copy 2
	};
	
	/**
	 * One entry per copy in boxOrigins order, printed under the frame one string per line; entry 2
	 * is reused for every form on the extra local-tax pages.
	 */
	private final String [][] copyNotes = new String[][]{
		{
			"Copy B - To Be Filed With Employee's FEDERAL Tax Return.",
			"This information is being furnished to the Internal Revenue Service." },
		{ "Copy C - For EMPLOYEE'S RECORDS",
			"This information is being furnished to the IRS. If you are required to file a tax return, a negligence penalty or other sanction",
			"may be imposed on you if this income is taxable and you fail to report it."
		},
		{ "Copy 1 - For State, City, or Local Tax Department" },
		{ "Copy 2 - To Be Filed With Employee's State, City or Local Income Tax Return" }
	};
	
	/**
	 * Replaced on every page and shared by all drawing helpers; the three streams are appended to
	 * the page in creation order, so shading paints over form content and dashed lines are painted
	 * last.
	 */
	private PDPageContentStream formStream = null;
	private PDPageContentStream shadingStream = null;
	private PDPageContentStream lineStream = null;
	private PDFont regularFont = PDType1Font.TIMES_ROMAN;
	private PDFont boldFont = PDType1Font.TIMES_BOLD;
	private PDFont courierFont = PDType1Font.COURIER;
	private float smallFontSize = 5.5f;
	private float mediumFontSize = 8;
	private float largeFontSize = 14;
	private final float defaultFontSize = 10;
	
	/**
	 * Per-employee state set by the main loop and read by the fill methods; it must be refreshed
	 * before each employee's pages are drawn.
	 */
	private W2W3FormEditModel formEditModel = null;
	private W2FormFieldData formData = null;
	private List<W2LocalTaxSumDTO> localTaxes = null;
	
	private PDDocument document = null;
	private PdfModel pdfModel = null;
	
	public PdfFormW2(W2W3FormEditModel formEditModel) {
		this.formEditModel = formEditModel;
	}
	
	public PdfModel CreateW2FormsAllCopies(ObservableList<EmployeeModel> employees) throws IOException {
		// The document is passed to the returned PdfModel without being closed here.
		document = new PDDocument();
		
		int index = 0;
		for (EmployeeModel empModel : employees) {
			// localTaxes may be null; the later page count and fillFormFields both treat null as
			// no local taxes.
			formData = formEditModel.getherW2FormData(empModel.getDao());
			localTaxes = formData.getLocalTaxes();
			
			// Index 0 marks the employee's first page, where every copy gets the box amounts and
			// local taxes 0 and 1.
			index = 0;
			// A default PDPage is US Letter, 612 by 792 points, so the origins put the frames at x
			// 16–296 and 316–596 and at y 775–415 and 380–20, leaving room under the top row for
			// the copy notes.
			PDPage page = new PDPage();
			document.addPage(page);
			// The last argument false writes the stream uncompressed.
			formStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
			shadingStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
			shadingStream.setNonStrokingColor(Color.LIGHT_GRAY);
			lineStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
			// A dash array of {2} with phase 0 draws two points and skips two, for the row
			// separators inside the state and local boxes.
			lineStream.setLineDashPattern(new float[]{2}, 0);
			
			// The order matters: the layout goes first, the shading then covers box 9 and redraws
			// its label, and the data goes last.
			for (int i = 0; i < 4; ++i) {
				drawFormLayout(boxOrigins[i], copyNotes[i]);
				shadeBox9(boxOrigins[i]);
				fillFormFields(boxOrigins[i], index);
			}
			logger.info("created W2 form for employee {}", formData.getEmployeeName());
			
			// end this page
			formStream.close();
			shadingStream.close();
			lineStream.close();
			
			// extra pages for the remaining local taxes, two per copy
			int lastIndex = localTaxes == null ? 0 : localTaxes.size();
			// Example: with 5 local taxes, lastIndex is 5 and the loop runs once with i=2. Slot 0
			// gets taxes 2 and 3, slot 1 gets tax 4, and slot 2 breaks because 6 >= 5. An extra
			// page holds up to eight taxes, hence the step of 8.
			for (int i = 2; i < lastIndex; i+= 8) {
				index = i;
				page = new PDPage();
				document.addPage(page);
				formStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
				shadingStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
				shadingStream.setNonStrokingColor(Color.LIGHT_GRAY);	
				lineStream = new PDPageContentStream(document, page, AppendMode.APPEND, false);
				lineStream.setLineDashPattern(new float[]{2}, 0);
				
				int n = localTaxes.size();
				for (int j = 0; j < 4; ++j) {
					// j << 1 is 2j, the first of this slot's two taxes; once none is left, the
					// remaining slots on the page stay blank.
					if (index + (j << 1) >= n)
						break;
					// Every form on an extra page carries the Copy 1 note, whatever its slot
					// position.
					drawFormLayout(boxOrigins[j], copyNotes[2]);
					shadeBox9(boxOrigins[j]);
					fillFormFields(boxOrigins[j], index + (j << 1));
				}

				// Logged once more for each extra page.
				logger.info("created W2 form for employee {}", formData.getEmployeeName());
				
				// end this page
				formStream.close();
				shadingStream.close();
				lineStream.close();
			}
		}
		
		return new PdfModel(document);
	}

	
	/**
	 * Draws one copy's static frame, rules, box labels, title and copy note on formStream, and the
	 * two dashed separators on lineStream. The y offsets are subtracted because PDF y grows upward
	 * from the bottom of the page.
	 */
	private void drawFormLayout(float [] origin, String [] copyNote) throws IOException {
		float x = origin[0];
		float y = origin[1];
		
		formStream.setFont(boldFont, smallFontSize);
		
		// draw the frame
		formStream.setLineWidth(0.8f);
		// addRect takes the lower-left corner, so the frame starts formHeight below the origin.
		formStream.addRect(x, y - formHeight, formWidth, formHeight);
		formStream.stroke();

		// draw the first small box
		formStream.setLineWidth(0.5f);
		showText(formStream, x + 2, y - 26, "a Employee's social security number");
		showText(formStream, x + 2, y - 56, "b Employer's ID number (EIN)");
		// draw the box1,2,5,6 
		formStream.moveTo(x, y - 20);
		formStream.lineTo(x + formWidth, y - 20);
		formStream.moveTo(x, y - 50);
		formStream.lineTo(x + 94, y - 50);
		formStream.moveTo(x + 94, y - 40);
		formStream.lineTo(x + formWidth, y - 40);
		formStream.moveTo(x + 94, y - 60);
		formStream.lineTo(x + formWidth, y - 60);
		formStream.moveTo(x, y - 80);
		formStream.lineTo(x + formWidth, y - 80);
		showText(formStream, x + 96, y - 26, "1 Wages, tips, other compensation");
		showText(formStream, x + 190, y - 26, "2 Federal income tax withheld");
		showText(formStream, x + 96, y - 46, "3 Social security wages");
		showText(formStream, x + 190, y - 46, "4 Social security tax withheld");
		showText(formStream, x + 96, y - 66, "5 Medicare wages and tips");
		showText(formStream, x + 190, y - 66, "6 Medicare tax withheld");
		showText(formStream, x + 2, y - 86, "c Employer's name, address, and ZIP code");
		
		// draw the box8 11
		formStream.moveTo(x, y - 135);
		formStream.lineTo(x + formWidth, y - 135);
		formStream.moveTo(x, y - 150);
		formStream.lineTo(x + formWidth, y - 150);
		formStream.moveTo(x, y - 205);
		formStream.lineTo(x + formWidth, y - 205);
		formStream.moveTo(x, y - 223);
		formStream.lineTo(x + formWidth, y - 223);
		formStream.moveTo(x, y - 242);
		formStream.lineTo(x + formWidth, y - 242);
		formStream.stroke();
		
		showText(formStream, x + 2, y - 141, "d Control number");
		showText(formStream, x + 2, y - 156, "e Employee's name, address, and ZIP code");
		
		showText(formStream, x + 2, y - 211, "7 Social security tips");
		showText(formStream, x + 100, y - 211, "8 Allocated tips");
		showText(formStream, x + 190, y - 211, "9");
		showText(formStream, x + 2, y - 229, "10 Dependent care benefits");
		showText(formStream, x + 100, y - 229, "11 Nonqualified plans");
		showText(formStream, x + 2, y - 248, "13");
		showText(formStream, x + 100, y - 248, "14 Other");
		showText(formStream, x + 9, y - 261, "Statutory employee");
		showText(formStream, x + 9, y - 276, "Retirement plan");
		showText(formStream, x + 9, y - 291, "Third-party sick pay");
		// These 8-point check boxes for box 13 are painted by the next stroke call along with the
		// state rules.
		formStream.addRect(x + 70, y - 263, 8, 8);
		formStream.addRect(x + 70, y - 278, 8, 8);
		formStream.addRect(x + 70, y - 293, 8, 8);
		
		// box12, 2 * 2
		formStream.moveTo(x + 188, y - 261);
		formStream.lineTo(x + formWidth, y - 261);
		formStream.moveTo(x + 188, y - 280);
		formStream.lineTo(x + formWidth, y - 280);
		
		showText(formStream, x + 190, y - 229, "12a Code");
		showText(formStream, x + 190, y - 248, "12b Code");
		showText(formStream, x + 190, y - 267, "12c Code");
		showText(formStream, x + 190, y - 286, "12d Code");
		
		
		// state boxes
		showText(formStream, x + 2, y - 305, "15 State   Employer's state ID number");
		showText(formStream, x + 100, y - 305, "16 State wages, tips, etc.");
		formStream.moveTo(x, y - 299);
		formStream.lineTo(x + formWidth, y - 299);
		formStream.moveTo(x, y - 329);
		formStream.lineTo(x + formWidth, y - 329);
		formStream.stroke();
		
		// Dashed separators: y-318 splits the two state rows, and formHeight-12 splits the two
		// local-tax rows that fillLocalTaxBoxes fills at +15 and +2.
		lineStream.moveTo(x, y - 318);
		lineStream.lineTo(x + formWidth, y - 318);
		lineStream.stroke();
		lineStream.moveTo(x, y - formHeight + 12);
		lineStream.lineTo(x + formWidth, y - formHeight + 12);
		lineStream.stroke();
		
		showText(formStream, x + 190, y - 305, "17 State income tax");
		showText(formStream, x + 2, y - 335, "18 Local wages, tips, etc.");
		showText(formStream, x + 100, y - 335, "19 Local income tax");
		showText(formStream, x + 190, y - 335, "20 Locality name");
		
		formStream.moveTo(x + 94, y - 20);
		formStream.lineTo(x + 94, y - 80);
		formStream.moveTo(x + 188, y - 20);
		formStream.lineTo(x + 188, y - 80);
		
		formStream.moveTo(x + 98, y - 205);
		formStream.lineTo(x + 98, y - formHeight);
		formStream.moveTo(x + 200, y);
		formStream.lineTo(x + 200, y - 20);
		formStream.moveTo(x + 188, y - 205);
		formStream.lineTo(x + 188, y - formHeight);
		
		formStream.moveTo(x + 24, y - 307);
		formStream.lineTo(x + 24, y - 329);
		
		formStream.stroke();
		
		// The OMB number and "Form" still use the small bold font set at the start of the method;
		// the font grows only for "W-2" and the year.
		showText(formStream, x + 202, y - largeFontSize, "OMB No. 1545-0008");
		showText(formStream, x + 2, y - largeFontSize, "Form");
		formStream.setFont(boldFont, largeFontSize);
		showText(formStream, x + 18, y - largeFontSize, "W-2");
		showText(formStream, x + 155, y - largeFontSize, formEditModel.getYear());
		formStream.setFont(boldFont, mediumFontSize);
		showText(formStream, x + 46, y - largeFontSize, "Wages and Tax Statement");
		
		formStream.setFont(boldFont, smallFontSize);
		String dept = "Dept. of the Treasury -- IRS";
		// getStringWidth returns thousandths of a text-space unit, so the value is divided by 1000
		// and scaled by the font size; the line then ends 2 points inside the frame's right edge,
		// on the same baseline as the first copy note line.
		float deptWidth = (boldFont.getStringWidth(dept) / 1000) * smallFontSize;
		showText(formStream, x + formWidth - deptWidth - 2, y - formHeight - smallFontSize, dept);
		
		// the copy note
		for (int i = 0; i < copyNote.length; ++i) {
			if (i == 1) {
				formStream.setFont(regularFont, smallFontSize);
			}
			showText(formStream, x + 1, y - formHeight - (i + 1) * smallFontSize, copyNote[i]);
		}
		
		// Restores small bold so the next user of formStream starts from a known font.
		formStream.setFont(boldFont, smallFontSize);
	}
	

	/**
	 * Because the shading stream is appended after formStream, its grey fill hides the "9" that
	 * drawFormLayout printed, so the label is drawn again in black on top.
	 */
	private void shadeBox9(float [] origin) throws IOException {
		// The colour is set again on each call because the previous copy left this stream black.
		shadingStream.setNonStrokingColor(Color.LIGHT_GRAY);
		// The rectangle spans x+188.8 to x+278.9 and y-222.1 to y-206, just inside the rules at
		// x+188, y-205 and y-223, so those rules stay visible.
		shadingStream.addRect(origin[0] + 188.8f, origin[1] - 222.1f, formWidth - 189.9f, 16.1f);
		shadingStream.fill();
		shadingStream.setNonStrokingColor(Color.BLACK);
		shadingStream.setFont(boldFont, smallFontSize);
		showText(shadingStream, origin[0] + 190, origin[1] - 211, "9");
	}
	
	/**
	 * Writes one copy's data in Courier 10. index picks which local taxes go into boxes 18–20, and
	 * only index 0 adds the federal and state amounts, so extra pages carry identity fields and
	 * local taxes only.
	 */
	private void fillFormFields(float [] origin, int index) throws IOException {
		float x = origin[0];
		float y = origin[1];
		
		// showTextRightAligned measures with Courier at defaultFontSize, so this font must be
		// active before any right-aligned value is drawn.
		formStream.setFont(courierFont, defaultFontSize);
		showText(formStream, x + 8, y - 41, formData.getSSN());
		showText(formStream, x + 8, y - 71, formData.getEIN());
		//employer name and address
		if (Utils.isEmpty(formData.getEmployerAddress2())) {
			showText(formStream, x + 8, y - 100, formData.getEmployerName());
			showText(formStream, x + 8, y - 111, formData.getEmployerAddress1());
			showText(formStream, x + 8, y - 123, formData.getEmployerCityStateZipCode());
		} else {
			showText(formStream, x + 8, y - 95, formData.getEmployerName());
			showText(formStream, x + 8, y - 106, formData.getEmployerAddress1());
			showText(formStream, x + 8, y - 117, formData.getEmployerAddress2());
			showText(formStream, x + 8, y - 128, formData.getEmployerCityStateZipCode());
		}
		
		// employee name and address
		if (Utils.isEmpty(formData.getEmployeeAddress2())) {
			showText(formStream, x + 8, y - 171, formData.getEmployeeName());
			showText(formStream, x + 8, y - 182, formData.getEmployeeAddress1());
			showText(formStream, x + 8, y - 193, formData.getEmployeeCityStateZipCode());
		} else {
			showText(formStream, x + 8, y - 166, formData.getEmployeeName());
			showText(formStream, x + 8, y - 177, formData.getEmployeeAddress1());
			showText(formStream, x + 8, y - 188, formData.getEmployeeAddress2());
			showText(formStream, x + 8, y - 199, formData.getEmployeeCityStateZipCode());
		}
		
		// fill box amounts only on the first page
		if (index == 0) {
			fillBoxAmounts(origin);
			fillStateBoxes(origin);
		}
		if (localTaxes != null)
			fillLocalTaxBoxes(origin, index);
		
	}
	
	private void fillBoxAmounts(float [] origin) throws IOException {
		float x = origin[0];
		float y = origin[1];
		
		// fill some boxes in the top
		showTextRightAligned(formStream, x + 186, y - 38, formData.getWagesStr());
		showTextRightAligned(formStream, x + 186, y - 58, formData.getSocialSecurityWagesStr());
		showTextRightAligned(formStream, x + 186, y - 78, formData.getMedicareWagesStr());
		showTextRightAligned(formStream, x + formWidth - 2, y - 38, formData.getFederalTaxWithheldStr());
		showTextRightAligned(formStream, x + formWidth - 2, y - 58, formData.getSocialSecurityTaxWithheldStr());
		showTextRightAligned(formStream, x + formWidth - 2, y - 78, formData.getMedicareTaxWithheldStr());
		
		showTextRightAligned(formStream, x + 98 - 2, y - 221, formData.getSocialSecurityTipsStr());
		showTextRightAligned(formStream, x + 188 - 2, y - 221, formData.getAllocatedTipsStr());
		showTextRightAligned(formStream, x + 98 - 2, y - 240, formData.getDependentCareBenifitsStr());
		showTextRightAligned(formStream, x + 188 - 2, y - 240, formData.getNonqualifiedPlansStr());
		
		// fill box12 some codes
		for (int i = 0; i < 4; ++i) {
			if (Utils.isEmpty(formData.box12Amt[i]))
				break;
			showText(formStream, x + 193, y - 240 - i * 19, formData.box12Code[i]);
			showTextRightAligned(formStream, x + formWidth - 2, y - 240 - i * 19, Utils.DecimalToString(formData.box12Amt[i]));
		}
		
		// fill box13 ticks
		if (formData.getBox13StatutoryEmployee()) {
			showText(formStream, x + 71, y - 262, "X");
		}
		if (formData.getBox13RetirementPlan()) {
			showText(formStream, x + 71, y - 277, "X");
		}
		if (formData.getBox13ThirdPartySickPay()) {
			showText(formStream, x + 71, y - 292, "X");
		}	
	}
	
	private void fillStateBoxes(float [] origin) throws IOException {
		float x = origin[0];
		float y = origin[1];
		
		showText(formStream, x + 5, y - 315, formData.getBox15State());
		showText(formStream, x + 27, y - 315, formData.getBox15StateEIN());
		showTextRightAligned(formStream, x + 188 - 2, y - 315, formData.getStateWagesStr());
		showTextRightAligned(formStream, x + formWidth - 2, y - 315, formData.getStateIncomeTaxStr());
	}
	
	/**
	 * Puts local tax index in the upper row and index+1 in the lower row, each right-aligned to
	 * the column edges at x+96, x+186 and x+278; an index past the end of the list leaves its row
	 * blank.
	 */
	private void fillLocalTaxBoxes(float [] origin, int index) throws IOException {
		float x = origin[0];
		float y = origin[1];
		
		// fill boxes 18-20, two local taxes per copy
		if (localTaxes != null && localTaxes.size() > index) {
			W2LocalTaxSumDTO localTax = localTaxes.get(index);
			showTextRightAligned(formStream, x + 98 - 2, y - formHeight + 15, Utils.DecimalToString(localTax.getTaxableAmount()));
			showTextRightAligned(formStream, x + 188 - 2, y - formHeight + 15, Utils.DecimalToString(localTax.getTaxAmount()));
			showTextRightAligned(formStream, x + formWidth - 2, y - formHeight + 15, localTax.getName13());
		}
		
		if (localTaxes != null && localTaxes.size() > index + 1) {
			W2LocalTaxSumDTO localTax = localTaxes.get(index + 1);
			showTextRightAligned(formStream, x + 98 - 2, y - formHeight + 2, Utils.DecimalToString(localTax.getTaxableAmount()));
			showTextRightAligned(formStream, x + 188 - 2, y - formHeight + 2, Utils.DecimalToString(localTax.getTaxAmount()));
			showTextRightAligned(formStream, x + formWidth - 2, y - formHeight + 2, localTax.getName13());
		}
		
	}
	
	/**
	 * Null text is skipped, so absent values print nothing; each call opens and closes its own
	 * text object at the given baseline.
	 */
	private static void showText(PDPageContentStream formStream, float x, float y, String text) throws IOException {
		if (text == null) return;
		
		formStream.beginText();
		formStream.newLineAtOffset(x, y);
		formStream.showText(text);
		formStream.endText();
	}
	
	/**
	 * Right-aligns by subtracting the measured width from x. Courier glyphs are 600 units wide, so
	 * "1234.56" at size 10 is 42 points, and with x at origin+186 the text starts at origin+144.
	 * The width always uses Courier 10, whatever font the stream has.
	 */
	private void showTextRightAligned(PDPageContentStream formStream, float x, float y, String text) throws IOException {
		if (text == null) return;
		
		float stringWidth = courierFont.getStringWidth(text) / 1000 * defaultFontSize;
		float realX = x - stringWidth;
		
		formStream.beginText();
		formStream.newLineAtOffset(realX, y);
		formStream.showText(text);
		formStream.endText();
	}
}
