/*
 * Keeps the working state of a timesheet import before paychecks are saved: the pay period dates,
 * the starting check ID and number, the imported paycheck list, the column template and the names
 * the user matched to employees. The constructor picks default dates from the company's pay
 * frequency and reads the starting check values. initPaycheckDates later derives the end and pay
 * dates from beginDate. Name lookups try the database first and then fall back to in-memory
 * mappings, which saveEmployeeNameMapping writes out as chosen-name records.
 */
package model;

import base.PayPeriod;

import dbaccess.DbService;

import entity.EmployeeChosenNameDao;
import entity.EmployeeDao;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import log.PrsLogger;

import timesheet.TimeSheetPaycheck;
import timesheet.TimeSheetTemplate;

public class TimeSheetImportEditModel {

	private static PrsLogger logger = PrsLogger.getLogger(PaycheckEditModel.class);

	private boolean loaded = false;
	private boolean templateLoaded = false;
	private String errorMsg;		// error message to show

	private TimeSheetTemplate template;	// template info

	private LocalDate payDate;			// pay date
	private LocalDate beginDate;		// pay period begin date
	private LocalDate endDate;			// pay period end date
	/**
	 * Field initializers run before the constructor body, so the pay period is known when the
	 * default dates are chosen; null is treated as weekly.
	 */
	private PayPeriod payPeriod = PayPeriod.fromDesc(GLB.COMPANY.getPayFrequency());

	private int startingCheckId = 1;		 // starting ID, shared among all paychecks during edit
	private int startingCheckNumber = 1;	 // starting check number, shared among all paychecks during edit

	private ObservableList<TimeSheetPaycheck> timeSheetPaycheckList;	// timesheet paycheck list

	/**
	 * Lookups use the key firstName + " " + lastName, so an entry is found only if it was put
	 * under that exact form.
	 */
	private Map<String, EmployeeDao> employeeNameMappings;	// additional employee name tried and found

	public TimeSheetImportEditModel() {
		
		LocalDate today = LocalDate.now();

		// Default to the most recent past period for the company's pay frequency
		if (payPeriod == null || payPeriod == PayPeriod.Weekly) {
			// with(MONDAY) stays in the same Monday-to-Sunday week. On a Wednesday this lands nine
			// days back, on the Monday of last week, and the period then runs through Sunday.
			beginDate = today.minusWeeks(1).with(DayOfWeek.MONDAY);
			long diffDays = daysToYearEnd(beginDate);
			// diffDays caps the period at the year's last day: a start three days before it gives
			// diffDays 3, so the period ends on that day instead of crossing into the next year.
			endDate = beginDate.plusDays(diffDays > 6 ? 6 : diffDays);
			payDate = beginDate.plusDays(diffDays > 6 ? 6 : diffDays);
		}
		else if (payPeriod == PayPeriod.Biweekly) {
			// SUNDAY ends the ISO week, so with() moves forward. On a Wednesday, three weeks back
			// is a Wednesday, and the start becomes the Sunday after it, 17 days before today,
			// with a 14-day span.
			beginDate = today.minusWeeks(3).with(DayOfWeek.SUNDAY);
			long diffDays = daysToYearEnd(beginDate);
			endDate = beginDate.plusDays(diffDays > 13 ? 13 : diffDays);
			payDate = beginDate.plusDays(diffDays > 13 ? 13 : diffDays);
		}
		else if (payPeriod == PayPeriod.Monthly) {
			// Uses the whole previous calendar month; lengthOfMonth yields 28 to 31 as needed.
			LocalDate oneMonthAgo = today.minusMonths(1);
			beginDate = LocalDate.of(oneMonthAgo.getYear(), oneMonthAgo.getMonth(), 1);
			endDate   = LocalDate.of(oneMonthAgo.getYear(), oneMonthAgo.getMonth(), oneMonthAgo.lengthOfMonth());
			payDate   = LocalDate.of(oneMonthAgo.getYear(), oneMonthAgo.getMonth(), oneMonthAgo.lengthOfMonth());
		}
		else if (payPeriod == PayPeriod.Semimonthly) {
			int dayOfMonth = today.getDayOfMonth();
			// From the 16th on, the current month's 1st to 15th has ended; up to the 15th, the
			// previous month's 16th to last day is used.
			if (dayOfMonth > 15) {
				beginDate = LocalDate.of(today.getYear(), today.getMonth(), 1);
				endDate   = LocalDate.of(today.getYear(), today.getMonth(), 15);
				payDate   = LocalDate.of(today.getYear(), today.getMonth(), 15);
			}
			else {
				LocalDate oneMonthAgo = today.minusMonths(1);
				beginDate = LocalDate.of(oneMonthAgo.getYear(), oneMonthAgo.getMonth(), 16);
				endDate   = LocalDate.of(oneMonthAgo.getYear(), oneMonthAgo.getMonth(), oneMonthAgo.lengthOfMonth());
				payDate   = LocalDate.of(oneMonthAgo.getYear(), oneMonthAgo.getMonth(), oneMonthAgo.lengthOfMonth());
			}
		}
		else {
			// Any other frequency gets a one-day period: begin and end are yesterday, and the pay
			// date is today.
			payDate = today;
			beginDate = payDate.minusDays(1);
			endDate = payDate.minusDays(1);
		}
		
		logger.info("paydate={} begindate={} enddate={}", payDate, beginDate, endDate);
		// Sequence values are read once here, so later sequence changes reach this model only
		// through the setters.
		this.startingCheckId = GLB.SEQ.getCheckId();
		this.startingCheckNumber = GLB.SEQ.getCheckNumber();
		this.initTimeSheetList();
		this.employeeNameMappings = new HashMap<>();
		this.template = new TimeSheetTemplate();
	}

	// init timesheet list for display
	public void initTimeSheetList() {
		// Replaces rather than clears the list, so anything holding the old list does not see
		// later rows.
		timeSheetPaycheckList = FXCollections.observableArrayList();
		setLoaded(false);
	}
	
	// init pay period dates
	public void initPaycheckDates(LocalDate beginDate) {
		// Works from the field beginDate, so setBeginDate must come first for a new start to take
		// effect.
		long diffDays = daysToYearEnd(this.beginDate);
		if (payPeriod == null || payPeriod == PayPeriod.Weekly) {
			endDate = this.beginDate.plusDays(diffDays > 6 ? 6 : diffDays);
		}
		else if (payPeriod == PayPeriod.Biweekly) {
			endDate = this.beginDate.plusDays(diffDays > 13 ? 13 : diffDays);
		}
		else if (payPeriod == PayPeriod.Monthly) {
			endDate = LocalDate.of(this.beginDate.getYear(), this.beginDate.getMonth(), this.beginDate.lengthOfMonth());
		}
		else if (payPeriod == PayPeriod.Semimonthly) {
			// A start after the 15th runs to month end; otherwise the span is 14 days, so a start
			// on the 1st ends on the 15th.
			endDate = this.beginDate.getDayOfMonth() > 15
					? this.beginDate.withDayOfMonth(this.beginDate.lengthOfMonth())
					: this.beginDate.plusDays(diffDays > 14 ? 14 : diffDays);
		}
		else {
			endDate = this.beginDate.plusDays(diffDays > 1 ? 1 : diffDays);
		}
		payDate = endDate;
		logger.info("paydate={} begindate={} enddate={}", payDate, this.beginDate, endDate);
	}

	// Calculate days from current beginning date until the end of year of that year
	private static long daysToYearEnd(LocalDate date) {
		// Null gives 0. Otherwise the start is not counted, so a date six days before the year's
		// last day returns 6, and the last day itself returns 0.
		if (date == null)
			return 0;
		else {
			LocalDate lastDateOfYear = LocalDate.of(date.getYear(), 12, 31);
			return ChronoUnit.DAYS.between(date, lastDateOfYear);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isTemplateLoaded() {
		return templateLoaded;
	}

	public void setTemplateLoaded(boolean templateLoaded) {
		this.templateLoaded = templateLoaded;
	}

	public TimeSheetTemplate getTemplate() {
		return template;
	}

	public void setTemplate(TimeSheetTemplate template) {
		this.template = template;
	}

	// the import can be read once the template maps the name and hours columns
	public boolean isValid() {
		return template.isValid();
	}

	public BooleanProperty validProperty() {
		return template.validProperty();
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getStartingCheckId() {
		return startingCheckId;
	}

	public void setStartingCheckId(int startingCheckId) {
		this.startingCheckId = startingCheckId;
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

	public int getStartingCheckNumber() {
		return startingCheckNumber;
	}

	public void setStartingCheckNumber(int startingCheckNumber) {
		this.startingCheckNumber = startingCheckNumber;
	}

	public ObservableList<TimeSheetPaycheck> getTimeSheetPaycheckList() {
		return timeSheetPaycheckList;
	}

	public void setTimeSheetPaycheckList(ObservableList<TimeSheetPaycheck> timeSheetPaycheckList) {
		this.timeSheetPaycheckList = timeSheetPaycheckList;
	}

	// Find list of employees by name given
	public List<EmployeeDao> findEmployeesByName(String firstName, String lastName) {
		// First search for first name and last name.
		List<EmployeeDao> elist = DbService.getInstance().findEmployeeByName(firstName, lastName);
		// An empty result is treated like null and falls through to the next search.
		if (elist != null && elist.size() >0)
			return elist;
		
		// Search for full name match
		elist = DbService.getInstance().findEmployeeByFullName(firstName + " " + lastName);
		if (elist != null && elist.size() > 0)
			return elist;

		// Search for mapped alternate name
		EmployeeDao edao = employeeNameMappings.get(firstName + " " + lastName);
		// Returns null, not an empty list, when no search matches.
		if (edao == null)
			return null;
		
		List<EmployeeDao> elist2 = new ArrayList<EmployeeDao>();
		elist2.add(edao);
		return elist2;
	}

	// Put record for any name to employee mapping. This part does not write to
	// database until saving all at once.
	public void putEmployeeNameMapping(String name, EmployeeDao edao) {
		// A later mapping for the same name replaces the earlier one.
		employeeNameMappings.put(name, edao);
	}
	
	// Actually save all name mapping entries to database
	public void saveEmployeeNameMapping() {
		for (Map.Entry<String, EmployeeDao> pair : employeeNameMappings.entrySet()) {
			String chosenName = pair.getKey();
			EmployeeDao e = pair.getValue();
			// The word count of the employee's stored first name decides how many leading words of
			// the chosen name become its first name.
			String[] names = e.getFirstName().split(" ");
			String[] chosenNames = chosenName.split(" ");
			if (chosenNames.length > 1) {
				EmployeeChosenNameDao ecn = new EmployeeChosenNameDao();
				ecn.setEmployeeId(e.getEmployeeId());
				String cfname = chosenNames[0];
				int i;
				// A two-word stored first name with chosen name "A B C D" gives first "A B" and
				// last "C D"; a one-word stored first name with "A B" gives "A" and "B". If no
				// words remain, no last name is set.
				for (i = 1; i < chosenNames.length && i < names.length; i++) {
					cfname += " " + chosenNames[i];
				}
				ecn.setFirstName(cfname);
				if (i < chosenNames.length) {
					String cLastName = chosenNames[i++];
					while (i < chosenNames.length) {
						cLastName += " " + chosenNames[i++];
					}
					ecn.setLastName(cLastName);
				}
				ecn.setCreateTime(LocalDate.now());
				ecn.setUpdateTime(LocalDate.now());
				logger.debug("Inserting employee name entry: {}", ecn);
				DbService.getInstance().insertRecord(ecn);
			} else {
				// A one-word name cannot be split into first and last, so it is logged and not
				// inserted.
				logger.error("Invalid mapping entry: {}", chosenName);
			}
		}
	}

	@Override
	public String toString() {
		return "TimeSheetImportEditModel [loaded=" + loaded + ", templateLoaded=" + templateLoaded + ", errorMsg="
				+ errorMsg + ", template=" + template + ", payDate=" + payDate + ", beginDate=" + beginDate
				+ ", endDate=" + endDate + ", startingCheckId="	+ startingCheckId + ", startingCheckNumber=" + startingCheckNumber 
				+ ", timeSheetPaycheckList=" + timeSheetPaycheckList + ", employeeNameMappings=" + employeeNameMappings
				+ "]";
	}

}
