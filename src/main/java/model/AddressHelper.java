package model;

import entity.PostalCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import log.PrsLogger;

/**
 * Looks up the city and state of a ZIP code in the resource /data/zips.csv (lines zip,city,state).
 */
public class AddressHelper {
	private static PrsLogger logger = PrsLogger.getLogger(AddressHelper.class);
	private static AddressHelper instance = null;

	private final Map<String, PostalCode> codes = new HashMap<>();

	private AddressHelper() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				AddressHelper.class.getResourceAsStream("/data/zips.csv"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(",");
				codes.put(fields[0], new PostalCode(fields[1], fields[2]));
			}
		} catch (IOException e) {
			logger.error("failed to read ZIP codes", e);
		}
	}

	public static AddressHelper getInstance() {
		if (instance == null) {
			instance = new AddressHelper();
		}
		return instance;
	}

	/**
	 * @return the city and state of the ZIP code, or null when it is unknown
	 */
	public PostalCode findPostalCode(String zipCode) {
		return codes.get(zipCode);
	}
}
