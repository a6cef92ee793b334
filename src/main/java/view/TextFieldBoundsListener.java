/*
 * Listens for text changes on one field and, on each change, asks UiHelper to update that field's
 * range state using bounds fixed at construction.
 */
package view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

final class TextFieldBoundsListener implements ChangeListener<String> {
    private TextField field;
    private int lowerBound;
    private int upperBound;

    TextFieldBoundsListener(TextField field, int lowerBound, int upperBound) {
        this.field = field;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public final void changed(ObservableValue<? extends String> theValue, String theOldValue, String theNewValue) {
        // The old and new values are ignored; only the field and the two bounds are passed.
        UiHelper.updateRangeState(this.field, this.lowerBound, this.upperBound);
    }
}
