package view.form.state.sc;

import java.math.RoundingMode;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import math.Decimal;

/**
 * On quarter selection: displays the withhold amount of the selected quarter,
 * clears the deposit fields when a different quarter is picked and fills out the form.
 * */
final class QuarterSelectionListener implements  ChangeListener<Number> {
	/**
	 * Controller whose tax amount, deposit fields and form-fill action are read and written
	 * directly.
	 */
	private FormStateQuarterlyController quarterController;
	
	QuarterSelectionListener(final FormStateQuarterlyController controller) {
		super();
		quarterController = controller;
	}
	
	@Override
	public final void changed(final ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
		final Number previousNumber = oldValue;
		final Number newNumber = newValue;
		FormStateQuarterlyController.logger.info("Quarter selected=" + newNumber);
		
		Decimal amount = null;
			if((amount = quarterController.getQuarterTaxAmount(
					(Integer)newNumber)) != null) {
				quarterController.withholdAmt.setText(amount.setScale(2, RoundingMode.HALF_DOWN).toString()); 
			}else {
				// With no tax amount for the quarter, the withhold field is blanked.
				quarterController.withholdAmt.setText(""); 		
			}
			
		//A different quarter selected - clear deposit fields
		if(previousNumber == null || newNumber == null || previousNumber.intValue()!= newNumber.intValue()) {
			// Reached when either value is null or the quarters differ, so picking the same
			// quarter again keeps the deposit entries.
			quarterController.depositAmt.setText("");
			quarterController.penaltyAmt.setText("");
			quarterController.interestAmt.setText("");
		}	

		// Runs on every change and after the fields above are set, so the form sees the new
		// withhold and cleared deposit values.
		quarterController.onClickFilloutFormButton(null);
	}
}
