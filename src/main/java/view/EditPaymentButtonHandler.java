/*
 * Forwards a button's action event to the vendor window controller's edit-payment handler, passing
 * null instead of the event.
 */
package view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class EditPaymentButtonHandler implements EventHandler<ActionEvent> {
	private VendorWinController controller;

	EditPaymentButtonHandler(VendorWinController c) {
		this.controller = c;
	}


	@Override
	public final void handle(ActionEvent e) {
		this.controller.onClickEditPaymentButton(null);
	}
}
