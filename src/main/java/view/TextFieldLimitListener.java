/*
 * On each text change it ignores the old and new values and asks UiHelper to refresh the field's
 * required state using the stored limit.
 */
package view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

final class TextFieldLimitListener implements ChangeListener<String> {

	private TextField field;
	private int limit;

	TextFieldLimitListener(TextField field, int limit) {
		this.field = field;
		this.limit = limit;
	}

	@Override
	public final void changed(ObservableValue<? extends String> observable, final String ov, final String nv) {
		UiHelper.updateRequiredState(field, limit);
	}
}
