package view;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

/**
 * Level-two window showing a document (form or report) that the toolbar of its parent window drives.
 */
public interface IDocumentWin {
	void printDocument();

	void zoomDocumentView(float perc);

	void closeDocument();

	void exportPdfDocument();

	void exportExcelDocument();

	void exportCsvDocument();

	int pageUpDocument();

	int pageDownDocument();

	int setDocumentCurrentPage(int gotoPage);

	int getDocumentPageCount();

	void initPageBox();

	boolean[] getEnabledToolbarControls();

	void setPageBox(ComboBox<Integer> pageBox);

	void setPagesLabel(Label pagesLabel);
}
