/*
 * Turns a vendor into its full name for display. Converting text back always yields null, so typed
 * text never selects a vendor.
 */
package view;

import entity.VendorDao;

import javafx.util.StringConverter;

final class VendorStringConverter extends StringConverter<VendorDao> {

	private VendorPaymentAddDialogController controller;
	
	VendorStringConverter(final VendorPaymentAddDialogController controller) {
		super();;
		this.controller = controller;
	}
	
	@Override
	public final String toString(VendorDao vendorDao) {
	    return vendorDao.getVendorFullName();
	}

	@Override
	public final VendorDao fromString(String string) {
		return null;
	}
}
