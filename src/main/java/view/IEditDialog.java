package view;

import base.PRSException;

/**
 * Controller of a dialog run by UiService.runEditDialog: initDialog gets the dialog's model,
 * saveChanges runs when the user finishes, cancel when the user cancels.
 */
public interface IEditDialog {
	void initDialog(Object model) throws PRSException;

	void saveChanges();

	default void cancel() {
	}
}
