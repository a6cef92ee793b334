/*
 * Stores a per-company paycheck layout under the workspace and applies it to the check items of a
 * PDF paycheck. The layout holds the coordinates of every printed element plus bank, fractional,
 * routing and account strings. readPaycheckTemplateObj first tries Java object deserialization and
 * falls back to the JSON reader when the file is not an object stream, while readPaycheckTemplate
 * reads JSON only. When no file exists, both readers build the top-of-page default, pass it to the
 * JSON writer and return it. Both save methods write only models flagged unsaved and clear the
 * flag after a successful write. setCHKITEM combines employee, paycheck, GLB.COMPANY and template
 * data into text, fonts and positions on the static CHKITEM entries, so each call overwrites the
 * values left by the previous one.
 */
package model;

import entity.CompanyDao;
import entity.EmployeeDao;
import entity.PaycheckDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

import log.PrsLogger;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;

import pdf.CHKITEM;

import util.JsonParser;
import util.NumberToWords;
import util.UserSettings;
import util.Utils;

public class PaycheckTemplateHelper {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PaycheckTemplateHelper instance = null;
    private static PrsLogger logger = PrsLogger.getLogger(PaycheckTemplateHelper.class);

    private PaycheckTemplateHelper() {}

    public static PaycheckTemplateHelper getInstance() {
        if (instance == null) {
            instance = new PaycheckTemplateHelper();
        }
        return instance;
    }

    /**
     * The company name is a path segment, so each company gets its own file:
     * workspace/companyName/Payroll/paycheck_template.json. Both readers and both writers use this
     * one path, whichever format they handle.
     */
    public String getPaycheckTemplateFileName() {
        String dir = UserSettings.getInstance().getWorkspaceDir();
        return dir + File.separator + GLB.COMPANY.getCompanyName()
                + File.separator + "Payroll" + File.separator + "paycheck_template.json";
    }

    /**
     * The parent of the template file; the save methods create it on demand before opening the
     * file.
     */
    public String getPaycheckTemplateDir() {
        String dir = UserSettings.getInstance().getWorkspaceDir();
        return dir + File.separator + GLB.COMPANY.getCompanyName()
                + File.separator + "Payroll";
    }

    /**
     * isFile is false when nothing exists at the path and also when a directory is there, and
     * either case sends the readers to the default template.
     */
    public boolean isPaycheckTemplateExist() {
        File file = new File(getPaycheckTemplateFileName());
        return file.isFile();
    }

    public PaycheckTemplateModel readPaycheckTemplateObj() {
        if (!isPaycheckTemplateExist()) {
            // The default goes to the JSON writer, so anything written here is JSON, which the
            // StreamCorruptedException branch below reads on later calls.
            PaycheckTemplateModel template = createDefaultTemplateTop();
            savePaycheckTemplate(template);
            return template;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getPaycheckTemplateFileName()))) {
            PaycheckTemplateModel ret = (PaycheckTemplateModel) ois.readObject();
            // The loaded model matches what is on disk, so the dirty flag is cleared; a save right
            // after loading is then skipped instead of rewriting an unchanged file.
            ret.setUnsaved(false);
            return ret;
        } catch (StreamCorruptedException e) {
            // not an object stream; the file holds the JSON form
            return readPaycheckTemplate();
        } catch (IOException | ClassNotFoundException e) {
            // Read or class-resolution failures are printed and reported to the caller as null
            // rather than thrown.
            e.printStackTrace();
            return null;
        }
    }

    public boolean savePaycheckTemplateObj(PaycheckTemplateModel checkTemplate) {
        // A false result means either there was nothing to save or the write below failed; callers
        // cannot tell these apart from the return value.
        if (checkTemplate==null || !checkTemplate.isUnsaved()) {
            logger.info("Nothing to save - null or unchanged template");
            return false;
        }
        File dir = new File(getPaycheckTemplateDir());
        // Creates the company and Payroll folders when missing so the FileOutputStream can open
        // the file.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getPaycheckTemplateFileName()))) {
            oos.writeObject(checkTemplate);
            // Reached only if writeObject did not throw, so a failed write leaves the model marked
            // unsaved and a later save retries it.
            checkTemplate.setUnsaved(false);
            return true;
        } catch (IOException e) {
            logger.error("Error writing paycheck template to file: ", e);
            return false;
        }
    }

    public PaycheckTemplateModel readPaycheckTemplate() {
        if (!isPaycheckTemplateExist()) {
            PaycheckTemplateModel template = createDefaultTemplateTop();
            savePaycheckTemplate(template);
            return template;
        }
        try {
            // fromJson is given the file name, and its result may be null; the dirty flag is
            // cleared only for a non-null model.
            PaycheckTemplateModel ret = JsonParser.fromJson(getPaycheckTemplateFileName(), PaycheckTemplateModel.class);
            if (ret != null) {
                ret.setUnsaved(false);
            }
            return ret;
        } catch(Exception e) {
            logger.error("Exception Caught reading paycheck template:", e);
            return null;
        }
    }

    public boolean savePaycheckTemplate(PaycheckTemplateModel template) {
        if (template == null || !template.isUnsaved()) {
            logger.info("Nothing to save - null or unchanged template");
            return false;
        }
        File dir = new File(getPaycheckTemplateDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The false append flag truncates the file, replacing any earlier content, including an
        // object-stream version.
        try (FileWriter fw = new FileWriter(getPaycheckTemplateFileName(), false)) {
            fw.write(JsonParser.toJson(template));
            template.setUnsaved(false);
            return true;
        } catch (Exception e) {
            logger.error("Error writing paycheck template to file: ", e);
            return false;
        }
    }

    /**
     * Default layout for a check printed at the top of the page. The Y values here are exactly 540
     * higher than those in createDefaultTemplateBottom, while every X value, the signature size
     * and the four strings are the same, so the two layouts describe the same check shifted
     * vertically.
     */
    public PaycheckTemplateModel createDefaultTemplateTop() {
        PaycheckTemplateModel ret = new PaycheckTemplateModel();

        ret.setAmtLineWidth(500f);
        ret.setPayDateX(501f);
        ret.setPayDateY(725f);
        ret.setNameX(84f);
        ret.setNameY(690f);
        ret.setNetPayX(490f);
        ret.setNetPayY(692f);
        ret.setDollarSignX(479f);
        ret.setDollarSignY(692f);
        ret.setAmtLineX(35f);
        ret.setAmtLineY(667f);
        ret.setDollarsX(542f);
        ret.setDollarsY(667f);
        ret.setAddressX(70f);
        ret.setAddressY(640f);
        ret.setPayPeriodX(81.5f);
        ret.setPayPeriodY(579.5f);
        ret.setSignatureFileName(null); // default no signature
        ret.setPosition("top");
        ret.setSignatureX(450f);
        ret.setSignatureY(600f);
        ret.setSignatureHeight(28f);
        ret.setSignatureWidth(76f);
        ret.setBankX(378f);
        ret.setBankY(761f);
        ret.setFractionalX(389f);
        ret.setFractionalY(754f);
        ret.setCheckNoX(560f);
        ret.setCheckNoY(757f);
        ret.setMicrX(9f);
        ret.setMicrY(561f);
        ret.setPayerX(119f);
        ret.setPayerY(755f);
        ret.setPayerAddrX(125f);
        ret.setPayerAddrY(746f);
        ret.setPayToTheOrderX(26f);
        ret.setPayToTheOrderY(695f);
        ret.setVoidLineX(453f);
        ret.setVoidLineY(640f);
        ret.setSignLineX(445f);
        ret.setSignLineY(594f);
        ret.setMemoX(41.5f);
        ret.setMemoY(579.5f);
        ret.setBank("BANK OF AMERICA");
        ret.setFractional("xx-xx/xxx");
        ret.setAccountNo("1234567890");
        ret.setRoutingNo("026009593");
        return ret;
    }

    /**
     * Same layout as the top default moved down by 540 on every Y: for example, payDateY 725
     * becomes 185, micrY 561 becomes 21, and bankY 761 becomes 221.
     */
    public PaycheckTemplateModel createDefaultTemplateBottom() {
        PaycheckTemplateModel ret = new PaycheckTemplateModel();

        ret.setAmtLineWidth(500f);
        ret.setPayDateX(501f);
        ret.setPayDateY(185f);
        ret.setNameX(84f);
        ret.setNameY(150f);
        ret.setNetPayX(490f);
        ret.setNetPayY(152f);
        ret.setDollarSignX(479f);
        ret.setDollarSignY(152f);
        ret.setAmtLineX(35f);
        ret.setAmtLineY(127f);
        ret.setDollarsX(542f);
        ret.setDollarsY(127f);
        ret.setAddressX(70f);
        ret.setAddressY(100f);
        ret.setPayPeriodX(81.5f);
        ret.setPayPeriodY(39.5f);
        ret.setSignatureFileName(null); // default no signature
        ret.setPosition("bottom");
        ret.setSignatureX(450f);
        ret.setSignatureY(60f);
        ret.setSignatureHeight(28f);
        ret.setSignatureWidth(76f);
        ret.setBankX(378f);
        ret.setBankY(221f);
        ret.setFractionalX(389f);
        ret.setFractionalY(214f);
        ret.setCheckNoX(560f);
        ret.setCheckNoY(217f);
        ret.setMicrX(9f);
        ret.setMicrY(21f);
        ret.setPayerX(119f);
        ret.setPayerY(215f);
        ret.setPayerAddrX(125f);
        ret.setPayerAddrY(206f);
        ret.setPayToTheOrderX(26f);
        ret.setPayToTheOrderY(155f);
        ret.setVoidLineX(453f);
        ret.setVoidLineY(100f);
        ret.setSignLineX(445f);
        ret.setSignLineY(54f);
        ret.setMemoX(41.5f);
        ret.setMemoY(39.5f);
        ret.setBank("BANK OF AMERICA");
        ret.setFractional("xx-xx/xxx");
        ret.setAccountNo("1234567890");
        ret.setRoutingNo("026009593");
        return ret;
    }

    /**
     * Must run before the document is drawn from CHKITEM, because every item's text, font and
     * position come from this call. Company data comes from GLB.COMPANY, and all coordinates come
     * from the template.
     */
    public void setCHKITEM(PaycheckTemplateModel template, EmployeeDao employee, PaycheckDao paycheckDao, PDDocument doc) throws IOException {
        CompanyDao companyDao = GLB.COMPANY;

        PDType1Font courierFont = PDType1Font.COURIER;
        // The MICR TrueType font is loaded from the classpath into this document with WinAnsi
        // encoding on every call, and it is used only for the MICR line at the end.
        PDTrueTypeFont paycheckFont = PDTrueTypeFont.load(doc, this.getClass().getResourceAsStream("/fonts/MICR-Payroll4US.ttf"), Encoding.getInstance(COSName.WIN_ANSI_ENCODING));

        // Four-line payee address; the two street lines go through Utils.show, while the city line
        // is joined from its parts directly.
        CHKITEM.ADDRESS.setText(List.of(
                employee.getFirstName() + ' ' + employee.getLastName(),
                Utils.show(employee.getAddress1()),
                Utils.show(employee.getAddress2()),
                employee.getCity() + ", " + employee.getState() + ' ' + employee.getZipCode()));
        CHKITEM.ADDRESS.setPos(template.getAddressX(), template.getAddressY());

        // format amount in words, for instance: 3017.49 => 3017 and 49/100
        String numberStr = paycheckDao.getNetPay().toString();
        // Trace for a net pay that prints as "3017.49": parts becomes ["3017", "49"], whole is
        // 3017, cents is "49", and the line reads words for 3017 plus " and 49/100". The whole
        // part goes through Integer.parseInt, so it must fit in an int.
        String [] parts = numberStr.split("\\.");
        int whole = (parts[0] == null || parts[0].isEmpty()) ? 0 : Integer.parseInt(parts[0]);
        // A value with no decimal point, such as "3017", splits into one part, so cents falls back
        // to "00".
        String cents = (parts.length == 1 || parts[1].isEmpty()) ? "00" : parts[1];
        String amtInWords = NumberToWords.getWords(whole) + " and " + cents+"/100";
        logger.debug("netpay line="+amtInWords);
        // Next, set the line
        CHKITEM.AMTLINE.setText(amtInWords.substring(0,1).toUpperCase() + amtInWords.substring(1), template.getAmtLineWidth());
        CHKITEM.AMTLINE.setPos(template.getAmtLineX(), template.getAmtLineY());

        CHKITEM.NAME.setFont(PDType1Font.HELVETICA_BOLD, 9);
        CHKITEM.NAME.setText(employee.getFirstName() + ' ' + employee.getLastName());
        CHKITEM.NAME.setPos(template.getNameX(), template.getNameY());

        CHKITEM.NETPAY.setFont(PDType1Font.HELVETICA_BOLD, 9);
        // The amount is prefixed with two asterisks, so 3017.49 prints as "**3017.49".
        CHKITEM.NETPAY.setText("**" + paycheckDao.getNetPay());
        CHKITEM.NETPAY.setPos(template.getNetPayX(), template.getNetPayY());

        CHKITEM.DOLLARSIGN.setFont(PDType1Font.HELVETICA_BOLD, 10);
        CHKITEM.DOLLARSIGN.setText("$");
        CHKITEM.DOLLARSIGN.setPos(template.getDollarSignX(), template.getDollarSignY());

        CHKITEM.DOLLARS.setFont(PDType1Font.HELVETICA_BOLD, 9);
        CHKITEM.DOLLARS.setText("DOLLARS");
        CHKITEM.DOLLARS.setPos(template.getDollarsX(), template.getDollarsY());
        CHKITEM.PAYDATE.setText(Utils.localDateToString(paycheckDao.getPayDate()));
        CHKITEM.PAYDATE.setPos(template.getPayDateX(), template.getPayDateY());

        CHKITEM.PAYPERIOD.setText("Pay Period: " + paycheckDao.getBeginDate() + " - " + paycheckDao.getEndDate());
        CHKITEM.PAYPERIOD.setPos(template.getPayPeriodX(), template.getPayPeriodY());

        CHKITEM.SIGNATURE.setPos(template.getSignatureX(), template.getSignatureY());
        // The rectangle grows the signature box by the item's padding on every side. With the top
        // defaults and a padding of 2, it starts at (448, 598) and measures 80 by 32.
        CHKITEM.SIGNATURE.setRect(
                template.getSignatureX() - CHKITEM.SIGNATURE.padding,
                template.getSignatureY() - CHKITEM.SIGNATURE.padding,
                template.getSignatureWidth() + 2f* CHKITEM.SIGNATURE.padding,
                template.getSignatureHeight() + 2f* CHKITEM.SIGNATURE.padding);

        CHKITEM.PAYER.setFont(PDType1Font.HELVETICA_BOLD, 10);
        CHKITEM.PAYER.setText(companyDao.getCompanyName());
        CHKITEM.PAYER.setPos(template.getPayerX(), template.getPayerY());

        CHKITEM.PAYERADDR.setFont(PDType1Font.HELVETICA, 8.5f);
        // Payer block of four lines: two street lines, the city, state and ZIP line, and the phone
        // number formatted for display.
        CHKITEM.PAYERADDR.setText(List.of(
                Utils.show(companyDao.getAddress1()),
                Utils.show(companyDao.getAddress2()),
                companyDao.getCity() + ", " + companyDao.getState() + ' ' + companyDao.getZipCode(),
                Utils.formatPhoneForDisplay(companyDao.getPhoneNumber())));
        CHKITEM.PAYERADDR.setPos(template.getPayerAddrX(), template.getPayerAddrY());

        CHKITEM.BANK.setFont(PDType1Font.HELVETICA_BOLD, 8);
        CHKITEM.BANK.setText(template.getBank());
        CHKITEM.BANK.setPos(template.getBankX(), template.getBankY());

        CHKITEM.FRACTIONAL.setFont(PDType1Font.HELVETICA, 8);
        CHKITEM.FRACTIONAL.setText(template.getFractional());
        CHKITEM.FRACTIONAL.setPos(template.getFractionalX(), template.getFractionalY());

        CHKITEM.PAYTOTHEORDER.setFont(PDType1Font.HELVETICA, 8.6f);
        CHKITEM.PAYTOTHEORDER.setText(List.of("PAY TO THE", "ORDER  OF"));
        CHKITEM.PAYTOTHEORDER.setPos(template.getPayToTheOrderX(), template.getPayToTheOrderY());

        CHKITEM.VOIDLINE.setFont(PDType1Font.HELVETICA_BOLD, 7);
        CHKITEM.VOIDLINE.setText("VOID AFTER 90 DAYS");
        CHKITEM.VOIDLINE.setPos(template.getVoidLineX(), template.getVoidLineY());

        CHKITEM.SIGNLINE.setFont(PDType1Font.HELVETICA, 5.5f);
        CHKITEM.SIGNLINE.setText("AUTHORIZED SIGNATURE");
        CHKITEM.SIGNLINE.setPos(template.getSignLineX(), template.getSignLineY());

        CHKITEM.MEMO.setFont(PDType1Font.HELVETICA, 8.5f);
        CHKITEM.MEMO.setText("MEMO");
        CHKITEM.MEMO.setPos(template.getMemoX(), template.getMemoY());

        CHKITEM.CHECKNO.setFont(PDType1Font.HELVETICA_BOLD, 13);
        // String concatenation turns the numeric check number into the printed text.
        CHKITEM.CHECKNO.setText("" + paycheckDao.getCheckNumber());
        CHKITEM.CHECKNO.setPos(template.getCheckNoX(), template.getCheckNoY());

        String checkNo = String.valueOf(paycheckDao.getCheckNumber());
        // With check number 1001 and the default routing and account strings, this yields thirteen
        // spaces followed by "C001001C A026009593A 1234567890C". The letters A and C are part of
        // the text drawn in the MICR font loaded above.
        String MICR = "             C00" + checkNo + "C A" + template.getRoutingNo() + "A " + template.getAccountNo() + "C";
        CHKITEM.MICR.setText(MICR);
        // The font is set after the text; the MICR item is the only one using the loaded TrueType
        // font.
        CHKITEM.MICR.setFont(paycheckFont, 10);
        CHKITEM.MICR.setPos(template.getMicrX(), template.getMicrY());
    }


}
