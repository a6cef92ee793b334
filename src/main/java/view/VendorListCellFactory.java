/*
 * Supplies a new VendorListCell for each cell a vendor ListView requests, so vendors show their
 * display names.
 */
package view;

import entity.VendorDao;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

final class VendorListCellFactory implements Callback<ListView<VendorDao>, ListCell<VendorDao>> {

	@Override
	public final ListCell<VendorDao> call(ListView<VendorDao> listView) {
		return new VendorListCell();
	}
}
