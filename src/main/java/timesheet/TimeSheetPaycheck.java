/*
 * Builds one employee's paycheck from imported timesheet data and tracks an import status for it.
 * The constructor copies the pay dates and template from the import model. makeCheck must then
 * create the PaycheckEditModel: addPayItem does nothing without it, and addDeduction dereferences
 * it directly. Each pay item is mapped onto a pay type detail of that model, the whole check is
 * recalculated, and the net, gross, tax and tip totals are copied back into fields for display.
 * Status changes go through setStat, which keeps the icon in step.
 */
package timesheet;

import base.Consts;
import base.PRSException;
import base.PayPeriod;
import base.PayRateTypeEnum;
import base.PayTypeBaseEnum;

import entity.EmployeeDao;
import entity.PaycheckDao;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import log.PrsLogger;

import math.Decimal;

import model.PaycheckDeductionDetailModel;
import model.PaycheckEditModel;
import model.PaycheckPayTypeDetailModel;
import model.TimeSheetImportEditModel;

import sbm.javafx.scene.image.VectorImageView;

import util.Utils;

public class TimeSheetPaycheck {
	private static PrsLogger logger = PrsLogger.getLogger(TimeSheetPaycheck.class);

	private EmployeeDao employee;
	private int row;
	private Integer checkNo;
	private Integer checkId;
	private LocalDate payDate;
	private LocalDate beginDate;
	private LocalDate endDate;
	/**
	 * Stays null unless the template supplies a minimum net pay.
	 */
	private Decimal minNetPayAmt = null;
	private TimeSheetStats stat = TimeSheetStats.SUCCESS;
	/**
	 * Null while the status is SUCCESS; setStat replaces it whenever the status changes.
	 */
	private VectorImageView icon = null;
	private String errorDetails;
	private boolean separateCheck;
	private String fullName;
	private String firstName;
	private String lastName;
	private String ssn;
	private List<TimeSheetRow> timesheetRows;
	private TimeSheetTemplate template;

	private Decimal netPay;
	Decimal grossPay;
	private Decimal tips;
	private Decimal totalTax;
	/**
	 * Pay rate of the first Salary pay type found by makeCheck, or null when the profile has none.
	 * It is compared against the annual rate column when an annual pay type is matched.
	 */
	private Decimal salary = null;

	private PaycheckEditModel checkInfoEditModel;

	public TimeSheetPaycheck(TimeSheetImportEditModel importEditModel) {
		timesheetRows = new ArrayList<>();

		this.payDate = importEditModel.getPayDate();
		this.beginDate = importEditModel.getBeginDate();
		this.endDate = importEditModel.getEndDate();

		this.template = importEditModel.getTemplate();
		if (!Utils.isEmpty(template.getMinNetPay())) {
			this.minNetPayAmt = Decimal.of(template.getMinNetPay());
		}
	}

	public void makeCheck() throws PRSException {
    		// The model built here replaces any model from an earlier call, along with the pay
    		// items already applied to it.
    		checkInfoEditModel = new PaycheckEditModel(this);

		for (PaycheckPayTypeDetailModel payTypeDetail : checkInfoEditModel.getPayDetailList()) {
		    if (payTypeDetail.getPayTypeId().intValue() == PayTypeBaseEnum.Salary.ID) {
			this.salary = payTypeDetail.getPayRate();
			break;
		    }
		}
	}

	public EmployeeDao getEmployee() {
		return employee;
	}

	public void setEmployee(EmployeeDao employee) {
		this.employee = employee;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public Integer getCheckNo() {
		return checkNo;
	}

	public void setCheckNo(Integer checkNo) {
		this.checkNo = checkNo;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * Collapses runs of whitespace and splits on single spaces. The first word becomes the first
	 * name and all remaining words the last name, so "  Mary  Ann Lee " gives "Mary" and "Ann
	 * Lee". A one-word name sets only fullName and leaves the earlier first and last names
	 * unchanged; null clears all three.
	 */
	public void setFullName(String fullName) {
		if (fullName == null) {
			this.fullName = null;
			this.lastName = null;
			this.firstName = null;
			return;
		}
		this.fullName = fullName.trim().replaceAll("\\s+", " ");
		String[] names = this.fullName.split(" ");
		if (names.length > 1) {
			this.firstName = names[0];
			this.lastName = names[1];
			for (int i = 2; i < names.length; i++) {
				this.lastName += " " + names[i];
			}
		}
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSsn() {
		return ssn;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public Decimal getNetPay() {
		return netPay;
	}

	public void setNetPay(Decimal netPay) {
		this.netPay = netPay;
	}

	public Decimal getGrossPay() {
		return grossPay;
	}

	public void setGrossPay(Decimal grossPay) {
		this.grossPay = grossPay;
	}

	public Decimal getTotalTax() {
		return totalTax;
	}

	public void setTotalTax(Decimal totalTax) {
		this.totalTax = totalTax;
	}

	public Integer getCheckId() {
		return checkId;
	}

	public void setCheckId(Integer checkId) {
		this.checkId = checkId;
	}
	
	public Integer getStatValue() {
		return stat.getValue();
	}
	
	public VectorImageView getIcon() {
		return this.icon;
	}

	public String getErrorMsg() {
		return stat.getErrorMsg();
	}

	public void setErrorMsg(String errorMsg) {
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	public boolean isSeparateCheck() {
		return separateCheck;
	}

	public void setSeparateCheck(boolean separateCheck) {
		this.separateCheck = separateCheck;
	}

	public PaycheckEditModel getCheckInfoEditModel() {
		return checkInfoEditModel;
	}

	public void setCheckInfoEditModel(PaycheckEditModel checkInfoEditModel) {
		this.checkInfoEditModel = checkInfoEditModel;
	}

	public LocalDate getPayDate() {
		return payDate;
	}

	public void setPayDate(LocalDate payDate) {
		this.payDate = payDate;
	}

	public LocalDate getBeginDate() {
		return beginDate;
	}
	
	public void setBeginDate(LocalDate beginDate) {
		this.beginDate = beginDate;
	}
	
	public LocalDate getEndDate() {
		return endDate;
	}

	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}
	
	public Decimal getMinNetPayAmt() {
		return minNetPayAmt;
	}

	public void setMinNetPayAmt(Decimal minNetPayAmt) {
		this.minNetPayAmt = minNetPayAmt;
	}

	public TimeSheetStats getStat() {
		return stat;
	}

	/**
	 * Value 0 clears the icon, value 1 (NOPAY or NOEMP) shows the error icon, and every other
	 * value shows the warning icon.
	 */
	public void setStat(TimeSheetStats stat) {
		this.stat = stat;
		switch(this.stat.getValue()) {
		case 0:
			this.icon = null;
			break;
		case 1:
			this.icon = VectorImageView.fromName("error");
			break;
		default:
			this.icon = VectorImageView.fromName("warning");
			break;
		}
	}

	public Decimal getTips() {
		return tips;
	}

	public void setTips(Decimal tips2) {
		this.tips = tips2;
	}

	public List<TimeSheetRow> getTimesheetRows() {
		return timesheetRows;
	}

	/**
	 * Ignored until makeCheck has built the model. A non-success mapping result overrides the
	 * status, and then net pay decides. Null gives NONETPAY and a negative amount gives
	 * NEGATIVENETPAY. A non-negative amount only clears an earlier NEGATIVENETPAY back to SUCCESS,
	 * so other errors stay in place.
	 */
	public void addPayItem(PayItem payItem) {
		if (checkInfoEditModel == null) return;

		TimeSheetStats status;

		if ((status = addPayItemToCheck(payItem)) != TimeSheetStats.SUCCESS) {
			setStat(status);
		}

		PaycheckDao check = checkInfoEditModel.getCheck();
		if (check != null) {
			netPay = check.getNetPay();
			grossPay = check.getGrossPay();
			totalTax = check.getTotalTax();
			tips = check.getSocialSecurityTips();

			if (netPay == null) {
				setStat(TimeSheetStats.NONETPAY);
			} else if (netPay.compareTo(Decimal.ZERO) < 0) {
				setStat(TimeSheetStats.NEGATIVENETPAY);
			} else {
				if (TimeSheetStats.NEGATIVENETPAY.equals(getStat())) {
					setStat(TimeSheetStats.SUCCESS);
				}
			}
		}
	}

	/**
	 * Flags NOPAY when gross pay is missing or zero, but only for a found employee whose status is
	 * still SUCCESS, so an earlier, more specific error is not masked.
	 */
	public void checkTotalPay() {
		if (grossPay == null || grossPay.compareTo(Consts.Zero) == 0) {
			if (employee != null && stat == TimeSheetStats.SUCCESS) {
				setStat(TimeSheetStats.NOPAY);
			}
		}
	}

	/**
	 * Maps one pay item onto a pay type detail in up to two attempts and returns the resulting
	 * status. The local stat shadows the field, so the caller decides whether to apply it.
	 * Quantity and rate are first rounded HALF_UP to four places.
	 */
	public TimeSheetStats addPayItemToCheck(PayItem payItem) {
		TimeSheetStats stat = TimeSheetStats.SUCCESS;

		PayPeriod payPeriod = checkInfoEditModel.getPayPeriod();
		
		Decimal qty = null;
		if (!Utils.isEmpty(payItem.getQty())) {
			qty = payItem.getQty().setScale(4, RoundingMode.HALF_UP);
		}
		
		String abbrev = payItem.getPayTypeName();

		Decimal rate = payItem.getRate();
		if (payItem.getRate() != null) {
			rate = payItem.getRate().setScale(4, RoundingMode.HALF_UP);
		}

		if (!Utils.isEmpty(payItem.getQty())) {
			qty = payItem.getQty().setScale(4, RoundingMode.HALF_UP);
		}

		// attempt #1: match by abbreviation
		PaycheckPayTypeDetailModel detail = null;
		boolean match = false;

		// The abbreviation match ignores case and takes the first detail in list order.
		if (!Utils.isEmpty(abbrev)) {
			for (PaycheckPayTypeDetailModel pp : checkInfoEditModel.getPayDetailList()) {
			    PaycheckPayTypeDetailModel payTypeDetail = pp;
			    if (abbrev.equalsIgnoreCase(payTypeDetail.getAbbreviation())) {
					detail = payTypeDetail;
					match = true;
					break;
				}
			}
		}

		// apply the matched pay type according to its rate type
		if (match) {
			// For an annual type, the item's rate is the yearly amount: 52000 over 26 pays gives a
			// pay value of 2000.0000. The quantity becomes the period's work hours. Without a
			// rate, the detail is left unchanged.
			if (PayRateTypeEnum.PerYear.desc.equalsIgnoreCase(detail.getRateType())) {
				if (rate != null) {
					detail.setPayValue(rate.divide(payPeriod.getNumberOfPays(),4,RoundingMode.HALF_UP));
					detail.setPayRate(rate);
					detail.setPayQty(payPeriod.getWorkHours());
				}
			} else if (PayRateTypeEnum.Variable.desc.equalsIgnoreCase(detail.getRateType())) {
				// For a variable type, the item's rate is added to the rate already on the detail,
				// so several items with the same abbreviation accumulate into one amount.
				if (rate == null) {
					detail.setPayRate(Utils.decimalToScale4(payItem.getRate()));
				} else {
					detail.setPayRate(rate.add(detail.getPayRate().setScale(4,RoundingMode.HALF_UP)));
				}
			} else if (PayRateTypeEnum.PerHour.desc.equalsIgnoreCase(detail.getRateType())){
			    // An hourly detail that already has a pay value is treated as taken, and the item
			    // falls through to the second attempt. intValue truncates, so a value below 1
			    // still counts as unused.
			    if (detail.getPayValue() != null && detail.getPayValue().intValue() != 0) {
				match = false;	// another pay item already covered this
				logger.warn("possible duplicate pay mapping, pay lost={}", detail.getPayValue());
			    }
				if (match) {
					if (rate != null) {
					    detail.setPayRate(Utils.decimalToScale4(payItem.getRate()));
					}
					detail.setPayQty(Utils.decimalToScale4(payItem.getQty()));
				}
				if (qty != null) {
				    // Hour limits are checked only for quantities above 1, so a quantity of 1 is
				    // never flagged. When both limits are exceeded, TOOLARGE wins because it is
				    // tested last: 170 hours against 80 period hours exceeds 160. errorDetails
				    // keeps the last message.
				    if (qty.compareTo(Decimal.ONE) > 0) {
				    	// flag hours above the overtime limit or above twice the period's work hours
				    	TimeSheetStats hoursStat = TimeSheetStats.SUCCESS;
				    	PayPeriod itemPayPeriod = checkInfoEditModel.getPayPeriod();
				    	Decimal hours = Utils.decimalToScale4(payItem.getQty());
				    	Decimal maxHours = payItem.getMaxHours();
				    	if (maxHours != null && hours.compareTo(maxHours) > 0) {
				    		hoursStat = TimeSheetStats.OVERTIMENEEDED;
				    		errorDetails = String.format("overtime pay lost, hours=%s", hours.toString());
				    		logger.warn(errorDetails);
				    	}
				    	if (hours.compareTo(itemPayPeriod.getWorkHours().multiply(Decimal.valueOf(2L))) > 0) {
				    		hoursStat = TimeSheetStats.TOOLARGE;
				    		errorDetails = String.format("work hours too large, hours=%s, check employee pay frequency", hours.toString());
				    		logger.warn(errorDetails);
				    		logger.warn("pay period value=" + itemPayPeriod.getValue());
				    	}
				    	stat = hoursStat;
				    }
				}
			} else {
				// Any rate type other than annual, variable or hourly leaves the item unmatched,
				// so it can still be placed by the second attempt if it has hours.
				match = false;

				logger.error("pay type ({}) not supported, pay lost={}", detail.getRateType(), detail.getPayValue());
			}
		}
		
		// attempt #2: no match by abbreviation, match the hours to an unused pay type of the profile
		if (!match && qty != null && qty.compareTo(Decimal.ZERO) > 0 &&
		    !PayTypeBaseEnum.Overtime.ABBREV.equalsIgnoreCase(payItem.getPayTypeName())) {
			// An unused hourly type whose rate equals the item's rate is preferred; otherwise the
			// first unused hourly type is taken.
			detail = null;

			// multi hours pay type ⇒ match to "similar" work pay rate instead
			if (rate != null) {
				for (PaycheckPayTypeDetailModel pp : checkInfoEditModel.getPayDetailList()) {
				    PaycheckPayTypeDetailModel payTypeDetail = pp;
				    if (PayRateTypeEnum.PerHour.desc.equalsIgnoreCase(payTypeDetail.getRateType()) &&
						rate.compareTo(payTypeDetail.getPayRate()) == 0 &&
						(payTypeDetail.getPayValue() == null || payTypeDetail.getPayValue().compareTo(Decimal.ZERO) == 0)) {
					detail = payTypeDetail;
					break;
				    }
				}
			}

			if (detail == null) {
				for (PaycheckPayTypeDetailModel payTypeDetail : checkInfoEditModel.getPayDetailList()) {
					if (PayRateTypeEnum.PerHour.desc.equalsIgnoreCase(payTypeDetail.getRateType()) &&
						( payTypeDetail.getPayValue() == null ||
						  payTypeDetail.getPayValue().compareTo(Decimal.ZERO) == 0)) {
						detail = payTypeDetail;
						break;
 					}
				 }
			}

			// Qty == 1 is a salaried job
			if (detail == null && qty.compareTo(Decimal.ONE) == 0) {
				// This applies only when the profile has exactly one pay type and that type is an
				// unused annual one.
				List<PaycheckPayTypeDetailModel> payTypeDetails = checkInfoEditModel.getPayDetailList();
				if (payTypeDetails != null && payTypeDetails.size() == 1) {
					PaycheckPayTypeDetailModel payTypeDetail = payTypeDetails.get(0);
					if (PayRateTypeEnum.PerYear.desc.equalsIgnoreCase(payTypeDetail.getRateType()) &&
							(payTypeDetail.getPayValue() == null || payTypeDetail.getPayValue().compareTo(Decimal.ZERO) == 0)) {
						detail = payTypeDetail;
					}
				}
			}

			// A detail found here takes the item's rate when present (otherwise it keeps its
			// profile rate) and always takes the item's quantity.
			if (detail != null) {
				match = true;
				if (rate != null) {
					detail.setPayRate(rate);
				}
				detail.setPayQty(Utils.decimalToScale4(payItem.getQty()));
			}
		}

		if (match) {
			TimeSheetRow timesheetRow = null;
			if (timesheetRows.size() > 0) {
				timesheetRow = timesheetRows.get(timesheetRows.size() - 1);
			}

			// take the column rate or its annualized value, whichever is closer to the salary
			int annualRateIdx = template.getPayRate().idx;
			// This applies only to annual types, when the template has a pay rate column and at
			// least one row has been added. The column is read from the latest row.
			if (timesheetRow != null && annualRateIdx >= 0 &&
				PayRateTypeEnum.PerYear.desc.equalsIgnoreCase(detail.getRateType())) {
				Decimal annualRate = Utils.DecimalFromSubstring(timesheetRow.getCols()[annualRateIdx]);
				if (annualRate != null && salary != null) {
					Decimal annualizedRate = annualRate.multiply(payPeriod.getNumberOfPays());

					// Keeps whichever of the column value and that value times the number of pays
					// is closer to the salary by ratio, each ratio taken as larger over smaller.
					// With salary 52000, column 2000 and 26 pays, the ratios are 26 and 1, so
					// 52000 is kept and each pay is 2000.00. If any input counts as empty, the
					// result is zero.
					Decimal maxConvertedRate = ((!Utils.isEmpty(salary) && !Utils.isEmpty(annualRate)) && !Utils.isEmpty(annualizedRate)) ?
						(((annualRate.LT(salary)? salary.divide(annualRate):annualRate.divide(salary)).LT(
						 annualizedRate.LT(salary) ? salary.divide(annualizedRate): annualizedRate.divide(salary))) ?
						      annualRate:annualizedRate):Decimal.ZERO;
					final Decimal adjustedRate = maxConvertedRate.divide(payPeriod.getNumberOfPays(),2);
									      
					logger.debug("accepted annual salary rate: {}", maxConvertedRate);
					detail.setPayValue(adjustedRate.setScale(2));
					detail.setPayRate(maxConvertedRate.setScale(4));
					Decimal rateFactor;
					// The chosen yearly rate must fall between 0.70 and 2.0 times the salary.
					// Outside that range, the field status becomes ABNORMALRATE directly rather
					// than through the returned value.
					if ((rateFactor = maxConvertedRate.divide(this.salary, 2)).GT(Decimal.valueOf(2.0)) || rateFactor.LT(Decimal.valueOf(.70)) ) {
					    setStat(TimeSheetStats.ABNORMALRATE);
					}
				}
			}

			TimeSheetStats rstat = TimeSheetStats.SUCCESS;

			// The pay value depends on the rate type. Hourly multiplies quantity by rate (40 ×
			// 15.50 = 620.00). Annual divides the yearly rate by the number of pays, replacing any
			// value set above. Variable uses the rate as the amount with a zero quantity.
			Decimal payQty = detail.getPayQty();
			Decimal payRate = detail.getPayRate();
			Decimal payValue = payRate;
			if (PayRateTypeEnum.PerHour.desc.equalsIgnoreCase(detail.getRateType())) {
				detail.setPayQty(payQty.setScale(4,RoundingMode.HALF_UP));
				payValue = payQty.multiply(payRate);
				// An hourly rate above 300 is reported as RATETOOLARGE, but only if no earlier
				// status was raised for this item.
				if (payRate.floatValue() > 300) {
				    rstat = TimeSheetStats.RATETOOLARGE;
				}
			} else if (PayRateTypeEnum.PerYear.desc.equalsIgnoreCase(detail.getRateType())) {
				payValue = payRate.divide(checkInfoEditModel.getPayPeriod().getNumberOfPays(), 2, RoundingMode.HALF_UP);
			} else if (PayRateTypeEnum.Variable.desc.equalsIgnoreCase(detail.getRateType())) {
				payValue = payRate;
				detail.setPayQty(Consts.ZeroQty);
			}

			payValue = payValue.setScale(2, RoundingMode.HALF_UP);
			detail.setPayValue(payValue);
			
			// Year-to-date starts from the previous-period total, so applying another item to the
			// same detail replaces that detail's year-to-date contribution rather than adding to
			// it.
			Decimal payTypeYTD = detail.getPayTypeYTDPrev();
			payTypeYTD = payTypeYTD.add(payValue);
			detail.setPayTypeYTD(payTypeYTD);

			// keep an earlier non-success status
			if (rstat != TimeSheetStats.SUCCESS && stat == TimeSheetStats.SUCCESS) {
				stat = rstat;
			}
		}
		// Recalculate the whole check
		checkInfoEditModel.calcCheckAll();
		// MISSINGPAY overrides any status from the hour checks, and errorDetails names the item's
		// abbreviation, quantity and rate.
		if (!match) {
			stat = TimeSheetStats.MISSINGPAY;
			errorDetails = String.format("missing pay for %s, Qty=%s, Rate=%s. Double check employee profile.", abbrev, payItem.getQty(), payItem.getRate());
			logger.warn(errorDetails);
		}
		return stat;
	}

	/**
	 * Rows whose columns are all blank are dropped and yield null. Kept rows are appended in
	 * order, and the last one supplies the annual rate column.
	 */
	public TimeSheetRow addTimeSheetRow(String[] row) {
		TimeSheetRow timesheetRow = new TimeSheetRow(row);
		if (!timesheetRow.isEmpty()) {
			timesheetRows.add(timesheetRow);
			return timesheetRow;
		}
		return null;
	}

	/**
	 * Blank amounts are ignored. Zero or unparsable amounts, or a column without a field name,
	 * return with no change, except that a positive amount under a nameless column sets
	 * DEDUCTIONERR.
	 */
	public void addDeduction(String amount, TimeSheetColumn column) {
		if (Utils.isEmpty(amount)) {
			return;
		}
		boolean match = false;
		String colName = column.getFieldName();
		Decimal amt = Utils.stringToAmount(amount);
		if (Utils.isEmpty(colName) || amt == null || amt.compareTo(Decimal.ZERO) == 0) {
			if (amt != null && amt.compareTo(Decimal.ZERO) > 0) {
				setStat(TimeSheetStats.DEDUCTIONERR);
			}
			return;
		}
		// The column name is matched against deduction titles ignoring case, first match only. The
		// amount is added to any existing one and rounded HALF_UP to cents, so 5.00 + 10.005 gives
		// 15.01.
		for (PaycheckDeductionDetailModel m : checkInfoEditModel.getDeductionDetailList()) {
		    if (colName.equalsIgnoreCase(m.getDeductionTitle())) {
			Decimal deductionAmount = Consts.ZeroDollar;
			if (m.getDeductionAmount() != null) {
			    deductionAmount = m.getDeductionAmount();
			}
			deductionAmount = deductionAmount.add(amt);
			m.setDeductionAmount(deductionAmount.setScale(2, RoundingMode.HALF_UP));
			match = true;
			break;
		    }
		}
		// An unmatched deduction sets DEDUCTIONLOST and skips the recalculation, so the totals
		// stay as they were.
		if (!match) {
		    setStat(TimeSheetStats.DEDUCTIONLOST);
		    return;
		}

		// recalculate the check and refresh the totals
		checkInfoEditModel.calcCheckAll();
		PaycheckDao check = checkInfoEditModel.getCheck();
		netPay = check.getNetPay();
		grossPay	= check.getGrossPay();
		totalTax = check.getTotalTax();
		tips	 = check.getSocialSecurityTips();
	}
}
