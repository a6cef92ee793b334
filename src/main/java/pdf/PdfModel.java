package pdf;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import log.PrsLogger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * A PDF document held in memory: the forms, reports and checks draw into it, the panes show its pages as images,
 * and it is saved to a file or handed to the system's PDF viewer for printing.
 */
public class PdfModel {
	private static PrsLogger logger = PrsLogger.getLogger(PdfModel.class);
	private static final float SCREEN_DPI = 72f;

	private PDDocument document;
	// documents replaced by setDocument: kept open until closeDocument, as the new one may hold their pages
	private List<PDDocument> replaced = new ArrayList<>();

	public PdfModel() {
		document = new PDDocument();
	}

	public PdfModel(PDDocument document) {
		this.document = document;
	}

	public PdfModel(InputStream is) throws IOException {
		document = PDDocument.load(is);
	}

	public PdfModel(File file) throws IOException {
		document = PDDocument.load(file);
	}

	public PDDocument getDocument() {
		return document;
	}

	public void setDocument(PDDocument document) {
		if (this.document != null && this.document != document) {
			replaced.add(this.document);
		}
		this.document = document;
	}

	public int numPages() {
		return document == null ? 0 : document.getNumberOfPages();
	}

	public BufferedImage getBufferedImage(int page) throws IOException {
		return getBufferedImage(page, 1f);
	}

	private BufferedImage getBufferedImage(int page, float scale) throws IOException {
		return new PDFRenderer(document).renderImageWithDPI(page, SCREEN_DPI * scale);
	}

	public Image getImage(int page) {
		return getImage(page, 1f);
	}

	public Image getImage(int page, float scale) {
		if (document == null || page < 0 || page >= numPages()) {
			return null;
		}
		try {
			return SwingFXUtils.toFXImage(getBufferedImage(page, scale), null);
		} catch (IOException e) {
			logger.error("failed to render page {}", page, e);
			return null;
		}
	}

	public void saveDocumentAs(File file) {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			document.save(file);
		} catch (IOException e) {
			logger.error("failed to save {}", file.getAbsolutePath(), e);
		}
	}

	/**
	 * Printing is left to the system's PDF viewer: the document is saved to a temporary file and opened there.
	 */
	public void printDocument() {
		try {
			File file = File.createTempFile("payroll4us-", ".pdf");
			file.deleteOnExit();
			saveDocumentAs(file);
			// the viewer is opened off the JavaFX thread: on Linux Desktop.open blocks the calling thread
			Thread viewer = new Thread(() -> openInViewer(file), "print");
			viewer.setDaemon(true);
			viewer.start();
		} catch (IOException e) {
			logger.error("failed to print document", e);
		}
	}

	private static void openInViewer(File file) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
			} else {
				logger.warn("no PDF viewer to print {}", file.getAbsolutePath());
			}
		} catch (IOException e) {
			logger.error("failed to print document", e);
		}
	}

	public void closeDocument() {
		if (document != null) {
			replaced.add(document);
			document = null;
		}
		for (PDDocument doc : replaced) {
			try {
				doc.close();
			} catch (IOException e) {
				logger.error("failed to close document", e);
			}
		}
		replaced.clear();
	}
}
