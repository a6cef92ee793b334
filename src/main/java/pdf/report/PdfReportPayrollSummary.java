/*
 * Builds a one-table PDF payroll summary for a date range from totals read through DbService,
 * under a centred title block. generateReport first stores every query result in instance fields,
 * then adds five sections to a single three-column table in a fixed order: wages, taxes,
 * deductions, other totals, and vacation and sick leave. The hours total built in the wages
 * section is shown again under other totals, so that section must come first.
 * RepeatedHeaderTableDrawer paginates the table onto Letter-sized pages in the PdfModel's
 * document, and the title text is then appended to the first page.
 */
package pdf.report;

import base.Consts;
import base.PaidBy;

import dbaccess.DbService;

import entity.PayPeriodDeductionCategorySumDTO;
import entity.PayPeriodPayTypeSumDTO;
import entity.PayPeriodTaxCategorySumDTO;
import entity.PaycheckTotalDTO;

import java.io.IOException;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.List;

import log.PrsLogger;

import math.Decimal;

import model.GLB;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.vandeseer.easytable.RepeatedHeaderTableDrawer;
import org.vandeseer.easytable.RepeatedHeaderTableDrawer.RepeatedHeaderTableDrawerBuilder;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.TextCell;

import pdf.PdfModel;
import pdf.TableColor;

import util.Utils;

/**
 * Each call to generateReport fills this instance's fields and returns a new PdfModel holding the
 * drawn document.
 */
public class PdfReportPayrollSummary {

	private static PrsLogger logger = PrsLogger.getLogger(PdfReportPayrollSummary.class);
	/**
	 * US Letter size in PDF points (612 by 792), used both for new pages and for centring the
	 * table and the title lines.
	 */
	private static final float pageWidth = PDRectangle.LETTER.getWidth();
	private static final float pageHeight = PDRectangle.LETTER.getHeight();

	/**
	 * Running totals start at zero when the instance is built and are only ever added to.
	 * totalWages and totalHours grow inside the wages loop, while netPay, totalChecks and
	 * totalEmployees are replaced by query results.
	 */
	private Decimal netPay = Consts.ZeroDollar;
	private Decimal totalHours = Consts.ZeroDollar;
	private Decimal totalWages = Consts.ZeroDollar;
	private int totalChecks = 0;
	private int totalEmployees = 0;

	/**
	 * These hold the last generateReport arguments and query results, and the title block and the
	 * table rows read them.
	 */
	private LocalDate beginDate;
	private LocalDate endDate;
	private List<PayPeriodTaxCategorySumDTO> taxCategorySums;
	private List<PayPeriodPayTypeSumDTO> payTypeSums;
	private List<PayPeriodDeductionCategorySumDTO> deductionCategorySums;
	private PaycheckTotalDTO paycheckTotal;

	public PdfReportPayrollSummary() {
	}

	/**
	 * Takes both dates straight to every query and prints them in the title using LocalDate's ISO
	 * form. It throws IOException from PDFBox drawing or font measuring.
	 */
	public PdfModel generateReport(LocalDate beginDate, LocalDate endDate) throws IOException {
		this.beginDate = beginDate;
		this.endDate = endDate;

		// The count logged is 0 when the list is null, but the loops below iterate each list
		// directly.
		payTypeSums = DbService.getInstance().findPayPeriodPayTypeSum(beginDate, endDate);
		logger.info("income records=" + (payTypeSums != null ? payTypeSums.size() : 0));

		paycheckTotal = DbService.getInstance().findPaycheckTotal(beginDate, endDate);

		taxCategorySums = DbService.getInstance().findPayPeriodTaxCategorySum(beginDate, endDate);
		logger.info("tax records=" + (taxCategorySums != null ? taxCategorySums.size() : 0));

		deductionCategorySums = DbService.getInstance().findPayPeriodDeductionCategorySum(beginDate, endDate);
		logger.info("deduction records=" + (deductionCategorySums != null ? deductionCategorySums.size() : 0));

		// Net pay, check and employee counts come from their own queries rather than being derived
		// from the wage, tax and deduction rows.
		this.netPay = DbService.getInstance().findPayPeriodNetPay(this.beginDate, this.endDate);
		this.totalChecks = DbService.getInstance().findPayPeriodTotalChecks(this.beginDate, this.endDate);
		this.totalEmployees = DbService.getInstance().findPayPeriodTotalEmployees(this.beginDate, this.endDate);

		PdfModel model = new PdfModel();

		RepeatedHeaderTableDrawerBuilder tableDrawerBuilder = RepeatedHeaderTableDrawer.builder();

		// The three column widths sum to 540 points, and the startX centring below relies on that
		// sum.
		Table.TableBuilder tableBuilder = Table.builder()
				.addColumnsOfWidth(300f, 120f, 120f)
				.fontSize(9)
				.borderColor(TableColor.ColorBorder.value());

		//
		//	W A G E S
		//
		{
			// Each section keeps its own row counter so its first data row after the header always
			// takes the even colour. row++ % 2 then alternates even, odd, even and so on.
			int row = 0;

			tableBuilder.addRow(Row.builder()
					.add(headerCell("Wages"))
					.add(headerCell("Hour/Qty"))
					.add(headerCell("Amount"))
					.backgroundColor(TableColor.ColorHeader.value())
					.font(PDType1Font.HELVETICA_BOLD)
					.fontSize(10)
					.padding(8f)
					.horizontalAlignment(HorizontalAlignment.CENTER)
					.build());

			// hours stays blank for a row whose quantity is null or not positive, so zero
			// quantities print as an empty cell.
			String hours = "";
			for (PayPeriodPayTypeSumDTO sum : payTypeSums) {
				this.totalWages = totalWages.add(sum.getAmount());
				hours = "";
				if (sum.getQty() != null && sum.getQty().floatValue() > 0) {
					// For example, a qty of 40 prints as "40.00", and HALF_DOWN rounds 7.125 to
					// "7.12".
					hours = sum.getQty().setScale(2, RoundingMode.HALF_DOWN).toString();
					// Only "Per Hour" rows, matched case-insensitively, count toward totalHours. A
					// row of another rate type with qty 3 still shows "3.00" but adds nothing to
					// the hours total.
					if ("Per Hour".equalsIgnoreCase(sum.getRateType())) {
						this.totalHours = totalHours.add(sum.getQty());
					}
				}

				tableBuilder.addRow(Row.builder()
						.add(TextCell.builder().text(sum.getPayTypeName()).build())
						.add(TextCell.builder().text(hours).build())
						.add(TextCell.builder().text(Utils.DecimalToString3(sum.getAmount())).build())
						.borderWidth(1f)
						.padding(5f)
						.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
						.horizontalAlignment(HorizontalAlignment.RIGHT)
						.verticalAlignment(VerticalAlignment.MIDDLE)
						.build());

			}

			// The total row reuses totalHours and totalWages as they stand after the loop, and it
			// continues the colour alternation of the detail rows.
			tableBuilder.addRow(Row.builder()
					.add(TextCell.builder().text("Total Wages").build())
					.add(TextCell.builder().text(Utils.DecimalToString(this.totalHours, 2)).build())
					.add(TextCell.builder().text(Utils.DecimalToString3(this.totalWages)).build())
					.borderWidth(1f)
					.padding(5f)
					.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.font(PDType1Font.HELVETICA_BOLD)
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());

			// A blank three-cell row acts as a spacer between sections, and it still consumes a
			// colour slot.
			tableBuilder.addRow(Row.builder()
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text("").build())
					.borderWidth(1f)
					.padding(5f)
					.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());
		}

		//
		//	T A X E S
		//
		{
			// Taxes are listed in query order. The employee subtotal row is slotted in just before
			// the first tax whose paidBy is not Employee.
			int row = 0;

			tableBuilder.addRow(Row.builder()
					.add(headerCell("Taxes"))
					.add(headerCell(""))
					.add(headerCell("Amount"))
					.backgroundColor(TableColor.ColorHeader.value())
					.font(PDType1Font.HELVETICA_BOLD)
					.fontSize(10)
					.padding(8f)
					.horizontalAlignment(HorizontalAlignment.CENTER)
					.build());

			// totalTaxes sums every tax row regardless of payer, while totalTaxesPaidByEmployee
			// holds the employee sum until the switch and the employer sum after it.
			Decimal totalTaxes = Consts.ZeroDollar;
			Decimal totalTaxesPaidByEmployee = Consts.ZeroDollar;

			// showEmployeeTaxes stays true until the employee subtotal row has been written, so
			// that row appears exactly once.
			boolean showEmployeeTaxes = true;

			// paidBy is compared as a string against the enum constant's name, so the stored value
			// must match "Employee" exactly, case included.
			String paidByEmployee = PaidBy.Employee.name();
			for (PayPeriodTaxCategorySumDTO sum : taxCategorySums) {
				totalTaxes = totalTaxes.add(sum.getTaxAmount());

				// After the switch this branch adds into the same variable, which by then holds
				// the employer figure. Any Employee row after the first non-Employee row therefore
				// counts toward the employer total.
				if (sum.getPaidBy().equals(paidByEmployee)) {
					totalTaxesPaidByEmployee = totalTaxesPaidByEmployee.add(sum.getTaxAmount());
				} else {

					//	The first time we encounter a tax not paid by the employee we display
					//	the accumulated employee total, then start accumulating the employer total
					//	in the same variable.
					//
					if (showEmployeeTaxes) {
						// The trailing spaces on subtotal amounts push them left of the detail
						// amounts in the right-aligned column.
						tableBuilder.addRow(Row.builder()
								.add(TextCell.builder().text("Total Taxes Paid By Employee").build())
								.add(TextCell.builder().text("").build())
								.add(TextCell.builder().text(Utils.DecimalToString3(totalTaxesPaidByEmployee) + "     ").build())
								.borderWidth(1f)
								.padding(5f)
								.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
								.font(PDType1Font.HELVETICA_BOLD)
								.horizontalAlignment(HorizontalAlignment.RIGHT)
								.verticalAlignment(VerticalAlignment.MIDDLE)
								.build());
						// The accumulator restarts at the current row's amount instead of zero
						// because this row's tax would otherwise be missed. Example: employee
						// taxes of 100 and 50, then employer taxes of 30 and 20, give an employee
						// subtotal of 150 and an employer subtotal of 50.
						totalTaxesPaidByEmployee = sum.getTaxAmount();
						showEmployeeTaxes = false;

					} else {
						totalTaxesPaidByEmployee = totalTaxesPaidByEmployee.add(sum.getTaxAmount());
					}
				}

				// The detail row is added after the branch, so the subtotal written above lands
				// before the first employer tax's own row.
				tableBuilder.addRow(Row.builder()
						.add(TextCell.builder().text(sum.getTaxTitle()).build())
						.add(TextCell.builder().text("").build())
						.add(TextCell.builder().text(Utils.DecimalToString3(sum.getTaxAmount())).build())
						.borderWidth(1f)
						.padding(5f)
						.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
						.horizontalAlignment(HorizontalAlignment.RIGHT)
						.verticalAlignment(VerticalAlignment.MIDDLE)
						.build());

			}

			// If no tax row was paid by anyone other than the employee, including when the list is
			// empty, the employee subtotal is written here. The variable is then zeroed so the
			// employer row shows 0.
			if (showEmployeeTaxes) {
				tableBuilder.addRow(Row.builder()
						.add(TextCell.builder().text("Total Taxes Paid By Employee").build())
						.add(TextCell.builder().text("").build())
						.add(TextCell.builder().text(Utils.DecimalToString3(totalTaxesPaidByEmployee) + "     ").build())
						.borderWidth(1f)
						.padding(5f)
						.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
						.font(PDType1Font.HELVETICA_BOLD)
						.horizontalAlignment(HorizontalAlignment.RIGHT)
						.verticalAlignment(VerticalAlignment.MIDDLE)
						.build());
				totalTaxesPaidByEmployee = Consts.ZeroDollar;
				showEmployeeTaxes = false;
			}

			// At this point the variable holds only amounts from the first non-Employee row
			// onward, or zero.
			tableBuilder.addRow(Row.builder()
					.add(TextCell.builder().text("Total Taxes Paid By Employer").build())
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text(Utils.DecimalToString3(totalTaxesPaidByEmployee) + "     ").build())
					.borderWidth(1f)
					.padding(5f)
					.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.font(PDType1Font.HELVETICA_BOLD)
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());

			//	It is here that we show the totalTaxes row.
			tableBuilder.addRow(Row.builder()
					.add(TextCell.builder().text("Total Taxes").build())
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text(Utils.DecimalToString3(totalTaxes)).build())
					.borderWidth(1f)
					.padding(5f)
					.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.font(PDType1Font.HELVETICA_BOLD)
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());

			tableBuilder.addRow(Row.builder()
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text("").build())
					.borderWidth(1f)
					.padding(5f)
					.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());
		}

		//
		//	D E D U C T I O N S
		//
		{
			int row = 0;

			tableBuilder.addRow(Row.builder()
					.add(headerCell("Deductions"))
					.add(headerCell(""))
					.add(headerCell("Amount"))
					.backgroundColor(TableColor.ColorHeader.value())
					.font(PDType1Font.HELVETICA_BOLD)
					.fontSize(10)
					.padding(8f)
					.horizontalAlignment(HorizontalAlignment.CENTER)
					.build());

			// Decimal.ZERO is used here, unlike the Consts.ZeroDollar seeds of the other totals.
			// An empty deduction list shows a total formatted from zero.
			Decimal total = Decimal.ZERO;

			for (PayPeriodDeductionCategorySumDTO sum : deductionCategorySums) {
				total = total.add(sum.getDeductionAmount());

				tableBuilder.addRow(Row.builder()
						.add(TextCell.builder().text(sum.getDeductionTitle()).build())
						.add(TextCell.builder().text("").build())
						.add(TextCell.builder().text(Utils.DecimalToString3(sum.getDeductionAmount())).build())
						.borderWidth(1f)
						.padding(5f)
						.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
						.horizontalAlignment(HorizontalAlignment.RIGHT)
						.verticalAlignment(VerticalAlignment.MIDDLE)
						.build());

			}

			tableBuilder.addRow(Row.builder()
					.add(TextCell.builder().text("Total Deductions").build())
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text(Utils.DecimalToString3(total)).build())
					.borderWidth(1f)
					.padding(5f)
					.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.font(PDType1Font.HELVETICA_BOLD)
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());

			tableBuilder.addRow(Row.builder()
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text("").build())
					.add(TextCell.builder().text("").build())
					.borderWidth(1f)
					.padding(5f)
					.backgroundColor(((row++ % 2) == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());
		}

		//
		//	E M P L O Y E E S  P A I D  T O T A L    &    N E T   P A Y 
		//
		int row = 0;
		// From here on the row colours come from hard-coded indices (k % 2 for k = 0 to 3) instead
		// of a counter. The result is even, odd, even, odd.
		tableBuilder.addRow(Row.builder()
				.add(headerCell("Other Totals"))
				.add(headerCell(""))
				.add(headerCell("Amount"))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(10)
				.padding(8f)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());

		// The integer counts are turned into text by string concatenation, so they print without
		// grouping separators.
		Row.RowBuilder rb = Row.builder()
				.add(TextCell.builder().text("Total Employees Who Received Payroll Checks:").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("" + totalEmployees).build())
				.borderWidth(1f)
				.padding(5f);
		
		row = 0 % 2;
		tableBuilder.addRow(rb
				.backgroundColor((row == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		rb = Row.builder()
				.add(TextCell.builder().text("Total Payroll Checks:").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text("" + totalChecks).build())
				.borderWidth(1f)
				.padding(5f);

		row = 1 % 2;
		tableBuilder.addRow(rb
				.backgroundColor((row == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		// This is the same Per Hour sum shown in the Total Wages row. It is only correct because
		// the wages section has already run.
		rb = Row.builder()
				.add(TextCell.builder().text("Total Hours:").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text(Utils.DecimalToString(this.totalHours, 2)).build())
				.borderWidth(1f)
				.padding(5f);
		
		row = 2 % 2;
		tableBuilder.addRow(rb
				.backgroundColor((row == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		// Net pay is printed from its own query result and is not checked against wages minus
		// taxes and deductions.
		rb = Row.builder()
				.add(TextCell.builder().text("Total Net Pay:").build())
				.add(TextCell.builder().text("").build())
				.add(TextCell.builder().text(Utils.DecimalToString3(this.netPay)).build())
				.borderWidth(1f)
				.padding(5f);
		
		row = 3 % 2;
		tableBuilder.addRow(rb.
				backgroundColor((row == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		//
		//	VACATION & SICK LEAVE
		//
		row = 0;
		// In this section the values go in the middle "Hours" column and the third column stays
		// blank.
		tableBuilder.addRow(Row.builder()
				.add(headerCell("Vacation and Sick Leave"))
				.add(headerCell("Hours"))
				.add(headerCell(""))
				.backgroundColor(TableColor.ColorHeader.value())
				.font(PDType1Font.HELVETICA_BOLD)
				.fontSize(10)
				.padding(8f)
				.horizontalAlignment(HorizontalAlignment.CENTER)
				.build());

		// All four leave figures come from the single PaycheckTotalDTO query, using its YTD
		// getters, and use the one-argument DecimalToString formatting. paycheckTotal is
		// dereferenced without a null check.
		rb = Row.builder()
				.add(TextCell.builder().text("Vacation Hours Earned:").build())
				.add(TextCell.builder().text(Utils.DecimalToString(paycheckTotal.getVacationHoursEarnedYTD())).build())
				.add(TextCell.builder().text("").build())
				.borderWidth(1f)
				.padding(5f);
		
		row = 0 % 2;
		tableBuilder.addRow(rb
				.backgroundColor((row == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		rb = Row.builder()
				.add(TextCell.builder().text("Vacation Hours Used:").build())
				.add(TextCell.builder().text(Utils.DecimalToString(paycheckTotal.getVacationHoursUsedYTD())).build())
				.add(TextCell.builder().text("").build())
				.borderWidth(1f)
				.padding(5f);
		
		row = 1 % 2;
		tableBuilder.addRow(rb
				.backgroundColor((row == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		rb = Row.builder()
				.add(TextCell.builder().text("Sick Hours Earned:").build())
				.add(TextCell.builder().text(Utils.DecimalToString(paycheckTotal.getSickHoursEarnedYTD())).build())
				.add(TextCell.builder().text("").build())
				.borderWidth(1f)
				.padding(5f);
		
		row = 2 % 2;
		tableBuilder.addRow(rb
				.backgroundColor((row == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		rb = Row.builder()
				.add(TextCell.builder().text("Sick Hours Used:").build())
				.add(TextCell.builder().text(Utils.DecimalToString(paycheckTotal.getSickHoursUsedYTD())).build())
				.add(TextCell.builder().text("").build())
				.borderWidth(1f)
				.padding(5f);
		
		row = 3 % 2;
		tableBuilder.addRow(rb
				.backgroundColor((row == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build());

		// Building the table here freezes every row added above; rows added to tableBuilder after
		// this point would not be drawn.
		tableDrawerBuilder = (RepeatedHeaderTableDrawerBuilder) tableDrawerBuilder.table(tableBuilder.build());
		// center the table; 540 is the sum of the column widths
		tableDrawerBuilder = (RepeatedHeaderTableDrawerBuilder) tableDrawerBuilder.startX((pageWidth - 540f) / 2f);
		// The table's top edge sits 100 points below the top of page one (y = 692), which leaves
		// room for the title block drawn afterwards.
		tableDrawerBuilder = (RepeatedHeaderTableDrawerBuilder) tableDrawerBuilder.startY(pageHeight - 100f);
		// Rows that would reach below y = 25 move to a new page.
		tableDrawerBuilder = (RepeatedHeaderTableDrawerBuilder) tableDrawerBuilder.endY(25f);
		// Only the first row, the WAGES header, repeats at the top of each continuation page, not
		// the headers of later sections.
		tableDrawerBuilder = (RepeatedHeaderTableDrawerBuilder) tableDrawerBuilder.numberOfRowsToRepeat(1);
		// The document supplier returns the model's document, and the page supplier creates a
		// fresh Letter page whenever the table overflows. 60f is the offset the drawer uses when
		// it positions the table on the pages it adds.
		tableDrawerBuilder.build().draw(() -> model.getDocument(), () -> new PDPage(new PDRectangle(pageWidth, pageHeight)), 60f);

		//
		//	Just a little title stuff at the top of the page
		//
		PDPage page;
		// The title goes only on page 0, which the table drawer has created by this point.
		// Continuation pages carry no title.
		if ((page = model.getDocument()
				.getPage(0)) != null) {
			PDFont font = PDType1Font.HELVETICA_BOLD;
			// APPEND draws the title on top of the table content already on the page. The false
			// argument leaves the new stream uncompressed.
			try (PDPageContentStream contentStream = new PDPageContentStream(model.getDocument(), page, AppendMode.APPEND, false)) {
				// A gray value of 0 sets the fill colour to black, which sets the text colour.
				contentStream.setNonStrokingColor(0f);
				contentStream.setFont(font, 18);
				String text = "Payroll Summary Report";
				// Type 1 font widths are in thousandths of the font size. Width in points is
				// therefore getStringWidth / 1000 * size, and (612 - width) / 2 centres the line.
				float textWidth = font.getStringWidth(text) / 1000 * 18;
				float startX = (pageWidth - textWidth) / 2;

				contentStream.beginText();
				contentStream.newLineAtOffset(startX, pageHeight - 40);
				contentStream.showText(text);
				contentStream.endText();

				// The company name and the date line share this 12-point bold setting.
				contentStream.setFont(font, 12);
				text = GLB.COMPANY.getCompanyName();
				textWidth = font.getStringWidth(text) / 1000 * 12;
				startX = (pageWidth - textWidth) / 2;

				contentStream.beginText();
				contentStream.newLineAtOffset(startX, pageHeight - 60);
				contentStream.showText(text);
				contentStream.endText();

				text = "Begin Date: " + beginDate + "   ---   " + "End Date: " + endDate;
				textWidth = font.getStringWidth(text) / 1000 * 12;
				startX = (pageWidth - textWidth) / 2;

				contentStream.beginText();
				// This baseline is 10 points above the table's top edge at pageHeight - 100, so
				// the date line sits just over the table.
				contentStream.newLineAtOffset(startX, pageHeight - 100 + 10);
				contentStream.showText(text);
				contentStream.endText();
			}

		}
		// The caller receives the model whose document now holds the table pages and the title.
		return model;
	}

	/**
	 * Header cells carry only their upper-cased text, border and vertical alignment. Background,
	 * font, size, padding and centring come from the row builder each one is added to.
	 */
	private static TextCell headerCell(String text) {
		return TextCell.builder()
				.text(text.toUpperCase())
				.borderWidth(1)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.build();
	}
}
