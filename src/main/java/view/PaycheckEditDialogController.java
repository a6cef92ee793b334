package view;

import base.PRSException;

import entity.PaycheckDTO;
import entity.PaycheckDao;

import java.time.LocalDate;

import log.PrsLogger;

import model.GLB;
import model.PaycheckEditModel;

/**
 * controller for the edit paycheck dialog
 * Requires Employee
 */
public class PaycheckEditDialogController extends PaycheckAbstractDialogController {

    private static PrsLogger logger = PrsLogger.getLogger(PaycheckEditDialogController.class);

    /**
     * main app parameter type must be dto
     * @param obj paycheck dto passed from main controller
     */
    @Override
    public void initDialog(Object obj) throws PRSException {
        if (!(obj instanceof PaycheckDTO)) logger.error("invalud model object:" + obj);
        model = new PaycheckEditModel((PaycheckDTO) obj);
        if (model.getEmployee() == null) {
            logger.info("no employee selected yet.");
            return;
        }
        populateView("Edit Paycheck");
        modified = false;
    }

    /**
     * save button run from main app
     */
    @Override
    public void saveChanges(){
        PaycheckDao check = model.getCheck();
        check.setUpdateTime(LocalDate.now());
        check.setUpdateUser(GLB.user);
        if (!model.updatePaycheck()) {
            UiService.alert("Error Saving Paycheck", "The paycheck could not be saved; it is left as it was.");
        }
        modified = false;
        UiService.getInstance().reloadTableWin();
    }
}
