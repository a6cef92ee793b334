/*
 * Lists three pay type actions, each with a display label; names holds those labels in declaration
 * order.
 */
package view;

public enum CompanyPayTypeActionEnum {
	Add("Add"), Match("Map to Matched"), NoAction("No Action");

	String desc;

	private CompanyPayTypeActionEnum(String desc) {
		this.desc = desc;
	}

	static String[] names = { CompanyPayTypeActionEnum.Add.desc, CompanyPayTypeActionEnum.Match.desc,
			CompanyPayTypeActionEnum.NoAction.desc };
}
