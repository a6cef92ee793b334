/*
 * Builds a landscape PDF payroll detail report for a date range, limited to the employees selected
 * in the given list. generateReport first records the selected employee IDs and loads three
 * summary lists from DbService: income, hours worked, and per-category tax amounts. It merges
 * hours and taxes into the income records with one ordered walk by employee ID, sorts the records
 * by name, and builds a 13-column table with one row per selected employee and a totals row. It
 * then draws the table across as many pages as needed and writes the title, company name and
 * period on the first page. getReportFilteredDataModel reads the income list stored by the latest
 * generateReport call, so it must run after a generateReport call that got past the empty-list
 * check.
 */
package pdf.report;

import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.EmployeeTaxCategorySumDTO;
import entity.report.EmployeeHoursWorkedSumDTO;
import entity.report.EmployeeIncomeAndTaxSumDTO;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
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

public class PdfReportPayrollDetail implements IPdfReportPayroll {
    private static PrsLogger logger = PrsLogger.getLogger(PdfReportPayrollDetail.class);
    /**
     * These are portrait Letter sizes (612 by 792 points). The code uses them swapped to get
     * landscape pages, so pageHeight (792) serves as the landscape width and pageWidth (612) as
     * its height.
     */
    private static final float pageWidth = PDRectangle.LETTER.getWidth();
    private static final float pageHeight = PDRectangle.LETTER.getHeight();
    /**
     * Stored so the period text in the page header can be written after the table is drawn.
     */
    private LocalDate startDate, endDate;

    /**
     * Holds only selected IDs, each mapped to true, so a missing key means the employee is not
     * selected. It is rebuilt on every generateReport and getReportFilteredDataModel call.
     */
    private Map<Integer, Boolean> selectedEmployeeIds = null;
    /**
     * The merge in generateReport relies on this list and the two below being ordered by ascending
     * employee ID.
     */
    private List<EmployeeIncomeAndTaxSumDTO> incomeAndTaxSums;
    private List<EmployeeHoursWorkedSumDTO> hoursWorkedSums;
    private List<EmployeeTaxCategorySumDTO> taxCategorySums;

    /**
     * Returns null without touching the stored lists when employees is null or empty. Otherwise it
     * returns a model whose document holds the drawn table and header text.
     */
    @Override
    public PdfModel generateReport(LocalDate start, LocalDate end, FilteredList<EmployeeModel> employees
    ) throws IOException {
        startDate = start;
        endDate = end;
        if (employees == null || employees.size() == 0) return null;

        // A new map on each call, so selections cleared since an earlier report no longer count.
        selectedEmployeeIds = new HashMap<>();
        for (EmployeeModel model : employees) {
            if (model.isSelected().getValue()) {
                selectedEmployeeIds.put(model.getDao().getEmployeeId(), true);
            }
        }

        // The sums are loaded for every employee in the range; selection is applied only when
        // table rows are added.
        incomeAndTaxSums = DbService.getInstance().findEmployeeIncomeAndTaxSum(start, end);
        logger.info("income & tax sum records=" + (incomeAndTaxSums != null ? incomeAndTaxSums.size() : 0));
        hoursWorkedSums = DbService.getInstance().findEmployeeHoursWorkedSum(start, end);
        logger.info("worked hours records=" + (hoursWorkedSums != null ? hoursWorkedSums.size() : 0));
        taxCategorySums = DbService.getInstance().findEmployeeTaxCategorySum(start, end);
        logger.info("tax sum records=" + (taxCategorySums != null ? taxCategorySums.size() : 0));

        // Walk the lists together, ordered by employee ID, and copy hours worked and tax amounts
        // into the matching income records. Each list is traversed only once.
        for (int i = 0, j = 0, k = 0; i < incomeAndTaxSums.size(); i++) {
            // Records with a null entry or null ID get no merged hours or taxes, but they are
            // still sorted and considered for the table.
            EmployeeIncomeAndTaxSumDTO empIncomeDTO = incomeAndTaxSums.get(i);
            if (empIncomeDTO != null && empIncomeDTO.getEmployeeId() != null) {

                // Add hours worked matching employee Id
                int cmp = 0;
                // Advances j past hours records with smaller IDs and stops without consuming a
                // record whose ID is larger, since it belongs to a later income record. For
                // example, with income IDs 3 and 5 and hours IDs 2, 5 and 7: for 3, ID 2 is
                // skipped and ID 5 stops the loop, so 3 gets no hours. For 5, the match is copied
                // and j moves to ID 7.
                while (j < hoursWorkedSums.size()) {
                    EmployeeHoursWorkedSumDTO empHoursDTO = hoursWorkedSums.get(j);
                    cmp = empIncomeDTO.getEmployeeId().compareTo(empHoursDTO.getEmployeeId());
                    if (cmp < 0) break;
                    j++;
                    if (cmp > 0) continue;

                    // Reached only after a match, because smaller and larger IDs were handled
                    // above. At most one hours record is used per employee.
                    if (cmp == 0) {
                        empIncomeDTO.setHours(empHoursDTO.getHoursWorked());
                    }
                    break;
                }
            }

            if (empIncomeDTO != null && empIncomeDTO.getEmployeeId() != null) {

                // Add taxes matching employee Id
                int cmp = 0;
                // Unlike the hours loop, this loop does not stop after a match, because an
                // employee has one tax record per category. It consumes every record with the same
                // ID and stops at the first larger one. For example, for income ID 5 with tax
                // records (5, federal), (5, social security) and (6, ...), the first two are
                // applied and k is left at ID 6.
                while (k < taxCategorySums.size()) {
                    EmployeeTaxCategorySumDTO empTaxSumDTO = taxCategorySums.get(k);
                    cmp = empIncomeDTO.getEmployeeId().compareTo(empTaxSumDTO.getEmployeeId());
                    if (cmp < 0) break;
                    k++;
                    if (cmp == 0) {
                        // A record with a null tax ID is logged and skipped, but k has already
                        // moved past it. Tax IDs not listed here are ignored, and a repeated
                        // category overwrites the earlier amount.
                        if (empTaxSumDTO.getTaxId() == null) {
                            logger.error("Tax ID is null..." + empTaxSumDTO);
                        } else if (empTaxSumDTO.getTaxId() == TaxBaseCategory.SUTAEmployer.ID) {
                            empIncomeDTO.setSUI(empTaxSumDTO.getTaxAmount());
                        } else if (empTaxSumDTO.getTaxId() == TaxBaseCategory.FUT.ID) {
                            empIncomeDTO.setFUTA(empTaxSumDTO.getTaxAmount());
                        } else if (empTaxSumDTO.getTaxId() == TaxBaseCategory.MedicareTaxEmployer.ID) {
                            // The employer Medicare amount fills the FICA column, and SUTAEmployer
                            // and FUT above fill the SUI and FUTA columns.
                            empIncomeDTO.setFICA(empTaxSumDTO.getTaxAmount());
                        } else if (empTaxSumDTO.getTaxId() == TaxBaseCategory.FederalIncomeTax.ID) {
                            empIncomeDTO.setFederalTax(empTaxSumDTO.getTaxAmount());
                        } else if (empTaxSumDTO.getTaxId() == TaxBaseCategory.SSTaxEmployee.ID) {
                            empIncomeDTO.setSsTax(empTaxSumDTO.getTaxAmount());
                        } else if (empTaxSumDTO.getTaxId() == TaxBaseCategory.MedicareTaxEmployee.ID) {
                            empIncomeDTO.setMedicareTax(empTaxSumDTO.getTaxAmount());
                        } else if (empTaxSumDTO.getTaxId() == TaxBaseCategory.StateIncomeTax.ID) {
                            empIncomeDTO.setStateIncomeTax(empTaxSumDTO.getTaxAmount());
                        } else if (empTaxSumDTO.getTaxId() == TaxBaseCategory.LocalIncomeTax.ID) {
                            empIncomeDTO.setLocalIncomeTax(empTaxSumDTO.getTaxAmount());
                        }
                    }
                }
            }
        }

        // Sort by first name, then last name, for readability
        incomeAndTaxSums.sort(Comparator.comparing(EmployeeIncomeAndTaxSumDTO::getFirstName)
                .thenComparing(EmployeeIncomeAndTaxSumDTO::getLastName));

        // Table setup
        PdfModel pdfModel = new PdfModel();
        // The drawer repeats the leading rows of the table at the top of each new page (two here,
        // see below).
        RepeatedHeaderTableDrawer.RepeatedHeaderTableDrawerBuilder<?, ?> drawerBuilder = RepeatedHeaderTableDrawer.builder();

        // The column widths add up to 760 points. Starting at x = 16 on a 792-point-wide landscape
        // page, the table ends at 776, leaving a matching 16-point right margin. The first header
        // row covers all 13 columns: NAME spans 1 column across two rows, then groups of 3 + 6 +
        // 3. The second row therefore has only 12 cells.
        Table.TableBuilder builder = Table.builder()
                .addColumnsOfWidth(95f, 50f, 60f, 60f, 50f, 55f,
                        60f, 60f, 55f, 55f, 50f, 55f, 55f)
                .fontSize(7)
                .borderColor(TableColor.ColorBorder.value())
                .addRow(Row.builder()
                        .add(TextCell.builder().text("NAME").rowSpan(2).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build())
                        .add(TextCell.builder().text("INCOME").colSpan(3).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build())
                        .add(TextCell.builder().text("DEDUCTIONS & TAXES PAID BY EMPLOYEE").colSpan(6).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build())
                        .add(TextCell.builder().text("TAXES PAID BY EMPLOYER").colSpan(3).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build())
                        .backgroundColor(TableColor.ColorHeader.value())
                        .font(PDType1Font.HELVETICA_BOLD)
                        .fontSize(8)
                        .height(25f)
                        .horizontalAlignment(HorizontalAlignment.CENTER)
                        .build())
                .addRow(Row.builder()
                        .add(headerCell("Hours/ Qty"))
                        .add(headerCell("Gross Pay"))
                        .add(headerCell("Net Pay"))
                        .add(TextCell.builder().text("DEDUCTION").borderWidth(1).fontSize(7).verticalAlignment(VerticalAlignment.MIDDLE).build())
                        .add(headerCell("Federal Tax"))
                        .add(headerCell("Social Security Tax"))
                        .add(headerCell("Medicare Tax"))
                        .add(headerCell("State Income Tax"))
                        .add(headerCell("Local Income Tax"))
                        .add(headerCell("FICA"))
                        .add(TextCell.builder().text("Federal Unemployment Tax").borderWidth(1).fontSize(6).verticalAlignment(VerticalAlignment.MIDDLE).build())
                        .add(TextCell.builder().text("State Unemployment Insurance").borderWidth(1).fontSize(6).verticalAlignment(VerticalAlignment.MIDDLE).build())
                        .backgroundColor(TableColor.ColorHeader.value())
                        .font(PDType1Font.HELVETICA_BOLD)
                        .fontSize(8)
                        .horizontalAlignment(HorizontalAlignment.CENTER)
                        .build());

        /*
         * Add income records
         */

        int rowIndex = 0;
        // Accumulates every numeric column, plus an employee count, over the rows actually drawn,
        // for the totals row at the end.
        EmployeeIncomeAndTaxSumDTO total = new EmployeeIncomeAndTaxSumDTO();
        for (int i = 0; i < this.incomeAndTaxSums.size(); i++) {
            EmployeeIncomeAndTaxSumDTO emp = this.incomeAndTaxSums.get(i);
            // Skips IDs that are missing from the selection map or mapped to false.
            if (selectedEmployeeIds.get(emp.getEmployeeId()) == null || !selectedEmployeeIds.get(emp.getEmployeeId())) continue;

            // Compute totals first
            total.setHours(Utils.add(emp.getHours(), total.getHours()));
            total.setTotalIncome(Utils.add(emp.getTotalIncome(), total.getTotalIncome()));
            total.setTotalNetPay(Utils.add(emp.getTotalNetPay(), total.getTotalNetPay()));

            total.setTotalDeduction(Utils.add(emp.getTotalDeduction(), total.getTotalDeduction()));
            total.setFederalTax(Utils.add(emp.getFederalTax(), total.getFederalTax()));
            total.setSsTax(Utils.add(emp.getSsTax(), total.getSsTax()));
            total.setMedicareTax(Utils.add(emp.getMedicareTax(), total.getMedicareTax()));
            total.setStateIncomeTax(Utils.add(emp.getStateIncomeTax(), total.getStateIncomeTax()));
            total.setLocalIncomeTax(Utils.add(emp.getLocalIncomeTax(), total.getLocalIncomeTax()));

            total.setFICA(Utils.add(emp.getFICA(), total.getFICA()));
            total.setFUTA(Utils.add(emp.getFUTA(), total.getFUTA()));
            total.setSUI(Utils.add(emp.getSUI(), total.getSUI()));

            // Counts only employees that passed the selection check, which matches the number of
            // data rows.
            total.setCount(total.getCount() + 1);    // employee count

            // The cells follow the header column order. Hours are shown with two decimals through
            // DecimalToString, and every money column goes through DecimalToString3.
            builder.addRow(Row.builder()
                    .add(TextCell.builder().text(emp.getFirstName() + " " + emp.getLastName()).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString(emp.getHours(), 2)).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getTotalIncome())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getTotalNetPay())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getTotalDeduction())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getFederalTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getSsTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getMedicareTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getStateIncomeTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getLocalIncomeTax())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getFICA())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getFUTA())).borderWidth(1).build())
                    .add(TextCell.builder().text(Utils.DecimalToString3(emp.getSUI())).borderWidth(1).build())
                    .backgroundColor(rowIndex % 2 == 0 ? TableColor.ColorEven.value() : TableColor.ColorOdd.value())
                    .horizontalAlignment(HorizontalAlignment.RIGHT)
                    .verticalAlignment(VerticalAlignment.MIDDLE)
                    .height(23f)
                    .build());
            // Counts drawn rows rather than using i, so skipped employees do not break the
            // alternating row colours.
            rowIndex++;
        }

        // A full-width label bar (colSpan 13) that separates the employee rows from the totals row
        // below.
        builder.addRow(Row.builder()
                .add(TextCell.builder().text("TOTAL").colSpan(13).borderWidth(1).horizontalAlignment(HorizontalAlignment.LEFT).build())
                .backgroundColor(TableColor.ColorHeader.value())
                .horizontalAlignment(HorizontalAlignment.RIGHT)
                .verticalAlignment(VerticalAlignment.MIDDLE)
                .height(25f)
                .build());

        // The first cell shows the employee count on a second line. The remaining cells print the
        // accumulated totals in the same formats as the data rows.
        builder.addRow(Row.builder()
                .add(TextCell.builder().text("No of Employees: \n" + total.getCount()).borderWidth(1).horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(Utils.DecimalToString(total.getHours(), 2)).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getTotalIncome())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getTotalNetPay())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getTotalDeduction())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getFederalTax())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getSsTax())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getMedicareTax())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getStateIncomeTax())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getLocalIncomeTax())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getFICA())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getFUTA())).borderWidth(1).build())
                .add(TextCell.builder().text(Utils.DecimalToString3(total.getSUI())).borderWidth(1).build())
                .backgroundColor(TableColor.ColorHeader.value())
                .horizontalAlignment(HorizontalAlignment.RIGHT)
                .verticalAlignment(VerticalAlignment.MIDDLE)
                .height(25f)
                .build());

        // Draw the table on landscape pages
        drawerBuilder.table(builder.build())
                .startX(16f)
                .startY(pageWidth - 90f)
                .endY(25f)
                .numberOfRowsToRepeat(2)
                .build()
                .draw(
                        () -> pdfModel.getDocument(),
                        () -> new PDPage(new PDRectangle(pageHeight, pageWidth)),
                        25f);

        // Start to write the header
        PDDocument document = pdfModel.getDocument();
        // The draw call above creates each new page as 792 by 612 (landscape), starts the table at
        // y = 612 − 90 = 522, breaks pages at y = 25 and repeats both header rows. That leaves a
        // 90-point band on the first page, which this block fills with header text after the table
        // exists.
        PDPage page = document.getPage(0);
        if (page != null) {
            PDFont font = PDType1Font.HELVETICA_BOLD;
            // APPEND mode adds to the content the table drawer already wrote on page 0 instead of
            // replacing it. Try-with-resources closes the stream before the document is used
            // further.
            try (PDPageContentStream pageContentStream = new PDPageContentStream(document, page,
                    PDPageContentStream.AppendMode.APPEND, false))
            {
                pageContentStream.setNonStrokingColor(0f);
                pageContentStream.setFont(font, 18);
                String reportTitle = "Payroll Detail Report";
                // getStringWidth returns width in thousandths of the font size, so dividing by
                // 1000 and multiplying by 18 gives points. A 200-point-wide title gives offset
                // (792 − 200) / 2 = 296, which centres it.
                float textWidth = font.getStringWidth(reportTitle) / 1000 * 18;
                float offset = (pageHeight - textWidth) / 2;
                pageContentStream.beginText();
                // The title baseline sits at 612 − 40 = 572, and the company name below sits at
                // 552.
                pageContentStream.newLineAtOffset(offset, pageWidth - 40);
                pageContentStream.showText(reportTitle);
                pageContentStream.endText();

                pageContentStream.setFont(font, 12);
                String headerTitle = GLB.COMPANY.getCompanyName();
                textWidth = font.getStringWidth(headerTitle) / 1000 * 12;
                offset = (pageHeight - textWidth) / 2;
                pageContentStream.beginText();
                pageContentStream.newLineAtOffset(offset, pageWidth - 60);
                pageContentStream.showText(headerTitle);
                pageContentStream.endText();

                // LocalDate.toString gives ISO dates, so the text reads like start and end dates
                // joined by " - ".
                String period = startDate + " - " + endDate;
                textWidth = font.getStringWidth(period) / 1000 * 12;
                pageContentStream.beginText();
                // Right-aligned 18 points from the right edge, at y = 612 − 85 = 527, just above
                // the table top at 522.
                pageContentStream.newLineAtOffset(pageHeight  - textWidth - 18, pageWidth - 90 + 5);
                pageContentStream.showText(period);
                pageContentStream.endText();
            }
        }
        return pdfModel;
    }

    /**
     * Upper-cases the label, so "Gross Pay" prints as GROSS PAY. The DEDUCTION cell and the two
     * unemployment cells are built inline instead, to use font sizes 7 and 6.
     */
    private static TextCell headerCell(String label) {
        return TextCell.builder().text(label.toUpperCase()).borderWidth(1).verticalAlignment(VerticalAlignment.MIDDLE).build();
    }

    /**
     * Rebuilds the selection map from the current list, then keeps the stored income records whose
     * IDs are selected. It returns the same record objects, in name order and with the merged
     * hours and taxes from the last generateReport call.
     */
    @Override
    public List<?> getReportFilteredDataModel(FilteredList<EmployeeModel> employees) {
        selectedEmployeeIds = new HashMap<>();
        for (EmployeeModel model : employees) {
            if (model.isSelected().getValue()) {
                selectedEmployeeIds.put(model.getDao().getEmployeeId(), true);
            }
        }

        List<EmployeeIncomeAndTaxSumDTO> filteredIncomeAndTaxSums = new ArrayList<>();
        for (EmployeeIncomeAndTaxSumDTO incomeAndTaxSum : incomeAndTaxSums) {
            Boolean present = selectedEmployeeIds.get(incomeAndTaxSum.getEmployeeId());
            if (present != null && present) {
                filteredIncomeAndTaxSums.add(incomeAndTaxSum);
            }
        }
        return filteredIncomeAndTaxSums;
    }
}
