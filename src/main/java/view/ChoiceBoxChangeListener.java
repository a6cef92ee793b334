/*
 * Listens to any observed value and, on every change, whatever the old and new values, passes the
 * ChoiceBox given at construction to UiHelper.updateRequiredState.
 */
package view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ChoiceBox;

final class ChoiceBoxChangeListener implements ChangeListener<Object> {
    private ChoiceBox choiceBox;

    ChoiceBoxChangeListener(ChoiceBox choiceBox) {
        this.choiceBox = choiceBox;
    }

    @Override
    public final void changed(ObservableValue<?> observable, Object oldValue, Object newValue) {
        UiHelper.updateRequiredState(choiceBox);
    }
}
