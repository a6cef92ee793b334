package pdf.form.federal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.util.Iterator;

import log.PrsLogger;

import math.Decimal;

import model.form.Federal941SBFormModel;
import model.form.FederalTaxDeposit;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import pdf.PdfModel;

import util.UserSettings;

import view.UiService;

/**
 * Fills the first page of the 941SB template from a Federal941SBFormModel, writing each amount as
 * separate dollar and cents fields.
 */
public class PdfFormFederalQuarterly941SB {

	private static PrsLogger logger = PrsLogger.getLogger( PdfFormFederalQuarterly941SB.class );

	private PDDocument document;
	private PDDocument filledDocument;

	private PDDocumentCatalog documentCatalog;

	private PDAcroForm acroForm;

	/**
	 * Quarter total built from the three monthly totals; it is set to zero only when this object
	 * is created, not at the start of each filloutForm call.
	 */
	private Decimal runningTotal = Decimal.ZERO;

	private PDType1Font font = PDType1Font.COURIER;

	/**
	 * Every "/Cour" appearance string below resolves through this name, which is registered for
	 * Courier in the form's default resources.
	 */
	private String fontResourceName = "Cour";

	/**
	 * Fill in a 941SB form.
	 * 
	 * @param formModel Fill model
	 * @return Filled document model
	 */
	public PdfModel filloutForm( Federal941SBFormModel formModel ) {
		// Stays null if the template cannot be loaded. After a later IOException, the model is
		// returned still holding the unfilled template document.
		PdfModel pdfModel = null;

		// build the filled out file name
		StringBuilder sb = new StringBuilder();
		sb.append( UserSettings.getInstance().getWorkspaceDir() );
		sb.append( File.separator );
		sb.append( formModel.getCompanyName() );
		sb.append( File.separator );
		sb.append( "Forms" );
		sb.append( File.separator );
		sb.append( "F941SB-" );
		sb.append( formModel.getYear() );
		sb.append( "-Q" );
		sb.append( formModel.getQuarter() );
		sb.append( ".pdf" );

		String filledFilename = sb.toString();

		logger.debug( "filled out form file [" + filledFilename + "]");

		// open the template file
		InputStream inputStream = getClass().getResourceAsStream( "/forms/federal/f941sb.pdf" );

		try {
			// create the PdfModel for the form document
			pdfModel = new PdfModel( inputStream );

			// get the document for this model
			document = pdfModel.getDocument();

    		documentCatalog = document.getDocumentCatalog();

        	acroForm = documentCatalog.getAcroForm();

        	PDResources acroFormResources = acroForm.getDefaultResources();

        	if ( acroFormResources == null ) acroFormResources = new PDResources();

        	// This must be in place before any setValue call, because PDFBox builds each field's
        	// appearance from its DA font when the value is set.
        	acroFormResources.put( COSName.getPDFName( fontResourceName ), font );

        	acroForm.setDefaultResources( acroFormResources );

        	// add the entity name
        	String entityName = formModel.getCompanyName();

        	// Get and fill the acroForm.
        	PDField field		= null;

			// fill out the EIN # (fields f1_01 - f1_09)
			String leadingZeroEinStr = formModel.getFein();

			// remove all non-digits
			leadingZeroEinStr = leadingZeroEinStr.replaceAll( "\\D+", "" );

			// restore leading zeros to a full nine digits
			while ( leadingZeroEinStr.length() < 9 ) leadingZeroEinStr = "0" + leadingZeroEinStr;

			// Fields f1_01..f1_09 take one EIN digit each, and i=1 takes index 0. A FEIN with more
			// than nine digits has only its first nine written. A null FEIN throws
			// NullPointerException, which the IOException handlers do not catch.
			for (int i=1; i<10; i++) {
				String fldName = "topmostSubform[0].Page1[0].Header-Entity[0].Entity[0].f1_0" + i + "[0]";

				if (( field = acroForm.getField( fldName )) == null) continue;

				// The cast assumes each EIN field is a text field. This uses 10 pt, while fields
				// set through applyTextAppearance get 12 pt.
				String dA = "/" + fontResourceName + " 10 Tf 0 g";
				((PDTextField)field).setDefaultAppearance( dA );

				field.setValue( leadingZeroEinStr.substring( i-1, i ));
			}

			String yrStr = formModel.getYear();

			// Fields f1_11..f1_14 take the year one character each. When those fields exist, the
			// year string needs at least four characters; a shorter one throws
			// StringIndexOutOfBoundsException.
			for (int i=11; i<15; i++) {
				String fldName = "topmostSubform[0].Page1[0].Header-Entity[0].Entity[0].f1_" + i + "[0]";

				if (( field = acroForm.getField( fldName )) == null) continue;

				applyTextAppearance( field );

				field.setValue( yrStr.substring( i-11, i-10 ));
			}

			// get quarter and setup checkbox
			int qtr = formModel.getQuarter();

			// Quarters 1..4 check c1_1[0]..c1_1[3]. Any other value leaves every box unchecked,
			// and a missing or non-checkbox field is skipped.
			if (qtr > 0 && qtr < 5) {
				String fldName = "topmostSubform[0].Page1[0].c1_1[" + (qtr-1) + "]";

				PDField checkbox = acroForm.getField( fldName );

				if (checkbox instanceof PDCheckBox) ((PDCheckBox)checkbox).check();
			}

			// Helv is not registered by this class, so this DA relies on the template's own
			// default resources.
			if (( field = acroForm.getField( "topmostSubform[0].Page1[0].Header-Entity[0].Entity[0].f1_10[0]" )) != null) {
				// set the font
				String dA = "/Helv 10 Tf 0 g";
				((PDTextField)field).setDefaultAppearance( dA );

				field.setValue( entityName );
			}

			// Each of the three passes scans the whole deposit list and keeps one month. Deposits
			// with a month outside 1..3 are never written or totaled.
			Decimal totAmt = Decimal.ZERO;

    		// iter over dep list looking for month == 1
    	   	for (Iterator<FederalTaxDeposit> iter1 = formModel.getDepositList().iterator(); iter1.hasNext();) {
    	   		FederalTaxDeposit fed = iter1.next();

    	   		logger.debug( "deposit: " + fed );

    	   		int monthVal;

    	   		if (( monthVal = fed.getMonth()) != 1) continue;

    	    	// skip tax deposits when Fill Matched is selected that are not associated with a check settlement
				if ( formModel.isFillMatched() && ( fed.getSettlement() == null )) continue;

				int dayVal;

				String fmtAmtField1, fmtAmtField2;

				// Day d maps to fields f1_(2d+13) and f1_(2d+14). Day 1 gives f1_15/f1_16 and day
				// 31 gives f1_75/f1_76, just below the month total at f1_77/f1_78. The day range
				// only selects the subform; any day over 24 goes to Day25-31.
				if (( dayVal = fed.getDay()) <= 8) {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day1-8_Month1[0].f1_" + ((dayVal << 1) + 13) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day1-8_Month1[0].f1_" + ((dayVal << 1) + 14) + "[0]";
				} else if (dayVal <= 16) {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day9-16_Month1[0].f1_" + ((dayVal << 1) + 13) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day9-16_Month1[0].f1_" + ((dayVal << 1) + 14) + "[0]";
				} else if (dayVal <= 24) {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day17-24_Month1[0].f1_" + ((dayVal << 1) + 13) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day17-24_Month1[0].f1_" + ((dayVal << 1) + 14) + "[0]";
				} else {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day25-31_Month1[0].f1_" + ((dayVal << 1) + 13) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day25-31_Month1[0].f1_" + ((dayVal << 1) + 14) + "[0]";
				}

				// Several deposits on the same day all add to the total, but each one overwrites
				// the same day fields, so only the last is shown.
				totAmt = totAmt.add( fed.getAmount());

				// write the tax amt field
				writeAmount( fed.getAmount(), fmtAmtField1, fmtAmtField2 );
	    	}

	    	// show the total
        	writeAmount( totAmt, "topmostSubform[0].Page1[0].f1_77[0]", "topmostSubform[0].Page1[0].f1_78[0]" );

        	// save the tax liability
        	runningTotal = runningTotal.add( totAmt );

    		// process any month 2
    		totAmt = Decimal.ZERO;

    	   	for (Iterator<FederalTaxDeposit> iter2 = formModel.getDepositList().iterator(); iter2.hasNext();) {
    	   		FederalTaxDeposit fed = iter2.next();

    	   		logger.debug( "deposit: " + fed );

    	   		int monthVal;

    	   		if (( monthVal = fed.getMonth()) != 2) continue;

    	    	// skip tax deposits when Fill Matched is selected that are not associated with a check settlement
				if ( formModel.isFillMatched() && ( fed.getSettlement() == null )) continue;

				int dayVal;

				String fmtAmtField1, fmtAmtField2;

				// Month 2 uses offsets 77/78. Day 1 gives f1_79 and f1_80_, day 31 gives
				// f1_139/f1_140, and the total goes to f1_141/f1_142.
				if (( dayVal = fed.getDay()) <= 8) {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day1-8_Month2[0].f1_" + ((dayVal << 1) + 77) + "[0]";

					// Only the day-1 cents field carries a trailing underscore in its name.
					if (dayVal == 1 ) fmtAmtField2 = "topmostSubform[0].Page1[0].Day1-8_Month2[0].f1_" + ((dayVal << 1) + 78) + "_[0]";
					else fmtAmtField2 = "topmostSubform[0].Page1[0].Day1-8_Month2[0].f1_" + ((dayVal << 1) + 78) + "[0]";
				} else if (dayVal <= 16) {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day9-16_Month2[0].f1_" + ((dayVal << 1) + 77) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day9-16_Month2[0].f1_" + ((dayVal << 1) + 78) + "[0]";
				} else if (dayVal <= 24) {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day17-24_Month2[0].f1_" + ((dayVal << 1) + 77) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day17-24_Month2[0].f1_" + ((dayVal << 1) + 78) + "[0]";
				} else {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day25-31_Month2[0].f1_" + ((dayVal << 1) + 77) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day25-31_Month2[0].f1_" + ((dayVal << 1) + 78) + "[0]";
				}

				totAmt = totAmt.add( fed.getAmount());

				// write the tax amt field
				writeAmount( fed.getAmount(), fmtAmtField1, fmtAmtField2 );
	    	}

        	// show the total
        	writeAmount( totAmt, "topmostSubform[0].Page1[0].f1_141[0]", "topmostSubform[0].Page1[0].f1_142[0]" );

        	// save the tax liability
        	runningTotal = runningTotal.add( totAmt );

    		// process any month #3
    		totAmt = Decimal.ZERO;

    	   	for (Iterator<FederalTaxDeposit> iter3 = formModel.getDepositList().iterator(); iter3.hasNext();) {
    	   		FederalTaxDeposit fed = iter3.next();

    	   		logger.debug( "deposit: " + fed );

    	   		int monthVal;

    	   		if (( monthVal = fed.getMonth()) != 3) continue;

    	    	// skip tax deposits when Fill Matched is selected that are not associated with a check settlement
				if ( formModel.isFillMatched() && ( fed.getSettlement() == null )) continue;

				int dayVal;
				String fmtAmtField1, fmtAmtField2;

				// Month 3 uses offsets 141/142. Day 1 gives f1_143/f1_144 and day 31 gives
				// f1_203/f1_204. The total goes to f1_205/f1_206, and the quarter total follows at
				// f1_207/f1_208.
				if (( dayVal = fed.getDay()) <= 8) {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day1-8_Month3[0].f1_" + ((dayVal << 1) + 141) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day1-8_Month3[0].f1_" + ((dayVal << 1) + 142) + "[0]";
				} else if (dayVal <= 16) {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day9-16_Month3[0].f1_" + ((dayVal << 1) + 141) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day9-16_Month3[0].f1_" + ((dayVal << 1) + 142) + "[0]";
				} else if (dayVal <= 24) {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day17-24_Month3[0].f1_" + ((dayVal << 1) + 141) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day17-24_Month3[0].f1_" + ((dayVal << 1) + 142) + "[0]";
				} else {
					fmtAmtField1 = "topmostSubform[0].Page1[0].Day25-31_Month3[0].f1_" + ((dayVal << 1) + 141) + "[0]";
					fmtAmtField2 = "topmostSubform[0].Page1[0].Day25-31_Month3[0].f1_" + ((dayVal << 1) + 142) + "[0]";
				}

				totAmt = totAmt.add( fed.getAmount());

				// write the tax amt field
				writeAmount( fed.getAmount(), fmtAmtField1, fmtAmtField2 );
	    	}

        	// show the total
        	writeAmount( totAmt, "topmostSubform[0].Page1[0].f1_205[0]", "topmostSubform[0].Page1[0].f1_206[0]" );

        	// save the tax liability
        	runningTotal = runningTotal.add( totAmt );

        	writeAmount( runningTotal, "topmostSubform[0].Page1[0].f1_207[0]", "topmostSubform[0].Page1[0].f1_208[0]" );

    		// flatten the form
    		if ( formModel.isFlattenedForm() ) acroForm.flatten();

        	// create the outdoc from the base
        	filledDocument = new PDDocument();

    		// add page 1 from base
        	filledDocument.addPage( documentCatalog.getPages().get( 0 ));
        	filledDocument.getDocumentCatalog().setAcroForm( acroForm ); // the saved form stays fillable

        	// The returned document holds only the template's first page. Flattening ran on the
        	// template, so flattened values are already part of that page.
        	pdfModel.setDocument( filledDocument );

		} catch ( InvalidPasswordException exception ) {
			logger.error("Exception Caught:", exception);
			UiService.alert("Error processing file", "Failed to open or fill document - F941SB.pdf");
		} catch ( IOException exception ) {
			logger.error("Exception Caught:", exception);
			UiService.alert("Error processing file", "Failed to open or fill document - F941SB.pdf");
		}

		// close the input stream from the resource
		try {
			// Runs whether or not filling succeeded.
			inputStream.close();
		} catch (IOException exception) {
			logger.error("Exception Caught:", exception);
		}

		return pdfModel;
	}

	/**
	 * Set the text appearance for a field, using the default font.
	 * 
	 * @param field The field to set
	 */
	private void applyTextAppearance(PDField field) {
		String dAValue;
		
		COSDictionary fieldDict = ( field ).getCOSObject();

		// set the font
		dAValue = "/" + fontResourceName + " 12 Tf 0 g";
	
		// Writes the DA directly into the field dictionary at 12 pt, replacing any DA the template
		// set.
		fieldDict.setString( COSName.DA, dAValue );
	}

	/**
	 * Write the amount to the two fields
	 * 
	 * @param amt The decimal formatted amount
	 * @param field1 The integral field
	 * @param field2 The fractional field
	 */
	private void writeAmount(Decimal amt, String field1, String field2) {
		// A null amount leaves both fields untouched.
		if ( amt == null ) return;

		logger.debug("amt={}, field1={}, field2={}", amt, field1, field2);

		// format the amt
		amt = amt.setScale(2, RoundingMode.HALF_UP);

		// For example, 1234.565 rounds to 1234.57 and splits into "1234" and "57". A zero total
		// still writes "0" and "00".
		String fmtAmt = amt.toString();

		// now format it
		String intPart, fracPart;
		int k;

		// A string with no decimal point is written with "00" as cents.
		if (( k = fmtAmt.indexOf(".")) < 0 ) {
			intPart = fmtAmt;
			fracPart = "00";
		} else {
			intPart = fmtAmt.substring(0, k );
			fracPart = fmtAmt.substring( k + 1 );
		}

		Object field = null;

		// Any failure is logged and dropped, and the form fill continues. A failure on the dollar
		// field also skips the cents field.
		try {
			// set the dollar part
			if (( field = acroForm.getField( field1 )) != null) {
				applyTextAppearance((PDField)field);

				// set the field value
				( (PDField)field).setValue( intPart );
			}

			// and set the cents part
			if (( field = acroForm.getField( field2 )) != null) {
				applyTextAppearance((PDField)field);

				// set the field value
				( (PDField)field).setValue( fracPart );
			}
		} catch (Exception exception) {
			logger.error("Exception Caught Setting field values:", exception);
		}
	}

}
