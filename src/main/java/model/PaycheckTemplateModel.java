/*
 * Holds the layout of a printed paycheck as a serializable bean: X/Y positions for each printed
 * item, font sizes, signature image size and file, bank and account strings, and two print options
 * kept as nullable Booleans. Callers read and write every value through plain getters and setters,
 * and the object can be written and read with Java serialization, which skips the transient
 * unsaved flag. Among the field setters, only those for pay date, name, net pay, amount line
 * position, address and pay period raise that flag. All the others change the value without
 * touching it.
 */
package model;

import java.io.Serializable;

public class PaycheckTemplateModel implements Serializable {
	/**
	 * Fixed stream identifier, so serialized templates still match this class after it is
	 * recompiled.
	 */
	private static final long serialVersionUID = 1L;

	float amtLineWidth;
	
	/**
	 * Each X/Y pair is stored exactly as given with no range or unit check, so zero, negative or
	 * off-page values are accepted.
	 */
	float payDateX, payDateY;	// Pay Date
	float nameX, nameY;			// Name
	float netPayX, netPayY;		// Net Pay number
	float dollarSignX, dollarSignY;		// Dollar sign
	float dollarsX, dollarsY;	// Pay string
	float amtLineX, amtLineY;	// Amount line
	float addressX, addressY;	// Address
	float payPeriodX, payPeriodY;	// Pay period

	float signatureX, signatureY;	// Signature
	/**
	 * Size for the signature image, kept apart from its X/Y position; like the position, it is set
	 * without raising the unsaved flag.
	 */
	float signatureHeight, signatureWidth;
	
	/**
	 * Only the name is stored here; null is allowed and nothing checks that the file exists.
	 */
	String signatureFileName;
	/**
	 * Free-form text; this class enforces no set of allowed values.
	 */
	String position;		// check position

	/**
	 * These defaults apply to objects built with new; a deserialized object takes its sizes from
	 * the stream instead of these initializers.
	 */
	float payerFontSize = 10.0f;
	float payeeFontSize = 9.0f;
	float bankFontSize = 8.0f;
	float micrFontSize = 10.0f;
	
	/**
	 * The setters for the positions below leave the unsaved flag as it is.
	 */
	float bankX, bankY;			// bank name
	float fractionalX, fractionalY;	// fractional number
	float checkNoX, checkNoY;	// Check no.
	float micrX, micrY;			// micr characters
	float payerX, payerY;			// payroll account name
	float payerAddrX, payerAddrY;		// payroll account address lines
	float payToTheOrderX, payToTheOrderY;	// 'pay to the order of'
	float voidLineX, voidLineY;				// void line
	float signLineX, signLineY;				// Signature line
	float memoX, memoY;						// Memo line
	
	/**
	 * Bank and account text, null until a setter is called.
	 */
	String bank;		// Bank name
	String fractional;	// Fractional number
	String accountNo;	// Account number
	String routingNo;	// Routing number
	
	/**
	 * Wrapper Booleans so an unset option can be told apart from false; the is-getters below map
	 * null to false.
	 */
	Boolean printMICR;	
	Boolean printDoubleStub;
	
	/**
	 * Marks changes not yet persisted; being transient, it is not serialized and reads back as
	 * false after deserialization.
	 */
	private transient boolean unsaved = false;

	public boolean isUnsaved() {
		return unsaved;
	}

	/**
	 * Lets callers clear the flag after persisting, or raise it for edits made through setters
	 * that do not set it themselves.
	 */
	public void setUnsaved(boolean b) {
		unsaved = b;
	}

	public float getAmtLineWidth() {
		return amtLineWidth;
	}

	/**
	 * Does not raise the unsaved flag, unlike the amount line X and Y setters.
	 */
	public void setAmtLineWidth(float amtLineWidth) {
		this.amtLineWidth = amtLineWidth;
	}

	public float getPayDateX() {
		return payDateX;
	}

	public void setPayDateX(float payDateX) {
		// The flag is raised on every call, even when the new value equals the current one.
		this.unsaved = true;
		this.payDateX = payDateX;
	}

	public float getPayDateY() {
		return payDateY;
	}

	public void setPayDateY(float payDateY) {
		this.unsaved = true;
		this.payDateY = payDateY;
	}
	
	public float getNameX() {
		return nameX;
	}

	public void setNameX(float nameX) {
		this.unsaved = true;
		this.nameX = nameX;
	}

	public float getNameY() {
		return nameY;
	}

	public void setNameY(float nameY) {
		this.unsaved = true;
		this.nameY = nameY;
	}

	public float getNetPayX() {
		return netPayX;
	}

	public void setNetPayX(float netPayX) {
		this.unsaved = true;
		this.netPayX = netPayX;
	}

	public float getNetPayY() {
		return netPayY;
	}

	public void setNetPayY(float netPayY) {
		this.unsaved = true;
		this.netPayY = netPayY;
	}

	public float getAmtLineX() {
		return amtLineX;
	}

	public void setAmtLineX(float amtLineX) {
		this.unsaved = true;
		this.amtLineX = amtLineX;
	}

	public float getAmtLineY() {
		return amtLineY;
	}

	public void setAmtLineY(float amtLineY) {
		this.unsaved = true;
		this.amtLineY = amtLineY;
	}

	public float getAddressX() {
		return addressX;
	}

	public void setAddressX(float addressX) {
		this.unsaved = true;
		this.addressX = addressX;
	}

	public float getAddressY() {
		return addressY;
	}

	public void setAddressY(float addressY) {
		this.unsaved = true;
		this.addressY = addressY;
	}

	public float getPayPeriodX() {
		return payPeriodX;
	}

	public void setPayPeriodX(float payPeriodX) {
		this.unsaved = true;
		this.payPeriodX = payPeriodX;
	}

	public float getPayPeriodY() {
		return payPeriodY;
	}

	public void setPayPeriodY(float payPeriodY) {
		this.unsaved = true;
		this.payPeriodY = payPeriodY;
	}

	public float getSignatureX() {
		return signatureX;
	}

	/**
	 * Signature setters do not raise the unsaved flag, so isUnsaved does not report a change here
	 * unless the caller also calls setUnsaved(true).
	 */
	public void setSignatureX(float signatureX) {
		this.signatureX = signatureX;
	}

	public float getSignatureY() {
		return signatureY;
	}

	public void setSignatureY(float signatureY) {
		this.signatureY = signatureY;
	}

	public float getSignatureHeight() {
		return signatureHeight;
	}

	public void setSignatureHeight(float sigHeight) {
		this.signatureHeight = sigHeight;
	}

	public float getSignatureWidth() {
		return signatureWidth;
	}

	public void setSignatureWidth(float sigWidth) {
		this.signatureWidth = sigWidth;
	}

	public String getSignatureFileName() {
		return signatureFileName;
	}

	public void setSignatureFileName(String signatureFileName) {
		this.signatureFileName = signatureFileName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getFractional() {
		return fractional;
	}

	public void setFractional(String fractional) {
		this.fractional = fractional;
	}

	public float getBankX() {
		return bankX;
	}

	public void setBankX(float bankX) {
		this.bankX = bankX;
	}

	public float getBankY() {
		return bankY;
	}

	public void setBankY(float bankY) {
		this.bankY = bankY;
	}

	public float getFractionalX() {
		return fractionalX;
	}

	public void setFractionalX(float fractionalX) {
		this.fractionalX = fractionalX;
	}

	public float getFractionalY() {
		return fractionalY;
	}

	public void setFractionalY(float fractionalY) {
		this.fractionalY = fractionalY;
	}

	public float getMicrX() {
		return micrX;
	}

	public void setMicrX(float micrX) {
		this.micrX = micrX;
	}

	public float getMicrY() {
		return micrY;
	}

	public void setMicrY(float micrY) {
		this.micrY = micrY;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getRoutingNo() {
		return routingNo;
	}

	public void setRoutingNo(String routingNo) {
		this.routingNo = routingNo;
	}

	public float getCheckNoX() {
		return checkNoX;
	}

	public void setCheckNoX(float checkNoX) {
		this.checkNoX = checkNoX;
	}

	public float getCheckNoY() {
		return checkNoY;
	}

	public void setCheckNoY(float checkNoY) {
		this.checkNoY = checkNoY;
	}

	public boolean isPrintMICR() {
		// Null and false both yield false; only an explicit true turns the option on. The null
		// check must come first, because unboxing a null Boolean throws NullPointerException.
		if (printMICR != null && printMICR)
			return true;

		return false;
	}

	/**
	 * Accepts null, which isPrintMICR reports as false.
	 */
	public void setPrintMICR(Boolean printMICR) {
		this.printMICR = printMICR;
	}

	public boolean isPrintDoubleStub() {
		// Same null-as-false rule as isPrintMICR.
		if (printDoubleStub != null && printDoubleStub)
			return true;
		
		return false;
	}

	public void setPrintDoubleStub(Boolean printDoubleStub) {
		this.printDoubleStub = printDoubleStub;
	}

	public float getPayerX() {
		return payerX;
	}

	public void setPayerX(float payerX) {
		this.payerX = payerX;
	}

	public float getPayerY() {
		return payerY;
	}

	public void setPayerY(float payerY) {
		this.payerY = payerY;
	}

	public float getPayToTheOrderX() {
		return payToTheOrderX;
	}

	public void setPayToTheOrderX(float payToTheOrderX) {
		this.payToTheOrderX = payToTheOrderX;
	}

	public float getPayToTheOrderY() {
		return payToTheOrderY;
	}

	public void setPayToTheOrderY(float payToTheOrderY) {
		this.payToTheOrderY = payToTheOrderY;
	}

	public float getVoidLineX() {
		return voidLineX;
	}

	public void setVoidLineX(float voidLineX) {
		this.voidLineX = voidLineX;
	}

	public float getVoidLineY() {
		return voidLineY;
	}

	public void setVoidLineY(float voidLineY) {
		this.voidLineY = voidLineY;
	}

	/**
	 * Font sizes are stored as given; nothing keeps them positive.
	 */
	public float getPayerFontSize() {
		return payerFontSize;
	}

	public void setPayerFontSize(float payerFontSize) {
		this.payerFontSize = payerFontSize;
	}

	public float getBankFontSize() {
		return bankFontSize;
	}

	public void setBankFontSize(float bankFontSize) {
		this.bankFontSize = bankFontSize;
	}

	public float getMicrFontSize() {
		return micrFontSize;
	}

	public void setMicrFontSize(float micrFontSize) {
		this.micrFontSize = micrFontSize;
	}

	public float getPayeeFontSize() {
		return payeeFontSize;
	}

	public void setPayeeFontSize(float payeeFontSize) {
		this.payeeFontSize = payeeFontSize;
	}

	public float getDollarSignX() {
		return dollarSignX;
	}

	public void setDollarSignX(float dollarSignX) {
		this.dollarSignX = dollarSignX;
	}

	public float getDollarSignY() {
		return dollarSignY;
	}

	public void setDollarSignY(float dollarSignY) {
		this.dollarSignY = dollarSignY;
	}

	public float getDollarsX() {
		return dollarsX;
	}

	public void setDollarsX(float dollarsX) {
		this.dollarsX = dollarsX;
	}

	public float getDollarsY() {
		return dollarsY;
	}

	public void setDollarsY(float dollarsY) {
		this.dollarsY = dollarsY;
	}

	public float getPayerAddrX() {
		return payerAddrX;
	}

	public void setPayerAddrX(float payerAddrX) {
		this.payerAddrX = payerAddrX;
	}

	public float getPayerAddrY() {
		return payerAddrY;
	}

	public void setPayerAddrY(float payerAddrY) {
		this.payerAddrY = payerAddrY;
	}

	public float getSignLineX() {
		return signLineX;
	}

	public void setSignLineX(float signLineX) {
		this.signLineX = signLineX;
	}

	public float getSignLineY() {
		return signLineY;
	}

	public void setSignLineY(float signLineY) {
		this.signLineY = signLineY;
	}

	public float getMemoX() {
		return memoX;
	}

	public void setMemoX(float memoX) {
		this.memoX = memoX;
	}

	public float getMemoY() {
		return memoY;
	}

	public void setMemoY(float memoY) {
		this.memoY = memoY;
	}

	/**
	 * Output covers amtLineWidth, the pay date, name, net pay, amount line, address and pay period
	 * positions, the signature fields, position and unsaved. The dollar sign, pay string, bank,
	 * MICR, payer, memo, line, font and option fields are left out.
	 */
	@Override
	public String toString() {
		return "PaycheckTemplateModel [amtLineWidth=" + amtLineWidth + ", payDateX=" + payDateX + ", payDateY="
				+ payDateY + ", nameX=" + nameX + ", nameY=" + nameY + ", netPayX=" + netPayX + ", netPayY=" + netPayY
				+ ", amtLineX=" + amtLineX + ", amtLineY=" + amtLineY + ", addressX=" + addressX + ", addressY="
				+ addressY + ", payPeriodX=" + payPeriodX + ", payPeriodY=" + payPeriodY + ", signatureX=" + signatureX
				+ ", signatureY=" + signatureY + ", signatureHeight=" + signatureHeight + ", signatureWidth="
				+ signatureWidth + ", signatureFileName=" + signatureFileName + ", position=" + position + ", unsaved="
				+ unsaved + "]";
	}

}
