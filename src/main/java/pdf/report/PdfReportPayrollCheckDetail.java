/*
 * Builds a landscape Letter PDF that lists each payroll check of the selected employees, with
 * income, employee deductions and taxes, and employer taxes. generateReport loads three record
 * lists for the date range and merges the hours and per-tax amounts into the income records. It
 * then walks the income records, adding a name row at each change of employee, a row per check and
 * an employee total row, and finally two grand total rows. The table is drawn with its two header
 * rows repeated on every page, and titles are written over the first page afterwards.
 * getReportFilteredDataModel reuses the income records that generateReport stored, so it must run
 * after generateReport.
 */
package pdf.report;

import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.EmployeeTaxCategoryDetailDTO;
import entity.report.EmployeeHoursWorkedDetailDTO;
import entity.report.EmployeeIncomeAndTaxDetailDTO;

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
import org.vandeseer.easytable.RepeatedHeaderTableDrawer.RepeatedHeaderTableDrawerBuilder;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.Table.TableBuilder;
import org.vandeseer.easytable.structure.cell.TextCell;
import org.vandeseer.easytable.structure.cell.TextCell.TextCellBuilder;

import pdf.PdfModel;
import pdf.TableColor;

import util.Utils;

/***
 * 
 * This report lists every payroll check of the selected employees with income,
 * deductions and taxes, followed by employee totals and grand totals
 *
 */
public class PdfReportPayrollCheckDetail implements IPdfReportPayroll
{
	private static PrsLogger logger = PrsLogger.getLogger(PdfReportPayrollCheckDetail.class);
	
	/**
	 * Letter is 612 by 792 points. Pages here are landscape, so pageWidth (612) is used as the
	 * page height and pageHeight (792) as the page width.
	 */
	private static final float pageWidth = PDRectangle.LETTER.getWidth();
	private static final float pageHeight = PDRectangle.LETTER.getHeight();
	
	private LocalDate startDate;
	private LocalDate endDate;
	
	/**
	 * Used as a set of selected employee ids; only Boolean.TRUE is stored, and a missing key means
	 * not selected. Both public methods rebuild it from the list they are given.
	 */
	private Map<Integer, Boolean> selectedEmployees = null;
	
	/**
	 * Filled by generateReport and read again by getReportFilteredDataModel; hours and tax amounts
	 * are written into these records during the merge.
	 */
	private List<EmployeeIncomeAndTaxDetailDTO> incomeRecords;
	private List<EmployeeHoursWorkedDetailDTO> hoursRecords;
	private List<EmployeeTaxCategoryDetailDTO> taxRecords;

	/***
	 * Create a PDF document containing a detailed payroll report
	 * @param startDate the start date of the report period
	 * @param endDate the end date
	 * @param allEmployees the employees, of which only the selected ones are reported
	 * @return a PDFModel containing the generated document, or null if there are no employees
	 * @throws IOException
	 */
	@Override
	public PdfModel generateReport(LocalDate startDate, LocalDate endDate, FilteredList<EmployeeModel> allEmployees) throws IOException
	{
		this.startDate = startDate;
		this.endDate = endDate;
		// Returns before any database call, so the record fields keep whatever an earlier call
		// left in them.
		if (allEmployees == null || allEmployees.size() == 0)
			return null;
		
		// save list of selected employees
		selectedEmployees = new HashMap<>();
		// Employees that are not selected get no map entry at all rather than a FALSE value.
		for (EmployeeModel model : allEmployees)
			if (model.isSelected().getValue() == true)
				selectedEmployees.put(model.getDao().getEmployeeId(), Boolean.TRUE);
		
		// get pay run data
		incomeRecords = DbService.getInstance().findEmployeeIncomeAndTaxDetail(startDate, endDate);
		logger.info("income records=" + (incomeRecords != null ? incomeRecords.size() : 0), new Object[0]);
		
		hoursRecords = DbService.getInstance().findEmployeeHoursWorkedDetail(startDate, endDate);
		logger.info("tax records=" + (hoursRecords != null ? hoursRecords.size() : 0), new Object[0]);
		
		taxRecords = DbService.getInstance().findEmployeeTaxCategoryDetail(startDate, endDate);
		logger.info("deduction records=" + (taxRecords != null ? taxRecords.size() : 0), new Object[0]);
		
		// inject hours and tax data into income data
		int hoursIndex = 0;
		// Cursors into hoursRecords and taxRecords that only move forward across all income
		// records. This merge relies on all three lists being sorted by employee id and then check
		// id.
		int taxIndex = 0;
		
		for (EmployeeIncomeAndTaxDetailDTO incomeRec : incomeRecords)
		{
			EmployeeHoursWorkedDetailDTO hoursRec = null;
			EmployeeTaxCategoryDetailDTO taxRec = null;
			
			// get the hours at the current index
			while (incomeRec != null && incomeRec.getEmployeeId() != null && hoursIndex < hoursRecords.size())
			{
				hoursRec = hoursRecords.get(hoursIndex);
				int employeeCompare = incomeRec.getEmployeeId().compareTo(hoursRec.getEmployeeId());
				int checkCompare = incomeRec.getCheckId().compareTo(hoursRec.getCheckId());
			
				// The key is lower when the employee id is smaller, or when the employee id is
				// equal and the check id is smaller.
				if (employeeCompare > 0 || (employeeCompare == 0 && checkCompare > 0))
				{
					hoursIndex++;
					continue;
				}
				
				// if the ids match then save the hours
				if (employeeCompare == 0 && checkCompare == 0)
				{
					incomeRec.setHours(hoursRec.getHoursWorked());
					hoursIndex++;
				}
				break;
			}
			
			// get the taxes at the current index; a record of a later check stays for the next income record
			while (incomeRec != null && incomeRec.getEmployeeId() != null && taxIndex < taxRecords.size())
			{
				taxRec = taxRecords.get(taxIndex);
				int employeeCompare = incomeRec.getEmployeeId().compareTo(taxRec.getEmployeeId());
				int checkCompare = incomeRec.getCheckId().compareTo(taxRec.getCheckId());
			
				if (employeeCompare < 0 || (employeeCompare == 0 && checkCompare < 0))
					break;
				
				// if the ids match then save the tax
				if (employeeCompare == 0 && checkCompare == 0)
				{
					// Each matching tax amount is stored in the income field chosen by its tax id.
					// A tax id matching none of the listed categories is consumed without being
					// stored anywhere.
					if (taxRec.getTaxId() == null)
						logger.error("Tax ID is null..." + taxRec, new Object[0]);
					else if (taxRec.getTaxId() == TaxBaseCategory.SUTAEmployer.ID)
						incomeRec.setSUI(taxRec.getTaxAmount());
					else if (taxRec.getTaxId() == TaxBaseCategory.FUT.ID)
						incomeRec.setFUTA(taxRec.getTaxAmount());
					else if (taxRec.getTaxId() == TaxBaseCategory.MedicareTaxEmployer.ID)
						incomeRec.setFICA(taxRec.getTaxAmount());
					else if (taxRec.getTaxId() == TaxBaseCategory.FederalIncomeTax.ID)
						incomeRec.setFederalTax(taxRec.getTaxAmount());
					else if (taxRec.getTaxId() == TaxBaseCategory.SSTaxEmployee.ID)
						incomeRec.setSsTax(taxRec.getTaxAmount());
					else if (taxRec.getTaxId() == TaxBaseCategory.MedicareTaxEmployee.ID)
						incomeRec.setMedicareTax(taxRec.getTaxAmount());
					else if (taxRec.getTaxId() == TaxBaseCategory.StateIncomeTax.ID)
						incomeRec.setStateIncomeTax(taxRec.getTaxAmount());
					else if (taxRec.getTaxId() == TaxBaseCategory.LocalIncomeTax.ID)
						incomeRec.setLocalIncomeTax(taxRec.getTaxAmount());
				}
				taxIndex++;
			}
		}		
		
		// extract group details
		EmployeeIncomeAndTaxDetailDTO grandTotalGroup = new EmployeeIncomeAndTaxDetailDTO();
		EmployeeIncomeAndTaxDetailDTO currentTotalGroup = new EmployeeIncomeAndTaxDetailDTO();
		// -1 marks that no check row has been printed yet, so the first selected record gets a
		// name row without a total row before it.
		Integer currentEmployeeId = -1;

		PdfModel pdfModel = new PdfModel();
        RepeatedHeaderTableDrawerBuilder<?, ?> repeatedHeaderTableDrawerBuilder = RepeatedHeaderTableDrawer.builder();

        // The fourteen widths add up to 760 points. Starting at x = 16 on the 792-point-wide
        // landscape page, this leaves a 16-point right margin.
        TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(new float[] {50, 45, 50, 60, 60, 50, 55, 60, 60, 55, 55, 50, 55, 55})
                .fontSize(8)
                .borderColor(TableColor.ColorBorder.value())
                
                .addRow(Row.builder()
                                .add(TextCell.builder().text("PAYCHECK").colSpan(2).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build())
                                .add(TextCell.builder().text("INCOME").colSpan(3).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build())
                                .add(TextCell.builder().text("DEDUCTIONS & TAXES PAID BY EMPLOYEE").colSpan(6).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build())
                                .add(TextCell.builder().text("TAXES PAID BY EMPLOYER").colSpan(3).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build())
                                .backgroundColor(TableColor.ColorHeader2.value())
                                .font(PDType1Font.HELVETICA_BOLD)
                                .fontSize(9)
                                .height(30f)
                                .horizontalAlignment(HorizontalAlignment.CENTER)
                                .build())
                .addRow(Row.builder()
                		.add(createHeaderCell("Pay Date"))
                		.add(createHeaderCell("Check#"))
                		.add(createHeaderCell("Hours/ Qty"))
                		.add(createHeaderCell("Gross Pay"))
                		.add(createHeaderCell("Net Pay"))
                		.add(TextCell.builder().text("DEDUCTION").borderWidth(1).fontSize(7).verticalAlignment(VerticalAlignment.MIDDLE).build())
                		.add(createHeaderCell("Federal Tax"))
                		.add(createHeaderCell("Social Security Tax"))
                		.add(createHeaderCell("Medicare Tax"))
                		.add(createHeaderCell("State Income Tax"))
                		.add(createHeaderCell("Local Income Tax"))
                		.add(createHeaderCell("FICA"))
                        .add(TextCell.builder().text("Federal Unemployment Tax").borderWidth(1).fontSize(6).verticalAlignment(VerticalAlignment.MIDDLE).build())
                        .add(TextCell.builder().text("State Unemployment Insurance").borderWidth(1).fontSize(6).verticalAlignment(VerticalAlignment.MIDDLE).build())
				        .backgroundColor(TableColor.ColorHeader.value())
						.font(PDType1Font.HELVETICA_BOLD)
                        .fontSize(8)
                		.horizontalAlignment(HorizontalAlignment.CENTER)
                        .build())
                ;

		// now enumerate payrun checks and add rows
		for (EmployeeIncomeAndTaxDetailDTO dto : incomeRecords)
		{
			// Records of employees that are not selected are skipped. They still take part in the
			// merge above but never reach the totals.
			Boolean selected = selectedEmployees.get(dto.getEmployeeId());
			if (selected == null || selected == false)
				continue;

			// add employee name row
			if (currentEmployeeId == -1)
				addEmployeeNameRow(tableBuilder, dto);
			else if (currentEmployeeId.compareTo(dto.getEmployeeId()) != 0)
			{
				addTotals(tableBuilder, currentTotalGroup);
				addEmployeeNameRow(tableBuilder, dto);
				currentTotalGroup.resetValues();
			}	
			currentEmployeeId = dto.getEmployeeId();
			
			// add totals
			accumulateTotals(currentTotalGroup, dto);
			// Each check is added to both the employee sum and the grand sum, so the grand total
			// equals the sum of all employee total rows.
			accumulateTotals(grandTotalGroup, dto);
			
			tableBuilder
			.addRow(Row.builder()
				.add(TextCell.builder().text(Utils.localDateToString(dto.getPayDate())).borderWidth(1).build())
				.add(TextCell.builder().text(dto.getCheckNumber() + "").borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString(dto.getHours(), 2)).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getTotalIncome())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getNetPay())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getTotalDeduction())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getFederalTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getSsTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getMedicareTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getStateIncomeTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getLocalIncomeTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getFICA())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getFUTA())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(dto.getSUI())).borderWidth(1).build())
				.backgroundColor(TableColor.ColorWhite.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.height(20f)
	            .build())
			;
		}
		// add final total
		if (currentEmployeeId != -1)
			addTotals(tableBuilder, currentTotalGroup);
		// Grand totals are always added, so a report with no selected checks still shows them with
		// a check count of 0.
		addGrandTotals(tableBuilder, grandTotalGroup);

		// The table starts at y = 612 - 90 = 522, leaving room above it for the titles, and breaks
		// onto new landscape pages at y = 25. The two header rows are repeated at the top of each
		// new page.
		repeatedHeaderTableDrawerBuilder
			.table(tableBuilder.build())
	            .startX(16)
	            .startY(pageWidth - 90)
	            .endY(25)
				.numberOfRowsToRepeat(2)
	            .build()
	            .draw(() -> pdfModel.getDocument(), 
	            		() -> new PDPage(new PDRectangle(pageHeight, pageWidth)), 
	            		25)
	            ;
	        
		// write the titles on the first page
		PDDocument document = pdfModel.getDocument();
		// Titles are written only on the first page, after the table is drawn there. APPEND mode
		// places them over the existing page content instead of replacing it.
		PDPage page = document.getPage(0);
		if (page != null)
		{
			final float fontSize = 18f;
			final float leadingSize = 3f;
			
			PDFont font = PDType1Font.HELVETICA_BOLD;
			PDFont textFont = font;

			try (PDPageContentStream contentStream = new PDPageContentStream(document, page, AppendMode.APPEND, false)) 
			{
				// write header
				contentStream.setNonStrokingColor(0f);
				contentStream.setFont(textFont, fontSize);

				String text = "Payroll Check Detail Report";
				// getStringWidth returns a width in thousandths of the font size, so dividing by
				// 1000 and multiplying by the size gives points. That width is centred across the
				// 792-point page width.
				float stringWidth = textFont.getStringWidth(text) / 1000 * fontSize;
				float stringStart = ((pageHeight - stringWidth) / 2);

				contentStream.beginText();
				// The baseline is 40 points below the top edge (y = 572). The company name below
				// it sits 20 points lower, at y = 552.
				contentStream.newLineAtOffset(stringStart, pageWidth - 40);
				contentStream.showText(text);
				contentStream.endText();

				// write subtitle
				contentStream.setFont(textFont, fontSize - 6);
				text = GLB.COMPANY.getCompanyName();
				stringWidth = textFont.getStringWidth(text) / 1000 * (fontSize - 6);
				stringStart = (pageHeight - stringWidth) / 2;

				contentStream.beginText();
				contentStream.newLineAtOffset(stringStart, pageWidth - 60);
				contentStream.showText(text);
				contentStream.endText();
				
				// write date range
				text = String.valueOf(startDate) + " - " + String.valueOf(endDate);
				stringWidth = textFont.getStringWidth(text) / 1000 * (fontSize-6);
				// The date range is right-aligned, ending 18 points (15 + 3) from the right edge.
				// Its baseline sits at y = 527, five points above the table's top.
				stringStart = pageHeight - stringWidth - (15f + leadingSize);
				
				contentStream.beginText();
				contentStream.newLineAtOffset(stringStart, pageWidth - 90 + 5);
				contentStream.showText(text);
				contentStream.endText();
			}
		}

		return pdfModel;
	}
	

	// utility method to create a header cell
    private static TextCell createHeaderCell(String text)
    {
    	// Header labels are upper-cased here, so callers pass them in mixed case.
    	return TextCell.builder().text(text.toUpperCase()).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build();
    }

    /**
     * Adds each amount of one check into the matching field of the running sum and counts the
     * check. The count is read only by addGrandTotals, which prints the number of checks.
     */
    private static void accumulateTotals(EmployeeIncomeAndTaxDetailDTO totalGroup, EmployeeIncomeAndTaxDetailDTO dto)
    {
		// add totals
		totalGroup.setHours(Utils.add(dto.getHours(), totalGroup.getHours()));
		totalGroup.setTotalIncome(Utils.add(dto.getTotalIncome(), totalGroup.getTotalIncome()));
		totalGroup.setTotalNetPay(Utils.add(dto.getNetPay(), totalGroup.getNetPay()));
		totalGroup.setTotalDeduction(Utils.add(dto.getTotalDeduction(), totalGroup.getTotalDeduction()));
		totalGroup.setFederalTax(Utils.add(dto.getFederalTax(), totalGroup.getFederalTax()));
		totalGroup.setSsTax(Utils.add(dto.getSsTax(), totalGroup.getSsTax()));
		totalGroup.setMedicareTax(Utils.add(dto.getMedicareTax(), totalGroup.getMedicareTax()));
		totalGroup.setStateIncomeTax(Utils.add(dto.getStateIncomeTax(), totalGroup.getStateIncomeTax()));
		totalGroup.setLocalIncomeTax(Utils.add(dto.getLocalIncomeTax(), totalGroup.getLocalIncomeTax()));
		totalGroup.setFICA(Utils.add(dto.getFICA(), totalGroup.getFICA()));
		totalGroup.setFUTA(Utils.add(dto.getFUTA(), totalGroup.getFUTA()));
		totalGroup.setSUI(Utils.add(dto.getSUI(), totalGroup.getSUI()));

		totalGroup.setCount(totalGroup.getCount() + 1);
    }
    
    /**
     * Writes an employee total row with the same 14-column layout as a check row. The label cell
     * spans the pay date and check number columns.
     */
    private static void addTotals(TableBuilder tableBuilder, EmployeeIncomeAndTaxDetailDTO totalGroup)
    {
		tableBuilder.addRow(Row.builder()
				.add(TextCell.builder().text("Employee Totals:").colSpan(2).borderWidth(1).horizontalAlignment(HorizontalAlignment.CENTER).build())
				.add(TextCell.builder().text(Utils.DecimalToString(totalGroup.getHours(), 2)).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getTotalIncome())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getNetPay())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getTotalDeduction())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getFederalTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getSsTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getMedicareTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getStateIncomeTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getLocalIncomeTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getFICA())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getFUTA())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getSUI())).borderWidth(1).build())
				.backgroundColor(TableColor.ColorWhite.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.height(20f)
	            .build()
				);
    }

    /**
     * Writes a full-width label row and then a totals row, both shaded in the header colour. The
     * first two columns show the number of checks instead of a label.
     */
    private static void addGrandTotals(TableBuilder tableBuilder, EmployeeIncomeAndTaxDetailDTO totalGroup)
    {
		tableBuilder.addRow(Row.builder()
				.add(TextCell.builder().text("GRAND TOTALS").colSpan(14).borderWidth(1).horizontalAlignment(HorizontalAlignment.LEFT).build())
				.backgroundColor(TableColor.ColorHeader.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.height(20f)
				.build()
				);

		tableBuilder.addRow(Row.builder()
				.add(TextCell.builder().text("No of Checks: " + totalGroup.getCount()).colSpan(2).borderWidth(1).horizontalAlignment(HorizontalAlignment.RIGHT).build())
				.add(TextCell.builder().text(Utils.DecimalToString(totalGroup.getHours(), 2)).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getTotalIncome())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getNetPay())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getTotalDeduction())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getFederalTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getSsTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getMedicareTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getStateIncomeTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getLocalIncomeTax())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getFICA())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getFUTA())).borderWidth(1).build())
				.add(TextCell.builder().text(Utils.DecimalToString3(totalGroup.getSUI())).borderWidth(1).build())
				.backgroundColor(TableColor.ColorHeader.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.height(20f)
				.build()
				);
    }
    
    /**
     * Writes a name row spanning all 14 columns. It goes before an employee's first check and
     * after the previous employee's total row.
     */
    private static void addEmployeeNameRow(TableBuilder tableBuilder, EmployeeIncomeAndTaxDetailDTO dto)
    {
		tableBuilder.addRow(Row.builder()
			   	.add(TextCell.builder().text(dto.getFirstName() + " " + dto.getLastName()).colSpan(14).borderWidth(1).horizontalAlignment(HorizontalAlignment.LEFT).build())
				.backgroundColor(TableColor.ColorHeader2.value())
				.horizontalAlignment(HorizontalAlignment.RIGHT)
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.height(20f)
				.build()
				);
    }

	/**
	 * Rebuilds the selection from the given list. It returns the already loaded income records of
	 * selected employees in their stored order, including any hours and taxes merged into them by
	 * generateReport.
	 */
	@Override
	public List<?> getReportFilteredDataModel(FilteredList<EmployeeModel> allEmployees) 
	{
		// save list of selected employees
		selectedEmployees = new HashMap<>();
		for (EmployeeModel model : allEmployees)
			if (model.isSelected().getValue() == true)
				selectedEmployees.put(model.getDao().getEmployeeId(), Boolean.TRUE);

		List<EmployeeIncomeAndTaxDetailDTO> model = new ArrayList<>();
		// incomeRecords is only loaded by generateReport, so this loop needs that method to have
		// run first.
		for (EmployeeIncomeAndTaxDetailDTO record : incomeRecords)
		{
			Boolean selected = selectedEmployees.get(record.getEmployeeId());
			if (selected != null && selected == true)
				model.add(record);
		}
		
		return model;
	}

}
