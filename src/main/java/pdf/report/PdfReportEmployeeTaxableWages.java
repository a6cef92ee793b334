/*
 * Builds a portrait Letter PDF of taxable wages per ticked employee over a date range, ending in a
 * totals block. generateReport stores the dates, collects the ids of ticked models and loads every
 * income summary for the range from DbService. It writes one row per summary whose id was ticked
 * while adding the same figures into a running total, then appends two summary rows. The table is
 * drawn with its header repeated on each page, and a title, the company name and the date range
 * are painted on the first page. getReportFilteredDataModel filters the summaries loaded by
 * generateReport, so it needs that call first.
 */
package pdf.report;

import dbaccess.DbService;

import entity.report.EmployeeIncomeSummaryDTO;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.transformation.FilteredList;

import log.PrsLogger;

import model.EmployeeModel;
import model.GLB;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.vandeseer.easytable.RepeatedHeaderTableDrawer;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.TextCell;

import pdf.PdfModel;
import pdf.TableColor;

import util.Utils;

public class PdfReportEmployeeTaxableWages implements IPdfReportPayroll {


	private static PrsLogger logger = PrsLogger.getLogger(PdfReportEmployeeTaxableWages.class);

	private static final float pageWidth = PDRectangle.LETTER.getWidth();
	private static final float pageHeight = PDRectangle.LETTER.getHeight();
	/**
	 * Used only to print the range on the first page.
	 */
	private LocalDate startDate;
	private LocalDate endDate;

	/**
	 * Ids of ticked employees, rebuilt by each call to either public method, so the latest call's
	 * list decides the filter.
	 */
	private Map<Integer, Boolean> selection = null;
	/**
	 * Every summary for the latest generateReport date range, unfiltered; null until
	 * generateReport has loaded it.
	 */
	private List<EmployeeIncomeSummaryDTO> incomeSummaries;

	
	/**
	* @return  the income summary records after filtering 
	*/
	@Override
	public List<EmployeeIncomeSummaryDTO> getReportFilteredDataModel(FilteredList<EmployeeModel> employees) {
		// employee id selection
		selection = new HashMap<>();
		// The selection is rebuilt from the list passed here, which may differ from the one given
		// to generateReport; the list must not be null.
		for (EmployeeModel employeeModel : employees) {
			if (employeeModel.isSelected().getValue())
				selection.put(employeeModel.getDao().getEmployeeId(), true);
		}
		
		List<EmployeeIncomeSummaryDTO> list = new ArrayList<>();
		Boolean found;
		// Keeps database order, and an employee with several summaries for the range contributes
		// each of them.
		for (EmployeeIncomeSummaryDTO e : incomeSummaries) {
			found = selection.get(e.getEmployeeId());	// filter
			if (found != null && found)
				list.add(e);
		}
		return list;
	}
	
	/*
	 * employees = employee list whose selected entries are included in the report
	 */
	@Override
	public PdfModel generateReport(LocalDate startDate, LocalDate endDate, FilteredList<EmployeeModel> employees) throws IOException {
		// The dates are stored before the empty check, so they reflect the latest request even
		// when no report is produced.
		this.startDate = startDate;
		this.endDate = endDate;

		if (employees == null || employees.size() == 0)
			return null;

		
		// employee id selection
		selection = new HashMap<>();
		for (EmployeeModel employeeModel : employees) {
			if (employeeModel.isSelected().getValue())
				selection.put(employeeModel.getDao().getEmployeeId(), true);
		}
		
		//get all records
		incomeSummaries = DbService.getInstance().findEmployeeIncomeSummary(startDate,endDate);	//get ALL (not filtered)
		logger.info("income records=" + (incomeSummaries != null ? incomeSummaries.size() : 0));

		
		

		// ============================================================
		// write to pdf table
		// ============================================================

		// Create PdfModel object
		PdfModel pdfModel = new PdfModel();

		// Create a RepeatedHeaderTableDrawer
		RepeatedHeaderTableDrawer.RepeatedHeaderTableDrawerBuilder<?, ?> tableBuilder = RepeatedHeaderTableDrawer.builder();

		
		// The widths total 578 points, so from x 16 on the 612-point portrait page the right edge
		// is at 594, which the date range later lines up with. The summary rows below depend on
		// there being nine columns.
		Table.TableBuilder tb = Table.builder()
				.addColumnsOfWidth(90, 53, 120, 55, 50, 55, 55, 55, 45)
				.fontSize(7)
				.borderColor(TableColor.ColorBorder.value());

		
		// header
		tb.addRow(Row.builder()
            .add(createHeaderCell("Name"))
            .add(createHeaderCell("SSN"))
            .add(createHeaderCell("Address"))
            .add(createHeaderCell("Federal Taxable Wages"))
            .add(createHeaderCell("Net Pay"))
            .add(createHeaderCell("Social Security Wages"))
            .add(createHeaderCell("Social Security Tips"))
            .add(createHeaderCell("Medicare Wages"))
            .add(createHeaderCell("Hours Worked"))
            .backgroundColor(TableColor.ColorHeader.value())
            .font(PDType1Font.HELVETICA_BOLD)
			.fontSize(8)
			.horizontalAlignment(HorizontalAlignment.CENTER)
            .build());
        
		// add rows
		int row = 0;
		Boolean found;
		// One DTO serves as the accumulator: each figure is added through Utils.add and count
		// tracks matched rows, and because this test is the same one that adds a row, the totals
		// cover exactly the printed rows. Total deduction is accumulated here as well.
		EmployeeIncomeSummaryDTO sum = new EmployeeIncomeSummaryDTO();
		for (EmployeeIncomeSummaryDTO e : incomeSummaries) {
			found = selection.get(e.getEmployeeId());
			if (found != null && found) {
				sum.setHours(Utils.add(e.getHours(), sum.getHours()));
				sum.setFederalTaxableWages(Utils.add(e.getFederalTaxableWages(), sum.getFederalTaxableWages()));
				sum.setNetPay(Utils.add(e.getNetPay(), sum.getNetPay()));
				sum.setTotalDeduction(Utils.add(e.getTotalDeduction(), sum.getTotalDeduction()));
				sum.setSsWages(Utils.add(e.getSsWages(), sum.getSsWages()));
				sum.setSsTips(Utils.add(e.getSsTips(), sum.getSsTips()));
				sum.setMedicareWages(Utils.add(e.getMedicareWages(), sum.getMedicareWages()));
				sum.setCount(sum.getCount() + 1);
				
				// Names and addresses pass through Utils.clean before becoming cell text; the SSN
				// is placed as given.
				tb.addRow(Row.builder()
						.add(TextCell.builder().text(Utils.clean(e.getFirstName() + " " + e.getLastName())).build())
						.add(TextCell.builder().text(e.getSsn()).build())
						.add(TextCell.builder().text(Utils.clean(e.getAddress())).build())
						.add(TextCell.builder().text(Utils.DecimalToString3(e.getFederalTaxableWages())).build())
						.add(TextCell.builder().text(Utils.DecimalToString3(e.getNetPay())).build())
						.add(TextCell.builder().text(Utils.DecimalToString3(e.getSsWages())).build())
						.add(TextCell.builder().text(Utils.DecimalToString3(e.getSsTips())).build())
						.add(TextCell.builder().text(Utils.DecimalToString3(e.getMedicareWages())).build())
						.add(TextCell.builder().text(Utils.DecimalToString(e.getHours(), 2)).build())
						.borderWidth(1f)
						.backgroundColor((row % 2 == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
						.horizontalAlignment(HorizontalAlignment.RIGHT)
						.verticalAlignment(VerticalAlignment.MIDDLE)
						.build());	

				// row advances only for printed rows, so the even/odd stripes stay regular when
				// summaries are skipped.
				row++;
			}
		}
		
		// ============================================================
		// summary rows
		// ============================================================

		tb.addRow(Row.builder()
				.add(TextCell.builder().text("TOTAL").colSpan(9).horizontalAlignment(HorizontalAlignment.LEFT).build())
				.backgroundColor(TableColor.ColorHeader.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.height(25f)
				.build());
		
		
		// The first cell spans the name, SSN and address columns, so 3 plus the six single cells
		// fill all nine columns. With no matching summaries, this row still prints a count of 0
		// beside the totals of a fresh DTO.
		tb.addRow(Row.builder()
				.add(TextCell.builder().text("No of Employees: " + sum.getCount()).colSpan(3).horizontalAlignment(HorizontalAlignment.LEFT).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(sum.getFederalTaxableWages())).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(sum.getNetPay())).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(sum.getSsWages())).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(sum.getSsTips())).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(sum.getMedicareWages())).build())
				.add(TextCell.builder().text(Utils.DecimalToString(sum.getHours(), 2)).build())
				.backgroundColor(TableColor.ColorHeader.value())
				.borderWidth(1f)
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.height(25f)
				.build());
		
		
              
		
		// Create an Table reference
        Table table = tb.build();

        // The table top is at 792 - 90 = 702, and only the first row, the column header, repeats
        // on later pages; the two summary rows never repeat.
        tableBuilder
				.table(table)
				.startX(16f)
				.startY(pageHeight - 90f)
				.endY(25f)
				.numberOfRowsToRepeat(1)
				.build()

                .draw(
                		pdfModel::getDocument, // page backed document
                		() -> new PDPage(new PDRectangle(pageWidth, pageHeight)),
                		25f		//margin
					);
 
        
        // ============================================================
		// header report text
		// ============================================================
		PDDocument document = pdfModel.getDocument();
		// Text goes on the first page only, after the table has been drawn, in the space above it:
		// the title baseline is at 752 and the company at 732.
		PDPage page = document.getPage(0);
		if (page != null) {
			PDFont font = PDType1Font.HELVETICA_BOLD;
	        try (PDPageContentStream contentStream = new PDPageContentStream(document, page, AppendMode.APPEND, false)) {
	        	// reset non stroking color
	            contentStream.setNonStrokingColor(0f);
	         	// === report header ===
	            contentStream.setFont(font, 18);
	        	String header = "Employee Taxable Wages Report";
	        	float size = (font.getStringWidth(header) / 1000) * 18;
	        	// Width in points is the glyph width in thousandths times 18, and centering on the
	        	// 612-point portrait width gives x = (612 - width) / 2.
	        	float center = (pageWidth - size) / 2;
	    		contentStream.beginText();
	    		contentStream.newLineAtOffset(center, pageHeight - 40);
	    		contentStream.showText(header);
	    		contentStream.endText();
	
	    		// === company ===
	            contentStream.setFont(font, 12);
	        	String name = GLB.COMPANY.getCompanyName();
	        	size = (font.getStringWidth(name) / 1000) * 12;
	        	center = (pageWidth - size) / 2;
	    		contentStream.beginText();
				contentStream.newLineAtOffset(center, pageHeight - 60);
				contentStream.showText(name);
	    		contentStream.endText();
	    		
	    		// date range, right aligned just above the table
				int fontSize = 12;
				// LocalDate.toString gives ISO year-month-day form, so the text reads as start and
				// end dates joined by a dash.
				String range = this.startDate + " - " + this.endDate;
				contentStream.beginText();
				size = (font.getStringWidth(range) / 1000) * fontSize;
				// x = 612 - width - 18 puts the right end of the text at 594, the table's right
				// edge, and y = 707 places it 5 points above the table top at 702.
				center = pageWidth - size - 18;
				contentStream.newLineAtOffset((center), pageHeight - 90f + 5f);
				contentStream.showText(range);
				contentStream.endText();
	        }
		}
		
		
		return pdfModel;
	}

	/**
	 * Only text, border and vertical alignment are set per cell; font, size, background and
	 * centering come from the header row builder.
	 */
	private static TextCell createHeaderCell(String value) {
        return TextCell.builder()
            .text(value.toUpperCase())
            .borderWidth(1f)
			.verticalAlignment(VerticalAlignment.MIDDLE)
            .build();
    }

	
}
