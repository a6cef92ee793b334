/*
 * Inserts one tax category row per edit model as a background operation, giving the rows
 * consecutive tax IDs starting from GLB.getNewTaxId(), reporting progress after each insert and
 * calling GLB.init() once at the end.
 */
package view;

import dbaccess.DbService;

import entity.CompanyTaxCategoryDao;

import java.util.List;

import log.PrsLogger;

import model.CompanyTaxTypeEditModel;
import model.GLB;

import task.IProgressUpdater;
import task.ISimpleOperation;

public class CompanyAddTaxTypesOperation implements ISimpleOperation<Boolean> {
	private static PrsLogger logger = PrsLogger.getLogger(CompanyAddTaxTypesOperation.class);
	private List<CompanyTaxTypeEditModel> models = null;
	private int count = 0;

	public CompanyAddTaxTypesOperation(List<CompanyTaxTypeEditModel> models) {
		this.models = models;
		if (this.models != null) {
			count = this.models.size();
		}

	}

	@Override
	public Boolean execute(final IProgressUpdater updater) {
		logger.debug("started running CompanyAddTaxTypesOperation.execute() method");
		// Only the first ID is fetched; each later row takes the next integer, so a start of 500
		// with three models gives 500, 501 and 502.
		int taxId = GLB.getNewTaxId();
		int i = 0;
		for (CompanyTaxTypeEditModel m: models) {
			logger.debug("Adding new tax type={}.", m.getTaxTitle());
			CompanyTaxCategoryDao td = new CompanyTaxCategoryDao();
			td.setTaxId(taxId++);
			// The assigned ID is written back into the edit model, so the caller can see which ID
			// each new tax type received.
			m.setId(td.getTaxId());
			td.setTaxTitle(m.getTaxTitle());
			td.setPaidBy(m.getPaidBy());
			DbService.getInstance().insertRecord(td);
			// Progress is reported as rows done out of the list size taken in the constructor,
			// e.g. 1 of 3, 2 of 3, 3 of 3.
			updater.updateProgress(++i, count, null);
		}
		GLB.init();
		return Boolean.TRUE;
	}

}
