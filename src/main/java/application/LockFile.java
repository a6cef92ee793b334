package application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import log.PrsLogger;

import util.UserSettings;
import util.Utils;

/**
 * Single-instance guard: a "prs.anchor" file in the workspace directory holds "pid|start instant"
 * of the running program.
 */
public class LockFile {
	private static PrsLogger logger = PrsLogger.getLogger(LockFile.class);
	private static Path lockFilePath = null;
	
	/**
	 * Caches the path after the first success. A null result is not cached, so calls made before
	 * setup creates the workspace can succeed later.
	 */
	private static Path resolveLockFilePath() {
		if (lockFilePath != null) {
			return lockFilePath;			
		}
		String workspaceDir = UserSettings.getInstance().getWorkspaceDir();
		if (Utils.isEmpty(workspaceDir)) {
			logger.warn("no workspace directory set yet");
			return null;
		} else if (!Files.isDirectory(Paths.get(workspaceDir))) {
			logger.warn("workspace directory not exist yet: " + workspaceDir);
			return null;
		} else {
			lockFilePath = Paths.get(workspaceDir + File.separator + "prs.anchor");	
			return lockFilePath;
		}
	}
	
	public static void createLockFile() {
		// Check if workspace directory and lock file are set up		 
		if (resolveLockFilePath() == null) return;
		
		try {
			 // Get current process info					
			ProcessHandle currentProcess = ProcessHandle.current();
			long currentPid = currentProcess.pid();
			String startTime = currentProcess.info().startInstant()
					.map(Object::toString)
                    .orElse("");						
			// The part after the bar is empty when the OS gives no start time.
			String lockfileval = currentPid + "|" + startTime;
			Files.writeString(lockFilePath, lockfileval);
			// The file is removed only on a normal JVM exit, so a crash leaves a stale file
			// behind.
			lockFilePath.toFile().deleteOnExit();
			
		} catch (IOException e) {
            logger.error("Could not create prs.anchor file");
		}		
	}
	/**
	 * Returns true only when the saved PID is alive and its start time equals the saved one. A
	 * missing path, a missing file or an unparsable file all give false.
	 */
	public static boolean isAlreadyRunning() {
		// Check if workspace directory and lock file are set up		 
		if (resolveLockFilePath() == null) {
			logger.warn("lock file path does not exist...");
			return false;
		}
		
	    Path lockFile = lockFilePath;
	    
	    if (Files.exists(lockFile)) {
	        try {
	        	// Read the PID and start time from the file
		        String[] lines = Files.readString(lockFile).trim().split("\\|");
		        long savedPid = Long.parseLong(lines[0]);
		        String savedTime = lines.length > 1 ? lines[1] : "";
		        logger.warn("isAlreadyRunning() savedPid:" + savedPid + " Saved time:" + savedTime);
										
		     	// Verify if that PID is currently alive and its start time matches
				Optional<ProcessHandle> opt = ProcessHandle.of(savedPid);
				if (opt.isPresent() && opt.get().isAlive()) {
					String currentTime = opt.get().info().startInstant()
							.map(Object::toString)
							.orElse("");
					logger.warn("isAlreadyRunning() savedPid:" + savedPid + " Current time:" + currentTime);
		            // If the times match, it's the same process. 
		            // If they differ, the PID was reused by a different process!
		            if (currentTime.equals(savedTime)) {
		                return true; 
		            }
		        }			
		 		// Also reached when the PID is dead. The caller then overwrites the file.
		 		logger.warn("Stale lock or recycled PID detected. Overwriting...");
	        } catch (IOException | NumberFormatException e) {
	            // If file is corrupted or PID doesn't exist, we assume it's not running
	            logger.error("Could not read existing lock file: " + e.getMessage());					
	        }
	    }
	    return false;
	}
}
