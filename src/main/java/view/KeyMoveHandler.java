package view;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

/**
 * Key handler of the paycheck layout setup scene: a released arrow key moves the selected check item by one point
 * (the scroll pane's filter consumes the key presses while an item is selected).
 */
public class KeyMoveHandler implements EventHandler<KeyEvent> {
	private final PaycheckLayoutSetupDialogController controller;

	public KeyMoveHandler(PaycheckLayoutSetupDialogController controller) {
		this.controller = controller;
	}

	@Override
	public void handle(KeyEvent event) {
		if (event.getEventType() == KeyEvent.KEY_RELEASED) {
			controller.moveSelectedByKey(event);
		}
	}
}
