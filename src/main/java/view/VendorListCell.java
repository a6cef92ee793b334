package view;

import entity.VendorDao;

import javafx.scene.control.ListCell;

final class VendorListCell extends ListCell<VendorDao> {
	
	
	/////////////////////////////////////////////////////////////////
	// Overriding the default implementation of updateItem() allows  
	// us to specify the cell's text and graphics as we see fit.
	/////////////////////////////////////////////////////////////////
	
	@Override
	public final void updateItem(VendorDao vendorDao, boolean empty) {
        super.updateItem(vendorDao, empty);
        // Empty and null rows get null text, so a reused cell never keeps an old vendor's name.
        setText(vendorDao == null ? null : vendorDao.getVendorDisplayName() );
       	// Text only, so any graphic left from an earlier use is cleared.
       	setGraphic(null);
	}
}
