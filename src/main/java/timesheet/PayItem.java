/*
 * Holds one pay line's max hours, pay type name, rate, quantity and value as separate mutable
 * Decimal fields, none derived from another.
 */
package timesheet;

import math.Decimal;

public class PayItem {
	private Decimal maxHours;
	private String payTypeName;
	private Decimal rate;
	private Decimal qty;
	private Decimal value;
	
	public Decimal getMaxHours() {
		return maxHours;
	}
	public void setMaxHours(Decimal maxHours) {
		this.maxHours = maxHours;
	}
	public String getPayTypeName() {
		return payTypeName;
	}
	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}
	public Decimal getRate() {
		return rate;
	}
	public void setRate(Decimal rate) {
		this.rate = rate;
	}
	public Decimal getQty() {
		return qty;
	}
	public void setQty(Decimal qty) {
		this.qty = qty;
	}
	public Decimal getValue() {
		return value;
	}
	public void setValue(Decimal value) {
		this.value = value;
	}
	@Override
	public String toString() {
		// Lists all five fields, printing null for any field that was never set.
		return "PayItem [maxHours=" + maxHours + ", payTypeName=" + payTypeName + ", rate=" + rate + ", qty=" + qty
				+ ", value=" + value + "]";
	}
	
}
