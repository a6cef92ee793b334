/*
 * Static JavaFX input helpers in three groups. File and directory dialogs return an absolute path,
 * or null when nothing usable is chosen. Required-field marking toggles an "error" CSS
 * pseudo-class on a control. Text formatters veto any edit whose resulting text fails a regular
 * expression. Each setRequired overload checks the control at once and registers a listener on its
 * text or value. isValid later reads that pseudo-class, or a mask field's own validity, so it
 * reflects the last check that was run. setFieldType swaps a field's formatter to match an
 * InputFieldType.
 */
package view;

import base.InputFieldType;

import java.io.File;
import java.time.LocalDate;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.input.KeyEvent;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import log.PrsLogger;

import sbm.javafx.scene.control.MaskTextField;

import util.Utils;

public class UiHelper {

	private static PrsLogger logger = PrsLogger.getLogger(UiHelper.class);

	/**
	 * A single shared instance, so the state set by the update methods is the same one isValid
	 * tests; stylesheets can target it as :error.
	 */
	private static final PseudoClass errorPseudoClass = PseudoClass.getPseudoClass("error");

	/**
	 * Starts at currentLocation when it is an existing directory and at the system root when it is
	 * empty; a non-empty location that is not a directory gets no initial directory. Returns null
	 * on cancel, when the user declines to create the directory, or when creating it fails.
	 */
	public static String promptDirectoryLocation(String title, String currentLocation, boolean createIfMissing) {
		DirectoryChooser directoryChooser = new DirectoryChooser();
		directoryChooser.setTitle(title);
		if (!Utils.isEmpty(currentLocation)) {
			File loc = new File(currentLocation);
			if (loc.exists() && loc.isDirectory()) {
				directoryChooser.setInitialDirectory(new File(currentLocation));
			}
		} else {
			directoryChooser.setInitialDirectory(new File(Utils.getSystemRootDir()));
		}
		File selectedDirectory = directoryChooser.showDialog(null);
		if (selectedDirectory == null) {
			return null;
		} else {
			String directoryName = selectedDirectory.getAbsolutePath();
			// Only reached when the chooser returned a path that does not exist yet; without
			// createIfMissing such a path is returned as is.
			if (createIfMissing && !selectedDirectory.exists()) {
				Alert alert = new Alert(AlertType.CONFIRMATION);
				alert.setTitle("Confirmation");
				alert.setHeaderText("Directory does not exist: " + directoryName);
				alert.setContentText("Do you want to create the directory?");
				Optional<ButtonType> result = alert.showAndWait();
				// Any button other than OK counts as declining and returns null.
				if (result.get() == ButtonType.OK) {
					// mkdirs also creates missing parent directories, and it returns false if the
					// directory could not be created.
					boolean createSuccess = selectedDirectory.mkdirs();
					if (!createSuccess) {
						alert = new Alert(AlertType.ERROR);
						alert.setTitle("Error Creating directory");
						alert.setHeaderText("Directory name: " + directoryName);
						alert.setContentText("Check your permissions and available disk space!");
						alert.showAndWait();
						return null;
					} else {
						return directoryName;
					}
				} else {
					return null;
				}

			} else {
				return directoryName;
			}
		}
	}

	/**
	 * Opens a file chooser and returns the absolute path of the chosen file, or null on cancel;
	 * the initial directory is used only if currentLocation is an existing directory.
	 */
	public static String promptApplicationName(String title, String currentLocation) {
		logger.info("select a program/file to open");
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(title);
		if (!Utils.isEmpty(currentLocation)) {

			File loc = new File(currentLocation);
			if (loc.isDirectory()) {
				fileChooser.setInitialDirectory(loc);
			}

		}
		File selectedFile = fileChooser.showOpenDialog(null);
		if (selectedFile == null) {
			return null;
		} else {
			String fileName = selectedFile.getAbsolutePath();
			logger.info("Program selected:[" + fileName + "]");
			return fileName;
		}
	}

	public static String promptFileNameToSave(String initialDir, String initialFileName, String filterDesc, String filterType) {
		// The null title makes the dialog fall back to "Enter a File Name".
		return promptFileNameToSave(null, initialDir, initialFileName, filterDesc, filterType);
	}

	/**
	 * Adds one extension filter only when filterDesc is non-null, and then filterType is its
	 * pattern. The parent directory is computed only for the log; the caller receives the absolute
	 * path or null.
	 */
	public static String promptFileNameToSave(String title, String initialDir, String initialFileName, String filterDesc, String filterType) {
		FileChooser fileChooser = new FileChooser();
		String titleStr = (title == null) ? "Enter a File Name" : title;

		fileChooser.setTitle(titleStr);
		logger.info("Initial directory=[" + initialDir + "]");
		if (!Utils.isEmpty(initialDir)) {
			File loc = new File(initialDir);
			if (loc.isDirectory()) {
				fileChooser.setInitialDirectory(loc);
			}
		}
		if (initialFileName != null) {
			fileChooser.setInitialFileName(initialFileName);
		}
		if (filterDesc != null) {
			FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter(filterDesc, filterType);
			fileChooser.getExtensionFilters().add(filter);
		}
		File selectedFile = fileChooser.showSaveDialog(null);
		if (selectedFile == null) {
			return null;
		} else {
			String fileName = selectedFile.getAbsolutePath();
			String parentDir = selectedFile.getParent();
			logger.info("File name=[" + fileName + "] parent dir=[" + parentDir + "]");
			return fileName;
		}

	}

	/**
	 * Clears the error mark only; any listener added earlier by setRequired stays registered.
	 */
	public static void setNotRequired(TextField textField) {
		textField.pseudoClassStateChanged(UiHelper.errorPseudoClass, false);
	}

	public static void setRequired(TextField textField) {
		UiHelper.setRequired(textField, 1);
	}

	/**
	 * Each call registers another listener, so calling it twice on one field leaves two listeners.
	 */
	public static void setRequired(TextField textField, int minLength) {
		if (textField instanceof MaskTextField) {
			((MaskTextField) textField).setIsRequired(true);
		}
		UiHelper.updateRequiredState(textField, minLength);
		textField.textProperty().addListener(new TextFieldLimitListener(textField, minLength));
	}

	/**
	 * Like the minimum-only variant, but the immediate check also rejects text longer than
	 * maxLength.
	 */
	public static void setRequired(TextField textField, int minLength, int maxLength) {
		if (textField instanceof MaskTextField) {
			((MaskTextField) textField).setIsRequired(true);
		}
		UiHelper.updateRangeState(textField, minLength, maxLength);
		textField.textProperty().addListener(new TextFieldBoundsListener(textField, minLength,maxLength));
	}

	static void updateRequiredState(Control control) {
		UiHelper.updateRequiredState(control, 1);
	}

	/**
	 * Reads the control's value as text: trimmed plain text for mask fields, trimmed text for
	 * other text fields, toString of choice and combo values, and the ISO date for date pickers.
	 * MaskTextField is tested before TextField because it is a TextField subtype. Controls of any
	 * other type keep the empty string and are always marked. Example: minLength 3 with text "  ab
	 * " trims to "ab", whose length 2 is below 3, so the control is marked.
	 */
	static void updateRequiredState(Control control, int minLength) {
		String text = "";
		if (control instanceof MaskTextField) {
			text = ((MaskTextField) control).getPlainText().trim();
		} else if (control instanceof TextField) {
			if (((TextField) control).getText() != null) {
				text = ((TextField) control).getText().trim();
			}
		} else if (control instanceof ChoiceBox) {
			Object val = ((ChoiceBox) control).getValue();
			if (val instanceof String) {
				text = (String) val;
			} else if (val != null) {
				text = val.toString();
			}
		} else if (control instanceof ComboBox) {
			Object val = ((ComboBox) control).getValue();
			if (val instanceof String) {
				text = (String) val;
			} else if (val != null) {
				text = val.toString();
			}
		} else if (control instanceof DatePicker) {
			LocalDate val = ((DatePicker) control).getValue();
			text = (val == null) ? null : val.toString();
		}
		if (Utils.isEmpty(text) || text.length() < minLength) {
			control.pseudoClassStateChanged(UiHelper.errorPseudoClass, true);
		} else {
			control.pseudoClassStateChanged(UiHelper.errorPseudoClass, false);
		}
	}

	/**
	 * Only text fields are read, so any other control keeps the empty string and is marked.
	 * Example: min 2 and max 5 with "abcdef" gives length 6, which is over 5, so the control is
	 * marked.
	 */
	static void updateRangeState(Control control, int minLength, int maxLength) {
		String text = "";
		if (control instanceof MaskTextField) {
			text = ((MaskTextField) control).getPlainText().trim();
		} else if (control instanceof TextField) {
			if (((TextField) control).getText() != null) {
				text = ((TextField) control).getText().trim();
			}
		}
		if (Utils.isEmpty(text) || text.length() < minLength || text.length() > maxLength) {
			control.pseudoClassStateChanged(UiHelper.errorPseudoClass, true);
		} else {
			control.pseudoClassStateChanged(UiHelper.errorPseudoClass, false);
		}
	}

	/**
	 * A mask field answers from its own isValid and its pseudo-class is ignored. Any other control
	 * is valid unless it currently carries the error pseudo-class, so one never passed to
	 * setRequired counts as valid.
	 */
	public static boolean isValid(Control control) {
		boolean valid = true;
		if (control instanceof MaskTextField) {
			valid = ((MaskTextField) control).isValid();
		} else if (control.getPseudoClassStates().contains(UiHelper.errorPseudoClass)) {
			valid = false;
		}
		return valid;
	}

	public static void setRequired(ChoiceBox<?> cb) {
		cb.valueProperty().addListener(new ChoiceBoxChangeListener(cb));
		UiHelper.updateRequiredState(cb);
	}

	public static void setNotRequired(ChoiceBox<?> cb) {
		cb.pseudoClassStateChanged(UiHelper.errorPseudoClass, false);
	}

	/**
	 * Only String combo boxes can be made required, while setNotRequired accepts any combo box.
	 */
	public static void setRequired(ComboBox<String> cb) {
		cb.valueProperty().addListener(new ComboBoxValueListener(cb));
		UiHelper.updateRequiredState(cb);
	}

	public static void setNotRequired(ComboBox<?> cb) {
		cb.pseudoClassStateChanged(UiHelper.errorPseudoClass, false);
	}

	public static void setRequired(DatePicker cb) {
		// Re-checks on every value change, including a change to null, which marks the picker.
		cb.valueProperty().addListener((ob, oldValue, newValue) -> {
			UiHelper.updateRequiredState(cb);
		});
		UiHelper.updateRequiredState(cb);

	}

	public static void setNotRequired(DatePicker datePicker) {
		datePicker.pseudoClassStateChanged(UiHelper.errorPseudoClass, false);
	}

	/**
	 * The filter tests the whole prospective text, and returning null rejects the edit so the
	 * field keeps its previous text. It accepts "", "-", ".", "12." and "-12.5" and rejects
	 * "1.2.3", "+1" and "1e3".
	 */
	public static TextFormatter<String> decimalFormatter() {
		UnaryOperator<Change> filter = c -> {
			String text = c.getControlNewText();
			if (text.matches("-?\\d*\\.?\\d*")) {
				return c;
			}
			return null;
		};
		return new TextFormatter<>(filter);
	}

	/**
	 * Each get() builds a new formatter around the same filter, since one TextFormatter cannot be
	 * attached to more than one control.
	 */
	public static Supplier<TextFormatter<String>> decimalFormatterSupplier() {
		UnaryOperator<Change> filter = c -> {
			String text = c.getControlNewText();
			if (text.matches("-?\\d*\\.?\\d*")) {
				return c;
			}
			return null;
		};
		return () -> new TextFormatter<>(filter);
	}

	/**
	 * No minus sign is allowed. With 3 and 2, "123.45" passes, while "1234" and "12.345" are
	 * rejected.
	 */
	public static TextFormatter<String> decimalFormatter(int maxIntegerDigits, int maxFractionDigits) {
		UnaryOperator<Change> filter = c -> {
			String text = c.getControlNewText();
			if (text.matches("\\d{0," + maxIntegerDigits + "}\\.?\\d{0," + maxFractionDigits + "}")) {
				return c;
			}
			return null;
		};
		return new TextFormatter<>(filter);
	}

	/**
	 * Any number of integer digits and an optional leading minus, but at most two fraction digits:
	 * "-10.25" passes and "10.255" is rejected.
	 */
	public static TextFormatter<String> currencyFormatter() {
		UnaryOperator<Change> filter = c -> {
			String text = c.getControlNewText();

			if (text.matches("-?\\d*\\.?\\d{0,2}")) {
				return c;
			}
			return null;
		};
		return new TextFormatter<>(filter);
	}

	/**
	 * Digits only, with no sign; an empty field is allowed.
	 */
	public static TextFormatter<String> integerFormatter() {
		UnaryOperator<Change> filter = c -> {
			String text = c.getControlNewText();
			if (text.matches("[0-9]*")) {
				return c;
			}
			return null;
		};
		return new TextFormatter<>(filter);
	}

	/**
	 * With maxDigits 4, "1234" passes and "12345" is rejected.
	 */
	public static TextFormatter<String> integerFormatter(int maxDigits) {
		UnaryOperator<Change> filter = c -> {
			String text = c.getControlNewText();
			if (text.matches("\\d{0," + maxDigits + "}")) {
				return c;
			}
			return null;
		};
		return new TextFormatter<>(filter);
	}

	public static void setDecimalField(TextField textField) {
		textField.setTextFormatter(UiHelper.decimalFormatter());

	}

	public static void setDecimalField(TextField textField, int maxIntegerDigits, int maxFractionDigits) {
		textField.setTextFormatter(UiHelper.decimalFormatter(maxIntegerDigits, maxFractionDigits));
	}

	public static void setCurrencyField(TextField textField) {
		textField.setTextFormatter(UiHelper.currencyFormatter());
	}

	public static void setIntegerField(TextField textField) {
		textField.setTextFormatter(UiHelper.integerFormatter());
	}

	public static void setIntegerField(TextField textField, int maxDigits) {
		textField.setTextFormatter(UiHelper.integerFormatter(maxDigits));
	}

	public static void setFieldType(InputFieldType fieldType, TextField textField) {
		// A null type leaves the field's formatter and text unchanged.
		if(fieldType==null) {
			logger.warn("TextField type not set:[" + textField + "]");
			return;
		}
		// The old formatter and text are removed before the switch, so a type other than DECIMAL,
		// CURRENCY or INTEGER leaves an empty field with no formatter.
		textField.setTextFormatter(null);
		textField.setText(null);
		switch (fieldType) {
		case DECIMAL:
			UiHelper.setDecimalField(textField);
			break;
		case CURRENCY:
			UiHelper.setCurrencyField(textField);
			break;
		case INTEGER:
			UiHelper.setIntegerField(textField);
			break;
		default:
			break;
		}
	}

	public static void setAutoComplete(ComboBox<String> combo) {
		EventHandler<KeyEvent> keyEventHandler = new ComboBoxTypeAheadHandler(combo);
		// Replaces any key-released handler already set on the combo box.
		combo.setOnKeyReleased(keyEventHandler);
	}

	public static void setAutoComplete(ComboBox<String> combo, String initialValue) {
		// Same as setAutoComplete, but the handler also receives initialValue; it too replaces any
		// earlier key-released handler.
		EventHandler<KeyEvent> keyEventHandler = new ComboBoxPatternTypeAheadHandler(initialValue, combo);
		combo.setOnKeyReleased(keyEventHandler);
	}
}
