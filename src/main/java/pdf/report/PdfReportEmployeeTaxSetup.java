/*
 * Builds a landscape Letter PDF table of tax settings for the employees ticked in a UI list.
 * generateReport collects the ids of the ticked models, reloads every employee record from
 * DbService and keeps only those whose id was ticked. It then writes one 15-column row per kept
 * record under a header row that repeats on each page, and paints a centered title and the company
 * name onto the first page. The kept records stay in selectedEmployees for getReportDataModel,
 * which only has data once generateReport has run past its empty-input check.
 */
package pdf.report;

import dbaccess.DbService;

import entity.EmployeeDao;

import java.io.IOException;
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

public class PdfReportEmployeeTaxSetup {


	private static PrsLogger logger = PrsLogger.getLogger(PdfReportEmployeeTaxSetup.class);

	private static final float pageWidth = PDRectangle.LETTER.getWidth();
	private static final float pageHeight = PDRectangle.LETTER.getHeight();

	private List<EmployeeDao> allEmployees;
	private List<EmployeeDao> selectedEmployees;
	

	/**
	 * Returns null for a null or empty list and leaves both fields untouched; otherwise returns a
	 * PdfModel whose document holds the drawn pages.
	 */
	public PdfModel generateReport(FilteredList<EmployeeModel> employees) throws IOException {
		if (employees == null || employees.size() == 0)
			return null;

		
		// employee id selection
		Map<Integer, Boolean> selection = new HashMap<>();
		// Only ticked models enter the map, so an id either maps to true or is absent, and
		// duplicate ids collapse to one entry.
		for (EmployeeModel employeeModel : employees) {
			if (employeeModel.isSelected().getValue())
				selection.put(employeeModel.getDao().getEmployeeId(), true);
		}
		
		//get all records
		allEmployees = DbService.getInstance().findAllEmployees();
		logger.info("employee records=" + (allEmployees != null ? allEmployees.size() : 0));

		//filter and store in selectedEmployees
		selectedEmployees = new ArrayList<>();
		Boolean found;
		// Iterating the database list keeps database order and uses the freshly loaded values
		// rather than those held in the models; an id ticked in the UI but absent from the
		// database yields no row.
		for (EmployeeDao e : allEmployees) {
			found = selection.get(e.getEmployeeId());
			if (found != null && found)
				selectedEmployees.add(e);
		}
		
		// ============================================================
		// write to pdf table
		// ============================================================
		
		// Create PdfModel object
		PdfModel pdfModel = new PdfModel();

		// Create a RepeatedHeaderTableDrawer
		RepeatedHeaderTableDrawer.RepeatedHeaderTableDrawerBuilder<?, ?> tableBuilder = RepeatedHeaderTableDrawer.builder();

		
		// The 15 widths add up to 760 points, so starting at x 16 on a 792-point-wide landscape
		// page the table ends at 776. Adding a column needs a width here plus a cell in both the
		// header row and the data row, keeping the three counts equal.
		Table.TableBuilder tb = Table.builder()
				.addColumnsOfWidth(65, 65, 55, 40, 40, 80, 45, 40, 70, 70, 30, 40, 40, 40,40)
				.fontSize(7)
				.borderColor(TableColor.ColorBorder.value());

		
		// header
		tb.addRow(Row.builder()
            .add(createHeaderCell("First Name"))
            .add(createHeaderCell("Last Name"))
            .add(createHeaderCell("SSN"))
            .add(createHeaderCell("State"))
            .add(createHeaderCell("Tax State"))
            .add(createHeaderCell("Pay Frequency"))
            .add(createHeaderCell("Filing Status"))
            .add(createHeaderCell("Allowances"))
            .add(createHeaderCell("Aditional Federal Withholding"))
            .add(createHeaderCell("Aditional State Withholding"))
            .add(createHeaderCell("New W-4?"))
            .add(createHeaderCell("W-4 Step2"))
            .add(createHeaderCell("W-4 Step3"))
            .add(createHeaderCell("W-4 Step4a"))
            .add(createHeaderCell("W-4 Step4b"))
            .backgroundColor(TableColor.ColorHeader.value())
            .font(PDType1Font.HELVETICA_BOLD)
			.fontSize(8)
			.horizontalAlignment(HorizontalAlignment.CENTER)
            .build());
        
		// add rows
		int row = 0;
		// Each value becomes text by concatenation with an empty string, so a null field prints as
		// the word null.
		for (EmployeeDao e : selectedEmployees) {
			tb.addRow(Row.builder()
					.add(TextCell.builder().text(e.getFirstName()+"").build())
					.add(TextCell.builder().text(e.getLastName()+"").build())
					.add(TextCell.builder().text(e.getSocialSecurityNumber()+"").build())
					.add(TextCell.builder().text(e.getState()+"").build())
					.add(TextCell.builder().text(e.getIncomeTaxState()+"").build())	
					.add(TextCell.builder().text(e.getPayFrequency()+"").build())
					
					.add(TextCell.builder().text(e.getFederalTaxFilingStatus()+"").build())
					.add(TextCell.builder().text(e.getFederalAllowances()+"").build())
					.add(TextCell.builder().text(e.getAdditionalFederalWithholding()+"").build())
					.add(TextCell.builder().text(e.getAdditionalStateWithholding()+"").build())
					.add(TextCell.builder().text(e.getIsW4New()+"").build())
					.add(TextCell.builder().text(e.getIsW4Step2Checked()+"").build())
					.add(TextCell.builder().text(e.getW4Step3Amount()+"").build())
					.add(TextCell.builder().text(e.getW4Step4aAmount()+"").build())
					.add(TextCell.builder().text(e.getW4Step4bAmount()+"").build())
					.borderWidth(1f)
					.backgroundColor((row % 2 == 0) ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
					.horizontalAlignment(HorizontalAlignment.RIGHT)
					.verticalAlignment(VerticalAlignment.MIDDLE)
					.build());	

			// Only data rows are counted, so the first data row gets ColorEven and colours
			// alternate from there.
			row++;
		}
		
        // Create an Table reference
        Table table = tb.build();

        // landscape pages: width and height are swapped
        tableBuilder
				.table(table)
				.startX(16f)
				.startY(pageWidth - 90f)
				.endY(20f)
				.numberOfRowsToRepeat(1)
				.build()

                .draw(
                		pdfModel::getDocument, // page backed document
                		() -> new PDPage(new PDRectangle(pageHeight, pageWidth)),
                		20f		//margin
					);
        
        // ============================================================
		// header report text
		// ============================================================
		PDDocument document = pdfModel.getDocument();
		// The title is drawn after the table and only on the first page, in the space above it:
		// the table top is 612 - 90 = 522, the title baseline is at 572 and the company at 552.
		PDPage page = document.getPage(0);
		if (page != null) {
			PDFont font = PDType1Font.HELVETICA_BOLD;
	        // APPEND adds a new content stream after the table's, so the text overlays the drawn
	        // page; the false argument leaves that stream uncompressed.
	        try (PDPageContentStream contentStream = new PDPageContentStream(document, page, AppendMode.APPEND, false)) {
	        	// reset non stroking color
	            contentStream.setNonStrokingColor(0f);
	         	// === report header ===
	            contentStream.setFont(font, 18);
	        	String header = "Employee Tax Setup Report";
	        	// Type 1 glyph widths are in thousandths of the font size, so the width in points
	        	// is width / 1000 * 18; pages are landscape, so centering uses pageHeight, giving
	        	// x = (792 - width) / 2.
	        	float size = (font.getStringWidth(header) / 1000) * 18;
	        	float center = (pageHeight - size) / 2;
	    		contentStream.beginText();
	    		contentStream.newLineAtOffset(center, pageWidth - 40);
	    		contentStream.showText(header);
	    		contentStream.endText();
	
	    		// === company ===
	            contentStream.setFont(font, 12);
	        	String name = GLB.COMPANY.getCompanyName();
	        	size = (font.getStringWidth(name) / 1000) * 12;
	        	center = (pageHeight - size) / 2;
	    		contentStream.beginText();
				contentStream.newLineAtOffset(center, pageWidth - 60);
				contentStream.showText(name);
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

	/**
	 * Returns the list built by the latest generateReport call, or null if no call has got past
	 * its empty-input check.
	 */
	public List<EmployeeDao> getReportDataModel() {
		return selectedEmployees;
	}


}
