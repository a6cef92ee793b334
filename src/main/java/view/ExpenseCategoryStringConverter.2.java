package view;

import entity.ExpenseCategoryDao;

import javafx.util.StringConverter;

final class ExpenseCategoryStringConverter extends StringConverter<ExpenseCategoryDao> {
  
  private VendorPaymentEditDialogController controller = null;

  ExpenseCategoryStringConverter(final VendorPaymentEditDialogController controller) {
    this.controller = controller;
  }

  @Override
  public ExpenseCategoryDao fromString(String arg0) {
    return null;
  }

  @Override
  public String toString(ExpenseCategoryDao object) {
    String ret = null;
    ExpenseCategoryDao category = null;

    if ((category = object) == null) {
      ret = null;
    } else {
      ret = category.getExpenseCategoryName();
    }

    return ret;
  }

}
