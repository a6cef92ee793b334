package timesheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import log.PrsLogger;

import model.GLB;

import util.JsonParser;
import util.UserSettings;

public class TimeSheetHelper {
	private static TimeSheetHelper instance = null;	// singleton instance

	private static PrsLogger logger = PrsLogger.getLogger(TimeSheetHelper.class);

	
	private TimeSheetHelper() {
	}

	/**
	 * getInstance - singleton instantiator
	 * 
	 * @return - singleton instance
	 */
	public static TimeSheetHelper getInstance() {
		if (instance == null) {
			instance = new TimeSheetHelper();
		}

		return instance;
	}
	
	
	/**
	 * getTimeSheetTemplateFileName -- get time sheet template file name
	 * 
	 * @return - full path of the template file
	 */
	public String getTimeSheetTemplateFileName() {
		// Workspace/company/Payroll/time_sheet_template.json. It must stay inside
		// getTimeSheetTemplateDir(), the folder the save methods create.
		return UserSettings.getInstance().getWorkspaceDir()
				+ File.separator
				+ GLB.COMPANY.getCompanyName()
				+ File.separator + "Payroll" + File.separator
				+ "time_sheet_template.json";
	}
	/**
	 * getTimeSheetTemplateDir -- get time sheet template directory
	 * 
	 * @return - full path of the template directory
	 */
	public String getTimeSheetTemplateDir() {
		return UserSettings.getInstance().getWorkspaceDir()
				+ File.separator
				+ GLB.COMPANY.getCompanyName()
				+ File.separator + "Payroll";
	}

	
	
	/**
	 * isTimeSheetTemplateExist -- check if time sheet template file exists
	 * 
	 * @return - true if the template file exists
	 */
	public boolean isTimeSheetTemplateExist() {
		// Uses isFile(), so a directory with this name counts as absent.
		return new File(getTimeSheetTemplateFileName()).isFile();
	}

	
	/**
	 * readTimeSheetTemplateObject -- read time sheet template from file as object
	 * 
	 * @return - template object or null if error
	 */
	public TimeSheetTemplate readTimeSheetTemplateObject() {
		if( !isTimeSheetTemplateExist() ) 
			return null;
		
		// Reads the same file name as the JSON reader but expects Java serialization. A JSON file
		// throws here, gets logged, and null is returned.
		try (ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream( getTimeSheetTemplateFileName() ))) {     

			TimeSheetTemplate tst = (TimeSheetTemplate)inputStream.readObject();
        	// The flag is cleared after validateTemplate(), so a freshly loaded template always
        	// starts as saved.
        	if( tst != null ) {
				tst.validateTemplate();
				tst.setUnsaved(false);		// template matches saved file
			}
			return tst;
        } catch ( Exception e) {
        	logger.error("Exception Caught:", e, new Object[0]);
        }
		return null;
	}

	
	
	/**
	 * saveTimeSheetTemplateObject -- write time sheet template to object file
	 * 
	 * @param tst
	 * @return - true if the template was written
	 */
	public boolean saveTimeSheetTemplateObject( TimeSheetTemplate tst ) {
		// Returns false both for a skipped template and for a write error.
		if( tst == null || !tst.isUnsaved() ) {		// unchanged, not saved
			logger.info("Nothing to save - null or unchanged template", new Object[0]);
			return false;
		}

		File templateDir;
		// If mkdirs() fails, opening the file below throws IOException and the method returns
		// false.
		if( !(templateDir = new File( getTimeSheetTemplateDir() )).exists() )
			templateDir.mkdirs();
		
		try (ObjectOutputStream objectStream = new ObjectOutputStream(new FileOutputStream( getTimeSheetTemplateFileName() ))) {     
            objectStream.writeObject(tst);
            // Cleared only after writeObject succeeds, so a failed write leaves the template
            // marked unsaved.
            tst.setUnsaved(false);		// reset "changed" flag on save
		} catch (IOException ex) {
		    logger.error("Error writing time sheet template to file: ", ex, new Object[0]);
		    return false;
		}		
		
		return true;
	}
	
	
	/**
	 * readTimeSheetTemplate -- read time sheet template from file
	 * 
	 * @return - template object or null if error
	 */
	public TimeSheetTemplate readTimeSheetTemplate() {
		if( !isTimeSheetTemplateExist() ) 
			return null;
		
        try {     
        	// Any parse or validation exception is logged and gives null, the same as a missing
        	// file.
        	TimeSheetTemplate tst = JsonParser.fromJson( getTimeSheetTemplateFileName(), TimeSheetTemplate.class);
        	if( tst != null ) {
				tst.validateTemplate();
				tst.setUnsaved(false);		// template matches saved file
			}
			return tst;
        } catch ( Exception e) {
        	logger.error("Exception Caught:", e, new Object[0]);
        }
		return null;
	}
	
	
	/**
	 * saveTimeSheetTemplate -- write time sheet template to json file
	 * 
	 * @param tst
	 * @return - true if the template was written
	 */
	public boolean saveTimeSheetTemplate( TimeSheetTemplate tst ) {
		if( tst == null || !tst.isUnsaved() ) {		// unchanged, not saved
			logger.info("Nothing to save - null or unchanged template", new Object[0]);
			return false;
		}

		File templateDir;
		if( !(templateDir = new File( getTimeSheetTemplateDir() )).exists() )
			templateDir.mkdirs();
		
		// Overwrites any existing template file.
		try (FileWriter fw = new FileWriter(getTimeSheetTemplateFileName(), false)) {		// not append
			// toJson runs inside the try, so its failures are logged, return false, and leave the
			// template marked unsaved.
			fw.write(JsonParser.toJson(tst));
			tst.setUnsaved(false);		// reset "changed" flag on save
		} catch (Exception ex) {
		    logger.error("Error writing time sheet template to file: ", ex, new Object[0]);
		    return false;
		}		
		
		return true;
	}
	
}
