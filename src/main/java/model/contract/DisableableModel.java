/*
 * Lets a model report whether it is disabled and expose that state as a boolean expression.
 */
package model.contract;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyBooleanWrapper;

public interface DisableableModel {
	public boolean isDisabled();
	/**
	 * Each call wraps the value isDisabled returns at that moment in a new wrapper, so a binding
	 * made from it will not follow later changes unless an implementing class overrides this
	 * method.
	 */
	default public BooleanExpression disabledProperty(){
	    return new ReadOnlyBooleanWrapper(this.isDisabled());
	}
}
