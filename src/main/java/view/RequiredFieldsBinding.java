/*
 * Boolean binding that is true while any of the settings dialog's workspace directory, email or
 * license fields is empty; it is recomputed whenever one of their texts changes.
 */
package view;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanBinding;

import util.Utils;

final class RequiredFieldsBinding extends BooleanBinding {
	private UserSettingsDialogController controller;

	RequiredFieldsBinding(UserSettingsDialogController controller) {
		super();
		this.controller = controller;
		super.bind(new Observable[] { controller.workspaceDir.textProperty(),
				controller.email.textProperty(), controller.license.textProperty() });
	}

	@Override
	protected final boolean computeValue() {
		return Utils.isEmpty(controller.workspaceDir.getText())
				|| Utils.isEmpty(controller.email.getText())
				|| Utils.isEmpty(controller.license.getText()) ;
	}
}
