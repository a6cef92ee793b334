/*
 * Saves the rows edited in the pay type dialog in two passes. The first pass inserts a new
 * CompanyPayTypeDao for each Add row, with consecutive ids starting at GLB.getNewPayTypeId, and
 * writes each id back onto its row. The second pass inserts a CompanyPayTypeAliasDao for each
 * Match row, pointing at an existing pay type or at one added in the first pass, so the two passes
 * must run in this order. Insert messages from the first pass are collected as ImportResults,
 * progress is reported after each step, and GLB.init runs last.
 */
package view;

import base.PayRateTypeEnum;

import dbaccess.DbService;

import entity.CompanyPayTypeAliasDao;
import entity.CompanyPayTypeDao;

import java.util.ArrayList;
import java.util.List;

import log.PrsLogger;

import model.CompanyPayTypeEditModel;
import model.GLB;

import task.IProgressUpdater;
import task.ISimpleOperation;

import timesheet.EarningTypeEnum;

import util.Utils;

public class CompanyAddPayTypesOperation implements ISimpleOperation<List<ImportResult>> {

    private static PrsLogger logger = PrsLogger.getLogger(CompanyAddPayTypesOperation.class);

    private List<CompanyPayTypeEditModel> editModels;
    /**
     * Size of editModels, used as the progress total; a null list leaves it at 0.
     */
    private int totalCount = 0;
    /**
     * Counts Add rows and written aliases only, so it can finish below totalCount when some rows
     * are NoAction or fail to match.
     */
    private int processedCount = 0;
    private List<ImportResult> results = new ArrayList<>();

    public CompanyAddPayTypesOperation(List<CompanyPayTypeEditModel> editModels) {
        this.editModels = editModels;
        if (this.editModels != null) {
            totalCount = this.editModels.size();
        }
    }

    @Override
    public List<ImportResult> execute(IProgressUpdater progressUpdater) {
    
logger.info("started running CompanyAddPayTypesOperation method");
        List<ImportResult> list = new ArrayList<>();

        //add rows first
        int newPayTypeId = GLB.getNewPayTypeId();

        processedCount = 0;
        for (CompanyPayTypeEditModel model : editModels) {
            logger.debug("record action={}, w2code={} box14code={}", model.getAction(), model.getW2Code(), model.getW2Box14Code());
            String action = model.getAction();
            if (action != null && action.equals(CompanyPayTypeActionEnum.Add.desc)) {
                logger.debug("Adding new pay type={}.", model.getPayTypeName());
                CompanyPayTypeDao payType = new CompanyPayTypeDao();
                // The id is written back onto the row so the Match pass can point aliases at a pay
                // type added in this run. It is taken before the rate type is checked, so a row
                // rejected below still uses up an id.
                payType.setPayTypeId(newPayTypeId++);
                model.setId(payType.getPayTypeId());
                payType.setPayTypeAbbreviation(model.getPayTypeAbbreviation());
                payType.setPayTypeName(model.getPayTypeName());
                payType.setPayTypeW2Code(model.getW2Code());
                payType.setPayTypeW2Box14Code(model.getW2Box14Code());
                payType.setIsPayTypeActive(true);
                payType.setPayRate(Utils.stringToRate(model.getPayRate()));
                String earningTypeName = null;
                // The rate type text is first tried as an EarningTypeEnum and then as a
                // PayRateTypeEnum description. The chosen constant's name picks the switch case
                // below; for example, Hourly and PerHour both store the PerHour description.
                EarningTypeEnum earningType = EarningTypeEnum.fromString(model.getRateType());
                if (earningType != null) {
                    earningTypeName = earningType.name();
                } else {
                    PayRateTypeEnum rateType = PayRateTypeEnum.fromDesc(model.getRateType());
                    if (rateType != null) {
                        earningTypeName = rateType.name();
                    }
                }

                if (earningTypeName == null) {
                    logger.error("Unknown rate type, pay type record not saved: " +
                            payType.toString());
                } else {
                    // Sets the stored rate type description together with the net-pay and
                    // reported-tips flags for each kind. CashTip is stored as Variable, omitted
                    // from net pay and reported as tips.
                    switch (earningTypeName) {
                        case "PerHour":
                        case "Hourly":
                            payType.setRateType(PayRateTypeEnum.PerHour.desc);
                            payType.setIsOmittedFromNetPay(false);
                            payType.setIsReportedTips(false);
                            break;
                        case "Salary":
                        case "PerYear":
                            payType.setRateType(PayRateTypeEnum.PerYear.desc);
                            payType.setIsOmittedFromNetPay(false);
                            payType.setIsReportedTips(false);
                            break;
                        case "CashTip":
                            payType.setRateType(PayRateTypeEnum.Variable.desc);
                            payType.setIsOmittedFromNetPay(true);
                            payType.setIsReportedTips(true);
                            break;
                        case "PaycheckTip":
                            payType.setRateType(PayRateTypeEnum.Variable.desc);
                            payType.setIsReportedTips(true);
                            break;
                        case "Variable":
                            payType.setRateType(PayRateTypeEnum.Variable.desc);
                            payType.setIsOmittedFromNetPay(false);
                            payType.setIsReportedTips(false);
                            break;
                        case "Fixed":
                            payType.setRateType(PayRateTypeEnum.Fixed.desc);
                            payType.setIsOmittedFromNetPay(false);
                            payType.setIsReportedTips(false);
                            break;
                        case "PerPiece":
                            payType.setRateType(PayRateTypeEnum.PerPiece.desc);
                            payType.setIsOmittedFromNetPay(false);
                            payType.setIsReportedTips(false);
                            break;
                        case "PerMile":
                            payType.setRateType(PayRateTypeEnum.PerMile.desc);
                            payType.setIsOmittedFromNetPay(false);
                            payType.setIsReportedTips(false);
                            break;
                        // Any other constant name falls back to the PerHour settings.
                        default:
                            payType.setRateType(PayRateTypeEnum.PerHour.desc);
                            payType.setIsOmittedFromNetPay(false);
                            payType.setIsReportedTips(false);
                            break;
                    }

                    // An insert that leaves a non-empty DbService.getMsg() is recorded in results,
                    // with the current processedCount as its position, and the run goes on with
                    // the next row.
                    DbService.getInstance().insertRecord(payType);
                    String msg = DbService.getMsg();
                    if (!Utils.isEmpty(msg)) {
                        ImportResult result = new ImportResult(processedCount, payType.toString(), msg);
                        results.add(result);
                    }
                }
                // Counted for every Add row, whether or not it was saved.
                progressUpdater.updateProgress(++processedCount, totalCount, "Adding New Pay Types");
            }
        }

        // Must follow the Add pass, because aliases to new pay types need the ids set there.
        for (CompanyPayTypeEditModel model : editModels) {
            String action = model.getAction();
            if (action != null && action.equals(CompanyPayTypeActionEnum.Match.desc)) {
                String desc = model.getMatchedPayType();
                int matchedPayTypeId = -1;
                if (desc != null && !desc.isEmpty()) {
                    CompanyPayTypeDao dao = GLB.getPayTypeByName(desc);
                    if (dao == null) {
                        // Falls back to rows chosen as Add in this run, compared
                        // case-insensitively by pay type name. This covers a match that the
                        // dialog's Add choice pointed at another row's name.
                        for (CompanyPayTypeEditModel m : this.editModels) {
                            String status = m.getAction();
                            if (CompanyPayTypeActionEnum.Add.desc.equalsIgnoreCase(status)) {
                                if (desc.equalsIgnoreCase(m.getPayTypeName())) {
                                    matchedPayTypeId = m.getId();
                                    break;
                                }
                            }
                        }
                    } else {
                        matchedPayTypeId = dao.getPayTypeId();
                    }
                }

                //add payType alias
                logger.debug("Matching pay type {} to id={}.", model.getPayTypeName(), matchedPayTypeId);
                // -1 means no pay type was found, so no alias is written and the row is only
                // logged.
                if (matchedPayTypeId >= 0) {
                    CompanyPayTypeAliasDao alias = new CompanyPayTypeAliasDao();
                    alias.setPayTypeId(matchedPayTypeId);
                    alias.setPayTypeAlias(model.getPayTypeName());
                    DbService.getInstance().insertRecord(alias);
                    progressUpdater.updateProgress(++processedCount, totalCount, "Updating Existing Pay Types");
                } else {
                    logger.warn("invalid pay ID for matched record");
                }
            }
        }

        // Called only after both passes have finished their inserts.
        GLB.init();

        // Holds messages from pay type inserts only; alias inserts add nothing to the results.
        return results;
    }
}
