/*
 * Builds a PDF with one page per paycheck in a filtered list, printing the check face from a saved
 * template and a pay stub with it. makeChecks reads the template once and embeds an optional
 * signature image. Then, for every DTO, it builds an edit model, opens a content stream on a new
 * page and prints the template items. It finishes the page with either two compact stubs drawn by
 * drawCheckHeader or one boxed wage statement with summary, earnings, tax and deduction sections.
 * All drawing helpers write to the shared contentStream field and read the per-check fields set at
 * the top of each loop pass, so they only work inside that loop. Progress is reported after every
 * page, and the still-open document is returned wrapped in a PdfModel.
 */
package pdf;

import base.Consts;
import base.PRSException;
import base.PayRateTypeEnum;

import entity.CompanyDao;
import entity.EmployeeDao;
import entity.PaycheckDTO;
import entity.PaycheckDao;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Iterator;

import javafx.collections.transformation.FilteredList;

import log.PrsLogger;

import math.Decimal;

import model.GLB;
import model.PaycheckDeductionDetailModel;
import model.PaycheckEditModel;
import model.PaycheckPayTypeDetailModel;
import model.PaycheckTaxDetailModel;
import model.PaycheckTemplateHelper;
import model.PaycheckTemplateModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import task.IProgressUpdater;

import util.Utils;

public class PdfFormPaycheck {

	private static PrsLogger logger = PrsLogger.getLogger(PdfFormPaycheck.class);

	// utility properties
	private PDDocument document = null;
	/**
	 * Content stream of the page being drawn. It is replaced for every check and closed at the end
	 * of that check's pass, and every draw helper writes through it.
	 */
	private PDPageContentStream contentStream = null;

	//page properties
	private float marginLeft = 30f;
	private float marginBottom = 30f;
	/**
	 * Top edge, in PDF points from the page bottom, of the stub layout. It starts at 514 when the
	 * check is printed at the top, is raised to 752 otherwise, and is overwritten by the
	 * double-stub path.
	 */
	private float cursorY = 514f;
	/**
	 * Row pitch of the boxed stub: the summary box is 14 rows, so 14 * 14 = 196pt tall.
	 */
	private float lineHeight = 14f;
	/**
	 * Row pitch for detail rows inside the earnings, tax and deduction boxes, tighter than
	 * lineHeight.
	 */
	private float smallLineHeight = 11f;

	private final PDFont titleFont = PDType1Font.TIMES_BOLD;
	private final PDFont labelFont = PDType1Font.HELVETICA;
	private final float titleFontSize = 11f;
	private final float labelFontSize = 9f;
	private final PDFont valueFont = PDType1Font.COURIER;
	private final float valueFontSize = 9f;

	/**
	 * Per-check state, assigned at the start of each loop pass in makeChecks. drawCheckHeader and
	 * the hours-summary methods read these fields rather than taking parameters.
	 */
	private PaycheckEditModel editModel;
	private PaycheckDao check;
	private EmployeeDao employee;
	private PaycheckTemplateModel templateModel;

	/**
	 * Loaded once per makeChecks call and reused on every page, so the image data is embedded in
	 * the document a single time.
	 */
	private PDImageXObject signatureImage = null;

	//-----------------------------------------------------------------
	public PdfModel makeChecks(FilteredList<PaycheckDTO> checkList, IProgressUpdater progress )
			throws IOException, PRSException {
		// The template supplies positions, the check position and the MICR, double-stub and
		// signature options. Without it nothing can be laid out, so the method stops with error
		// code 900.
		templateModel = PaycheckTemplateHelper.getInstance().readPaycheckTemplate();
		if (templateModel == null) {
			throw new PRSException("Paycheck layout setup missing", "Check your setup or permissions on workspace directory.", 900);
		}
		// On the default 792pt-tall page, a check that is not at the top leaves room for the stub
		// to start 40pt below the page top instead of at 514.
		if (!"top".equalsIgnoreCase(templateModel.getPosition())) {
			cursorY = 752f;
		}

		// The document must exist before the signature image is created, because the image is
		// bound to this document.
		this.document = new PDDocument();

		// 서명 이미지를 PDF 파일에 내장
		if (!Utils.isEmpty(templateModel.getSignatureFileName())) {
			File f = new File(templateModel.getSignatureFileName());
			// createFromFileByContent picks the image decoder from the file's bytes rather than
			// its extension.
			if (f.exists() || f.canRead()) signatureImage = PDImageXObject.createFromFileByContent(f, document);
			logger.info("signature file [{}]\nx={} y={}, width={} height={}",
			templateModel.getSignatureFileName(),
			templateModel.getSignatureX(), templateModel.getSignatureY(),
			templateModel.getSignatureWidth(), templateModel.getSignatureHeight());
		}

		int totalCount = checkList.size();
		int count = 0;
		// Reports 0 of total before any page is drawn, so an empty list still sends one progress
		// update.
		progress.updateProgress(count, totalCount, null);
		for (PaycheckDTO dto : checkList) {
			// The edit model wraps the DTO and supplies the YTD totals and the pay, tax and
			// deduction detail lists used throughout this pass.
			editModel = new PaycheckEditModel(dto);
			check = editModel.getCheck();
			employee = editModel.getEmployee();

			PDPage page = new PDPage();
			logger.debug("x0={}, y0={}",page.getCropBox().getLowerLeftX(), page.getCropBox().getUpperRightY());
			document.addPage(page);
			// A new stream per page: all drawing until the close at the end of the pass lands on
			// this page.
			contentStream = new PDPageContentStream(document, page);

			// Fills the CHKITEM entries with this check's values and the template positions. The
			// direct-deposit override below comes after this call, so it takes the last word on
			// the amount line's text and position before printing.
			PaycheckTemplateHelper.getInstance().setCHKITEM(templateModel, employee, check, document);
			if (check.getIsDirectDeposit()) {
				CHKITEM.AMTLINE.setText("                          ***NOT a Check, Deposit Advice***");
				CHKITEM.AMTLINE.setPos(templateModel.getAmtLineX(), templateModel.getAmtLineY());
			}
			CHKITEM.PAYDATE.printl(contentStream);
			CHKITEM.NAME.printl(contentStream);
			CHKITEM.NETPAY.printl(contentStream);
			CHKITEM.AMTLINE.printl(contentStream);
			CHKITEM.PAYPERIOD.printl(contentStream);
			CHKITEM.ADDRESS.printl(contentStream);

			// Bank name, dollar words, MICR line and signature line are printed only when the
			// template asks for them. Otherwise only the basic fields above are written.
			if (templateModel.isPrintMICR()) {
				CHKITEM.DOLLARSIGN.printl(contentStream);
				CHKITEM.DOLLARS.printl(contentStream);
				CHKITEM.BANK.printl(contentStream);
				CHKITEM.FRACTIONAL.printl(contentStream);

				// printl check's info under Amount Line
				CHKITEM.PAYER.printl(contentStream);
				CHKITEM.PAYERADDR.printc(contentStream);
				CHKITEM.CHECKNO.printl(contentStream);

				CHKITEM.PAYTOTHEORDER.printl(contentStream);
				CHKITEM.VOIDLINE.printl(contentStream);
				CHKITEM.MEMO.printl(contentStream);
				CHKITEM.SIGNLINE.printl(contentStream);
				// Draws a 200pt rule over the signature line.
				CHKITEM.SIGNLINE.lineoverc(contentStream, 200f);
				CHKITEM.MICR.printl(contentStream);
			}

			// The signature is drawn on every page whenever the image loaded, independent of the
			// MICR option, at the template's x, y, width and height in points.
			if(signatureImage != null) {
				contentStream.drawImage(
					signatureImage, 
					templateModel.getSignatureX(), templateModel.getSignatureY(), 
					templateModel.getSignatureWidth(), templateModel.getSignatureHeight());
			}

			logger.info("check filled"+check, new Object[0]);
			// The double-stub layout puts the first stub header at y = 504.84 and the second at
			// 504.84 - 257.76 = 247.08. The dashed separator then goes at 247.08 + 32 = 279.08,
			// between the two.
			if (templateModel.isPrintDoubleStub()) {
				// Draw the second stub below the first one
				cursorY = 504.84f; // Adjust this value to match the template's position
				drawCheckHeader(0, cursorY);
				cursorY -= (257.76f); // Adjust this value to match the template's position
				drawCheckHeader(0, cursorY);
				cursorY += 32;
				// A dash pattern of 3pt on, 1pt off at phase 0, used for the tear line only.
				float[] pattern = new float[] { 3f, 1f };
				contentStream.setLineDashPattern(pattern, 0);
				contentStream.setLineWidth(0.6f);
				contentStream.moveTo(30, cursorY); // begin the line
				contentStream.lineTo(580, cursorY);  // draw the line
				contentStream.stroke();
			} else {
				// Single-stub layout. With cursorY = 514 the summary box spans y 318 to 514 and x
				// 259 to 582, to the right of the company and employee addresses.
				float topY = cursorY;
				contentStream.setLineWidth(1.0f);
				// 1. Wage Statement Summary section
				contentStream.addRect(259, topY - 14*lineHeight, 323, 14*lineHeight);
				contentStream.stroke();
				// The gray bars are inset 1pt on each side and 1pt short in height, so the box
				// border stroked above stays visible.
				fillGrayRect(260, topY - lineHeight, 321, lineHeight - 1);
				drawCenteredTitle(259, topY - lineHeight + 3, 323, titleFont, titleFontSize, "Wage Statement Summary");
				fillGrayRect(260, topY - 5*lineHeight, 321, lineHeight - 1);

				// Labels are right-aligned to x 334 and x 499, and the matching values are drawn
				// left-aligned from x 336 and x 503, leaving a small gap after each colon.
				drawRightAlignedText(334, topY - 2*lineHeight + 3, labelFont, labelFontSize, "Employee ID:");
				drawRightAlignedText(334, topY - 3*lineHeight + 3, labelFont, labelFontSize, "SSN (last 4):");
				drawRightAlignedText(334, topY - 4*lineHeight + 3, labelFont, labelFontSize, "Pay Frequency:");

				drawRightAlignedText(499, topY - 2*lineHeight + 3, labelFont, labelFontSize, "Pay Date:");
				drawRightAlignedText(499, topY - 3*lineHeight + 3, labelFont, labelFontSize, "Pay Period Begin:");
				drawRightAlignedText(499, topY - 4*lineHeight + 3, labelFont, labelFontSize, "Pay Period End:");

				drawStyledText(262, topY - 5*lineHeight + 3, labelFont, labelFontSize, "Earning Summary");
				drawRightAlignedText(479, topY - 5*lineHeight + 3, labelFont, labelFontSize, "Current");
				drawRightAlignedText(579, topY - 5*lineHeight + 3, labelFont, labelFontSize, "YTD");

				drawStyledText(262, topY - 6*lineHeight + 3, labelFont, labelFontSize, "Gross Pay");
				drawStyledText(262, topY - 7*lineHeight + 3, labelFont, labelFontSize, "Taxes & Deductions");
				drawStyledText(262, topY - 8*lineHeight + 3, labelFont, labelFontSize, "Net Pay");

				fillGrayRect(260, topY - 9*lineHeight, 321, lineHeight - 1);
				drawCenteredTitle(259, topY - 9*lineHeight + 3, 323, titleFont, titleFontSize, "Tax Withholding Elections");

				drawStyledText(262, topY - 10*lineHeight + 3, labelFont, labelFontSize, "Description");
				drawStyledText(349, topY - 10*lineHeight + 3, labelFont, labelFontSize, "Federal");
				drawStyledText(464, topY - 10*lineHeight + 3, labelFont, labelFontSize, "State");

				contentStream.moveTo(261, topY - 10*lineHeight);
				contentStream.lineTo(580, topY - 10*lineHeight);

				drawStyledText(262, topY - 11*lineHeight + 3, labelFont, labelFontSize, "Filing Status");
				drawStyledText(262, topY - 12*lineHeight + 3, labelFont, labelFontSize, "Allowances");
				drawStyledText(262, topY - 13*lineHeight + 3, labelFont, labelFontSize, "Additional Amount");
				drawStyledText(262, topY - 14*lineHeight + 3, labelFont, labelFontSize, "W-4 Form");

				// 2. Earnings section
				float earningsYAbsolute = this.cursorY - 14*lineHeight - 4f; // spacing below summary 
				contentStream.addRect(30, earningsYAbsolute - 9*lineHeight, 552, 9*lineHeight);
				contentStream.stroke();
				fillGrayRect(31, earningsYAbsolute - lineHeight, 550, lineHeight - 1);
				drawCenteredTitle(30, earningsYAbsolute - lineHeight + 3, 552, titleFont, titleFontSize, "Earnings");

				drawStyledText(33, earningsYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "Pay Type");
				drawRightAlignedText(347, earningsYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "Rate");
				drawRightAlignedText(407, earningsYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "Hours");
				drawRightAlignedText(492, earningsYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "Current");
				drawRightAlignedText(577, earningsYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "YTD");

				contentStream.moveTo(32, earningsYAbsolute - 2*lineHeight);
				contentStream.lineTo(580, earningsYAbsolute - 2*lineHeight);

				// 3. Taxes & Deductions section
				float taxesYAbsolute = this.cursorY - 23*lineHeight - 8f; // spacing below earnings
				contentStream.addRect(30, taxesYAbsolute - 11*lineHeight, 309, 11*lineHeight);
				contentStream.stroke();
				fillGrayRect(31, taxesYAbsolute - lineHeight, 307, lineHeight - 1);
				// When sick or vacation pay is active, deductions are listed in this left box with
				// the taxes, and the right box is used for leave hours. The titles of both boxes
				// follow that switch.
				drawCenteredTitle(30, taxesYAbsolute - lineHeight + 3, 309, titleFont, titleFontSize, GLB.isSickPayOrVacationPayActive() ? "Taxes & Deductions" : "Taxes");

				drawStyledText(33, taxesYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "Name");
				drawRightAlignedText(262, taxesYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "Current");
				drawRightAlignedText(337, taxesYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "YTD");

				contentStream.moveTo(32, taxesYAbsolute - 2*lineHeight);
				contentStream.lineTo(337, taxesYAbsolute - 2*lineHeight);

				// 4. Deductions section
				float deductYAbsolute = this.cursorY - 23*lineHeight - 8f; // spacing below earnings
				contentStream.addRect(343, deductYAbsolute - 11*lineHeight, 239, 11*lineHeight);
				contentStream.stroke();
				fillGrayRect(344, deductYAbsolute - lineHeight, 237, lineHeight - 1);
				drawCenteredTitle(343, deductYAbsolute - lineHeight + 3, 239, titleFont, titleFontSize, GLB.isSickPayOrVacationPayActive() ? "Vacation/Sick Leave" : "Deductions");

				drawStyledText(346, deductYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "Name");
				drawRightAlignedText(515, deductYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "Current");
				drawRightAlignedText(580, deductYAbsolute - 2*lineHeight + 3, labelFont, labelFontSize, "YTD");

				contentStream.moveTo(345, deductYAbsolute - 2*lineHeight);
				contentStream.lineTo(580, deductYAbsolute - 2*lineHeight);
				contentStream.stroke();

				// Get company, employee info
				CompanyDao c = GLB.COMPANY;
				// The company block starts 20pt under the stub top at 12pt spacing. Address2 is
				// printed only when present, and addrLine shifts the city line down one row when
				// it is.
				float addressY = this.cursorY-20;
				int addrLine = 1;
				drawStyledText(40, addressY, valueFont, valueFontSize, Utils.show(c.getCompanyName()));
				drawStyledText(40, addressY - 12, valueFont, valueFontSize, Utils.show(c.getAddress1()));
				if (!Utils.isEmpty(c.getAddress2())) {
					drawStyledText(40, addressY - 12 * 2, valueFont, valueFontSize, c.getAddress2());
					addrLine++;
				}
				drawStyledText(40, addressY - 12*(addrLine+1), valueFont, valueFontSize, c.getCity() + ", " + c.getState() + ", " + c.getZipCode());
				
				// The employee block uses the same layout 130pt under the stub top.
				addressY = this.cursorY-130;
				addrLine = 1;
				drawStyledText(40, addressY, valueFont, valueFontSize, Utils.show(employee.getEmployeeName()));
				drawStyledText(40, addressY - 12, valueFont, valueFontSize, Utils.show(employee.getAddress1()));
				if (!Utils.isEmpty(employee.getAddress2())) {
					drawStyledText(40, addressY - 12*2, valueFont, valueFontSize, employee.getAddress2());
					addrLine++;
				}
				drawStyledText(40, addressY - 12*(addrLine+1), valueFont, valueFontSize, employee.getCity() + ", " + employee.getState() + ", " + employee.getZipCode());

				// fill in check details
				contentStream.setFont(valueFont, valueFontSize);
				drawText(336, cursorY - lineHeight*2 + 3, Utils.show(employee.getEmployeeId()));
				drawText(336, cursorY - lineHeight*3 + 3, Utils.maskSSN(employee.getSocialSecurityNumber()));
				drawText(336, cursorY - lineHeight*4 + 3, Utils.show(employee.getPayFrequency()));
				drawText(503, cursorY - lineHeight*2 + 3, Utils.localDateToString(check.getPayDate()));
				drawText(503, cursorY - lineHeight*3 + 3, Utils.localDateToString(check.getBeginDate()));
				drawText(503, cursorY - lineHeight*4 + 3, Utils.localDateToString(check.getEndDate()));
				drawRightAlignedText(479, cursorY - lineHeight*6 + 3, valueFont, valueFontSize, Utils.DecimalToString3(check.getGrossPay()));
				// Shows tax plus deduction, with a null on either side counted as zero. For
				// example, 120.50 tax and no deduction shows 120.50.
				drawRightAlignedText(479, cursorY - lineHeight*7 + 3, valueFont, valueFontSize, 
					Utils.DecimalToString3(
						(check.getTotalTax() != null ? check.getTotalTax() : Decimal.ZERO).add(
						check.getTotalDeduction() != null ? check.getTotalDeduction() : Decimal.ZERO)));
				drawRightAlignedText(479, cursorY - lineHeight*8 + 3, valueFont, valueFontSize, Utils.DecimalToString3(check.getNetPay()));
				drawRightAlignedText(580, cursorY - lineHeight*6 + 3, valueFont, valueFontSize, Utils.DecimalToString3(editModel.getYTDGrossPay()));
				drawRightAlignedText(580, cursorY - lineHeight*7 + 3, valueFont, valueFontSize, Utils.DecimalToString3(
					(editModel.getYTDTax() != null ? editModel.getYTDTax() : Decimal.ZERO).add(
					editModel.getYTDDeduction() != null ? editModel.getYTDDeduction() : Decimal.ZERO)));
				drawRightAlignedText(580, cursorY - lineHeight*8 + 3, valueFont, valueFontSize, Utils.DecimalToString3(editModel.getNetPayYTD()));
				drawText(349, cursorY - lineHeight*11 + 3, Utils.show(employee.getFederalTaxFilingStatus()));
				drawText(464, cursorY - lineHeight*11 + 3, Utils.show(employee.getStateFilingStatus()));
				drawText(349, cursorY - lineHeight*12 + 3, Utils.show(employee.getFederalAllowances()));
				drawText(464, cursorY - lineHeight*12 + 3, Utils.show(employee.getStateInfo1()));
				drawText(349, cursorY - lineHeight*13 + 3, Utils.DecimalToString3(employee.getAdditionalFederalWithholding()));
				drawText(464, cursorY - lineHeight*13 + 3, Utils.DecimalToString3(employee.getAdditionalStateWithholding()));
				// This line is printed only for W-4 forms flagged as new. Otherwise the W-4 Form
				// row stays blank.
				if (employee.getIsW4New()) drawText(349, cursorY - lineHeight*14 + 3, "2020 or newer");
				

				// --- Pay details (Earnings) --- 
				int row = 3;
				float rightStartY = cursorY - 15 * lineHeight + 2;
				
				for (PaycheckPayTypeDetailModel pt : editModel.getPayDetailList()) {
					Decimal paid, ytd, rate, qty;
					paid = pt.getPayValue() == null ? Consts.ZeroDollar : pt.getPayValue();
					ytd = pt.getPayTypeYTD() == null ? Consts.ZeroDollar : pt.getPayTypeYTD();
					rate = pt.getPayRate() == null ? Consts.ZeroDollar : pt.getPayRate();
					qty = pt.getPayQty() == null ? Consts.ZeroDollar : pt.getPayQty();
					// Pay types with zero current and zero YTD are skipped without advancing row,
					// so they leave no blank gaps.
					if (paid.compareTo(Consts.ZeroDollar) == 0 && ytd.compareTo(Consts.ZeroDollar) == 0)
						continue;
					drawText(33, rightStartY - smallLineHeight*row + 3, 
						pt.getAbbreviation());
					// Rate and hours columns stay blank when zero, for example on a flat-amount
					// pay type.
					if (rate.compareTo(Consts.ZeroDollar) != 0)
						drawRightAlignedText(347, rightStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(rate));
					if (qty.compareTo(Consts.ZeroDollar) != 0) 	
						drawRightAlignedText(407, rightStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(qty));
					drawRightAlignedText(492, rightStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
						Utils.DecimalToString3(paid));
					drawRightAlignedText(577, rightStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
						Utils.DecimalToString3(ytd));
					row++;
				}

				// Left and right lower boxes share this start: cursorY - 338. For cursorY 514, row
				// 3 lands at 176 - 33 + 3 = 146, below the header rule at 156.
				float leftStartY = cursorY - 24f * lineHeight - 2;

				row=3;
				for (PaycheckTaxDetailModel taxBean : editModel.getTaxDetailList() ) {
					// Only taxes paid by the employee are listed. Employer-paid entries are
					// skipped before any row is used.
					if (! "Employee".equalsIgnoreCase(taxBean.getPaidBy())) continue;
					Decimal paid, ytd; 
					paid = taxBean.getTaxAmount() == null ? Consts.ZeroDollar : taxBean.getTaxAmount();
					ytd = taxBean.getTaxYTD() == null ? Consts.ZeroDollar : taxBean.getTaxYTD();
					if (paid.compareTo(Consts.ZeroDollar) == 0 && ytd.compareTo(Consts.ZeroDollar) == 0)
						continue;

					drawText(33, leftStartY - row*smallLineHeight + 3, 
						taxBean.getTaxTitle().replaceAll(" - .*$", ""));
					drawRightAlignedText(262, leftStartY - row*smallLineHeight + 3, valueFont, valueFontSize, 
						Utils.DecimalToString3(paid));
					drawRightAlignedText(337, leftStartY - row*smallLineHeight + 3, valueFont, valueFontSize, 
						Utils.DecimalToString3(ytd));

					row++;
				}

				// When leave pay is active, row keeps counting, so deductions continue below the
				// taxes in the left box. Otherwise they restart at row 3 in the right box.
				if (! GLB.isSickPayOrVacationPayActive()) {
					row = 3;
				}
				
				for (PaycheckDeductionDetailModel pdBean : editModel.getDeductionDetailList()) {
					Decimal paid, ytd; 
					paid = pdBean.getDeductionAmount();
					ytd = pdBean.getDeductionYTD();
					if (Utils.isEmpty(paid) && Utils.isEmpty(ytd)) continue;

					if (GLB.isSickPayOrVacationPayActive()) {
						drawText(33, leftStartY - row*smallLineHeight + 3, 
							pdBean.getDeductionTitle().replaceAll(" \\- .*$", ""));
						drawRightAlignedText(262, leftStartY - row*smallLineHeight + 3, valueFont, valueFontSize, 
							Utils.DecimalToString3(paid));
						drawRightAlignedText(337, leftStartY - row*smallLineHeight + 3, valueFont, valueFontSize, 
							Utils.DecimalToString3(ytd));
					} else {
						drawText(346, leftStartY - row*smallLineHeight + 3, 
							pdBean.getDeductionTitle().replaceAll(" \\- .*$", ""));
						drawRightAlignedText(515, leftStartY - row*smallLineHeight + 3, valueFont, valueFontSize, 
							Utils.DecimalToString3(paid));
						drawRightAlignedText(580, leftStartY - row*smallLineHeight + 3, valueFont, valueFontSize, 
							Utils.DecimalToString3(ytd));
					}

					row++;
				}

				// Resets the row position for the right-hand leave-hours box, which is filled only
				// when leave pay is active.
				leftStartY = cursorY - 24f * lineHeight - 2;
				row = 3;
				if (GLB.isSickPayOrVacationPayActive()) {
					// Vacation Hours
					Decimal earned = check.getVacationHoursEarned(); 
					Decimal used = check.getVacationHoursUsed();
					// YTD here is prior YTD plus this check. For example, 40 hours earned before
					// plus 4 on this check shows 44.
					Decimal ytd = editModel.getCheckYTD().getVacationHoursEarnedYTD().add(earned); 
					Decimal usedYtd = editModel.getCheckYTD().getVacationHoursUsedYTD().add(used);
					if (! Utils.isEmpty(ytd)) {
						// The first entry is placed at the fixed row 3, which is the same as row's
						// value here. Later entries use row, so a skipped entry leaves no gap.
						drawText(346, leftStartY - smallLineHeight*3 + 3, "Vacation Hours Earned");
						drawRightAlignedText(515, leftStartY - smallLineHeight*3 + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(earned));
						drawRightAlignedText(580, leftStartY - smallLineHeight*3 + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(ytd));
						row++;
					}

					if (! Utils.isEmpty(usedYtd)) {
						drawText(346, leftStartY - smallLineHeight*row + 3, "Vacation Hours Used");
						drawRightAlignedText(515, leftStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(used));
						drawRightAlignedText(580, leftStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(usedYtd));
						row++;
					}

					// Sick Hours
					earned = check.getSickHoursEarned().setScale(4, RoundingMode.HALF_UP);
					used = check.getSickHoursUsed().setScale(4, RoundingMode.HALF_UP);
					ytd = editModel.getCheckYTD().getSickHoursEarnedYTD().add(earned);
					usedYtd = editModel.getCheckYTD().getSickHoursUsedYTD().add(used);

					if (! Utils.isEmpty(ytd)) {
						drawText(346, leftStartY - smallLineHeight*row + 3, "Sick Hours Earned");
						drawRightAlignedText(515, leftStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(earned));
						drawRightAlignedText(580, leftStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(ytd));
						row++;
					}

					if (! Utils.isEmpty(editModel.getCheckYTD().getSickHoursUsedYTD())) {
						drawText(346, leftStartY - smallLineHeight*row + 3, "Sick Hours Used");
						drawRightAlignedText(515, leftStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(used));
						drawRightAlignedText(580, leftStartY - smallLineHeight*row + 3, valueFont, valueFontSize, 
							Utils.DecimalToString(usedYtd));
					}
				}

			}
			
			// Drawn on every page at 5pt, right-aligned to x 576 near the bottom edge, outside
			// both layout branches.
			drawRightAlignedText(576, 24, labelFont, 5f, "Powered by checkprint.example");
			// The stream has to be closed before the next page's stream is opened and before the
			// document is saved.
			contentStream.close();
			count++;
			logger.debug("checks filled=" + count + " out of " + totalCount, new Object[0]);
			progress.updateProgress(count, totalCount, null);
		}
		// The document is returned open, and the caller owns saving and closing it.
		return new PdfModel(this.document);
	}
	//-----------------------------------------------------------------
	private void drawText(float x, float y, String txt) throws IOException {
		contentStream.beginText();
			contentStream.newLineAtOffset(x, y);
			contentStream.showText(txt);
		contentStream.endText();
	}

	// always uses the 9pt size, whatever fontSize is passed
	private void drawStyledText(float x, float y, PDFont font, float fontSize, String txt) throws IOException {
		contentStream.setFont(font, valueFontSize);
		contentStream.beginText();
			contentStream.newLineAtOffset(x, y);
			contentStream.showText(txt);
		contentStream.endText();
	}
	//-----------------------------------------------------------------
    private void drawCenteredTitle(float x, float y, float width, PDFont font, float fontSize, String text) throws IOException {
        // Centers text by measuring it at the 11pt title size: PDF glyph widths are in 1/1000 em,
        // so width = getStringWidth / 1000 * 11, and start = x + (box width - text width) / 2.
        float textWidth = (font.getStringWidth(text) / 1000f) * titleFontSize;
        float startX = x + ((width - textWidth) / 2);
        contentStream.setFont(font, titleFontSize);
        contentStream.beginText();
        contentStream.newLineAtOffset(startX, y);
        contentStream.showText(text);
        contentStream.endText();
    }
	//-----------------------------------------------------------------
    private void drawRightAlignedText(float x, float y, PDFont font, float fontSize, String text) throws IOException {
        // Ends the text at x: for a string measuring 1500 font units at 9pt, the width is 13.5pt,
        // so drawing starts at x - 13.5.
        float textWidth = (font.getStringWidth(text) / 1000f) * fontSize;
        float startX = x - textWidth;
        contentStream.setFont(font, fontSize);
        contentStream.beginText();
        contentStream.newLineAtOffset(startX, y);
        contentStream.showText(text);
        contentStream.endText();
    }
	//-----------------------------------------------------------------
	private void fillGrayRect(float x, float y, float width, float height) throws IOException {
		// Switches the fill color back to black after filling, so text drawn afterwards is not
		// gray.
		contentStream.setNonStrokingColor(Color.LIGHT_GRAY);
		contentStream.addRect(x, y, width, height);
		contentStream.fill();
		contentStream.setNonStrokingColor(Color.BLACK);
	}
	//-----------------------------------------------------------------
	private void drawCheckHeader(float x, float y) throws IOException {
		// Every drawText call in this method uses this 7.6pt Helvetica, because drawText never
		// changes the font. The right-alignment math below depends on that match.
		PDFont font = PDType1Font.HELVETICA;
		float fontSize = 7.6f;
		contentStream.setFont(font, fontSize);
		CompanyDao c;

		// The company line sits 210pt below the header's top line, at the bottom of the stub.
		drawText(39, y - 210, (c = GLB.COMPANY).getCompanyName() + ", " + c.getAddress1() + ", " + c.getCity() + ", "
				+ c.getState() + ", " + c.getZipCode() + " " + Utils.formatPhoneForDisplay(c.getPhoneNumber()));
		drawText(39, y, employee.getEmployeeName());
		drawText(305, y, "Fed Filing Status: " + employee.getFederalTaxFilingStatus());
		drawText(460, y, "Check Date:");
		drawText(522, y, Utils.localDateToString(check.getPayDate()));
		drawText(305, y - 9.5f, "Fed Allowances: " + employee.getFederalAllowances());
		drawText(460, y - 9.5f, "Period Start:");
		drawText(522, y - 9.5f, Utils.localDateToString(check.getBeginDate()));
		drawText(39, y - 19, employee.getAddress1());
		drawText(305, y - 19, "State Filing Status: " + Utils.show(employee.getStateFilingStatus()));
		drawText(460, y - 19, "Period End:");
		drawText(522, y - 19, Utils.localDateToString(check.getEndDate()));
		drawText(39, y - 28.5f, employee.getCity() + ", " + employee.getState() + " " + employee.getZipCode());
		drawText(305, y - 28.5f, "State Allowances: " + "");
		drawText(460, y - 28.5f, "Check Number:");
		drawText(522, y - 28.5f, "" + check.getCheckNumber());
		drawText(39, y - 47.5f, "Earnings");
		drawText(140, y - 47.5f, "Qty/Rate");
		drawText(205, y - 47.5f, "Amount");
		drawText(260, y - 47.5f, "YTD Amt");
		drawText(305, y - 47.5f, "Taxes/Deductions");
		drawText(414, y - 47.5f, "Taxable");
		drawText(475, y - 47.5f, "Amount");
		drawText(530, y - 47.5f, "YTD Amt");
		contentStream.setLineWidth(0.6f);
		contentStream.moveTo(37, y - 50.35f); // begin the line
		contentStream.lineTo(294, y - 50.35f);  // draw the line
		contentStream.stroke();
		contentStream.moveTo(304, y - 50.35f);
		contentStream.lineTo(564, y - 50.35f);
		contentStream.stroke();

		// fill in Pay Details
		float ly = (float)(y - 62.7);
		int row = 0;
		PaycheckPayTypeDetailModel ptbean;
		for (Iterator<PaycheckPayTypeDetailModel> it = editModel.getPayDetailList().iterator(); it.hasNext();) {
			ptbean = it.next();
			drawText(38.64f, ly - row * 9.5f, ptbean.getAbbreviation());
			// Quantity/rate is shown only for pay types whose rate type matches the per-hour
			// description. Other types show only the amount and YTD.
			if (PayRateTypeEnum.PerHour.desc.equalsIgnoreCase(ptbean.getRateType())) {
				String s = ptbean.getPayQtyStr() + "/" + ptbean.getPayRateStr();
				// Right-aligns to x 170 by subtracting the string width (font units / 1000 * 7.6).
				// The same pattern right-aligns to x 231, 290, 440, 500 and 560 below.
				drawText(170 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
			}
			String s = ptbean.getPayValueStr();
			drawText(231 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
			s = Utils.DecimalToString(ptbean.getPayTypeYTD());
			drawText(290 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
			row++;
		}
		contentStream.setLineWidth(1.0f);
		// The rule is drawn one row below the last pay row. Then Gross Pay and Net Pay follow on
		// the next two rows.
		contentStream.moveTo(37, ly - row * 9.5f);
		contentStream.lineTo(294, ly - row * 9.5f);
		contentStream.stroke();
		row++;
		drawText(38.64f, ly - row * 9.5f, "Gross Pay");
		String s = Utils.DecimalToString(check.getGrossPay());
		drawText(231 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
		s = Utils.DecimalToString(editModel.getYTDGrossPay());
		drawText(290 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
		row++;
		drawText(39, ly - row * 9.5f, "Net Pay");
		s = Utils.DecimalToString(check.getNetPay());
		drawText(231 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
		s = Utils.DecimalToString(editModel.getNetPayYTD());
		drawText(290 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
		// Skips two blank rows before the leave-hours summaries.
		row+=3;
		if (GLB.isVacationPayActive()) {
			drawText(39, ly - row * 9.5f, "Vac. Hrs Earn/Use/Use YTD/Balance:");
			drawText(167, ly - row * 9.5f, getVacationHoursSummary());
			row++;
		}

		if (GLB.isSickPayActive()) {
			drawText(39, ly - row * 9.5f, "Sick Hrs Earn/Use/Use YTD/Balance:");
			drawText(167, ly - row * 9.5f, getSickHoursSummary());
		}

		// fill in Taxes/Deductions
		row = 0;
		for (Iterator<PaycheckTaxDetailModel> it = editModel.getTaxDetailList().iterator(); it.hasNext(); ) {
			PaycheckTaxDetailModel taxBean = it.next();
			if (! "Employee".equalsIgnoreCase(taxBean.getPaidBy())) continue;
			drawText(305, ly - row * 9.5f, taxBean.getTaxTitle().replaceAll(" - .*$", ""));
			s = Utils.DecimalToString(taxBean.getTaxableIncome());
			drawText(440 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
			s = Utils.DecimalToString(taxBean.getTaxAmount());
			drawText(500 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
			s = taxBean.getTaxYTD().toString();
			drawText(560 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
			row++;
		}
		for (Iterator<PaycheckDeductionDetailModel> it = editModel.getDeductionDetailList().iterator(); it.hasNext(); ) {
			PaycheckDeductionDetailModel pdBean = it.next();
			drawText(305, ly - row * 9.5f, pdBean.getDeductionTitle().replaceAll(" - .*$", ""));
			s = Utils.DecimalToString(pdBean.getDeductionAmount());
			drawText(500 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
			s = Utils.DecimalToString(pdBean.getDeductionYTD());
			drawText(560 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
			row++;
		}
		// The closing rule sits right after the last tax or deduction row, with the Total
		// Withholding line one row below it.
		contentStream.moveTo(304, ly - row * 9.5f);
		contentStream.lineTo(564, ly - row * 9.5f);
		contentStream.stroke();
		row++;
		drawText(305, ly - row * 9.5f, "Total Withholding");
		s = getTotalWithholdingText();
		drawText(500 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
		s = Utils.DecimalToString(editModel.getYTDTax().add(editModel.getYTDDeduction()));
		drawText(560 - (font.getStringWidth(s) / 1000) * fontSize, ly - row * 9.5f, s);
	}
	//-----------------------------------------------------------------
	private String getTotalWithholdingText() {
		// Either total may be null and is then left out of the sum, so two nulls produce zero.
		Decimal pt = check.getTotalTax();
		Decimal pd = check.getTotalDeduction();
		Decimal total = Decimal.ZERO;
		if (pt != null) total = total.add(pt);
		if (pd != null) total = total.add(pd);
		return Utils.DecimalToString(total);
	}
	//-----------------------------------------------------------------
	private String getVacationHoursSummary() {
		Decimal earn = check.getVacationHoursEarned();
		Decimal use = check.getVacationHoursUsed();
		Decimal eytd = editModel.getCheckYTD().getVacationHoursEarnedYTD().add(earn);
		Decimal uytd = editModel.getCheckYTD().getVacationHoursUsedYTD().add(use);
		Decimal bal = eytd.subtract(uytd);
		return Utils.DecimalToString(earn) + "/" + Utils.DecimalToString(use) + "/" + Utils.DecimalToString(uytd) + "/" + Utils.DecimalToString(bal);
	}
	//-----------------------------------------------------------------
	private String getSickHoursSummary() {
		// Sick hours follow the same earned/used/used YTD/balance order, but the current values
		// are rounded half-up to 4 decimals first.
		Decimal earn = check.getSickHoursEarned().setScale(4, RoundingMode.HALF_UP);
		Decimal use = check.getSickHoursUsed().setScale(4, RoundingMode.HALF_UP);
		Decimal eytd = editModel.getCheckYTD().getSickHoursEarnedYTD().add(earn);
		Decimal uytd = editModel.getCheckYTD().getSickHoursUsedYTD().add(use);
		Decimal bal = eytd.subtract(uytd);
		return Utils.DecimalToString(earn) + "/" + Utils.DecimalToString(use) + "/" + Utils.DecimalToString(uytd) + "/" + Utils.DecimalToString(bal);
	}
	//-----------------------------------------------------------------
}
