package view;

import javafx.beans.binding.BooleanBinding;

final class EmptySummaryTableBinding extends BooleanBinding {
    private TimeSheetImportDialogController controller;

    EmptySummaryTableBinding(TimeSheetImportDialogController timeSheetImportDialogController) {
        controller = timeSheetImportDialogController;
        super.bind(controller.summaryTable.itemsProperty());
    }

    @Override
    protected boolean computeValue() {
        return controller.summaryTable.getItems().isEmpty();
    }
}
