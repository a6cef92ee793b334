package view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/*
 * Button action handler that deletes the selected payment in the vendor window.
 */
final class VendorButtonHandler implements EventHandler<ActionEvent> {
	private VendorWinController controller;
		
	VendorButtonHandler(VendorWinController controller) {
		this.controller = controller;
	}
	
	/**
	 * The event is ignored; each click deletes whatever payment is selected at that moment.
	 */
	@Override
	public final void handle(ActionEvent event) {
	
		controller.deleteSelectedPayment();
	}
}
