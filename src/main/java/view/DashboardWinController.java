/*
 * Builds the dashboard in one pass when the FXML loads. initialize first pulls into fields the
 * employee count, this year's tax sums per tax, and month-by-month gross pay and vendor payment
 * for two years, all from DbService; everything after that only reads those fields. The tax rows
 * are summed into totals and split into pie slices, with taxes outside five known base categories
 * folded into one slice. Both bar charts get one point per MonthEnum constant for each year, using
 * zero where the query has no row for that month.
 */
package view;

import base.Consts;
import base.MonthEnum;
import base.PaidBy;
import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.PayPeriodTaxCategorySumDTO;
import entity.dashboard.GrossPayByMonthDTO;
import entity.dashboard.VendorPaymentByMonthDTO;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

import log.PrsLogger;

import math.Decimal;

import util.Utils;

public class DashboardWinController {
	private static PrsLogger logger = PrsLogger.getLogger(DashboardWinController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML // fx:id="employeeCountLbl"
	private Label employeeCountLbl; // Value injected by FXMLLoader

	@FXML // fx:id="taxLiabilityLbl"
	private Label taxLiabilityLbl; // Value injected by FXMLLoader

	@FXML // fx:id="taxEmployeeLbl"
	private Label taxEmployeeLbl; // Value injected by FXMLLoader

	@FXML // fx:id="taxEmployerLbl"
	private Label taxEmployerLbl; // Value injected by FXMLLoader

	@FXML // fx:id="totalSalaryLbl"
	private Label totalSalaryLbl; // Value injected by FXMLLoader

	@FXML // fx:id="taxesPie"
	private PieChart taxesPie; // Value injected by FXMLLoader

	@FXML // fx:id="grossPayChart"
	private BarChart<String, Number> grossPayChart; // Value injected by
													// FXMLLoader
	@FXML // fx:id="vendorPaymentChart"
	private BarChart<String, Number> vendorPaymentChart; // Value injected
															// by
															// FXMLLoader

	private Long employeeCount;
	/**
	 * Tax totals for the Utils.YEARSTART to Utils.YEAREND range, one row per tax, each carrying
	 * the tax id, who pays it and the amount.
	 */
	private List<PayPeriodTaxCategorySumDTO> taxCategorySums;
	/**
	 * Rows from query argument 0 feed the series named for Consts.taxyear, and rows from argument
	 * 1 feed the series named for the year before it.
	 */
	private List<GrossPayByMonthDTO> grossPayThisYear;
	private List<GrossPayByMonthDTO> grossPayLastYear;
	private List<VendorPaymentByMonthDTO> vendorPaymentThisYear;
	private List<VendorPaymentByMonthDTO> vendorPaymentLastYear;
	/**
	 * Slices in insertion order: one per row whose base category has its own case, then exactly
	 * one closing slice, either Other Taxes or No Values.
	 */
	private ObservableList<PieChart.Data> taxPieData = FXCollections.observableArrayList();;

	@FXML
	void initialize() {
		assert employeeCountLbl != null : "fx:id=\"employeeCountLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert grossPayChart != null : "fx:id=\"grossPayChart\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert taxEmployeeLbl != null : "fx:id=\"taxEmployeeLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert taxEmployerLbl != null : "fx:id=\"taxEmployerLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert taxLiabilityLbl != null : "fx:id=\"taxLiabilityLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert taxesPie != null : "fx:id=\"taxesPie\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert totalSalaryLbl != null : "fx:id=\"totalSalaryLbl\" was not injected: check your FXML file 'DashboardPane.fxml'.";
		assert vendorPaymentChart != null : "fx:id=\"vendorPaymentChart\" was not injected: check your FXML file 'DashboardPane.fxml'.";

		employeeCount = DbService.getInstance().findEmployeeCount();
		grossPayThisYear = DbService.getInstance().findGrossPayByMonth(0);
		grossPayLastYear = DbService.getInstance().findGrossPayByMonth(1);
		vendorPaymentThisYear = DbService.getInstance().findVendorPaymentByMonth(0);
		vendorPaymentLastYear = DbService.getInstance().findVendorPaymentByMonth(1);
		employeeCountLbl.setText("" + employeeCount);
		taxCategorySums = DbService.getInstance().findPayPeriodTaxCategorySum(Utils.YEARSTART, Utils.YEAREND);
		// Every row adds to taxLiability and to exactly one of taxByEmployee or taxByEmployer, so
		// those two always sum to the liability. Any PaidBy other than Employee counts as
		// employer. Example: rows of 100 (Employee) and 60 (Employer) give 160, 100 and 60.
		Decimal taxLiability = Consts.ZeroDollar;
		Decimal taxByEmployee = Consts.ZeroDollar;
		Decimal taxByEmployer = Consts.ZeroDollar;
		Decimal taxByOther = Consts.ZeroDollar;
		for (PayPeriodTaxCategorySumDTO sumDto : taxCategorySums) {
			taxLiability = taxLiability.add(sumDto.getTaxAmount());
			// Enum valueOf requires getPaidBy to return the exact name of a PaidBy constant, or it
			// throws.
			if (PaidBy.valueOf(sumDto.getPaidBy()) == PaidBy.Employee) {
				taxByEmployee = taxByEmployee.add(sumDto.getTaxAmount());
			} else {
				taxByEmployer = taxByEmployer.add(sumDto.getTaxAmount());
			}
			logger.debug("tax:[{}]", sumDto);
			// Ids with no base category, and base categories outside the five cases below, go to
			// taxByOther and get no slice of their own; they were already added to the totals
			// above.
			TaxBaseCategory baseCat = TaxBaseCategory.byId(sumDto.getTaxId());
			if (baseCat == null) {
				taxByOther = taxByOther.add(sumDto.getTaxAmount());
				continue;
			}
			switch (baseCat) {
			case FederalIncomeTax:
				taxPieData
						.add(new PieChart.Data("Federal Income Tax", Utils.DecimalToDouble(sumDto.getTaxAmount())));
				break;
			case MedicareTaxEmployee:
				taxPieData.add(
						new PieChart.Data("Medicare Tax - Employee", Utils.DecimalToDouble(sumDto.getTaxAmount())));
				break;
			case MedicareTaxEmployer:
				taxPieData.add(
						new PieChart.Data("Medicare Tax - Employer", Utils.DecimalToDouble(sumDto.getTaxAmount())));
				break;
			case SSTaxEmployee:
				taxPieData.add(
						new PieChart.Data("Social Security Tax - Employee", Utils.DecimalToDouble(sumDto.getTaxAmount())));
				break;
			case SSTaxEmployer:
				taxPieData.add(
						new PieChart.Data("Social Security Tax - Employer", Utils.DecimalToDouble(sumDto.getTaxAmount())));
				break;
			default:
				taxByOther = taxByOther.add(sumDto.getTaxAmount());
				break;
			}
		}
		// With no rows, a single placeholder slice of 100 gives the pie something to draw;
		// otherwise Other Taxes is appended even when its value is zero.
		if (Utils.isEmpty(taxCategorySums)) {
			taxPieData.add(new PieChart.Data("No Values", 100d));
		} else {
			taxPieData.add(new PieChart.Data("Other Taxes", Utils.DecimalToDouble(taxByOther)));
		}
		taxesPie.setData(taxPieData);

		// The text is set from the slice value, and the listener keeps it in step if the value
		// changes later; a value of 1250.0 shows as $1250.0.
		taxesPie.getData().forEach(data -> {
			Tooltip tooltip = new Tooltip();
			tooltip.setText("$" + data.getPieValue());
			Tooltip.install(data.getNode(), tooltip);
			data.pieValueProperty().addListener((observable, oldValue, newValue) -> {
				tooltip.setText("$" + newValue);
			});
		});

		taxesPie.setTitle("Taxes");
		taxLiabilityLbl.setText(Utils.DecimalToString3(taxLiability));
		taxEmployeeLbl.setText(Utils.DecimalToString3(taxByEmployee));
		taxEmployerLbl.setText(Utils.DecimalToString3(taxByEmployer));

		// setup gross pay chart
		XYChart.Series<String, Number> grossPayPeriodSeries = new XYChart.Series<String, Number>();
		XYChart.Series<String, Number> previousGrossPayPeriodSeries = new XYChart.Series<String, Number>();
		// Legend names are Consts.taxyear and the year before it, so they match the two queries
		// only while query argument 1 means the prior year.
		grossPayPeriodSeries.setName("" + Consts.taxyear);
		previousGrossPayPeriodSeries.setName("" + (Consts.taxyear - 1));
		{
			Decimal totalGrossPay = Consts.ZeroDollar;
			for (MonthEnum month : MonthEnum.values()) {
				// Months are matched by 1-based number, so the first MonthEnum constant looks for
				// dto.getMonth() == 1. Only the first matching row counts, and a month with no row
				// plots as zero, so every month still gets a bar.
				int monthNumber = month.ordinal() + 1;
				Decimal monthlyGrossPay = Consts.ZeroDollar;
				for (GrossPayByMonthDTO dto : grossPayThisYear) {
					if (dto.getMonth() == monthNumber) {
						monthlyGrossPay = dto.getAmount();
						break;
					}
				}
				// Only this year's amounts go into the total shown in totalSalaryLbl and in the
				// chart title.
				totalGrossPay = totalGrossPay.add(monthlyGrossPay);
				XYChart.Data<String, Number> grossPayData = new XYChart.Data<String, Number>("" + month.name(), monthlyGrossPay);
				grossPayPeriodSeries.getData().add(grossPayData);
				// When the prior-year query returns nothing, the prior series gets no points but
				// is still added to the chart, so its legend entry remains.
				if (!Utils.isEmpty(grossPayLastYear)) {
					monthlyGrossPay = Consts.ZeroDollar;
					for (GrossPayByMonthDTO dto : grossPayLastYear) {
						if (dto.getMonth() == monthNumber) {
							monthlyGrossPay = dto.getAmount();
							break;
						}
					}
					XYChart.Data<String, Number> prevGrossPayData = new XYChart.Data<String, Number>("" + month.name(), monthlyGrossPay);
					previousGrossPayPeriodSeries.getData().add(prevGrossPayData);
				}
			}
			grossPayChart.getData().add(grossPayPeriodSeries);
			grossPayChart.getData().add(previousGrossPayPeriodSeries);
			totalSalaryLbl.setText(Utils.DecimalToString3(totalGrossPay));
			grossPayChart.setTitle("Gross Pay By Month (" + Utils.DecimalToString3(totalGrossPay) + ")");
		}

		// POP-UP Gross pay tooltips
		for (XYChart.Series<?, ?> series : grossPayChart.getData()) {
			for (XYChart.Data<?, ?> data : series.getData()) {
				Tooltip tooltip = new Tooltip();
				tooltip.setText("" + ((Number) data.getYValue()).toString());
				Tooltip.install(data.getNode(), tooltip);
			}
		}

		// setup vendor payment chart
		XYChart.Series<String, Number> vendorPaymentPeriodSeries = new XYChart.Series<String, Number>();
		XYChart.Series<String, Number> previousVendorPaymentPeriodSeries = new XYChart.Series<String, Number>();
		vendorPaymentPeriodSeries.setName("" + Consts.taxyear);
		previousVendorPaymentPeriodSeries.setName("" + (Consts.taxyear - 1));
		{
			// Uses the same month matching and zero filling as the gross pay block; only this
			// year's vendor payments go into the title total.
			Decimal totalvendorPayment = Consts.ZeroDollar;
			for (MonthEnum month : MonthEnum.values()) {
				int monthNumber = month.ordinal() + 1;
				Decimal monthlyVendorPayment = Consts.ZeroDollar;
				for (VendorPaymentByMonthDTO dto : vendorPaymentThisYear) {
					if (dto.getMonth() == monthNumber) {
						monthlyVendorPayment = dto.getAmount();
						break;
					}
				}
				totalvendorPayment = totalvendorPayment.add(monthlyVendorPayment);
				XYChart.Data<String, Number> vendorPaymentData = new XYChart.Data<String, Number>("" + month.name(),
						monthlyVendorPayment);
				vendorPaymentPeriodSeries.getData().add(vendorPaymentData);
				if (!Utils.isEmpty(vendorPaymentLastYear)) {
					monthlyVendorPayment = Consts.ZeroDollar;
					for (VendorPaymentByMonthDTO dto : vendorPaymentLastYear) {
						if (dto.getMonth() == monthNumber) {
							monthlyVendorPayment = dto.getAmount();
							break;
						}
					}
					XYChart.Data<String, Number> prevVendorPaymentData = new XYChart.Data<String, Number>("" + month.name(),
							monthlyVendorPayment);
					previousVendorPaymentPeriodSeries.getData().add(prevVendorPaymentData);
				}
			}
			vendorPaymentChart.getData().add(vendorPaymentPeriodSeries);
			vendorPaymentChart.getData().add(previousVendorPaymentPeriodSeries);
			vendorPaymentChart.setTitle("Vendor Payment By Month (" + Utils.DecimalToString3(totalvendorPayment) + ")");
		}

		// POP-UP Vendor payment tooltips
		for (XYChart.Series<?, ?> series : vendorPaymentChart.getData()) {
			for (XYChart.Data<?, ?> data : series.getData()) {
				Tooltip tooltip = new Tooltip();
				tooltip.setText("" + ((Number) data.getYValue()).toString());
				Tooltip.install(data.getNode(), tooltip);
			}
		}

		// set Center label to empty
		UiService.getInstance().setCenterLabel("");
	}
}
