/*
 * Fills the bundled quarterly 941 PDF form template from a FederalQuarterlyFormModel and hands
 * back a PdfModel holding the result. filloutForm loads the template through PdfModel, stores the
 * document, catalog and AcroForm in instance fields, then calls fillForm, which reads the model
 * and writes each value into form fields by their full field names. Once filling is done, the form
 * is optionally flattened, and the first three pages go into a new document that carries the same
 * AcroForm. The fields hold state for a single call, so fillForm relies on filloutForm having set
 * acroForm first, and each new call overwrites all four fields.
 */
package pdf.form.federal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import log.PrsLogger;

import math.Decimal;

import model.form.FederalQuarterlyFormModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

import view.UiService;

public class PdfFormFederalQuarterly941
{
    private static PrsLogger logger = PrsLogger.getLogger(PdfFormFederalQuarterly941.class);
    /**
     * The form as loaded from the template; its catalog supplies both the pages copied out and the
     * AcroForm that fillForm writes into.
     */
    private PDDocument document;
    /**
     * A new document built from pages of the template document; it replaces the template document
     * inside the returned PdfModel.
     */
    private PDDocument filledDocument;
    private PDDocumentCatalog documentCatalog;
    /**
     * Set in filloutForm before fillForm runs; every field lookup in fillForm goes through it.
     */
    private PDAcroForm acroForm;

    /**
     * Returns null if the PdfModel constructor throws. If a later step throws, the returned model
     * still holds the template document as it stood at that point, because setDocument is never
     * reached. Either way an alert is shown to the user.
     */
    public PdfModel filloutForm(FederalQuarterlyFormModel formModel)
    {
        PdfModel pdf = null;

        // The path is workspace dir, company name, "Forms", then "F941-" plus year, "-Q" and
        // quarter; quarter 2 gives a name ending in "-Q2.pdf". Here it is only written to the log.
        String outputFileName = UserSettings.getInstance().getWorkspaceDir()+ File.separator + formModel.getCompanyName() + File.separator + "Forms" + File.separator +
                                "F941-" + formModel.getYear() + "-Q" + formModel.getQuarter() + ".pdf";
        logger.info("filled out form file [" + outputFileName + "]");

        InputStream formStream = this.getClass().getResourceAsStream("/forms/federal/f941.pdf");

        try
        {
            pdf = new PdfModel(formStream);
            this.document = pdf.getDocument();
            documentCatalog = this.document.getDocumentCatalog();

            acroForm = documentCatalog.getAcroForm();
            // Filling must come before flattening and before pages are copied, so that the values
            // are in the fields that get flattened or carried over.
            fillForm(formModel);

            /**
             *
             * <p>check if a flattened form is requested. If so flatten the pdf acroform</p>
             *
             */
            if (formModel.isFlattenedForm())
                this.acroForm.flatten();

            /**
             *
             * <p>keep only the first three pages in the resulting document</p>
             *
             */
            filledDocument = new PDDocument();
            // Pages are taken by index 0, 1 and 2, so the template must have at least three pages;
            // any later pages are left out of the new document.
            filledDocument.addPage(documentCatalog.getPages().get(0));
            filledDocument.addPage(documentCatalog.getPages().get(1));
            filledDocument.addPage(documentCatalog.getPages().get(2));
            // The AcroForm from the template catalog is attached to the new document, which keeps
            // field definitions with the copied pages.
            filledDocument.getDocumentCatalog().setAcroForm(acroForm); // the saved form stays fillable

            pdf.setDocument(filledDocument);
        }
        catch (InvalidPasswordException e) {
            logger.error("Exception Caught:", e);
            UiService.alert("Error processing file", "Failed to open document - F941.pdf");
        }
        catch (IOException e) {
            logger.error("Exception Caught:", e);
            UiService.alert("Error processing file", "Failed to open document - F941.pdf");
        }

        // Runs whether or not loading and filling succeeded, since the catch blocks above do not
        // return.
        try {
            formStream.close();
        }
        catch (IOException e) {
            logger.error("Exception Caught:", e);
        }

        return pdf;
    }

    /**
     * Missing header fields on page 1 are skipped, but every later lookup is used directly, so a
     * field name absent from the template makes setValue throw NullPointerException. A checkbox
     * name that resolves to another field type throws ClassCastException. Neither is caught in
     * filloutForm, which handles only IOException.
     */
    private void fillForm(FederalQuarterlyFormModel  form) throws IOException
    {
        /**
         *
         * <p>Company EIN = FEIN * begining of the F941.pdf form
         *
         */
        String fein = form.getFein().replaceAll("\\D+", "");
        // The digit-only EIN is split at fixed positions: "12-3456789" becomes "123456789", giving
        // "12" for this field and "3456789" for the next. With fewer than nine digits, substring
        // throws StringIndexOutOfBoundsException.
        PDField field = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_1[0]");
        if (field != null)
            field.setValue(fein.substring(0,2));
        field = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_2[0]");
        if (field != null)
            field.setValue(fein.substring(2,9));

        /**
         *
         * <p>Report for quarter check box, only for quarters 1 - 4</p>
         *
         */
        int quarter = form.getQuarter();
        // The single & evaluates both comparisons, but the result matches &&. The index is quarter
        // minus one, so quarter 3 checks c1_1[2].
        if (quarter > 0 & quarter < 5)
        {
            PDField quarterBox = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].ReportForQuarter[0].c1_1["+(quarter-1)+"]");
            if (quarterBox instanceof PDCheckBox)
                ((PDCheckBox) quarterBox).check();
        }
        field = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_3[0]");
        if (field != null)
            field.setValue(form.getCompanyName());
        field = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_5[0]");
        if (field != null)
            field.setValue(form.getAddress1());
        field = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_6[0]");
        if (field != null)
            field.setValue(form.getCity());
        field = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_7[0]");
        if (field != null)
            field.setValue(form.getState());
        field = this.acroForm.getField("topmostSubform[0].Page1[0].Header[0].EntityArea[0].f1_8[0]");
        if (field != null)
            field.setValue(form.getZipCode());

        // From here on, each money amount fills two adjacent fields: Utils.IntegerPartString for
        // the first, and Utils.DecimalPartString followed by two spaces for the second.
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_12[0]").setValue("" + form.getTotalEmployees());
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_13[0]").setValue(Utils.IntegerPartString(form.getWages()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_14[0]").setValue(Utils.DecimalPartString(form.getWages()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_15[0]").setValue(Utils.IntegerPartString(form.getFederalWithheld()));

        this.acroForm.getField("topmostSubform[0].Page1[0].f1_16[0]").setValue(Utils.DecimalPartString(form.getFederalWithheld()) + "  ");

        this.acroForm.getField("topmostSubform[0].Page1[0].f1_17[0]").setValue(Utils.IntegerPartString(form.getSsWages()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_18[0]").setValue(Utils.DecimalPartString(form.getSsWages()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_19[0]").setValue(Utils.IntegerPartString(form.getSsWagesWithheld()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_20[0]").setValue(Utils.DecimalPartString(form.getSsWagesWithheld()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_21[0]").setValue(Utils.IntegerPartString(form.getSsTips()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_22[0]").setValue(Utils.DecimalPartString(form.getSsTips()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_23[0]").setValue(Utils.IntegerPartString(form.getSsTipsWithheld()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_24[0]").setValue(Utils.DecimalPartString(form.getSsTipsWithheld()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_25[0]").setValue(Utils.IntegerPartString(form.getMedicareWages()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_26[0]").setValue(Utils.DecimalPartString(form.getMedicareWages()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_27[0]").setValue(Utils.IntegerPartString(form.getMedicareWagesWithheld()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_28[0]").setValue(Utils.DecimalPartString(form.getMedicareWagesWithheld()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_29[0]").setValue(Utils.IntegerPartString(form.getMedicareExcessWages()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_30[0]").setValue(Utils.DecimalPartString(form.getMedicareExcessWages()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_31[0]").setValue(Utils.IntegerPartString(form.getMedicareExcessWagesWithheld()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_32[0]").setValue(Utils.DecimalPartString(form.getMedicareExcessWagesWithheld()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_33[0]").setValue(Utils.IntegerPartString(form.getSsMcWithheld()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_34[0]").setValue(Utils.DecimalPartString(form.getSsMcWithheld()) + "  ");

        this.acroForm.getField("topmostSubform[0].Page1[0].f1_37[0]").setValue(Utils.IntegerPartString(form.getTotalTaxBeforeAdjustment()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_38[0]").setValue(Utils.DecimalPartString(form.getTotalTaxBeforeAdjustment()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_39[0]").setValue(Utils.IntegerPartString(form.getAdjustment()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_40[0]").setValue(Utils.DecimalPartString(form.getAdjustment()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_41[0]").setValue(Utils.IntegerPartString(form.getSickPayAdjustment()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_42[0]").setValue(Utils.DecimalPartString(form.getSickPayAdjustment()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_43[0]").setValue(Utils.IntegerPartString(form.getTipsAdjustment()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_44[0]").setValue(Utils.DecimalPartString(form.getTipsAdjustment()) + "  ");
        // Total tax after adjustment is written twice on page 1, to the f1_45/f1_46 pair and again
        // to the f1_49/f1_50 pair.
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_45[0]").setValue(Utils.IntegerPartString(form.getTotalTaxAfterAdjustment()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_46[0]").setValue(Utils.DecimalPartString(form.getTotalTaxAfterAdjustment()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_49[0]").setValue(Utils.IntegerPartString(form.getTotalTaxAfterAdjustment()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_50[0]").setValue(Utils.DecimalPartString(form.getTotalTaxAfterAdjustment()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_51[0]").setValue(Utils.IntegerPartString(form.getTotalDeposit()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_52[0]").setValue(Utils.DecimalPartString(form.getTotalDeposit()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_53[0]").setValue(Utils.IntegerPartString(form.getBalanceDue()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_54[0]").setValue(Utils.DecimalPartString(form.getBalanceDue()) + "  ");
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_55[0]").setValue(Utils.IntegerPartString(form.getOverpayment()));
        this.acroForm.getField("topmostSubform[0].Page1[0].f1_56[0]").setValue(Utils.DecimalPartString(form.getOverpayment()) + "  ");

        // Option 0 checks c1_4[0] and option 1 checks c1_4[1]. Any other value leaves both boxes
        // unchecked.
        if (form.getOverpaymentRefundOption() == 0)
            ((PDCheckBox) this.acroForm.getField("topmostSubform[0].Page1[0].c1_4[0]")).check();
        else if (form.getOverpaymentRefundOption() == 1)
            ((PDCheckBox) this.acroForm.getField("topmostSubform[0].Page1[0].c1_4[1]")).check();

        /**
         *
         * <p>Company Name at top of page 2</p>
         *
         */
        this.acroForm.getField("topmostSubform[0].Page2[0].Name_ReadOrder[0].f1_3[0]").setValue(form.getCompanyName());

        /**
         *
         * <p>FEIN * begining of page 2</p>
         *
         */
        String[] fein1 = form.getFein().split("-");
        // When the stored EIN contains a hyphen, the text before and after the first hyphen is
        // used as given. "12-3456789" yields "12" and "3456789". Without a hyphen the split has
        // length 1, so the digit string is cut at positions 2 and 9 as on page 1. Here that cut is
        // not guarded by a null check.
        this.acroForm.getField("topmostSubform[0].Page2[0].EIN_Number[0].f1_1[0]").setValue(fein1.length > 1 ? fein1[0] : fein.substring(0,2));
        this.acroForm.getField("topmostSubform[0].Page2[0].EIN_Number[0].f1_2[0]").setValue(fein1.length > 1 ? fein1[1] : fein.substring(2,9));

        /**
         *
         * <p> Deposit Frequency check box * begining of page 2. Values outside 0 - 2 fall back to 1 </p>
         *
         */
        int frequency = form.getDepositFrequency().ordinal();
        // An enum ordinal is never negative, so only ordinals above 2 are remapped. A fourth
        // constant with ordinal 3 would check c2_1[1] and be treated as frequency 1. A null
        // deposit frequency throws NullPointerException at ordinal().
        if (frequency < 0 || frequency > 2)
            frequency = 1;
        ((PDCheckBox) this.acroForm.getField("topmostSubform[0].Page2[0].c2_1["+frequency+"]")).check();
        // Monthly amounts and the quarter total go on page 2 only for frequency 1; frequencies 0
        // and 2 leave these fields as they are in the template.
        if (frequency == 1 )
        {
            this.acroForm.getField("topmostSubform[0].Page2[0].f2_1[0]").setValue(Utils.IntegerPartString(form.getWagesWithheldMonth1()));
            this.acroForm.getField("topmostSubform[0].Page2[0].f2_2[0]").setValue(Utils.DecimalPartString(form.getWagesWithheldMonth1()) + "  ");
            this.acroForm.getField("topmostSubform[0].Page2[0].f2_3[0]").setValue(Utils.IntegerPartString(form.getWagesWithheldMonth2()));
            this.acroForm.getField("topmostSubform[0].Page2[0].f2_4[0]").setValue(Utils.DecimalPartString(form.getWagesWithheldMonth2()) + "  ");
            this.acroForm.getField("topmostSubform[0].Page2[0].f2_5[0]").setValue(Utils.IntegerPartString(form.getWagesWithheldMonth3()));
            this.acroForm.getField("topmostSubform[0].Page2[0].f2_6[0]").setValue(Utils.DecimalPartString(form.getWagesWithheldMonth3()) + "  ");

            /**
             *
             * <p> total tax after adjustment for the quarter </p>
             *
             */
            this.acroForm.getField("topmostSubform[0].Page2[0].f2_7[0]").setValue(Utils.IntegerPartString(form.getTotalTaxAfterAdjustment()));
            // The same total tax after adjustment written on page 1 is repeated here as the total
            // for the three months.
            this.acroForm.getField("topmostSubform[0].Page2[0].f2_8[0]").setValue(Utils.DecimalPartString(form.getTotalTaxAfterAdjustment()) + "  ");
        }

        /**
         *
         * <p> Check box c2_4[1] on page 2 is always checked</p>
         *
         */
        ((PDCheckBox) this.acroForm.getField("topmostSubform[0].Page2[0].c2_4[1]" )).check();

        /**
         *
         * <p> Name and title on page 2</p>
         *
         */
        this.acroForm.getField("topmostSubform[0].Page2[0].f2_13[0]").setValue(form.getYourName());
        // Values are passed straight from the model with no null check or formatting.
        this.acroForm.getField("topmostSubform[0].Page2[0].f2_14[0]").setValue(form.getYourTitle());


        /** ==========================================================================
         * ====                          page 3                                   =====
         *  ========================================================================== */


        /**
         *
         * <p>FEIN * page 3</p>
         *
         */
        String[] fein2 = form.getFein().split("-");
        // Uses the same hyphen-or-digits rule as page 2, with its own split of the EIN string.
        this.acroForm.getField("topmostSubform[0].Page3[0].EIN_Number[0].f1_1[0]").setValue(fein2.length > 1 ? fein2[0] : fein.substring(0,2));
        this.acroForm.getField("topmostSubform[0].Page3[0].EIN_Number[0].f1_2[0]").setValue(fein2.length > 1 ? fein2[1] : fein.substring(2,9));

        /**
         *
         * <p>Balance Due</p>
         *
         */

        Decimal balanceDue = form.getBalanceDue();
        // Balance due goes on page 3 only when Utils.isEmpty does not report it empty and it
        // compares above Decimal.ZERO. A zero or negative balance leaves f4_2 and f4_3 blank,
        // while page 1 still gets the value.
        if (!Utils.isEmpty(balanceDue) && balanceDue.compareTo(Decimal.ZERO)>0)
        {
            this.acroForm.getField("topmostSubform[0].Page3[0].f4_2[0]").setValue(Utils.IntegerPartString(balanceDue));
            this.acroForm.getField("topmostSubform[0].Page3[0].f4_3[0]").setValue(Utils.DecimalPartString(balanceDue) + "  ");
        }

        /**
         *
         * <p>Tax Period check box * page 3</p>
         *
         */
        quarter = form.getQuarter();
        // Same quarter-to-index mapping as page 1: quarter 1 checks c4_1[0], and values outside 1
        // to 4 check no box.
        if (quarter > 0 & quarter < 5)
            ((PDCheckBox) this.acroForm.getField("topmostSubform[0].Page3[0].Line3_ReadOrder[0].c4_1[" +(quarter-1)+ "]")).check();

        /**
         *
         * <p>Company Name * page 3</p>
         *
         */
        this.acroForm.getField("topmostSubform[0].Page3[0].f1_3[0]").setValue(form.getCompanyName());

        /**
         *
         * <p>Address - Street and City * page 3</p>
         *
         */
        this.acroForm.getField("topmostSubform[0].Page3[0].f4_5[0]").setValue(form.getAddress1());
        // City, state and ZIP share one field: the city, a comma and a space, the state, a space,
        // then the ZIP code.
        this.acroForm.getField("topmostSubform[0].Page3[0].f4_6[0]").setValue(form.getCity() + ", " + form.getState() + " " + form.getZipCode());
    }
}
