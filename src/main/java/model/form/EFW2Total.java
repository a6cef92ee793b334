/*
 * Holds counts and money totals that callers build up one record at a time, mostly through add
 * methods that sum onto the current value, or replace outright through setters. Every money field
 * starts at Consts.ZeroDollar, so the first add has a value to sum onto. Most getters return text
 * and give "" when the field is null, while a few return the Decimal itself. The fields are
 * independent of each other, and nothing here checks that the counts agree with the totals.
 */
package model.form;

import base.Consts;

import math.Decimal;

public class EFW2Total {
	/**
	 * Each call to the matching add method raises the count by exactly one, and the setter
	 * replaces it, so setting 0 resets it before a new run of records.
	 */
	int numberOfW2s = 0;
	int numberOfROs = 0;
	
	/**
	 * Fields without private can also be read and written directly by other classes in package
	 * model.form, which bypasses the null checks in the add methods.
	 */
	Decimal wages = Consts.ZeroDollar; //Total Wages
	Decimal federalTaxWithheld = Consts.ZeroDollar; //Total Federal Tax Withheld
	
	Decimal socialSecurityWages = Consts.ZeroDollar; //Total Social Security Wages 
	Decimal socialSecurityTaxWithheld = Consts.ZeroDollar; //Total Social Security Tax Withheld
	
	Decimal medicareWages = Consts.ZeroDollar; //Total Medicare Wages 
	Decimal medicareTaxWithheld = Consts.ZeroDollar; //Total Medicare Tax Withheld
	
	Decimal socialSecurityTips = Consts.ZeroDollar; //Total Social Security Tips
	private Decimal allocatedTips = Consts.ZeroDollar; //Total Allocated Tips
	
	private Decimal dependentCareBenefits = Consts.ZeroDollar; //Total Dependent Care Benefits
	private Decimal nonqualifiedPlans = Consts.ZeroDollar; //Total Nonqualified Plans
	private Decimal box12Other = Consts.ZeroDollar;
	private Decimal box14Other = Consts.ZeroDollar; //Total Entries in Box 14
	
	private Decimal stateWages = Consts.ZeroDollar; //Total State Wages
	private Decimal stateIncomeTax = Consts.ZeroDollar; //Total State Income Tax
	
	private Decimal localWages = Consts.ZeroDollar; //Total Local Wages
	private Decimal localIncomeTax = Consts.ZeroDollar; //Total Local Income Tax
		
	private Decimal uncollectedTax = Consts.ZeroDollar;
	
	Decimal ded401k = Consts.ZeroDollar; //total 401k deductions
	private Decimal dedIRA = Consts.ZeroDollar; //total IRA deductions
	
	public int getNumberOfW2s() { return numberOfW2s; }
	/**
	 * Replaces the count rather than adding to it, so calling it after some add calls discards
	 * what they counted.
	 */
	public void setNumberOfW2s(int numberOfW2s) { this.numberOfW2s = numberOfW2s; }
	public void addNumberOfW2s() { numberOfW2s++; }
	
	public int getNumberOfROs() { return numberOfROs; }
	public void setNumberOfROs(int numberOfROs) { this.numberOfROs = numberOfROs; }
	public void addNumberOfROs() { numberOfROs++; }
	
	/**
	 * A null field gives "" instead of text. That only happens after a setter was passed null,
	 * because every field starts non-null.
	 */
	public String getWages() {
		if (wages == null) return "";
		return wages.toString();
	}
	public void setWages(math.Decimal wages) { this.wages = wages; }
	/**
	 * A null amount is skipped, so a missing entry leaves the total as it was. If wages holds
	 * 100.00, addWages(50.00) followed by addWages(null) leaves 150.00.
	 */
	public void addWages(math.Decimal W) {
		// The field is replaced by the result of add rather than changed in place. If
		// setWages(null) was called earlier, this call throws NullPointerException, so reset the
		// total with a Decimal rather than null.
		if(W != null ) wages = wages.add(W);
	}

	public String getFederalTaxWithheld() {
		if (federalTaxWithheld == null) return "";
		return federalTaxWithheld.toString();
	}
	public void setFederalTaxWithheld(math.Decimal federalTaxWithheld) { this.federalTaxWithheld = federalTaxWithheld; }
	public void addFederalTaxWithheld(math.Decimal W) {
		if(W != null ) federalTaxWithheld = federalTaxWithheld.add(W);
	}
	
	public String getSocialSecurityWages() {
		if (socialSecurityWages == null) return "";
		return socialSecurityWages.toString();
	}
	public void setSocialSecurityWages(math.Decimal socialSecurityWages) { this.socialSecurityWages = socialSecurityWages; }
	public void addSocialSecurityWages(math.Decimal W) {
		if(W != null ) socialSecurityWages = socialSecurityWages.add(W);
	}
	
	public String getSocialSecurityTaxWithheld() {
		if (socialSecurityTaxWithheld == null) return "";
		return socialSecurityTaxWithheld.toString();
	}
	public void setSocialSecurityTaxWithheld(math.Decimal socialSecurityTaxWithheld) { this.socialSecurityTaxWithheld = socialSecurityTaxWithheld; }
	public void addSocialSecurityTaxWithheld(math.Decimal W) {
		if(W != null ) socialSecurityTaxWithheld = socialSecurityTaxWithheld.add(W);
	}
	
	public String getMedicareWages() {
		if (medicareWages == null) return "";
		return medicareWages.toString();
	}
	public void setMedicareWages(math.Decimal medicareWages) { this.medicareWages = medicareWages; }
	public void addMedicareWages(math.Decimal W) {
		if(W != null ) medicareWages = medicareWages.add(W);
	}
	
	public String getMedicareTaxWithheld() {
		if (medicareTaxWithheld == null) return "";
		return medicareTaxWithheld.toString();
	}
	public void setMedicareTaxWithheld(math.Decimal medicareTaxWithheld) { this.medicareTaxWithheld = medicareTaxWithheld; }
	public void addMedicareTaxWithheld(math.Decimal W) {
		if(W != null ) medicareTaxWithheld = medicareTaxWithheld.add(W);
	}

	public String getSocialSecurityTips() {
		if (socialSecurityTips == null) return "";
		return socialSecurityTips.toString();
	}
	public void setSocialSecurityTips(math.Decimal socialSecurityTips) { this.socialSecurityTips = socialSecurityTips; }
	public void addSocialSecurityTips(math.Decimal W) {
		if(W != null ) socialSecurityTips = socialSecurityTips.add(W);
	}

	/**
	 * Allocated tips have both a text getter that maps null to "" and a raw getter that can return
	 * null.
	 */
	public String getAllocatedTipsStr() {
		if (allocatedTips == null) return "";
		return allocatedTips.toString();
	}
	public Decimal getAllocatedTips() { return allocatedTips; }
	public void setAllocatedTips(math.Decimal allocatedTips) { this.allocatedTips = allocatedTips; }
	public void addAllocatedTips(math.Decimal W) {
		if(W != null ) allocatedTips = allocatedTips.add(W);
	}
	
	/**
	 * Dependent care benefits and nonqualified plans have no add method, so each holds only the
	 * last value set, not a sum over records.
	 */
	public String getDependentCareBenifits() {
		if (dependentCareBenefits == null) return "";
		return dependentCareBenefits.toString();
	}
	public void setDependentCareBenifits(math.Decimal dependentCareBenefits) { this.dependentCareBenefits = dependentCareBenefits; }
	
	public String getNonqualifiedPlans() {
		if (nonqualifiedPlans == null) return "";
		return nonqualifiedPlans.toString();
	}
	public void setNonqualifiedPlans(math.Decimal nonqualifiedPlans) { this.nonqualifiedPlans = nonqualifiedPlans; }
	
	/**
	 * Returns the Decimal itself, so a caller receives null here if null was set, and no text form
	 * exists for this field.
	 */
	public Decimal getBox14Other() { return box14Other; }
	public void setBox14Other(math.Decimal box14Other) { this.box14Other = box14Other; }
	
	public String getStateWages() {
		if (stateWages == null) return "";
		return stateWages.toString();
	}
	public void setStateWages(math.Decimal stateWages) { this.stateWages = stateWages; }
	public void addStateWages(math.Decimal W) {
		if(W != null ) stateWages = stateWages.add(W);
	}
	
	public String getStateIncomeTax() {
		if (stateIncomeTax == null) return "";
		return stateIncomeTax.toString();
	}
	public void setStateIncomeTax(math.Decimal stateIncomeTax) { this.stateIncomeTax = stateIncomeTax; }
	public void addStateIncomeTax(math.Decimal W) {
		if(W != null ) stateIncomeTax = stateIncomeTax.add(W);
	}
	
	public String getLocalWages() {
		if (localWages == null) return "";
		return localWages.toString();
	}
	public void setLocalWages(math.Decimal localWages) { this.localWages = localWages; }
	public void addLocalWages(math.Decimal W) {
		if(W != null ) localWages = localWages.add(W);
	}
	
	public String getLocalIncomeTax() {
		if (localIncomeTax == null) return "";
		return localIncomeTax.toString();
	}
	public void setLocalIncomeTax(math.Decimal localIncomeTax) { this.localIncomeTax = localIncomeTax; }
	public void addLocalIncomeTax(math.Decimal W) {
		if(W != null ) localIncomeTax = localIncomeTax.add(W);
	}
	
	/**
	 * Like getDedIRA and getDed401k, this returns the raw Decimal with no conversion from null to
	 * "", so callers must handle null themselves.
	 */
	public Decimal getUncollectedTax() { return uncollectedTax; }
	public void setUncollectedTax(math.Decimal uncollectedTax) { this.uncollectedTax = uncollectedTax; }
	/**
	 * Follows the same rule as the other add methods: a null amount is ignored, and a field set to
	 * null makes this call throw NullPointerException.
	 */
	public void addUncollectedTax(math.Decimal W) {
		if(W != null ) uncollectedTax = uncollectedTax.add(W);
	}
	
	public Decimal getDedIRA() { return dedIRA; }
	public void setDedIRA(math.Decimal dedIRA) { this.dedIRA = dedIRA; }
	public void addDedIRA(math.Decimal W) {
		if(W != null ) dedIRA = dedIRA.add(W);
	}
	
	public Decimal getDed401k() { return ded401k; }
	public void setDed401k(math.Decimal ded401k) { this.ded401k = ded401k; }
	/**
	 * This field is package-private, so code in model.form that assigns it directly can also make
	 * it null. The next addDed401k would then throw NullPointerException.
	 */
	public void addDed401k(math.Decimal W) {
		if(W != null ) ded401k = ded401k.add(W);
	}
}
