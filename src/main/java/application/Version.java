/*
 * Supplies the application name, version, build time and title from the main attributes of the JAR
 * manifest this class was loaded from. Each getter reads one key through readManifestAttribute. It
 * falls back to a fixed default, or to the current time for build time, when the key is absent,
 * when the code runs from a class directory, or when reading throws. Exceptions are logged, not
 * rethrown.
 */
package application;

import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import log.PrsLogger;

import util.Utils;

public class Version {
	private static PrsLogger logger = PrsLogger.getLogger(Version.class);

	// Read the manifest from the running JAR
    private static String readManifestAttribute(String key) throws Exception {
    	logger.info("URI=" + Version.class.getProtectionDomain().getCodeSource().getLocation().toURI());
     	
    	// The code source location is the JAR path when packaged and a directory when run from
    	// compiled classes; the directory case returns null, so callers use their defaults.
    	File jarFile = new File(Version.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    	if (jarFile.exists() && !jarFile.isDirectory()) {
    		JarFile jar = new JarFile(jarFile);            
            Manifest manifest = jar.getManifest();
            // The JAR is closed right after the manifest is taken; the attributes are then read
            // from the Manifest object.
            jar.close();
    		Attributes attributes = manifest.getMainAttributes();
    		logger.info(key + ":" + attributes.getValue(key));
    		return attributes.getValue(key);
    	}
        return null;
    }

    public String getAppName() {        
        String appName = null;
        try {
			appName = readManifestAttribute("AppName");
		} catch (Exception e) {
			logger.error("Exception retrieving app name", e);
		}
        
        if (appName != null) {
            return appName;
        } else {
        	return "Payroll4US YYYY";
        }
    }

    public String getAppVersion() {
        String appVersion = null;
        try {
        	appVersion = readManifestAttribute("AppVersion");
		} catch (Exception e) {
			logger.error("Exception retrieving app version", e);
		}
        
        if (appVersion == null) {
        	return "3.0.0";
        } else {
        	return appVersion;
        }
    }

    public String getAppBuildTime() {
        String buildTime = null;
        try {
        	buildTime = readManifestAttribute("AppBuildTime");
		} catch (Exception e) {
			logger.error("Exception retrieving app build time", e);
		}
        if (buildTime == null) {
        	// Falls back to the moment of the call, so without a manifest the reported build time
        	// changes on each call.
        	return Utils.getCurrentTime();
        } else {
        	return buildTime;
        }
    }
    
    public String getAppTitle() {
        String title = null;
        try {
        	title = readManifestAttribute("AppTitle");
		} catch (Exception e) {
			logger.error("Exception retrieving app title", e);
		}
        
        if (title == null) {
        	return "Payroll4US 2026";
        } else {
        	return title;
        }
    }
}
