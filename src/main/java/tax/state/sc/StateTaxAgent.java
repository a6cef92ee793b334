package tax.state.sc;

import base.InputFieldType;

import entity.EmployeeDao;

import tax.IStateTaxAgent;
import tax.StateTaxWithholdInfo;

/**
 * South Carolina income tax withholding. The SC W-4 gives the number of withholding allowances, kept in the
 * employee's first state column.
 */
public class StateTaxAgent implements IStateTaxAgent {

	@Override
	public StateTaxWithholdInfo initStateTaxWithholdInfoImpl() {
		StateTaxWithholdInfo info = new StateTaxWithholdInfo();
		info.setLabel4("SC W-4 Allowances:");
		info.setField4Type(InputFieldType.INTEGER);
		info.setPrompt4("number of allowances");
		info.setField4("0");
		return info;
	}

	@Override
	public StateTaxWithholdInfo getStateTaxWithholdInfoImpl(EmployeeDao employee) {
		StateTaxWithholdInfo info = initStateTaxWithholdInfoImpl();
		if (employee.getStateInfo1() != null) {
			info.setField4(employee.getStateInfo1());
		}
		return info;
	}

	@Override
	public void saveStateTaxWithholdInfoImpl(EmployeeDao employee, StateTaxWithholdInfo info) {
		employee.setStateInfo1(info == null ? null : info.getField4());
	}
}
